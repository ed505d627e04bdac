/*
 * Callback given a response's success flag and text; may throw JSONException.
 */
package com.fensatec.missions;

import org.json.JSONException;

public interface FNResponseHandler {
    void onResponse(boolean isSuccess, String responseText) throws JSONException;
}
