package com.elnera.sdk;

import static com.elnera.sdk.ElneraTestSupport.idle;
import static com.elnera.sdk.ElneraTestSupport.next;
import static com.elnera.sdk.ElneraTestSupport.registerAndLogin;
import static com.elnera.sdk.ElneraTestSupport.startGame;
import static com.elnera.sdk.ElneraTestSupport.view;
import static com.elnera.sdk.ElneraTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.elnera.sdk.ElneraTestSupport.Recorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The float button's fade is read from its background's paint, which only native graphics keep. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloatWindowsTest {

	/** A press on the float button at (x, y), released there after the given time. */
	private static void press(float x, float y, long heldMs) {
		// Taps closer than 800 ms apart count as one (FloatWindows.MyUtils.isFastDoubleClick).
		try {
			// The wait is real time, so each press adds 800 ms to the test.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, x, y);
		// The up event reuses the down time, so the pair forms one gesture held for heldMs.
		touch(MotionEvent.ACTION_UP, t, t + heldMs, x, y);
		idle();
	}

	private static void touch(int action, long down, long at, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		FloatWindows.menubtn.dispatchTouchEvent(e);
		// Obtained events go back to the pool once dispatched.
		e.recycle();
	}

	private static String loadedUrl(Activity page) {
		return shadowOf((WebView) view(page, "gameWebView")).getLastLoadedUrl();
	}

	private static boolean shown(View v) {
		// Pending window adds and removes run first. A null view counts as not shown.
		idle();
		return v != null && v.isAttachedToWindow();
	}

	@Test
	public void floatButtonShowsDragsSnapsAndOpensEachMenuEntry() {
		Activity game = startGame();
		Recorder recorder = new Recorder();
		// The personal-centre entry opens only for a logged-in account; the next test checks the
		// case without a login.
		registerAndLogin(game, recorder, "pass1234");

		// Arguments 0, false give TOP|LEFT here, while 1, true in the next test give TOP|RIGHT.
		ElneraSDK.viewFloatMenu(game, 0, false, recorder);
		ImageButton button = FloatWindows.menubtn;
		assertTrue(shown(button));
		assertEquals(Gravity.TOP | Gravity.LEFT, FloatWindows.param_menu.gravity);

		// Dragged to the right half and released: it snaps to the right edge.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 10, 10);
		touch(MotionEvent.ACTION_MOVE, t, t + 100, 250, 200);
		// While the finger moves the button only follows it. The snap comes on release.
		assertEquals(230, FloatWindows.param_menu.x);
		touch(MotionEvent.ACTION_UP, t, t + 400, 250, 200);
		// The release at x 250 is in the right half, so x becomes screenWidth - menuBtnWidth. y
		// keeps the 180 it had during the drag.
		assertEquals(FloatWindows.screenWidth - FloatWindows.menuBtnWidth, FloatWindows.param_menu.x);
		assertEquals(180, FloatWindows.param_menu.y);
		assertFalse(FloatWindows.isMenuOpenShowing());

		// A tap opens the menu; another tap while it is open adds no second one.
		press(290, 200, 50);
		ImageButton hide = FloatWindows.closehide;
		assertTrue(shown(hide) && shown(FloatWindows.gamebbs) && shown(FloatWindows.gamemore));
		press(290, 200, 50);
		// The same instance shows that no second menu was built.
		assertSame(hide, FloatWindows.closehide);

		// Forum: the g. host's bbs address.
		String bbs = System.getProperty("elnera.g.url") + "/web/" + ElneraSDK.iGameMark + "/bbs";
		// needUrl arrives from a request answered off the main thread, and its index 4 holds the
		// forum address. Clicking before then would load another URL.
		waitFor(() -> FloatWindows.needUrl != null && bbs.equals(FloatWindows.needUrl[4]));
		FloatWindows.gamebbs.performClick();
		assertEquals(bbs, loadedUrl(next(game, WebViewActivity.class)));
		// More: the rank list.
		FloatWindows.gamemore.performClick();
		assertEquals("http://time.gameportal.example/test/rankList", loadedUrl(next(game, WebViewActivity.class)));
		// Personal centre: the account's screen, and the menu folds.
		FloatWindows.gamecenter.performClick();
		next(game, PersonalActivity.class);
		assertFalse(shown(hide));
		// Folding the menu leaves the button usable.
		assertTrue(button.isEnabled());

		ElneraSDK.closeFloatMenu();
		assertFalse(shown(button));
	}

	@Test
	public void closeFloatMenuAndTheHideEntryRemoveItAndAShakeBringsItBack() throws Exception {
		Activity game = startGame();
		Recorder recorder = new Recorder();
		// The device's accelerometer; a fresh process has no shake listener yet.
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// mShake is static. Clearing it makes viewFloatMenu set up a listener on this test's
		// sensor manager rather than keep one left in the class loader.
		Field shake = ElneraSDK.class.getDeclaredField("mShake");
		shake.setAccessible(true);
		shake.set(null, null);

		ElneraSDK.viewFloatMenu(game, 1, true, recorder);
		assertTrue(shown(FloatWindows.menubtn));
		assertEquals(Gravity.TOP | Gravity.RIGHT, FloatWindows.param_menu.gravity);
		ElneraSDK.closeFloatMenu();
		assertFalse(shown(FloatWindows.menubtn));

		// The earth's pull alone is no shake; a hard one vibrates and shows the button again.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		assertFalse(shown(FloatWindows.menubtn));
		// The magnitude here is about 27.3 (the square root of 625 + 25 + 96).
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 5, 9.8f}).build());
		assertTrue(shown(FloatWindows.menubtn));
		// The vibration lasts 200 ms.
		assertEquals(200, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// Without a login the personal centre only says so, and the menu folds.
		ElneraSDK.loginOut(game, recorder);
		press(300, 10, 50);
		FloatWindows.gamecenter.performClick();
		assertEquals("请登录后重试", ShadowToast.getTextOfLatestToast());
		// No activity was started.
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(FloatWindows.isMenuOpenShowing());

		// The menu's hide entry removes the button and the menu.
		press(300, 10, 50);
		ImageButton hide = FloatWindows.closehide;
		assertTrue(shown(hide));
		hide.performClick();
		assertFalse(shown(hide));
		assertFalse(shown(FloatWindows.menubtn));
		assertTrue(FloatWindows.isCloseFloatWindow);
	}

	@Test
	public void dropOnTheDeleteAreaRemovesItAndShownAgainItFadesThenHalfHidesIntoAnArrowThatBringsItBack() {
		Activity game = startGame();
		ElneraSDK.viewFloatMenu(game, 0, true, new Recorder());
		// A drag shows the delete area, its image at the bottom centre that takes the drop; the text
		// turns orange over it and the drop there removes the button.
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 20, 10);
		touch(MotionEvent.ACTION_MOVE, t, t + 100, 100, 100);
		FloatWindowDeleteView delete = FloatWindows.mDeleteWindow;
		assertTrue(shown(delete));
		int[] at = new int[2];
		delete.getImageView().getLocationOnScreen(at);
		// The image is centred across the screen.
		assertEquals(FloatWindows.screenWidth / 2, at[0] + delete.getImageView().getWidth() / 2);
		assertEquals(Color.WHITE, delete.getTextView().getCurrentTextColor());
		// Ten pixels above the bottom edge falls on the delete image.
		float x = FloatWindows.screenWidth / 2f, y = FloatWindows.screenHeight - 10;
		touch(MotionEvent.ACTION_MOVE, t, t + 200, x, y);
		assertEquals(Color.rgb(229, 123, 0), delete.getTextView().getCurrentTextColor());
		touch(MotionEvent.ACTION_UP, t, t + 300, x, y);
		assertFalse(shown(delete));
		assertFalse(shown(FloatWindows.menubtn));

		ElneraSDK.viewFloatMenu(game, 0, true, new Recorder());
		ImageButton button = FloatWindows.menubtn;
		assertTrue(shown(button));
		// The button is shown at full alpha, then drops to 80 after 1.6 s with no touch.
		assertEquals(255, button.getBackground().getAlpha());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(80, button.getBackground().getAlpha());

		// At 3.1 s without a touch the button gives way to the arrow. It sits LEFT because the
		// button was on the left edge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ImageButton arrow = FloatWindows.hideMenuBtn;
		assertFalse(shown(button));
		assertTrue(shown(arrow));
		assertEquals(Gravity.LEFT, FloatWindows.param_hideMenu.gravity);

		arrow.performClick();
		assertFalse(shown(arrow));
		assertTrue(shown(FloatWindows.menubtn));

		// Dropped past the bottom on the left half: it snaps to the left edge, inside the screen.
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 20, 20);
		// A touch brings back full alpha.
		assertEquals(255, FloatWindows.menubtn.getBackground().getAlpha());
		// 600 lies past the bottom, so y is clamped to screenHeight - menuBtnHeigh, and x goes to
		// 0 for the left half.
		touch(MotionEvent.ACTION_MOVE, t, t + 100, 100, 600);
		touch(MotionEvent.ACTION_UP, t, t + 400, 100, 600);
		assertEquals(0, FloatWindows.param_menu.x);
		assertEquals(FloatWindows.screenHeight - FloatWindows.menuBtnHeigh, FloatWindows.param_menu.y);

		// Released 20 px inside the button, whose window top is at 300 (its window hands the event over
		// in its own coordinates); the game takes a tap of its own before the half-hide 3 s later, and
		// the arrow keeps the button's height.
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 20, 320);
		MotionEvent up = MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 20, 320, 0);
		up.offsetLocation(0, -300);
		FloatWindows.menubtn.dispatchTouchEvent(up);
		up.recycle();
		MotionEvent tap = MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 200, 100, 0);
		// The game's tap lands at t + 500, after the release.
		game.getWindow().getDecorView().dispatchTouchEvent(tap);
		tap.recycle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(shown(FloatWindows.hideMenuBtn));
		// With no vertical gravity, y counts from the centre. On an 800 px screen with a 100 px
		// button, 300 - 350 = -50 puts the arrow's top at 350 - 50 = 300.
		assertEquals(300 - (FloatWindows.screenHeight - FloatWindows.menuBtnHeigh) / 2, FloatWindows.param_hideMenu.y);

		ElneraSDK.closeFloatMenu();
		assertFalse(shown(FloatWindows.menubtn));
	}
}
