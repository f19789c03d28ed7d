/*
 * Shows the category and visibility rows of the post-publishing form and reports taps on them to
 * an OnLayoutClickListener. The host sets the listener and, once a value has been chosen, writes
 * its text back through setCategory or setRange. The layout itself keeps no selection state. Taps
 * that arrive before a listener is set are ignored.
 */
package net.cylalix.app.eyu.ui.spatial.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class SpatialPublishPostRangeLayout extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private OnLayoutClickListener mClickListener;
    private LinearLayout mCategoryLayout;
    private LinearLayout mRangeLayout;
    private TextView mCategoryTv;
    private TextView mRangeTv;

    public SpatialPublishPostRangeLayout(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public SpatialPublishPostRangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public SpatialPublishPostRangeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    /**
     * Replaces any previous listener; passing null turns off click forwarding.
     */
    public void setOnLayoutClickListener(OnLayoutClickListener listener) {
        this.mClickListener = listener;
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.spatial_publish_post_range_layout, this);

        mCategoryLayout = (LinearLayout) findViewById(R.id.layout_category);
        mRangeLayout = (LinearLayout) findViewById(R.id.layout_range);
        mCategoryTv = (TextView) findViewById(R.id.tv_category);
        mRangeTv = (TextView) findViewById(R.id.tv_range);

        // This view handles clicks for both rows and tells them apart by view id in onClick.
        mCategoryLayout.setOnClickListener(this);
        mRangeLayout.setOnClickListener(this);
    }
   
    public void setCategory(String category) {
        mCategoryTv.setText(category);
    }

    public void setRange(String desc) {
        mRangeTv.setText(desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_category:
                if (mClickListener != null) {
                    mClickListener.onCategoryClick();
                }
                break;
            case R.id.layout_range:
                if (mClickListener != null) {
                    mClickListener.onRangeClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Callback for the two rows: onCategoryClick for the category row and onRangeClick for the
     * range row.
     */
    public interface OnLayoutClickListener {
        void onCategoryClick();
        void onRangeClick();
    }

}
