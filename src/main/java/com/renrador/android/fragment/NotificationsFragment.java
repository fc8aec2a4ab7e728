/*
 * Shows a car's notifications for one month as a paged list, with notifications stored on the
 * device first and pages fetched from the server after them. On creation it marks every stored
 * notification as read and refreshes the activity's count. If the arguments say it was opened from
 * a notification, it also shows that notification in a dialog. Choosing a month in the date
 * gallery or a car in the select box clears the list and reloads it. The adapter's end-of-list
 * callback fetches further pages. The loading, lastSize, pushCount and requests fields keep paging
 * in step and drop stale replies, and while resumed a handler checks the connection every five
 * seconds to show or hide a warning label.
 */
package com.renrador.android.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.renrador.android.R;
import com.renrador.android.adapter.NotificationsAdapter;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.client.NotificationsClient;
import com.renrador.android.controller.SelectBoxController;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.dialog.NotificationDialog;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.json.NotificationsResult;
import com.renrador.android.model.Notification;
import com.renrador.android.utils.NetworkUtil;
import com.renrador.android.view.datepicker.DatePickerWrapper;
import com.renrador.android.view.datepicker.OnDateChanged;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Passed as the listener to SelectBoxController, which reports the chosen car through onCarChoose.
 */
public class NotificationsFragment extends BaseFragment implements OnCarChooseListener {
    /**
     * One list is shared with the adapter: stored notifications come first and server pages are
     * appended after them, and each change must be followed by notifyDataSetChanged.
     */
    private List<Notification> notifications = new ArrayList<>();
    private NotificationsAdapter notificationsAdapter;
    private SelectBoxController selectBoxController;
    private DatePickerWrapper wrapper;
    /**
     * Stays null until onCarChoose runs, and it is passed to both loaders unchanged.
     */
    private Integer carId;
    private long mLastClickTime = 0;
    boolean isLandscape;
    /**
     * Assigned at the end of onCreateView and toggled only by refreshRunnable.
     */
    private TextView noInternets;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isLandscape = getResources().getBoolean(R.bool.landscape);
        try {
            // Marking everything read comes before setNotificationsCount, so the count it shows
            // already reflects this; an SQL failure is only printed and the view is still built.
            HelperFactory.getHelper().getNotificationDao().setReadAll();
            getMainActivity().setNotificationsCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The notification comes from its serialized copy in the arguments, or else from a
        // database lookup by id; the dialog opens only if one was found, and its tag carries the
        // id.
        if (getArguments() != null && getArguments().getBoolean("fromNotification", false)) {
            Notification notification = null;
            if (getArguments().containsKey("notification")) {
                notification = (Notification) getArguments().getSerializable("notification");
            } else {
                try {
                    notification = getDatabaseHelper().getNotificationDao().queryForId(
                            getArguments().getInt("notificationId")
                    );
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            NotificationDialog notificationDialog = new NotificationDialog();
            Bundle args = new Bundle();
            if (notification != null) {
                args.putSerializable("notification", notification);
                notificationDialog.setArguments(args);
                notificationDialog.setCancelable(true);
                notificationDialog.show(getChildFragmentManager(), "notification" + notification.getId());
            }
        }
        View view = inflater.inflate(R.layout.fragment_notifications, null);
        selectBoxController = new SelectBoxController(getMainActivity(), view, getMainActivity().getManager(), this, true);
        ListView listView = view.findViewById(R.id.listView);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The callback gets the end position from the adapter; with 3 stored rows and 20 server
        // rows, an end of 23 asks the server for offset 23 - 3 = 20.
        listView.setAdapter(notificationsAdapter = new NotificationsAdapter(this, notifications, new LoadMore() {
            @Override
            public void onEndReached(int currentpos) {
                // No request is made while one is running, when this end position was already
                // asked for, or at position 0.
                if (!loading && lastSize != currentpos) {
                    if (currentpos > 0) {
                        loading = true;
                        // lastSize is the end position last asked from. A page that adds nothing
                        // leaves the end position there, and no further requests follow.
                        lastSize = currentpos;
                        // The stored pushes head the list; the server counts only its own.
                        getNotifications(carId, wrapper.getCurrentDate(),currentpos - pushCount);
                    }
                }
            }
        }));

        // The wrapper must exist before the first load and before any end-of-list callback, since
        // both read its current date; onCarChoose waits for it.
        wrapper = new DatePickerWrapper((Gallery) view.findViewById(R.id.gallery));
        wrapper.setOnDateChangedListener(new OnDateChanged() {
            @Override
            public void onDateChanged(Date currentDateMonth) {
                // The list is cleared before anything else so rows from the previous month go.
                // Stored rows are added synchronously before the server page is requested, which
                // is what puts them at the head of the list.
                notifications.clear();
                notificationsAdapter.notifyDataSetChanged();
                getPushNotifications(carId, currentDateMonth);
                getNotifications(carId, currentDateMonth,0);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Notification notification = notifications.get(position);
                if (notification != null) {
                    // Only an unread stored notification gets marked read and saved on tap; server
                    // rows are not written back.
                    if (notification.isPushNotification() && !notification.isRead()) {
                        notification.setRead(true);
                        try {
                            HelperFactory.getHelper().getNotificationDao().update(notification);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                NotificationDialog notificationDialog = new NotificationDialog();
                Bundle args = new Bundle();
                args.putSerializable("notification", notification);
                notificationDialog.setArguments(args);
                notificationDialog.setCancelable(true);
                notificationDialog.show(getChildFragmentManager(), "notification" + notification.getId());
            }
        });

        // The first load follows the same clear, stored rows, then server page 0 sequence as a
        // date or car change.
        notifications.clear();
        notificationsAdapter.notifyDataSetChanged();
        getPushNotifications(carId, wrapper.getCurrentDate());
        getNotifications(carId, wrapper.getCurrentDate(),0);
        notificationsAdapter.notifyDataSetChanged();
        noInternets = view.findViewById(R.id.no_internets);
        MaxTrack.boolNotifation= true;
        return view;
    }

    /**
     * Converts dp to pixels by the ratio densityDpi / 160, so 10 dp on a 480 dpi screen gives 30
     * px.
     */
    private float getPixels(int dp) {
        return dp * (getActivity().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private void getPushNotifications(Integer carId, Date date) {
        // A new list begins here: no end position of it has been asked from yet.
        lastSize = -1;
        try {
            // Loaded synchronously from the database for the given car and month; the count is
            // kept so server offsets skip these rows.
            List<Notification> pushes = getDatabaseHelper().getNotificationDao().getNotificationsForCarDate(carId, date);
            pushCount = pushes.size();
            notifications.addAll(pushes);
            notificationsAdapter.notifyDataSetChanged();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from the moment a server request starts until its own reply arrives, and it blocks
     * end-of-list loads meanwhile.
     */
    boolean loading;
    /**
     * End position last requested, with -1 meaning none yet for the current list.
     */
    int lastSize = -1;
    /**
     * Number of stored rows at the head of the list, subtracted from end positions to get server
     * offsets.
     */
    int pushCount;
    /**
     * Counts server requests, so a reply can tell whether a newer request has replaced it.
     */
    int requests;
    /**
     * pos is the offset sent to the server, with 0 for the first page. Only the latest request's
     * reply hides the spinner, clears loading and fills the list, as an earlier one belongs to a
     * car or month since replaced.
     */
    private void getNotifications(Integer carId, Date date,int pos) {
        NotificationsClient client = new NotificationsClient(this);
        showLoading(true);
        loading = true;
        // Each request keeps its own number. For example, a car change sends request 1 and a month
        // change sends request 2, so a late reply to request 1 finds requests at 2 and is ignored.
        final int request = ++requests;
        client.getNotifications(carId, date, pos, new LoaderListener<NotificationsResult>() {
            @Override
            public void onSuccess(NotificationsResult result) {
                if (request != requests) return;
                hideLoading();
                loading = false;
                notifications.addAll(result.getData());
                // The empty-list notice appears only when neither stored nor server rows exist and
                // the fragment is still attached, since getString needs an activity.
                if(notifications.size()==0 && getActivity()!=null) toast(getString(R.string.infoNoNotification));
                notificationsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // A failed page leaves the list and lastSize as they are, so reaching the same end
                // position does not ask again.
                if (request != requests) return;
                hideLoading();
                loading = false;
            }
        });
    }

    @Override
    public void onCarChoose(Integer carId) {
        // Before onCreateView has built the wrapper, only the id is recorded; the loads use the
        // parameter because the field is set afterwards.
        if (wrapper != null) {
            notifications.clear();
            notificationsAdapter.notifyDataSetChanged();
            getPushNotifications(carId, wrapper.getCurrentDate());
            getNotifications(carId, wrapper.getCurrentDate(),0);
        }
        this.carId = carId;
    }

    /**
     * Set in onResume and cleared in onPause; refreshRunnable changes the label only while it is
     * true.
     */
    private boolean fragmentIsActive = false;

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsActive = false;
        // Removing the pending runnable stops the five-second polling while paused.
        getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsActive = true;
        // The first connection check runs five seconds after resume.
        getHandler().postDelayed(refreshRunnable, 5000);
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragmentIsActive) {
                if(NetworkUtil.isConnectedToInternet(MaxTrack.getContext())){
                    noInternets.setVisibility(View.GONE);
                }else{
                    noInternets.setVisibility(View.VISIBLE);
                }
            }
            // Removing pending posts of this runnable before posting again keeps at most one check
            // queued, and it repeats every five seconds.
            getHandler().removeCallbacks(refreshRunnable);
            getHandler().postDelayed(this, 5000);
        }
    };
    private Handler handler;
    /**
     * Created on first use on the activity's main looper, so the first call needs an attached
     * activity.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }
        return handler;
    }
    /**
     * The adapter calls onEndReached with its end position when the list's end is reached.
     */
    public interface LoadMore{
        void onEndReached(int pos);
    }
}
