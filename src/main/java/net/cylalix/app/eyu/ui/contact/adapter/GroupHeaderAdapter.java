/*
 * Serves Contact rows in two layouts. Positions found in sectionPositions use the header layout
 * and report a view type that PinnedSectionListView pins; every other row uses the item layout.
 * Both kinds put the Contact's name into tv_name.
 */
package net.cylalix.app.eyu.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Contact;
import net.cylalix.app.eyu.widget.pinnedlistview.PinnedSectionListView;

/**
 * The group list's rows: section header rows (at sectionPositions, pinned while their section scrolls) and group
 * rows, each showing its name.
 */
public class GroupHeaderAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private final LayoutInflater inflater;
	private final List<Contact> rows;
	private final List<Integer> sectionPositions;

	public GroupHeaderAdapter(Context ctx, List<Contact> rows, List<Integer> sectionPositions) {
		this.inflater = LayoutInflater.from(ctx);
		this.rows = rows;
		this.sectionPositions = sectionPositions;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Contact getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make the list recycle header views only for header rows and item views only
		// for item rows; getView relies on this.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// contains scans the list on each call; for example, sectionPositions [0, 5] makes rows 0
		// and 5 headers.
		return sectionPositions.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == TYPE_SECTION;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled convertView already has the right layout, because the list only hands
			// back views of the same type.
			convertView = inflater.inflate(getItemViewType(position) == TYPE_SECTION ? R.layout.group_header_item
					: R.layout.group_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).getName());
		return convertView;
	}
}
