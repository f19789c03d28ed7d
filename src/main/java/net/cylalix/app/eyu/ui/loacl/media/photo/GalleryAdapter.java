/*
 * Binds the gallery grid to one album's images and mirrors the shared ImageUtils.sImageItems
 * selection in each item's selected flag. addAll and the check tap copy membership from that list
 * into the flag. selectAll and updateSelection set the flag directly, and getView draws the mark
 * from the flag alone. The camera cell and the image cells share one layout and are told apart by
 * position.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.cylalix.app.eyu.R;

import java.util.ArrayList;

/**
 * The gallery grid: the camera cell at position 0, then the images. In multiple pick each image has
 * a check mark; tapping it asks the listener, which keeps the selection within its limit.
 */
public class GalleryAdapter extends BaseAdapter {

    public interface OnItemCheckListener {
        void onCheck(int position, ImageItem imageItem);
    }

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;
    private final ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();
    /**
     * When false, the check marks are hidden, so no check taps reach the listener.
     */
    private boolean mMultiplePick;
    private OnItemCheckListener mListener;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        mListener = listener;
    }

    public void setMultiplePick(boolean multiplePick) {
        mMultiplePick = multiplePick;
    }

    /** Shows these images instead of the ones shown, each checked when it is in the selection. */
    public void addAll(ArrayList<ImageItem> items) {
        mItems.clear();
        // items must not be null, since addAll on the list would throw.
        mItems.addAll(items);
        for (ImageItem item : mItems) {
            // Each flag is reset from the shared selection; because equality is by path, an image
            // chosen while another album was shown appears checked here.
            item.setSelected(ImageUtils.sImageItems.contains(item));
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the flags, not ImageUtils.sImageItems.
     */
    public void selectAll(boolean selected) {
        for (ImageItem item : mItems) {
            item.setSelected(selected);
        }
        notifyDataSetChanged();
    }

    /** Checks the shown image that is the given one. */
    public void updateSelection(ImageItem imageItem) {
        // indexOf uses ImageItem.equals, so a different copy with the same path is found. The grid
        // is not redrawn here, so the change appears on the next redraw.
        int index = mItems.indexOf(imageItem);
        if (index >= 0) {
            mItems.get(index).setSelected(true);
        }
    }

    @Override
    public boolean isEmpty() {
        // Reports empty when there are no images, even though getCount is still 1 for the camera
        // cell.
        return mItems.isEmpty();
    }

    @Override
    public int getCount() {
        return mItems.size() + 1;
    }

    /** Null for the camera cell, else the image at position - 1. */
    @Override
    public Object getItem(int position) {
        return position == 0 ? null : mItems.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gallery_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.imgView);
        ImageView check = (ImageView) convertView.findViewById(R.id.iv_check);
        View camera = convertView.findViewById(R.id.tv_camera);
        if (position == 0) {
            // Cancels any pending load on a recycled view, so a late image does not replace the
            // camera icon.
            mImageLoader.cancelDisplayTask(image);
            image.setImageResource(R.drawable.gallery_camera);
            camera.setVisibility(View.VISIBLE);
            check.setVisibility(View.GONE);
            return convertView;
        }
        // Positions from 1 on map to mItems at position - 1, matching getItem.
        final ImageItem item = mItems.get(position - 1);
        camera.setVisibility(View.GONE);
        mImageLoader.displayImage("file://" + item.getPath(), image, ImageUtils.displayOptions());
        check.setVisibility(mMultiplePick ? View.VISIBLE : View.GONE);
        check.setImageResource(item.isSelected() ? R.drawable.gallery_check_on : R.drawable.gallery_check_off);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCheck(position, item);
                }
                // After the listener runs, the flag is taken from the selection, so a refused add
                // leaves the mark off.
                item.setSelected(ImageUtils.sImageItems.contains(item));
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
