/*
 * Adapts the SDK's analysis-provider callbacks to FNAdjust. Application create starts Adjust, and
 * activity resume and pause feed Adjust's session tracking. Each game event (activation,
 * registration, login, role creation, online time, settled payment) becomes one report call. The
 * remaining callbacks only log or do nothing.
 */
package com.fensatec.libadjust;

import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.FNUtils;

public class FNAdjustProvider extends BaseAnalysisProvider {
    final static String TAG = FNAdjustProvider.class.getSimpleName();

    public FNAdjustProvider(FNContext context) {
        super(context);
    }

    @Override
    public void onLifecycleApplicationCreate() {
        // Adjust is set up only when FNUtils.isMainThread() is true; otherwise init is not called
        // from here.
        if (!FNUtils.isMainThread()) {
            return;
        }
        Log.d(TAG, "onLifecycleApplicationCreate");
        FNAdjust.getInstance().init();
    }

    @Override
    public void onLifecycleActivityCreate() {
        Intent intent = FNContext.getInstance().getGameActivity().getIntent();
        intent.getData();
        Log.d(TAG, "onLifecycleLaunchActivityCreate:");
    }

    @Override
    public void onLifecycleActivityStart() {
    }

    @Override
    public void onLifecycleActivityNewIntent(Intent newIntent) {
        Log.d(TAG, "onLifecycleLaunchActivityNewIntent");
    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(TAG, "onLifecycleLaunchActivityResume");
        // Adjust.onResume and Adjust.onPause bracket the time the game activity is in the
        // foreground, which Adjust uses to track sessions.
        Adjust.onResume();

    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(TAG, "onLifecycleLaunchActivityPause");
        Adjust.onPause();
    }


    @Override
    public void onLifecycleActivityStop() {
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(TAG, "onAccountRequestFinished");
    }

    @Override
    public void onDeviceActive() {
        FNAdjust.getInstance().reportActive();
    }

    @Override
    public void onRegistration() {
        FNAdjust.getInstance().reportRegister();
    }

    @Override
    public void onPlayerLogin(String loginType, String openId, int level, int zoneId, int roleId, boolean isGs) {
        FNAdjust.getInstance().reportLogin();
    }

    @Override
    public void onCreateRole(String roleId, int zoneId, String roleName) {
        FNAdjust.getInstance().reportCreateRole(zoneId);
    }

    @Override
    public void onReportOnlineTime(int duration) {
        FNAdjust.getInstance().reportGameTime(duration);
    }

    /**
     * Placed, failed and cancelled orders are only logged.
     */
    @Override
    public void onOrder(FNOrderResult orderResult) {
        Log.d(TAG, "onOrder:" + orderResult.toString());
    }

    @Override
    public void onSettle(FNOrderResult orderResult) {
        Log.d(TAG, "onSettle:" + orderResult.toString());
        // Only a settled order reaches Adjust as revenue. The Amount in the order info is passed
        // on in hundredths, and reportPay divides it by 100.
        FNAdjust.getInstance().reportPay(orderResult.orderid, orderResult.info.Amount);
    }

    @Override
    public void onPayFail(FNOrderResult orderResult) {
        Log.d(TAG, "onPayFail:" + orderResult.toString());
    }

    @Override
    public void onPayCanceled(FNOrderResult orderResult) {
        Log.d(TAG, "onPayCanceled:" + orderResult.toString());
    }


}
