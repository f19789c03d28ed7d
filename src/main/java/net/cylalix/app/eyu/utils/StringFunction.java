package net.cylalix.app.eyu.utils;

import java.util.regex.Pattern;

public class StringFunction {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");

    /** A mainland mobile number: 11 digits starting with 13-19. */
    public static boolean isPhoneValid(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
