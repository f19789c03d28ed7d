/*
 * Gives PullToRefreshBase an ArchivesAutoListView as its refreshable view and decides when a pull
 * from the top may start: only when the list has no children, or when its first row is fully in
 * view at the top.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

/**
 * Pull to refresh around an ArchivesAutoListView, which loads further pages by itself.
 */
public class ArchivesPullToRefreshAutoLoadListView extends PullToRefreshBase<ArchivesAutoListView> {

    public ArchivesPullToRefreshAutoLoadListView(Context context) {
        super(context);
    }

    public ArchivesPullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ArchivesAutoListView createRefreshableView(Context context, AttributeSet attrs) {
        // attrs are not passed on, so XML attributes set on this view never reach the inner list.
        return new ArchivesAutoListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ArchivesAutoListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        // Position 0 is the list's own empty header row, and a top at or below the padding means
        // it is not partly scrolled off.
        return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
    }
}
