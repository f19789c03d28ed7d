/*
 * Keeps one off-screen copy of the nearest section header above the first visible row and paints
 * it over the list. The constructor installs its own scroll listener, which recomputes that copy
 * through updatePinned on every scroll and then forwards the event to whatever listener
 * setOnScrollListener stored. updatePinned writes pinnedView, pinnedPosition and translateY.
 * dispatchDraw reads them to paint the copy, and dispatchTouchEvent reads them to decide whether a
 * gesture belongs to it. setAdapter drops the copy so a view from an earlier adapter is not drawn.
 */
package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose section header rows stay pinned at the top while their section scrolls under them; the next
 * header pushes the pinned one up. A tap on the pinned header is a click on its row.
 */
public class PinnedSectionListView extends ListView {

	/** An adapter whose view types say which rows are section headers. */
	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * Receives view types from getItemViewType; every row whose type returns true is treated
		 * as a header.
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * Header view built by the adapter and laid out by hand; it has no parent, so it is only drawn
	 * and hit-tested here. null means nothing is pinned.
	 */
	private View pinnedView;
	/**
	 * Adapter position of the header held in pinnedView, or -1 when none.
	 */
	private int pinnedPosition = -1;
	/**
	 * Zero, or negative while the next header pushes the pinned copy up.
	 */
	private int translateY;
	private boolean shadowVisible = true;
	private final GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x50000000, 0x00000000 });
	private final int shadowHeight;
	private boolean touchOnPinned;
	/**
	 * Copy of the ACTION_DOWN that landed on the pinned header, replayed to the list if the touch
	 * turns into a drag.
	 */
	private MotionEvent touchDown;
	private final int touchSlop;
	private OnScrollListener delegate;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, e.g. 16 px at density 2.
		shadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Registered through super so the override below does not store it as the delegate.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (delegate != null) {
					delegate.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				// Runs first so the pinned state is current before the caller's listener sees the
				// scroll.
				updatePinned(first, visibleCount);
				if (delegate != null) {
					delegate.onScroll(view, first, visibleCount, totalCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Does not call super: the listener installed in the constructor keeps receiving scroll
		// events and forwards them here.
		delegate = listener;
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		// Casts without checking; updatePinned calls this only after testing the adapter's type.
		return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
	}

	private void updatePinned(int first, int visibleCount) {
		ListAdapter adapter = getAdapter();
		int section = -1;
		if (adapter instanceof PinnedSectionListAdapter && visibleCount > 0 && first < adapter.getCount()) {
			// Walks back from the first visible row to the nearest header and stops there; e.g.
			// first = 7 with headers at 0 and 5 gives section 5.
			for (int i = first; i >= 0 && section < 0; i--) {
				if (isPinned(adapter, i)) {
					section = i;
				}
			}
		}
		// A header that sits fully in place needs no pinned copy over it.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// Rebuilds only when the section changes, passing the previous pinned view to getView as
		// its convertView.
		if (section != pinnedPosition || pinnedView == null) {
			View view = adapter.getView(section, pinnedView, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			// Exactly the content width, unbounded height so the header takes its natural height;
			// laid out at the origin because dispatchDraw translates the canvas.
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			pinnedView = view;
			pinnedPosition = section;
		}
		translateY = 0;
		int bottom = getPaddingTop() + pinnedView.getHeight();
		// Only the first later header counts: if its top is above the copy's bottom, the copy
		// shifts up by the overlap. E.g. top padding 0, header height 40, next header top 25 gives
		// translateY = -15.
		for (int i = first + 1; i < first + visibleCount && i < adapter.getCount(); i++) {
			if (isPinned(adapter, i)) {
				// i - first turns the adapter position into a child index.
				int top = getChildAt(i - first).getTop();
				if (top < bottom) {
					translateY = top - bottom;
				}
				break;
			}
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Painted after the children so it covers them.
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
			drawChild(canvas, pinnedView, getDrawingTime());
			// The shadow shows only while the copy sits fully in place, not while it is pushed.
			if (shadowVisible && translateY == 0) {
				shadow.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + shadowHeight);
				shadow.draw(canvas);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Hit-tests by y only, against the copy's visible bottom, which includes translateY.
			touchOnPinned = pinnedView != null && ev.getY() < getPaddingTop() + translateY + pinnedView.getHeight();
			// obtain copies the event because the framework reuses ev after dispatch.
			touchDown = touchOnPinned ? MotionEvent.obtain(ev) : null;
		}
		if (!touchOnPinned) {
			return super.dispatchTouchEvent(ev);
		}
		// A vertical move past touchSlop hands the gesture to the list, replaying the stored down
		// first so the list sees a gesture that starts properly.
		if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - touchDown.getY()) > touchSlop) {
			// A drag that starts on the pinned header scrolls the list.
			touchOnPinned = false;
			super.dispatchTouchEvent(touchDown);
			return super.dispatchTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touchOnPinned = false;
			if (action == MotionEvent.ACTION_UP && pinnedView != null) {
				// Only ACTION_UP clicks; the pinned row is reported with its adapter id, as if the
				// row itself had been tapped.
				performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
			}
		}
		// Every other event of a gesture on the pinned copy is consumed, so the rows below do not
		// react.
		return true;
	}
}
