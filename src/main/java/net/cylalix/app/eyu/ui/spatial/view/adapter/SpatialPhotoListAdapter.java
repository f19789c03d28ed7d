/*
 * Feeds a sticky-header photo grid. Each cell loads one photo's image with Glide. Photos whose
 * getHeaderId is the same share a header, which shows the upload date of the photo at that
 * position.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPhotoBean;
import net.cylalix.app.eyu.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * 相册照片网格，照片按上传日期分组，每组上方是日期标签(SpatialPhotoBean.section / uploadTimeStr)
 */
public class SpatialPhotoListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    private List<SpatialPhotoBean> mList;
    private LayoutInflater mLayoutInflater;

    public SpatialPhotoListAdapter(Context context, List<SpatialPhotoBean> list) {
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spatial_photo_list_item, parent, false);
        }
        // The RESULT strategy caches the resized image on disk rather than the source, and
        // dontAnimate shows the image without a fade-in on reused cells.
        Glide.with(mContext).load(mList.get(position).image).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate().into((ImageView) convertView.findViewById(R.id.iv_image));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the photo's section. If section is left at its default of 0, every
        // photo falls under one header.
        return mList.get(position).section;
    }

    /**
     * The header text comes from the photo at the given position, so photos in one section are
     * expected to share an upload date.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spatial_photo_list_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(mList.get(position).uploadTimeStr);
        return convertView;
    }
}
