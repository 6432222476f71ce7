/*
 * Checks the web pages the SDK opens: WebViewActivity from openUrl, GameCenterActivity, and the
 * login dialog's rank list, forum and official-site fragments. Addresses are read from
 * Robolectric's WebView shadow, whose WebViewClient calls the tests make themselves. page() builds
 * the game's addresses from the elnera.g.url system property and ElneraSDK.iGameMark. Leaving a
 * screen is checked through the recorder's webviewFinish or backToGame call and isFinishing.
 */
package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.next;
import static com.elnera.sdk.ElneraTestSupport.openLogin;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.view;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static com.elnera.sdk.ElneraTestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.elnera.sdk.ElneraTestSupport.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/** The g. host's address of the game's page of that name. */
	private static String page(String name) {
		return System.getProperty("elnera.g.url") + "/web/" + ElneraSDK.iGameMark + "/" + name;
	}

	private static String loaded(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void openUrlShowsThePageAndReportsWebviewFinishOnLeaving() {
		Activity game = startGame();
		Recorder recorder = new Recorder();

		ElneraSDK.openUrl(game, page("bbs"), recorder);
		WebViewActivity activity = next(game, WebViewActivity.class);
		WebView web = view(activity, "gameWebView");
		assertEquals(page("bbs"), loaded(web));
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The shadow WebView loads nothing itself, so the test calls onPageFinished to make the
		// loading dialog close.
		shadowOf(web).getWebViewClient().onPageFinished(web, page("bbs"));
		idle();
		assertFalse(loading.isShowing());

		// A link opens inside; back returns to the page before, then leaves.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page("gift")));
		assertEquals(page("gift"), loaded(web));
		// While the view has history, the back icon only calls goBack once and reports nothing.
		shadowOf(web).setCanGoBack(true);
		view(activity, "webview_back").performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(recorder.calls.isEmpty());
		shadowOf(web).setCanGoBack(false);
		// With no history left, back leaves the page and reports webviewFinish.
		activity.onBackPressed();
		assertEquals("[webviewFinish()]", recorder.calls.toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPageTheSystemRecreatesAfterItsProcessDiedShowsItsAddressAndBackLeaves() {
		Activity game = startGame();
		ElneraSDK.openUrl(game, page("bbs"), new Recorder());
		Intent kept = shadowOf(game).getNextStartedActivity();
		// Cleared callback and a saved Bundle make the activity be rebuilt as after a process
		// death; it must still load the address from its intent and leave on back.
		WebViewActivity._callback = null; // the new process: the game has given no callback yet
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, kept).setup(new Bundle()).get();
		assertEquals(page("bbs"), loaded(view(activity, "gameWebView")));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gameCentreOpensOnTheGHostsAddressesAndGoesBackToTheGame() {
		Activity game = startGame();
		Recorder recorder = new Recorder();

		GameCenterActivity.startMe(game, null, 6, recorder);
		GameCenterActivity centre = Robolectric.buildActivity(GameCenterActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		WebView web = view(centre, "gamewebview");
		// The first page loads asynchronously, so the test waits for it.
		waitFor(() -> page("gamecenter").equals(loaded(web)));
		// The buttons load pages whose names differ from their ids: bbs loads gift, online loads
		// question, gamecenter loads bbs.
		view(centre, "bbs").performClick();
		assertEquals(page("gift"), loaded(web));
		view(centre, "online").performClick();
		assertEquals(page("question"), loaded(web));
		view(centre, "gamecenter").performClick();
		assertEquals(page("bbs"), loaded(web));

		view(centre, "gamecenterback").performClick();
		assertEquals("[backToGame()]", recorder.calls.toString());
		assertTrue(centre.isFinishing());
	}

	@Test
	public void loginHeaderOpensRankListForumAndOfficialSiteAndEachGoesBackToTheLogin() {
		Activity game = startGame();
		LoginDialogDefault dialog = openLogin(game, new Recorder());
		Fragment login = waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class);
		// The header's addresses arrive from the server; index 4 of needUrl must hold the forum
		// page before the forum button can open it.
		waitFor(() -> LoginDialogDefault.needUrl != null && page("bbs").equals(LoginDialogDefault.needUrl[4]));

		view(dialog, "openList").performClick();
		Fragment rank = waitForFragment(dialog, RankListFragment.class);
		assertEquals("https://game.example/test/rankList", loaded(view(rank, "gameWebView")));
		// Opening the rank list also shows a toast.
		assertEquals("亲，请登录后在悬浮窗图标-更多游戏下载", ShadowToast.getTextOfLatestToast());
		view(rank, "webview_back").performClick();
		// Back returns to the very fragment instance shown before, not a new one.
		assertTrue(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class) == login);

		view(dialog, "gameForum").performClick();
		Fragment forum = waitForFragment(dialog, GameForumFragment.class);
		assertEquals(page("bbs"), loaded(view(forum, "gameWebView")));
		view(forum, "webview_close").performClick();
		// The forum's close icon and the other screens' back icons all return to the register
		// fragment.
		waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class);

		view(dialog, "officialWebsite").performClick();
		Fragment site = waitForFragment(dialog, OfiicialWebViewFragment.class);
		assertEquals("http://www.portal.example/", loaded(view(site, "gameWebView")));
		view(site, "webview_back").performClick();
		waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class);
	}
}
