/*
 * Stores the handler in a static field, overwriting any earlier one, and then passes both
 * arguments to the pay package's FNRfm.
 */
package com.fensatec;

import org.json.JSONObject;

public class FNRfm {
    public static  FNRfmHandler rfmHandler;

    public static void list(JSONObject content, FNRfmHandler handler){
        rfmHandler = handler;
        com.fensatec.pay.FNRfm.list(content, handler);
    }

}
