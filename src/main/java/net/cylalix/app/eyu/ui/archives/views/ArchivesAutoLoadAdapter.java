package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list for ArchivesAutoListView. setHasMoreData tells the list whether reaching its
 * last row may ask for another page; it starts false until the first page's reply sets it.
 */
public abstract class ArchivesAutoLoadAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final List<T> mList;
    private boolean mHasMoreData;

    public ArchivesAutoLoadAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public abstract int getSwipeLayoutResourceId(int position);

    public void setHasMoreData(boolean hasMore) {
        mHasMoreData = hasMore;
    }

    public boolean isHasMoreData() {
        return mHasMoreData;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
