package com.fensatec;

import org.json.JSONObject;

/**
 * A plugin that also hears the ad video and log events; FNAnalysis keeps these as its providers.
 */
public interface IAnalysisProvider extends IFNPlugin {
    /**
     * Each ad call names its scene; the play calls also name the ad with advId.
     */
    void onADVideoButtonShow(String scene);

    void onADVideoPlayStart(String scene, String advId);

    void onADVideoPlayComplete(String scene, String advId);

    void onLogEvent(int eventID, JSONObject jsonObj);
}
