/*
 * Callback with two outcomes: JSON data, or code, message and data.
 */
package com.fensatec;

import org.json.JSONObject;

public interface IFNHandler {
    void onSuccess(JSONObject data);

    void onFail(int code, String msg, JSONObject data);
}
