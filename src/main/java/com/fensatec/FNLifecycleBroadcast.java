/*
 * Fans each analytics, lifecycle, login and payment event out to the plugins that FNContext lists,
 * in list order, after logging the call. A single lazily created instance implements
 * IAnalysisProvider. Nearly every method wraps the matching IFNPlugin call in a lambda and passes
 * it to forEachPlugin, which reads the plugin list again on each call. Callers such as FNSdk reach
 * the plugins only through getInstance(). The advertising and log-event callbacks have empty
 * bodies, and both permission getters return empty arrays.
 */
package com.fensatec;

import android.content.Intent;
import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

import java.util.List;

import org.json.JSONObject;

public class FNLifecycleBroadcast implements IAnalysisProvider {
    private static String Tag = FNLifecycleBroadcast.class.getSimpleName();
    /**
     * Shared instance returned by getInstance; it stays null until the first call.
     */
    private static FNLifecycleBroadcast smInstance;

    /**
     * Checks for null twice, once outside and once inside a lock on FNContext.class, so the lock
     * is taken only while no instance exists yet.
     */
    public static FNLifecycleBroadcast getInstance(){
        if (smInstance == null){
            synchronized (FNContext.class){
                if (smInstance == null){
                    smInstance = new FNLifecycleBroadcast();
                }
            }
        }
        return smInstance;
    }

    /**
     * Iterates by index over the list FNContext returns at call time, so plugins added later get
     * later broadcasts. An empty list makes every broadcast a no-op. A plugin that throws ends the
     * loop, and the plugins after it miss that event.
     */
    public void forEachPlugin(FNContext.IPluginHandler handler) {
        List<IFNPlugin> plugins = FNContext.getInstance().getPlugins();
        for (int i = 0; i < plugins.size(); i++) {
            handler.handlePlugin( plugins.get(i));
        }
    }

