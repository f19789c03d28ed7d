/*
 * Turns touch events into a pen stroke and reports each step for mirroring. Screen coordinates go
 * through the listener's toX and toY before entering the path. Down starts a CanvasPath and
 * reports status 0. Single-finger moves extend it with midpoint curves and report status 2 with
 * the step's delta. Up or cancel closes the path into a CanvasAction that the listener stores and
 * draws before status 1 is reported.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.view.markview;

import android.graphics.Path;
import android.view.MotionEvent;

import com.cylalix.eschoolbag.mobclass.ui.mark.service.MarkPoint;

import java.util.ArrayList;
import java.util.List;

/**
 *触屏画笔
 */
public class CanvasTouchPen {

    private OnTouchPen listener ;
    /** 移动操作临界值 */
    private static final float VALUE = 1.0f;

    private CanvasPath mCurrPath; // 当前的路径

    private float mLastTouchX = 0;
    private float mLastTouchY = 0;

    private float mTouchX;
    private float mTouchY;

    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Fingers currently down: 1 after ACTION_DOWN, raised and lowered by pointer events, 0 after
     * up or cancel; moves are drawn only while it is below 2.
     */
    private int mTouchMode;

    private float mOriginalPivotX;
    private float mOriginalPivotY;
    private int mRotateDegree;
    private int mPaintColor;
    private int mPaintSize;

    private boolean mIsPainting = false;

    public void setListener(OnTouchPen l) {
        this.listener = l;
    }

    public int getmPaintSize() {
        return mPaintSize;
    }
    /**
     * @param mPaintSize 画笔大小
     */
    public void setmPaintSize(int mPaintSize) {
        this.mPaintSize = mPaintSize;
    }
    public int getmPaintColor() {
        return mPaintColor;
    }
    /**
     * @param mPaintColor 画笔颜色
     */
    public void setmPaintColor(int mPaintColor) {
        this.mPaintColor = mPaintColor;
    }
    /**
     * @param mRotateDegree 旋转角度
     */
    public void setmRotateDegree(int mRotateDegree) {
        this.mRotateDegree = mRotateDegree;
    }
    /**
     * @param mOriginalPivotX 沿x轴旋转的点
     */
    public void setmOriginalPivotX(float mOriginalPivotX) {
        this.mOriginalPivotX = mOriginalPivotX;
    }

    /**
     * @param mOriginalPivotY 沿y轴旋转的点
     */
    public void setmOriginalPivotY(float mOriginalPivotY) {
        this.mOriginalPivotY = mOriginalPivotY;
    }

