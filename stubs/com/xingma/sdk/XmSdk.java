/*
 * A single shared instance holds a ready flag that init sets and onDestroy clears; login, hasAd
 * and extraAction check it, so init must come before them. login reports through the callback
 * given to setLoginCallBack, so that call must come first, and it keeps the guest id in shared
 * preferences, so the same id returns on later launches until app data is cleared. extraAction
 * answers 98 with JSON of channel, package and version name, answers 99 by echoing the params'
 * action value, and gives any other id an error.
 */
package com.xingma.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the xingma channel SDK (sign-in, billing, ads, reports), which can't be had here. It logs every call
 * it receives; sign-in is a guest one, billing always answers unpaid unless a test's own call sets it paid.
 */
public class XmSdk {
    private static final String TAG = "XmSdk";
    private static final XmSdk INSTANCE = new XmSdk();

    private Context context;
    private boolean ready;
    private boolean adsAvailable = true;
    private boolean paid;
    private UserCallBack userCallBack;

    public static XmSdk getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    /** For tests only: whether an ad is there to show. */
    public void setAdsAvailable(boolean adsAvailable) {
        this.adsAvailable = adsAvailable;
    }

    /** For tests only: makes the next payments answer paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    public void onCreate(Activity activity) {
        log("onCreate");
        context = activity.getApplicationContext();
    }

    public void init(Activity activity, InitCallback callback) {
        log("init");
        ready = true;
        callback.onSuccess();
    }

    public String getChannel() {
        return "xm-standin";
    }

    public void setLoginCallBack(UserCallBack callBack) {
        log("setLoginCallBack");
        userCallBack = callBack;
    }

    public void login(Activity activity) {
        log("login");
        if (!ready) {
            userCallBack.onLoginFailed("SDK未初始化");
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String id = prefs.getString("guest_id", null);
        if (id == null) {
            id = "guest-" + UUID.randomUUID();
            prefs.edit().putString("guest_id", id).apply();
        }
        userCallBack.onLoginSuccess(new User(id, getChannel(), System.currentTimeMillis() / 1000, ""));
    }

    public void logout(Activity activity) {
        log("logout");
        if (userCallBack != null) {
            userCallBack.onLogout();
        }
    }

    public boolean hasAd() {
        log("hasAd");
        return ready && adsAvailable;
    }

    public void showAd(Activity activity, String adWay, AdPalyCallback callback) {
        log("showAd " + adWay);
        callback.onAdFinish();
    }

    public void pay(Activity activity, PayInfo info, PayCallBack callBack) {
        log("pay " + info);
        if (paid) {
            callBack.onSuccess();
        } else {
            callBack.onError("未支付：计费服务不可用");
        }
    }

    public void setRoleInfo(String type, RoleInfo roleInfo) {
        log("setRoleInfo " + type + " " + roleInfo);
    }

    public void extraAction(Activity activity, int actionId, Map<String, Object> params, ExtraActionCallback callback) {
        log("extraAction " + actionId + " " + params);
        if (!ready) {
            callback.onError(actionId, "SDK未初始化");
        } else if (actionId == 98) {
            try {
                String pkg = activity.getPackageName();
                JSONObject info = new JSONObject();
                info.put("channel", getChannel());
                info.put("package", pkg);
                info.put("version", activity.getPackageManager().getPackageInfo(pkg, 0).versionName);
                callback.onSuccess(actionId, info.toString());
            } catch (Exception e) {
                callback.onError(actionId, e.toString());
            }
        } else if (actionId == 99) {
            callback.onSuccess(actionId, String.valueOf(params.get("action")));
        } else {
            callback.onError(actionId, "unknown action " + actionId);
        }
    }

    public void exit(Activity activity, ExitCallBack callBack) {
        log("exit");
        callBack.onGameExit();
    }

    public void onStart(Activity activity) {
        log("onStart");
    }

    public void onRestart(Activity activity) {
        log("onRestart");
    }

    public void onResume(Activity activity) {
        log("onResume");
    }

    public void onPause(Activity activity) {
        log("onPause");
    }

    public void onStop(Activity activity) {
        log("onStop");
    }

    /** The session ends with the game's activity: calls after it answer as before init. */
    public void onDestroy(Activity activity) {
        log("onDestroy");
        ready = false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent " + intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        log("onSaveInstanceState");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        log("onRestoreInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged " + newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " "
                + Arrays.toString(grantResults));
    }
}
