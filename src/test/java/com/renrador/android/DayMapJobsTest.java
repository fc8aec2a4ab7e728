/*
 * Exercises the day map in the main activity and in the one-car DayMapActivity. It checks the
 * polylines, the markers found by icon resource, arrow rotation and visibility, the camera, and
 * the track and stop list built from car 101's day on the test's server. mapOf takes the GoogleMap
 * from the child SupportMapFragment tagged "mapOne". Each test picks a car and then a day in the
 * gallery, waits for the expected number of polylines, settles, and asserts on the drawing.
 * Tooltips are counted separately as the markers whose icon is a bitmap.
 */
package com.renrador.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.renrador.android.activity.DayMapActivity;
import com.renrador.android.adapter.TrackItem;
import com.renrador.android.model.Car;
import com.renrador.android.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 (day map) and J14 (one car's day map). */
public class DayMapJobsTest extends AppTest {

    /**
     * The route's three points. They are compared with exact LatLng equality, so they must match
     * the served coordinates to the last digit.
     */
    private static final LatLng DEPOT = new LatLng(41.2860, 69.2040);
    private static final LatLng SQUARE = new LatLng(41.3111, 69.2797);
    private static final LatLng BAZAAR = new LatLng(41.3262, 69.2345);

    /**
     * Returns whatever the getMapAsync callback stored before getMapAsync returned. If the
     * callback had not run by then, the result is null, which the one-car test guards against with
     * assertNotNull.
     */
    private static GoogleMap mapOf(Fragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("mapOne")).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Collects markers in the order map.getMarkers() gives them, so index 0 or 1 in the assertions
     * depends on that order.
     */
    private static List<Marker> markers(GoogleMap map, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Markers without an icon are skipped. Only icons built from the given drawable
            // resource match.
            if (m.getIcon() != null && m.getIcon().getResourceId() == icon) {
                found.add(m);
            }
        }
        return found;
    }

    /** Tooltips are the markers drawn from a bitmap. */
    private static int tooltips(GoogleMap map) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            // Counts markers whose icon carries a bitmap, whatever its resource id is.
            n += m.getIcon() != null && m.getIcon().getBitmap() != null ? 1 : 0;
        }
        return n;
    }

    /**
     * Nexia's day as the app draws it: three trips (depot - square - bazaar - depot) with the two
     * joins between them, A at the first trip's start, B at the last one's end, a parking at each
     * stop between, and two arrows on the first trip, hidden at the zoom that shows the whole day.
     */
    private static void assertNexiasDay(GoogleMap map) {
        List<Polyline> lines = map.getPolylines();
        assertEquals(5, lines.size());
        // The first trip has 8 points and ends at SQUARE. The other trips are checked by their
        // point at index 3.
        assertEquals(8, lines.get(0).getPoints().size());
        assertEquals(SQUARE, lines.get(0).getPoints().get(7));
        assertEquals(BAZAAR, lines.get(1).getPoints().get(3));
        assertEquals(DEPOT, lines.get(2).getPoints().get(3));
        // Marker A sits 0.0001 degrees north and east of DEPOT. It marks the first recorded point
        // of the first trip, not the depot constant.
        assertEquals(new LatLng(41.2861, 69.2041), markers(map, R.drawable.pin_a).get(0).getPosition());
        assertEquals(DEPOT, markers(map, R.drawable.pin_b).get(0).getPosition());
        List<Marker> parkings = markers(map, R.drawable.right_icon_parking);
        assertEquals(2, parkings.size());
        assertEquals(SQUARE, parkings.get(0).getPosition());
        assertEquals(BAZAAR, parkings.get(1).getPosition());

        // the first trip heads east-north-east (bearing 65 degrees); rotation is clockwise from north
        List<Marker> arrows = markers(map, R.drawable.arrow);
        assertEquals(2, arrows.size());
        for (Marker arrow : arrows) {
            // The rotation may differ from 65 degrees by up to 1 degree, which allows for rounding
            // in the bearing math.
            assertEquals(65f, arrow.getRotation(), 1f);
            assertFalse(arrow.isVisible());
        }
        // At zoom 13 or below the whole day is framed, and at that zoom the arrows stay hidden.
        assertTrue(map.getCameraPosition().zoom <= 13);
    }

    @Test
    public void dayMapDrawsThePickedCarsDayAndListsItsTracksAndStops() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mDayMap);
        Fragment dayMap = main.getSupportFragmentManager().findFragmentByTag("mDayMap");
        GoogleMap map = mapOf(dayMap);

        // the car box opens with the screen: pick Nexia
        ExpandableListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.expandable);
        // The car picker lists its cars under group 0. Each child's flat position is computed from
        // its packed position, because performItemClick takes flat positions. The car id 101 is
        // passed as the row id.
        ExpandableListAdapter adapter = cars.getExpandableListAdapter();
        cars.expandGroup(0);
        for (int c = 0; c < adapter.getChildrenCount(0); c++) {
            if (((Car) adapter.getChild(0, c)).getId() == 101) {
                cars.performItemClick(null, cars.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)), 101);
            }
        }
        View screen = dayMap.getView();
        assertEquals("Nexia 01A123BC", ((TextView) screen.findViewById(R.id.selectBoxButton)).getText().toString());
        // The first drawing is today's. It is awaited before switching days.
        waitFor(() -> map.getPolylines().size() == 5);

        // then yesterday (the map is cleared here so that the wait sees the new drawing)
        Gallery days = screen.findViewById(R.id.gallery);
        // Without the clear, the wait below would pass at once on today's five lines.
        map.clear();
        days.setSelection(days.getCount() - 2);
        waitFor(() -> map.getPolylines().size() == 5);
        // Lets posted work such as camera moves run before the drawing is checked.
        settle(0);
        assertNexiasDay(map);

        // the drawer lists trip, stop, trip, stop, trip
        ListView rows = screen.findViewById(R.id.listView);
        // Rows alternate trip, stop, trip, stop, trip. Row 1 is the first stop (at SQUARE) and row
        // 2 is the second trip.
        assertEquals(5, rows.getAdapter().getCount());
        assertTrue(((TrackItem) rows.getAdapter().getItem(2)).isTrack);
        View stop = rows.getAdapter().getView(1, null, rows);
        assertEquals("4ч 04м", ((TextView) stop.findViewById(R.id.tvParkingTime)).getText().toString());
        // a trip row highlights its line; a stop row zooms to it, where the arrows show
        rows.performItemClick(null, 2, 2);
        assertEquals(main.getResources().getColor(R.color.selectedTrackPolyline), map.getPolylines().get(1).getColor());
        rows.performItemClick(null, 1, 1);
        settle(0);
        // The stop row moves the camera to the stop at zoom 16, which is above the zoom-13
        // framing, and the arrows then become visible.
        assertEquals(SQUARE, map.getCameraPosition().target);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertTrue(markers(map, R.drawable.arrow).get(0).isVisible());

        // tooltips: on A, on a parking; a tap on the map closes them
        map.performMarkerClick(markers(map, R.drawable.pin_a).get(0));
        map.performMarkerClick(markers(map, R.drawable.right_icon_parking).get(1));
        // Both tooltips stay open together: opening the second does not close the first.
        assertEquals(2, tooltips(map));
        map.performMapClick(DEPOT);
        assertEquals(0, tooltips(map));

        // a day without trips (Nexia stood all day 5 days ago)
        days.setSelection(days.getCount() - 6);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Нет данных за эту дату", shadowOf(none).getMessage().toString());
    }

    @Test
    public void oneCarsDayMapDrawsTodayForThatCar() {
        logIn("demo", "demo");
        // The carId extra is the only input the activity gets besides the stored login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayMapActivity.class).putExtra("carId", 101);
        DayMapActivity activity = Robolectric.buildActivity(DayMapActivity.class, intent).setup().get();
        assertEquals("Nexia", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mapHolder);
        GoogleMap map = mapOf(fragment);
        assertNotNull(map);
        // Three polylines here against five on the main screen: the one-car map draws no joins
        // between trips.
        waitFor(() -> map.getPolylines().size() == 3);
        settle(0);
        // the camera frames the day's tracks, away from the app's default point
        LatLngBounds shown = map.getProjection().getVisibleRegion().latLngBounds;
        // Every point of every line lies inside the visible bounds, so the camera framed the
        // tracks rather than staying on a default point.
        for (Polyline line : map.getPolylines()) {
            for (LatLng point : line.getPoints()) {
                assertTrue(point + " in " + shown, shown.contains(point));
            }
        }

        // the same drawing, without the joins between trips; the stops have their tooltips
        assertEquals(8, map.getPolylines().get(0).getPoints().size());
        assertEquals(1, markers(map, R.drawable.pin_a).size());
        assertEquals(DEPOT, markers(map, R.drawable.pin_b).get(0).getPosition());
        List<Marker> arrows = markers(map, R.drawable.arrow);
        assertEquals(2, arrows.size());
        assertEquals(65f, arrows.get(0).getRotation(), 1f);
        map.performMarkerClick(markers(map, R.drawable.right_icon_parking).get(0));
        // The parking marker's tooltip is the only bitmap marker open.
        assertEquals(1, tooltips(map));
        ListView rows = fragment.getView().findViewById(R.id.listView);
        assertEquals(5, rows.getAdapter().getCount());

        // another day with the server out of reach: the loader still closes
        Dialog loaded = ShadowDialog.getLatestDialog();
        // Nothing listens on port 1, so the next day's request fails.
        Prefs.setIp2("http://127.0.0.1:1");
        Gallery days = fragment.getView().findViewById(R.id.gallery);
        days.setSelection(days.getCount() - 2);
        waitFor(() -> ShadowDialog.getLatestDialog() != loaded);
        Dialog loader = ShadowDialog.getLatestDialog();
        // The failed request must still dismiss its loader; otherwise this wait never ends.
        waitFor(() -> !loader.isShowing());
    }
}
