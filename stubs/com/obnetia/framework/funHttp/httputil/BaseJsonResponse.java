// Stand-in for the aggregator host's HTTP answer callback (see README).
package com.obnetia.framework.funHttp.httputil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJsonResponse {
    public abstract void onSuccess(JSONObject data);

    public abstract void onSuccess(JSONArray data);

    public abstract void onFail(JSONObject answer);

    public abstract void onMessage(String msg);

    public abstract void onComplete();
}
