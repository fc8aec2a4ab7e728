/*
 * Gives every Robolectric test a fresh database, a StandInServer that both server addresses point
 * at, and helpers that drive the app's screens. Network replies arrive on other threads, so
 * waitFor and settle run the main looper while they poll. The usual flow is logIn to get the
 * intent for MainActivity, then startMain to run it until a first fragment is present, then menu
 * to move between screens.
 */
package com.renrador.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.renrador.android.activity.LoginActivity;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server on 127.0.0.1 with both server addresses pointed at it,
 * and the waits and the log-in that the jobs share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started before each test and stopped after it.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // OrmLite keeps the helper of an earlier test's application (and its database) in a static:
        // close it, so that this application opens its own, empty database.
        HelperFactory.getHelper().close();
        OpenHelperManager.setHelper(null);
        // Opens the helper against this test's application, after the earlier one has been
        // dropped.
        HelperFactory.setHelper(RuntimeEnvironment.getApplication());
        server = StandInServer.start(0);
        // The server's URL is only known once it has started, so both addresses are stored after
        // it.
        Prefs.setIp1(server.getUrl());
        Prefs.setIp2(server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // The active fleet is a static too (logging out clears it): a new process starts without one.
        com.renrador.android.application.MaxTrack.activeFleet = null;
    }

    /** Runs the main looper until the condition holds: the replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 s limit: a condition that never holds fails the test with an AssertionError instead
        // of hanging it.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Queued looper tasks run before each check, so callbacks posted from other threads
            // take effect.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Short sleeps give the other threads time to deliver their replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time, for replies that change nothing visible to wait on. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitFor, so the looper keeps running for the whole span.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The login screen, as the launcher starts it. */
    protected LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Logs in on the login screen, answering the server's "newer version" prompt with its cancel button,
     * and returns the intent that starts MainActivity.
     */
    protected Intent logIn(String login, String password) {
        LoginActivity activity = startLogin();
        ((EditText) activity.findViewById(R.id.etLogin)).setText(login);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.button).performClick();
        // Either the update prompt or a started activity ends the wait; peek leaves the intent
        // queued.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || startedBy(activity) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (startedBy(activity) == null && dialog != null) {
            // The negative button dismisses the prompt, and the login goes on.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(() -> startedBy(activity) != null);
        }
        // This consumes the intent that was only peeked at above.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    protected static Intent startedBy(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Starts MainActivity with the intent and runs it until its first screen is up: the fleet list, or
     * what InitFragment shows after its delayed start (the live map, or the notifications).
     */
    protected static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        waitFor(() -> {
            // idleFor advances the looper clock by 500 ms on each turn, so delayed posts such as
            // InitFragment's start come due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            return fm.findFragmentByTag("fleetList2") != null || fm.findFragmentByTag("mapDetails") != null
                    || fm.findFragmentByTag("notifications") != null;
        });
        return main;
    }

    /** Opens the left menu with its button and taps the item; the item acts once the menu closes. */
    protected static void menu(MainActivity main, int itemId) {
        main.findViewById(R.id.ivLeftMenu).performClick();
        // Idling after each click lets the menu open, and then close and run the item.
        shadowOf(getMainLooper()).idle();
        main.findViewById(itemId).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
