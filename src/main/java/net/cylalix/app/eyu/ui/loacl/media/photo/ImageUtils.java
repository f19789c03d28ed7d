package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.cylalix.app.eyu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageUtils {
    /** The images chosen in the gallery, shared with its preview; in the order they were chosen. */
    public static List<ImageItem> sImageItems = new ArrayList<ImageItem>();

    /**
     * The device's images that still exist, grouped by folder; each folder's images oldest first,
     * the folders in the order of their oldest image. An image's subtitle is its change time in ms.
     */
    public static List<Album> getAlbums(Context context) {
        Map<String, Album> albums = new LinkedHashMap<String, Album>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_MODIFIED},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(1);
                    File file = path == null ? null : new File(path);
                    if (file == null || !file.isFile()) {
                        continue;
                    }
                    File folder = file.getParentFile();
                    Album album = albums.get(folder.getPath());
                    if (album == null) {
                        album = new Album();
                        album.setId(folder.getPath());
                        album.setName(folder.getName());
                        albums.put(folder.getPath(), album);
                    }
                    ImageItem item = new ImageItem();
                    item.setId(cursor.getInt(0));
                    item.setTitle(file.getName());
                    item.setSubtitle(String.valueOf(cursor.getLong(2) * 1000L));
                    item.setPath(path);
                    album.addImage(Collections.singletonList(item));
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<Album>(albums.values());
    }

    /** How the gallery's grid and preview show a device image; built once, the options do not change. */
    private static final DisplayImageOptions DISPLAY_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.gallery_default)
            .showImageOnFail(R.drawable.gallery_default)
            .cacheInMemory(true)
            .considerExifParams(true)
            .build();

    public static DisplayImageOptions displayOptions() {
        return DISPLAY_OPTIONS;
    }
}
