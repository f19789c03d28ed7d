/*
 * Binds a list of album beans to rows that show each album's cover image and name. It builds on
 * ArchivesAutoLoadAdapter and passes it the same list it keeps as mList. Row views are reused
 * through a ViewHolder stored as the view's tag.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialAlbumBean;

public class SpatialSelectAlbumAdapter extends ArchivesAutoLoadAdapter<SpatialAlbumBean>{

    private List<SpatialAlbumBean> mList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public SpatialSelectAlbumAdapter(Context context, List<SpatialAlbumBean> list) {
        super(context, list);
        mContext = context;
        mList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns 0 for every position as this adapter's answer to the parent adapter's swipe layout
     * query.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new row inflates the layout and looks up its child views; a recycled row gets its
        // holder back from the tag, so setView must overwrite every field it uses or the row shows
        // an earlier album's data.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.spatial_select_album_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_album = (ImageView) convertView.findViewById(R.id.iv_album);
            viewHolder.tv_album_name = (TextView) convertView.findViewById(R.id.tv_album_name);
            viewHolder.tv_album_desc = (TextView) convertView.findViewById(R.id.tv_album_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setView(viewHolder, position);

        return convertView;
    }

    class ViewHolder {
        ImageView iv_album;
        TextView tv_album_name;
        TextView tv_album_desc;

    }
    
    private void setView(ViewHolder viewHolder, int position) {
        SpatialAlbumBean album = mList.get(position);
        // The cover skips Glide's memory cache and keeps only the transformed result in the disk
        // cache; loading into the same ImageView lets Glide replace a request still pending from
        // the row's previous position.
        Glide.with(mContext).load(album.cover_img).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().into(viewHolder.iv_album);
        viewHolder.tv_album_name.setText(album.name);
    }
}
