package com.xingma.sdk.callback;

/**
 * Stand-in for the xingma channel SDK's AdPalyCallback.
 */
public interface AdPalyCallback {
    void onAdFinish();
}
