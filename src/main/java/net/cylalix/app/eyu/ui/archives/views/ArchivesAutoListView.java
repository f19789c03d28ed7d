package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list that asks for the next page when its last row shows. It puts one header row of its own in
 * front of the adapter rows (so a click's position is the adapter position plus one) and a "loading
 * more" footer after them.
 * <p>
 * onLoadMore fires once per reach of the last row: only while the adapter, an ArchivesAutoLoadAdapter,
 * has more data, not again until hideLoadingView ends that load, and, when the row count is unchanged
 * (a failed page), only after the list has left its last row and come back to it.
 */
public class ArchivesAutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore(int count);
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private LinearLayout mFooterContent;
    private boolean mLoading;
    /** Row count at the last firing while the last row stayed in view; -1 once it leaves view. */
    private int mFiredCount = -1;

    public ArchivesAutoListView(Context context) {
        this(context, null);
    }

    public ArchivesAutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View topRow = new View(context);
        topRow.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(topRow, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setPadding(0, 20, 0, 20);
        mFooterContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView label = new TextView(context);
        label.setText("正在加载...");
        label.setPadding(20, 0, 0, 0);
        mFooterContent.addView(label);
        mFooterContent.setVisibility(GONE);
        footer.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);

        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Ends the current load: hides the "loading more" footer, so the next reach may load again. */
    public void hideLoadingView() {
        mLoading = false;
        mFooterContent.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        boolean lastRowShown = count > 0 && firstVisibleItem + visibleItemCount >= getHeaderViewsCount() + count;
        if (!lastRowShown) {
            mFiredCount = -1;
            return;
        }
        if (mLoading || count == mFiredCount || mOnLoadMoreListener == null || !hasMoreData()) {
            return;
        }
        mLoading = true;
        mFiredCount = count;
        mFooterContent.setVisibility(VISIBLE);
        mOnLoadMoreListener.onLoadMore(count);
    }

    private boolean hasMoreData() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof ArchivesAutoLoadAdapter && ((ArchivesAutoLoadAdapter<?>) adapter).isHasMoreData();
    }
}
