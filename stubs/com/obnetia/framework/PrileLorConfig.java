// Stand-in for the aggregator host's PrileLorConfig (see README): the host's ids, the signed-in
// account and the role info the game hands the host.
package com.obnetia.framework;

import com.obnetia.framework.bean.RoleInfo;

public class PrileLorConfig {
    public static String JYSL_GAMEID = "";
    public static String JYSL_PARTNERID = "";
    public static String JYSL_CHANNEL_ID = "";

    public static String sUid = "";
    public static String sAccount = "";
    public static String sNewUid = "";
    public static String sToken = "";
    public static String sUserName = "";

    public static RoleInfo onCreateRoleInfo;
    public static RoleInfo onEnterRoleInfo;
    public static RoleInfo onLevelUpRoleInfo;

    private static PrileLorConfig instance;
    private boolean isInit;
    private boolean isLogin;

    public static synchronized PrileLorConfig getInstance() {
        if (instance == null) {
            instance = new PrileLorConfig();
        }
        return instance;
    }

    public void setIsInit(boolean isInit) {
        this.isInit = isInit;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
