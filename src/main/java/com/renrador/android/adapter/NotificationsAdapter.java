/*
 * Lists notifications by name and drives paging and read-marking from getView. When the last row
 * is drawn, it calls the load-more callback with the current count. Push notifications that are
 * shown while unread are marked read and saved through the notification DAO. Rows are inflated
 * anew on every call.
 */
package com.renrador.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renrador.android.R;
import com.renrador.android.database.HelperFactory;
import com.renrador.android.fragment.NotificationsFragment;
import com.renrador.android.model.Notification;

import java.sql.SQLException;
import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    NotificationsFragment.LoadMore loadMoreCallback;
    LayoutInflater inflater;
    Fragment fragment;
    List<Notification> notifications;

    public NotificationsAdapter(Fragment fragment, List<Notification> notifications, NotificationsFragment.LoadMore loadMore) {
        this.fragment = fragment;
        this.notifications = notifications;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        loadMoreCallback = loadMore;
    }

    public int getCount() {
        return notifications.size();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // For example, with 20 notifications, drawing position 19 calls onEndReached(20). A list
        // view can redraw that row several times, so the callback may get the same count more than
        // once.
        if (position == getCount() - 1) {
            if(loadMoreCallback != null)
            loadMoreCallback.onEndReached(getCount());
        }

        final Notification notification = getItem(position);
        // A push notification counts as read as soon as its row is built, whether or not the user
        // opens it. If the save fails, it is only logged and the in-memory flag stays true.
        if(notification.isPushNotification() && !notification.isRead()) {
            notification.setRead(true);
            try {
            HelperFactory.getHelper().getNotificationDao().update(notification);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        View v = inflater.inflate(R.layout.item_notification, null);
        final TextView nameView = v.findViewById(R.id.textView);
        final ImageView arrow = v.findViewById(R.id.imageView);
        (v.findViewById(R.id.textView)).setTag(position);
        nameView.setText(notification.getName());
        return v;
    }

}
