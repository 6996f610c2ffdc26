package com.xingma.sdk.callback;

/**
 * Stand-in for the xingma channel SDK's InitCallback.
 */
public interface InitCallback {
    void onSuccess();

    void onError(String msg);
}
