package com.elnera.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.beldaza.MainApplication;
import com.beldaza.example.GameActivity;
import com.elnera.stub.ElneraStubServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Test support: the game's activity on the stand-in Elnera server, waiting for the answers that
 * worker threads post to the main looper, moving between screens, and a login through the Elnera
 * login screen.
 */
public final class ElneraTestSupport {

    /**
     * The counter starts from the clock, so names differ between runs as well as within one. For
     * example, a start of 12345 gives "acct12346" first.
     */
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

    private ElneraTestSupport() {
    }

    /** Starts the stand-in server and the example game, whose initSdk feeds ElneraSDK.initformInfo. */
    public static GameActivity startGame() {
        return startGame(GameActivity.class);
    }

    /** Starts the game activity of the given class (one that starts the SDK), then the stand-in server. */
    public static <T extends Activity> T startGame(Class<T> type) {
        // setup takes the activity to resumed. idle then runs what it posted to the main looper
        // before the server starts with the app's AppId and AppKey.
        T game = Robolectric.buildActivity(type).setup().get();
        idle();
        ElneraStubServer.start(MainApplication.getInstance().getPropertiesByKey("AppId"),
                MainApplication.getInstance().getPropertiesByKey("AppKey"));
        return game;
    }

    /** A name no other test uses: the stand-in keeps its accounts for the whole run. */
    public static String unique(String prefix) {
        return prefix + serial.incrementAndGet();
    }

    /** Runs the main looper (moving its clock on) until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is wall time. The condition is checked first, so one that already holds
        // returns without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moving the looper's clock on lets delayed posts come due. The real sleep gives
            // worker threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that `from` asked for, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the list, so the next call sees the activity started after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The message is the class that was actually started.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for `from` to start an activity of the type, then starts it. */
    public static <T extends Activity> T waitForNext(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        // peek leaves the intent in place so that next() can take it.
        waitFor(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next(from, type);
    }

    /** The view of the given id name in the activity. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Activity activity, String idName) {
        // Ids are looked up by name at run time, and the failure message names the missing id.
        V v = (V) activity.findViewById(MResource.getIdByName(activity, "id", idName));
        assertNotNull(idName, v);
        return v;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V view(Fragment fragment, String idName) {
        // The fragment must already have its view, since getView is null before then.
        V v = (V) fragment.getView().findViewById(MResource.getIdByName(fragment.getActivity(), "id", idName));
        assertNotNull(idName, v);
        return v;
    }

    /** The visible login fragment of the given class. */
    public static <F extends Fragment> F fragment(LoginDialogDefault dialog, Class<F> type) {
        // Only visible fragments count. Hidden ones kept by the manager are skipped, and the first
        // match in the manager's order wins.
        for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no visible " + type.getSimpleName());
    }

    /** Waits for the fragment to be shown. */
    public static <F extends Fragment> F waitForFragment(final LoginDialogDefault dialog, final Class<F> type) {
        // This is the same test as fragment(), so that call finds what was waited for.
        waitFor(() -> {
            for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    return true;
                }
            }
            return false;
        });
        return fragment(dialog, type);
    }

    public static void type(View edit, String text) {
        ((TextView) edit).setText(text);
    }

    /** Opens the login screen from ElneraSDK.login on the game (the Handshake runs first). */
    public static LoginDialogDefault openLogin(Activity game, ElneraSDKInterface callback) {
        // The login screen appears only after the SDK's own requests, so the wait may take several
        // rounds of the looper.
        ElneraSDK.login(game, false, callback);
        return waitForNext(game, LoginDialogDefault.class);
    }

    /**
     * Registers a new account from the login screen's first-run page (phone register, then account
     * register); returns the account name. The login that follows the register comes by itself.
     */
    public static String registerAccount(LoginDialogDefault dialog, String password) {
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToUserTab").performClick();
        // Both pages have a tab named "phoneToUserTab": the first-run page leads to the phone
        // page, and the phone page leads to the account page.
        view(waitForFragment(dialog, LoginDialogPhoneFragment.class), "phoneToUserTab").performClick();
        Fragment user = waitForFragment(dialog, LoginDialogUserFragment.class);
        String account = unique("acct");
        type(view(user, "userAccount"), account);
        type(view(user, "userPassword"), password);
        // This returns on the click, while the register's answer arrives later on the looper.
        // Callers wait for the callback themselves.
        view(user, "userOK").performClick();
        return account;
    }

    /** From the first-run page to the account login page, where the account and password are typed and sent. */
    public static Fragment accountLogin(LoginDialogDefault dialog, String account, String password) {
        view(waitForFragment(dialog, SyLoginDialogOnceRegisterFragment.class), "phoneToLoginTab").performClick();
        Fragment sy = waitForFragment(dialog, SyLoginDialogDefaultFrament.class);
        type(view(sy, "defaultAccount"), account);
        type(view(sy, "defaultPassword"), password);
        view(sy, "defaultLogin").performClick();
        return sy;
    }

    /** Registers a new account from ElneraSDK.login and waits for the login that follows; returns the account. */
    public static String registerAndLogin(Activity game, Recorder callback, String password) {
        String account = registerAccount(openLogin(game, callback), password);
        // Any loginFinish matches, including one with logined false. Callers inspect it through
        // last().
        waitFor(() -> callback.has("loginFinish"));
        return account;
    }

    /** An ElneraSDKInterface that records each call as "name(args)". */
    public static class Recorder implements ElneraSDKInterface {
        /**
         * add, has and last hold this list's lock, so a call recorded from another thread is seen
         * whole.
         */
        public final List<String> calls = new ArrayList<String>();

        private void add(String call) {
            synchronized (calls) {
                calls.add(call);
            }
        }

        public boolean has(String prefix) {
            synchronized (calls) {
                for (String call : calls) {
                    if (call.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        }

        /**
         * Gives the newest call with the prefix, or null if there is none.
         */
        public String last(String prefix) {
            synchronized (calls) {
                for (int i = calls.size() - 1; i >= 0; i--) {
                    if (calls.get(i).startsWith(prefix)) {
                        return calls.get(i);
                    }
                }
                return null;
            }
        }

        public void loginFinish(Boolean logined, String id, String userName, String token) {
            // Null arguments are recorded as "null".
            add("loginFinish(" + logined + "," + id + "," + userName + "," + token + ")");
        }

        public void payFinish(int code) {
            add("payFinish(" + code + ")");
        }

        public void versionReqFinish() {
            add("versionReqFinish()");
        }

        public void exitGameFinish() {
            add("exitGameFinish()");
        }

        public void exitGameCancel() {
            add("exitGameCancel()");
        }

        public void animationFinish() {
            add("animationFinish()");
        }

        public void loginOutFinish() {
            add("loginOutFinish()");
        }

        public void backToGame() {
            add("backToGame()");
        }

        public void webviewFinish() {
            add("webviewFinish()");
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller. waitFor keeps looping regardless.
            Thread.currentThread().interrupt();
        }
    }
}
