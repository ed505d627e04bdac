/*
 * Receives an auth code result and may throw JSONException while reading it.
 */
package com.fensatec.libweixinpay;

import org.json.JSONException;
import org.json.JSONObject;

public interface WXGetAuthCodeHandler {
    void onGetAuthCodeResult(JSONObject data) throws JSONException;
}
