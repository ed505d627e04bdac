// Stand-in for the aggregator host's log helper (see README).
package com.obnetia.framework.util;

import android.util.Log;

public class DcLogUtil {
    private static final String TAG = "obnetia";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
