/*
 * Builds one behaviour event as JSON and hands it to the analysis object of the shared FNContext.
 * Every event carries the fixed activity id app_fcm and platform APP; callers supply the scene
 * (form, confirm or tips), the action name and a progress number.
 */
package com.fensatec.libbase;

import android.util.Log;

import com.fensatec.FNContext;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmReport {

    static final String scene_form = "fcm_form";
    static final String scene_confirm = "fcm_confirm";
    static final String scene_tips = "fcm_tips";
    static final String platform = "APP";
    static final String activity_id = "app_fcm";

    static final String TAG = FcmReport.class.getSimpleName();

    public static void report(String scene, String action, int progress) {
        JSONObject param = new JSONObject();
        try {
            param.put("activity_id", activity_id);
            param.put("scene", scene);
            param.put("activity_action", action);
            param.put("progress", progress);
            param.put("gamePlatform", platform);
            // Converted to whole seconds by integer division: a time of 12345 ms becomes 12.
            param.put("event_time", Calendar.getInstance().getTimeInMillis() / 1000);

            Log.d(TAG, param.toString());

            FNContext.getInstance().getAnalysis().reportActivityBehavior(param);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
