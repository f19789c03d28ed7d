/*
 * Stores one finished stroke: its path and color, plus the rotation degree and pivot in force when
 * it was recorded. getPath replays the stroke at another degree by rotating a copy of the path by
 * the difference, which leaves the stored path as recorded.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.view.markview;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.Serializable;

public class CanvasAction implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int mColor;
	
	private CanvasPath mPath;
	
	private int mRotateDegree = 0; // 旋转角度
	
	private float mPivotX; // 沿x 轴 
	
	private float mPivotY;
	
	
	/**
	 *
	 * @param currentDegree 当前旋转角度
	 * @return 路径
	 */
	public Path getPath(int currentDegree) {
		Path path = null;
		// 根据旋转角度变换路径
		int tempDegree = currentDegree - mRotateDegree; // 变换角度

		// When the degrees match, the stored path itself is returned rather than a copy, so a
		// caller that changes it changes this action.
		if (tempDegree == 0) {
			path = getmPath();
		} else {
			path = new Path(getmPath());
			Matrix matrix =new Matrix();
			float pivotX = mPivotX;
			float pivotY = mPivotY;
			if (mRotateDegree == 90 || mRotateDegree == 270 ) {
				pivotX = mPivotY ;
				pivotY = mPivotX;
			}
			matrix.setRotate(tempDegree, pivotX, pivotY);
			// Example: a stroke stored at 0 with pivot (100,200) and shown at 90 is rotated 90
			// about (100,200) and then shifted by (100,-100); a difference of 180 gets no shift.
			if(Math.abs(tempDegree) == 90 || Math.abs(tempDegree) == 270) {
				matrix.postTranslate(pivotY - pivotX,-(pivotY - pivotX));//平移纠正
			}
			path.transform(matrix);
		}

		return path;
	}

	
	@Override
	public String toString() {
		return "Action [path=" + mPath + ", color=" + mColor+ "]";
	}

	public static CanvasAction toPath(float paintSize,int paintColor,CanvasPath path,int rotateDegree , float pivotX, float pivotY){
		CanvasAction action = new CanvasAction();
		action.setmColor(paintColor);
		action.setmPath(path);
		action.setmRotateDegree(rotateDegree);
		action.setmPivotX(pivotX);
		action.setmPivotY(pivotY);
		return action;

	}
	public int getmColor() {
		return mColor;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	public CanvasPath getmPath() {
		return mPath;
	}

	public void setmPath(CanvasPath mPath) {
		this.mPath = mPath;
	}

	public int getmRotateDegree() {
		return mRotateDegree;
	}

	public void setmRotateDegree(int mRotateDegree) {
		this.mRotateDegree = mRotateDegree;
	}

	public float getmPivotX() {
		return mPivotX;
	}

	public void setmPivotX(float mPivotX) {
		this.mPivotX = mPivotX;
	}

	public float getmPivotY() {
		return mPivotY;
	}

	public void setmPivotY(float mPivotY) {
		this.mPivotY = mPivotY;
	}

	public void format(){
		mPath.reset();
		mPath.format();
	}
	
	

	
	
}
