/*
 * Opens the configured group URL in whichever app handles it and returns the configured group
 * number. Both values are read from GameConf on each call.
 */
package com.fensatec;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;

public class FNQqGroup {

    public static void joinQqGroup(){
            // An empty or null URL only logs and returns, so nothing is launched.
            if(TextUtils.isEmpty( GameConf.qqGroupUrl)){
                Log.d("[FN]FNQqGroup", "joinQqGroup is null");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the start comes from the application context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri data = Uri.parse(GameConf.qqGroupUrl);
            intent.setData(data);
            // Failures such as no app handling the URI are printed, and the caller gets no
            // exception.
            try {
                FNContext.getInstance().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public static String getQqGroup(){
       return GameConf.qqGroupNum;
    }
}
