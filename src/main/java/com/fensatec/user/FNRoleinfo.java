package com.fensatec.user;

/**
 * The game role the player entered with. A role made with the no-argument constructor stands for
 * "no role yet": its getRoleId() is empty.
 */
public class FNRoleinfo
{
    public int ZoneId;
    public int RoleId;
    public int Level;
    /**
     * Strings start empty, not null, so a default role reads as "no role".
     */
    public String Name = "";
    public boolean IsGs;
    public String Uid = "";
    public String RoleIdStr = "";
    public long OpenZoneTime;

    public FNRoleinfo()
    {
    }

    /**
     * name, uid and roleIdStr are kept as given, so null can replace the empty defaults.
     */
    public FNRoleinfo(int zoneId, int roleId, int level, String name, boolean isGs, String uid, String roleIdStr, long openZoneTime)
    {
        ZoneId = zoneId;
        RoleId = roleId;
        Level = level;
        Name = name;
        IsGs = isGs;
        Uid = uid;
        RoleIdStr = roleIdStr;
        OpenZoneTime = openZoneTime;
    }

    /**
     * The string id when the game gave one, else the numeric id; empty while no role has entered
     * the game.
     */
    public String getRoleId()
    {
        // A null or empty RoleIdStr falls back to RoleId. For example, RoleId 88 gives "88" and
        // RoleId 0 gives "".
        if (RoleIdStr != null && RoleIdStr.length() > 0)
        {
            return RoleIdStr;
        }
        return RoleId == 0 ? "" : String.valueOf(RoleId);
    }
}
