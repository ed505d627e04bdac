// Stand-in for the aggregator host's role info (see README).
package com.obnetia.framework.bean;

public class RoleInfo {
    private final String serverId;
    private final int roleId;
    private final int roleLevel;
    private final String roleName;

    public RoleInfo(String serverId, int roleId, int roleLevel, String roleName) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }
}
