/*
 * The setters only store values for toString to print; roleId is package-private so that PayInfo's
 * toString, in the same package, can read it directly.
 */
package com.xingma.sdk.bean;

/**
 * Stand-in for the xingma channel SDK's role report: it keeps what it is given, for the log.
 */
public class RoleInfo {
    String roleId;
    private String roleName;
    private int roleLevel;
    private String roleLevelStr;
    private String zoneId;
    private String zoneName;
    private int balance;
    private int vip;
    private String partyName;
    private long createTime;
    private long levelTime;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleLevelStr(String roleLevelStr) {
        this.roleLevelStr = roleLevelStr;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLevelTime(long levelTime) {
        this.levelTime = levelTime;
    }

    @Override
    public String toString() {
        return "roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " roleLevelStr=" + roleLevelStr
                + " zoneId=" + zoneId + " zoneName=" + zoneName + " balance=" + balance + " vip=" + vip
                + " partyName=" + partyName + " createTime=" + createTime + " levelTime=" + levelTime;
    }
}
