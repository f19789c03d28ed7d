/*
 * Edits a post as a vertical column of blocks inside a scroll view: text blocks are EditTexts, and
 * image blocks are ImageViews that carry their file path as a tag. One shared focus listener keeps
 * mLastFocusEdit on the text block that last gained focus. insertImage uses it to split that
 * block, then makes the new text block after the image the next insertion point. buildEditData
 * reads the column back in order, one EditData per child.
 */
package net.cylalix.app.eyu.widget.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich content editor: a scrolling column of text blocks (EditText) and image blocks (ImageView).
 * insertImage splits the text block that last had focus at its cursor: the text before stays, the
 * image follows, and a new text block with the text after the cursor comes after the image.
 */
public class RichTextEditor extends ScrollView {

    /**
     * Receives focus changes from every text block.
     */
    public interface OnEditTextFocusChangeListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /** One block: inputStr for a text block, imagePath for an image block. */
    public static class EditData {
        /**
         * For a text block only inputStr is set, and for an image block only imagePath; the other
         * stays null.
         */
        public String inputStr;
        public String imagePath;
    }

    private final LinearLayout mAllLayout;
    /**
     * Set in the constructor and updated on focus gain and on each insert, so insertImage always
     * has a block to split.
     */
    private EditText mLastFocusEdit;
    private OnEditTextFocusChangeListener mFocusListener;

    /**
     * Records the block that gains focus, and forwards both gains and losses.
     */
    private final OnFocusChangeListener mEditFocusListener = new OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mLastFocusEdit = (EditText) v;
            }
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(v, hasFocus);
            }
        }
    };

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAllLayout = new LinearLayout(context);
        mAllLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mAllLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The column starts with a single empty text block with a hint.
        mLastFocusEdit = createEditText("请输入内容", "");
        mAllLayout.addView(mLastFocusEdit);
    }

    public void setOnEditTextFocusChangeListener(OnEditTextFocusChangeListener listener) {
        mFocusListener = listener;
    }

    private EditText createEditText(String hint, CharSequence text) {
        EditText edit = new EditText(getContext());
        edit.setBackgroundColor(Color.TRANSPARENT);
        edit.setHint(hint);
        edit.setText(text);
        // Attached to every block so any of them can become the insertion point.
        edit.setOnFocusChangeListener(mEditFocusListener);
        edit.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** Inserts the picture at imagePath, shown width pixels wide, at the cursor of the last focused text block. */
    public void insertImage(String imagePath, int width) {
        String text = mLastFocusEdit.getText().toString();
        // Clamps the selection into the text: a selection start of -1 gives 0, so all the text
        // moves after the image.
        int cursor = Math.max(0, Math.min(mLastFocusEdit.getSelectionStart(), text.length()));
        mLastFocusEdit.setText(text.substring(0, cursor));
        int index = mAllLayout.indexOfChild(mLastFocusEdit);

        ImageView image = new ImageView(getContext());
        // The tag keeps the path for buildEditData.
        image.setTag(imagePath);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Fallback height of half the width, used when the image's size cannot be read.
        int height = width / 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth > 0 && width > 0) {
            // Keeps the aspect ratio: width 600 for a 1200 x 800 image gives height 400.
            height = width * options.outHeight / options.outWidth;
            options.inJustDecodeBounds = false;
            // Integer ratio: 1200 / 600 = 2 decodes at half size; an image narrower than width
            // gives 0, raised to 1.
            options.inSampleSize = Math.max(1, options.outWidth / width);
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            image.setImageBitmap(bitmap);
        } else {
            // When the size cannot be read, a grey block is shown instead of a picture.
            image.setBackgroundColor(Color.LTGRAY);
        }
        mAllLayout.addView(image, index + 1, new LinearLayout.LayoutParams(
                width > 0 ? width : LayoutParams.MATCH_PARENT, height > 0 ? height : LayoutParams.WRAP_CONTENT));

        EditText after = createEditText("", text.substring(cursor));
        mAllLayout.addView(after, index + 2);
        // The new block becomes the insertion point with its cursor at the start, so repeated
        // inserts follow each other.
        mLastFocusEdit = after;
        after.requestFocus();
        after.setSelection(0);
    }

    /** The blocks from top to bottom. */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < mAllLayout.getChildCount(); i++) {
            View child = mAllLayout.getChildAt(i);
            EditData data = new EditData();
            // Any child that is not an EditText is read as an image block from its tag.
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else {
                data.imagePath = (String) child.getTag();
            }
            list.add(data);
        }
        return list;
    }
}
