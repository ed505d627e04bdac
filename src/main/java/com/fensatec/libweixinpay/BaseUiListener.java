/*
 * Receives the QQ login SDK's callbacks and turns them into the SDK's own login flow. A completed
 * login with ret 0 has its token fields copied into a parameter map and queued as a QQ login
 * mission; when that mission reports result 0 the login screen is hidden and the default login
 * handler is told. A non-zero ret, a missing field, an SDK error and a cancel each go out as a
 * login-fail or login-cancel broadcast, while warnings are only logged.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNNotiBroadcast;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    static final String TAG = BaseUiListener.class.getSimpleName();

    @Override
    public void onComplete(Object response) {
        Log.d(TAG, response.toString()+"onComplete--FN");
        try {
            Map<String,String> paraMap = new HashMap<>();
            // The SDK's response object is cast straight to JSONObject, so this callback depends
            // on the SDK delivering JSON here.
            JSONObject jsonResp = (JSONObject)response;
            // A non-zero ret sends a login failure broadcast and ends here; a missing field below
            // ends in the JSONException catch, which reports the failure too.
            if(jsonResp.getInt("ret") != 0){
                FNNotiBroadcast.onLoginFail(jsonResp.getInt("ret")+"",jsonResp.toString());
                return;
            }
            paraMap.put("qq_openid",jsonResp.getString("openid"));
            paraMap.put("qq_access_token",jsonResp.getString("access_token"));
            paraMap.put("pay_token",jsonResp.getString("pay_token"));
            // Numeric fields are read with getInt and stored as decimal strings because the
            // mission's parameter map holds only strings.
            paraMap.put("expires_in",jsonResp.getInt("expires_in")+"");
            paraMap.put("pf",jsonResp.getString("pf"));
            paraMap.put("pfkey",jsonResp.getString("pfkey"));
            paraMap.put("login_cost",jsonResp.getInt("login_cost")+"");
            paraMap.put("query_authority_cost",jsonResp.getInt("query_authority_cost")+"");
            paraMap.put("authority_cost",jsonResp.getInt("authority_cost")+"");
            paraMap.put("expires_time",jsonResp.getInt("expires_time")+"");
            FNMissions.addLoginMission(FNLogin.QqLogin, paraMap, new FNLoginHandler() {
                @Override
                public void onLoginResult(int result, String msg) {
                    // Only a result of 0 is acted on here; other results get no handling in this
                    // callback.
                    if (result == 0){
                        FNLoginActivity.hide();
                        new FNLoginHandlerImpl().onLoginResult(result, msg);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            FNNotiBroadcast.onLoginFail("-1001", e.getMessage());
        }
    }

    @Override
    public void onError(UiError e) {
        Log.d(TAG, "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail + "onError--");
        JSONObject respObj = new JSONObject();
        try {
            respObj.put("msg", e.errorMessage);
            respObj.put("ret", e.errorCode);
            respObj.put("detail", e.errorDetail);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The failure broadcast uses the SDK's error code and message, e.g. code -6 is sent as
        // "-6".
        FNNotiBroadcast.onLoginFail(e.errorCode+"", e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "onCancel--");
        FNNotiBroadcast.onLoginCancel();
    }

    @Override
    public void onWarning(int code) {
        Log.d(TAG, "onWarning--");
    }
}
