/*
 * Drives the reports screen under Robolectric against the `server` that AppTest provides. It opens
 * the report list from the left menu, picks cars and a date range on the criteria screen, and then
 * fetches the served report HTML to check its period and cars. criteria() walks menu, tab pager
 * and report list to the first report's criteria fragment. toggleGroup() opens the right menu,
 * taps a group's box and closes the menu again, so the two helpers are called in that order.
 * Report groups live in ReportFragment statics, which are cleared before each test, and a marker
 * lookup on the live map reaches one car's own detailed report.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renrador.android.activity.WebReportActivity;
import com.renrador.android.controller.RightMenuController;
import com.renrador.android.dialog.TransparentNoDimDialog;
import com.renrador.android.fragment.report.ReportFragment;
import com.renrador.android.model.Car;
import com.renrador.android.model.Shared;
import com.renrador.android.utils.Prefs;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 (reports), J18 (one car's detailed report) and the rules they rest on. */
public class ReportJobsTest extends AppTest {

    /**
     * Day format of the criteria screen's start and end labels, with the hour appended separately;
     * for example day 10 of month 3 starts as "10.03." followed by the year and then " 00:00".
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    /**
     * Day format used inside the served report's period text, followed by seconds, so the same
     * LocalDate can be matched on screen and in the HTML.
     */
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Runs before every test. The statics outlive a single test, so clearing them makes each test
     * start with no loaded list. reportListComingAfterTheScreenIsLeftIsKept depends on this,
     * because it waits for reportGroups to turn non-null.
     */
    @Before
    public void forgetReportList() {
        // the loaded report groups are kept in statics
        ReportFragment.reportGroups = null;
        // Reset with the groups so that both statics start out null.
        ReportFragment.cacheLang = null;
    }

    /**
     * Reads a TextView's current text by id; it throws if the id is absent under root or the view
     * is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns a URL's whole body as one string: the \A delimiter matches only at the start of
     * input, so next() yields everything, and an empty body makes next() throw. The stream and
     * scanner both close on return.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").next();
        }
    }

    /**
     * Midnight of the day in the JVM's default zone, as a Date for CalendarPickerView.selectDate;
     * the zone must match the one the picker shows, or the picked day could shift.
     */
    private static Date date(LocalDate day) {
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** Reports from the left menu, then the first report of the first tab: its criteria screen. */
    private static View criteria(MainActivity main) {
        menu(main, R.id.mReports);
        ReportFragment reports = (ReportFragment) main.getSupportFragmentManager().findFragmentByTag("ReportFragment");
        ViewPager pager = reports.getView().findViewById(R.id.pager);
        // The pager's adapter is set asynchronously, so reading tabs before it appears would fail
        // on a null adapter.
        waitFor(() -> pager.getAdapter() != null);
        settle(0);
        // The demo account must show exactly these two tabs, and the first tab's list must hold
        // four reports.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("ДЕТАЛЬНЫЙ ОТЧЕТ ОБЪЕКТА", pager.getAdapter().getPageTitle(0));
        assertEquals("ОТЧЕТЫ ЗА МЕСЯЦ", pager.getAdapter().getPageTitle(1));
        ListView list = reports.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        // Position 0 is clicked with a null view; the resulting criteria screen is then found
        // under the tag ReportCriteriaFragment0.
        list.performItemClick(null, 0, 0);
        settle(0);
        return main.getSupportFragmentManager().findFragmentByTag("ReportCriteriaFragment0").getView();
    }

    /** Taps a group's box in the right menu, opened and closed with the criteria screen's car row. */
    private static void toggleGroup(MainActivity main, View criteria, String group) {
        // The first click on the selectedCars row opens the right menu and the matching click at
        // the end closes it, so each call leaves the menu as it found it.
        criteria.findViewById(R.id.selectedCars).performClick();
        settle(0);
        // The cast is needed to reach the controller's listView field.
        ViewGroup list = ((RightMenuController) main.getRightMenuController()).listView;
        // Every row whose checkbox text equals the group name is tapped; rows without checkBox1
        // are skipped, and a name that matches nothing changes nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkBox1);
            if (box != null && group.contentEquals(box.getText())) {
                box.performClick();
            }
        }
        criteria.findViewById(R.id.selectedCars).performClick();
        settle(0);
    }

