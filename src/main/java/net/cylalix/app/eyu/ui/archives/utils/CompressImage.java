package net.cylalix.app.eyu.ui.archives.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Makes smaller copies of large images for upload: an image over MAX_SIDE pixels or MAX_BYTES
 * becomes a JPEG of at most MAX_SIDE pixels in the temp folder.
 */
public class CompressImage {
    private static final int MAX_SIDE = 1280;
    private static final long MAX_BYTES = 300 * 1024;

    /**
     * One path for each given path, the copy's or, when no copy was needed or made, the original's.
     */
    public static ArrayList<String> compressedImagesPaths(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<String>();
        for (String path : paths) {
            result.add(compress(path));
        }
        return result;
    }

    private static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0 || (side <= MAX_SIDE && new File(path).length() <= MAX_BYTES)) {
            return path;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(new File(System.getProperty("java.io.tmpdir"), "compress"),
                (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (Exception e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }
}
