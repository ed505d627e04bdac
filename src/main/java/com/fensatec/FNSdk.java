/*
 * Static entry points the game calls for login, payment, event reports and support pages. Each
 * call broadcasts through the FNLifecycleBroadcast instance to every plugin, queues an FNMissions
 * report, or does both. Notifiers are stored in FNNotifierMgr before the broadcast, so a plugin
 * that finishes a login or payment can reach them. Quick mode depends only on whether the
 * FN_QUICK_KEY application meta-data is non-empty, and in quick mode login and payment use type 5.
 */
package com.fensatec;

import android.text.TextUtils;
import android.util.Log;

import com.fensatec.analysis.FNActInfo;
import com.fensatec.analysis.FNGrowthInfo;
import com.fensatec.analysis.FNResourceChange;
import com.fensatec.missions.FNMissions;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNRoleinfo;
import com.fensatec.user.FNUserinfo;
import com.fensatec.util.FNUtils;

public class FNSdk {

    /**
     * 一般登录.快速登录时使用登录类型5
     */
    public static void Login(FNLoginNotifier loginNotifier) {
        FNNotifierMgr.setLoginNoti(loginNotifier);
        // The login type is 5 with a quick key and 0 without one.
        if(isQuick()) {
            FNLifecycleBroadcast.getInstance().doLogin(5);
        }else {
            FNLifecycleBroadcast.getInstance().doLogin(0);
        }
    }

    public static void GuestLogin(FNLoginNotifier loginNotifier) {
        // Type 1 login is offered only outside quick mode. In quick mode a non-null notifier fails
        // at once with "not_support" and is not stored.
        if(!isQuick()) {
            FNNotifierMgr.setLoginNoti(loginNotifier);
            FNLifecycleBroadcast.getInstance().doLogin(1);
        }else{
            if(loginNotifier != null)
                loginNotifier.onFailed("not_support","");
        }
    }

    public static void WxLogin(FNLoginNotifier loginNotifier) {
        // Follows the same rule as GuestLogin, with login type 2.
        if(!isQuick()) {
            FNNotifierMgr.setLoginNoti(loginNotifier);
            FNLifecycleBroadcast.getInstance().doLogin(2);
        }else{
            if(loginNotifier != null)
                loginNotifier.onFailed("not_support","");
        }
    }


    public static void Pay(FNOrderInfo orderInfo, FnPaymentNotifier payNoti) {
        // When FNOrderResult refuses a new payment, this returns without calling payNoti, so the
        // caller gets no callback.
        if (!FNOrderResult.getInstance().canPay( )){
            Log.d("FNSdk", "can not Pay");
            return;
        }
        // The notifier is stored and the order is started before the broadcast, so the plugins see
        // the new order.
        FNNotifierMgr.setPayNoti(payNoti);
        FNOrderResult.getInstance().startNewPay(orderInfo);

        // Makes the same check as isQuick: 5 with a key, 0 without.
        String key = FNUtils.getApplicationMetaData("FN_QUICK_KEY");

        if(TextUtils.isEmpty(key)){
            FNLifecycleBroadcast.getInstance().doPay(0);
        }else {
            FNLifecycleBroadcast.getInstance().doPay(5);
        }

    }
    /**
     *  打点上报
     */
    public static void onLogEvent(int eventCode){
        // The numeric code is queued as its decimal string.
        FNMissions.addEventReportMission(""+eventCode);
    }

    public static void onLevelUp(int levelUp){
        // Local user info is updated first, then the plugins hear of the new level, and then a
        // level report is queued.
        FNUserinfo.getInstance().LevelUp(levelUp);
        FNLifecycleBroadcast.getInstance().onPlayerLevelUp(levelUp);

        FNMissions.addPlayerLevelReportMission(levelUp);
    }

    public static void onFinishGuide(){
        FNLifecycleBroadcast.getInstance().onGuideFinish();
    }

    //基础登录上报
    public static void onLogin(FNRoleinfo role) {

        reportLogin(role,false);
    }

    private static void reportLogin(FNRoleinfo role,boolean createRole){
        // When initRoleInfo returns true, nothing is broadcast or queued, including the
        // role-creation event.
        if(FNUserinfo.getInstance().initRoleInfo(role)){
            return;
        }
        FNUserinfo.getInstance().IsReportedOpenid = true;
        // LoginType is turned into a string and the SDK user id is sent as the openid.
        FNLifecycleBroadcast.getInstance().onPlayerLogin(""+FNUserinfo.getInstance().LoginType,FNUserinfo.getInstance().FnUid, role.Level,role.ZoneId,role.RoleId,role.IsGs);

        FNMissions.addPlayerUIDReportMission(FNUserinfo.getInstance().FnUid, role.ZoneId, role.RoleId, role.IsGs);

        // Role creation is broadcast only after the login broadcast and the UID report for the
        // same role.
        if(createRole) {
            // create role
            FNLifecycleBroadcast.getInstance().onCreateRole(""+role.RoleId, role.ZoneId
                    , role.Name);
        }
    }

    //对账数据上报
    public static void onResourceChange(FNResourceChange info) {
        // Resource-change data and growth data go to the same goods_flow path.
        FNMissions.reportActivityBehavior(info.toJson(),"/stats/report/goods_flow");
    }
    //投入产出上报
    public static void onGrowth(FNGrowthInfo growthInfo) {
        FNMissions.reportActivityBehavior(growthInfo.toJson(),"/stats/report/goods_flow");
    }

    public static void onActivityProgress(FNActInfo info) {
        FNMissions.reportActivityBehavior(info.toJson(),"/stats/report/game_activity");
    }

    public static void onCreateRole(FNRoleinfo role){
        // Creating a role also reports a login for it, then broadcasts the creation.
        reportLogin(role,true);
    }

    public static void toCs(int csType){
        FNLifecycleBroadcast.getInstance().toCs(csType);
    }

    public static void toForum(){
        FNLifecycleBroadcast.getInstance().toForum();
    }

    public static boolean isQuick() {
        String key = FNUtils.getApplicationMetaData("FN_QUICK_KEY");
        return !TextUtils.isEmpty(key);
    }

}
