package net.cylalix.app.eyu.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * The adapter a StickyGridHeadersGridView needs to show section headers. Items of one section are
 * next to each other and share a header id; a header is shown, across the whole grid, before the
 * first item of each run of equal ids. Positions here are the adapter's own positions: the grid hands
 * them unchanged to its OnItemClickListener, so they index the adapter's list directly.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /** The section of the item at position. */
    long getHeaderId(int position);

    /** The header view of the section of the item at position (convertView is a header view to reuse, or null). */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
