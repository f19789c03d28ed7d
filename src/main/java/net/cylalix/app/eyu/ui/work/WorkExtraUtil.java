package net.cylalix.app.eyu.ui.work;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import net.cylalix.app.eyu.ui.loacl.media.video.VideoUploadActivity;

/**
 * Opening a work's attachments outside the work screens.
 */
public class WorkExtraUtil {

    /**
     * Plays a video file in the device's player, handing it over as its MediaStore entry. A file that
     * MediaStore does not know, or a device without a player, plays in the app's own preview.
     */
    public static void openVideo(Context ctx, String path) {
        Uri uri = null;
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                ctx.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // no player on the device: fall through to the app's preview
            }
        }
        VideoUploadActivity.launchPreview(ctx, path);
    }
}
