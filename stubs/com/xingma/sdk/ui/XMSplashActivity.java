package com.xingma.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the xingma channel SDK's splash: the window in the game's colour for a short while, then
 * onLoadingFinish.
 */
public abstract class XMSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(getBackgroundColor());
        new Handler(Looper.getMainLooper()).postDelayed(this::onLoadingFinish, 1000);
    }

    public abstract void onLoadingFinish();

    public abstract int getBackgroundColor();
}
