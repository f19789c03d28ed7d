/*
 * Shows post categories as a flat list. Parent categories (parentid "0") are grey headings, child
 * categories are white rows that can be chosen, and the chosen row gets a check mark. The
 * selection is a list index set by setSelectedIndex and read through getSelectedIndex.
 * getSelectedIndex also supplies a default, so the first child row shows checked before the user
 * chooses, if a child row exists.
 */
package net.cylalix.app.eyu.ui.spatial.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.spatial.bean.SpatialPostCategoryBean;

/**
 * 文章分类列表：parentid 为 "0" 的父分类只作标题，子分类可选，选中的一行打勾
 */
public class SpatialSelectCategoryAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<SpatialPostCategoryBean> mList;
    /** -1 until a row is chosen */
    private int mSelectedIndex = -1;

    public SpatialSelectCategoryAdapter(Context context, List<SpatialPostCategoryBean> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    /**
     * The index is not checked here. An out-of-range value is ignored by getSelectedIndex, which
     * falls back to its default.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
    }

    /**
     * The chosen row; before any choice, the first row that can be chosen (a child category), or 0 when there is
     * none.
     */
    public int getSelectedIndex() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mList.size()) {
            return mSelectedIndex;
        }
        // For example, rows [parent, child, child] with no choice give 1.
        for (int i = 0; i < mList.size(); i++) {
            if (!"0".equals(mList.get(i).parentid)) {
                return i;
            }
        }
        // With no child rows, row 0 is a parent or the list is empty, so no row shows a check.
        return 0;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public SpatialPostCategoryBean getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spatial_select_category_item, parent, false);
        }
        SpatialPostCategoryBean bean = mList.get(position);
        // Only the literal string "0" marks a parent. An empty or missing parentid counts as a
        // child.
        boolean isParent = "0".equals(bean.parentid);
        TextView titleTv = (TextView) convertView.findViewById(R.id.tv_title);
        titleTv.setText(bean.title);
        titleTv.setTextColor(isParent ? Color.parseColor("#888888") : Color.parseColor("#353535"));
        convertView.setBackgroundColor(isParent ? Color.parseColor("#F2F2F2") : Color.WHITE);
        convertView.findViewById(R.id.iv_check)
                .setVisibility(!isParent && position == getSelectedIndex() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
