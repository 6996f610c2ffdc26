package com.xingma.sdk.callback;

/**
 * Stand-in for the xingma channel SDK's ExitCallBack.
 */
public interface ExitCallBack {
    void onGameExit();

    void onSdkExit();
}
