package net.cylalix.app.eyu.ui.loacl.media.video;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;

/**
 * The device's videos, and the chooser's selection, which is also its upload queue.
 */
public class VideoUtils {

    /** The chosen videos in the order they were checked; uploads take them from the head. */
    public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

    /**
     * Reads the videos from MediaStore, newest first. Each item holds the MediaStore id, the file
     * name as title, the date added in milliseconds as subtitle, and the file path.
     */
    public static List<ImageItem> getImageItems(Context context) {
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.setId(cursor.getInt(0));
                item.setTitle(cursor.getString(2));
                item.setSubtitle(String.valueOf(cursor.getLong(3) * 1000));
                item.setPath(path);
                items.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
