// Stand-in for the aggregator host's public plugin (see README): keeps the login data the channel
// plugin hands the host.
package com.obnetia.framework.plugin;

import org.json.JSONObject;

public class DcPublicPlugin {
    private static DcPublicPlugin instance;
    private JSONObject loginData;

    public static synchronized DcPublicPlugin getInstance() {
        if (instance == null) {
            instance = new DcPublicPlugin();
        }
        return instance;
    }

    public void loginSuccessData(JSONObject data) {
        loginData = data;
    }

    public JSONObject getLoginData() {
        return loginData;
    }
}
