/*
 * Fills one comment page's grid. setData copies the given comment types into the adapter's own
 * list, and getView shows each type's picture and tip in a cell scaled to the screen.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.CommentType;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One comment page's cells: the comment's picture and its tip.
 */
public class HonorCommentAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<CommentType> mData = new ArrayList<>();

    public HonorCommentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<CommentType> data) {
        mData.clear();
        // The elements are copied, so later changes to the caller's list do not reach the grid
        // until setData is called again.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CommentType getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Sizing happens only when a cell is first inflated, so recycled cells are not scaled
            // a second time.
            convertView = mInflater.inflate(R.layout.item_honor_comment, parent, false);
            // Width 0 keeps the layout width, and the height of 100 is scaled by the screen
            // height: 150 pixels on a 1920-pixel-high screen.
            ViewUtil.list_size(mContext, 0, 100, convertView);
            ViewUtil.size_y(mContext, 80, 80, convertView.findViewById(R.id.iv_head));
            // Font size follows the screen width, so 30 becomes 45 pixels on a 1080-pixel-wide
            // screen.
            ViewUtil.font(mContext, 30, (TextView) convertView.findViewById(R.id.tv_tips));
        }
        // The picture and the tip are set on every call, because a recycled cell may still show
        // another comment.
        CommentType type = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_head)).setImageResource(type.getHeadId());
        ((TextView) convertView.findViewById(R.id.tv_tips)).setText(type.getTips());
        return convertView;
    }
}
