package com.fensatec.user;

/**
 * The signed-in user and device as the server answered them, and the role the game reported.
 * Strings stay empty until the account and login answers set them.
 */
public class FNUserinfo
{
    private static FNUserinfo smInstance;

    public String FnUid = "";
    public String Nick = "";
    public String Avatar = "";
    public String Token = "";
    public String FnDeviceId = "";
    public String Openid = "";
    public String UnionId = "";
    public String MiniOpenid = "";
    public int LoginType;
    public boolean IsReportedOpenid;
    public boolean IsNewDevice;

    private FNRoleinfo roleinfo = new FNRoleinfo();

    public static FNUserinfo getInstance()
    {
        if (smInstance == null)
        {
            synchronized (FNUserinfo.class)
            {
                if (smInstance == null)
                {
                    smInstance = new FNUserinfo();
                }
            }
        }
        return smInstance;
    }

    /**
     * This is static but returns the instance's role object itself. initRole and initRoleInfo
     * replace that object rather than fill it, so a reference held from earlier does not see the
     * new role.
     */
    public static FNRoleinfo getRoleinfo()
    {
        return getInstance().roleinfo;
    }

    /**
     * Keeps what the login answer says of the user; channel, platform and login time are not read
     * by anyone and are not kept.
     */
    public void initUserInfo(String fnDeviceId, String fnUid, String nick, String avatar, String channelId,
                             String platDeviceId, String platId, String openid, String unionId, String miniOpenid,
                             int loginType, long loginAt, boolean isReportedOpenid)
    {
        FnDeviceId = fnDeviceId;
        FnUid = fnUid;
        Nick = nick;
        Avatar = avatar;
        Openid = openid;
        UnionId = unionId;
        MiniOpenid = miniOpenid;
        LoginType = loginType;
        IsReportedOpenid = isReportedOpenid;
    }

    /**
     * This also sets FnDeviceId, so whichever of this and initUserInfo runs last decides its
     * value.
     */
    public void initDeviceinfo(String fnDeviceId, String token, boolean isNew)
    {
        FnDeviceId = fnDeviceId;
        Token = token;
        IsNewDevice = isNew;
    }

    public void initRole(FNRoleinfo role)
    {
        // A null role leaves the current role in place.
        if (role != null)
        {
            roleinfo = role;
        }
    }

    /**
     * @return true when there is no role to report; otherwise the role is kept and false returned.
     */
    public boolean initRoleInfo(FNRoleinfo role)
    {
        // A role with neither a string id nor a non-zero numeric id is not kept.
        if (role == null || role.getRoleId().length() == 0)
        {
            return true;
        }
        roleinfo = role;
        return false;
    }

    public void LevelUp(int level)
    {
        // This changes the held role in place. That is the caller's own object if one was passed
        // to initRole or initRoleInfo.
        roleinfo.Level = level;
    }
}
