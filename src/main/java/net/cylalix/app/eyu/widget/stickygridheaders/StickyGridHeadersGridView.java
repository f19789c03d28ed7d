/*
 * Lays a sectioned adapter out as a grid by putting a SectionAdapter between it and GridView. The
 * SectionAdapter turns adapter positions into a list of cells, which are items, header cells, or
 * empty filler cells, and it rebuilds that list whenever the column count or the wrapped adapter's
 * data changes. GridView only ever sees cell positions. The click wrapper turns them back into
 * adapter positions, and dispatchDraw maps the first visible cell to its section to paint a
 * floating copy of that section's header. HeaderCell and the floating header both take their width
 * from headerWidth.
 */
package net.cylalix.app.eyu.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with section headers. Given a StickyGridHeadersSimpleAdapter, it starts a new row for each
 * section with a header that spans the whole width (the rest of that row and of a section's last row
 * are empty cells), and keeps the header of the section at the top drawn over the grid's top edge
 * until the next header pushes it away. Item clicks report the adapter's own positions. Set
 * android:numColumns to a fixed number: the rows are laid out with it.
 */
public class StickyGridHeadersGridView extends GridView {

    /** Set from android:numColumns while GridView constructs, so it has no initializer. */
    private int mRequestedColumns;
    /**
     * null when the adapter is not a StickyGridHeadersSimpleAdapter; all section handling is then
     * skipped.
     */
    private SectionAdapter mSectionAdapter;
    /**
     * Floating header view, reused as the convertView on each draw.
     */
    private View mStickyHeader;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        // Stored before super so the rebuild below lays out filler cells for the new count; filler
        // counts depend on the column count.
        mRequestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (mSectionAdapter != null) {
            mSectionAdapter.rebuild();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Other adapters are passed to GridView unchanged.
        if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            mSectionAdapter = new SectionAdapter((StickyGridHeadersSimpleAdapter) adapter);
            super.setAdapter(mSectionAdapter);
        } else {
            mSectionAdapter = null;
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Clicks on header or filler cells map to -1 and are dropped. Item cells report the
        // adapter position, and their id already comes from the wrapped adapter through getItemId.
        // A null listener clears the listener.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = mSectionAdapter == null ? position : mSectionAdapter.itemPosition(position);
                if (itemPosition >= 0) {
                    listener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
    }

    private int headerWidth() {
        // Content width inside the padding, used so headers span the full grid.
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing to float without a section adapter, children or cells.
        if (mSectionAdapter == null || getChildCount() == 0 || mSectionAdapter.getCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        View firstChild = getChildAt(0);
        // When the first visible cell is a header sitting fully in place, the real header cell
        // shows, so no copy is drawn.
        if (mSectionAdapter.isHeader(first) && firstChild.getTop() >= getPaddingTop()) {
            return;
        }
        // sectionItem finds an adapter position in the first visible cell's section, and that
        // section's header view is built.
        mStickyHeader = mSectionAdapter.mAdapter.getHeaderView(mSectionAdapter.sectionItem(first), mStickyHeader, this);
        mStickyHeader.measure(MeasureSpec.makeMeasureSpec(headerWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mStickyHeader.getMeasuredHeight();
        mStickyHeader.layout(0, 0, headerWidth(), height);
        int top = getPaddingTop();
        // Finds the first header cell below the top edge. If it is closer than the header's
        // height, the copy moves up so that its bottom meets that header. E.g. top padding 0,
        // height 50, next header top 30 gives top = min(0, 30 - 50) = -20.
        for (int i = 0; i < getChildCount(); i++) {
            if (mSectionAdapter.isHeader(first + i) && getChildAt(i).getTop() > top) {
                top = Math.min(top, getChildAt(i).getTop() - height);
                break;
            }
        }
        canvas.save();
        // Clipped to the area below the top padding so a pushed-up copy does not paint over it.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), top);
        // The header has no parent, so it is drawn straight onto the canvas.
        mStickyHeader.draw(canvas);
        canvas.restore();
    }

    /** The cell holding a section's header: it measures itself as wide as the grid, so it spans the row. */
    private class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Swaps the column width the grid offers for the full content width; the grid's height
            // spec passes through unchanged.
            super.onMeasure(MeasureSpec.makeMeasureSpec(headerWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** The adapter rows laid out with header rows and empty cells, as grid cells. */
    private class SectionAdapter extends BaseAdapter {
        /**
         * Negative markers. A header stores HEADER - position, so the header of position 0 is -2
         * and that of position 3 is -5. Any value <= HEADER is a header, and -1 is only a filler.
         */
        private static final int FILLER = -1;
        private static final int HEADER = -2;

        final StickyGridHeadersSimpleAdapter mAdapter;
        /** Per grid cell: the adapter position (an item), or FILLER, or HEADER - position (a header). */
        private final List<Integer> mCells = new ArrayList<>();

        SectionAdapter(StickyGridHeadersSimpleAdapter adapter) {
            mAdapter = adapter;
            // Changes in the wrapped adapter rebuild the cells and notify the grid.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() {
                    rebuild();
                }

                @Override public void onInvalidated() {
                    rebuild();
                }
            });
            // build, not rebuild: no grid observes this adapter yet.
            build();
        }

        private void build() {
            mCells.clear();
            // At least one column, so the padding loop ends when the requested count is 0 or
            // negative, as with auto-fit.
            int columns = Math.max(1, mRequestedColumns);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // A section starts at position 0 and wherever the header id differs from the
                // previous item's. With 3 columns and ids A, A, B the cells are -2, -1, -1, 0, 1,
                // -1, -4, -1, -1, 2.
                if (i == 0 || mAdapter.getHeaderId(i) != mAdapter.getHeaderId(i - 1)) {
                    // Pads the previous section's last row so the header starts a new row.
                    while (mCells.size() % columns != 0) {
                        mCells.add(FILLER);
                    }
                    mCells.add(HEADER - i);
                    // Fills the rest of the header's row so the section's items start on the next
                    // row.
                    for (int c = 1; c < columns; c++) {
                        mCells.add(FILLER);
                    }
                }
                mCells.add(i);
            }
        }

        void rebuild() {
            build();
            notifyDataSetChanged();
        }

        boolean isHeader(int cell) {
            // Cells past the end count as non-headers rather than throwing.
            return cell < mCells.size() && mCells.get(cell) <= HEADER;
        }

        int itemPosition(int cell) {
            int value = mCells.get(cell);
            // -1 for header and filler cells.
            return value >= 0 ? value : -1;
        }

        /** An adapter position in the section that the cell belongs to. */
        int sectionItem(int cell) {
            // Scans back past fillers to the nearest item or header; in the example above, filler
            // cell 5 gives item 1 from cell 4.
            for (int i = cell; i >= 0; i--) {
                int value = mCells.get(i);
                if (value >= 0) {
                    return value;
                } else if (value <= HEADER) {
                    // Decodes a header value, e.g. HEADER - (-4) = 2.
                    return HEADER - value;
                }
            }
            return 0;
        }

        @Override public int getCount() {
            return mCells.size();
        }

        @Override public Object getItem(int cell) {
            int position = itemPosition(cell);
            return position >= 0 ? mAdapter.getItem(position) : null;
        }

        @Override public long getItemId(int cell) {
            int position = itemPosition(cell);
            return position >= 0 ? mAdapter.getItemId(position) : -1;
        }

        @Override public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled through isEnabled, so not every cell is
            // enabled.
            return false;
        }

        @Override public boolean isEnabled(int cell) {
            int position = itemPosition(cell);
            return position >= 0 && mAdapter.isEnabled(position);
        }

        @Override public int getViewTypeCount() {
            // Two types past the wrapped adapter's own, one for fillers and one for header cells,
            // so recycled views never mix kinds.
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override public int getItemViewType(int cell) {
            int value = mCells.get(cell);
            if (value >= 0) {
                return mAdapter.getItemViewType(value);
            }
            // Filler cells get type count + 0, header cells count + 1.
            return mAdapter.getViewTypeCount() + (value == FILLER ? 0 : 1);
        }

        @Override public View getView(int cell, View convertView, ViewGroup parent) {
            int value = mCells.get(cell);
            if (value >= 0) {
                return mAdapter.getView(value, convertView, parent);
            }
            if (value == FILLER) {
                // A convertView of the filler type is a blank view already, so it is reused as is.
                return convertView != null ? convertView : new View(parent.getContext());
            }
            // A convertView of the header type here is always a HeaderCell.
            HeaderCell header = convertView != null ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
            View old = header.getChildCount() > 0 ? header.getChildAt(0) : null;
            // Passes the current child as convertView and swaps children only when the adapter
            // returns a different view.
            View headerView = mAdapter.getHeaderView(HEADER - value, old, header);
            if (headerView != old) {
                header.removeAllViews();
                header.addView(headerView);
            }
            return header;
        }
    }
}
