/*
 * Analysis provider for the privacy module whose only action is in onAccountRequestFinished. That
 * callback calls FNPrivacyWebActivity.toGame(), so an open privacy screen can start the game once
 * the account request is done. The other callbacks only log their arguments under one tag, and
 * onLifecycleApplicationCreate does nothing.
 */
package com.fensatec.libprivacy;

import android.util.Log;

import com.fensatec.BaseAnalysisProvider;
import com.fensatec.FNContext;
import com.fensatec.pay.FNOrderResult;

public class PrivacyProvider extends BaseAnalysisProvider {

    private static final String TAG = "TouTiao";

    public PrivacyProvider(FNContext fnCtx) {
        super(fnCtx);
    }

    @Override
    public void onPlayerRegister(String loginType, String playerID) {
        Log.d(TAG, "onPlayerRegister -> " + loginType + "," + playerID);
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(TAG, "onAccountRequestFinished");
        // toGame() still needs FNMissions.isAccountRequestFinished and FNContext.isReadPrivacy to
        // be true and a privacy screen to be open; otherwise it only logs.
        FNPrivacyWebActivity.toGame();
    }

    @Override
    public void onLifecycleApplicationCreate() {

    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(TAG, "onLifecycleLaunchActivityResume");
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(TAG, "onLifecycleLaunchActivityPause");
    }

    @Override
    public void onRegistration(){
        Log.d(TAG, "onRegistration -> ");
    }

    @Override
    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {
        Log.d(TAG, "onPlayerLogin -> " + loginType + "," + openid);
    }

    @Override
    public void onCreateRole(String roleId, int zoneId, String nick) {
        Log.d(TAG, "onCreateRole -> " + roleId + "," + nick);
    }

    @Override
    public void onPlayerLevelUp(int level) {
        Log.d(TAG, "onPlayerLevelUp -> " + level);
    }

    @Override
    public void onBindAccount(String accountType, boolean isSuc) {
        Log.d(TAG, "onBindAccount -> " + accountType + "," + isSuc);
    }

    @Override
    public void onGuideFinish() {
        Log.d(TAG, "onGuideFinish -> ");
    }

    @Override
    public void onOrder(FNOrderResult order) {
        // Each payment callback logs the order's toString() directly, so it needs a non-null
        // order.
        Log.d(TAG, "onOrder -> " + order.toString());
    }

    @Override
    public void onSettle(FNOrderResult order) {
        Log.d(TAG, "onSettle -> " + order.toString());
    }

    @Override
    public void onPayFail(FNOrderResult order) {
        Log.d(TAG, "onPayFail -> " + order.toString());
    }

    @Override
    public void onPayCanceled(FNOrderResult order) {
        Log.d(TAG, "onPayCanceled -> " + order.toString());
    }
}
