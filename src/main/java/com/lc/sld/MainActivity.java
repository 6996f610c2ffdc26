/*
 * Bridges the Unity game to the third-party SDK: public methods called from Unity start SDK
 * actions, and the SDK's asynchronous results become AndroidCallBack.callback messages tagged with
 * a type and a success or fail code. Lifecycle, activity-result, intent, saved-state,
 * configuration and permission events are passed to the SDK before the superclass handles them.
 * The activity is kept in a static field set in onCreate and used as the context for SDK calls,
 * toasts and the exit dialog. The roleInfo filled by SetRoleInfo is the same object attached to
 * later payments, so role data should be sent before paying. Back presses go through the SDK exit
 * flow, and both of its exit paths end by finishing the activity and notifying Unity.
 */
package com.lc.sld;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.taptapshare.TapTapShareBuilder;
import com.unity3d.player.UnityPlayerActivity;
import com.xingma.sdk.XmSdk;
import com.xingma.sdk.bean.PayInfo;
import com.xingma.sdk.bean.RoleInfo;
import com.xingma.sdk.bean.User;
import com.xingma.sdk.callback.AdPalyCallback;
import com.xingma.sdk.callback.ExitCallBack;
import com.xingma.sdk.callback.ExtraActionCallback;
import com.xingma.sdk.callback.InitCallback;
import com.xingma.sdk.callback.PayCallBack;
import com.xingma.sdk.callback.UserCallBack;
import com.xingma.sdk.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有与SDK对应的方法都在这里
 */
