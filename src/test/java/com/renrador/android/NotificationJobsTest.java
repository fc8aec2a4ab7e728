/*
 * Tests drive the notifications screen, incoming pushes, NotificationDao's limits and the failures
 * of the network request classes. push builds the push JSON, broadcasts a c2dm RECEIVE intent to
 * the app, takes the service intent the receiver started and runs GcmIntentService on it
 * synchronously, so each push is stored before the next step. The list tests mix those stored
 * pushes with the server's pages, pick cars through the select-box dialog with chooseCar and
 * change the day with the gallery. Failure records the exception a request hands its listener, so
 * tests can wait on that field and then compare messages.
 */
package com.renrador.android;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renrador.android.activity.ShowOnMapActivity;
import com.renrador.android.client.NotificationsClient;
import com.renrador.android.connection.RequestTaskGo;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.database.NotificationDao;
import com.renrador.android.dialog.TransparentNoDimDialog;
import com.renrador.android.fragment.NotificationMapFragment;
import com.renrador.android.gcm.GcmIntentService;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.json.NotificationsResult;
import com.renrador.android.model.Car;
import com.renrador.android.model.Notification;
import com.renrador.android.utils.Prefs;

import org.apache.http.client.methods.HttpPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15 (notifications list), J16 (receive a push), NotificationDao's rules and the request tasks' failures. */
public class NotificationJobsTest extends AppTest {

    private static void push(int car, LocalDate day, String name, String message) {
        // The date is the day's ISO form with a fixed 09:00:00 time; type is always "Push".
        push("{\"car_id\":" + car + ",\"date\":\"" + day + " 09:00:00\",\"name\":\"" + name
                + "\",\"message\":\"" + message + "\",\"type\":\"Push\"}");
    }

