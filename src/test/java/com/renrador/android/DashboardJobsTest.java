/*
 * Drives the logged-in app through the fleet dashboard, one car's dashboard screen and requests
 * made with an expired session hash, and compares the shown widgets with the figures the test's
 * server returns. Each test opens a screen through the menu, an intent or a direct call. It waits
 * until the tracks count is filled in, then idles the main looper so the odometer wheels stop
 * before any assertion reads them. The helpers turn views into strings so that whole readings are
 * compared at once. The @Before hook clears statics on DashboardFragment and MaxTrack, since these
 * survive from one test to the next in the same process.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrador.android.activity.DashboardActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.fragment.DashboardFragment;
import com.renrador.android.utils.Prefs;
import com.renrador.android.view.CustExpListview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import antistatic.spinnerwheel.AbstractWheel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 (dashboard), J12 (one car's dashboard) and the expired-session re-login. */
public class DashboardJobsTest extends AppTest {

    /**
     * Runs before every test. Without it, a dashboardResult cached by an earlier test could put
     * old figures on screen without any request. A boolUpdateShown left true would also hide the
     * update dialog that the first dashboard test expects.
     */
    @Before
    public void forgetProcessState() {
        // statics that outlive a test: the cached reply, the "update offered" flag, the fleet
        DashboardFragment.dashboardResult = null;
        MaxTrack.boolUpdateShown = false;
        MaxTrack.activeFleet = null;
    }

    /**
     * Casts the found view to TextView, so an id that names another kind of view fails with
     * ClassCastException rather than a wrong comparison.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The seven odometer wheels, highest digit first. */
    private static String odometer(View root) {
        // Appends each wheel's current item index as one digit, so a wheel must stand on an item
        // from 0 to 9 for the result to read as a number.
        StringBuilder digits = new StringBuilder();
        // The id order sets the digit order: passw_1 gives the leftmost character, so wheels
        // standing at 0,0,0,0,0,3,0 read "0000030".
        for (int id : new int[]{R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4, R.id.passw_5, R.id.passw_6, R.id.passw_7}) {
            digits.append(((AbstractWheel) root.findViewById(id)).getCurrentItem());
        }
        return digits.toString();
    }

    /** The graph's bars as "dd.MM: km" for the seven days before today. */
    private static String graph(View root) {
        // Reads only the first child's content description. String.valueOf turns a missing
        // description into the text "null", so the assertion fails with a readable value instead
        // of throwing.
        return String.valueOf(((ViewGroup) root.findViewById(R.id.graph)).getChildAt(0).getContentDescription());
    }

