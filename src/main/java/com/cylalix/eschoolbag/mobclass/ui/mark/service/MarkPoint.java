/*
 * Holds a mark's x and y coordinates as floats, set in the constructor with no setters.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.service;

/**
 * 批注的坐标点
 */
public class MarkPoint {

	private float pointX;
	private float pointY;

	public MarkPoint(float pointX, float pointY) {
		this.pointX = pointX;
		this.pointY = pointY;
	}

	public float getPointX() {
		return pointX;
	}

	public float getPointY() {
		return pointY;
	}
}
