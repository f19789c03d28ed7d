/*
 * Builds its spinner and message in code and switches between a retry state and a loading state; a
 * tap anywhere on the view asks the listener to load, and the owner calls startAnimation and
 * stopAnimation to switch states.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * Shown in place of an empty list: a message that asks to tap for a retry, and a spinner while the retry loads.
 */
public class EmptyView extends LinearLayout implements View.OnClickListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private final ProgressBar progress;
	private final TextView text;
	private OnLoadListener onLoadListener;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context);
		// Starts in the retry state: spinner hidden, retry text shown.
		progress.setVisibility(View.GONE);
		addView(progress);
		text = new TextView(context);
		text.setText(R.string.empty_view_retry);
		addView(text);
		setOnClickListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	@Override
	public void onClick(View v) {
		// A tap while the spinner shows is ignored, so repeated taps start no second load; the tap
		// does not switch to loading by itself, the owner must call startAnimation.
		if (onLoadListener != null && progress.getVisibility() != View.VISIBLE) {
			onLoadListener.onLoad();
		}
	}

	public void startAnimation() {
		progress.setVisibility(View.VISIBLE);
		text.setText(R.string.empty_view_loading);
	}

	public void stopAnimation() {
		progress.setVisibility(View.GONE);
		text.setText(R.string.empty_view_retry);
	}
}
