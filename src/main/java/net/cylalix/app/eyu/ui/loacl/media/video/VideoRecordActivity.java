/*
 * Acts as a short-lived bridge between the caller and the system camera app. onCreate starts the
 * capture, and onActivityResult receives the recording's Uri. The recording's bytes are then
 * copied on a background thread into a new file, after which the UI thread sets the result and
 * finishes. A cancel, a missing Uri or a failed copy ends with RESULT_CANCELED.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import net.cylalix.app.eyu.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the device's camera to record a video (MediaStore.ACTION_VIDEO_CAPTURE), copies the
 * recording into the app's movie folder and returns its path as "outputFilePath" with RESULT_OK.
 */
public class VideoRecordActivity extends Activity {

    /**
     * Request code toward the camera app; it is separate from the code that launch uses toward the
     * caller.
     */
    private static final int REQUEST_CAPTURE = 1;

    public static void launch(Activity activity) {
        activity.startActivityForResult(new Intent(activity, VideoRecordActivity.class),
                VideoChooseActivity.RESULT_VIDEO_RECORD);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture starts only on a fresh start, so a recreated activity, for example after
        // rotation while the camera is open, does not start a second one.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CAPTURE);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有可以录像的相机", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final File out = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                "VID_" + System.currentTimeMillis() + ".mp4");
        // The copy runs off the UI thread because a video can be large; setting the result and
        // finishing go back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean copied = copy(data.getData(), out);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (copied) {
                            setResult(RESULT_OK, new Intent().putExtra("outputFilePath", out.getAbsolutePath()));
                        } else {
                            Toast.makeText(VideoRecordActivity.this, "录像保存失败", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private boolean copy(Uri from, File to) {
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            FileUtil.copy(in, out);
            return true;
        } catch (Exception e) {
            // Any exception from opening or copying deletes the partly written file and reports
            // failure.
            to.delete();
            return false;
        }
    }
}
