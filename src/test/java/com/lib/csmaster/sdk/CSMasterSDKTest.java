/*
 * Drives CSMasterSDK as its host calls it from CSMasterGameActivity, against ElneraStubServer.
 * Tests log in through the Elnera login screen, then check what the host's callbacks receive
 * through Answers, what the SDK object logged through ShadowLog, and what screens or dialogs it
 * opened. StatsCollector is started before each test and the toolbar destroyed after it. The SDK
 * is one shared instance, so a test that changes its masterConfig sets it back in finally.
 */
package com.lib.csmaster.sdk;

import static com.beldaza.sdk.GameSdkObjectTest.report;
import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.registerAccount;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.type;
import static com.elnera.sdk.ElneraTestSupport.unique;
import static com.elnera.sdk.ElneraTestSupport.view;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static com.elnera.sdk.ElneraTestSupport.waitForFragment;
import static com.elnera.sdk.ElneraTestSupport.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ImageView;

import com.beldaza.MainApplication;
import com.beldaza.SdkCommonObject;
import com.beldaza.example.csmaster.CSMasterGameActivity;
import com.beldaza.example.csmaster.CSMasterGameSplash;
import com.beldaza.stub.StatsCollector;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.contacts.CSMasterGameAction;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.pay.CSMasterCpPayInfo;
import com.cs.master.entity.pay.CSMasterCpUserInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.cs.master.entity.user.CSMasterPlatformSubUserInfo;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.ElneraSDKInterface;
import com.elnera.sdk.FloatWindows;
import com.elnera.sdk.LoginDialogActivateFragment;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.sdk.NewPaySelectActivity;
import com.elnera.sdk.PayActivity;
import com.elnera.sdk.SyLoginDialogDefaultFrament;
import com.elnera.sdk.SyLoginDialogOnceRegisterFragment;
import com.elnera.stub.ElneraStubServer;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CSMasterSDK as the CS Master host calls it, from the example's game activity (which hands the host's
 * plug-in its lifecycle), against the stand-in Elnera server.
 */
@RunWith(RobolectricTestRunner.class)
public class CSMasterSDKTest {

    private static final String PASSWORD = "secret123";
    /**
     * The single instance shared by all tests; changes to it outlive a test unless undone.
     */
    private final CSMasterSDK sdk = CSMasterSDK.getInstance();

    /** What a host callback was told: the results, and the codes of the failures. */
    static class Answers<T> implements CSMasterCallBack<T> {
        /**
         * synchronizedList, so the callbacks' adds and the size checks inside waitFor go through
         * the same synchronized list.
         */
        final List<T> results = Collections.synchronizedList(new ArrayList<T>());
        final List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());

        public void onSuccess(T result) {
            results.add(result);
        }

