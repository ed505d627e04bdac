/*
 * Central analytics hub. It keeps a list of analysis providers, passes ad-video events to each of
 * them, and turns game events into FNMissions report tasks. Providers arrive either directly
 * through addAnalysisProvider or from registered factories when addProviderFromFactory runs, and
 * each one added is also registered with FNContext as a plugin. FNActivityLifecycleCallbacks
 * writes the public time fields. Here gameLaunchTime yields appLoadDuration, which is attached to
 * the register and login reports.
 */
package com.fensatec;

import android.content.Context;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FNAnalysis {
    private static String Tag = FNAnalysis.class.getSimpleName();

    protected FNContext fnCtx;
    protected Context appCtx;
    /**
     * Kept in insertion order. addAnalysisProvider skips a provider already present by equals, so
     * each provider in the list is called once per event.
     */
    protected List<IAnalysisProvider> providers = new ArrayList<>();

    public long gameLaunchTime = 0;
    public long gameStartTime = 0;
    public long appLoadDuration = 0;

    public long lastResumeTime = 0;
    public long lastPauseTime = 0;

    public interface IAnalysisProviderFactory {
        IAnalysisProvider create(FNContext fnCtx);
    }

    /**
     * A HashSet, so registering the same factory twice keeps one entry, and factories run in no
     * set order. The factories stay in the set after addProviderFromFactory, so a second call
     * builds new providers from each of them.
     */
    Set<IAnalysisProviderFactory> analysisProviderFactories = new HashSet<>();
    /**
     * Changes the caller's JSON object by adding event_type "goods" before handing it to
     * FNMissions. If the put throws, the error is only printed and nothing is reported.
     */
    public void reportGoodsBehavior(JSONObject argsData) {
        try {
            argsData.put("event_type", "goods");
            FNMissions.reportActivityBehavior(argsData, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the same goods_flow path as reportGoodsBehavior; the two are told apart only by
     * event_type "growth".
     */
    public void reportGrowthBehavior(JSONObject argsData) {
        try {
            argsData.put("event_type", "growth");
            FNMissions.reportActivityBehavior(argsData, "/stats/report/goods_flow");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportActivityBehavior(JSONObject argsData) {
        FNMissions.reportActivityBehavior(argsData, "/stats/report/game_activity");
    }

    public FNAnalysis(FNContext _fnCtx) {
        fnCtx = _fnCtx;
        appCtx = fnCtx.getApplicationContext();
    }

    public void addAnalysisFactory(IAnalysisProviderFactory factory) {
        analysisProviderFactories.add(factory);
    }

    public void addProviderFromFactory() {
        for (IAnalysisProviderFactory providerFactory : analysisProviderFactories) {
            IAnalysisProvider analysisProvider = providerFactory.create(fnCtx);
            if (analysisProvider != null) {
                addAnalysisProvider(analysisProvider);
            }
        }
    }

    /**
     * The plugin registration runs even when the provider was already in the list, so
     * fnCtx.addPlugin can receive the same provider more than once.
     */
    public void addAnalysisProvider(IAnalysisProvider provider) {
        if (!providers.contains(provider)) {
            providers.add(provider);
        }
        fnCtx.addPlugin(provider);
    }

    public interface IProviderHandler {
        void handleProvider(IAnalysisProvider provider);
    }

    /**
     * The index loop reads the list's size on each pass, so a provider added while a handler runs
     * is still reached in the same pass.
     */
    public void forEachProviders(IProviderHandler handler) {
        for (int i = 0; i < providers.size(); i++) {
            handler.handleProvider(providers.get(i));
        }
    }

    public void onLoadingComplete() {
        Log.d(Tag,"onLoadingComplete");

        long now = new Date().getTime();
        long diffTime = now - gameLaunchTime;
        // Example: a launch at 1000 ms and this call at 9500 ms give appLoadDuration 8500. A gap
        // of 60000 ms or more, or a launch time of zero, leaves the earlier value in place (0 if
        // none was ever set).
        if (gameLaunchTime != 0 && diffTime < 60000) {
            appLoadDuration = now - gameLaunchTime;
            Log.d("FNAnalysis", "game loading duration: " + appLoadDuration + "ms");
        }
    }

    public void onPlayerRegister(String loginType, String playerID) {
        Log.d(Tag,"onPlayerRegister(" + loginType + ", " + playerID + ")");

        // Queues whatever appLoadDuration holds, which is 0 if onLoadingComplete never measured a
        // duration.
        FNMissions.addAppLoadTimeReportMission(appLoadDuration);
    }

    /**
     * This overload always reports the role as not default; the overload below passes
     * isDefaultRole through.
     */
    public void onPlayerLogin(String platform, String openid, int zoneId, int roleId, int level) {
        Log.d(Tag,"onPlayerLogin(" +platform + ", " +  openid + ", " + level + ")");

        FNMissions.addAppLoadTimeReportMission(appLoadDuration);

        FNMissions.addPlayerUIDReportMission(openid, zoneId, roleId, false);
    }

    public void onPlayerLogin(String platform, String openid, int zoneId, int roleId, int level, boolean isDefaultRole) {
        Log.d(Tag,"onPlayerLogin(" +platform + ", " + openid + ", " + level + ")");

        FNMissions.addAppLoadTimeReportMission(appLoadDuration);

        FNMissions.addPlayerUIDReportMission(openid, zoneId, roleId, isDefaultRole);
    }

    public void onPlayerLevelUp(int level) {
        Log.d(Tag,"onPlayerLevelUp(" + level + ")");

        FNMissions.addPlayerLevelReportMission(level);
    }

    public void onPlayerLogout() {
        Log.d("FNAnalysis", "onPlayerLogout()");
    }

    public void onADVideoButtonShow(String scene) {
        Log.d(Tag, "onADVideoButtonShow()");

        // Every provider hears the event before the mission is queued, so a provider that throws
        // stops both the loop and the mission.
        forEachProviders(provider -> provider.onADVideoButtonShow(scene));

        FNMissions.addAdVideoButtonShowReportMission(scene);
    }

    public void onADVideoPlayStart(String scene, String advId) {
        Log.d(Tag, "onADVideoPlayStart()");

        forEachProviders(provider -> provider.onADVideoPlayStart(scene, advId));

        FNMissions.addAdVideoPlayStartReportMission(scene, advId);
    }

    public void onADVideoPlayComplete(String scene, String advId) {
        Log.d(Tag, "onADVideoPlayComplete()");

        forEachProviders(provider -> provider.onADVideoPlayComplete(scene, advId));

        FNMissions.addAdVideoPlayCompleteReportMission(scene, advId);
    }
}
