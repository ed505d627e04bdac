package com.fensatec.util.device_id;

import java.util.regex.Pattern;

public class TelUtil {
    /**
     * matches() needs the whole string to match, so spaces or a +86 prefix fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * A mainland mobile number: eleven digits starting with 13 to 19.
     */
    public static boolean isTel(String tel) {
        return tel != null && MOBILE.matcher(tel).matches();
    }
}
