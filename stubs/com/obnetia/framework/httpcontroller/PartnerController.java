// Stand-in for the aggregator host's order controller (see README): asks the host's server for an
// order id.
package com.obnetia.framework.httpcontroller;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.funHttp.httputil.BaseJsonResponse;
import com.obnetia.framework.funHttp.httputil.DcHttp;
import com.obnetia.framework.funHttp.httputil.HttpContract;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.SortedMap;

public class PartnerController {
    public interface SuccessCallback {
        void onSuccess(JSONObject data);

        void onFaile(String msg);
    }

    public static void SdkParentOrderId(SortedMap<String, String> params, DcPayParam payParam, SuccessCallback callback) {
        DcHttp.url(HttpContract.SDK_ORDER_ID).param(params).post(new BaseJsonResponse() {
            private String message = "";

            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onSuccess(JSONArray data) {
                callback.onFaile("unexpected answer");
            }

            @Override
            public void onFail(JSONObject answer) {
                callback.onFaile(message);
            }

            @Override
            public void onMessage(String msg) {
                message = msg;
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
