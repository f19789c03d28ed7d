package net.cylalix.app.eyu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard. On each layout it compares the visible window
 * bottom with the screen height; the keyboard counts as shown when it covers more than a quarter of
 * the screen. The listener hears of each change, with the keyboard height (screen height minus the
 * visible window bottom) and the screen height.
 */
public class KeyboardHelper {

    public interface IKeyBoardVisibleListener {
        void onSoftKeyBoardVisible(boolean visible, int keyboardHeight, int screenHeight);
    }

    private View mDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private boolean mVisible;

    public void addOnSoftKeyBoardVisibleListener(Activity activity, final IKeyBoardVisibleListener listener) {
        removeOnSoftKeyBoardVisibleListener();
        mDecorView = activity.getWindow().getDecorView();
        mVisible = false;
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect rect = new Rect();
                mDecorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mDecorView.getRootView().getHeight();
                int keyboardHeight = Math.max(0, screenHeight - rect.bottom);
                boolean visible = keyboardHeight > screenHeight / 4;
                if (visible != mVisible) {
                    mVisible = visible;
                    listener.onSoftKeyBoardVisible(visible, keyboardHeight, screenHeight);
                }
            }
        };
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void removeOnSoftKeyBoardVisibleListener() {
        if (mDecorView != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mDecorView = null;
        }
    }
}
