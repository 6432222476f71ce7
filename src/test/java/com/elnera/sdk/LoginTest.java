/*
 * Drives the SDK's login screens end to end under Robolectric against ElneraStubServer. Each test
 * starts a game and opens ElneraSDK.login with a Recorder as the callback. It then clicks views
 * found by resource name through the ElneraTestSupport helpers and waits for a recorded
 * loginFinish call or an expected toast. Many tests first create an account with one login and
 * then open a second login with a fresh Recorder, so each Recorder holds only its own login's
 * calls. Third-party buttons are switched on by setting static ElneraSDK flags just before a page
 * is built and clearing them right after, because that static state, like Users, carries over into
 * later logins.
 */
package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldaza.example.GameActivity;
import com.elnera.open.wxapi.WXEntryActivity;
import com.elnera.open.wxapi.WeChatToken;
import com.elnera.open.wxapi.WeChatTokenKeeper;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.ZQSDK_3DesKey;
import com.elnera.stub.ElneraStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstRunOneTapRegistersAndLogsIn() {
        GameActivity game = startGame();
        Recorder recorder = new Recorder();
        // On a fresh game with nothing saved, the dialog opens on the one-tap register fragment,
        // which is what the next line waits for.
        LoginDialogDefault dialog = openLogin(game, recorder);
        Fragment once = waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class);
        // On this fragment, phoneOK both registers and logs in without any account or password
        // being typed.
        view(once, "phoneOK").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, Users.getLogin_userName());
        // One-tap accounts get names beginning with zqw, unlike the phone and WeChat accounts
        // checked in other tests.
        assertTrue(Users.getLogin_userName().startsWith("zqw"));
        // A successful login finishes the dialog activity as well as reporting loginFinish.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void registeredAccountLogsInWithItsPassword() {
        GameActivity game = startGame();
        // registerAndLogin leaves a saved login behind, so the second login must skip the
        // automatic login to reach the password page.
        String account = registerAndLogin(game, new Recorder(), "secret01");
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        accountLogin(dialog, account, "secret01");
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, account);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        GameActivity game = startGame();
        String account = registerAndLogin(game, new Recorder(), "secret01");
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        accountLogin(dialog, account, "wrong01");
        // A refused login shows the server's message as a toast and keeps the dialog open rather
        // than calling loginFinish.
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(recorder.has("loginFinish"));
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void emptyAccountIsRefusedWithTheScreensToast() {
        GameActivity game = startGame();
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLogin(game, recorder);
        // The empty account is caught on the screen itself before any request goes out, so the
        // toast is read at once without a wait.
        accountLogin(dialog, "", "secret01");
        assertEquals("请输入通行证账号", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.has("loginFinish"));
    }

    @Test
    public void phoneRegistersWithTheTextedCodeAndLogsIn() {
        GameActivity game = startGame();
        Recorder recorder = new Recorder();
        // phoneRegister already waits for loginFinish, so this recorder holds the result when it
        // returns.
        String phone = phoneRegister(game, recorder);
        assertLoggedIn(recorder, phone);
        // The stub server records each text it sends, and the registration text must mention the
        // password.
        assertTrue(ElneraStubServer.lastSms(phone).contains("密码"));
    }

    @Test
    public void forgottenPasswordIsResetByTextedCodeAndTheNewOneLogsIn() {
        GameActivity game = startGame();
        String phone = phoneRegister(game, new Recorder());
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        // loginPageAfterReset sets the password to newpass9 and returns the account login page,
        // which the reset fills in with the new password.
        Fragment login = loginPageAfterReset(dialog, phone);
        assertEquals("newpass9", ((TextView) view(login, "defaultPassword")).getText().toString());
        view(login, "defaultLogin").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, phone);
    }

    @Test
    public void accountNeedingActivationLogsInWithTheActivationCode() {
        GameActivity game = startGame();
        String account = registerAndLogin(game, new Recorder(), "secret01");
        // needActivation marks the account on the stub server and returns the code that server
        // will accept.
        String code = ElneraStubServer.needActivation(account);
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        accountLogin(dialog, account, "secret01");
        Fragment activate = waitForFragment(dialog, LoginDialogActivateFragment.class);
        // The get-code link is not visible at first, so the test waits for it before clicking.
        waitFor(() -> view(activate, "act_code_get").getVisibility() == View.VISIBLE);
        view(activate, "act_code_get").performClick();
        // The link opens a WebView activity on a page ending in /service, and backing out of it
        // both finishes it and reports webviewFinish to the same recorder.
        WebViewActivity help = next(game, WebViewActivity.class);
        WebView page = view(help, "gameWebView");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/service"));
        help.onBackPressed();
        assertTrue(help.isFinishing() && recorder.has("webviewFinish"));
        // Prefixing a 0 gives a code the server refuses, and the activate page stays up so that
        // the right code can be entered next.
        type(view(activate, "activateCode"), "0" + code);
        view(activate, "activateOK").performClick();
        waitFor(() -> ShadowToast.showedToast("激活码错误，请核实后重试"));
        type(view(activate, "activateCode"), code);
        view(activate, "activateOK").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, account);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void savedAccountLogsInByItself() {
        GameActivity game = startGame();
        String account = registerAndLogin(game, new Recorder(), "secret01");
        Recorder recorder = new Recorder();
        // With false, the SDK tries the saved login first: it shows a dialog naming the saved
        // account and logs in without starting the login activity.
        ElneraSDK.login(game, false, recorder);
        Dialog auto = ShadowDialog.getLatestDialog();
        assertEquals(account, ((TextView) auto.findViewById(MResource.getIdByName(game, "id", "currentAccount"))).getText().toString());
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, account);
        assertFalse(auto.isShowing());
        // No activity was started, so the login screen never opened during the automatic login.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void switchingAccountFromTheAutoLoginOpensTheLoginScreenInstead() {
        GameActivity game = startGame();
        registerAndLogin(game, new Recorder(), "secret01");
        Recorder recorder = new Recorder();
        ElneraSDK.login(game, false, recorder);
        // Tapping switchAccount on the automatic-login dialog drops that login and starts
        // LoginDialogDefault instead.
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(game, "id", "switchAccount")).performClick();
        LoginDialogDefault dialog = waitForNext(game, LoginDialogDefault.class);
        Fragment once = waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class);
        // Idling four seconds of main-looper time shows the dropped automatic login never reports
        // loginFinish late.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(recorder.has("loginFinish"));
        view(once, "phoneOK").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        // Exactly one call was recorded, the one-tap login, so the dropped automatic login added
        // nothing.
        assertEquals(1, recorder.calls.size());
        assertLoggedIn(recorder, Users.getLogin_userName());
        assertTrue(Users.getLogin_userName().startsWith("zqw"));
    }

    @Test
    public void weChatSignsInWithTheCodeItHandsBack() {
        GameActivity game = startGame();
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = tapWeChat(game, recorder);
        // The WeChat button starts an activity addressed to the game package's WXEntryActivity,
        // and building that activity with the same intent plays back WeChat's answer.
        Intent answer = shadowOf(dialog).getNextStartedActivity();
        assertEquals(game.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, Users.getLogin_userName());
        // WeChat sign-ins produce account names beginning with o.
        assertTrue(Users.getLogin_userName().startsWith("o"));
        waitFor(dialog::isFinishing); // closed by the answer's thread after loginFinish
    }

    @Test
    public void weChatSignsInAgainWithTheStoredGrantIntoTheSameAccount() {
        GameActivity game = startGame();
        Recorder first = new Recorder();
        LoginDialogDefault dialog = tapWeChat(game, first);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
        waitFor(() -> first.has("loginFinish"));
        Recorder again = new Recorder();
        dialog = tapWeChat(game, again); // no auto-login after a WeChat sign-in: the login screen opens
        waitFor(() -> again.has("loginFinish"));
        // No activity was started, so the stored grant signed in without asking WeChat again.
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // loginFinish reads loginFinish(true,id,account,token), so after the comma split index 1
        // is the id, 2 the account and 3 the token: the id and account must match, while the token
        // must be new.
        String[] before = first.last("loginFinish").split(","), after = again.last("loginFinish").split(",");
        assertEquals(before[1] + before[2], after[1] + after[2]);
        assertFalse(before[3].equals(after[3]));
    }

    @Test
    public void qqSignsInThroughItsGrantAndAgainIntoTheSameAccount() {
        GameActivity game = startGame();
        Recorder first = new Recorder();
        // Flag 1 shows the QQ button, while tapWeChat uses flag 3 for WeChat.
        LoginDialogDefault dialog = tapThirdLogin(game, first, 1, "defaultQQLogin");
        waitFor(() -> first.has("loginFinish"));
        assertLoggedIn(first, Users.getLogin_userName());
        assertTrue(Users.getLogin_userName().matches("[0-9A-F]{32}")); // the QQ stand-in's openid
        // The dialog finishes after loginFinish, so the wait keeps the second login from starting
        // while the first dialog is still open.
        waitFor(dialog::isFinishing);
        Recorder again = new Recorder();
        tapThirdLogin(game, again, 1, "defaultQQLogin");
        waitFor(() -> again.has("loginFinish"));
        String[] before = first.last("loginFinish").split(","), after = again.last("loginFinish").split(",");
        // The same id and account both times show the second QQ sign-in reached the same account.
        assertEquals(before[1] + before[2], after[1] + after[2]);
    }

    @Test
    public void weChatAnswerComingAgainKeepsTheStoredGrantAndAsksWeChatAnew() {
        GameActivity game = startGame();
        LoginDialogDefault dialog = tapWeChat(game, new Recorder());
        Intent answer = shadowOf(dialog).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(dialog::isFinishing);
        Recorder recorder = new Recorder();
        // A second login is opened and moved on to the account login page, so the reused answer
        // has a live screen to go through.
        LoginDialogDefault again = openLogin(game, recorder);
        view(waitForFragment(again, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
        waitForFragment(again, SyLoginDialogDefaultFrament.class);
        assertTheUsedAnswerAgainAsksAnew(game, dialog, answer, recorder);
    }

    @Test
    public void weChatAnswerComingAgainOnTheGamesOtherLoginPageKeepsTheGrantAndAsksAnew() {
        GameActivity game = startGame();
        LoginDialogDefault dialog = openOtherLoginPage(game, new Recorder());
        // openOtherLoginPage already waited for this fragment, so the plain fragment lookup finds
        // it without waiting.
        view(fragment(dialog, SyLoginDialogDefaultFrament1.class), "defaultWXLogin").performClick();
        Intent answer = shadowOf(dialog).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(dialog::isFinishing);
        Recorder recorder = new Recorder();
        openOtherLoginPage(game, recorder);
        assertTheUsedAnswerAgainAsksAnew(game, dialog, answer, recorder);
    }

    @Test
    public void firstRunOneTapAccountGetsAPasswordOfItsOwnThatLogsIn() {
        GameActivity game = startGame();
        Recorder first = new Recorder();
        view(waitForFragment(openLogin(game, first), SyLoginDialogOnceRegisterFragment.class), "phoneOK").performClick();
        waitFor(() -> first.has("loginFinish"));
        String account = Users.getLogin_userName();
        String password = ZQSDK_3DesKey.DES3_Decrypt(game.getSharedPreferences("lastLoginInfo", 0).getString("password", ""));
        assertTrue(password, password.matches("p\\d{9}") && !password.equals("p" + account.substring(3)));
        Recorder recorder = new Recorder();
        Fragment sy = waitForFragment(openLoginSkippingAutoLogin(game, recorder), SyLoginDialogDefaultFrament.class);
        type(view(sy, "defaultAccount"), account);
        type(view(sy, "defaultPassword"), password);
        view(sy, "defaultLogin").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, account);
    }

    @Test
    public void firstRunOneTapStillLogsInWhenTheLoginScreenIsRecreatedWhileItWaits() {
        GameActivity game = startGame();
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLogin(game, recorder);
        recreateWhileTheLoginWaits(dialog, view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneOK"));
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, Users.getLogin_userName());
        assertTrue(Users.getLogin_userName().startsWith("zqw"));
    }

    @Test
    public void oneKeyRegisterStillLogsInWhenTheLoginScreenIsRecreatedWhileItWaits() {
        GameActivity game = startGame();
        String phone = phoneRegister(game, new Recorder());
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        view(resetPassword(dialog, phone, "newpass9"), "defaultVisitor").performClick();
        recreateWhileTheLoginWaits(dialog, view(waitForFragment(dialog, OneKeyPhoneFragment.class), "phoneOK"));
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, Users.getLogin_userName());
        assertTrue(Users.getLogin_userName().startsWith("zqw"));
    }

    /** The login page the game asks for with login type 1, with the WeChat button shown. */
    private static LoginDialogDefault openOtherLoginPage(GameActivity game, Recorder recorder) {
        // Flag 3 must be set before the type-1 page is built so its WeChat button shows, and it is
        // cleared once the page is up so it does not carry into later logins.
        ElneraSDK.showThirdLoginBtn(3);
        ElneraSDK.login(game, true, recorder, 1);
        LoginDialogDefault dialog = waitForNext(game, LoginDialogDefault.class);
        waitForFragment(dialog, SyLoginDialogDefaultFrament1.class);
        ElneraSDK.btnFlags.clear();
        return dialog;
    }

    /**
     * WeChat's used answer comes again (its one-time code is refused): the stored grant stays, WeChat is asked
     * anew (the request goes out through the first login screen), and its new answer signs in.
     */
    private static void assertTheUsedAnswerAgainAsksAnew(GameActivity game, LoginDialogDefault first, Intent answer, Recorder recorder) {
        // The grant is read before the answer is replayed, so the comparison below shows it was
        // kept unchanged.
        WeChatToken stored = WeChatTokenKeeper.readAccessToken(game);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        // The refused one-time code makes the SDK send a new WeChat request from the first dialog;
        // peek leaves it in place so the step below can take it.
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        WeChatToken kept = WeChatTokenKeeper.readAccessToken(game);
        assertEquals(stored.getOpenid() + stored.getAccessToken(), kept.getOpenid() + kept.getAccessToken());
        // The new request, played back as WeChat's answer, signs in on the second login's
        // recorder.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        waitFor(() -> recorder.has("loginFinish"));
        assertLoggedIn(recorder, Users.getLogin_userName());
    }

    /** Taps the button whose register is followed by a login 5 s later, and recreates the screen (as a turn of the device does) in that wait. */
    private static void recreateWhileTheLoginWaits(LoginDialogDefault dialog, View button) {
        // The latest dialog is kept before the tap so the wait can tell when a new one has opened.
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before); // the "登录中..." of the wait
        // Recreating here, while the delayed login is still pending, checks that the pending login
        // still reports to the recorder after the activity is rebuilt.
        dialog.recreate();
    }

    /** Resets the phone's password by texted code from the account login page; returns the login page it ends on. */
    private static Fragment resetPassword(LoginDialogDefault dialog, String phone, String password) {
        // From the one-tap page, phoneToLoginTab moves to the account login page where the forgot
        // link is.
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
        Fragment sy = waitForFragment(dialog, SyLoginDialogDefaultFrament.class);
        type(view(sy, "defaultAccount"), phone);
        view(sy, "defaultForget").performClick();
        Fragment forget = waitForFragment(dialog, LoginDialogForgetFragment.class);
        view(forget, "forgetGetPhone").performClick();
        // Once the server answers, forgetPhone shows the account's phone partly masked with
        // asterisks.
        waitFor(() -> ((TextView) view(forget, "forgetPhone")).getText().toString().contains("******"));
        // The code texted at registration is kept so the wait below can tell when a new reset code
        // has been sent.
        String registerCode = ElneraStubServer.lastSmsCode(phone);
        view(forget, "forgetGetCode").performClick();
        waitFor(() -> !registerCode.equals(ElneraStubServer.lastSmsCode(phone)));
        type(view(forget, "forgetVerify"), ElneraStubServer.lastSmsCode(phone));
        view(forget, "forgetOK").performClick();
        Fragment verify = waitForFragment(dialog, LoginDialogVerifyFragment.class);
        type(view(verify, "verifyPwd"), password);
        type(view(verify, "verifyRePwd"), password);
        view(verify, "verifyOK").performClick();
        // The reset ends on LoginDialogDefaultFrament, not the SyLoginDialogDefaultFrament the
        // helper started from.
        return waitForFragment(dialog, LoginDialogDefaultFrament.class);
    }

    @Test
    public void loginWithAHandshakeKeyTheServerDroppedClearsItAndTheNextLoginHandshakesAgain() {
        GameActivity game = startGame();
        String account = registerAndLogin(game, new Recorder(), "secret01");
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        // Overwriting the saved publicKey makes the stub server refuse the next request as a
        // dropped key.
        game.getSharedPreferences("networkInitInfo", 0).edit().putString("publicKey", "dropped").commit();
        accountLogin(dialog, account, "secret01");
        waitFor(() -> ShadowToast.showedToast("密钥已失效，请退出重新登陆"));
        // The refusal clears the init state in AccessTokenKeeper, and just opening another login
        // runs the handshake again and sets it.
        assertFalse(new AccessTokenKeeper(game).getInitState());
        openLoginSkippingAutoLogin(game, recorder);
        assertTrue(new AccessTokenKeeper(game).getInitState());
        // Neither the refused login nor the handshake reports loginFinish.
        assertFalse(recorder.has("loginFinish"));
    }

    @Test
    public void autoLoginRefusedByTheServerShowsItsMessageAndOpensTheLoginScreen() {
        GameActivity game = startGame();
        registerAndLogin(game, new Recorder(), "secret01");
        // Changing the saved automatic-login password to changed1 makes the server refuse the
        // automatic login.
        game.getSharedPreferences("autoLoginInfo", 0).edit()
                .putString("password", ZQSDK_3DesKey.DES3_encrypt("changed1")).commit();
        Recorder recorder = new Recorder();
        ElneraSDK.login(game, false, recorder);
        // After the refusal, the SDK falls back to the full login activity.
        waitForNext(game, LoginDialogDefault.class);
        assertTrue(ShadowToast.showedToast("密码错误"));
        assertFalse(recorder.has("loginFinish"));
    }

    /** Opens the login screen, goes on to the account login with the WeChat button shown, and taps it. */
    private static LoginDialogDefault tapWeChat(GameActivity game, Recorder recorder) {
        // Flag 3 is the one that shows the WeChat button.
        return tapThirdLogin(game, recorder, 3, "defaultWXLogin");
    }

    /** Opens the login screen, goes on to the account login with the game's third-party button shown, and taps it. */
    private static LoginDialogDefault tapThirdLogin(GameActivity game, Recorder recorder, int flag, String button) {
        LoginDialogDefault dialog = openLogin(game, recorder);
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
        // The flag is set after leaving the one-tap page and before the account page is built,
        // then cleared once that page is up.
        ElneraSDK.showThirdLoginBtn(flag);
        Fragment sy = waitForFragment(dialog, SyLoginDialogDefaultFrament.class);
        ElneraSDK.btnFlags.clear();
        view(sy, button).performClick();
        return dialog;
    }

    /** Registers a new phone on the phone screen with the code the stand-in texted; returns the phone. */
    private static String phoneRegister(GameActivity game, Recorder recorder) {
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToUserTab").performClick();
        Fragment phoneScreen = waitForFragment(dialog, LoginDialogPhoneFragment.class);
        // unique's number is zero-padded to eight digits after 139, so 42 gives 13900000042;
        // parseInt throws if unique returns anything but digits.
        String phone = String.format("139%08d", Integer.parseInt(unique("")));
        type(view(phoneScreen, "phoneNumber"), phone);
        view(phoneScreen, "phoneGetCode").performClick();
        waitFor(() -> ElneraStubServer.lastSmsCode(phone) != null);
        // A leading 0 makes the code wrong, so the phone screen's refusal toast is checked before
        // the right code is entered.
        type(view(phoneScreen, "phoneVerify"), "0" + ElneraStubServer.lastSmsCode(phone));
        view(phoneScreen, "phoneOK").performClick();
        waitFor(() -> ShadowToast.showedToast("验证码不正确"));
        type(view(phoneScreen, "phoneVerify"), ElneraStubServer.lastSmsCode(phone));
        view(phoneScreen, "phoneOK").performClick();
        waitFor(() -> recorder.has("loginFinish"));
        return phone;
    }

    /**
     * Passing true to login skips the saved automatic login and starts LoginDialogDefault straight
     * away.
     */
    private static LoginDialogDefault openLoginSkippingAutoLogin(GameActivity game, Recorder recorder) {
        ElneraSDK.login(game, true, recorder);
        return waitForNext(game, LoginDialogDefault.class);
    }

    /** The last loginFinish is a success for the account, with the id and token the stand-in issued. */
    private static void assertLoggedIn(Recorder recorder, String account) {
        // The id must have at least five digits and the token 32 lowercase hex digits. For
        // example, the expected call reads loginFinish(true,12345,13900000042,<token>).
        assertTrue(Users.getLogin_id().matches("\\d{5,}") && Users.getLogin_tocken().matches("[0-9a-f]{32}"));
        assertEquals("loginFinish(true," + Users.getLogin_id() + "," + account + "," + Users.getLogin_tocken() + ")",
                recorder.last("loginFinish"));
    }

    @Test
    public void savedLoginStaysInTheAppsOwnStorageAndFillsTheLoginPage() {
        // External storage is mounted so the file checks below really test whether the saved login
        // went there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GameActivity game = startGame();
        String phone = phoneRegister(game, new Recorder());
        // Registering has saved the login, yet nothing was written to external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ElneRaFile.bin").exists());
        Fragment login = loginPageAfterReset(openLoginSkippingAutoLogin(game, new Recorder()), phone);
        assertEquals(phone, ((TextView) view(login, "defaultAccount")).getText().toString());
        assertEquals("newpass9", ((TextView) view(login, "defaultPassword")).getText().toString());
        // The reset and the filled-in page still write nothing to external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ElneRaFile.bin").exists());
    }

    @Test
    public void activationRefusedForADroppedKeyShowsTheServersMessage() {
        GameActivity game = startGame();
        String account = registerAndLogin(game, new Recorder(), "secret01");
        String code = ElneraStubServer.needActivation(account);
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        accountLogin(dialog, account, "secret01");
        Fragment activate = waitForFragment(dialog, LoginDialogActivateFragment.class);
        // The key is dropped only after the activate page is up, so only the activation request is
        // refused.
        game.getSharedPreferences("networkInitInfo", 0).edit().putString("publicKey", "dropped").commit();
        type(view(activate, "activateCode"), code);
        view(activate, "activateOK").performClick();
        waitFor(() -> ShadowToast.showedToast("密钥已失效"));
        assertFalse(recorder.has("loginFinish"));
    }

    @Test
    public void weChatOnTheLoginPageWithAStoredGrantAndADroppedKeyShowsTheServersMessage() {
        GameActivity game = startGame();
        Recorder first = new Recorder();
        LoginDialogDefault dialog = tapWeChat(game, first);
        // The first WeChat sign-in leaves a stored grant for the login page to reuse.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(dialog).getNextStartedActivity()).setup();
        waitFor(() -> first.has("loginFinish"));
        String phone = phoneRegister(game, new Recorder());
        Recorder recorder = new Recorder();
        Fragment login = loginPageAfterReset(openLoginSkippingAutoLogin(game, recorder), phone);
        game.getSharedPreferences("networkInitInfo", 0).edit().putString("publicKey", "dropped").commit();
        view(login, "defaultWXLogin").performClick();
        waitFor(() -> ShadowToast.showedToast("密钥已失效，请退出重新登陆"));
        // As with a refused account login, the dropped key clears the init state.
        assertFalse(new AccessTokenKeeper(game).getInitState());
        assertFalse(recorder.has("loginFinish"));
    }

    @Test
    public void weChatOnTheLoginPageWhoseRefreshIsRefusedAsksWeChatAgain() {
        GameActivity game = startGame();
        String phone = phoneRegister(game, new Recorder());
        // This stored grant is written by hand so that its refresh on the login page is refused.
        WeChatTokenKeeper.writeAccessToken(game, new WeChatToken("o" + unique(""), "", "expired", 7200));
        Recorder recorder = new Recorder();
        LoginDialogDefault dialog = openLoginSkippingAutoLogin(game, recorder);
        view(loginPageAfterReset(dialog, phone), "defaultWXLogin").performClick();
        // The one-element array lets the lambda pass the started intent out of the wait.
        Intent[] ask = new Intent[1];
        waitFor(() -> (ask[0] = shadowOf(dialog).getNextStartedActivity()) != null);
        Robolectric.buildActivity(WXEntryActivity.class, ask[0]).setup();
        waitFor(() -> recorder.has("loginFinish"));
        // Asking WeChat anew signs in, giving an o account as a first WeChat sign-in does.
        assertLoggedIn(recorder, Users.getLogin_userName());
        assertTrue(Users.getLogin_userName().startsWith("o"));
    }

    /** Resets the phone account's password to newpass9 by texted code, which leads on to the account login page (with the WeChat button). */
    private static Fragment loginPageAfterReset(LoginDialogDefault dialog, String phone) {
        // Flag 3 is set before the reset so the page it ends on shows the WeChat button, then
        // cleared.
        ElneraSDK.showThirdLoginBtn(3);
        Fragment login = resetPassword(dialog, phone, "newpass9");
        ElneraSDK.btnFlags.clear();
        return login;
    }
}
