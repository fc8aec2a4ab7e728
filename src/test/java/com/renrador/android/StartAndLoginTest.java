/*
 * Covers app start and login through LoginActivity against the test server. type() starts the
 * login screen, fills in name and password and taps the button. The server's reply then either
 * raises an alert, caught by waitForDialog, or starts MainActivity, read with startedBy. When the
 * server reports a version newer than the app's, the session is not stored at first: the user hash
 * stays empty until the update prompt is declined. After that, fleets, cars, groups, car-group
 * links and shares are in the database and Prefs.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.renrador.android.activity.LoginActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.LoginFragment;
import com.renrador.android.model.Car;
import com.renrador.android.model.Fleet;
import com.renrador.android.model.Group;
import com.renrador.android.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start and J2 log in. */
public class StartAndLoginTest extends AppTest {

    @Test
    public void startShowsTheLoginScreenWhenLoggedOutAndMainWithAStoredHash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MaxTrack);
        LoginActivity login = startLogin();
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment);
        assertTrue(login.findViewById(R.id.etLogin).isShown());
        assertEquals(server.getUrl(), text(login, R.id.etIP));
        // Logged out, the login screen starts nothing else.
        assertNull(startedBy(login));

        // A stored non-empty hash alone is enough for start to open MainActivity and finish the
        // login screen.
        Prefs.saveUserHash("stored-hash");
        LoginActivity again = startLogin();
        assertEquals(MainActivity.class.getName(), startedBy(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logInOffersTheUpdateThenStoresFleetsCarsGroupsAndShares() throws Exception {
        LoginActivity login = type("multi", "multi");
        AlertDialog prompt = waitForDialog();
        // The server's 3.3.42 is newer than the app's 3.3.41: nothing is stored until the prompt is answered.
        assertEquals("Доступна новая версия приложения 3.3.42", shadowOf(prompt).getMessage().toString());
        // While the prompt is unanswered, nothing is started and no hash is saved.
        assertNull(startedBy(login));
        assertEquals("", Prefs.getUserHash());

        // Declining with the negative button continues the login; only then are the hash and the
        // account data stored.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> startedBy(login) != null);
        Intent next = startedBy(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("", Prefs.getUserHash());
        DatabaseHelper db = HelperFactory.getHelper();
        // Ids are collected in query order and compared as ordered lists, so the stored order
        // matters as well as the content.
        List<Integer> fleets = new ArrayList<>();
        for (Fleet f : db.getFleetDao().queryForAll()) {
            fleets.add(f.getId());
        }
        List<Integer> cars = new ArrayList<>();
        for (Car c : db.getCarDao().queryForAll()) {
            cars.add(c.getId());
        }
        List<Integer> groups = new ArrayList<>();
        for (Group g : db.getGroupDao().queryForAll()) {
            groups.add(g.getId());
        }
        assertEquals(Arrays.asList(2, 3), fleets);
        assertEquals(Arrays.asList(201, 202, 301), cars);
        assertEquals(Arrays.asList(3, 4), groups);
        assertEquals(3, db.getCarGroupFleetDao().queryForAll().size());
        // The basic tariff: monitoring, reports and day map, no notifications.
        assertTrue(Prefs.getAccess(48) && Prefs.getAccess(50) && Prefs.getAccess(53));
        assertFalse(Prefs.getAccess(63));
    }

    @Test
    public void updatePromptDownloadOpensTheStoreAndStaysLoggedOut() {
        LoginActivity login = type("demo", "demo");
        // The positive button opens the store page and leaves the user logged out.
        waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> startedBy(login) != null);
        Intent store = startedBy(login);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renrador.android", store.getDataString());
        assertEquals("", Prefs.getUserHash());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = type("demo", "wrong");
        AlertDialog dialog = waitForDialog();
        // The alert shows the server's refusal text as it was sent.
        assertEquals("Неверный логин или пароль", shadowOf(dialog).getMessage().toString());
        assertNull(startedBy(login));
        assertEquals("", Prefs.getUserHash());
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // 3.4.0 is newer than the app's 3.3.41: the prompt comes
        server.newestVersion("3.4.0", "Доступна новая версия приложения 3.4.0");
        LoginActivity login = type("demo", "demo");
        assertEquals("Доступна новая версия приложения 3.4.0", shadowOf(waitForDialog()).getMessage().toString());
        assertNull(startedBy(login));

        // 3.2.100 is older: straight on, with nothing to answer
        ShadowAlertDialog.reset();
        server.newestVersion("3.2.100", "Доступна новая версия приложения 3.2.100");
        LoginActivity again = type("demo", "demo");
        waitFor(() -> startedBy(again) != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingTheLoginScreenBeforeTheReplyLogsNoOneIn() {
        server.newestVersion("3.3.41", "Доступна новая версия приложения 3.3.41"); // nothing to offer: the reply goes straight on
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.etLogin)).setText("demo");
        ((EditText) screen.get().findViewById(R.id.etPassword)).setText("demo");
        screen.get().findViewById(R.id.button).performClick();
        // The activity is destroyed right after the tap, before the reply is handled; settle(1000)
        // gives the reply time to arrive.
        screen.pause().stop().destroy();
        settle(1000);
        // Nothing may be started from the destroyed screen, and no hash may be saved.
        assertNull(startedBy(screen.get()));
        assertEquals("", Prefs.getUserHash());
    }

    /**
     * Returns with the login request in flight; callers then wait on its outcome.
     */
    private LoginActivity type(String name, String password) {
        LoginActivity login = startLogin();
        ((EditText) login.findViewById(R.id.etLogin)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.button).performClick();
        return login;
    }

    /**
     * Polls until any alert exists. An alert left over from earlier in the test would satisfy it
     * at once, which is why versionsAreComparedPartByPart resets the shadow between logins.
     */
    private static AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Reads an EditText by id, such as the server URL prefilled in etIP.
     */
    private static String text(LoginActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}
