package net.cylalix.app.eyu.ui.spatial.callback;

import android.widget.AbsListView;

/**
 * Scroll listener that calls onScrollBottom when the last item comes into view: once per reach of
 * the bottom, again when more items have been added below or after the view has left the bottom and
 * come back. isFirst is true when the first item shows too, that is when all items fit on one screen.
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {

    public interface AutoLoadCallBack {
        void onScrollBottom(boolean isFirst);
    }

    private final AutoLoadCallBack mCallBack;
    /** Item count at the last call while the bottom stayed in view; -1 once it leaves view. */
    private int mCalledCount = -1;

    public AutoLoadListener(AutoLoadCallBack cb) {
        mCallBack = cb;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
            mCalledCount = -1;
        } else if (totalItemCount != mCalledCount) {
            mCalledCount = totalItemCount;
            mCallBack.onScrollBottom(firstVisibleItem == 0);
        }
    }
}
