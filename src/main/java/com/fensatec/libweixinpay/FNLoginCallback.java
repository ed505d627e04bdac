/*
 * Handles the result of a login started from the chooser: ret 0 closes both login screens and then
 * either reports success through FNLoginHandlerImpl or, when real-name verification is needed,
 * holds the result until FNPayProvider.onFcmFinished releases it. Any other ret re-enables the
 * chooser buttons.
 */
package com.fensatec.libweixinpay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNLoginHandler;
import com.fensatec.missions.FNLoginHandlerImpl;

public class FNLoginCallback implements FNLoginHandler {
    public void onLoginResult(int ret, String msg) {
        Log.d("FNLoginCallback", "onLoginResult:" + ret + "," + msg);
        if (ret == 0) {
            // 关闭登录框
            FNLoginActivity.hide();
            FNTelLoginActivity.hide();

            if (FNContext.isNeedShowRealName()) {
                Log.d("FNLoginCallback", "need realname holded");
                // The flag makes onFcmFinished report the login once verification is done.
                FNContext.isLoginCbHolded = true;
                FNLifecycleBroadcast.getInstance().onAntiAddict();
            }
            else {
                 new FNLoginHandlerImpl().onLoginResult(0, "");
            }
        }
        else {
            FNLoginActivity.enableBtn();
        }
    }
}
