package com.fensatec.util.device_id.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The fallback device id when neither OAID nor the DRM id is available: made once at random and
 * kept in the app's preferences.
 */
public class GuidHelper {
    private static final String PREFS = "fn_guid";
    private static final String KEY = "guid";
    private static final String PREFIX = "fnguid_";

    /**
     * synchronized so that two first calls in one process do not each make a guid.
     */
    public static synchronized String getPrefixedGuid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String guid = sp.getString(KEY, "");
        if (guid.length() == 0) {
            guid = PREFIX + UUID.randomUUID().toString().replace("-", "");
            // commit() writes before it returns, so the guid is stored even if the process dies
            // right after.
            sp.edit().putString(KEY, guid).commit();
        }
        return guid;
    }
}
