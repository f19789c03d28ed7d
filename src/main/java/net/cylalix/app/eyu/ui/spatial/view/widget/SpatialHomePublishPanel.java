/*
 * Builds the publish menu in code as a vertical list of three text entries inside a PopupWindow,
 * and sends a tap on each entry to the matching callback method. The callback is set separately
 * and can come after construction; taps before that do nothing. showMoreWindow drops the popup
 * below an anchor view and closeWindow dismisses it. A tap on an entry does not close the popup by
 * itself.
 */
package net.cylalix.app.eyu.ui.spatial.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The space home's publish menu: a popup under the publish button with 文字, 照片 and 文章.
 */
public class SpatialHomePublishPanel {

    public interface OnPublishPanelCallback {
        void onPublishText();

        void onPublishPhoto();

        void onPublishPost();
    }

    private final PopupWindow mWindow;
    private OnPublishPanelCallback mCallback;

    public SpatialHomePublishPanel(Activity activity) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        String[] labels = {"文字", "照片", "文章"};
        for (int i = 0; i < labels.length; i++) {
            // Each listener captures its own final copy of the index, because the anonymous class
            // cannot capture the changing loop variable. The values 0, 1 and 2 map to text, photo
            // and post, in the labels' order.
            final int index = i;
            TextView entry = new TextView(activity);
            entry.setText(labels[i]);
            entry.setTextSize(16);
            entry.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(40, 24, 40, 24);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }
                    if (index == 0) {
                        mCallback.onPublishText();
                    } else if (index == 1) {
                        mCallback.onPublishPhoto();
                    } else {
                        mCallback.onPublishPost();
                    }
                }
            });
            panel.addView(entry);
        }
        // The last argument makes the popup focusable. With a background drawable set and outside
        // touches enabled, a tap outside the popup or the back key dismisses it.
        mWindow = new PopupWindow(panel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    public void setOnPublishPanelListener(OnPublishPanelCallback callback) {
        mCallback = callback;
    }

    public void showMoreWindow(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void closeWindow() {
        mWindow.dismiss();
    }
}
