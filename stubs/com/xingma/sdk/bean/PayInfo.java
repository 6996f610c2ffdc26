/*
 * The setters only store their values, and toString is their only reader; it shows the role by its
 * roleId alone, or null when no role is set.
 */
package com.xingma.sdk.bean;

/**
 * Stand-in for the xingma channel SDK's payment request: it keeps what it is given, for the log.
 */
public class PayInfo {
    private int amount;
    private String productId;
    private String productName;
    private int count;
    private String productDesc;
    private String extraInfo;
    private RoleInfo roleInfo;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    @Override
    public String toString() {
        return "amount=" + amount + " productId=" + productId + " productName=" + productName + " count=" + count
                + " productDesc=" + productDesc + " extraInfo=" + extraInfo
                + " roleId=" + (roleInfo == null ? null : roleInfo.roleId);
    }
}
