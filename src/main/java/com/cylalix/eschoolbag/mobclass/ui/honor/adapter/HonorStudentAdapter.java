/*
 * Feeds student honor rows into the shared HonorAdapter base, keeping its own copy of the rows and
 * binding each one to an item_honor_list view. Rows enter through setStudent or setData, which
 * replace the copy and refresh the list. sortData reorders the rows while keeping a leading
 * select-all row at the top. StudentViewHolder reads the base class's check mode, selection set,
 * total-score flag and listener on every bind, so a change to any of them only shows after a
 * data-set refresh. In check mode a click changes the selection; otherwise it goes to the
 * listener, or falls back to a toast of the name.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.mobclass.R;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;
import com.cylalix.eschoolbag.mobclass.util.CCToast;
import com.cylalix.eschoolbag.mobclass.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HonorStudentAdapter extends HonorAdapter {

    /**
     * Owned by the adapter: setData clears and refills this list rather than replacing the
     * reference, and the count, the item lookup and bind all read it.
     */
    private List<HonorBean> mData = new ArrayList<>();

    public HonorStudentAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void setStudent(List<HonorBean> data) {
        setData(data);
    }

    /**
     * Copies the given rows, so later changes to the caller's list don't reach the adapter until
     * setData is called again; a null list throws from addAll. Passing mData itself would clear it
     * before the copy and leave it empty.
     */
    public void setData(List<HonorBean> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void sortData(Comparator sort) {
        // Works on a copy, so setData, which clears mData first, is handed a separate list.
        List<HonorBean> listData = new ArrayList<>();
        listData.addAll(mData);
        HonorBean bean = null;
        // Only index 0 is checked for the select-all row, which is pulled out so it stays on top.
        // For example, [ALL, C, A, B] sorted by name becomes [ALL, A, B, C]. The first row's id
        // must be non-null here.
        if (listData.size() > 0 && listData.get(0).getId().equals(ALL_ID)) {
            bean = listData.get(0);
            listData.remove(0);
        }
        Collections.sort(listData, sort);
        if (bean != null) {
            listData.add(0, bean);
        }
        setData(listData);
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
    public HonorBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getHeadId(String id) {
        // A stored 0 means no head picture for this id, so honor_head1 is used instead.
        int headId = mHeadId.get(id);
        if (headId == 0) {
            headId = R.drawable.honor_head1;
        }
        return headId;
    }

    @Override
    public ViewHolder getViewHolder(View view) {
        return new StudentViewHolder(view);
    }

    @Override
    public View getConvertView(ViewGroup parent) {
        return mInflater.inflate(R.layout.item_honor_list, parent, false);
    }

    public class StudentViewHolder extends ViewHolder {
        View layoutRoot;
        ImageView ivCheck;
        ImageView ivHead;
        TextView tvSort;
        TextView tvName;
        TextView tvScore;
        ImageView ivScore;
        View layoutScore;
        TextView tvAddScore;
        TextView tvSubScore;
        View viewLine;

        public StudentViewHolder(View view) {
            super(view);
            layoutRoot = view.findViewById(R.id.layout_root);
            ivCheck = view.findViewById(R.id.iv_check);
            ivHead = view.findViewById(R.id.iv_head);
            tvSort = view.findViewById(R.id.tv_sort);
            tvName = view.findViewById(R.id.tv_name);
            tvScore = view.findViewById(R.id.tv_score);
            ivScore = view.findViewById(R.id.iv_score);
            layoutScore = view.findViewById(R.id.layout_score);
            tvAddScore = view.findViewById(R.id.tv_addscore);
            tvSubScore = view.findViewById(R.id.tv_subscore);
            viewLine = view.findViewById(R.id.view_line);
            // Sizes, margins and fonts are set in code through ViewUtil once, when the holder is
            // built, not on each bind.
            ViewUtil.list_size_y(mContext, 0, 160, layoutRoot);
            ViewUtil.size_y(mContext, 74, 104, ivCheck);
            ViewUtil.padding_y(mContext, 30, 30, 0, 30, ivCheck);
            ViewUtil.size_y(mContext, 96, 96, ivHead);
            ViewUtil.margins_y(mContext, 30, 0, 30, 0, ivHead);
            ViewUtil.font(mContext, 30, tvSort);
            ViewUtil.margins_y(mContext, 0, 0, 14, 0, tvSort);
            ViewUtil.font(mContext, 30, tvName);
            ViewUtil.font(mContext, 36, tvScore);
            ViewUtil.size_y(mContext, 80, 0, tvScore);
            ViewUtil.margins_y(mContext, 30, 0, 30, 0, tvScore);
            ViewUtil.font(mContext, 36, tvAddScore);
            ViewUtil.font(mContext, 36, tvSubScore);
            ViewUtil.margins_y(mContext, 60, 0, 50, 0, tvSubScore);
            ViewUtil.size_y(mContext, 50, 60, ivScore);
            ViewUtil.margins_y(mContext, 0, 0, 100, 0, ivScore);
        }

        @Override
        public void bind(final int position) {
            final HonorBean honorBean = mData.get(position);
            // In check mode the tick takes its selected state from the base class's selection set;
            // otherwise it is GONE, so it takes no space.
            if (isCheck()) {
                ivCheck.setVisibility(View.VISIBLE);
                if (isSelect(honorBean.getId())) {
                    ivCheck.setSelected(true);
                } else {
                    ivCheck.setSelected(false);
                }
            } else {
                ivCheck.setVisibility(View.GONE);
            }
            tvSort.setText(honorBean.getSort() + "");
            tvName.setText(honorBean.getName());
            tvScore.setText(honorBean.getTotalScore() + "");
            tvAddScore.setText(honorBean.getPlusScore() + "");
            tvSubScore.setText(honorBean.getSubScore() + "");
            ivHead.setImageResource(getHeadId(honorBean.getId()));

            // Total-score mode shows the rank, medal and total and hides the plus/minus block.
            // INVISIBLE keeps the hidden views' space, so the columns stay in place; the else
            // branch does the reverse.
            if (isShowTotalScore()) {
                tvSort.setVisibility(View.VISIBLE);
                ivScore.setVisibility(View.VISIBLE);
                tvScore.setVisibility(View.VISIBLE);
                layoutScore.setVisibility(View.INVISIBLE);
                // Rank 0 hides both the rank number and the medal.
                if (honorBean.getSort() == 0) {
                    tvSort.setVisibility(View.INVISIBLE);
                    ivScore.setVisibility(View.INVISIBLE);
                }
                // The medal and orange text appear only for ranks 1 to 3 with a non-zero total.
                // Rank 2 with total 15 gets honor_sort2 in color_f7a049, while rank 5 or a total
                // of 0 gets no medal and color_ffffff.
                if (honorBean.getTotalScore() == 0 || honorBean.getSort() == 0 || honorBean.getSort() > 3) {
                    ivScore.setVisibility(View.INVISIBLE);
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                } else {
                    tvScore.setTextColor(mContext.getResources().getColor(R.color.color_f7a049));
                    if (honorBean.getSort() == 1) {
                        ivScore.setImageResource(R.drawable.honor_sort1);
                    } else if (honorBean.getSort() == 2) {
                        ivScore.setImageResource(R.drawable.honor_sort2);
                    } else if (honorBean.getSort() == 3) {
                        ivScore.setImageResource(R.drawable.honor_sort3);
                    }
                }
            } else {
                tvSort.setVisibility(View.INVISIBLE);
                ivScore.setVisibility(View.INVISIBLE);
                tvScore.setVisibility(View.INVISIBLE);
                layoutScore.setVisibility(View.VISIBLE);
            }

            // A long press outside check mode asks the listener, if one is set, to start selecting. Returning true
            // consumes the press, so no click follows it.
            layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!isCheck() && listener != null) {
                        listener.onLongClick();
                    }
                    return true;
                }
            });

            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCheck()) {
                        // The select-all row toggles the whole selection at once instead of its
                        // own id.
                        if (ALL_ID.equals(honorBean.getId())) {
                            if (isSelectAll()) {
                                cancelAll();
                            } else {
                                selectAll();
                            }
                        } else {
                            if (isSelect(honorBean.getId())) {
                                removeSelect(honorBean.getId());
                            } else {
                                addSelect(honorBean.getId());
                            }
                            // Rebinds every row so the tick icons match the changed selection.
                            notifyDataSetChanged();
                        }
                    } else {
                        // Outside check mode the row's id goes to the listener; with none set, the
                        // name is shown as a toast.
                        if (listener != null) {
                            listener.onClick(honorBean.getId());
                        } else {
                            CCToast.toast(honorBean.getName());
                        }
                    }

                }
            });
        }
    }
}
