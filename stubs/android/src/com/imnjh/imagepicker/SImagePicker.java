/*
 * Stand-in for the imnjh image picker library (com.imnjh.imagepicker), which no package registry serves. It holds only
 * the members the app calls: from(activity), the option chain and forResult, which opens PhotoPickerActivity, a minimal
 * picker of its own. The result carries the chosen paths as "EXTRA_RESULT_SELECTION" (ArrayList<String>) and
 * "EXTRA_RESULT_ORIGINAL" (boolean).
 */
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class SImagePicker {

    public static final int MODE_IMAGE = 1;

    private final Activity activity;
    private int maxCount = 1;

    private SImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    public SImagePicker maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public SImagePicker rowCount(int rowCount) {
        return this; // the stand-in's picker is a plain list
    }

    public SImagePicker showCamera(boolean showCamera) {
        return this; // no camera in the stand-in
    }

    public SImagePicker pickMode(int pickMode) {
        return this; // images only
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }
}
