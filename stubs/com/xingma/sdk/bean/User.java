/*
 * Keeps the four constructor values unchanged, with one getter each.
 */
package com.xingma.sdk.bean;

/**
 * Stand-in for the xingma channel SDK's signed-in user.
 */
public class User {
    private final String user_id;
    private final String sdk_flag;
    private final long timestamp;
    private final String sign;

    public User(String user_id, String sdk_flag, long timestamp, String sign) {
        this.user_id = user_id;
        this.sdk_flag = sdk_flag;
        this.timestamp = timestamp;
        this.sign = sign;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSdk_flag() {
        return sdk_flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
