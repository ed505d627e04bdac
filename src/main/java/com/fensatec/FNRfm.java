package com.fensatec;

import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

public class FNRfm {
    public static  FNRfmHandler rfmHandler;

    /**
     * Like FNMsgCheck, the latest handler replaces any earlier one still waiting.
     */
    public static void list(JSONObject content, FNRfmHandler handler){
        rfmHandler = handler;
        FNMissions.addRfmListMission(content);
    }

}
