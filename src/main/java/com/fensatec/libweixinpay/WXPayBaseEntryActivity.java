package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.pay.FNOrderMgr;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts <package>.wxapi.WXPayEntryActivity with the outcome of a PayReq; this base settles
 * the current order with it, then closes. The intent reaches WeChat's package as in
 * WXBaseEntryActivity.
 */
public class WXPayBaseEntryActivity extends WXBaseEntryActivity {
    private static final String TAG = WXPayBaseEntryActivity.class.getSimpleName();

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp type:" + resp.getType() + " errCode:" + resp.errCode);
        // super.onResp is not called, so an auth answer reaching this class is dropped, and the
        // screen just closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                FNOrderMgr.PayResult(true, "");
                // Only a successful payment closes the pay screen; a cancel or a failure leaves it
                // open.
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
