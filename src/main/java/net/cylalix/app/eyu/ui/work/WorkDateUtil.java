package net.cylalix.app.eyu.ui.work;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class WorkDateUtil {

    public static final String format5 = "yyyy-MM-dd HH:mm";

    /** Formats a time in milliseconds with the given pattern, in the device's time zone. */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
