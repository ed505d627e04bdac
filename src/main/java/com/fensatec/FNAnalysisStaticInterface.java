/*
 * Static entry points that log each call and pass it to the FNAnalysis owned by the FNContext
 * singleton, for callers that hold no instance. Login goes only through the six-argument form, so
 * the caller always supplies isDefaultRole.
 */
package com.fensatec;

import android.util.Log;

public class FNAnalysisStaticInterface {
    private static String Tag = "FnStatsInt";

    public static void onLoadComplete() {
        Log.d(Tag, "onLoadComplete");
        FNContext.getInstance().getAnalysis().onLoadingComplete();
    }

    /**
     * Logs zone and role ids before the level, while the forwarded call takes them in its own
     * order: zoneId, roleId, level, isDefaultRole.
     */
    public static void onPlayerLogin(String platform, String openid, int zoneId, int roleId, int level, boolean isDefaultRole) {
        Log.d(Tag, "onPlayerLogin " + platform + " " + openid + " " + zoneId + " " + roleId + " " + level);
        FNContext.getInstance().getAnalysis().onPlayerLogin(platform, openid, zoneId, roleId, level, isDefaultRole);
    }

    public static void onPlayerLevelUp(int level) {
        Log.d(Tag, "onPlayerLevelUp " + level);
        FNContext.getInstance().getAnalysis().onPlayerLevelUp(level);
    }

    public static void onADVideoButtonShow(String scene) {
        Log.d(Tag, "onADVideoButtonShow " + scene);
        FNContext.getInstance().getAnalysis().onADVideoButtonShow(scene);
    }

    public static void onADVideoPlayStart(String scene, String advId) {
        Log.d(Tag, "onADVideoPlayStart " + scene + " " + advId);
        FNContext.getInstance().getAnalysis().onADVideoPlayStart(scene, advId);
    }

    public static void onADVideoPlayComplete(String scene, String advId) {
        Log.d(Tag, "onADVideoPlayComplete " + scene + " " + advId);
        FNContext.getInstance().getAnalysis().onADVideoPlayComplete(scene, advId);

    }

    /**
     * FNAnalysis.onPlayerLogout only writes a log line, so this call reaches no provider and
     * queues no mission.
     */
    public static void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout");
        FNContext.getInstance().getAnalysis().onPlayerLogout();
    }
}
