package com.xingma.sdk.callback;

/**
 * Stand-in for the xingma channel SDK's PayCallBack.
 */
public interface PayCallBack {
    void onSuccess();

    void onError(String msg);
}
