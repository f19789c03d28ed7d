/*
 * Holds one pen event and the view state around it: scale, rage, screen size, pen settings, touch
 * point, track points and a sequence index. SendService builds one and serializes it with Gson,
 * and CanvasRecvPen reads status, point and index from received instances. The four constructors
 * set different subsets of fields, and whatever a constructor skips keeps the Java default of 0,
 * 0.0 or null, so readers must expect point, centPoint or points to be null.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.service;

import java.util.List;

public class MarkMouseInfo implements Cloneable{
	
	float scale;//缩放后的比例
	float rage;//旋转的角度
	int status;//状态 0 按下  1 抬起  2 移动
	int width;//整个屏幕宽
	int height;//整个屏幕高
	String penColor;//画笔颜色
	int penDiameter;//画笔直径
	int penType;//画笔类型
	
	MarkPoint point;//当前触摸点
	MarkPoint centPoint;//旋转后的中心点
	List<MarkPoint> points;//轨迹点
	
	/**
	 * Sequence number; CanvasRecvPen accepts an instance only when this is at least the last index
	 * it accepted, so only equal or rising values get drawn.
	 */
	int index;
	
	public MarkMouseInfo() {
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Leaves centPoint null; the next constructor is the one that also sets it.
	 */
	public MarkMouseInfo(float scale, float rage, int status, int width,
			int height, String penColor, int penDiameter, int penType,
			MarkPoint point,List<MarkPoint> points, int index) {
		super();
		this.scale = scale;
		this.rage = rage;
		this.status = status;
		this.width = width;
		this.height = height;
		this.penColor = penColor;
		this.penDiameter = penDiameter;
		this.penType = penType;
		this.point = point;
		this.points = points;
		this.index = index;
	}
	
	

	public MarkMouseInfo(float scale, float rage, int status, int width,
			int height, String penColor, int penDiameter, int penType,
			MarkPoint centPoint, MarkPoint point, List<MarkPoint> points,
			int index) {
		super();
		this.scale = scale;
		this.rage = rage;
		this.status = status;
		this.width = width;
		this.height = height;
		this.penColor = penColor;
		this.penDiameter = penDiameter;
		this.penType = penType;
		this.centPoint = centPoint;
		this.point = point;
		this.points = points;
		this.index = index;
	}

	/**
	 * point stays null here, while CanvasRecvPen calls getPoint() for every status it handles.
	 */
	public MarkMouseInfo(float scale, int status,
			List<MarkPoint> points,int index) {
		super();
		this.scale = scale;
		this.status = status;
		this.points = points;
		this.index = index;
	}

	/**
	 * Sets only status, point and index; scale stays 0.0 and the pen settings stay 0 or null.
	 */
	public MarkMouseInfo(int status,
			MarkPoint point,int index) {
		super();
		this.status = status;
		this.point = point;
		this.index = index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public MarkPoint getPoint() {
		return point;
	}

	public void setPoint( MarkPoint point) {
		this.point = point;
	}

	public String getPenColor() {
		return penColor;
	}

	public void setPenColor(String penColor) {
		this.penColor = penColor;
	}

	public int getPenDiameter() {
		return penDiameter;
	}

	public void setPenDiameter(int penDiameter) {
		this.penDiameter = penDiameter;
	}

	public int getPenType() {
		return penType;
	}

	public void setPenType(int penType) {
		this.penType = penType;
	}



	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}



	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public float getRage() {
		return rage;
	}

	public void setRage(float rage) {
		this.rage = rage;
	}


	
	public List<MarkPoint> getPoints() {
		return points;
	}

	public void setPoints(List<MarkPoint> points) {
		this.points = points;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Object.clone copies field by field, so the copy shares the same MarkPoint objects and points
	 * list with this instance; on CloneNotSupportedException it prints the trace and returns null.
	 */
	protected MarkMouseInfo cloneInfo(){
		MarkMouseInfo mouseInfo = null;
		try {
			mouseInfo =(MarkMouseInfo) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return mouseInfo;
	}
	
	
	
	/**
	 * centPoint is left out of this text.
	 */
	@Override
	public String toString() {
		return "MouseInfo [scale=" + scale
				+ ", rage=" + rage + ", status=" + status + ", width=" + width
				+ ", height=" + height + ", penColor=" + penColor
				+ ", penDiameter=" + penDiameter + ", penType=" + penType
				+  ", point=" + point 
			    + ", points=" + points + ", index=" + index
				+ "]";
	}
	


}
