package com.fensatec.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.fensatec.FNContext;

/**
 * Reads of the application's manifest, package and network that the SDK sends with its requests.
 */
public class FNUtils {
    private static String Tag = FNUtils.class.getSimpleName();

    /**
     * Application meta-data of FNContext's application; "" when absent or before FNContext holds
     * its application.
     */
    public static String getApplicationMetaData(String key) {
        return getApplicationMetaData(FNContext.getInstance().getApplicationContext(), key);
    }

    /**
     * aapt stores values such as "true" or "123" as booleans and numbers, so they are read back as
     * text.
     */
    public static String getApplicationMetaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // ApplicationInfo.metaData is null when the manifest declares no meta-data at all;
            // that case also gives "".
            if (metaData == null || metaData.get(key) == null) {
                return "";
            }
            // For example, an Integer 123 becomes "123" and a Boolean becomes "true".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(Tag, "getApplicationMetaData:" + e.getMessage());
            return "";
        }
    }

    public static String getPackageName() {
        // Unlike getApplicationMetaData there is no null check here, so FNContext must already
        // hold its application.
        return FNContext.getInstance().getApplicationContext().getPackageName();
    }

    public static String getAppVersionName() {
        Context context = FNContext.getInstance().getApplicationContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * "wifi", "mobile" or another type name of the active network, "none" without one.
     */
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) FNContext.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network, the result is "none".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Type names such as "WIFI" come back lowercased, e.g. "wifi".
        return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase();
    }

    public static boolean isMainThread() {
        // A thread without a looper gets null from myLooper, so the result is false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
