package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container that holds a refreshing header above the refreshable view T. The header sits
 * above the top edge (negative margin); pulling down while T is at its top scrolls it into view. Pulled
 * past its height and released, it stays shown with the refreshing label and the OnRefreshListener is
 * called; onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Pull distance is divided by this, so the header follows the finger at half speed. */
    private static final float FRICTION = 2.0f;

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final T mRefreshableView;
    private final HeaderLayout mHeaderLayout;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mState = STATE_RESET;
    private boolean mBeingDragged;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeaderLayout = new HeaderLayout(context);
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeaderLayout, headerParams);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    /** Creates the view that is refreshed, placed below the header. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so that a pull down starts a refresh pull. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Only the start end has a loading layout, so its labels are the ones set. */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return mHeaderLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public final boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Hides the header after a refresh (or a failed load), ready for the next pull. */
    public void onRefreshComplete() {
        mState = STATE_RESET;
        mHeaderLayout.showState(STATE_RESET);
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && event.getY() - mDownY > mTouchSlop && isReadyForPullStart()) {
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode != Mode.PULL_FROM_START || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the refreshable view takes no touch, e.g. while it is empty.
                mDownY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    mBeingDragged = event.getY() - mDownY > mTouchSlop && isReadyForPullStart();
                }
                if (mBeingDragged) {
                    int pull = (int) (Math.max(0, event.getY() - mDownY) / FRICTION);
                    scrollTo(0, -pull);
                    setState(pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mBeingDragged) {
                    return false;
                }
                mBeingDragged = false;
                if (mState == STATE_RELEASE) {
                    setState(STATE_REFRESHING);
                    scrollTo(0, -mHeaderHeight);
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onRefresh(this);
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
            default:
                return true;
        }
    }

    private void setState(int state) {
        if (mState != state) {
            mState = state;
            mHeaderLayout.showState(state);
        }
    }

    /** The header: a spinner shown while refreshing, beside the label of the current state. */
    private static class HeaderLayout extends LinearLayout implements ILoadingLayout {
        private final ProgressBar mProgress;
        private final TextView mLabel;
        private CharSequence mPullLabel = "下拉刷新";
        private CharSequence mReleaseLabel = "松开刷新";
        private CharSequence mRefreshingLabel = "正在刷新...";

        HeaderLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgress.setVisibility(GONE);
            addView(mProgress);
            mLabel = new TextView(context);
            mLabel.setPadding(20, 0, 0, 0);
            mLabel.setText(mPullLabel);
            addView(mLabel);
        }

        void showState(int state) {
            mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
            mLabel.setText(state == STATE_RELEASE ? mReleaseLabel
                    : state == STATE_REFRESHING ? mRefreshingLabel : mPullLabel);
        }

        @Override public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            mLabel.setText(pullLabel);
        }

        @Override public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
        }

        @Override public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
        }
    }
}
