/*
 * Rebuilds strokes from received pen events and hands them to an OnRecvPen listener. addPath drops
 * any event whose index is below the last accepted one, then posts the work to handler_post, so
 * path state changes only on that handler's thread. A down starts a new CanvasPath, and moves
 * extend it with smoothed curves. Any other status closes the path into a CanvasAction that the
 * listener stores and draws. Incoming coordinates are multiplied by initScale. Pen size, color,
 * rotation and pivot are copied into the action when it closes.
 */
package com.cylalix.eschoolbag.mobclass.ui.mark.view.markview;

import android.graphics.Path;
import android.os.Handler;
import android.util.Log;

import com.cylalix.eschoolbag.mobclass.ui.mark.service.MarkMouseInfo;

public class CanvasRecvPen {

    private String TAG = "CanvasRecvPen";
    private long lastRectTime; // 缩放时
    private CanvasPath mCurrPath; // 当前的路径

    private float mLastTouchX = 0;
    private float mLastTouchY = 0;

    private float mTouchX = 0;
    private float mTouchY = 0;

    private float mTouchDownX;
    private float mTouchDownY;

    private float mOriginalPivotX;
    private float mOriginalPivotY;
    private int mRotateDegree;
    private int mPaintColor;
    private int mPaintSize;

    private boolean mIsPainting = false;
    private OnRecvPen listener ;
    /**
     * Factor from the sender's coordinates to this canvas; left at 0.0 it maps every point to the
     * origin, so set it before events arrive.
     */
    private float initScale;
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
     * @param mPaintSize 画笔大小
     */
    public void setmPaintSize(int mPaintSize) {
        this.mPaintSize = mPaintSize;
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

    public float getInitScale() {
        return initScale;
    }

    public void setInitScale(float initScale) {
        this.initScale = initScale;
    }



    /**
     * Every call comes on handler_post's thread; setCurrPath passes the in-progress path for live
     * drawing, and addPath and draw get the finished stroke.
     */
    public interface OnRecvPen{

        void invalidate();
        void setIsPainting(boolean isPainting);
        void setCurrPath(Path path);
        void addPath( CanvasAction path);
        void draw(CanvasAction pathAction);
    }



    public void setListener(OnRecvPen l) {
        this.listener = l;
    }

    /**
     * -1 lets the first event through for any index of 0 or more.
     */
    private int lastIndex = -1;

    public void addPath(final MarkMouseInfo info){
        // Equal indexes pass; with lastIndex 5, index 3 is dropped and 5 or 6 is accepted.
        // lastIndex changes on the calling thread before posting, so the check follows arrival
        // order.
        if(info.getIndex()<lastIndex){
            Log.d(TAG, "dealUDPReceiveData addPath: 丢包不处理");
        }else{
            lastIndex = info.getIndex();
            handler_post.post(new Runnable() {
                @Override
                public void run() {
                    if(info.getStatus() == 0){ // 按下
                        mTouchDownX = mTouchX = mLastTouchX = info.getPoint().getPointX();
                        mTouchDownY = mTouchY = mLastTouchY = info.getPoint().getPointY();
                        mCurrPath = new CanvasPath();// 绘制一个新的path
                        // 当前触点位置
                        float x1 = mTouchDownX  * initScale;
                        float y1 = mTouchDownY  * initScale;
                        mCurrPath.moveTo(x1, y1);// 开始绘制

                        mIsPainting = true;
                        listener.setIsPainting(mIsPainting);// 正在画线
                        listener.setCurrPath(mCurrPath);
                        listener.invalidate();
                    }else if(info.getStatus() == 2 ){ // 移动
                        // A move draws only into an open stroke: mCurrPath is null until a down
                        // arrives, and a finished stroke is not extended.
                        mLastTouchX = mTouchX;
                        mLastTouchY = mTouchY;
                        mTouchX = info.getPoint().getPointX();
                        mTouchY = info.getPoint().getPointY();

                        // The control point is the previous point and the end is the midpoint,
                        // both scaled; previous (10,20), current (30,40) and initScale 2 give
                        // control (20,40) and end (40,60), so each curve stops halfway and the
                        // next one continues from there.
                        float x1 = mLastTouchX  * initScale;
                        float y1 = mLastTouchY  * initScale;

                        float x2 = (mTouchX + mLastTouchX) / 2 *  initScale;
                        float y2 = (mTouchY + mLastTouchY) / 2 * initScale;

                        if (mIsPainting) {
                            mCurrPath.quadTo(x1, y1, x2,y2 );
                        }
                        listener.invalidate();
                    } else{
                        mLastTouchX = mTouchX;
                        mLastTouchY = mTouchY;
                        mTouchX = info.getPoint().getPointX();
                        mTouchY = info.getPoint().getPointY();
                        if (mIsPainting) {


                            mCurrPath.quadTo(mLastTouchX * initScale, mLastTouchY * initScale,
                                    ((mTouchX + mLastTouchX) / 2)   * initScale, ((mTouchY + mLastTouchY) / 2) * initScale);
                            CanvasAction pathAction = CanvasAction.toPath(mPaintSize, mPaintColor, mCurrPath, mRotateDegree, mOriginalPivotX, mOriginalPivotY);

                            listener.addPath(pathAction);
                            listener.draw(pathAction);
                            mIsPainting = false;
                            listener.setIsPainting(mIsPainting);// 画线结束

                        }
                        listener.invalidate();
                    }
                }
            });
        }


    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * that thread needs a Looper, and every posted step runs there.
     */
    private Handler handler_post = new Handler();

}
