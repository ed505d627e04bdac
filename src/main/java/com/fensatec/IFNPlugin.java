/*
 * Contract that every plugin meets so FNLifecycleBroadcast can forward Android lifecycle
 * callbacks, permission requests and results, player and anti-addiction events, payment results
 * and support-page requests. Each call reaches every plugin in the order FNContext lists them, and
 * one plugin can stop the rest only by throwing. Login and payment requests arrive as the numeric
 * types described below, and account and role data arrive as plain arguments.
 */
package com.fensatec;

import android.content.Intent;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

public interface IFNPlugin {

    /**
     * 获取所有必需的权限.
     * @return 权限String，
     */
    String[] getRequiredPermissions();

    /**
     * 获取所有可选的权限.
     * @return 权限String，
     */
    String[] getOptionalPermissions();

    /**
     * Receives the standard Android permission-result arguments unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onLifecycleApplicationCreate();
    void onLifecycleActivityCreate();
    /**
     * When broadcast through FNLifecycleBroadcast, the Intent is the game activity's current
     * intent.
     */
    void onLifecycleActivityNewIntent(Intent intent);
    void onLifecycleActivityStart();
    void onLifecycleActivityRestart();
    void onLifecycleActivityResume();
    void onLifecycleActivityPause();
    void onLifecycleActivityStop();
    /**
     * 加载完成.
     */
    void onLoadingComplete();

    void onLifecycleActivityResult(int requestCode, int resultCode, Intent data);
    void onLifecycleLaunchActivityDestroy();
    void onPlayerRegister(String loginType, String openid);
    /**
     * When called through FNSdk, loginType is the user's login type as a decimal string and openid
     * is the SDK user id.
     */
    void onPlayerLogin(String loginType, String openid, int playerLevel, int ZoneId, int RoleId, boolean IsGs);
    void onPlayerLevelUp(int playerLevel);
    void onPlayerLogout();

    void onAntiAddictBan();
    void onAntiAddict();
    void onAntiAddictCountDown();
    void onFcmFinished();
    void onAccountRequestFinished();

    /**
     * Sdk首次启动
     */
    void onDeviceActive();
    /**
     * 注册
     */
    void onRegistration();
    /**
     * 创角
     * @param roleId 用户角色编号
     * @param zoneId 用户zone_id
     * @param roleName 用户角色名
     */
    void onCreateRole(String roleId,int zoneId,String roleName);
    /**
     * 报告在线时长
     */
    void onReportOnlineTime(int time);
    /**
     * Payment state reaches plugins as FNOrderResult, both here and in the four order callbacks
     * below.
     */
    void onOrderStatusChanged(FNOrderResult orderResult);
    void onBindAccount(String bindType,boolean isStart);
    void onGuideFinish();

    /**
     * 外部调用登录.
     * @param loginType 一般登录：0，游客：1，微信：2，快速登录：5
     */
    void doLogin(int loginType);

    /**
     * 拉起支付.
     * @param quickWay 一般支付：0，快速支付：5.
     */
    void doPay(int quickWay);
    void exit(FNUserinfo userinfo);
    /**
     * Although the parameters are named orderInfo, these four methods receive an FNOrderResult.
     */
    void onOrder(FNOrderResult orderInfo);
    void onSettle(FNOrderResult orderInfo);
    void onPayFail(FNOrderResult orderInfo);
    void onPayCanceled(FNOrderResult orderInfo);
    void toCs(int cType);
    void toForum();
}
