/*
 * Keeps at most one progress dialog in a static field: showing closes the previous one first, and
 * dismissing always clears the field.
 */
package net.cylalix.app.eyu.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 不在BaseActivity里的界面(如Fragment)用的等待对话框，同一时间只显示一个
 */
public class UIHelper {

    private static ProgressDialog sDialog;

    public static void showDialog(Context context, String message) {
        dismissdialog();
        if (context == null) {
            return;
        }
        // Indeterminate and cancelable, so the user can close it with back.
        sDialog = ProgressDialog.show(context, null, message, true, true);
    }

    public static void dismissdialog() {
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
    }
}
