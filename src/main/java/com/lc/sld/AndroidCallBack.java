/*
 * Packs a callback type, a status code and a data string into one JSON object and delivers it to
 * Unity. The message goes to the method named by ONANDROIDCALLBACK on the game object named by
 * Target_Camera. Every caller goes through callback, which builds the message and hands it to
 * unity3dSendMessage; any error there is logged and swallowed, so callers never see an exception.
 */
package com.lc.sld;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Unity3d通道
 */
public class AndroidCallBack {

    /**
     * 游戏中监听此名称的方法
     */
    public static final String ONANDROIDCALLBACK = "OnAndroidCallback";

    /**
     * 监听的物体名
     */
    public static final String Target_Camera = "GameStart";

    /**
     * 定义成功
     */
    public static final int StatusCode_Success = 10001;

    /**
     * 定义失败
     */
    public static final int StatusCode_Fail = 10000;

    /**
     * These type strings are written into the "type" field so the Unity listener can tell which
     * request a message answers.
     */
    public static final String CALLBACKTYPE_STORAGE = "Storage";

    public static final String CALLBACKTYPE_PlatformInfo = "SDKPlatformInfo";

    public static final String CALLBACKTYPE_SDKADS = "SDKAds";


    public static final String CALLBACKTYPE_SDKQUIT = "SDKQuit";
    public static final String CALLBACKTYPE_SDKPly = "SDKPly";
    public static final String CALLBACKTYPE_SDKShare = "SDKShare";
    public static final String CALLBACKTYPE_LOGINLC = "LoginLC";


    private static final String TAG_Unity3DCallback = "Unity3DCallback";

    /**
     * 回调方法
     * 参数说明：type - 回调类型；code - 10001成功，10000失败；data - 传回的数据
     */
    public static void callback(String type, int code, String data) {
        try {
            // data is stored as a string, so a JSON payload arrives nested as text, e.g.
            // callback("SDKAds", 10001, "{}") sends {"type":"SDKAds","code":10001,"data":"{}"}.
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("type", type);
            jsonObject.put("code", code);
            jsonObject.put("data", data);
            unity3dSendMessage(jsonObject.toString());

        } catch (Throwable e) {
            // Catching Throwable also covers failures from the Unity bridge call; nothing is
            // rethrown.
            e.printStackTrace();
            Log.e(TAG_Unity3DCallback, e.getMessage(), e);
        }
    }


    private static void unity3dSendMessage(String message) {
        Log.d(TAG_Unity3DCallback, "Send message to Unity3D, message data =" + message);
        // Game object name first, then method name; both must match the Unity scene for the
        // message to reach a handler.
        UnityPlayer.UnitySendMessage(Target_Camera, ONANDROIDCALLBACK, message);
    }
}
