/*
 * Inflates the dialog layout once in the constructor and keeps references to its parts. Each with-
 * or set-method changes one part and returns the dialog, so calls chain before show(). A null text
 * or view hides that part, and a later non-null value shows it again.
 */
package net.cylalix.app.eyu.ui.dialog.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * A dialog built in steps: title, message, divider, a custom view and up to two buttons. A part given
 * null is hidden; a button shows once it has text.
 */
public class NiftyDialogBuilder extends Dialog {
    private final TextView mTitle;
    private final TextView mMessage;
    private final View mDivider;
    private final FrameLayout mCustomPanel;
    private final Button mButtonLeft;
    private final Button mButtonRight;

    public NiftyDialogBuilder(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_nifty);
        mTitle = (TextView) findViewById(R.id.nifty_title);
        mMessage = (TextView) findViewById(R.id.nifty_message);
        mDivider = findViewById(R.id.nifty_divider);
        mCustomPanel = (FrameLayout) findViewById(R.id.nifty_custom);
        mButtonLeft = (Button) findViewById(R.id.nifty_button_left);
        mButtonRight = (Button) findViewById(R.id.nifty_button_right);
    }

    public static NiftyDialogBuilder getInstance(Context context) {
        // Returns a new dialog on each call; nothing is cached.
        return new NiftyDialogBuilder(context);
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        show(mTitle, title);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        show(mMessage, msg);
        return this;
    }

    public NiftyDialogBuilder withDividerColor(String colorString) {
        mDivider.setVisibility(colorString == null ? View.GONE : View.VISIBLE);
        if (colorString != null) {
            // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" or a known color name,
            // and throws IllegalArgumentException on anything else.
            mDivider.setBackgroundColor(Color.parseColor(colorString));
        }
        return this;
    }

    public NiftyDialogBuilder withButtonLeftText(CharSequence text) {
        show(mButtonLeft, text);
        return this;
    }

    public NiftyDialogBuilder withButtonRightText(CharSequence text) {
        show(mButtonRight, text);
        return this;
    }

    public NiftyDialogBuilder setButtonLeftClick(View.OnClickListener click) {
        // Only sets the listener; a click does not dismiss the dialog unless the listener does so.
        mButtonLeft.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButtonRightClick(View.OnClickListener click) {
        mButtonRight.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setCustomView(View view) {
        // Clears the panel first, so repeated calls replace the custom view instead of stacking
        // views.
        mCustomPanel.removeAllViews();
        if (view != null) {
            mCustomPanel.addView(view);
        }
        mCustomPanel.setVisibility(view == null ? View.GONE : View.VISIBLE);
        return this;
    }

    private static void show(TextView view, CharSequence text) {
        view.setText(text);
        // For example, withButtonLeftText(null) hides the left button, and a later call with text
        // shows it again.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
