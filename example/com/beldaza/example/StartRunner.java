/*
 * Drives the app end to end on Robolectric's main looper, with native graphics so a real view can
 * be drawn into a bitmap. The splash is built from a launcher intent and the clock is advanced
 * until it finishes. Its started intent is then replayed into GameActivity, login is asked of
 * MainApplication, and the clock is advanced again until the game starts another activity. That
 * intent builds the login screen, which is drawn and written out. Each hand-over reads the intent
 * the previous activity started, so a stage that starts none leaves next null and the following
 * getComponent call throws.
 */
package com.beldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.beldaza.MainApplication;
import com.beldaza.SplashActivity;
import com.beldaza.stub.StatsCollector;
import com.elnera.sdk.LoginDialogDefault;
import com.elnera.stub.ElneraStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app from its launcher, SplashActivity, follows the hand-over to the game's
 * activity, logs in there (against the stand-in Elnera server) and writes the Elnera login screen to
 * target/start.png. Run with: mvn -q test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        // Started before any activity is built.
        StatsCollector.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances simulated time in 16 ms steps until the splash finishes, giving up after 3000
        // ms. For example, a splash that finishes at 1000 ms ends the loop after 63 steps (63 × 16
        // = 1008).
        for (int ms = 0; ms < 3000 && !splash.isFinishing(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("StartRunner: splash handed over to " + next.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The game logs in: the Elnera login screen opens after its handshake with the stand-in server.
        ElneraStubServer.start(MainApplication.getInstance().getPropertiesByKey("AppId"),
                MainApplication.getInstance().getPropertiesByKey("AppKey"));
        // The server above is started with the AppId and AppKey the app itself reads, and this
        // happens before login is called.
        MainApplication.getInstance().login();
        // Each step advances the main looper by 50 ms and also sleeps 10 ms of real time, for at
        // most 400 steps (20000 / 50). peek leaves the intent in place, so getNextStartedActivity
        // below still returns it.
        for (int ms = 0; ms < 20000 && shadowOf(game).peekNextStartedActivity() == null; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        next = shadowOf(game).getNextStartedActivity();
        System.out.println("StartRunner: login opened " + next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginDialogDefault.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("StartRunner: screen written to " + png.getAbsolutePath());
    }
}
