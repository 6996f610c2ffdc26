package com.xingma.sdk.callback;

/**
 * Stand-in for the xingma channel SDK's ExtraActionCallback.
 */
public interface ExtraActionCallback {
    void onSuccess(int actionId, String info);

    void onError(int actionId, String errorMsg);
}
