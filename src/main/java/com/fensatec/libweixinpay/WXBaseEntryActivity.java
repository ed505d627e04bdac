/*
 * Every intent, the first one and any that reaches the activity again, goes through the WeChat
 * API's handleIntent, which answers through onReq or onResp. Only SendAuth answers reach
 * WeiXinPlugin, and every path of the handlers here ends with finish().
 */
package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat starts <package>.wxapi.WXEntryActivity with its answer to a SendAuth request; this base
 * hands the answer to WeiXinPlugin.authResult as isSuccess and auth_code, then closes.
 */
public class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXBaseEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest answer rather than the first one.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // init runs first because the next line reads the static WeiXinPlugin.api.
        WeiXinPlugin.getInstance().init(getApplicationContext());
        if (!WeiXinPlugin.api.handleIntent(intent, this)) {
            Log.d(TAG, "not a WeChat answer");
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            try {
                JSONObject data = new JSONObject();
                // The cast to SendAuth.Resp runs only when errCode is ERR_OK; any other code sends
                // isSuccess false and an empty auth_code.
                data.put("isSuccess", resp.errCode == BaseResp.ErrCode.ERR_OK);
                data.put("auth_code", resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
                WeiXinPlugin.getInstance().authResult(data);
            } catch (JSONException e) {
                Log.d(TAG, e.getMessage(), e);
            }
        }
        // Answers of any other type are dropped, but the activity closes all the same.
        finish();
    }
}
