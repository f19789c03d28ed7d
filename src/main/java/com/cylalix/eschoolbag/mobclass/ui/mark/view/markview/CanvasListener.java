package com.cylalix.eschoolbag.mobclass.ui.mark.view.markview;

import com.cylalix.eschoolbag.mobclass.ui.mark.service.MarkPoint;

import java.util.List;

/**
 * Canvas callbacks for paging, zoom, pen and laser. Pen and laser type uses 0 for down, 1 for up
 * and 2 for move, matching MarkMouseInfo status.
 */
public interface CanvasListener {
    /**
     * 下一页
     */
    void onNextPage();

    /**
     * 上一页
     */
    void onLastPage();

    /**
     * 缩放
     *
     * @param type 类型
     * @param scale  缩放
     * @param fromX  起始x
     * @param fromY  起始y
     * @param toX    缩放后x
     * @param toY    缩放后y
     */
    void onZoom(int type, float scale,  float fromX, float fromY, float toX, float toY);

    /**
     * 画笔
     *
     * @param type   0 down 1up  2 move
     * @param x      点x
     * @param y
     * @param paintSize
     * @param point 触点
     * @param changePoints 轨迹点
     */
    void onPen(int type,float x,float y,float paintSize,MarkPoint point,List<MarkPoint> changePoints);
    /**
     * 激光笔
     * @param type 激光笔
     * @param x 点x
     * @param y 点y
     */
    void onLaser(int type,float x, float y);


    /**
     * 处理touchdown事件
     */
    void onTouchDown();

    /**
     * 处理touchup事件
     * @param isPainting 是否正在画
     */
    void onTouchUp(boolean isPainting);

}
