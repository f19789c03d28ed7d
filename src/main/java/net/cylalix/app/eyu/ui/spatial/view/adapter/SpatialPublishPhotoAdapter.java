/*
 * Supplies a grid of photo thumbnails for a post being composed, plus an add tile after the last
 * photo until the limit of nine photos is reached. The adapter keeps a reference to the caller's
 * list of photo paths, so a tap on a tile's delete button removes the path from that same list and
 * then refreshes the grid. getCount and isShowAddItem agree on the layout: photos take positions 0
 * to size-1 and the add tile sits at position size, which no longer exists once the list holds
 * nine paths. Cell size is fixed once, in the constructor, from the screen width.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class SpatialPublishPhotoAdapter extends BaseAdapter {

    public static final int MAX_PHOTOS_COUNT = 9;
    private LayoutInflater mLayoutInflater;
    private int mWidth;
    public List<String> mPhotos;

    public SpatialPublishPhotoAdapter(Context context, List<String> photos) {
        mPhotos = photos;

        int widthPx = DisplayUtil.getScreenWidth(context);
        int columnSpacing = DisplayUtil.dip2px(context, 1.0F); // 列之间的间隔
        int margin = DisplayUtil.dip2px(context, 12.0F);
        // Fits four square cells per row: screen width less a 12dp margin on each side and three
        // 1dp gaps, divided by four; if dip2px maps 12dp to 36px and 1dp to 3px on a 1080px
        // screen, this gives (1080 - 72 - 9) / 4 = 249px.
        mWidth = (widthPx - margin * 2 - columnSpacing * 3) / 4;

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Count is the photos plus one add tile, capped at nine: no photos gives 1 (add tile
        // only), 3 photos give 4, and 9 photos give 9 with no add tile.
        int count = 1;
        if (mPhotos == null || mPhotos.size() == 0) {
            count = 1;
        } else if (mPhotos.size() == MAX_PHOTOS_COUNT) {
            count = MAX_PHOTOS_COUNT;
        } else {
            count = mPhotos.size() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (mPhotos != null && mPhotos.size() == MAX_PHOTOS_COUNT) {
            return mPhotos.get(position); // 显示满9张了，就不显示 "添加图片" 按钮了
        } else if (mPhotos != null && position >= 0 && position < mPhotos.size()) {
            return mPhotos.get(position); // 取出数组position，根据position来填充数据
        }
        // Reached for the add tile position, which has no path.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a new item view on every call and ignores convertView, so each cell is rebuilt
        // with fresh listeners.
        View v = mLayoutInflater.inflate(R.layout.spatial_publish_photo_item, null);
        final ImageView iv_image = (ImageView) v.findViewById(R.id.iv_image);
        RelativeLayout layout_delete = (RelativeLayout) v.findViewById(R.id.layout_delete);

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mWidth);
        iv_image.setLayoutParams(lp);
        if (isShowAddItem(position)) { // 是否显示“添加”按钮
            iv_image.setImageResource(R.drawable.icon_spatial_add_photo);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            layout_delete.setVisibility(View.GONE);
        } else {
            String path = mPhotos.get(position);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Loads the photo without Glide's memory cache and keeps only the transformed result
            // in the disk cache; dontAnimate turns off Glide's display animation.
            Glide.with(EyuApplication.I).load(path).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(iv_image);
            layout_delete.setVisibility(View.VISIBLE);
        }

        // The listener is attached on the add tile too, but there the delete button is GONE, so it
        // can't be tapped.
        layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto(position);
            }
        });
        return v;
    }

    /**
     * 是否显示“添加”按钮，默认显示，除非图片达到9张了
     */
    private boolean isShowAddItem(int position) {
        // True only when position equals the photo count; with nine photos the positions run 0 to
        // 8, so no cell is the add tile.
        return position == (mPhotos == null ? 0 : mPhotos.size());
    }

    private void deletePhoto(int position) {
        String path = mPhotos.get(position);
        // Removal is by value, so if the same path appears twice, the first occurrence is removed,
        // which may not be the tapped position.
        mPhotos.remove(path);
        notifyDataSetChanged();
    }

    public int getPhotosSize() {
        return mPhotos == null ? 0 : mPhotos.size();
    }
}
