package com.fensatec.missions;

/**
 * Holds the one login handler that FnMissionNotiBroadcast answers.
 */
public class FNMissionNotiMgr {
    private static FNLoginHandler login;

    public static FNLoginHandler getLogin() {
        return login;
    }

    /**
     * A later call replaces the earlier handler; passing null clears it.
     */
    public static void setLogin(FNLoginHandler handler) {
        login = handler;
    }
}
