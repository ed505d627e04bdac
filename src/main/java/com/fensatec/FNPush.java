/*
 * Static wrappers that queue an instant or a delayed push mission, passing each argument unchanged
 * to FNMissions.
 */
package com.fensatec;

import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

public class FNPush {

    public static void instantPush(JSONObject data){
        FNMissions.addInstantPushMission(data);
    }

    public static void delayPush(String openid, String templateId, JSONObject data,int timeSec){
        FNMissions.addDelayPushMission(openid,templateId,data,timeSec);
    }
}