    @Override
    public void onLifecycleApplicationCreate() {
        Log.d(Tag, "onLifecycleApplicationCreate");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleApplicationCreate());
    }

    @Override
    public void onLifecycleActivityCreate() {
        Log.d(Tag, "onLifecycleActivityCreate");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityCreate());
    }

    /**
     * The Intent argument is ignored: this override only logs and forwards nothing to the plugins.
     */
    @Override
    public void onLifecycleActivityNewIntent(Intent intent) {
        Log.d(Tag, "onLifecycleActivityNewIntent with param");
    }
    /**
     * This overload with no argument is the one that reaches the plugins. It passes each plugin
     * the game activity's current intent, so FNContext must already hold a non-null game activity
     * or this throws.
     */
    public void onLifecycleActivityNewIntent() {
        Log.d(Tag, "onLifecycleActivityNewIntent with no param");
        // Read once before the loop, so every plugin receives the same Intent object.
        Intent intent = FNContext.getInstance().getGameActivity().getIntent();

        forEachPlugin(iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityNewIntent(intent));
    }

    @Override
    public void onLifecycleActivityStart() {
        Log.d(Tag, "onLifecycleActivityStart");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityStart());
    }

    @Override
    public void onLifecycleActivityRestart() {
        Log.d(Tag, "onLifecycleActivityRestart");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityRestart());
    }

    @Override
    public void onLifecycleLaunchActivityDestroy() {
        Log.d(Tag, "onLifecycleLaunchActivityDestroy");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleLaunchActivityDestroy());
    }

    @Override
    public void onLifecycleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Tag, "onLifecycleActivityResult");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityResult(requestCode,resultCode,data));
    }

    @Override
    public void onLifecycleActivityResume() {
        Log.d(Tag, "onLifecycleActivityResume");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityResume());
    }

    @Override
    public void onLifecycleActivityPause() {
        Log.d(Tag, "onLifecycleActivityPause");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityPause());
    }

    @Override
    public void onLifecycleActivityStop() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLifecycleActivityStop());
    }

    @Override
    public void onLoadingComplete() {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onLoadingComplete());
    }

    @Override
    public void onPlayerRegister(String loginType, String openid) {
        Log.d(Tag, "onLifecycleActivityStop");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPlayerRegister(loginType,openid));
    }

    /**
     * Arguments go to each plugin unchanged and in the same order. FNSdk.reportLogin supplies the
     * login type already turned into a decimal string.
     */
    @Override
    public void onPlayerLogin(String loginType, String openid, int playerLevel,int ZoneId,int RoleId,boolean IsGs) {
        Log.d(Tag, "onPlayerLogin");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPlayerLogin(loginType,openid,playerLevel,ZoneId,RoleId,IsGs));
    }

    @Override
    public void onPlayerLevelUp(int playerLevel) {
        Log.d(Tag, "onPlayerLevelUp");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPlayerLevelUp(playerLevel));
    }

    @Override
    public void onPlayerLogout() {
        Log.d(Tag, "onPlayerLogout()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPlayerLogout());
    }

    @Override
    public void onAntiAddictBan() {
        Log.d(Tag, "onAntiAddictBan()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onAntiAddictBan());
    }

    @Override
    public void onAntiAddict() {
        Log.d(Tag, "onAntiAddict()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onAntiAddict());
    }

    @Override
    public void onAntiAddictCountDown() {
        Log.d(Tag, "onAntiAddictCountDown()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onAntiAddictCountDown());
    }

    @Override
    public void onFcmFinished() {
        Log.d(Tag, "onFcmFinished()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onFcmFinished());
    }

    @Override
    public void onAccountRequestFinished() {
        Log.d(Tag, "onAccountRequestFinished()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onAccountRequestFinished());
    }

    @Override
    public void onDeviceActive() {
        Log.d(Tag, "onDeviceActive()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onDeviceActive());
    }

    @Override
    public void onRegistration() {
        Log.d(Tag, "onRegistration()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onRegistration());
    }

    /**
     * roleId is a String here, while onPlayerLogin takes the role as an int; FNSdk converts it
     * with string concatenation.
     */
    @Override
    public void onCreateRole(String roleId, int ZoneId,String RoleName) {
        Log.d(Tag, "onCreateRole()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onCreateRole(roleId,ZoneId,RoleName));
    }

    @Override
    public void onReportOnlineTime(int duration) {
        Log.d(Tag, "onReportOnlineTime()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onReportOnlineTime(duration));
    }

    @Override
    public void onOrderStatusChanged(FNOrderResult orderResult) {
        Log.d(Tag, "onOrderStatusChanged");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onOrderStatusChanged(orderResult));
    }

    @Override
    public void onBindAccount(String bindType,boolean needShowFloat) {
        Log.d(Tag, "onBindAccount()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onBindAccount(bindType,needShowFloat));
    }

    @Override
    public void onGuideFinish() {
        Log.d(Tag, "onGuideFinish()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onGuideFinish());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(Tag, "onRequestPermissionsResult()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onRequestPermissionsResult(requestCode,permissions,grantResults));
    }

    @Override
    public void doLogin(int loginType) {
        Log.d(Tag, "doLogin()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.doLogin(loginType));
    }

    /**
     * 拉起支付.
     * @param quickWay 一般支付：0，快速支付：5.
     */
    @Override
    public void doPay(int quickWay) {
        // FNSdk.Pay passes 5 when the FN_QUICK_KEY meta-data is set and 0 otherwise, and it calls
        // this only after a new order has been started.
        Log.d(Tag, "doPay()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.doPay(quickWay));
    }

    @Override
    public void exit(FNUserinfo userinfo) {
        Log.d(Tag, "doPay()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.exit(userinfo));
    }

    @Override
    public void onOrder(FNOrderResult orderResult) {
        Log.d(Tag, "doPay()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onOrder(orderResult));
    }

    @Override
    public void onSettle(FNOrderResult orderResult) {
        Log.d(Tag, "onSettle()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onSettle(orderResult));
    }

    @Override
    public void onPayFail(FNOrderResult orderResult) {
        Log.d(Tag, "onPayFail()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPayFail(orderResult));
    }

    @Override
    public void onPayCanceled(FNOrderResult orderResult) {
        Log.d(Tag, "onPayCanceled()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.onPayCanceled(orderResult));
    }

    @Override
    public void toCs(int type) {
        Log.d(Tag, "toCs()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.toCs(type));
    }

    @Override
    public void toForum() {
        Log.d(Tag, "toForum()");
        forEachPlugin( iFNSdkBridge -> iFNSdkBridge.toForum());
    }

    /**
     * This callback and the two ad-video callbacks and onLogEvent below have empty bodies, so
     * these events never reach the plugins.
     */
    @Override
    public void onADVideoButtonShow(String pos) {

    }

    @Override
    public void onADVideoPlayStart(String pos, String ext) {

    }

    @Override
    public void onADVideoPlayComplete(String pos, String ext) {

    }

    @Override
    public void onLogEvent(int type, JSONObject data) {

    }

    /**
     * Returns an empty array rather than merging the plugins' lists, so this broadcaster asks for
     * no permissions itself.
     */
    @Override
    public String[] getOptionalPermissions() {
        return new String[0];
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }
}
