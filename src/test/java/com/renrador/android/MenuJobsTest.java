/*
 * Exercises the right menu's car list (grouping, search, check boxes, per-car actions), the left
 * menu's items and unread badge, back-button handling, and the tariff shares that hide menu items.
 * The static helpers are reused by other test classes. They open and expand the right menu,
 * flatten it into text rows, scroll to a group or car row and return its widget, and pick the
 * fleet again so that the tests act on a new live map. Database reads through HelperFactory check
 * which check-box states are stored.
 */
package com.renrador.android;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.renrador.android.activity.DayMapActivity;
import com.renrador.android.activity.WebReportActivity;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.DashboardFragment;
import com.renrador.android.fragment.DayMapFragment;
import com.renrador.android.fragment.FleetListFragment;
import com.renrador.android.fragment.HelperFragment;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.fragment.NotificationsFragment;
import com.renrador.android.fragment.report.ReportFragment;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;
import com.renrador.android.model.Notification;
import com.renrador.android.model.Shared;
import com.renrador.android.utils.Prefs;
import com.renrador.android.view.CustExpListview;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.renrador.android.MonitoringJobsTest.advance;
import static com.renrador.android.MonitoringJobsTest.car;
import static com.renrador.android.MonitoringJobsTest.carMarkers;
import static com.renrador.android.MonitoringJobsTest.drawn;
import static com.renrador.android.MonitoringJobsTest.mapFragment;
import static com.renrador.android.MonitoringJobsTest.text;
import static com.renrador.android.MonitoringJobsTest.untilNewMap;
import static com.renrador.android.MonitoringJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 (right menu car list), J10 (left menu); car grouping and search, tariff shares. */
public class MenuJobsTest extends AppTest {

    /** Opens the right menu with its button and expands its groups. */
    static ExpandableListView rightMenu(MainActivity main) {
        // Clicks the menu button only when the list is hidden, so calling this on an open menu
        // does not close it. All groups are expanded so that their car rows exist.
        ExpandableListView list = main.findViewById(R.id.expandable);
        if (!list.isShown()) {
            main.findViewById(R.id.ivRightMenu).performClick();
        }
        advance(100);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        advance(100);
        return list;
    }