    /**
     * Builds the expected graph text for the seven days that end yesterday. Index 0 is today minus
     * 7 and index 6 is today minus 1, so the last value passed belongs to yesterday. It needs at
     * least seven values: fewer throw ArrayIndexOutOfBoundsException, and extras are ignored.
     */
    private static String days(String... km) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // The "; " goes only before entries after the first, giving "dd.MM: 16.2 km; dd.MM:
            // 16.2 km; ..." with no trailing separator.
            s.append(i > 0 ? "; " : "").append(LocalDate.now().minusDays(7 - i).format(DateTimeFormatter.ofPattern("dd.MM")))
                    .append(": ").append(km[i]).append(" km");
        }
        return s.toString();
    }

    /** Runs the app until the reply is shown and the wheels have stopped on their digits. */
    private static void untilShown(View dashboard) {
        // A non-empty tracks count marks the reply as bound to the views. The wheels may still be
        // turning at that point.
        waitFor(() -> !text(dashboard, R.id.tracks).isEmpty());
        // Idles 2100 ms of virtual time on the main looper so the wheel animations end. Reading
        // the wheels any earlier could return digits from partway through the spin.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    @Test
    public void dashboardShowsYesterdayAndOffersTheUpdateOnce() {
        // Logging in may already leave an alert dialog. It is kept so that the update dialog can
        // be told apart from it later.
        MainActivity main = startMain(logIn("demo", "demo"));
        AlertDialog atLogin = ShadowAlertDialog.getLatestAlertDialog();
        menu(main, R.id.mDashboard);
        View view = main.getSupportFragmentManager().findFragmentByTag("dashboard").getView();
        untilShown(view);

        // yesterday: Nexia's 3 trips and Spark's 2
        assertEquals("0000030", odometer(view));
        assertEquals("5", text(view, R.id.tracks));
        assertEquals("4", text(view, R.id.stopCount));
        assertEquals("01:53", text(view, R.id.onRoadTime));
        assertEquals("06:44", text(view, R.id.stopTime));
        assertEquals("62", text(view, R.id.maxSpeed));
        assertEquals("16", text(view, R.id.avgSpeed));
        // In the one-car test Nexia gives 16.2 on each of these days except the third. So the 30.5
        // days here are the ones on which the other car also drove.
        assertEquals(days("16.2", "16.2", "0.0", "16.2", "30.5", "16.2", "30.5"), graph(view));

        // the server's 3.3.42 is newer than the app: offered once, not again on the next visit
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Without this check, the dialog left by login could be mistaken for the update offer.
        assertNotSame(atLogin, update);
        assertTrue(update.isShowing());
        assertEquals("Доступна новая версия приложения 3.3.42", shadowOf(update).getMessage().toString());
        // Leaves the dashboard and comes back. boolUpdateShown is reset only in @Before, so it
        // should still be set, and the latest dialog stays the same object: no second offer was
        // built.
        menu(main, R.id.mFleet);
        menu(main, R.id.mDashboard);
        untilShown(main.getSupportFragmentManager().findFragmentByTag("dashboard").getView());
        assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void oneCarsDashboardShowsThatCar() {
        // the right menu: Nexia's row, its dashboard action
        MainActivity main = startMain(logIn("demo", "demo"));
        // carRow scrolls the right menu to car 101 and returns that car's nested list. Clicking
        // its row at position 0 expands it, which puts the action buttons such as the dashboard
        // button in place.
        CustExpListview nexia = MenuJobsTest.carRow(MenuJobsTest.rightMenu(main), 101);
        nexia.performItemClick(nexia.getChildAt(0), 0, 0);
        // Lets the expansion take effect before the dashboard button is looked up inside the row.
        MonitoringJobsTest.advance(100);
        nexia.findViewById(R.id.dashboard).performClick();
        // Under Robolectric the click only records the intent. The activity is then built by hand
        // from that same intent, so the carId extra carries over.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals("Nexia", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // The one-car dashboard lives in the mapHolder container, not under the "dashboard" tag
        // that the main screen uses.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mapHolder);
        View view = fragment.getView();
        untilShown(view);

        // Nexia alone: 3 trips against 5 for the whole fleet, and a lower odometer reading.
        assertEquals("0000016", odometer(view));
        assertEquals("3", text(view, R.id.tracks));
        assertEquals("2", text(view, R.id.stopCount));
        assertEquals("62", text(view, R.id.maxSpeed));
        assertEquals(days("16.2", "16.2", "0.0", "16.2", "16.2", "16.2", "16.2"), graph(view));

        // a car id with no stored car: the screen opens all the same, with no name
        DashboardActivity unknown = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(main, DashboardActivity.class).putExtra("carId", 999)).setup().get();
        // The unknown id 999 still builds the screen through setup(); only the title stays empty.
        assertEquals("", ((TextView) unknown.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aCarChosenOnTheDashboardShowsThatCar() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mDashboard);
        // The cast gives access to onCarChoose, which the test calls directly instead of going
        // through a picker.
        DashboardFragment dashboard = (DashboardFragment) main.getSupportFragmentManager().findFragmentByTag("dashboard");
        untilShown(dashboard.getView());
        // a car picked for the dashboard: Nexia's 3 trips of yesterday
        dashboard.onCarChoose(101);
        // Waits for the count to become 3 rather than non-empty. The old fleet reply already shows
        // 5, so a non-empty check would pass at once.
        waitFor(() -> "3".equals(text(dashboard.getView(), R.id.tracks)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0000016", odometer(dashboard.getView()));
    }

    @Test
    public void oneCarsDashboardClosedBeforeItsReplyCrashesNothing() {
        logIn("demo", "demo");
        // Uses the application context, because no activity is started before this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("carId", 101);
        // closed with no turn of the main loop: the reply, then a failure (nothing listens on port 1),
        // arrive after the screen is gone
        for (String address : new String[]{server.getUrl(), "http://127.0.0.1:1"}) {
            // Points the app's requests at this address. The first run gets a real reply and the
            // second gets a connection failure, since nothing listens on port 1.
            Prefs.setIp2(address);
            // The whole lifecycle runs in one chain with no looper turn, so any reply or failure
            // callback arrives only after destroy.
            Robolectric.buildActivity(DashboardActivity.class, intent).create().start().resume().pause().stop().destroy();
            // Lets the late callbacks run. The test passes as long as none of them throws.
            settle(1000);
        }
    }

    @Test
    public void expiredSessionLogsInAgainAndTheRequestIsRetried() {
        MainActivity main = startMain(logIn("demo", "demo"));

        // the dashboard logs in again and asks once more with the new session
        Prefs.saveUserHash("expired");
        menu(main, R.id.mDashboard);
        View view = main.getSupportFragmentManager().findFragmentByTag("dashboard").getView();
        untilShown(view);
        assertEquals("5", text(view, R.id.tracks));
        // A hash other than "expired" shows that a new login stored a fresh session before the
        // retried request gave 5 tracks.
        assertNotEquals("expired", Prefs.getUserHash());

        // RequestTask (the notifications list): no error shown, a new session for the next request
        menu(main, R.id.mNotifications);
        View screen = main.getSupportFragmentManager().findFragmentByTag("notifications").getView();
        ListView list = screen.findViewById(R.id.listView);
        Gallery days = screen.findViewById(R.id.gallery);
        // The first load runs with a valid session and gives 10 rows. The expired hash is set only
        // after this.
        waitFor(() -> list.getCount() == 10);
        settle(300);
        // The dialog is captured before the expired request, so the same object afterwards proves
        // that no error dialog was shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Prefs.saveUserHash("expired");
        // Picking the day before the last one sends a new list request that carries the expired
        // hash.
        days.setSelection(days.getCount() - 2);
        // Waits for the re-login to replace the stored hash.
        waitFor(() -> !"expired".equals(Prefs.getUserHash()));
        settle(300);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // Switches back to the last day. Getting 10 rows again shows that the next request works
        // with the new session.
        days.setSelection(days.getCount() - 1);
        waitFor(() -> list.getCount() == 10);
    }
}
