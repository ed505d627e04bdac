/*
 * Gives analysis providers a base class that answers the IAnalysisProvider callbacks with empty
 * bodies, so a subclass overrides only the lifecycle, account, payment, ad or anti-addiction hooks
 * it needs. The constructor stores the shared FNContext and its application context for subclasses
 * to use. Both permission getters return empty arrays, so a provider that overrides neither
 * declares no permissions.
 */
package com.fensatec;

import android.content.Context;
import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import org.json.JSONObject;

public abstract class BaseAnalysisProvider implements IAnalysisProvider {
    protected FNContext fnCtx;
    protected Context appCtx;
    /**
     * The application context is read from _fnCtx once, here, so _fnCtx must be non-null and ready
     * before any provider is built; FNAnalysis.addProviderFromFactory passes in its own context.
     */
    public BaseAnalysisProvider(FNContext _fnCtx) {
        fnCtx = _fnCtx;
        appCtx = fnCtx.getApplicationContext();
    }

    public void onLifecycleApplicationCreate() {}

    public void onLifecycleActivityCreate() {}

    public void onLifecycleActivityStart() {}

    public void onLifecycleActivityResume() {}

    public void onLifecycleActivityStop() {}

    public void onLifecycleActivityPause() {}

    public void onLifecycleActivityRestart() {}

    public void onLifecycleLaunchActivityDestroy() {}

    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onLifecycleActivityNewIntent(Intent intent) {}

    public void onFcmFinished() {

    }

    public void onSettle(FNOrderResult order) {

    }

    public void onOrderStatusChanged(FNOrderResult order) {

    }

    public void onReportOnlineTime(int minutes) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * A new empty array rather than null, so this default result is never null and can be looped
     * over without a check.
     */
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    public String[] getOptionalPermissions() {
        return new String[0];
    }

    public void onAccountRequestFinished() {

    }

    public void onBindAccount(String accountName, boolean rebind) {}

    public void onRegistration() {

    }

    public void onDeviceActive() {

    }

    public void onLoadingComplete() {

    }

    public void onPlayerRegister(String loginType, String openid) {

    }

    public void onPlayerLogin(String loginType, String openid, int level, int zoneId, int roleId, boolean isGs) {

    }

    public void onCreateRole(String roleId, int zoneId, String roleName) {

    }

    public void onPlayerLevelUp(int level) {

    }

    public void onPlayerLogout() {

    }

    public void onADVideoButtonShow(String scene) {

    }

    public void onADVideoPlayStart(String scene, String advId) {

    }

    public void onADVideoPlayComplete(String scene, String advId) {

    }

    /**
     * Takes a numeric event id plus a JSON payload; the base ignores both, so only subclasses that
     * override this do anything with logged events.
     */
    public void onLogEvent(int eventID, JSONObject jsonObj) {

    }

    public void doPay(int quickWay) {

    }

    public void doLogin(int loginType) {

    }

    public void toCs(int csType) {

    }

    /**
     * As with the other hooks here, a provider that does not override this does nothing when the
     * call reaches it.
     */
    public void toForum() {


    }

    public void exit(FNUserinfo userinfo) {

    }

    public void onOrder(FNOrderResult order) {

    }

    public void onPayCanceled(FNOrderResult order) {

    }

    public void onPayFail(FNOrderResult order) {

    }

    public void onGuideFinish() {

    }

    public void onAntiAddict() {

    }

    public void onAntiAddictCountDown() {

    }

    public void onAntiAddictBan() {

    }
}
