package net.cylalix.app.eyu.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** The folder that keeps local copies of the user's uploaded resources (created when missing). */
    public static String getResourcesFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "diandi100/resources");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The text after the last dot of the file name, "" when there is none. */
    public static String getExtensionName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Copies from to to; an existing target is kept unless rewrite is set. */
    public static void copyfile(File from, File to, Boolean rewrite) {
        if (!from.isFile() || (to.exists() && !rewrite)) {
            return;
        }
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes what is left of in to out; neither is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
