package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.elnera.sdk.ElneraTestSupport.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitAndAnimationTest {

	@Test
	public void exitConfirmAndCancelEachReachTheirCallback() {
		Activity game = startGame();
		Recorder recorder = new Recorder();

		ElneraSDK.exitGame(game, recorder);
		// This is the dialog that exitGame just showed.
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.findViewById(MResource.getIdByName(game, "id", "cancle")).performClick();
		assertEquals("[exitGameCancel()]", recorder.calls.toString());
		assertFalse(alert.isShowing());

		// Both rounds use one recorder, so the list accumulates the calls in order.
		ElneraSDK.exitGame(game, recorder);
		ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(game, "id", "ok")).performClick();
		assertEquals("[exitGameCancel(), exitGameFinish()]", recorder.calls.toString());
	}

	@Test
	public void welcomeAnimationEndsInAnimationFinish() {
		Activity game = startGame();
		Recorder recorder = new Recorder();

		ElneraSDK.playAnimation(game, recorder);
		// The window gains focus once shown, which Robolectric leaves to the test.
		LoginAnimation animation = Robolectric.buildActivity(LoginAnimation.class,
				shadowOf(game).getNextStartedActivity()).setup().windowFocusChanged(true).get();
		// Nothing is reported until the looper's clock moves on.
		assertTrue(recorder.calls.isEmpty());
		// Moves the main looper 2 s on so the animation's delayed steps run and it ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("[animationFinish()]", recorder.calls.toString());
		assertTrue(animation.isFinishing());
	}
}
