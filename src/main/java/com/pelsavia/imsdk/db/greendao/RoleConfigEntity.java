package com.pelsavia.imsdk.db.greendao;

/** A role's names and whether members show it next to their name. */
public class RoleConfigEntity {
    public int roleId;
    public String roleName;
    public String enName;
    public boolean showRoleName;

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getEnName() {
        return enName;
    }

    public boolean getShowRoleName() {
        return showRoleName;
    }
}
