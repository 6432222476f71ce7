package com.beldaza.example.csmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldaza.MainApplication;
import com.beldaza.stub.StatsCollector;
import com.cs.master.callback.CSMasterCallBack;
import com.cs.master.entity.CSMasterErrorInfo;
import com.cs.master.entity.user.CSMasterGotUserInfo;
import com.elnera.stub.ElneraStubServer;
import com.lib.csmaster.sdk.CSMasterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start under the CS Master host: the game's splash (CSMasterGameSplash) hands over to the game's
 * activity, where the host builds CSMasterSDK and starts it (initSdk); then the game's login call
 * arrives and the host passes it on with CSMasterSDK.login, which opens the Elnera login screen
 * (against the stand-in Elnera server). Run with: mvn -q test -Dtest=CSMasterRunner
 */
@RunWith(RobolectricTestRunner.class)
public class CSMasterRunner {

    @Test
    public void start() throws Exception {
        StatsCollector.start();
        Activity splash = Robolectric.buildActivity(CSMasterGameSplash.class).setup().get();
        // A single 2000 ms idle, where StartRunner steps in a loop. The splash must hand over
        // within it, or next is null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("CSMasterRunner: splash handed over to " + next.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(CSMasterGameActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ElneraStubServer.start(MainApplication.getInstance().getPropertiesByKey("AppId"),
                MainApplication.getInstance().getPropertiesByKey("AppKey"));
        // Both callbacks only print, and nothing checks which one ran. The loop below waits for an
        // activity start, not for this callback.
        CSMasterSDK.getInstance().login(game, new CSMasterCallBack<CSMasterGotUserInfo>() {
            public void onSuccess(CSMasterGotUserInfo user) {
                System.out.println("CSMasterRunner: logged in as " + user.getUserName());
            }

            public void onFailed(CSMasterErrorInfo errorInfo) {
                System.out.println("CSMasterRunner: login failed " + errorInfo.getCode());
            }
        });
        // Uses the same budget as StartRunner: 400 steps of 50 ms looper time, each with a 10 ms
        // real sleep.
        for (int ms = 0; ms < 20000 && shadowOf(game).peekNextStartedActivity() == null; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // If no activity started within the budget, getNextStartedActivity returns null and this
        // line throws.
        System.out.println("CSMasterRunner: login opened " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
