/*
 * Passes a login result to the registered handler once and then clears it, so later results find
 * no handler.
 */
package com.fensatec.missions;

public class FnMissionNotiBroadcast {
    public static void onLoginResult(int ret, String message)
    {
        FNLoginHandler handler = FNMissionNotiMgr.getLogin();
        if(handler != null)
        {
            handler.onLoginResult(ret, message);
            FNMissionNotiMgr.setLogin(null);
        }
    }
}
