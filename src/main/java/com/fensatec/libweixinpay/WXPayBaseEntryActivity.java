package com.fensatec.libweixinpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fensatec.pay.FNOrderMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <package>.wxapi.WXPayEntryActivity with the outcome of a PayReq; this base settles
 * the current order with it, then closes.
 */
public class WXPayBaseEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = WXPayBaseEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                FNOrderMgr.PayResult(true, "");
                FNPayActivity.close();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                FNOrderMgr.Cancel();
            } else {
                FNOrderMgr.PayResult(false, resp.errStr);
            }
        }
        finish();
    }
}
