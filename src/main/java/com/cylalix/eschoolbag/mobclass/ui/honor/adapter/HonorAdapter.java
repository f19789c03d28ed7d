/*
 * Shared base of the board adapters. Subclasses supply the rows, the ids, the heads and the row
 * views, while this class recycles rows through a ViewHolder kept in each view's tag. It also
 * tracks selecting mode and the selected ids. The selected ids sit in an insertion-ordered set, so
 * each id is held at most once, in the order it was chosen.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;
import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorGroupBean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the honor boards: rows with heads, and the selecting mode (check) with the ids chosen in
 * it. The "all" row (ALL_ID) counts as selected when every other row is.
 */
public abstract class HonorAdapter extends BaseAdapter {
    public static final String ALL_ID = "all";

    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Maps a row id to its head drawable; each subclass decides what a missing entry shows.
     */
    protected Map<String, Integer> mHeadId = new HashMap<>();
    protected IHonorListener listener;

    private boolean check;
    private boolean showTotalScore = true;
    private Set<String> selectIds = new LinkedHashSet<>();

    public HonorAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Does nothing here; only the adapters that show students or groups override the matching
     * setter.
     */
    public void setStudent(List<HonorBean> data) {
    }

    public void setGroup(List<HonorGroupBean> data) {
    }

    public void sortData(Comparator sort) {
    }

    public abstract String getId(int index);

    public abstract int getHeadId(String id);

    public abstract ViewHolder getViewHolder(View view);

    public abstract View getConvertView(ViewGroup parent);

    public void setHeadId(Map<String, Integer> headId) {
        // Replaces the whole map instead of merging into it, then redraws.
        mHeadId = headId;
        notifyDataSetChanged();
    }

    public void setListener(IHonorListener listener) {
        this.listener = listener;
    }

    public boolean isCheck() {
        return check;
    }

    /** Starts or ends selecting; ending it forgets the selection. */
    public void setCheck(boolean check) {
        this.check = check;
        // The selection is emptied on both entering and leaving the mode, so each selecting
        // session starts empty.
        selectIds.clear();
        notifyDataSetChanged();
    }

    public boolean isShowTotalScore() {
        return showTotalScore;
    }

    public void setShowTotalScore(boolean showTotalScore) {
        this.showTotalScore = showTotalScore;
    }

    public boolean isSelect(String id) {
        return ALL_ID.equals(id) ? isSelectAll() : selectIds.contains(id);
    }

    public boolean isSelectAll() {
        // An empty selection never counts as all, even on a board with no rows but "all". For
        // example, with rows all, a and b, {a,b} counts as all and {a} does not.
        return !selectIds.isEmpty() && selectIds.containsAll(getIds());
    }

    public void selectAll() {
        // Adds every row id except "all"; ids already selected stay once.
        selectIds.addAll(getIds());
        notifyDataSetChanged();
    }

    public void cancelAll() {
        selectIds.clear();
        notifyDataSetChanged();
    }

    public void addSelect(String id) {
        // Unlike selectAll and cancelAll, this does not redraw; the caller must refresh the rows.
        selectIds.add(id);
    }

    public void removeSelect(String id) {
        selectIds.remove(id);
    }

    /** The selected rows' ids, the "all" row left out. */
    public List<String> getSelect() {
        // A copy, so it stays valid after setCheck clears the set.
        return new ArrayList<>(selectIds);
    }

    private List<String> getIds() {
        List<String> ids = new ArrayList<>();
        // Walks every row through getCount and getId, so it follows the subclass's current data
        // and order.
        for (int i = 0; i < getCount(); i++) {
            if (!ALL_ID.equals(getId(i))) {
                ids.add(getId(i));
            }
        }
        return ids;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and given a holder once; a recycled row reuses the holder from its
        // tag.
        if (convertView == null) {
            convertView = getConvertView(parent);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for every position, so a recycled row always shows its new data.
        holder.bind(position);
        return convertView;
    }

    public abstract class ViewHolder {
        /**
         * Takes the row but keeps nothing; subclasses find their own views.
         */
        public ViewHolder(View view) {
        }

        public abstract void bind(int position);
    }
}
