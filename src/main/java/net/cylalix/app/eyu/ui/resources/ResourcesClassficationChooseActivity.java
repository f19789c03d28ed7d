package net.cylalix.app.eyu.ui.resources;

import android.app.Activity;

import java.util.Locale;

/**
 * The resource type chooser. Only its size format is used from outside.
 */
public class ResourcesClassficationChooseActivity extends Activity {

    /** A byte count for people: "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String getDataSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
