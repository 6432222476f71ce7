/*
 * Drives the personal centre through Robolectric against ElneraStubServer. login() starts the
 * game, registers and logs in an account, calls enterPersonCenter and builds the PersonalActivity
 * from the intent the game started, kept in centre. Each test clicks views found by id name, fills
 * fields with type and polls with waitFor for the server's asynchronous answers, reading SMS codes
 * back from ElneraStubServer.lastSmsCode. bindPhone and logOutAndIn are steps several tests share.
 * After a child screen finishes, centre is paused and resumed before its text views are checked.
 */
package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldaza.example.GameActivity;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.stub.ElneraStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre, entered through ElneraSDK.enterPersonCenter after a login on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {
	/**
	 * Collects the SDK's callback calls for this test's login, so tests can ask it with has(...)
	 * whether a call such as loginOutFinish or backToGame arrived.
	 */
	private final Recorder recorder = new Recorder();
	private GameActivity game;
	/**
	 * The name registerAndLogin returned for the account it created with password secret1;
	 * logOutAndIn logs in with it again and the email test builds its address from it.
	 */
	private String account;
	private ActivityController<PersonalActivity> centre;

	@Before
	public void login() {
		game = startGame();
		account = registerAndLogin(game, recorder, "secret1");
		ElneraSDK.enterPersonCenter(game, recorder);
		// getNextStartedActivity pops the intent enterPersonCenter started, and setup() takes the
		// centre through create, start and resume, so each test begins on a shown centre.
		centre = Robolectric.buildActivity(PersonalActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private static String newPhone() {
		// Puts 139 in front of the number unique("") returns, padded to eight digits: if it
		// returns 42 the phone is 13900000042, eleven digits. parseInt throws if unique returns
		// anything but digits.
		return String.format("139%08d", Integer.parseInt(unique("")));
	}

	/**
	 * Reads the text of a centre view by its id name; the cast fails if that view is not a
	 * TextView.
	 */
	private String shown(String idName) {
		return ((TextView) view(centre.get(), idName)).getText().toString();
	}

	/** Binds a new phone on the BindPhoneActivity that `from` started, with the code the stand-in sent. */
	private String bindPhone(Activity from) {
		// The bind screen may be started by the centre or, after an unbind, by the
		// UnBindPhoneActivity, so the starting activity is a parameter.
		BindPhoneActivity bind = waitForNext(from, BindPhoneActivity.class);
		String phone = newPhone();
		type(view(bind, "bindnum"), phone);
		view(bind, "phone_yzm_button").performClick();
		// The code is sent asynchronously; until the server has recorded it, lastSmsCode gives
		// null and there would be nothing to type.
		waitFor(() -> ElneraStubServer.lastSmsCode(phone) != null);
		type(view(bind, "phone_yzm_text"), ElneraStubServer.lastSmsCode(phone));
		view(bind, "bindPhone_submit").performClick();
		// The screen finishes only once the server has accepted the bind, so this also waits for
		// the binding itself.
		waitFor(bind::isFinishing);
		// Pausing and resuming the centre lets it show the new phone before callers read
		// bindphonetext.
		centre.pause().resume();
		return phone;
	}

	/** Logs out from the centre and logs in again on the login screen with the account's password. */
	private void logOutAndIn(String password) {
		view(centre.get(), "logOut").performClick();
		// A fresh recorder, so the wait below sees only this login's answer and not the one from
		// login().
		Recorder again = new Recorder();
		LoginDialogDefault dialog = openLogin(game, again);
		// The login dialog opens on the register fragment; this tab switches to the account and
		// password form.
		view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
		SyLoginDialogDefaultFrament login = waitForFragment(dialog, SyLoginDialogDefaultFrament.class);
		type(view(login, "defaultAccount"), account);
		type(view(login, "defaultPassword"), password);
		view(login, "defaultLogin").performClick();
		// Returns only once a successful loginFinish has been recorded, so a wrong password makes
		// the test time out here.
		waitFor(() -> again.has("loginFinish(true"));
	}

	@Test
	public void bindsAPhoneWithTheCodeSentAndShowsItMasked() {
		view(centre.get(), "bindPhoneNum").performClick();
		String phone = bindPhone(centre.get());
		// Only the first three and the last two digits stay visible: 13900000042 is shown as
		// 139******42.
		assertEquals(phone.substring(0, 3) + "******" + phone.substring(9), shown("bindphonetext"));
	}

	@Test
	public void aPhoneBoundOnThePhoneBindScreenKeepsTheRememberedLogin() {
		// Mode 0 is MODE_PRIVATE; the password remembered at login is read before the bind so it
		// can be compared afterwards.
		SharedPreferences last = game.getSharedPreferences("lastLoginInfo", 0);
		String password = last.getString("password", "");
		PhoneBindActivity.startMe(game);
		PhoneBindActivity bind = next(game, PhoneBindActivity.class);
		String phone = newPhone();
		type(view(bind, "bind_phone_num"), phone);
		view(bind, "bind_phone_get_code").performClick();
		waitFor(() -> ElneraStubServer.lastSmsCode(phone) != null);
		type(view(bind, "bind_phone_code"), ElneraStubServer.lastSmsCode(phone));
		view(bind, "bind_phone_ok").performClick();
		waitFor(bind::isFinishing);
		assertEquals(phone, Users.getPhone());
		// Binding a phone on this screen must leave the remembered account name and password as
		// they were.
		assertEquals(account, last.getString("name", ""));
		assertEquals(password, last.getString("password", ""));
	}

	@Test
	public void bindsAnEmailAfterRefusingAMalformedOne() {
		view(centre.get(), "bindEmail").performClick();
		BindEmailActivity bind = next(centre.get(), BindEmailActivity.class);
		// The address has no @, so it is refused at once by a toast, with no server round trip;
		// hence no waitFor before the assert.
		type(view(bind, "bindmail"), "ab.example.com");
		view(bind, "mail_submit").performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		// Built from the account name so each run binds a different address.
		String mail = account + "@mail.example.cn";
		type(view(bind, "bindmail"), mail);
		view(bind, "mail_submit").performClick();
		waitFor(bind::isFinishing);
		centre.pause().resume();
		assertEquals(mail, shown("bindmailboxtext"));
	}

	@Test
	public void changesThePasswordOnlyWithTheRightOldOneAndTheNewOneLogsIn() {
		view(centre.get(), "modifyPassword").performClick();
		ModifyPwdActivity modify = next(centre.get(), ModifyPwdActivity.class);
		type(view(modify, "oldPwd"), "wrong1");
		type(view(modify, "newPwd"), "secret2");
		view(modify, "modify_pwd_submit").performClick();
		// The wrong old password is refused by the server, so the toast comes asynchronously and
		// the screen stays open for a second try.
		waitFor(() -> "旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(view(modify, "oldPwd"), "secret1");
		view(modify, "modify_pwd_submit").performClick();
		waitFor(modify::isFinishing);
		// Logging in with secret2 proves the server took the new password.
		logOutAndIn("secret2");
	}

	@Test
	public void unbindsThePhoneWithItsCodeThenBindsANewOne() {
		view(centre.get(), "bindPhoneNum").performClick();
		String old = bindPhone(centre.get());
		// With a phone now bound, the same button opens the unbind screen instead of the bind
		// screen.
		view(centre.get(), "bindPhoneNum").performClick();
		UnBindPhoneActivity unbind = next(centre.get(), UnBindPhoneActivity.class);
		view(unbind, "un_phone_yzm_button").performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The unbind needs the code sent to the old number.
		type(view(unbind, "un_phone_yzm_text"), ElneraStubServer.lastSmsCode(old));
		view(unbind, "un_BindPhone_submit").performClick();
		// A successful unbind starts a BindPhoneActivity from the unbind screen, which bindPhone
		// then completes.
		String phone = bindPhone(unbind);
		assertTrue(unbind.isFinishing());
		assertEquals(phone, Users.getPhone());
		assertEquals(phone.substring(0, 3) + "******" + phone.substring(9), shown("bindphonetext"));
	}

	@Test
	public void submitsRealNameDetailsAfterRefusingABadIdNumber() {
		view(centre.get(), "bindIdCard").performClick();
		// The real-name form is started from the game activity, not from the centre.
		UserBindActivity bind = next(game, UserBindActivity.class);
		type(view(bind, "userName"), "张三");
		// The last character Y is refused by RegisterCheck.isIdCard; the same number ending in X
		// is accepted.
		type(view(bind, "userID"), "11010119900307123Y");
		view(bind, "userOK").performClick();
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		type(view(bind, "userID"), "11010119900307123X");
		view(bind, "userOK").performClick();
		waitFor(bind::isFinishing);
		// After the server accepts the details, Users holds the auth result "3".
		assertEquals("3", Users.getAuthresult());
	}

	@Test
	public void logsOutFromTheCentre() {
		view(centre.get(), "logOut").performClick();
		assertTrue(recorder.has("loginOutFinish"));
		assertTrue(centre.get().isFinishing());
		// Logging out clears the login token to an empty string.
		assertEquals("", Users.getLogin_tocken());
		ElneraSDK.enterPersonCenter(game, recorder);
		// With no login, enterPersonCenter only shows a toast and starts no activity.
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	// The rules and error paths the jobs rest on.

	@Test
	public void aPhoneBindIsRefusedForAMalformedNumberOrAWrongCode() {
		view(centre.get(), "bindPhoneNum").performClick();
		BindPhoneActivity bind = next(centre.get(), BindPhoneActivity.class);
		// Ten digits, one short, so the number is refused before any code is sent, as the null
		// lastSmsCode checks.
		type(view(bind, "bindnum"), "1390000000");
		view(bind, "phone_yzm_button").performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(ElneraStubServer.lastSmsCode("1390000000"));
		String phone = newPhone();
		type(view(bind, "bindnum"), phone);
		view(bind, "phone_yzm_button").performClick();
		waitFor(() -> ElneraStubServer.lastSmsCode(phone) != null);
		// Appending a 9 makes the code wrong while the number itself stays valid.
		type(view(bind, "phone_yzm_text"), ElneraStubServer.lastSmsCode(phone) + "9");
		view(bind, "bindPhone_submit").performClick();
		waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		// A refused bind leaves no phone in Users.
		assertEquals("", Users.getPhone());
	}

	@Test
	public void anExpiredLoginClearsTheKeysUntilTheNextLogin() {
		// The server now treats this token as expired, so the next account request is answered
		// with the login-expired toast.
		ElneraStubServer.expireToken(Users.getLogin_tocken());
		view(centre.get(), "modifyPassword").performClick();
		ModifyPwdActivity modify = next(centre.get(), ModifyPwdActivity.class);
		type(view(modify, "oldPwd"), "secret1");
		type(view(modify, "newPwd"), "secret2");
		view(modify, "modify_pwd_submit").performClick();
		waitFor(() -> "登录已失效，请退出重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		// The expired answer cleans the stored handshake keys, which AccessTokenKeeper reports
		// through getInitState.
		assertFalse(new AccessTokenKeeper(game).getInitState());
		assertFalse(modify.isFinishing());
		logOutAndIn("secret1");
		// A fresh login stores the keys again.
		assertTrue(new AccessTokenKeeper(game).getInitState());

		ElneraStubServer.expireToken(Users.getLogin_tocken());
		// The same expired answer on the real-name form, which unlike the password screen finishes
		// after it.
		UserBindActivity.startMe(game);
		UserBindActivity bind = next(game, UserBindActivity.class);
		type(view(bind, "userName"), "张三");
		type(view(bind, "userID"), "11010119900307123X");
		view(bind, "userOK").performClick();
		waitFor(bind::isFinishing);
		assertEquals("登录已失效，请退出重新登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(new AccessTokenKeeper(game).getInitState());
	}

	/** Sends from the screen while the stand-in is down: the failure is shown and the wait dialog, if any, closes. */
	private void failsOffline(View send) {
		// The latest dialog and the toast count are taken before the click, so the wait sees only
		// the toast this send causes.
		Dialog before = ShadowDialog.getLatestDialog();
		int toasts = ShadowToast.shownToastCount();
		send.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		Dialog wait = ShadowDialog.getLatestDialog();
		// Passes if the send opened no new dialog, or if the one it opened has been closed.
		assertFalse(wait != before && wait.isShowing());
	}

	@Test
	public void aNetworkFailureOnAnAccountScreenIsShownAndClosesItsWaitDialog() {
		view(centre.get(), "bindPhoneNum").performClick();
		// A phone is bound first so the later bindPhoneNum click opens the unbind screen.
		bindPhone(centre.get());
		// Every send below fails while the server is offline; finally brings it back so later
		// tests are unaffected.
		ElneraStubServer.offline(true);
		try {
			view(centre.get(), "bindEmail").performClick();
			BindEmailActivity mail = next(centre.get(), BindEmailActivity.class);
			type(view(mail, "bindmail"), account + "@mail.example.cn");
			failsOffline(view(mail, "mail_submit"));
			view(centre.get(), "bindPhoneNum").performClick();
			UnBindPhoneActivity unbind = next(centre.get(), UnBindPhoneActivity.class);
			failsOffline(view(unbind, "un_phone_yzm_button"));
			type(view(unbind, "un_phone_yzm_text"), "123456");
			failsOffline(view(unbind, "un_BindPhone_submit"));
			PhoneBindActivity.startMe(game);
			PhoneBindActivity bind = next(game, PhoneBindActivity.class);
			type(view(bind, "bind_phone_num"), newPhone());
			failsOffline(view(bind, "bind_phone_get_code"));
			UserBindActivity.startMe(game);
			UserBindActivity realName = next(game, UserBindActivity.class);
			type(view(realName, "userName"), "张三");
			type(view(realName, "userID"), "11010119900307123X");
			failsOffline(view(realName, "userOK"));
			// The real-name form finishes after the network failure as well.
			waitFor(realName::isFinishing);
		} finally {
			ElneraStubServer.offline(false);
		}
	}

	@Test
	public void thePhoneBindAndRealNameScreensShowAFragmentTheyHold() {
		PhoneBindActivity.startMe(game);
		PhoneBindActivity bind = next(game, PhoneBindActivity.class);
		Fragment held = new Fragment();
		// The fragment is added hidden; idle() runs the pending transaction so showFragment finds
		// it by its tag.
		bind.getSupportFragmentManager().beginTransaction().add(held, "held").hide(held).commit();
		idle();
		// showFragment is static and takes the tag and the fragment to show.
		PhoneBindActivity.showFragment("held", held);
		idle();
		assertFalse(held.isHidden());
		UserBindActivity.startMe(game);
		UserBindActivity realName = next(game, UserBindActivity.class);
		Fragment heldToo = new Fragment();
		realName.getSupportFragmentManager().beginTransaction().add(heldToo, "held").hide(heldToo).commit();
		idle();
		UserBindActivity.showFragment("held", heldToo);
		idle();
		assertFalse(heldToo.isHidden());
	}

	@Test
	public void theBackIconOfAnAccountScreenReturnsToTheGameClosingTheCentre() {
		view(centre.get(), "bindEmail").performClick();
		BindEmailActivity bind = next(centre.get(), BindEmailActivity.class);
		// The back icon reports backToGame and closes both the email screen and the centre beneath
		// it.
		view(bind, "mail_gamecenterback").performClick();
		assertTrue(recorder.has("backToGame"));
		assertTrue(bind.isFinishing());
		assertTrue(centre.get().isFinishing());
	}

	@Test
	public void theRealNameFormClosesOnlyThroughItsConfirmDialog() {
		view(centre.get(), "bindIdCard").performClick();
		UserBindActivity bind = next(game, UserBindActivity.class);
		// onKeyDown returns true for back, so the key is consumed and the form stays open.
		assertTrue(bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		view(bind, "webview_close").performClick();
		// The close icon opens a confirm dialog instead of closing; its message is read through
		// the message id.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("若不实名认证将不能充值，是否关闭？",
				((TextView) confirm.findViewById(MResource.getIdByName(bind, "id", "message"))).getText().toString());
		// The negative button closes the dialog and keeps the form open.
		confirm.findViewById(MResource.getIdByName(bind, "id", "negativeButton")).performClick();
		assertFalse(confirm.isShowing() || bind.isFinishing());
		view(bind, "webview_back").performClick();
		// From the back icon, the positive button of the new dialog closes the form.
		ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(bind, "id", "positiveButton")).performClick();
		assertTrue(bind.isFinishing());
	}
}
