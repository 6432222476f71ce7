/*
 * Checks ElneraSDK.updateVersion against the versions ElneraStubServer offers. offer() sets the
 * offered version and its forced flag, starts a check from version 1.0 and returns the AlertDialog
 * that appears. A declined optional offer and a check with no update end in versionReqFinish; a
 * forced offer downloads update<version>.apk under DownFileTask.getPath and starts the installer.
 * Offering the same version again installs the saved file at once. Each test uses a unique version
 * so no download is left over from another test.
 */
package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.unique;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elnera.sdk.ElneraTestSupport.Recorder;
import com.elnera.sdk.util.DownFileTask;
import com.elnera.stub.ElneraStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** Checks for an update from version 1.0 and waits for the offer. */
	private static AlertDialog offer(Activity game, Recorder recorder, String version, boolean forced) {
		// Kept so the wait below notices a new dialog even when an earlier test left one behind.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ElneraStubServer.offerUpdate(version, forced);
		ElneraSDK.updateVersion(game, "1.0", recorder);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The offer's message is the new version after a fixed prefix.
		assertEquals("新版本 " + version, shadowOf(dialog).getMessage());
		return dialog;
	}

	private static boolean cancelShown(AlertDialog dialog) {
		// The cancel choice counts as shown only while the negative button is VISIBLE; a forced
		// offer hides it.
		return dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aVersionNameWithASpaceEndsTheCheckInVersionReqFinish() {
		Activity game = startGame();
		Recorder recorder = new Recorder();
		// A version name with a space still ends the check in versionReqFinish rather than
		// hanging.
		ElneraSDK.updateVersion(game, "1.0 beta", recorder);
		waitFor(() -> recorder.has("versionReqFinish"));
	}

	@Test
	public void optionalUpdateCanBeDeclinedAndEndsInVersionReqFinish() {
		Activity game = startGame();
		Recorder recorder = new Recorder();
		// The unique suffix gives each run a version with no earlier download.
		AlertDialog dialog = offer(game, recorder, "2." + unique(""), false);
		assertTrue(cancelShown(dialog));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Declining leaves versionReqFinish as the only recorded call.
		assertEquals("[versionReqFinish()]", recorder.calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateDownloadsWithItsProgressAndOpensTheInstaller() {
		Activity game = startGame();
		String version = "3." + unique("");
		AlertDialog dialog = offer(game, new Recorder(), version, true);
		assertFalse(cancelShown(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// peek leaves the intent in place so getNextStartedActivity below can pop it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		File apk = new File(DownFileTask.getPath(game) + "update" + version + ".apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file is expected to hold the server's line repeated 1024 times: for version 3.7 the
		// line is 20 characters, so 20480 bytes.
		assertEquals(("stand-in update " + version + "\n").length() * 1024, apk.length());
		// The progress shows the size fetched of the whole.
		waitFor(() -> update.myTextView.getText().toString().matches("(\\d+\\.\\d\\dK)/\\1"));

		// Offered again, the finished download is installed at once.
		offer(game, new Recorder(), version, true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs the posted work so the toast and the install intent exist before they are
		// checked.
		idle();
		assertEquals("已经检测到上次下载的更新内容", ShadowToast.getTextOfLatestToast());
		assertEquals(apk.getPath(), shadowOf(game).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void failedDownloadSaysSoAndLeavesNoFileToInstall() {
		Activity game = startGame();
		String version = "4." + unique("");
		AlertDialog dialog = offer(game, new Recorder(), version, true);
		// The server has moved on to another version: the offered file is gone.
		ElneraStubServer.offerUpdate(version + "1", true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载失败，请检查网络后重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download leaves no partial file that a later offer could install.
		assertFalse(new File(DownFileTask.getPath(game) + "update" + version + ".apk").exists());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void noUpdateEndsInVersionReqFinish() {
		Activity game = startGame();
		Recorder recorder = new Recorder();
		// A null version means the server offers nothing, so no dialog appears.
		ElneraStubServer.offerUpdate(null, false);
		ElneraSDK.updateVersion(game, "1.0", recorder);
		waitFor(() -> recorder.has("versionReqFinish"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
