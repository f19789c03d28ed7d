/*
 * Shows the group board. setGroup copies the groups into the adapter's list, and the base class
 * asks for ids, heads and row views. Each GroupViewHolder scales its row once when it is created,
 * and bind fills it for a position. Heads come from the base class's map, with the group head as
 * the fallback.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorGroupBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.utils.HonorHead;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The group board: each group with its head, rank (hidden when 0), name, member count and total score.
 */
public class HonorGroupAdapter extends HonorAdapter {

    private List<HonorGroupBean> mData = new ArrayList<>();

    public HonorGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public void setGroup(List<HonorGroupBean> data) {
        mData.clear();
        // The elements are copied, so the caller's list can change without touching the board.
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public String getId(int index) {
        return getItem(index).getId();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public HonorGroupBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getHeadId(String id) {
        Integer headId = mHeadId.get(id);
        // A group with no entry in the head map gets the group head.
        return headId == null ? HonorHead.getGroupHead() : headId;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new GroupViewHolder(view);
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_honor_group, parent, false);
    }

    public class GroupViewHolder extends ViewHolder {
        ImageView ivHead;
        TextView tvSort;
        TextView tvName;
        TextView tvNum;
        TextView tvScore;

        public GroupViewHolder(View view) {
            // The finding and scaling below run only when a row is first created, so recycled rows
            // are not scaled again.
            super(view);
            ivHead = view.findViewById(R.id.iv_head);
            tvSort = view.findViewById(R.id.tv_sort);
            tvName = view.findViewById(R.id.tv_name);
            tvNum = view.findViewById(R.id.tv_num);
            tvScore = view.findViewById(R.id.tv_score);
            ViewUtil.list_size_y(mContext, 0, 160, view.findViewById(R.id.layout_root));
            ViewUtil.size_y(mContext, 96, 96, ivHead);
            // The side margins are scaled by the screen height as well, keeping them in step with
            // the head's size.
            ViewUtil.margins_y(mContext, 20, 0, 20, 0, ivHead);
            ViewUtil.font(mContext, 30, tvSort);
            ViewUtil.margins_y(mContext, 0, 0, 14, 0, tvSort);
            ViewUtil.font(mContext, 30, tvName);
            ViewUtil.font(mContext, 26, tvNum);
            ViewUtil.font(mContext, 36, tvScore);
        }

        @Override
        public void bind(int position) {
            HonorGroupBean group = mData.get(position);
            ivHead.setImageResource(getHeadId(group.getId()));
            tvSort.setText(group.getSort() + "");
            // Hiding with INVISIBLE keeps the space, so group names still line up when a group has
            // no rank.
            tvSort.setVisibility(group.getSort() == 0 ? View.INVISIBLE : View.VISIBLE);
            tvName.setText(group.getName());
            tvNum.setText(mContext.getString(R.string.honor_num, group.getNum()));
            // The two scores are added first and then turned into text, so 12 and -3 show as 9 and
            // are not joined into "12-3".
            tvScore.setText(group.getPlusScore() + group.getSubScore() + "");
        }
    }
}
