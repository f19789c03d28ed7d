/*
 * Builds a small spinner and a label in code and shows its two states through the spinner's
 * visibility and the label's text.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A "loading more" bar: a spinner and a label while loading, the label alone once done.
 */
public class LoadingLayout extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mLabel;

    public LoadingLayout(Context context) {
        // Null attributes let both constructors share the setup in the two-argument one.
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(mProgress);
        mLabel = new TextView(context);
        // The padding spaces the label from the spinner, in raw pixels rather than dp.
        mLabel.setPadding(20, 20, 0, 20);
        addView(mLabel);
        // Starts in the finished state, showing only the label until startLoading is called.
        completeLoading();
    }

    public void startLoading() {
        mProgress.setVisibility(VISIBLE);
        mLabel.setText("正在加载...");
    }

    public void completeLoading() {
        mProgress.setVisibility(GONE);
        mLabel.setText("加载完成");
    }
}
