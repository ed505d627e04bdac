/*
 * Holds one listener each for login, payment and login-state changes in static fields. Setting a
 * new listener replaces the old one, and setting null unregisters it, which turns the matching
 * FNNotiBroadcast methods into no-ops.
 */
package com.fensatec.notifier;

public class FNNotifierMgr
{
    private static FNLoginNotifier loginNoti;
    private static FnPaymentNotifier payNoti;
    private static FNLoginStatusChangeNotifier statChangeNoti;

    public static void setPayNoti(FnPaymentNotifier cb)
    {
        payNoti = cb;
    }

    public static void setStatChangeNoti(FNLoginStatusChangeNotifier cb)
    {
        statChangeNoti = cb;
    }

    public static void setLoginNoti(FNLoginNotifier cb)
    {
        loginNoti = cb;
    }


    public static FNLoginNotifier getLoginNoti()
    {
        return loginNoti;
    }

    public static FnPaymentNotifier getPayNoti()
    {
        return payNoti;
    }

    public static FNLoginStatusChangeNotifier getStatChangeNoti()
    {
        return statChangeNoti;
    }
}
