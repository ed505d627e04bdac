/*
 * Static relay from login, account-state and payment events to the listeners held in
 * FNNotifierMgr. Each method first checks that its listener is registered and does nothing if it
 * is not. The login-success, logout and account-switch events build an FNLoginUserinfo from the
 * FNUserinfo singleton's current fields.
 */
package com.fensatec.notifier;

import android.util.Log;

import com.fensatec.pay.FNOrderResult;
import com.fensatec.user.FNUserinfo;

public class FNNotiBroadcast {
    private static String Tag=FNNotiBroadcast.class.getSimpleName();
    public static void onLoginSucc()
    {
        if(FNNotifierMgr.getLoginNoti() != null)
        {
            // Copies five field references into a separate object, so the listener sees the values
            // as they are at this call even if the singleton changes later.
            FNLoginUserinfo userinfo = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                                                           FNUserinfo.getInstance().Nick,
                                                           FNUserinfo.getInstance().Avatar,
                                                           FNUserinfo.getInstance().Token,
                                                           FNUserinfo.getInstance().FnDeviceId);

            // Only the uid is logged: the text of userinfo carries the login token.
            Log.d(Tag,"onLoginSucc:"+userinfo.Uid);
            FNNotifierMgr.getLoginNoti().onSuccess(userinfo);
        }
    }

    public static void onLoginFail(String ret, String message)
    {
        if(FNNotifierMgr.getLoginNoti() != null)
        {
            // ret arrives as text, because FNLoginHandlerImpl converts the numeric code, so -1
            // arrives as "-1".
            Log.d(Tag,"onLoginFail:"+ret+","+message);
            FNNotifierMgr.getLoginNoti().onFailed(ret, message);
        }
    }

    /**
     * Cancellation reaches only the login listener, with no code and no message.
     */
    public static void onLoginCancel()
    {
        if(FNNotifierMgr.getLoginNoti() != null)
        {
            Log.d(Tag,"onLoginCancel");
            FNNotifierMgr.getLoginNoti().onCancel();
        }
    }


    /**
     * Sends the same snapshot shape as onLoginSucc, read from the singleton at the moment of
     * logout.
     */
    public static void onLogout(FNUserinfo userinfo)
    {
        if(FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNLoginUserinfo usr = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                                                      FNUserinfo.getInstance().Nick,
                                                      FNUserinfo.getInstance().Avatar,
                                                      FNUserinfo.getInstance().Token,
                                                      FNUserinfo.getInstance().FnDeviceId);

            FNNotifierMgr.getStatChangeNoti().onLogout(usr);
        }
    }

    /**
     * Carries no data; only the status-change listener is told.
     */
    public static void onExit()
    {
        if(FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNNotifierMgr.getStatChangeNoti().onExit();
        }
    }


    public static void onSwitchAccount()
    {
        if(FNNotifierMgr.getStatChangeNoti() != null)
        {
            FNLoginUserinfo userinfo = new FNLoginUserinfo(FNUserinfo.getInstance().FnUid,
                    FNUserinfo.getInstance().Nick,
                    FNUserinfo.getInstance().Avatar,
                    FNUserinfo.getInstance().Token,
                    FNUserinfo.getInstance().FnDeviceId);
            FNNotifierMgr.getStatChangeNoti().onSwitchAccount(userinfo);
        }
    }



    /**
     * Payment callbacks pass the order result straight through; FNOrderMgr reaches the payment
     * listener directly rather than through these methods.
     */
    public static void onPaymentSuc(FNOrderResult order)
    {
        if(FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onSuccess(order);
        }
    }

    public static void onPayFail(FNOrderResult order, String msg)
    {
        if(FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onFailed(order, msg);
        }
    }

    public static void onPayCancel()
    {
        if(FNNotifierMgr.getPayNoti() != null)
        {
            FNNotifierMgr.getPayNoti().onCancel();
        }
    }

}
