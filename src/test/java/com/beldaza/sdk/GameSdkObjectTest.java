/*
 * End-to-end Robolectric tests of the game's calls through MainApplication into GameSdkObject and
 * the SDK, started from the example GameActivity. Each test drives the SDK's screens with the
 * ElneraTestSupport helpers and then reads outcomes from three places: the JSON the game's
 * listener logs under the GameActivity tag (results, result), the statistics uploads caught by
 * StatsCollector (report), and the calls recorded by the tracking classes. Accounts, orders and
 * role names are made unique so that report() passes over older uploads. Each outcome is told
 * apart by its Ext.status code: for example 4 for login, 8 for logout and 10 for a paid order.
 */
package com.beldaza.sdk;

import static com.elnera.sdk.ElneraTestSupport.accountLogin;
import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.registerAccount;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.unique;
import static com.elnera.sdk.ElneraTestSupport.view;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static com.elnera.sdk.ElneraTestSupport.waitForFragment;
import static com.elnera.sdk.ElneraTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.beldaza.MainApplication;
import com.beldaza.example.GameActivity;
import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;
import com.beldaza.stub.StatsCollector;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingAgent;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.FloatWindows;
import com.elnera.sdk.LoginDialogActivateFragment;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.NewPaySelectActivity;
import com.elnera.sdk.PayActivity;
import com.elnera.stub.ElneraStubServer;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's MainApplication calls through GameSdkObject and the Elnera SDK, from the example game,
 * whose listener logs each result (read here from the log) against the stand-in Elnera server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkObjectTest {

    /**
     * One password serves every registered account, so loginAs can log any of them in again.
     */
    private static final String PASSWORD = "secret123";

    @Before
    public void startCollector() throws Exception {
        // Started before each test so that the uploads made while the game starts are caught too.
        StatsCollector.start();
    }

    /** The float menu is static in the Elnera SDK: close it while this test's window manager still holds it. */
    @After
    public void closeToolbar() {
        MainApplication.getInstance().destroyToolBar();
    }

    /** The JSON texts the example game's listener logged for the method, in order. */
    private static List<String> results(String method) {
        List<String> found = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameActivity")) {
            // For a line such as "onLoginResult {...}", the method name is cut off and the trimmed
            // JSON that follows is kept.
            if (item.msg.startsWith(method)) {
                found.add(item.msg.substring(method.length()).trim());
            }
        }
        return found;
    }

    /** Waits for the n-th result of the method and returns it as JSON. */
    private static JSONObject result(final String method, final int n) throws Exception {
        // Polls until at least n results exist, so result(m, 2) waits for a second answer even
        // when the first is already logged; n counts from 1.
        waitFor(() -> results(method).size() >= n);
        return new JSONObject(results(method).get(n - 1));
    }

    /** The latest statistics upload to the path whose field holds the text (older ones are passed over). */
    public static JSONObject report(String path, String field, String text) throws Exception {
        // Takes uploads for the path one at a time until one whose field contains the text turns
        // up. A null from await fails the test instead of looping on.
        while (true) {
            StatsCollector.Upload upload = StatsCollector.await(path);
            assertNotNull(path, upload);
            JSONObject json = new JSONObject(upload.json);
            if (json.optString(field).contains(text)) {
                return json;
            }
        }
    }

    /** login() on a first run: registers a new account on the Elnera login screen; returns it. */
    private static String loginNewAccount(Activity game) {
        MainApplication.getInstance().login();
        return registerAccount(waitForNext(game, LoginDialogDefault.class), PASSWORD);
    }

    /** Logs the account in on the Elnera login screen that the game opened. */
    private static LoginDialogDefault loginAs(Activity game, String account) {
        LoginDialogDefault dialog = waitForNext(game, LoginDialogDefault.class);
        // The account was registered on the account screen, so the first-run screen is still shown.
        accountLogin(dialog, account, PASSWORD);
        return dialog;
    }

    /** Logs the account, which needs activation, in and goes back from the activation screen. */
    private static void loginAndGoBackFromActivation(Activity game, String account) {
        LoginDialogDefault dialog = loginAs(game, account);
        // Pressing activateBack leaves the login unfinished, which the callers then see as a
        // failed login or a failed switch.
        view(waitForFragment(dialog, LoginDialogActivateFragment.class), "activateBack").performClick();
    }

    @Test
    public void initSdkRegistersTheSdkObjectReportsInitAndActivationAndStartsThePlugins() throws Exception {
        GameActivity game = startGame();
        MainApplication app = MainApplication.getInstance();
        assertTrue(app.getSdkInstance() instanceof GameSdkObject);
        // One GameSdkObject serves as the SDK, request and activity-lifecycle object; == checks
        // that these are the same instance.
        assertTrue(app.getRequestInstance() == app.getSdkInstance() && app.getActivityLifeListener() == app.getSdkInstance());

        assertEquals("{\"code\":1,\"msg\":\"init success\"}", results("onInitComplete").get(0));
        assertEquals("1001", ElneraSDK.getGameId(game));
        assertEquals("elanor0mium3ddr8guf6228741854rjj", ElneraSDK.getAppKey());
        // The recorded calls of DCTrackingAgent and Tracking show that initSdk started both
        // tracking plugins with their configured ids.
        assertTrue(DCTrackingAgent.CALLS.contains("initWithAppIdAndChannelId[DEMODATAEYEAPPID, 1]"));
        assertEquals("initWithKeyAndChannelId(demoreyunappkey, _default_)", Tracking.calls.get(Tracking.calls.size() - 1));

        // The activation upload is found by game id 1001, the same value ElneraSDK.getGameId
        // returned above.
        JSONObject activation = report("/ZqActivation", "act_game_id", "1001");
        assertEquals("1", activation.getString("act_platform_id"));
        assertEquals("1", activation.getString("act_cp_id"));
        assertTrue(activation.getString("act_system").startsWith("android "));
    }

    @Test
    public void loginReportsTheAccountShowsTheToolbarAndAntiAddictionFollowsTheLogin() throws Exception {
        GameActivity game = startGame();
        String account = loginNewAccount(game);
        JSONObject login = result("onLoginResult", 1);
        assertEquals(account, login.getString("UserId"));
        assertEquals(account, login.getString("UserName"));
        // SessionId is only checked for being non-empty, because the test does not fix its value.
        assertTrue(login.getString("SessionId").length() > 0);
        assertEquals("4", login.getJSONObject("Ext").getString("status"));
        assertEquals(account, report("/ZqLogin", "act_user_id", account).getString("act_user_name"));
        assertTrue(DCTrackingAgent.CALLS.contains("login[" + account + "]"));
        // idle() lets queued main-thread work run before the float button is checked.
        idle();
        assertTrue(FloatWindows.menubtn.isAttachedToWindow());

        // The stand-in's login answer has indulgeflag 0: anti-addiction is off.
        MainApplication.getInstance().getIsAntiAddiction();
        // getIsAntiAddiction answers through the listener's onResult with code 30; its return
        // value is not used.
        assertEquals("{\"code\":30,\"msg\":\"AntiAddiction\"}", results("onResult").get(0));
    }

    @Test
    public void toolbarShowsAndCloses() {
        startGame();
        MainApplication.getInstance().showToolBar();
        idle();
        assertTrue(FloatWindows.menubtn.isAttachedToWindow());
        MainApplication.getInstance().destroyToolBar();
        idle();
        // destroyToolBar detaches the button and sets isCloseFloatWindow, the same flag that
        // logout and changeAccount set.
        assertFalse(FloatWindows.menubtn.isAttachedToWindow());
        assertTrue(FloatWindows.isCloseFloatWindow);
    }

    @Test
    public void initFailsWithoutTheGameKey() {
        // The anonymous GameSdkObject is created only for what its constructor does. The assertion
        // shows that the next init used its empty getAppKey and failed with code 2.
        new GameSdkObject() {
            @Override
            protected String getAppKey() {
                return "";
            }
        };
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals("{\"code\":2,\"msg\":\"init fail\"}", results("onInitComplete").get(0));
    }

    @Test
    public void logoutReportsTheUserAndAFailedLoginReports5() throws Exception {
        GameActivity game = startGame();
        String account = loginNewAccount(game);
        result("onLoginResult", 1);
        MainApplication.getInstance().logout();
        // The logout answer carries the user id with status 8, while the failed login below
        // carries only Ext.
        assertEquals("{\"UserId\":\"" + account + "\",\"Ext\":{\"status\":\"8\"}}", results("onLogoutResult").get(0));
        assertTrue(FloatWindows.isCloseFloatWindow);

        // needActivation makes the account's next login stop at the activation screen, so going
        // back from that screen fails the login with status 5.
        ElneraStubServer.needActivation(account);
        MainApplication.getInstance().login();
        loginAndGoBackFromActivation(game, account);
        assertEquals("{\"Ext\":{\"status\":\"5\"}}", result("onLoginResult", 2).toString());
    }

    @Test
    public void changeAccountClosesTheToolbarAndReportsAFailedSwitch13() throws Exception {
        GameActivity game = startGame();
        String account = loginNewAccount(game);
        result("onLoginResult", 1);
        assertFalse(FloatWindows.isCloseFloatWindow);
        ElneraStubServer.needActivation(account);
        MainApplication.getInstance().changeAccount();
        // changeAccount closes the toolbar at once, before any new login has happened.
        assertTrue(FloatWindows.isCloseFloatWindow);
        loginAndGoBackFromActivation(game, account);
        // A switch abandoned at activation reports 13, where a plain login abandoned the same way
        // reports 5.
        assertEquals("{\"Ext\":{\"status\":\"13\"}}", result("onChangeAccountResult", 1).toString());
    }

    @Test
    public void userCentreSwitchesTheAccountAndLogsOut() throws Exception {
        GameActivity game = startGame();
        String account = loginNewAccount(game);
        result("onLoginResult", 1);
        MainApplication.getInstance().getSdkInstance().showUserCenter();
        // The user centre is an AlertDialog: its positive button switches account and its negative
        // button logs out.
        AlertDialog centre = ShadowAlertDialog.getLatestAlertDialog();
        centre.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging in again as the same account still counts as a switch, reported with status 12
        // and that account's id.
        loginAs(game, account);
        JSONObject switched = result("onChangeAccountResult", 1);
        assertEquals(account, switched.getString("UserId"));
        assertEquals("12", switched.getJSONObject("Ext").getString("status"));

        MainApplication.getInstance().getSdkInstance().showUserCenter();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("8", result("onLogoutResult", 1).getJSONObject("Ext").getString("status"));
    }

    @Test
    public void payOpensTheElneraPayWithTheOrderAndReportsTheOutcome() throws Exception {
        GameActivity game = startGame();
        String account = loginNewAccount(game);
        result("onLoginResult", 1);
        PayData order = new PayData();
        String orderId = unique("order");
        order.setMyOrderId(orderId);
        order.setProductId("gems60");
        order.setProductName("60 gems");
        // The real price is in hundredths of the currency unit. 650 becomes 6.5 CNY in the
        // paymentSuccess call but stays 650 in the order text and in the pay report.
        order.setProductRealPrice(650);
        MainApplication.getInstance().pay(order);

        NewPaySelectActivity select = waitForNext(game, NewPaySelectActivity.class);
        // btn2 picks the pay method that opens PayActivity with a WebView. Its URL must hold the
        // account, area 1, and the URL-encoded order id, product name and price joined by |.
        view(select, "btn2").performClick();
        PayActivity page = waitForNext(select, PayActivity.class);
        String url = shadowOf((WebView) view(page, "payWV")).getLastLoadedUrl();
        assertTrue(url, url.contains("accounts=" + account) && url.contains("areaId=1")
                && url.contains(URLEncoder.encode(orderId + "|60 gems|650|", "UTF-8")));
        // Closing the select screen with close1 cancels the order: status 11 is logged and no
        // paymentSuccess is tracked.
        view(select, "close1").performClick();
        JSONObject cancelled = result("onPayResult", 1);
        assertEquals(orderId, cancelled.getString("MyOrderId"));
        assertEquals("650", cancelled.getString("ProductRealPrice"));
        assertEquals("11", cancelled.getJSONObject("Ext").getString("status"));
        assertFalse(DCTrackingAgent.CALLS.toString(), DCTrackingAgent.CALLS.toString().contains("paymentSuccess[" + orderId));

        // Billing answers unpaid: the paid answer is the test's own call.
        ((ElneraSDKInterface) MainApplication.getInstance().getSdkInstance()).payFinish(ElneraSDK.PAY_SUCCESS);
        assertEquals("10", result("onPayResult", 2).getJSONObject("Ext").getString("status"));
        // The success answer leads to a /ZqPay upload that carries the user, the product and the
        // amount of 650.
        JSONObject paid = report("/ZqPay", "act_order_id", orderId);
        assertEquals(account, paid.getString("act_user_id"));
        assertEquals("gems60", paid.getString("act_product_id"));
        assertEquals("650", paid.getString("act_amount"));
        // 6.5 is 650 divided by 100; CNY and elnera are the remaining arguments recorded in the
        // tracking call.
        assertTrue(DCTrackingAgent.CALLS.contains("paymentSuccess[" + orderId + ", 6.5, CNY, elnera]"));
    }

    @Test
    public void keyBackAsksThenReportsTheExit() {
        startGame();
        MainApplication.getInstance().onKeyBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog's confirm button is found by the id name ok; clicking it logs exactly
        // one onExitAppResult.
        exit.findViewById(exit.getContext().getResources().getIdentifier("ok", "id", exit.getContext().getPackageName())).performClick();
        assertEquals(1, results("onExitAppResult").size());
    }

    @Test
    public void roleCallsReachTheSdkObjectAndTheRoleIsReported() throws Exception {
        startGame();
        PlayerData role = new PlayerData();
        String roleName = unique("role");
        role.setServerNo("s1");
        role.setServerName("first");
        role.setRoleId(7);
        role.setRoleName(roleName);
        role.setLevel(3);
        MainApplication.getInstance().createRole(role);
        // Role id 7 and level 3 are set as ints in PlayerData but arrive as strings in the report.
        JSONObject report = report("/ZqCreateRole", "act_role_name", roleName);
        assertEquals("s1", report.getString("act_server_id"));
        assertEquals("7", report.getString("act_role_id"));
        assertEquals("3", report.getString("act_role_level"));

        MainApplication.getInstance().enterGame(role);
        MainApplication.getInstance().userUpLevel(role);
        MainApplication.getInstance().uploadScore("100", "60");
        List<String> logged = new ArrayList<String>();
        // The effect of enterGame, userUpLevel and uploadScore is read from the log lines under
        // the SdkCommonObject tag, not from uploads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkCommonObject")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("enterGame " + roleName + " first")
                && logged.contains("userUpLevel " + roleName + " 3") && logged.contains("uploadScore 100 60"));
    }

    @Test
    public void theGameLifecycleReachesTheSdkObject() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Exactly one init result shows that the activity's setup ran initSdk once.
        assertEquals(1, results("onInitComplete").size());
        // Walks the activity through pause, stop, restart, start, resume and a new intent, then
        // pause, stop and destroy, so each lifecycle callback is passed on in turn.
        game.pause().stop().restart().start().resume().newIntent(new Intent());
        game.pause().stop().destroy();
        // The SDK object answers the game activity's end with the Elnera exit dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
