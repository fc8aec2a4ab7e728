/*
 * Robolectric tests drive MainActivity through sign-up, choosing a fleet and the live monitoring
 * map, and check its markers, clusters, labels, car popup, polling and my-location button. Static
 * helpers look up the live map fragment by its "mapDetails" tag on every call, because picking a
 * fleet replaces it, and reach its GoogleMap through the child SupportMapFragment tagged "map".
 * Markers are told apart by alpha: opaque ones are cars or clusters, translucent ones are name
 * labels. Tests move the main looper forward with advance and settle so that delayed polls,
 * retries and camera listeners run, and drawn pins a close camera and checks the opaque marker
 * count before the later asserts.
 */
package com.renrador.android;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renrador.android.fragment.FleetListFragment;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.model.Car;
import com.renrador.android.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 (init and live map), J7 (fleets), J8 (live monitoring map); the expired fleet and session. */
public class MonitoringJobsTest extends AppTest {

    /**
     * Returns null while no live map fragment is attached, which untilNewMap relies on while it
     * waits.
     */
    static MonitoringMapFragment mapFragment(MainActivity main) {
        return (MonitoringMapFragment) main.getSupportFragmentManager().findFragmentByTag("mapDetails");
    }

    /** The map of the live map fragment on screen. */
    static GoogleMap map(MainActivity main) {
        // A one-element array lets the lambda hand the map out; the result is non-null only if
        // getMapAsync has run its callback before it returns.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment holder = (SupportMapFragment) mapFragment(main).getChildFragmentManager().findFragmentByTag("map");
        holder.getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /** Positions of the visible car and cluster markers (the name labels are half transparent). */
    static List<LatLng> carMarkers(MainActivity main) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker m : map(main).getMarkers()) {
            // Exact alpha 1f together with visibility keeps only shown cars and clusters; hidden
            // markers of clustered cars are left out.
            if (m.isVisible() && m.getAlpha() == 1f) {
                positions.add(m.getPosition());
            }
        }
        return positions;
    }

    /** The cars' name labels (the legend). */
    static List<Marker> labels(MainActivity main) {
        List<Marker> labels = new ArrayList<>();
        for (Marker m : map(main).getMarkers()) {
            // No visibility check here, so hidden labels are still returned and tests can assert
            // that none of them shows.
            if (m.getAlpha() < 1f) {
                labels.add(m);
            }
        }
        return labels;
    }

    static Car car(MainActivity main, int id) {
        // Looks the car up by its id as the key of the fleet's car map, not by a list index.
        return main.getManager().getFleetCars().get(id);
    }

    /** The car's own marker, where it is not in a cluster. */
    static Marker markerOf(MainActivity main, int carId) {
        for (Marker m : map(main).getMarkers()) {
            // Matches on exact equality with the car's current position; if two cars stood on the
            // same spot, the first marker found would be returned.
            if (m.getAlpha() == 1f && m.getPosition().equals(car(main, carId).getPosition())) {
                return m;
            }
        }
        throw new AssertionError("no marker for car " + carId);
    }

    /**
     * Waits for the cars' positions from /positions, then looks closely (zoom 18) at the depot where the five
     * parked cars of fleet 1 stand, so that no car is clustered wherever car 101 is at this time of day.
     */
    static GoogleMap drawn(MainActivity main, int markers) {
        // Positions count as arrived once every car of the fleet has a non-zero latitude; a car
        // reported at latitude 0 would keep this waiting.
        waitFor(() -> main.getManager().getCarsForFleet().stream().allMatch(c -> c.getLatitude() != 0));
        GoogleMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.2861, 69.2042), 18));
        // Lets the camera-change handling recluster before the markers are counted.
        settle(0);
        assertEquals(markers, carMarkers(main).size());
        return map;
    }

    /** Runs the app's delayed steps until a live map other than old is on screen. */
    static void untilNewMap(MainActivity main, Fragment old) {
        waitFor(() -> {
            // Each check moves the looper on 500 ms so that scheduled transactions and retries
            // run; comparing with old waits for the replacement instead of accepting the fragment
            // already shown.
            advance(500);
            return mapFragment(main) != null && mapFragment(main) != old;
        });
    }

    static void advance(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A view of the live map screen, its car popup included. */
    static View view(MainActivity main, int id) {
        // Returns null once the popup's views are gone, which the tests use to detect a closed
        // popup.
        return mapFragment(main).getView().findViewById(id);
    }

    static int icon(View popup, int id) {
        // Gives the resource id the drawable was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(((ImageView) popup.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void oneFleetSignsUpOnTheFirstServerAndOpensTheLiveMap() {
        Intent intent = logIn("demo", "demo");
        // A token saved before start lets the test prove that sign-up replaces it.
        Prefs.saveToken("stale");
        MainActivity main = startMain(intent);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.root);
        assertTrue(shown instanceof MonitoringMapFragment);
        assertTrue(shown.isResumed());
        // the menus act on the map that is on screen
        assertSame(shown, main.getMapFragment());
        assertNotEquals("stale", Prefs.getToken());
        // /positions takes the new token at once: every car of fleet 1 is drawn
        drawn(main, 6);
    }

    @Test
    public void aFailedSignUpSaysSoAndOkTriesAgain() {
        Intent intent = logIn("demo", "demo");
        ShadowAlertDialog.reset();
        // Nothing listens on port 1, so the first sign-up fails with a connection error.
        Prefs.setIp1("http://127.0.0.1:1"); // nothing answers there
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.errorConnection), shadowOf(failed).getMessage().toString());
        // The working address is restored before OK is pressed, so the retry reaches the server.
        Prefs.setIp1(server.getUrl());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        untilNewMap(main, null);
    }

    @Test
    public void manyFleetsAreListedAndThePickedOnesCarsShown() {
        MainActivity main = startMain(logIn("multi", "multi"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.root) instanceof FleetListFragment);
        ListView list = main.findViewById(R.id.listView);
        // Counts the laid-out rows: one per fleet of the "multi" account, two here.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Логистика", text(first, R.id.tvFleetName));
        assertEquals("1", text(first, R.id.tvUsersCount));
        assertEquals("2", text(first, R.id.tvObjectsCount));
        assertEquals("Архив", text(list.getChildAt(1), R.id.tvFleetName));
        assertEquals("1", text(list.getChildAt(1), R.id.tvObjectsCount));

        list.performItemClick(first, 0, 0);
        untilNewMap(main, null);
        drawn(main, 2);
        assertTrue(carMarkers(main).contains(car(main, 201).getPosition()));
        assertTrue(carMarkers(main).contains(car(main, 202).getPosition()));
        assertEquals("Логистика", text(main.getWindow().getDecorView(), R.id.mFleetText));

        // again from the left menu: the expired fleet (paid until 2020) gets no positions, so no car is drawn
        Fragment old = mapFragment(main);
        menu(main, R.id.mFleet);
        list = main.findViewById(R.id.listView);
        // Position 1 is the second fleet, "Архив".
        list.performItemClick(list.getChildAt(1), 1, 1);
        untilNewMap(main, old);
        // Gives the empty poll answer time to arrive before asserting that no car is drawn.
        settle(1000);
        assertTrue(carMarkers(main).isEmpty());
        assertEquals("Архив", text(main.getWindow().getDecorView(), R.id.mFleetText));
        assertEquals(Arrays.asList("Списанные", "КамАЗ 10I333QR"), MenuJobsTest.rows(MenuJobsTest.rightMenu(main)));

        // refresh there: the empty answer closes the loader, and the next poll asks again (a refused token shows)
        view(main, R.id.refresh).performClick();
        // The loader is captured right after the click, since later dialogs would change what
        // getLatestDialog returns.
        Dialog loader = ShadowDialog.getLatestDialog();
        waitFor(() -> !loader.isShowing());
        Prefs.saveToken("expired");
        // One full update interval, converted from seconds to milliseconds, brings the next poll,
        // which the "expired" token gets refused.
        advance(TimeUnit.SECONDS.toMillis(Prefs.getUpdateInterval()));
        waitFor(() -> view(main, R.id.connecting_to_server).getVisibility() == View.VISIBLE);
    }

    @Test
    public void liveMapDrawsCarsClustersAndLabels() {
        MainActivity main = startMain(logIn("demo", "demo"));
        GoogleMap map = drawn(main, 6);
        // each car's arrow is turned to its heading; every name label shows
        assertEquals(car(main, 101).getDirection().floatValue(), markerOf(main, 101).getRotation(), 0f);
        assertEquals(6, labels(main).size());
        assertTrue(labels(main).stream().allMatch(Marker::isVisible));

        // zoomed out, the five cars parked together (102-106) become one cluster and the labels go
        CheckBox legend = (CheckBox) view(main, R.id.legend);
        // Zoom 12 centred on car 102 puts the five parked cars close enough on screen to merge.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(car(main, 102).getPosition(), 12));
        settle(0);
        List<LatLng> shown = carMarkers(main);
        for (int id = 102; id <= 106; id++) {
            assertFalse(shown.contains(car(main, id).getPosition()));
        }
        // At most the cluster plus car 101, if car 101 is not inside the cluster too.
        assertTrue(shown.size() <= 2);
        assertTrue(labels(main).stream().noneMatch(Marker::isVisible));
        assertFalse(legend.isEnabled());
        // a tap on the cluster zooms in three levels
        Marker cluster = null;
        // Labels are hidden at this point, so the last visible marker not at car 101's position is
        // the cluster.
        for (Marker m : map.getMarkers()) {
            if (m.isVisible() && !m.getPosition().equals(car(main, 101).getPosition())) {
                cluster = m;
            }
        }
        map.performMarkerClick(cluster);
        settle(0);
        // The cluster tap takes the zoom from 12 to 15.
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // close in again: single cars and labels; the legend box hides the labels and is kept
        drawn(main, 6);
        assertTrue(legend.isEnabled());
        // Unticking the legend hides every label and stores false as the hints preference.
        legend.performClick();
        assertTrue(labels(main).stream().noneMatch(Marker::isVisible));
        assertFalse(Prefs.getHintsVisible());

        view(main, R.id.satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // The satellite button toggles, so a second click restores the normal map type.
        view(main, R.id.satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void tapOnACarShowsItsDataSensorsAndDoor() {
        MainActivity main = startMain(logIn("demo", "demo"));
        GoogleMap map = drawn(main, 6);

        // Spark: parked, 7 satellites, ignition off, 12.3 V; no door control
        map.performMarkerClick(markerOf(main, 102));
        // The popup is built after the marker click, so its views are awaited rather than read at
        // once.
        waitFor(() -> view(main, R.id.tvCarId) != null);
        View popup = mapFragment(main).getView();
        assertEquals("Spark", text(popup, R.id.tvCarId));
        assertEquals("01B456CD", text(popup, R.id.tvCarNumber));
        assertEquals("Каримов Бахтиёр", text(popup, R.id.tvCarDriver));
        assertEquals("7", text(popup, R.id.tvCarSat));
        assertEquals("40.0", text(popup, R.id.tvCarFuelVal));
        assertEquals(R.drawable.sat_over_9999, icon(popup, R.id.ivLocation));
        assertEquals(R.drawable.key_not_active, icon(popup, R.id.ivIgnition));
        assertEquals(R.drawable.battery_over_9, icon(popup, R.id.ivBattery));
        // The door service answers that it is unavailable for this car, which the toast shows and
        // which leaves the door control gone.
        waitFor(() -> "Сервис не доступен".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, popup.findViewById(R.id.carDoor).getVisibility());
        // a touch closes the popup
        view(main, R.id.activity_main_tooltipframelayout).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNull(view(main, R.id.tvCarId));

        // Cobalt has door control: closed at first, then opened and closed from the popup
        map.performMarkerClick(markerOf(main, 103));
        waitFor(() -> view(main, R.id.carDoor) != null && view(main, R.id.carDoor).getVisibility() == View.VISIBLE);
        assertEquals("Cobalt", text(mapFragment(main).getView(), R.id.tvCarId));
        assertEquals(View.VISIBLE, view(main, R.id.ivClose).getVisibility());
        assertEquals(View.INVISIBLE, view(main, R.id.ivOpen).getVisibility());
        // The door button first shows the open and close buttons; only those send a command.
        view(main, R.id.btnCarDoor).performClick();
        assertEquals(View.VISIBLE, view(main, R.id.llButtonHolder).getVisibility());
        view(main, R.id.btnCarDoorOpen).performClick();
        waitFor(() -> view(main, R.id.ivOpen).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(main, R.id.ivClose).getVisibility());
        view(main, R.id.btnCarDoorClose).performClick();
        waitFor(() -> view(main, R.id.ivClose).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, view(main, R.id.ivOpen).getVisibility());
    }

    @Test
    public void positionsArePolledEachIntervalAndARefusedTokenIsRenewed() {
        // A 20 s interval makes the poll timings below exact.
        Prefs.setUpdateInterval(20);
        MainActivity main = startMain(logIn("demo", "demo"));
        drawn(main, 6);
        View connecting = view(main, R.id.connecting_to_server);
        assertEquals(View.INVISIBLE, connecting.getVisibility());

        // the server forgets the token: no poll before the interval, then one that is refused
        Prefs.saveToken("expired");
        // 19 s after the last poll no new poll has run, so the indicator stays hidden; the next
        // 1000 ms reach the full 20 s.
        advance(19000);
        settle(300);
        assertEquals(View.INVISIBLE, connecting.getVisibility());
        advance(1000);
        waitFor(() -> connecting.getVisibility() == View.VISIBLE);
        // the refusal signs up again; the next poll, an interval later, succeeds
        waitFor(() -> !"expired".equals(Prefs.getToken()));
        // The next poll is one interval after the refusal: at 15 s plus 300 ms it has not run and
        // the indicator still shows, and 5.5 s more passes 20 s, so the successful poll hides it.
        advance(15000);
        settle(300);
        assertEquals(View.VISIBLE, connecting.getVisibility());
        advance(5500);
        waitFor(() -> connecting.getVisibility() == View.INVISIBLE);

        // refresh asks at once
        Prefs.saveToken("expired");
        // Refresh polls at once without waiting for the interval, so the refused token shows
        // straight away.
        view(main, R.id.refresh).performClick();
        waitFor(() -> connecting.getVisibility() == View.VISIBLE);
    }

    @Test
    public void clustersFollowTheCameraAfterTheAppIsStoppedAndStartedAgain() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, logIn("demo", "demo")).setup();
        MainActivity main = app.get();
        untilNewMap(main, null);
        drawn(main, 6);
        // Runs the full stop and start lifecycle on the same activity, keeping its map fragment.
        app.pause().stop().start().resume();
        settle(1000);
        // the first camera move after the restart; then zoomed out the five parked cars are one cluster, close in six cars
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(car(main, 102).getPosition(), 12));
        settle(0);
        map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(car(main, 102).getPosition(), 12));
        settle(0);
        assertFalse(carMarkers(main).contains(car(main, 102).getPosition()));
        drawn(main, 6);
    }

    @Test
    public void aCarWithoutAPositionLeavesTheViewToTheUser() {
        MainActivity main = startMain(logIn("solo", "solo"));
        settle(1000);
        GoogleMap map = map(main);
        // The user's own camera position, which a poll bringing no car position must keep.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.2579, 69.2812), 11));
        // One update interval lets a poll run before the camera is checked.
        advance(TimeUnit.SECONDS.toMillis(Prefs.getUpdateInterval()));
        settle(1000);
        assertEquals(new LatLng(41.2579, 69.2812), map.getCameraPosition().target);
        assertEquals(11f, map.getCameraPosition().zoom, 0f);
    }

    @Test
    public void myLocationAsksForPermissionThenCentresOnTheFix() {
        MainActivity main = startMain(logIn("demo", "demo"));
        drawn(main, 6);
        // Without the permission granted the click only asks for fine location.
        view(main, R.id.current_location).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once granted, the click waits for a fix and says so in a toast.
        view(main, R.id.current_location).performClick();
        assertEquals(main.getString(R.string.waitingForLocation), ShadowToast.getTextOfLatestToast());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.3);
        fix.setLongitude(69.25);
        fix.setTime(System.currentTimeMillis());
        // The simulated GPS fix is delivered to the app's location listener, which centres the
        // camera on it.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle(0);
        assertEquals(new LatLng(41.3, 69.25), map(main).getCameraPosition().target);
    }
}
