/*
 * Holds a role's server number and name, role id, role name and level. SdkCommonObject sends these
 * in the role-creation report, with the role id and level turned into strings. ex has a setter but
 * no getter here and stays null until it is set.
 */
package com.beldaza.models;

import java.util.Map;

/**
 * The game's role on a server.
 */
public class PlayerData {
    private String serverNo;
    private String serverName;
    /**
     * An int that stays 0 when never set, and is then reported as "0".
     */
    private int roleId;
    private String roleName;
    private int level;
    private Map<String, String> ex;

    public String getServerNo() {
        return serverNo;
    }

    public void setServerNo(String serverNo) {
        this.serverNo = serverNo;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEx(Map<String, String> ex) {
        this.ex = ex;
    }
}
