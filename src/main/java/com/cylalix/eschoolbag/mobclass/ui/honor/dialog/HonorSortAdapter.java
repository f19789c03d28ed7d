/*
 * Backs a four-row sort menu in which each row is an icon and a label taken from two parallel
 * resource arrays, with the row at selectPosition highlighted. A row click stores its position,
 * passes it to IHonorSortListener if one is set, and redraws the list so the highlight moves. Item
 * views are recycled through a ViewHolder kept in each view's tag.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.dialog;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

public class HonorSortAdapter extends BaseAdapter {
    /**
     * drawables and strings are read at the same index. getCount uses the length of drawables, so
     * strings must be at least as long.
     */
    private int[] drawables = new int[]{
            R.drawable.honor_sort_name,
            R.drawable.honor_sort_score,
            R.drawable.honor_sort_happy,
            R.drawable.honor_sort_sad
    };
    private int[] strings = new int[]{
            R.string.sort_name,
            R.string.sort_totalscore,
            R.string.sort_add_score,
            R.string.sort_subscore
    };

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts on index 1, the sort_totalscore row.
     */
    private int selectPosition = 1;
    private IHonorSortListener listener;

    public HonorSortAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id, not the label.
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its holder stored as its tag, while a recycled view reuses that holder;
        // either way, setData then rebinds it for the new position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dialog_honor_sort_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(position);
        return convertView;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    /**
     * Only stores the index; the highlight changes on the next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private class ViewHolder {
        private View layoutRoot;
        private ImageView ivIcon;
        private TextView tvName;

        public ViewHolder(View view) {
            layoutRoot = view.findViewById(R.id.layout_root);
            ivIcon = view.findViewById(R.id.iv_icon);
            tvName = view.findViewById(R.id.tv_name);
            ViewUtil.list_size(mContext, 0, 86, layoutRoot);
            ViewUtil.size_y(mContext, 40, 40, ivIcon);
            ViewUtil.font(mContext, 32, tvName);
            ViewUtil.padding_y(mContext, 30, 0, 30, 0, layoutRoot);

        }

        public void setData(final int position) {
            ivIcon.setImageResource(drawables[position]);
            tvName.setText(mContext.getString(strings[position]));
            // The icon and the label both take the selected state, so both show the highlight.
            if (position == selectPosition) {
                ivIcon.setSelected(true);
                tvName.setSelected(true);
            } else {
                ivIcon.setSelected(false);
                tvName.setSelected(false);
            }

            // The listener is replaced on every bind, so it captures this row's position rather
            // than the one the recycled view had before.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored before the listener runs, so getSelectPosition
                    // already returns the new index inside onSortIndex.
                    selectPosition = position;
                    Log.d("HonorSortDialog", "onClick: "+selectPosition);
                    if (listener != null){
                        Log.d("HonorSortDialog", "onClick222: "+selectPosition);
                        listener.onSortIndex(selectPosition);
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }


    public interface IHonorSortListener {
        public void onSortIndex(int index);
    }

    public void setListener(IHonorSortListener listener) {
        this.listener = listener;
    }
}