    @Test
    public void reportOfTheChosenCarsAndRangeIsShownAndShared() throws Exception {
        MainActivity main = startMain(logIn("demo", "demo"));
        View criteria = criteria(main);
        assertEquals("Детальный отчет", text(criteria, R.id.tvTitle));
        // All six demo cars count as chosen before any group is touched.
        assertEquals("6", text(criteria, R.id.tvCount));

        // cars from the right menu: none at first, which the screen refuses; then the cars
        toggleGroup(main, criteria, "Легковые");
        toggleGroup(main, criteria, "Грузовые");
        // With both groups unticked the count drops from 6 to 0.
        assertEquals("0", text(criteria, R.id.tvCount));
        criteria.findViewById(R.id.button).performClick();
        // Asking for a report with zero cars must raise the emptyListError alert instead of a
        // report.
        assertEquals(main.getString(R.string.emptyListError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        toggleGroup(main, criteria, "Легковые");
        // Ticking "Легковые" again brings the count back to 3, which is that group's share of the
        // six.
        assertEquals("3", text(criteria, R.id.tvCount));

        // a range on the calendar: the 10th to the 12th of last month
        LocalDate from = LocalDate.now().minusMonths(1).withDayOfMonth(10);
        criteria.findViewById(R.id.dateInterval).performClick();
        settle(0);
        AlertDialog calendar = ShadowAlertDialog.getLatestAlertDialog();
        CalendarPickerView picker = (CalendarPickerView) shadowOf(calendar).getView();
        // The first selectDate sets the range start and the second closes it; plusDays(2) makes
        // the range day 10 through day 12.
        picker.selectDate(date(from));
        picker.selectDate(date(from.plusDays(2)));
        // Only the positive button copies the range to the screen. The start is shown from 00:00
        // and the end to 23:59, so whole days are covered.
        calendar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(from.format(SHOWN) + " 00:00", text(criteria, R.id.tvStartTime));
        assertEquals(from.plusDays(2).format(SHOWN) + " 23:59", text(criteria, R.id.tvEndTime));

        criteria.findViewById(R.id.button).performClick();
        // The report opens in a fragment tagged webViewFragment1 once the request finishes, so the
        // test polls for that tag.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("webViewFragment1") != null);
        settle(0);
        View report = main.getSupportFragmentManager().findFragmentByTag("webViewFragment1").getView();
        assertEquals("Детальный отчет", text(report, R.id.title));
        String url = shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl();
        // The WebView must load a page under /reports/ on the test server; the same URL is then
        // fetched directly to inspect what it serves.
        assertTrue(url, url.startsWith(server.getUrl() + "/reports/"));
        String html = get(url);
        // The period sent to the server is the picked days widened to 00:00:00 on day 10 and
        // 23:59:59 on day 12, in yyyy-MM-dd form.
        assertTrue(html.contains(from.format(SENT) + " 00:00:00 — " + from.plusDays(2).format(SENT) + " 23:59:59"));
        // The three cars of the re-ticked group must appear, while Damas, which the selection left
        // out, must not.
        assertTrue(html.contains("Nexia 01A123BC") && html.contains("Cobalt 01C789EF") && html.contains("Spark 01B456CD"));
        assertFalse(html.contains("Damas"));

        // share: a chooser for an image sent on
        report.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        // back on the criteria screen, the range picked on the calendar is still the one shown
        main.onBackPressed();
        settle(0);
        // After going back, the view is taken again from the fragment by tag instead of reusing
        // the earlier reference, and it must still show the calendar range rather than a preset.
        criteria = main.getSupportFragmentManager().findFragmentByTag("ReportCriteriaFragment0").getView();
        assertEquals(from.format(SHOWN) + " 00:00", text(criteria, R.id.tvStartTime));
        assertEquals(from.plusDays(2).format(SHOWN) + " 23:59", text(criteria, R.id.tvEndTime));
    }

    @Test
    public void expiredSessionLogsInAgainBeforeAskingAgain() {
        MainActivity main = startMain(logIn("demo", "demo"));
        // the report list is asked again with the new session: its tabs show
        Prefs.saveUserHash("expired");
        // criteria() passing its tab and list asserts is the check that the list arrived even
        // though the stored hash was expired.
        View criteria = criteria(main);

        // a report asked with an expired session whose login is refused (the password changed): the user is told
        Prefs.saveUserHash("expired");
        // Changing the stored password makes the automatic re-login fail; waitFor then polls until
        // the bad_login toast is the latest one.
        Prefs.setPassword("changed");
        criteria.findViewById(R.id.button).performClick();
        waitFor(() -> main.getString(R.string.bad_login).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedReportListHidesTheLoadingAndSaysWhy() {
        // the fleet paid until 2020: its report list is refused, with an expired session too
        MainActivity main = startMain(logIn("multi", "multi"));
        // Row 1 of the multi account's fleet list picks its second fleet, and untilNewMap waits
        // for that fleet's map.
        ListView fleets = main.findViewById(R.id.listView);
        fleets.performItemClick(fleets.getChildAt(1), 1, 1);
        MonitoringJobsTest.untilNewMap(main, null);
        // The loop runs twice, first with the current valid hash and then with "expired", so a
        // direct refusal and a refusal after re-login must both end in the same alert.
        for (String hash : new String[]{Prefs.getUserHash(), "expired"}) {
            // The previous alert is kept so that waitFor can tell a newly shown one from it.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Prefs.saveUserHash(hash);
            // Going to Support first makes each Reports tap a fresh navigation, so the list is
            // asked for again on every round.
            menu(main, R.id.mSupport);
            menu(main, R.id.mReports);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals("Срок оплаты истек 2020-01-31", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Dialog loading = null;
            // The last TransparentNoDimDialog shown is taken as the loading indicator, and it must
            // be hidden once the refusal arrives.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                loading = d instanceof TransparentNoDimDialog ? d : loading;
            }
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void reportListComingAfterTheScreenIsLeftIsKept() {
        MainActivity main = startMain(logIn("demo", "demo"));
        // the reports screen left at once: its list comes after, is kept, and shows on the next visit
        FragmentManager fm = main.getSupportFragmentManager();
        // A fresh ReportFragment is added and removed at once with commitNow, so it is gone before
        // its list request answers.
        ReportFragment left = new ReportFragment();
        fm.beginTransaction().add(R.id.root, left).commitNow();
        fm.beginTransaction().remove(left).commitNow();
        // The late answer must still fill the static reportGroups. settle(300) lets pending work
        // finish, and criteria() must then pass on the next visit.
        waitFor(() -> ReportFragment.reportGroups != null);
        settle(300);
        criteria(main);
    }

    @Test
    public void intervalPresetsSetTheirRange() {
        MainActivity main = startMain(logIn("demo", "demo"));
        View criteria = criteria(main);
        ListView presets = criteria.findViewById(R.id.listView);
        LocalDate today = LocalDate.now();
        // Monday of the current week: getValue() is 1 for Monday, so a Thursday (4) goes back 3
        // days and a Monday goes back 0.
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        // Expected start and end for each preset, in the order of R.array.dayIntervals.
        // LocalDate.toString gives yyyy-MM-dd, which shown() converts to the screen's form.
        String[][] ranges = {
                {today + " 00:00", today + " 23:59"},
                {today.minusDays(1) + " 00:00", today + " 00:00"},
                {monday + " 00:00", today + " 23:59"},
                {today.minusDays(7) + " 00:00", today + " 00:00"},
                {today.minusDays(14) + " 00:00", today.minusDays(7) + " 00:00"},
                {today.withDayOfMonth(1) + " 00:00", today + " 00:00"},
                {today.minusMonths(1).withDayOfMonth(1) + " 00:00", today.withDayOfMonth(1) + " 00:00"},
        };
        String[] names = main.getResources().getStringArray(R.array.dayIntervals);
        for (int i = 0; i < ranges.length; i++) {
            // Each preset click must set tvDate to the preset's name and both time labels to its
            // range; the name is used as the assert message, so a failing row is identified.
            presets.performItemClick(null, i, i);
            assertEquals(names[i], text(criteria, R.id.tvDate));
            String shown = text(criteria, R.id.tvStartTime) + " - " + text(criteria, R.id.tvEndTime);
            assertEquals(names[i], shown(ranges[i][0]) + " - " + shown(ranges[i][1]), shown);
        }
    }

    /** "yyyy-MM-dd HH:mm" as the criteria screen shows it, "dd.MM.yyyy HH:mm". */
    private static String shown(String dayTime) {
        // Reformats the first ten characters as a day and keeps the rest, so a "yyyy-MM-dd 00:00"
        // value keeps its " 00:00" tail unchanged.
        return LocalDate.parse(dayTime.substring(0, 10)).format(SHOWN) + dayTime.substring(10);
    }

    @Test
    public void reportsMapToTheTariffSharesThatGrantThem() {
        // the basic tariff has the object reports' shares, not the monthly ones
        logIn("multi", "multi");
        // Each of these report ids maps to a share id that the multi account's stored access
        // grants.
        for (int report : new int[]{1, 2, 3, 4, 7}) {
            assertTrue("report " + report, Prefs.getAccess(Shared.getReportIdTarifId(report)));
        }
        // These ids map to shares that the account's access does not grant.
        for (int report : new int[]{31, 32, 33, 34, 35, 36, 56, 57}) {
            assertFalse("report " + report, Prefs.getAccess(Shared.getReportIdTarifId(report)));
        }
        // Report 5 has no share mapping and gets -1.
        assertEquals(-1, Shared.getReportIdTarifId(5));
    }

    @Test
    public void carsDetailedReportOpensFromItsPopup() throws Exception {
        MainActivity main = startMain(logIn("demo", "demo"));
        Car nexia = main.getManager().getFleetCars().get(101);
        GoogleMap map = liveMap(main);
        // Markers appear asynchronously, so the test polls for the car's own marker before
        // clicking it.
        waitFor(() -> markerOf(map, nexia) != null);
        map.performMarkerClick(markerOf(map, nexia));
        waitFor(() -> main.findViewById(R.id.detailedReport) != null);
        main.findViewById(R.id.detailedReport).performClick();
        waitFor(() -> startedBy(main) != null);

        // The detailed-report button starts WebReportActivity; the test builds that activity
        // itself from the captured intent, since Robolectric only records started activities.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebReportActivity.class.getName(), intent.getComponent().getClassName());
        WebReportActivity activity = Robolectric.buildActivity(WebReportActivity.class, intent).setup().get();
        settle(0);
        assertEquals(main.getString(R.string.detailedReport), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.getUrl() + "/reports/"));
        // today from midnight, for that car only
        String html = get(url);
        // Only the start of the period's end is matched against today's date, so the end time is
        // not pinned.
        assertTrue(html.contains("<p>" + LocalDate.now() + " 00:00:00 — " + LocalDate.now()));
        assertTrue(html.contains("Nexia 01A123BC"));
        assertFalse(html.contains("Spark"));
    }

    private static GoogleMap liveMap(MainActivity main) {
        // A one-slot array carries the map out of the lambda, because a lambda may only capture
        // effectively final locals. The slot is read right after getMapAsync, so the callback must
        // already have run by then, or null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getMapFragment().getChildFragmentManager().findFragmentByTag("map")).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** The car's own marker (its name label is half transparent). */
    private static Marker markerOf(GoogleMap map, Car car) {
        for (Marker m : map.getMarkers()) {
            // An alpha of exactly 1 plus visibility separates the car's marker from its label at
            // the same position. Null means no match yet, and the callers' waitFor retries.
            if (m.getAlpha() == 1f && m.isVisible() && m.getPosition().equals(car.getPosition())) {
                return m;
            }
        }
        return null;
    }
}
