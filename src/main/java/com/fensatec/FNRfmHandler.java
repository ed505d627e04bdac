package com.fensatec;

import org.json.JSONArray;

/**
 * The one handler type of both com.fensatec.FNRfm and com.fensatec.pay.FNRfm.
 */
public interface FNRfmHandler {
    /**
     * ret is the return code, and data is the array that came back.
     */
    void onResponse(int ret, JSONArray data);
}
