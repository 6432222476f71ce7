package com.beldaza.utils;

import static com.beldaza.sdk.GameSdkObjectTest.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.beldaza.stub.StatsCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZQBugUtilsTest {

    @Test
    public void aCrashIsUploadedAndTheAcceptedUploadEndsTheProcess() throws Exception {
        StatsCollector.start();
        final String crash = "crash" + System.nanoTime();
        // The collector accepts with "", on which ZQBugUtils ends the process: its System.exit is
        // refused here so that the test's JVM lives on.
        final BlockingQueue<Integer> exits = new ArrayBlockingQueue<Integer>(1);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission passes, so installing this manager only changes what happens
            // on exit.
            public void checkPermission(Permission permission) {
            }

            public void checkPermission(Permission permission, Object context) {
            }

            public void checkExit(int status) {
                // Record the status before refusing, so the test can see which exit code was asked
                // for. The queue holds one, so a second exit would not be recorded.
                exits.offer(status);
                throw new SecurityException("exit refused in the test");
            }
        });
        try {
            Thread game = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException(crash);
                }
            });
            game.start();
            // The uncaught-exception handler runs on the dying thread, so join returns only after
            // the handler has run.
            game.join();
            assertTrue(report("/SdkError", "act_error_msg", crash).getString("act_error_msg")
                    .startsWith("java.lang.IllegalStateException: " + crash));
            // poll gives null after 10 s without an exit, which fails the check. Exit status 10 is
            // expected.
            assertEquals(Integer.valueOf(10), exits.poll(10, TimeUnit.SECONDS));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Put the old manager back so later tests in this JVM can exit normally.
            System.setSecurityManager(previous);
        }
    }
}
