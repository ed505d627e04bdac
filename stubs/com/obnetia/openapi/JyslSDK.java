// Stand-in for the aggregator host's JyslSDK (the host that loads the channel plugin; not served
// here, see README). The host example sets the game activity and the result callback.
package com.obnetia.openapi;

import android.app.Activity;

import org.json.JSONObject;

public class JyslSDK {
    private static JyslSDK instance;

    private Activity activity;
    private ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    public static synchronized JyslSDK getInstance() {
        if (instance == null) {
            instance = new JyslSDK();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public ResultCallback getResultCallback() {
        return resultCallback;
    }

    public void setResultCallback(ResultCallback callback) {
        this.resultCallback = callback;
    }
}