        public void onFailed(CSMasterErrorInfo errorInfo) {
            // Only the failure's code is kept, which the tests compare with expected numbers.
            errors.add(errorInfo.getCode());
        }
    }

    @Before
    public void startCollector() throws Exception {
        StatsCollector.start();
    }

    @After
    public void closeToolbar() {
        // Destroyed after each test so a toolbar from one test does not reach the next.
        MainApplication.getInstance().destroyToolBar();
    }

    private static CSMasterGameActivity startHost() {
        return startGame(CSMasterGameActivity.class);
    }

    /** Registers a new account on the Elnera login screen that the host's call opened; returns it. */
    private static String registerOnLoginScreen(Activity host) {
        return registerAccount(waitForNext(host, LoginDialogDefault.class), PASSWORD);
    }

    /** The messages logged under the tag that start with the prefix. */
    private static List<String> logged(String tag, String prefix) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // An empty prefix matches every message under the tag.
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void onCreateStartsTheSdkThroughInitSdk() {
        CSMasterGameActivity host = startHost();
        // Starting the host initialises the SDK, which logs its init answer under the tag "tag".
        assertTrue(logged("tag", "").contains("初始化成功：{\"code\":1,\"msg\":\"init success\"}"));
        // The SDK object keeps the host activity as its parent.
        assertTrue(((SdkCommonObject) MainApplication.getInstance().getSdkInstance()).getParentActivity() == host);
    }

    @Test
    public void loginAndLogoutAnswerTheHostAndARefusedLoginFails() throws Exception {
        CSMasterGameActivity host = startHost();
        final Answers<CSMasterGotUserInfo> login = new Answers<CSMasterGotUserInfo>();
        sdk.login(host, login);
        String account = registerOnLoginScreen(host);
        waitFor(() -> login.results.size() == 1);
        CSMasterGotUserInfo user = login.results.get(0);
        assertEquals(account, user.getUserName());
        // The extra is JSON carrying the account as accid and a non-empty session.
        JSONObject extra = new JSONObject(user.getExtra());
        assertEquals(account, extra.getString("accid"));
        assertTrue(extra.getString("session").length() > 0);

        Answers<String> logout = new Answers<String>();
        sdk.logout(host, logout);
        // The logout answer's Ext status is "8"; after idle() the floating window is closed.
        assertEquals("8", new JSONObject(logout.results.get(0)).getJSONObject("Ext").getString("status"));
        idle();
        assertTrue(FloatWindows.isCloseFloatWindow);

        // The Elnera server refuses the next login until the account is activated; the player goes back.
        ElneraStubServer.needActivation(account);
        // The refused login goes through the account and password form; going back from the
        // activation fragment fails the login with -100103.
        sdk.login(host, login);
        LoginDialogDefault dialog = waitForNext(host, LoginDialogDefault.class);
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
        Fragment form = waitForFragment(dialog, SyLoginDialogDefaultFrament.class);
        type(view(form, "defaultAccount"), account);
        type(view(form, "defaultPassword"), PASSWORD);
        view(form, "defaultLogin").performClick();
        view(waitForFragment(dialog, LoginDialogActivateFragment.class), "activateBack").performClick();
        waitFor(() -> login.errors.size() == 1);
        assertEquals(-100103, (int) login.errors.get(0));
        // The earlier successful login stays the only result.
        assertEquals(1, login.results.size());

        // A channel result without its Ext status is a failed login too.
        MainApplication.getInstance().getElneraSdkListener().onLoginResult("{}");
        // An empty result lacking Ext status fails with the same code a second time.
        assertEquals(Arrays.asList(-100103, -100103), login.errors);
    }

    @Test
    public void payMakesTheOrderOpensTheElneraPayAndTellsTheHost() throws Exception {
        CSMasterGameActivity host = startHost();
        final Answers<CSMasterGotUserInfo> login = new Answers<CSMasterGotUserInfo>();
        sdk.login(host, login);
        String account = registerOnLoginScreen(host);
        waitFor(() -> login.results.size() == 1);

        CSMasterCpUserInfo role = new CSMasterCpUserInfo();
        role.setRoleId("7");
        role.setRoleName("hero");
        CSMasterCpPayInfo purchase = new CSMasterCpPayInfo();
        purchase.setTerminalId(unique("cp"));
        purchase.setCpUserInfo(role);
        purchase.setProductId("gems60");
        purchase.setProductName("60 gems");
        purchase.setCount(60);
        purchase.setAmount("6");
        Answers<Bundle> paid = new Answers<Bundle>();
        // The pay call opens the pay selection screen; btn2 opens PayActivity, whose web view
        // loads the order address.
        sdk.doPayBySDK(host, purchase, paid);

        NewPaySelectActivity select = waitForNext(host, NewPaySelectActivity.class);
        view(select, "btn2").performClick();
        PayActivity page = waitForNext(select, PayActivity.class);
        String url = shadowOf((WebView) view(page, "payWV")).getLastLoadedUrl();
        assertTrue(sdk.orderId.startsWith("CSM"));
        // The address holds the account and the encoded order text: amount "6" appears as 600 in
        // it.
        assertTrue(url, url.contains("accounts=" + account)
                && url.contains(URLEncoder.encode(sdk.orderId + "|60 gems|600|", "UTF-8")));
        view(select, "close1").performClick();
        // Closing the selection screen fails the pay call with code 11.
        assertEquals(11, (int) paid.errors.get(0));

        // Billing answers unpaid: the paid answer is the test's own call.
        ((ElneraSDKInterface) MainApplication.getInstance().getSdkInstance()).payFinish(ElneraSDK.PAY_SUCCESS);
        // Calling payFinish with PAY_SUCCESS gives the host one paid result.
        assertEquals(1, paid.results.size());
    }

    @Test
    public void quitShowsTheExitDialogAndItsConfirmQuits() {
        CSMasterGameActivity host = startHost();
        final boolean[] quit = new boolean[1];
        // The quit callback must not run until the exit dialog's ok button is clicked.
        sdk.quit(host, () -> quit[0] = true);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(quit[0]);
        // The ok button is found by its id name in the dialog's package.
        exit.findViewById(exit.getContext().getResources().getIdentifier("ok", "id", exit.getContext().getPackageName())).performClick();
        assertTrue(quit[0]);
    }

    @Test
    public void submitUserInfoHandsTheRoleToTheSdkObject() throws Exception {
        CSMasterGameActivity host = startHost();
        CSMasterPlatformSubUserInfo role = new CSMasterPlatformSubUserInfo();
        String roleName = unique("role");
        role.setZoneId("s1");
        role.setZoneName("first");
        role.setRoleId("7");
        role.setRoleName(roleName);
        role.setGameLevel("3");
        role.setRoleCTime("1700000000");
        sdk.submitUserInfo(host, CSMasterGameAction.CREATE_ROLE, role);
        // report is given the create-role path and the role name to pick the report for this role;
        // its fields must match the role.
        JSONObject created = report("/ZqCreateRole", "act_role_name", roleName);
        assertEquals("s1", created.getString("act_server_id"));
        assertEquals("first", created.getString("act_server_name"));
        assertEquals("7", created.getString("act_role_id"));
        assertEquals("3", created.getString("act_role_level"));

        sdk.submitUserInfo(host, CSMasterGameAction.ENTER_SERVER, role);
        // The level is raised before LEVEL_UP, so the logged line carries 4.
        role.setGameLevel("4");
        sdk.submitUserInfo(host, CSMasterGameAction.LEVEL_UP, role);
        List<String> handed = logged("SdkCommonObject", "");
        assertTrue(handed.toString(), handed.contains("enterGame " + roleName + " first") && handed.contains("userUpLevel " + roleName + " 4"));
    }

    @Test
    public void theSwitchListenerHearsAnAccountSwitchAndALogout() throws Exception {
        CSMasterGameActivity host = startHost();
        final Answers<CSMasterGotUserInfo> login = new Answers<CSMasterGotUserInfo>();
        sdk.login(host, login);
        registerOnLoginScreen(host);
        waitFor(() -> login.results.size() == 1);

        // The host's registration opens the Elnera login screen without the automatic login.
        final Answers<CSMasterGotUserInfo> switched = new Answers<CSMasterGotUserInfo>();
        // With the switch listener set, registering another account answers it with that account.
        sdk.setFloatViewSwitchAccountListener(host, switched);
        String other = registerOnLoginScreen(host);
        waitFor(() -> switched.results.size() == 1);
        assertEquals(other, switched.results.get(0).getUserName());
        assertEquals(other, new JSONObject(switched.results.get(0).getExtra()).getString("accid"));

        // The user centre's logout.
        MainApplication.getInstance().getSdkInstance().showUserCenter();
        // The user centre's negative button logs out: the switch listener gets -1000103 and the
        // login callback gets nothing new.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singletonList(-1000103), switched.errors);
        assertEquals(1, login.results.size());
    }

    @Test
    public void theHostLifecycleReachesTheSdkObject() {
        ActivityController<CSMasterGameActivity> host = Robolectric.buildActivity(CSMasterGameActivity.class).setup();
        // The steps give the order the expected list repeats, onStart and onResume appearing
        // twice.
        host.pause().stop().restart().resume().newIntent(new Intent());
        sdk.onActivityResult(host.get(), 1, Activity.RESULT_OK, null);
        sdk.destroySDK(host.get());
        // Only messages under MainApplication starting with "on" are compared, in logged order.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
                "onResume", "onNewIntent", "onActivityResult", "onDestroy"), logged("MainApplication", "on"));
    }

    @Test
    public void theSplashShowsItsImageThenHandsOverToTheGame() {
        ActivityController<CSMasterGameSplash> portrait = Robolectric.buildActivity(CSMasterGameSplash.class).setup();
        Drawable upright = ((ImageView) view(portrait.get(), "iv_splash")).getDrawable();
        // In portrait the splash image is taller than wide.
        assertTrue(upright.getIntrinsicHeight() > upright.getIntrinsicWidth());

        // Landscape changes the shared instance, so finally sets it back.
        sdk.masterConfig.setLandscape(true);
        try {
            ActivityController<CSMasterGameSplash> splash = Robolectric.buildActivity(CSMasterGameSplash.class).setup();
            Bitmap image = ((BitmapDrawable) ((ImageView) view(splash.get(), "iv_splash")).getDrawable()).getBitmap();
            assertTrue(image.getWidth() > image.getHeight());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, splash.get().getRequestedOrientation());

            // Nothing starts after 1900 ms; after 100 ms more the game has started, so the
            // hand-over comes between 1900 and 2000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
            assertNull(shadowOf(splash.get()).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent game = shadowOf(splash.get()).getNextStartedActivity();
            assertEquals(CSMasterGameActivity.class.getName(), game.getComponent().getClassName());
            assertTrue(splash.get().isFinishing());

            // The game starts, then the splash goes: the game gets no exit dialog from it.
            Robolectric.buildActivity(CSMasterGameActivity.class, game).setup();
            // The splash is destroyed only after the game is set up; no dialog may appear from
            // that.
            splash.pause().stop().destroy();
            idle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            sdk.masterConfig.setLandscape(false);
        }
    }
}
