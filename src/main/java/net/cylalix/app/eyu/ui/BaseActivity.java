/*
 * Keeps one progress dialog per screen, created on first use and reused after that. Permission
 * results are routed to two overridable hooks. checkPermissions collects the permissions not yet
 * granted; below API 23 it finds none. It then either calls the success hook at once or asks the
 * system. The system's answer arrives in onRequestPermissionsResult, which calls the failure hook
 * if any result is not a grant.
 */
package net.cylalix.app.eyu.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/** The school app's screens: a progress dialog, and runtime permissions checked with two callbacks. */
public class BaseActivity extends FragmentActivity {

    private ProgressDialog progressDialog;

    public void showDialog() {
        showDialog("请稍候...");
    }

    public void showDialog(String msg) {
        // A finishing screen shows nothing.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Clears any listener left from an earlier show, so setOnDialogCancelListener must be
        // called after showDialog to take effect.
        progressDialog.setOnCancelListener(null);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissdialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** The cancel listener of the dialog shown now. */
    public void setOnDialogCancelListener(DialogInterface.OnCancelListener l) {
        // No dialog exists before the first showDialog, so a listener set before then is dropped.
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(l);
        }
    }

    /** Asks for the permissions not yet granted; the answer comes to one of the two callbacks below. */
    public void checkPermissions(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            // allGranted is true at both call sites, since every failure goes to the other hook
            // instead.
            onRequestPermissionsSuccess(true, requestCode);
        } else {
            requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request answers with no results: nothing was granted.
        if (grantResults.length == 0) {
            onRequestPermissionsFailed(requestCode, grantResults);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onRequestPermissionsFailed(requestCode, grantResults);
                return;
            }
        }
        onRequestPermissionsSuccess(true, requestCode);
    }

    protected void onRequestPermissionsSuccess(boolean allGranted, int requestCode) {
    }

    protected void onRequestPermissionsFailed(int requestCode, int[] grantedResult) {
    }

    @Override
    protected void onDestroy() {
        // Any dialog still showing is dismissed when the screen is destroyed.
        dismissdialog();
        super.onDestroy();
    }
}