    /**
     * The current screen is whichever fragment sits in the R.id.root container.
     */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    /** The right menu's list: each group's name, then "name number" of its cars. */
    static List<String> rows(ExpandableListView list) {
        // Rows follow adapter order with each group name before its cars. Callers compare the
        // lists with equals, so order counts.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(((Group) adapter.getGroup(g)).getName());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Car car = (Car) adapter.getChild(g, c);
                rows.add(car.getName() + " " + car.getNumber());
            }
        }
        return rows;
    }

    /** Scrolls the list to the group's row and returns its check box. */
    static CheckBox groupBox(ExpandableListView list, String name) {
        // Only laid-out children can be searched, so the group is first selected to scroll it into
        // view. The row is then found by its check box text. A name that is not found throws
        // AssertionError.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (((Group) adapter.getGroup(g)).getName().equals(name)) {
                list.setSelectedGroup(g);
                advance(100);
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkBox1);
            if (box != null && box.getText().toString().equals(name)) {
                return box;
            }
        }
        throw new AssertionError("no group " + name);
    }

    /** Scrolls the list to the car's row (its own small list) and returns it. */
    static CustExpListview carRow(ExpandableListView list, int carId) {
        // Scrolls to the car as groupBox does. If the id appears under several groups, the last
        // match is the one selected.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((Car) adapter.getChild(g, c)).getId() == carId) {
                    list.setSelectedChild(g, c, true);
                    advance(100);
                }
            }
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each car row is its own CustExpListview whose group 0 is the Car, which is how a row
            // is matched to an id.
            if (row instanceof CustExpListview
                    && ((Car) ((CustExpListview) row).getExpandableListAdapter().getGroup(0)).getId() == carId) {
                return (CustExpListview) row;
            }
        }
        throw new AssertionError("no car " + carId);
    }

    /** Picks the fleet again from the left menu: InitFragment puts a new live map on screen. */
    static void pickFleetAgain(MainActivity main) {
        // The old map fragment is kept so that untilNewMap can wait for a different one.
        Fragment old = mapFragment(main);
        menu(main, R.id.mFleet);
        ListView fleets = main.findViewById(R.id.listView);
        // Clicks the first fleet in the list.
        fleets.performItemClick(fleets.getChildAt(0), 0, 0);
        untilNewMap(main, old);
    }

    /**
     * A set, because the marker order on the map is not relied on.
     */
    static Set<LatLng> positions(MainActivity main, int... carIds) {
        Set<LatLng> positions = new HashSet<>();
        for (int id : carIds) {
            positions.add(car(main, id).getPosition());
        }
        return positions;
    }

    /**
     * Callers use waitFor after this, since the list is not assumed to filter at once.
     */
    static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.editText)).setText(text);
    }

    /**
     * queryForId returns null for an unknown id, which makes this throw NullPointerException.
     */
    static boolean stored(int carId) throws SQLException {
        return HelperFactory.getHelper().getCarDao().queryForId(carId).isChecked();
    }

    @Test
    public void rightMenuGroupsTheCarsAndFindsThemByNameOrNumber() {
        MainActivity main = startMain(logIn("demo", "demo"));
        ExpandableListView list = rightMenu(main);
        // Within each group the cars are in name order: Labo comes after Isuzu even though 01E
        // sorts before 01F.
        List<String> all = Arrays.asList("Легковые", "Cobalt 01C789EF", "Nexia 01A123BC", "Spark 01B456CD",
                "Грузовые", "Damas 01D234GH", "Isuzu 01F890KL", "Labo 01E567IJ");
        assertEquals(all, rows(list));
        // "SPA" finds Spark and "01e" finds 01E567IJ, so the search matches name or number without
        // regard to case. Groups left with no match are dropped from the list.
        search(main, "SPA");
        waitFor(() -> rows(list).equals(Arrays.asList("Легковые", "Spark 01B456CD")));
        search(main, "01e");
        waitFor(() -> rows(list).equals(Arrays.asList("Грузовые", "Labo 01E567IJ")));
        search(main, "");
        waitFor(() -> rows(list).equals(all));
    }

    @Test
    public void checkedGroupsAndCarsAreShownOnTheMapAndKept() throws Exception {
        Intent intent = logIn("demo", "demo");
        MainActivity main = startMain(intent);
        drawn(main, 6);
        ExpandableListView list = rightMenu(main);

        // Clicking the checked truck group unchecks it. Only cars 101 to 103 stay on the map, and
        // the unchecked state of cars 104 to 106 and group 2 is written to the database.
        groupBox(list, "Грузовые").performClick();
        assertEquals(positions(main, 101, 102, 103), new HashSet<>(carMarkers(main)));
        assertFalse(stored(104) || stored(105) || stored(106));
        assertFalse(HelperFactory.getHelper().getGroupDao().queryForId(2).isChecked());

        // the fleet picked again: the menu acts on the new live map on screen
        pickFleetAgain(main);
        // The new map draws only the three cars still checked.
        drawn(main, 3);
        ((CheckBox) carRow(rightMenu(main), 103).findViewById(R.id.checkBox)).performClick();
        // The car's own check box, clicked above, unchecks car 103 alone. Its marker goes and its
        // hint is hidden as well.
        assertFalse(stored(103));
        assertFalse(car(main, 103).getHint().isVisible());
        assertEquals(positions(main, 101, 102), new HashSet<>(carMarkers(main)));
        // the next start shows only the two cars still checked
        MainActivity again = startMain(intent);
        drawn(again, 2);
        assertEquals(positions(again, 101, 102), new HashSet<>(carMarkers(again)));
        assertFalse(groupBox(rightMenu(again), "Грузовые").isChecked());
        // opening the menu leaves the unchecked car of a checked group as it is
        assertFalse(stored(103));
    }

    @Test
    public void carRowShowsItOnTheMapOrOpensItsDayMapAndReport() {
        MainActivity main = startMain(logIn("demo", "demo"));
        drawn(main, 6);
        ExpandableListView list = rightMenu(main);
        CustExpListview spark = carRow(list, 102);
        // Clicking the header row at position 0 expands the car's actions.
        spark.performItemClick(spark.getChildAt(0), 0, 0);
        advance(100);

        spark.findViewById(R.id.showOnMap).performClick();
        waitFor(() -> view(main, R.id.tvCarId) != null);
        assertEquals("Spark", text(mapFragment(main).getView(), R.id.tvCarId));
        advance(100);
        // Show on map also closes the right menu.
        assertFalse(list.isShown());

        spark.findViewById(R.id.dayMap).performClick();
        Intent dayMap = shadowOf(main).getNextStartedActivity();
        assertEquals(DayMapActivity.class.getName(), dayMap.getComponent().getClassName());
        assertEquals(102, dayMap.getIntExtra("carId", 0));

        spark.findViewById(R.id.detailedReport).performClick();
        // The report URL is not assumed to be ready at once, so the test waits for the started
        // intent.
        waitFor(() -> startedBy(main) != null);
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(WebReportActivity.class.getName(), report.getComponent().getClassName());
        // The report page is served from the test server under /reports/.
        assertTrue(report.getStringExtra("url").startsWith(server.getUrl() + "/reports/"));

        // the fleet picked again: show on map opens the popup on the new live map
        pickFleetAgain(main);
        // All six cars again after picking the fleet.
        drawn(main, 6);
        spark = carRow(rightMenu(main), 102);
        spark.performItemClick(spark.getChildAt(0), 0, 0);
        advance(100);
        spark.findViewById(R.id.showOnMap).performClick();
        waitFor(() -> view(main, R.id.tvCarId) != null);
        assertEquals("Spark", text(mapFragment(main).getView(), R.id.tvCarId));
    }

    @Test
    public void leftMenuItemsOpenTheirScreensAndCountUnread() throws Exception {
        MainActivity main = startMain(logIn("demo", "demo"));
        assertEquals("Демо-парк", text(main.getWindow().getDecorView(), R.id.mFleetText));
        // two pushes stored unread: the badge counts them when the menu opens
        for (int i = 0; i < 2; i++) {
            // Two notifications are saved straight to the database before the menu opens, and the
            // badge counts them when the menu is shown.
            Notification n = new Notification();
            n.setDate(new Date());
            n.setName("Push " + i);
            n.setCar(car(main, 101));
            HelperFactory.getHelper().getNotificationDao().saveNotification(n);
        }
        main.findViewById(R.id.ivLeftMenu).performClick();
        advance(100);
        TextView badge = main.findViewById(R.id.notificationCount);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        main.findViewById(R.id.mNotifications).performClick();
        advance(100);
        assertTrue(shown(main) instanceof NotificationsFragment);
        // Opening the notifications screen hides the badge.
        assertEquals(View.GONE, badge.getVisibility());

        // each other item opens its screen (settings and log-out are followed in their own jobs' tests)
        Object[][] items = {{R.id.mDashboard, DashboardFragment.class}, {R.id.mDayMap, DayMapFragment.class},
                {R.id.mReports, ReportFragment.class}, {R.id.mSupport, HelperFragment.class},
                {R.id.mFleet, FleetListFragment.class}, {R.id.mMonioring, MonitoringMapFragment.class}};
        // Each pair holds a menu id and the fragment class expected in R.id.root after menu()
        // selects it.
        for (Object[] item : items) {
            menu(main, (Integer) item[0]);
            assertEquals(item[1], shown(main).getClass());
        }
    }

    @Test
    public void backClosesAnOpenMenuFirst() {
        MainActivity main = startMain(logIn("demo", "demo"));
        // Remembered so that the test can confirm that back did not change the screen.
        Fragment map = shown(main);
        main.findViewById(R.id.ivLeftMenu).performClick();
        advance(100);
        // The first back closes the open left menu instead of leaving the screen.
        main.onBackPressed();
        advance(100);
        assertFalse(main.findViewById(R.id.mFleet).isShown());
        rightMenu(main);
        main.onBackPressed();
        advance(100);
        assertFalse(main.findViewById(R.id.expandable).isShown());
        // Two backs closed two menus, yet the activity stays open and keeps the same map fragment.
        assertFalse(main.isFinishing());
        assertEquals(map, shown(main));
    }

    @Test
    public void menuItemsNeedTheirTariffShares() {
        // This account has the monitoring, report and day-map shares but not notifications.
        MainActivity multi = startMain(logIn("multi", "multi"));
        assertEquals(View.GONE, multi.findViewById(R.id.mNotifications).getVisibility());
        for (int id : new int[]{R.id.mMonioring, R.id.mReports, R.id.mDayMap}) {
            assertEquals(View.VISIBLE, multi.findViewById(id).getVisibility());
        }

        // with one share only, only its item shows
        int[][] shares = {{Shared.MONTIORING, R.id.mMonioring}, {Shared.REPORTS, R.id.mReports},
                {Shared.DAYMAP, R.id.mDayMap}, {Shared.NOTIFICATIONS, R.id.mNotifications}};
        // The hash is kept so that it can be restored after each reset.
        String hash = Prefs.getUserHash();
        for (int[] share : shares) {
            Prefs.saveUserHash(""); // drops the shares
            // Restores the session, so that the single share added next is the only one stored.
            Prefs.saveUserHash(hash);
            Prefs.addAccess(share[0]);
            // A fresh activity with no intent reads the shares from Prefs.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int[] other : shares) {
                // Compares rows with ==, which is correct here because share and other come from
                // the same array.
                assertEquals(other == share ? View.VISIBLE : View.GONE, main.findViewById(other[1]).getVisibility());
            }
        }
    }
}
