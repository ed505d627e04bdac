/*
 * Stores the handler in a static field, replacing any earlier one, then queues an rfm list mission
 * with the params.
 */
package com.fensatec.pay;

import com.fensatec.FNRfmHandler;
import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

public class FNRfm
{
    public static FNRfmHandler rfmHandler = null;
    public static void list(JSONObject params, FNRfmHandler handler)
    {
        rfmHandler = handler;
        FNMissions.addRfmListMission(params);
    }

}
