/*
 * Covers the left menu's help, update check and log-out. It checks the dial intent, the two update
 * dialogs and their buttons, the UpdateClient task against the test's server and against an empty
 * reply, a check whose screen is destroyed before the reply, and the local data left after logging
 * out. dialogSaying waits until the latest alert dialog carries a given message and returns it, so
 * tests can follow the dialogs one after another.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.renrador.android.activity.LoginActivity;
import com.renrador.android.client.UpdateClient;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.utils.Prefs;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The left menu's help (J19), update check (J20) and log-out (J21). */
public class MenuActionsTest extends AppTest {

    /**
     * Matches on the exact message. An older dialog with other text does not satisfy the wait,
     * even while it is still showing.
     */
    private static AlertDialog dialogSaying(String message) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void helpCallsTheSupportNumber() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mSupport);
        main.getSupportFragmentManager().findFragmentByTag("mHelper").getView().findViewById(R.id.call_center).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The support number is compared with its exact "tel:" form.
        assertEquals("tel:+70000000000", dial.getDataString());
    }

    @Test
    public void updateCheckOffersTheNormalThenTheForcedUpdate() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mNotifications);
        AlertDialog normal = dialogSaying("Доступна новая версия приложения 3.3.42");
        // A visible negative button means the normal update can be put off.
        assertTrue(normal.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        normal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        // The positive button opens the store entry through a "market:" URL.
        assertEquals("market://details?id=com.renrador.android", shadowOf(main).getNextStartedActivity().getDataString());

        // With the server set by forceUpdateBelow("3.3.42"), the same menu visit yields the forced
        // dialog instead.
        server.forceUpdateBelow("3.3.42");
        menu(main, R.id.mNotifications);
        AlertDialog force = dialogSaying("Обновите приложение");
        // a forced update has no way round it
        assertFalse(force.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(0);
        assertEquals("market://details?id=com.renrador.android", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** UpdateClient: a newer version with fewer parts is offered; an empty reply ends the check quietly. */
    @Test
    public void updateClientOffersAShorterNewerVersionAndBearsAnEmptyReply() throws Exception {
        MainActivity main = startMain(logIn("demo", "demo"));
        // "3.4" has two parts and is still offered, so the compare must not reject a version only
        // for having fewer parts than the app's.
        server.newestVersion("3.4", "Доступна новая версия приложения 3.4");
        new UpdateClient(main).execute();
        dialogSaying("Доступна новая версия приложения 3.4");

        // Port 0 takes any free port. A length of -1 sends a 200 reply with no body at all.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        // Sends the next UpdateClient request to that empty server.
        Prefs.setIp2("http://127.0.0.1:" + empty.getAddress().getPort());
        UpdateClient check = new UpdateClient(main);
        check.execute();
        // Waits for the task to end before stopping the server, so the request is never cut off by
        // the stop.
        waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
        empty.stop(0);
        // AsyncTask marks a task cancelled when its doInBackground throws
        assertFalse(check.isCancelled());
    }

    @Test
    public void leavingBeforeTheUpdateCheckRepliesShowsNothing() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, logIn("demo", "demo")).setup();
        // Clears dialogs from startup, so a null result later means nothing appeared after this
        // point.
        ShadowAlertDialog.reset();
        // Starts the update check; the screen is destroyed right after, before any reply.
        screen.get().updateDialog();
        screen.pause().stop().destroy();
        // Gives the reply 2500 ms of virtual time to arrive after the screen is gone.
        settle(2500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void logOutAsksThenWipesTheLocalDataAndShowsLogin() throws Exception {
        MainActivity main = startMain(logIn("demo", "demo"));
        DatabaseHelper db = HelperFactory.getHelper();
        // Six cars stored after login form the baseline that log-out has to clear.
        assertEquals(6, db.getCarDao().countOf());
        menu(main, R.id.mLogout);
        dialogSaying("Выйти из учётной записи?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // finish() is reached only after the confirmation runs, hence the wait.
        waitFor(main::isFinishing);

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Prefs.getUserHash());
        // All four tables must be empty; their counts are summed, so any row left fails the check.
        assertEquals(0, db.getFleetDao().countOf() + db.getCarDao().countOf() + db.getGroupDao().countOf()
                + db.getCarGroupFleetDao().countOf());
        // the push registration is dropped too
        assertTrue(main.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