public class MainActivity extends UnityPlayerActivity {
    /**
     * Created on the first login and registered with the SDK once; later LoginLC calls reuse it.
     */
    private UserCallBack userLoginCallBack;
    /**
     * Set in onCreate and used as the context for SDK calls, toasts and the exit dialog, so it
     * must be set before any of them run.
     */
    private static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the SDK calls below, which receive currentActivity.
        currentActivity = this;
        XmSdk.getInstance().onCreate(currentActivity);
        SDKInit();//SDK初始化

    }

    //SDK初始化
    public void SDKInit() {
        // Initialization is asynchronous; success and failure are only logged here, and neither
        // branch sends an AndroidCallBack message.
        XmSdk.getInstance().init(currentActivity, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d("Init", "初始化成功");
                //获取渠道
                String channel = XmSdk.getInstance().getChannel();
                try {
                    JSONObject json = new JSONObject();
                    json.put("Title", "测试Title");
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }

            @Override
            public void onError(String msg) {
                Log.d("Init", "初始化失败" + msg);
            }
        });
    }


    //SDK登录
    public void LoginLC() {
        // The login callback is registered before login starts so the SDK has somewhere to report
        // the result.
        setUserLoginCallBack();
        XmSdk.getInstance().login(currentActivity);
    }

    //SDK注销
    public void Logout() {
        XmSdk.getInstance().logout(currentActivity);
    }

    //SDK登录回调函数
    private void setUserLoginCallBack() {
        // The null check keeps registration to a single time, so repeated logins do not replace
        // the listener.
        if (userLoginCallBack == null) {
            //设置登录回调接口
            userLoginCallBack = new UserCallBack() {
                @Override
                public void onLoginFailed(String msg) {
                    Log.d("Login", "登录失败：" + msg);
                    // Failure is logged and toasted only; Unity gets no LoginLC message, so it
                    // should not wait for a fail code.
                    toast("登录失败：" + msg);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Log.d("Login", "登录成功");
                    try {
                        //成功后传递的数据
                        JSONObject json = new JSONObject();
                        // These four user fields reach Unity as a JSON string in data, e.g. data =
                        // {"user_id":…,"sdk_flag":…,"timestamp":…,"sign":…}.
                        json.put("user_id", user.getUser_id());
                        json.put("sdk_flag", user.getSdk_flag());
                        json.put("timestamp", user.getTimestamp());
                        json.put("sign", user.getSign());
                        AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_LOGINLC, AndroidCallBack.StatusCode_Success, json.toString());

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }

                @Override
                public void onLogout() {
                    // Logout is only logged; Unity is not told.
                    Log.d("Login", "退出登录");
                }
            };
            XmSdk.getInstance().setLoginCallBack(userLoginCallBack);
        }
    }

    //显示广告
    public void SDKShowAd(String adWay, String adWayParameter, String adCount) {

        Log.d("广告", "准备广告");
        // Availability is checked first; with no ad the player sees a toast and Unity gets no
        // callback.
        if (hasAd()) {
            // Only adWay is passed to the SDK. The reward message is sent from onAdFinish, so
            // Unity should grant the reward only on that SDKAds success message.
            XmSdk.getInstance().showAd(currentActivity, adWay, new AdPalyCallback() {
                @Override
                public void onAdFinish() {
                    /**
                     * 广告播放完成，给用户发送奖励
                     */
                    Log.d("广告", "广告播放完毕，发送奖励！");
                    try {
                        //成功后传递的数据
                        JSONObject json = new JSONObject();
                        // data is an empty JSON object, "{}"; the message type alone signals the
                        // finished ad.
                        AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKADS, AndroidCallBack.StatusCode_Success, json.toString());

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }
            });
        } else {
            toast("当前无广告");
        }
    }

    /**
     * 判断是否有广告
     */
    private boolean hasAd() {
        boolean flag = XmSdk.getInstance().hasAd();
        if (flag) {
            Log.d("广告", "有广告");
        } else {
            Log.d("广告", "无广告");
        }
        return flag;
    }

    /*
        传过来的参数（JSON）：
        "Amount"       价格
        "ProductId"    商品ID
        "ProductName"  商品名称
        "Count"        本次购买个数
        "ProductDesc"  商品描述
        "ExtraInfo"    透传字符串
        支付成功后原样回传该JSON
    */
    public void SDKPay(String json, String extra1, String extra2) {
        try {
            // A missing key makes getInt or getString throw JSONException; the payment is then
            // skipped with only a stack trace, and Unity receives nothing. Amount is read as an
            // int, so a value such as 6.5 becomes 6.
            JSONObject jsonObj = new JSONObject(json);
            PayInfo info = new PayInfo();
            info.setAmount(jsonObj.getInt("Amount"));//当前使用的货币的数值
            info.setProductId(jsonObj.getString("ProductId"));
            info.setProductName(jsonObj.getString("ProductName"));
            info.setCount(jsonObj.getInt("Count"));
            info.setProductDesc(jsonObj.getString("ProductDesc"));
            info.setExtraInfo(jsonObj.getString("ExtraInfo"));
            // The shared roleInfo travels with the payment, carrying whatever SetRoleInfo last
            // wrote; before any SetRoleInfo call it is a default RoleInfo.
            info.setRoleInfo(getRoleInfo());//设置角色信息

            XmSdk.getInstance().pay(currentActivity, info, new PayCallBack() {
                @Override
                public void onSuccess() {
                    Log.d("支付", "支付成功");
                    // On success the JSON string Unity sent is returned unchanged as data, so
                    // ExtraInfo and the other fields can be matched to the purchase. Failure is
                    // only logged.
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKPly, AndroidCallBack.StatusCode_Success, json);
                }

                @Override
                public void onError(String msg) {
                    Log.d("支付", "支付失败：" + msg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unity3d传递角色信息
     *
     * @param SetRoleInfo 角色信息上报类型，原样传给SDK
     * @param roleJson    角色信息JSON，包含 "Id"、"Name"、"Level"、"AreaId"、"AreaName"、"CreationTime"
     */
    public void SetRoleInfo(String SetRoleInfo, String roleJson, String extra2) {
        try {
            Log.d("Roledata", SetRoleInfo + roleJson);
            // The same key rules as SDKPay apply. Fields are written one by one, so a missing key
            // can leave roleInfo partly updated.
            JSONObject jsonObject = new JSONObject(roleJson);
            // This is the shared field that SDKPay reads, modified in place rather than copied.
            roleInfo = getRoleInfo();
            roleInfo.setRoleId(jsonObject.getString("Id"));
            roleInfo.setRoleName(jsonObject.getString("Name"));
            // Level and CreationTime must be numbers. Fields the game does not supply (level
            // string, balance, vip, party, level time) are filled with empty or zero values.
            roleInfo.setRoleLevel(jsonObject.getInt("Level"));
            roleInfo.setRoleLevelStr("");
            roleInfo.setZoneId(jsonObject.getString("AreaId"));
            roleInfo.setZoneName(jsonObject.getString("AreaName"));
            roleInfo.setBalance(0);
            roleInfo.setVip(0);
            roleInfo.setPartyName("");
            roleInfo.setCreateTime(jsonObject.getLong("CreationTime"));
            roleInfo.setLevelTime(0L);
            XmSdk.getInstance().setRoleInfo(SetRoleInfo, roleInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shared between SetRoleInfo and SDKPay. It is initialised when declared, so getRoleInfo never
     * returns null.
     */
    public RoleInfo roleInfo = new RoleInfo();


    private RoleInfo getRoleInfo() {
        return roleInfo;
    }


    /*
        "Title": 主标题
        "Contents": 内容
        "Image1": 引用Android/data/包名/files/Share的文件，如果为空则不引用图片
        "ForumID": 分享的论坛ID
     */
    public void SDKShare(String json, String extra1, String extra2) {
        try {
            Log.d("测试1", json);
            JSONObject jsonObj = new JSONObject(json);

            ArrayList<Uri> mImages = new ArrayList<>();
            Uri uri;
            // An empty Image1 means no image. Otherwise only the text after the last "/" is kept
            // and looked up in the app's external "Share" files directory, e.g. "a/b/pic.png"
            // resolves to <external files>/Share/pic.png.
            if (!jsonObj.getString("Image1").isEmpty()) {
                String[] result = jsonObj.getString("Image1").split("/");
                uri = getUriFromFile(this, new File(getExternalFilesDir("Share") + "/" + result[result.length - 1]));
                mImages.add(uri);
            }
            // Result codes handled below: 0 sends success with "{}", -1 sends fail with
            // "NotInstall", -2 sends fail with "NotSupport"; any other value sends nothing.
            int res = -1;
            TapTapShareBuilder builder = new TapTapShareBuilder();
            // 1. 添加分享的主标题
            builder.addTitle(jsonObj.getString("Title"));
            // 2. 添加分享的内容
            builder.addContents(jsonObj.getString("Contents"));
            // 3. 添加需要分享的应用ID
            builder.addAppId("YOUR_TAPTAP_APP_ID");
            // 4. 添加需要分享到的TapTap应用内Group ID
            builder.addGroupLabelId(jsonObj.getString("ForumID"));
            // 5. 添加分享页脚的图片
            builder.addFooterImageUrls(mImages);
            //  6. 执行分享动作
            res = builder.build().share(this);
            if (res == 0) {
                Log.d("分享", "0");
                try {
                    //成功后传递的数据
                    JSONObject json1 = new JSONObject();
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKShare, AndroidCallBack.StatusCode_Success, json1.toString());

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
            if (res == -1) {
                Log.d("分享", "-1");
                try {
                    //失败后传递的数据
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKShare, AndroidCallBack.StatusCode_Fail, "NotInstall");

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
            if (res == -2) {
                Log.d("分享", "-2");
                try {
                    //失败后传递的数据
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKShare, AndroidCallBack.StatusCode_Fail, "NotSupport");

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing key ends the share with only a stack trace; Unity gets
            // no SDKShare message.
            e.printStackTrace();
        }
    }

    /**
     * The three arguments are joined with no separator into the single "action" value, e.g.
     * "Click" + "Start" + "" gives "ClickStart".
     */
    public void SetBehaviorAction(String SetBehaviorAction, String BehaviorName, String extra2) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", SetBehaviorAction + BehaviorName + extra2);
        try {
            //玩家自定义的行为监听
            XmSdk.getInstance().extraAction(this, 99, params, new ExtraActionCallback() {
                @Override
                public void onSuccess(int actionId, String info) {
                    Log.d("埋点成功", actionId + "===" + info);
                }

                @Override
                public void onError(int actionId, String errorMsg) {
                    Log.d("埋点失败", actionId + "===" + errorMsg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据file返回Uri，文件不存在时返回null
     */
    public static Uri getUriFromFile(Context context, File file) {
        // Returns null when the file is null or absent. From Android N on, file URIs cannot be
        // exposed to other apps, so a content URI is built through a FileProvider authority, which
        // must match the provider declared for the app.
        if (file != null && file.exists()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(context, "com.lc.sld.fileprovider", file);
            } else {
                return Uri.fromFile(file);
            }
        }

        return null;
    }


    private void exitGame() {
        // The SDK picks the exit path. onGameExit asks the game to show its own confirm dialog,
        // while onSdkExit means the channel already handled confirmation.
        XmSdk.getInstance().exit(currentActivity, new ExitCallBack() {
            //由游戏方显示退出框
            @Override
            public void onGameExit() {
                gameExitExample();
            }

            //渠道已处理退出框，直接退出
            @Override
            public void onSdkExit() {
                gameExitMethod();
            }
        });
    }


    //游戏客户端退出框实例方法
    protected void gameExitExample() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(currentActivity);
        // 设置弹框信息
        dialog.setTitle("是否退出游戏");
        //设置取消按钮点击事件
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        //设置确定按钮的点击事件
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gameExitMethod();          //游戏退出方法
            }
        });
        //创建并显示出来
        dialog.create().show();
    }

    //游戏退出方法（关闭界面并通知Unity）
    private void gameExitMethod() {
        // Finishes the activity, then sends SDKQuit with "{}" so Unity learns the game is closing.
        finish();
        AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_SDKQUIT, AndroidCallBack.StatusCode_Success, new JSONObject().toString());
    }

    public void getPlatformInfo() {
        try {
            //平台信息监听
            XmSdk.getInstance().extraAction(currentActivity, 98, null, new ExtraActionCallback() {
                @Override
                public void onSuccess(int actionId, String info) {
                    try {
                        //成功后传递的数据
                        // The SDK's info string goes to Unity unchanged as data. On error, only a
                        // toast is shown and no callback is sent.
                        AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_PlatformInfo, AndroidCallBack.StatusCode_Success, info);

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                }

                @Override
                public void onError(int actionId, String errorMsg) {
                    ToastUtil.showShort(errorMsg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        // Each lifecycle override calls the SDK first and then the superclass.
        XmSdk.getInstance().onStart(currentActivity);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        XmSdk.getInstance().onRestart(currentActivity);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        XmSdk.getInstance().onResume(currentActivity);
        super.onResume();
    }

    @Override
    protected void onPause() {
        XmSdk.getInstance().onPause(currentActivity);
        super.onPause();
    }

    @Override
    protected void onStop() {
        XmSdk.getInstance().onStop(currentActivity);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        XmSdk.getInstance().onDestroy(currentActivity);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        XmSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XmSdk.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XmSdk.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        XmSdk.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XmSdk.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the activity directly; exiting
        // always goes through exitGame.
        exitGame();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // SDK errors here are swallowed so the storage permission result below is still
            // handled.
            XmSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable e) {
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the one SetCheckSelfPermission uses for read then write storage.
        // Success needs both grants: index 0 for read, 1 for write.
        if (requestCode == 1) {//申请文件读写结果
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // 允许了权限
                try {
                    //成功后传递的数据
                    JSONObject json = new JSONObject();
                    // Both outcomes send Storage with "{}" as data; only the code differs, 10001
                    // or 10000.
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_STORAGE, AndroidCallBack.StatusCode_Success, json.toString());

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            } else {
                // 拒绝了权限
                try {
                    //失败后传递的数据
                    JSONObject json = new JSONObject();
                    AndroidCallBack.callback(AndroidCallBack.CALLBACKTYPE_STORAGE, AndroidCallBack.StatusCode_Fail, json.toString());

                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        }
    }

    private void toast(String msg) {
        Toast toast = Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT);
        toast.show();
    }


    public long GetFreeDiskSpace() {
        try {
            // Measures the internal data partition and returns whole megabytes rounded down, e.g.
            // 1,572,864,000 / 1,048,576 = 1500. If the query throws, 1024 is returned instead.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long availableBytes = stat.getAvailableBytes();
            Log.d("GetFreeDiskSpace", "" + stat.getAvailableBytes() / 1024 / 1024);
            return availableBytes / (1024 * 1024);
        } catch (Throwable e) {
            return 1024;
        }

    }

    public int IsCheckSelfPermission() {
        // Returns 1 only when both read and write storage are already granted, otherwise 0.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                ) { // 已经允许
            return 1;
        } else {
            return 0;
        }
    }

    public void SetCheckSelfPermission() {
        // The answer arrives in onRequestPermissionsResult with request code 1, which sends the
        // Storage callback to Unity.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
