/*
 * Splash screen built on the SDK's splash activity. When loading finishes it starts MainActivity
 * and finishes itself so back does not return here. It uses black as the background.
 */
package com.lc.sld;

import android.content.Intent;
import android.graphics.Color;

import com.xingma.sdk.ui.XMSplashActivity;

/**
 * 闪屏页，基于XMSplashActivity的默认实现，加载完成后启动游戏主界面。
 */
public class SplashActivity extends XMSplashActivity {

    /**
     * 加载完成：启动游戏的主Activity并关闭闪屏
     */
    @Override
    public void onLoadingFinish() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        this.finish();
    }

    /**
     * 指定闪屏启动时的背景色
     */
    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }
}