    /** The push host delivers a message to the app's receiver; the service it starts handles it. */
    private static void push(String json) {
        Context app = RuntimeEnvironment.getApplication();
        // The category is the app's package and the "notification" extra carries the raw text,
        // JSON or not.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.renrador.android").putExtra("notification", json));
        settle(0);
        // getNextStartedService takes the next started service off the queue; null means the
        // receiver started nothing.
        Intent service = shadowOf((android.app.Application) app).getNextStartedService();
        assertNotNull("the receiver starts the service", service);
        // handleIntent runs the service's work on the test thread, so storing and the tray
        // notification are done when push returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).handleIntent();
    }

    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter rather than child views, so rows not laid out on screen count as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Notification) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static Fragment notifications(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("notifications");
    }

    /** Picks a car in the screen's select box, as the user taps it. */
    private static void chooseCar(Fragment fragment, int carId) {
        fragment.getView().findViewById(R.id.selectBoxButton).performClick();
        ExpandableListView cars = ShadowDialog.getLatestDialog().findViewById(R.id.expandable);
        ExpandableListAdapter adapter = cars.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((Car) adapter.getChild(g, c)).getId() == carId) {
                    cars.expandGroup(g);
                    // ExpandableListView clicks take a flat list position, and a child has one
                    // only once its group is expanded, which is why expandGroup comes first.
                    int flat = cars.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    cars.performItemClick(null, flat, carId);
                    return;
                }
            }
        }
        throw new AssertionError("no car " + carId);
    }

    @Test
    public void listJoinsPushesOfTheDayToTheServersPagesAndFilters() {
        Intent intent = logIn("demo", "demo");
        // Both pushes are stored before the app starts; only today's joins the first list.
        push(101, LocalDate.now(), "Push Nexia", "no place");
        push(102, LocalDate.now().minusDays(1), "Push Spark", "no place");
        MainActivity main = startMain(intent);
        menu(main, R.id.mNotifications);
        View screen = notifications(main).getView();
        ListView list = screen.findViewById(R.id.listView);
        // 11 rows are today's push plus the server's first page of 10, the count the tap test sees
        // with no push.
        waitFor(() -> list.getCount() == 11);
        assertEquals(Arrays.asList("Push Nexia", "15:30 Labo 01E567IJ: Открытие двери"), rows(list).subList(0, 2));

        // scrolling to the end brings the server's next page, none twice
        list.setSelection(10);
        waitFor(() -> list.getCount() == 13);
        assertEquals("06:00 Cobalt 01C789EF: Низкий заряд батареи", rows(list).get(12));
        // All 13 names are distinct, so no page or push was added twice.
        assertEquals(13, new HashSet<>(rows(list)).size());

        // car 102 has nothing today; all objects again: the first page, then scrolling brings the rest
        chooseCar(notifications(main), 102);
        waitFor(() -> "Уведомлений нет".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getCount());
        screen.findViewById(R.id.selectBoxButton).performClick();
        ((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandable)).performItemClick(null, 0, 0);
        waitFor(() -> list.getCount() == 11);
        list.setSelection(10);
        waitFor(() -> list.getCount() == 13);

        ShadowToast.reset();
        chooseCar(notifications(main), 102);
        waitFor(() -> "Уведомлений нет".equals(ShadowToast.getTextOfLatestToast()));

        // yesterday car 102 has its push, then the server's two
        ((Gallery) screen.findViewById(R.id.gallery)).setSelection(363);
        waitFor(() -> list.getCount() == 3);
        // A short pause proves no late answer adds rows after the three.
        settle(200);
        assertEquals(Arrays.asList("Push Spark", "09:35 Spark 01B456CD: Въезд в геозону",
                "09:15 Spark 01B456CD: Выезд из геозоны"), rows(list));
    }

    @Test
    public void aCarPickedWhileAnotherCarsListComesShowsOnlyItsOwn() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mNotifications);
        // car 102 is picked while the lists of all cars and of car 101 are still on their way
        chooseCar(notifications(main), 101);
        // The second pick comes while the earlier lists are still on their way; only car 102's
        // empty answer may decide the list.
        chooseCar(notifications(main), 102);
        waitFor(() -> "Уведомлений нет".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the replaced requests time to answer, so a late answer would show as rows.
        settle(300);
        assertEquals(0, ((ListView) notifications(main).getView().findViewById(R.id.listView)).getCount());
        // and no loader of the requests replaced stays up
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Loaders of the replaced requests are TransparentNoDimDialog instances, and none of
            // them may still be showing.
            assertFalse(dialog instanceof TransparentNoDimDialog && dialog.isShowing());
        }
    }

    @Test
    public void tapShowsTheNotificationAndItsPlaceOnTheMap() {
        MainActivity main = startMain(logIn("demo", "demo"));
        menu(main, R.id.mNotifications);
        Fragment fragment = notifications(main);
        ListView list = fragment.getView().findViewById(R.id.listView);
        // With no stored pushes, the first page holds only the server's 10 rows.
        waitFor(() -> list.getCount() == 10);
        Notification first = (Notification) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        settle(0);

        // The dialog is tagged "notification" plus the notification's id.
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("notification" + first.getId());
        View view = dialog.getView();
        assertEquals("Labo 01E567IJ", ((TextView) view.findViewById(R.id.tvCarId)).getText().toString());
        assertEquals("Открыта дверь водителя", ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        view.findViewById(R.id.showOnMap).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowOnMapActivity.class.getName(), intent.getComponent().getClassName());

        ShowOnMapActivity onMap = Robolectric.buildActivity(ShowOnMapActivity.class, intent).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) onMap.getSupportFragmentManager().findFragmentById(R.id.mapHolder)).getMapAsync(m -> map[0] = m);
        // Waits for the map, its single marker and the camera's zoom of 15, all set after the map
        // is ready.
        waitFor(() -> map[0] != null && map[0].getMarkers().size() == 1 && map[0].getCameraPosition().zoom == 15);
        // one marker at the notification's place, the camera centred on it
        for (LatLng at : new LatLng[]{map[0].getMarkers().get(0).getPosition(), map[0].getCameraPosition().target}) {
            // A tolerance of 1e-6 degrees covers the double-to-LatLng round trip.
            assertEquals(first.getLatitude(), at.latitude, 1e-6);
            assertEquals(first.getLongitude(), at.longitude, 1e-6);
        }

        // the notification map screen shows the same place
        Bundle place = new Bundle();
        place.putDouble("lat", first.getLatitude());
        place.putDouble("lon", first.getLongitude());
        NotificationMapFragment notificationMap = new NotificationMapFragment();
        notificationMap.setArguments(place);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and its map holder at once, so the lookup below finds
        // them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, notificationMap).commitNow();
        ((SupportMapFragment) notificationMap.getChildFragmentManager().findFragmentById(R.id.mapHolder)).getMapAsync(m -> map[0] = m);
        // This screen zooms to 14, which tells its camera apart from the earlier one at 15.
        waitFor(() -> map[0].getCameraPosition().zoom == 14);
        assertEquals(1, map[0].getMarkers().size());
        assertEquals(map[0].getMarkers().get(0).getPosition(), map[0].getCameraPosition().target);
        assertEquals(first.getLatitude(), map[0].getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void pushIsStoredShownInTheTrayAndOpensItsDialog() throws Exception {
        logIn("demo", "demo");
        push(101, LocalDate.now(), "Nexia: Push", "Door opened");
        NotificationDao dao = HelperFactory.getHelper().getNotificationDao();
        // A fresh push is stored as unread.
        assertEquals(1, dao.getUnreadCount());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> tray = shadowOf(manager).getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("Nexia: Push", shadowOf(tray.get(0)).getContentTitle().toString());

        // The tray entry's PendingIntent holds the intent a tap would send, here used to start
        // MainActivity.
        Intent tap = shadowOf(tray.get(0).contentIntent).getSavedIntent();
        MainActivity main = startMain(tap);
        Fragment fragment = notifications(main);
        assertNotNull(fragment);
        Notification stored = dao.queryForAll().get(0);
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("notification" + stored.getId());
        assertEquals("Door opened", ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        // the push has no place: show on map only says so
        dialog.getView().findViewById(R.id.showOnMap).performClick();
        assertEquals("Нет координат для показа на карте", ShadowToast.getTextOfLatestToast());

        // a push whose notification is no JSON: an empty one joins the tray, and the wake lock is let go
        push("Door opened");
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void daoCountsUnreadAndKeepsTheNewest99() throws Exception {
        NotificationDao dao = HelperFactory.getHelper().getNotificationDao();
        for (int i = 0; i < 100; i++) {
            Notification n = new Notification();
            // Dates one minute apart make i = 0 the oldest; every even i is read.
            n.setDate(new Date(1_000_000_000_000L + i * 60_000L));
            n.setRead(i % 2 == 0);
            dao.saveNotification(n);
        }
        // Saving the hundredth drops the oldest, so 99 remain.
        assertEquals(99, dao.countOf());
        assertTrue(dao.queryForEq("date", new Date(1_000_000_000_000L)).isEmpty());
        // The dropped i = 0 was read, leaving all 50 odd, unread ones among the 99.
        assertEquals(50, dao.getUnreadCount());
        dao.setReadAll();
        assertEquals(0, dao.getUnreadCount());
    }

    /** Keeps the error that a request reports to its listener. */
    private static class Failure implements LoaderListener<Object> {
        /**
         * Stays null until the request reports an error, which the tests wait on.
         */
        Exception error;

        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onError(Exception error) {
            this.error = error;
        }
    }

    /** An error status (here the 404 of a stale address) reaches the list's listener, which stops waiting. */
    @Test
    public void notFoundStatusReachesTheListListener() {
        // The "/old" path is answered with status 404.
        Prefs.setIp2(server.getUrl() + "/old");
        Failure failure = new Failure();
        // The raw LoaderListener cast lets the Object listener stand in for the client's listener
        // type.
        new NotificationsClient(() -> true).getNotifications(null, new Date(), 0, (LoaderListener) failure);
        waitFor(() -> failure.error != null);
        assertEquals("statusCode:404", failure.error.getMessage());
    }

    /** RequestTaskGo shows the failure of its own request, not a dialog left from an earlier one's status. */
    @Test
    public void requestTaskGoShowsItsOwnFailure() throws Exception {
        startLogin();
        Failure wrongPassword = new Failure();
        // A wrong password makes the server answer 401.
        RequestTaskGo first = new RequestTaskGo(() -> true, new HttpPost(server.getUrl() + "/?module=a&action=login-try&login=demo&password=x"), "");
        first.setListener(wrongPassword);
        first.execute();
        waitFor(() -> wrongPassword.error != null);
        assertEquals("statusCode:401", wrongPassword.error.getMessage());

        int port;
        // Port 0 gets a free port; closing the socket leaves nothing listening, so the second
        // request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Dialogs shown so far, including any left by the 401.
        int shown = ShadowDialog.getShownDialogs().size();
        Failure down = new Failure();
        RequestTaskGo second = new RequestTaskGo(() -> true, new HttpPost("http://127.0.0.1:" + port + "/?module=a&action=dashboard"), "");
        second.setListener(down);
        second.execute();
        waitFor(() -> down.error != null);
        // Exactly one new dialog, and its message is this request's own error.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(down.error.getMessage(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
