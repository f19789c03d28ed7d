/*
 * Exercises the archives pull-to-refresh list alone in a blank activity: the header row placed
 * before the adapter rows, when the load-more listener fires, and the pull, release and refresh
 * cycle. addRows and showRow both lay the list out again at 480 by 800 px, because the assertions
 * depend on which rows are visible after layout. mLoadMoreCounts keeps the count passed to each
 * onLoadMore call, in order.
 */
package net.cylalix.app.eyu.ui.archives.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArchivesListTest {

    private ArchivesPullToRefreshAutoLoadListView mPull;
    private ArchivesAutoListView mList;
    private final List<String> mRows = new ArrayList<>();
    private final List<Integer> mLoadMoreCounts = new ArrayList<>();
    private RowAdapter mAdapter;

    /** Rows 100 px high in an 800 px list. */
    static class RowAdapter extends ArchivesAutoLoadAdapter<String> {
        private final List<String> mList;

        RowAdapter(Activity context, List<String> list) {
            super(context, list);
            mList = list;
        }

        @Override public int getSwipeLayoutResourceId(int position) {
            return 0;
        }

        /**
         * A new view on every call with a fixed 100 px height, so eight rows fill the 800 px list
         * and visibility follows from row count and selection.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
            tv.setText(mList.get(position));
            return tv;
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mPull = new ArchivesPullToRefreshAutoLoadListView(activity, null);
        mList = mPull.getRefreshableView();
        mList.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override public void onLoadMore(int count) {
                mLoadMoreCounts.add(count);
            }
        });
        mAdapter = new RowAdapter(activity, mRows);
        mList.setAdapter(mAdapter);
        activity.setContentView(mPull);
    }

    private void addRows(int n) {
        for (int i = 0; i < n; i++) {
            // Names continue from the current size, so rows stay distinct as row0, row1 and so on
            // across calls.
            mRows.add("row" + mRows.size());
        }
        mAdapter.notifyDataSetChanged();
        layout();
    }

    private void showRow(int position) {
        // List positions count the header, so position mRows.size() is the last adapter row.
        mList.setSelection(position);
        layout();
    }

    private void layout() {
        mPull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mPull.layout(0, 0, 480, 800);
    }

    @Test
    public void theListPutsOneUnclickableHeaderRowBeforeTheAdapterRows() {
        addRows(3);
        assertEquals(1, mList.getHeaderViewsCount());
        assertFalse(mList.getAdapter().isEnabled(0));
        // Adapter row 0 is at list position 1: every adapter position is shifted by the one
        // header.
        assertEquals("row0", mList.getItemAtPosition(1));
        assertEquals("row2", mList.getItemAtPosition(3));
    }

    @Test
    public void loadMoreFiresOncePerReachOfTheLastRowWhileThereIsMore() {
        mAdapter.setHasMoreData(true);
        addRows(3);
        // Three rows take 300 of the 800 px, so the last row is in view on the first layout and
        // onLoadMore gets the row count 3.
        assertEquals("[3]", mLoadMoreCounts.toString());
        layout();
        mList.hideLoadingView();
        layout();
        // A failed page: same rows, the list never left its last row.
        assertEquals("[3]", mLoadMoreCounts.toString());

        addRows(10);
        // 13 rows take 1300 px and the list is still at the top, so the last row is out of view
        // and nothing fires.
        assertEquals("[3]", mLoadMoreCounts.toString());
        showRow(mRows.size());
        assertEquals("[3, 13]", mLoadMoreCounts.toString());
        mList.hideLoadingView();
        showRow(1);
        showRow(mRows.size());
        // Leaving the end and coming back fires again with the same count, one call for each
        // arrival.
        assertEquals("[3, 13, 13]", mLoadMoreCounts.toString());

        mAdapter.setHasMoreData(false);
        mList.hideLoadingView();
        addRows(2);
        showRow(mRows.size());
        // With the adapter reporting no more data, reaching the end fires nothing.
        assertEquals("[3, 13, 13]", mLoadMoreCounts.toString());
    }

    private void touch(int action, float y) {
        // A touch at x 100 and the given y, dispatched to the pull view so it sees the gesture
        // before the list; the event is recycled afterwards.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100, y, 0);
        mPull.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void pullingPastTheHeaderAndReleasingRefreshesUntilComplete() {
        final List<String> refreshed = new ArrayList<>();
        mPull.getLoadingLayoutProxy(true, false).setReleaseLabel("放开刷新...");
        mPull.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在载入...");
        mPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                refreshed.add("refresh");
            }
        });
        addRows(3);
        // Taken by child position, the second child of the pull view's first child; the assertions
        // below show it carries the header labels.
        TextView label = (TextView) ((ViewGroup) mPull.getChildAt(0)).getChildAt(1);

        // A short pull springs back without refreshing.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 60);
        // From down at 10 to up at 60 is a 50 px pull, too short to reach the release state.
        touch(MotionEvent.ACTION_UP, 60);
        assertTrue(refreshed.isEmpty());
        assertEquals(0, mPull.getScrollY());

        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 400);
        assertEquals("放开刷新...", label.getText().toString());
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals("[refresh]", refreshed.toString());
        assertTrue(mPull.isRefreshing());
        assertEquals("正在载入...", label.getText().toString());
        // A negative scroll keeps the header showing above the list while the refresh runs.
        assertTrue(mPull.getScrollY() < 0);

        // No second refresh while one runs.
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 40);
        touch(MotionEvent.ACTION_MOVE, 400);
        touch(MotionEvent.ACTION_UP, 400);
        assertEquals(1, refreshed.size());

        mPull.onRefreshComplete();
        assertFalse(mPull.isRefreshing());
        assertEquals(0, mPull.getScrollY());
    }
}
