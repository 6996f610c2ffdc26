/*
 * Robolectric tests of MainActivity. Each test gets a fresh activity taken through setup, calls
 * its public methods directly, and checks the outcome. What MainActivity sends back to the game is
 * read from the UnityPlayer log tag, where UnitySendMessage writes each message. Besides that, the
 * tests check the XmSdk log of calls made into it, toasts, dialogs and started Intents. XmSdk is
 * one process-wide instance whose ad and payment switches some tests flip, so sdkDefaults restores
 * them after every test.
 */
package com.lc.sld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.xingma.sdk.XmSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Amount 6, product p6 and the other fields reappear in the logged PayInfo line checked at
     * 277. The paid test compares this exact string, so the key order and spacing matter.
     */
    private static final String PAY = "{\"Amount\":6,\"ProductId\":\"p6\",\"ProductName\":\"Gems\",\"Count\":1,"
            + "\"ProductDesc\":\"60 gems\",\"ExtraInfo\":\"x\"}";
    /**
     * Id r1 and CreationTime 1700000000 show up as roleId and createTime in the role and pay log
     * lines.
     */
    private static final String ROLE = "{\"Id\":\"r1\",\"Name\":\"Hero\",\"Level\":7,\"AreaId\":\"s1\","
            + "\"AreaName\":\"One\",\"CreationTime\":1700000000}";

    /**
     * JUnit makes a new instance per test, so every test starts from an activity freshly created,
     * started and resumed by setup.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity game = controller.get();

    @After
    public void sdkDefaults() {
        // The singleton outlives each test, so switches set in one test would otherwise carry into
        // the next.
        XmSdk.getInstance().setAdsAvailable(true);
        XmSdk.getInstance().setPaid(false);
        // FileProvider keeps its roots for the process, but each test has files dirs of its own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** What the game received, in order. */
    private static List<ShadowLog.LogItem> sent() {
        return ShadowLog.getLogsForTag("UnityPlayer");
    }

    private static JSONObject last() throws JSONException {
        // A logged line reads "UnitySendMessage object.method json", so the JSON is taken from the
        // first '{'. If nothing was sent, get(-1) throws.
        String sent = sent().get(sent().size() - 1).msg;
        return new JSONObject(sent.substring(sent.indexOf('{')));
    }

    /**
     * Checks the type and code of the last message and returns it for checks on its data.
     */
    private static JSONObject last(String type, int code) throws JSONException {
        JSONObject message = last();
        assertEquals(type, message.getString("type"));
        assertEquals(code, message.getInt("code"));
        return message;
    }

    private static String log(String tag) {
        // Joins every message under the tag with newlines, so contains and endsWith checks span
        // all calls.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    private static void assertToast(String text) {
        // Idles first because a toast may be shown from a task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchStartsTheGameAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.BLACK, ((ColorDrawable) splash.getWindow().getDecorView().getBackground()).getColor());
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The field's own MainActivity already logged its SDK calls. Clearing makes the XmSdk log
        // start with this activity's onCreate.
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class, intent).create();
        assertTrue(log("XmSdk").startsWith("onCreate\ninit"));
        assertEquals("初始化成功", log("Init"));
    }

    @Test
    public void loginSendsTheUserAndRegistersTheListenerOnce() throws Exception {
        game.LoginLC();
        game.LoginLC();
        assertEquals(2, sent().size());
        JSONObject user = new JSONObject(last(AndroidCallBack.CALLBACKTYPE_LOGINLC, 10001).getString("data"));
        assertTrue(user.getString("user_id").startsWith("guest-"));
        assertEquals(XmSdk.getInstance().getChannel(), user.getString("sdk_flag"));
        assertTrue(user.getLong("timestamp") > 0);
        assertEquals("", user.getString("sign"));
        assertEquals(1, log("XmSdk").split("setLoginCallBack").length - 1);
    }

    @Test
    public void afterTheSdkIsReleasedLoginAndPlatformInfoShowToasts() {
        // onDestroy marks the SDK not ready, so the calls below take the uninitialised path and
        // only show toasts.
        controller.pause().stop().destroy();
        game.LoginLC();
        assertToast("登录失败：SDK未初始化");
        game.getPlatformInfo();
        assertToast("SDK未初始化");
        assertTrue(sent().isEmpty());
    }

    @Test
    public void logoutReachesTheListener() {
        game.LoginLC();
        game.Logout();
        assertTrue(log("Login").endsWith("退出登录"));
    }

    @Test
    public void showAdRewardsTheGame() throws Exception {
        // The arguments are the ad way, an empty second argument and "1". The available ad
        // finishes at once and the game gets code 10001 with {}.
        game.SDKShowAd("reward", "", "1");
        assertEquals("{}", last(AndroidCallBack.CALLBACKTYPE_SDKADS, 10001).getString("data"));
        // With no ad, only a toast appears, and the count stays at the one earlier message.
        XmSdk.getInstance().setAdsAvailable(false);
        game.SDKShowAd("reward", "", "1");
        assertToast("当前无广告");
        assertEquals(1, sent().size());
    }

    @Test
    public void payIsOnlyLoggedWhenUnpaid() {
        // Payment answers unpaid by default. The request is logged, but the game is sent nothing
        // for the error.
        game.SDKPay(PAY, "", "");
        assertTrue(log("XmSdk").contains("pay amount=6 productId=p6 productName=Gems count=1 productDesc=60 gems extraInfo=x"));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void paidSendsTheSameJsonWithTheLastRole() throws Exception {
        // Role info is set before paying so the PayInfo carries roleId r1. On success the data
        // echoes the pay JSON unchanged.
        XmSdk.getInstance().setPaid(true);
        game.SetRoleInfo("1", ROLE, "");
        game.SDKPay(PAY, "", "");
        assertEquals(PAY, last(AndroidCallBack.CALLBACKTYPE_SDKPly, 10001).getString("data"));
        assertTrue(log("XmSdk").contains("extraInfo=x roleId=r1"));
    }

    @Test
    public void payWithAMissingKeyMakesNoRequest() {
        XmSdk.getInstance().setPaid(true);
        game.SDKPay("{\"Amount\":6}", "", "");
        // This checks that no "pay" appears anywhere in the log; none of setup's lifecycle lines
        // contain the lowercase word.
        assertFalse(log("XmSdk").contains("pay"));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void roleInfoIsReported() {
        // Fields ROLE lacks appear as empty text or 0, such as roleLevelStr, balance, vip,
        // partyName and levelTime.
        game.SetRoleInfo("2", ROLE, "");
        assertTrue(log("XmSdk").contains("setRoleInfo 2 roleId=r1 roleName=Hero roleLevel=7 roleLevelStr= zoneId=s1"
                + " zoneName=One balance=0 vip=0 partyName= createTime=1700000000 levelTime=0"));
    }

    /**
     * Shares with the given Image1 and returns "code data" of the message sent back.
     */
    private String share(String image) throws JSONException {
        game.SDKShare("{\"Title\":\"T\",\"Contents\":\"C\",\"ForumID\":\"42\",\"Image1\":\"" + image + "\"}", "", "");
        return last().getString("code") + " " + last().getString("data");
    }

    @Test
    public void shareAnswersAsTapTapAllows() throws Exception {
        // Without the com.taptap package the answer is 10000 NotInstall. With the package but no
        // activity that handles the share, it is 10000 NotSupport.
        assertEquals("10000 NotInstall", share(""));
        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        shadowOf(game.getPackageManager()).installPackage(tapTap);
        assertEquals("10000 NotSupport", share(""));

        ComponentName activity = new ComponentName("com.taptap", "com.taptap.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(activity, filter);
        // Image1 "a/b/pic.png" resolves to share/pic.png, so only the file name picks the file in
        // the external Share folder, and that file must exist.
        assertTrue(new File(game.getExternalFilesDir("Share"), "pic.png").createNewFile());
        assertEquals("10001 {}", share("a/b/pic.png"));
        last(AndroidCallBack.CALLBACKTYPE_SDKShare, 10001);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("T", started.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("C", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("42", started.getStringExtra("group_label_id"));
        ArrayList<Uri> images = started.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.lc.sld.fileprovider/share/pic.png", images.get(0).toString());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An empty Image1 still shares, with code 10001 and an empty image list.
        assertEquals("10001 {}", share(""));
        assertTrue(shadowOf(game).getNextStartedActivity().getParcelableArrayListExtra(Intent.EXTRA_STREAM).isEmpty());
    }

    @Test
    public void behaviorActionReportsTheJoinedAction() {
        game.SetBehaviorAction("click", "Shop", "1");
        // Type, name and value are joined with nothing between them: click + Shop + 1 gives
        // clickShop1, reported as action 99.
        assertTrue(log("XmSdk").contains("extraAction 99 {action=clickShop1}"));
        assertEquals("99===clickShop1", log("埋点成功"));
    }

    @Test
    public void platformInfoSendsTheSdksInfo() throws Exception {
        game.getPlatformInfo();
        // Platform info is action 98; its data carries the package and the versionName from the
        // package manager.
        JSONObject info = new JSONObject(last(AndroidCallBack.CALLBACKTYPE_PlatformInfo, 10001).getString("data"));
        assertEquals("com.lc.sld", info.getString("package"));
        assertEquals(BuildConfig.VERSION_NAME, info.getString("version"));
    }

    @Test
    public void backAsksAndOnlyConfirmingExits() throws Exception {
        // The exit dialog's positive button, labelled 取消, only closes it; the negative one,
        // labelled 确定, exits.
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出游戏", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // Closing the dialog neither finishes the activity nor sends anything to the game.
        assertFalse(dialog.isShowing() || game.isFinishing());
        assertTrue(sent().isEmpty());

        game.onBackPressed();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exiting finishes the activity and sends a quit message with {} as data.
        assertTrue(game.isFinishing());
        assertEquals("{}", last(AndroidCallBack.CALLBACKTYPE_SDKQUIT, 10001).getString("data"));
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Drops setup's calls so only the calls below are compared.
        ShadowLog.clear();
        Bundle state = new Bundle();
        controller.pause().stop().restart().restoreInstanceState(state).resume().saveInstanceState(state)
                .newIntent(new Intent("again"));
        // Called directly since no started activity returns a result here; it is logged between
        // onNewIntent and onConfigurationChanged.
        game.onActivityResult(7, 0, null);
        Configuration configuration = new Configuration(game.getResources().getConfiguration());
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(configuration);
        controller.pause().stop().destroy();
        // The regex keeps the first word of each log line, so "onActivityResult 7 0 null" becomes
        // "onActivityResult".
        assertEquals("onPause onStop onRestart onStart onRestoreInstanceState onResume onSaveInstanceState onNewIntent"
                + " onActivityResult onConfigurationChanged onPause onStop onDestroy",
                log("XmSdk").replaceAll("(\\S+)[^\n]*\n?", "$1 ").trim());
    }

    @Test
    public void freeDiskSpaceIsInWholeMegabytes() {
        // Available blocks count, not free ones: 38400 × 4096 B = 157,286,400 B = 150 MiB, while
        // the 60000 free blocks would give 234.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 38400);
        assertEquals(150, game.GetFreeDiskSpace());
    }

    @Test
    public void storagePermissionIsOneOnlyWhenBothAreGranted() {
        // Neither permission is granted by default, and one alone still answers 0.
        assertEquals(0, game.IsCheckSelfPermission());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(0, game.IsCheckSelfPermission());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, game.IsCheckSelfPermission());
    }

    @Test
    public void storageRequestSendsTheAnswer() throws Exception {
        game.SetCheckSelfPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The request uses code 1 and asks for read then write.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED;
        // Both granted sends 10001; any denied sends 10000. The result is also forwarded to XmSdk,
        // as the log check confirms.
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, granted});
        last(AndroidCallBack.CALLBACKTYPE_STORAGE, 10001);
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED});
        last(AndroidCallBack.CALLBACKTYPE_STORAGE, 10000);
        assertTrue(log("XmSdk").contains("onRequestPermissionsResult 1"));
    }

    @Test
    public void uriFromFileIsAContentUriOrNull() throws Exception {
        File file = new File(game.getExternalFilesDir("Share"), "x.png");
        // This returns null while the file does not exist, and a FileProvider content URI once it
        // does.
        assertNull(MainActivity.getUriFromFile(game, file));
        assertTrue(file.createNewFile());
        assertEquals("content://com.lc.sld.fileprovider/share/x.png", MainActivity.getUriFromFile(game, file).toString());
    }
}
