// Stand-in for the aggregator host's public plugin (see README): logs the login data the channel
// plugin hands the host.
package com.obnetia.framework.plugin;

import com.obnetia.framework.util.DcLogUtil;

import org.json.JSONObject;

public class DcPublicPlugin {
    private static DcPublicPlugin instance;

    public static synchronized DcPublicPlugin getInstance() {
        if (instance == null) {
            instance = new DcPublicPlugin();
        }
        return instance;
    }

    public void loginSuccessData(JSONObject data) {
        DcLogUtil.d("DcPublicPlugin", "login data " + data);
    }
}
