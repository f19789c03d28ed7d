/*
 * Feeds the video chooser's grid from a list of device videos, with a fixed record cell in front.
 * addAll replaces the shown videos, and getView binds each video cell's name, thumbnail and check
 * mark. The mark is read from the shared VideoUtils.sImageItems selection. The adapter never
 * changes that list itself: it hands each tap to the OnItemCheckListener and then reads the
 * selection again.
 */
package net.cylalix.app.eyu.ui.loacl.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoUtils;

/**
 * The video chooser's grid: position 0 is the record cell, positions from 1 on are the videos, so
 * getItem(position) is the video at position - 1 (null for the record cell). A video's check mark
 * shows whether it is in VideoUtils.sImageItems; tapping the mark asks the listener to add or remove it.
 */
public class VideoChooseAdatper extends BaseAdapter {

    /**
     * Called with the adapter position (1 or more) and the tapped video; the implementation
     * decides whether the selection changes.
     */
    public interface OnItemCheckListener {
        void onCheck(int position, ImageItem imageItem);
    }

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final ArrayList<ImageItem> mData = new ArrayList<ImageItem>();
    private OnItemCheckListener mListener;

    public VideoChooseAdatper(Context ctx, ImageLoader loader) {
        mInflater = LayoutInflater.from(ctx);
        mImageLoader = loader;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mListener = listener;
    }

    /**
     * The list is cleared first, so a second call replaces the shown videos rather than appending
     * to them; null leaves only the record cell.
     */
    public void addAll(ArrayList<ImageItem> items) {
        mData.clear();
        if (items != null) {
            mData.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the videos for the record cell at position 0, so an empty list still shows
        // one cell.
        return mData.size() + 1;
    }

    @Override
    public ImageItem getItem(int position) {
        return position == 0 ? null : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types keep a recycled record cell from being handed to a video position, and the
     * reverse; getView relies on this when it returns convertView unchanged for position 0.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The record cell binds no data, so a recycled one is reused as it is.
            return convertView != null ? convertView
                    : mInflater.inflate(R.layout.item_video_record, parent, false);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_video_choose, parent, false);
        }
        final ImageItem item = getItem(position);
        ImageView thumb = (ImageView) convertView.findViewById(R.id.imgView);
        final ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(new File(item.getPath()).getName());
        mImageLoader.displayImage("file://" + item.getPath(), thumb);
        check.setSelected(VideoUtils.sImageItems.contains(item));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheck(position, item);
                }
                // Read again after the listener, so the mark shows what the listener actually did;
                // for example, it stays off if the listener refused to add the video.
                check.setSelected(VideoUtils.sImageItems.contains(item));
            }
        });
        return convertView;
    }
}
