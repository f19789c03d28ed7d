/*
 * Robolectric tests that drive the app's widgets inside a real Activity. Each test builds one
 * widget, feeds it input (text with a cursor, scroll positions, display heights, a layout pass,
 * touch events) and checks the callbacks or the view structure that result. JUnit makes a new
 * instance per test method, so each test gets its own activity from the field below.
 */
package net.cylalix.app.eyu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.eyu.ui.spatial.callback.AutoLoadListener;
import net.cylalix.app.eyu.utils.KeyboardHelper;
import net.cylalix.app.eyu.widget.photoview.PhotoViewAttacher;
import net.cylalix.app.eyu.widget.stickygridheaders.StickyGridHeadersGridView;
import net.cylalix.app.eyu.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import net.cylalix.app.eyu.widget.xrichtext.RichTextEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * setup() runs the activity through create, start and resume, so views can be attached and
     * laid out. Two tests replace its content view.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void richTextBlocksStayInOrderAroundImagesInsertedAtTheCursor() {
        RichTextEditor editor = new RichTextEditor(mActivity);
        // The test assumes the editor starts with one text block: a ViewGroup whose first child is
        // the EditText.
        EditText first = (EditText) ((ViewGroup) editor.getChildAt(0)).getChildAt(0);
        first.setText("开头结尾");
        // This puts the cursor after two characters, between "开头" and "结尾", so the first image
        // must split the text there.
        first.setSelection(2);
        editor.insertImage("/sdcard/a.jpg", 400);
        // The second insert goes at the cursor left by the first one. The expected result needs an
        // empty text block between the two images, with "结尾" after the last image.
        editor.insertImage("/sdcard/b.jpg", 400);
        StringBuilder blocks = new StringBuilder();
        for (RichTextEditor.EditData data : editor.buildEditData()) {
            // Each EditData is tagged by whether inputStr is null: text blocks carry inputStr and
            // image blocks carry imagePath.
            blocks.append(data.inputStr != null ? "text:" + data.inputStr : "image:" + data.imagePath).append('|');
        }
        assertEquals("text:开头|image:/sdcard/a.jpg|text:|image:/sdcard/b.jpg|text:结尾|", blocks.toString());
    }

    @Test
    public void autoLoadListenerCallsOncePerReachOfTheLastItem() {
        final List<Boolean> calls = new ArrayList<>();
        AutoLoadListener listener = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override public void onScrollBottom(boolean isFirst) {
                calls.add(isFirst);
            }
        });
        // The arguments are (view, first visible, visible count, total). An empty list (total 0)
        // must not fire.
        listener.onScroll(null, 0, 0, 0);
        // The last visible item is 5 of 20, so the end is not reached yet.
        listener.onScroll(null, 0, 6, 20);
        assertEquals(0, calls.size());
        // 14 + 6 = 20 reaches the last item, which is the first call.
        listener.onScroll(null, 14, 6, 20);
        // 15 + 5 is still 20, so staying at the end must not fire again; the list holds a single
        // false.
        listener.onScroll(null, 15, 5, 20);
        assertEquals("[false]", calls.toString());
        // 10 + 6 = 16 leaves the end, and the next scroll to 14 + 6 = 20 fires a second time.
        listener.onScroll(null, 10, 6, 20);
        listener.onScroll(null, 14, 6, 20);
        // The total grows to 24 while 14 + 6 = 20, so the end moves away. Reaching 18 + 6 = 24
        // fires the third call.
        listener.onScroll(null, 14, 6, 24);
        listener.onScroll(null, 18, 6, 24);
        assertEquals("[false, false, false]", calls.toString());

        // This listener shares the calls list, so its call lands at index 3.
        AutoLoadListener shortList = new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
            @Override public void onScrollBottom(boolean isFirst) {
                calls.add(isFirst);
            }
        });
        // 0 + 4 = 4 of 4 means the whole list fits on the first screen. Here the flag is expected
        // true, unlike the false of every call above.
        shortList.onScroll(null, 0, 4, 4);
        assertEquals(Boolean.TRUE, calls.get(3));
    }

    @Test
    public void keyboardHelperReportsTheKeyboardHeight() {
        final List<String> calls = new ArrayList<>();
        new KeyboardHelper().addOnSoftKeyBoardVisibleListener(mActivity, new KeyboardHelper.IKeyBoardVisibleListener() {
            @Override public void onSoftKeyBoardVisible(boolean visible, int keyboardHeight, int screenHeight) {
                calls.add(visible + " " + keyboardHeight + " " + screenHeight);
            }
        });
        View decor = mActivity.getWindow().getDecorView();
        // The root view's height is taken before the display is changed, so it is the full height
        // the callback should report.
        int screenHeight = decor.getRootView().getHeight();
        // The visible window frame ends where the keyboard starts.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Shrinking the display by 200 stands in for a keyboard 200 high.
        display.setHeight(screenHeight - 200);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // A second layout pass with the same height is expected to add nothing: the result holds
        // one "true" entry.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Restoring the full height must report hidden with height 0.
        display.setHeight(screenHeight);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("[true 200 " + screenHeight + ", false 0 " + screenHeight + "]", calls.toString());
    }

    /** Items 0-2 in section 0, items 3-4 in section 1. */
    static class SectionAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
        @Override public int getCount() {
            return 5;
        }

        @Override public Object getItem(int position) {
            return position;
        }

        @Override public long getItemId(int position) {
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            tv.setText("item" + position);
            return tv;
        }

        @Override public long getHeaderId(int position) {
            return position < 3 ? 0 : 1;
        }

        @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            // The header text comes from getHeaderId; the assertion on grid child 6 reads
            // "section1" from it.
            tv.setText("section" + getHeaderId(position));
            return tv;
        }
    }

    @Test
    public void stickyGridPutsEachSectionUnderAFullWidthHeaderAndClicksReportAdapterPositions() {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(mActivity);
        // With two columns, each header takes a row with an empty filler cell. Each section is
        // padded to a full row, giving the 10 cells below.
        grid.setNumColumns(2);
        grid.setAdapter(new SectionAdapter());
        final List<Integer> clicked = new ArrayList<>();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        mActivity.setContentView(grid);
        // Measuring and laying out at 400x800 creates the child views the assertions read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 400, 800);

        // header, empty | 0, 1 | 2, empty | header, empty | 3, 4
        assertEquals(10, grid.getCount());
        // Child 0 is the first header; it spans the full 400 width even though there are two
        // columns.
        assertEquals(400, grid.getChildAt(0).getWidth());
        // The header cell wraps the adapter's TextView as its first child.
        assertEquals("section1", ((TextView) ((ViewGroup) grid.getChildAt(6)).getChildAt(0)).getText().toString());
        assertFalse(grid.getAdapter().isEnabled(6));
        // Grid cell 8 holds adapter item 3 (cells: 0 header, 1 filler, 2-4 items 0-2, 5 filler, 6
        // header, 7 filler, 8-9 items 3-4). Cell 4 holds item 2, so the clicks must report 3 then
        // 2.
        grid.performItemClick(grid.getChildAt(8), 8, 3);
        grid.performItemClick(grid.getChildAt(4), 4, 2);
        assertEquals("[3, 2]", clicked.toString());
    }

    @Test
    public void aZoomedPictureKeepsTheDragFromThePagerAroundIt() {
        final List<Boolean> disallowed = new ArrayList<>();
        // The FrameLayout stands in for a pager and records every request to stop intercepting.
        FrameLayout pager = new FrameLayout(mActivity) {
            @Override public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
            }
        };
        ImageView image = new ImageView(mActivity);
        // A 100x100 bitmap in a 400x400 view gives the attacher a picture to fit and scale.
        image.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pager.addView(image, new FrameLayout.LayoutParams(400, 400));
        mActivity.setContentView(pager);
        PhotoViewAttacher attacher = new PhotoViewAttacher(image);
        long t = 1000;
        // Each pair is {action, ms after t}: 0 is ACTION_DOWN and 1 is ACTION_UP. Down/up at 0-50
        // and 150-200 make the double tap. The down at 600 comes after the zoom.
        for (long[] e : new long[][] {{0, 0}, {1, 50}, {0, 150}, {1, 200}, {0, 600}}) { // a double tap zooms
            // Every event shares down time t and hits the centre (200, 200).
            MotionEvent event = MotionEvent.obtain(t, t + e[1], (int) e[0], 200, 200, 0);
            image.dispatchTouchEvent(event);
            event.recycle();
        }
        assertEquals(2.0f, attacher.getScale(), 0.01f);
        // Only the down after zooming is expected to ask the parent not to intercept; the two
        // downs of the double tap report false.
        assertEquals("[false, false, true]", disallowed.toString());
    }
}
