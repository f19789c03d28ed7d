package net.cylalix.app.eyu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 图片工具：上传前把图片缩放、压缩成 JPEG 字节
 */
public class ImageUtil {

    /** 长边不超过这个像素数 */
    private static final int MAX_SIDE = 1280;

    /**
     * Reads the picture at path scaled down to at most MAX_SIDE on its longer side, as JPEG bytes. A file that is not
     * a picture Android can decode is sent as it is.
     */
    public static byte[] getScalePhotoToByte(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return Files.readAllBytes(Paths.get(path));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