    /**
     * Returns 1 when one of the five handled action codes arrives and 0 otherwise; the listener
     * must be set first, since every handled case calls it, and a move relies on a prior down
     * having created mCurrPath.
     */
    public int onTouchEvent(MotionEvent event){
        boolean consumed = false;
        // ACTION_MASK strips the pointer index bits, so any finger after the first matches
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        // A fresh list per event, so each onPen call carries only that event's points: one (0,0)
        // on down, one delta on move, none on up.
        List<MarkPoint> changePoints = new ArrayList<MarkPoint>();
        switch (actionCode) {

            // 主动摸屏，第一个触点落下
            case MotionEvent.ACTION_DOWN:
                listener.onTouchDown();
                // setting first touch down event
                mTouchMode = 1;
                mLastTouchX = mTouchX = mTouchDownX = event.getX();
                mLastTouchY = mTouchY = mTouchDownY = event.getY();
                mCurrPath = new CanvasPath(); // 绘制一个新的path
                // 将触点映射成画在原图上的点
                float x1 = listener.toX(mTouchDownX);
                float y1 = listener.toY(mTouchDownY);
                mCurrPath.moveTo(x1, y1);
                mIsPainting = true;

                changePoints.clear();
                changePoints.add(new MarkPoint(0.0F, 0.0F));
                listener.onPen(0,new MarkPoint(x1, y1),changePoints);

                listener.setIsPainting(mIsPainting);// 正在画线
                listener.setCurrPath(mCurrPath);
                listener.invalidate();
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 当有新的触点按下
                mTouchMode++;
                listener.invalidate();// 使View强制重绘
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 当有触点离开
                mTouchMode--;
                listener.invalidate();// 使View强制重绘
                consumed = true;
                break;

            // 抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // set mode back to none
                mTouchMode = 0;
                mLastTouchX = mTouchX;
                mLastTouchY = mTouchY;
                mTouchX = event.getX();
                mTouchY = event.getY();
                // A tap with no move leaves the down, last and current points equal; bumping the
                // current point by 1 in x and y gives the closing curve a nonzero length.
                if (mTouchDownX == mTouchX & mTouchDownX == mLastTouchX
                        && mTouchDownY == mTouchY & mTouchDownY == mLastTouchY) {
                    mTouchX++;
                    mTouchY++;
                }
                if (mIsPainting) {

                    mCurrPath.quadTo(listener.toX(mLastTouchX), listener.toY(mLastTouchY), listener.toX((mTouchX + mLastTouchX) / 2),
                            listener.toY((mTouchY + mLastTouchY) / 2));
                    // The curve ends at the midpoint, so the exact lifted point is added
                    // separately.
                    mCurrPath.addPoint(listener.toX(mTouchX), listener.toY(mTouchY));
                    CanvasAction pathAction = CanvasAction.toPath( getmPaintSize(),getmPaintColor(), mCurrPath,mRotateDegree, mOriginalPivotX,  mOriginalPivotY);
                    listener.addPath(pathAction);
                    listener.draw(pathAction);
                    mIsPainting = false;
                    listener.setIsPainting(mIsPainting);// 画线结束
                    float end_x = listener.toX(mTouchX);
                    float end_y = listener.toY(mTouchY);
                    if(listener != null){
                        listener.onPen(1,new MarkPoint(end_x, end_y),changePoints);
                    }
                }
                listener.onTouchUp(true);
                listener.invalidate();// 使View强制重绘
                consumed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // 在画布中，画线、改变路径
                if (mTouchMode < 2) {
                    // if move, then give up original touch point. reset
                    // mTouchX.
                    // and mTouchY.
                    mLastTouchX = mTouchX;
                    mLastTouchY = mTouchY;
                    mTouchX = event.getX();
                    mTouchY = event.getY();
                    float x = listener.toX(mLastTouchX);
                    float y = listener.toY(mLastTouchY);
                    float xEnd = listener.toX((mTouchX + mLastTouchX) / 2);
                    float yEnd = listener.toY((mTouchY + mLastTouchY) / 2);
                    mCurrPath.quadTo(x, y, xEnd,  yEnd);
                    mCurrPath.addPoint(listener.toX(mTouchX), listener.toY(mTouchY));
                    // Example with identity mapping: last (10,10) and new (20,30) give control
                    // (10,10), end (15,20) and delta (5,10); the y delta is cast to int, so 2.7 is
                    // sent as 2.
                    MarkPoint changePoint = new MarkPoint(xEnd - x,  (int)( yEnd - y));
                        changePoints.add(changePoint);
                        if(listener != null){
                            // The reported point is the curve's end, the midpoint, not the raw
                            // touch position.
                            listener.onPen(2,new MarkPoint(xEnd, yEnd),changePoints);
                        }
                }
                listener.invalidate();
                consumed = true;
                break;

        }
        return consumed ? 1 : 0;
    }


    public interface OnTouchPen{

        void onTouchDown();
        float toX(float f);
        float toY(float f);
        void setCurrPath(Path path);

        void invalidate();
        void onTouchUp(boolean isUp);

        void addPath( CanvasAction path);

        void setIsPainting(boolean b);

        void onPen(int i, MarkPoint markPoint, List<MarkPoint> changePoints);

        void draw(CanvasAction pathAction);
    }
}
