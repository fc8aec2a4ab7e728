/*
 * Shows one notification's details in a dialog. The notification comes either serialized in the
 * arguments or by id from the database, and the dialog then fills the title, type, time, message,
 * icon and car label. The car label comes from a second lookup using the notification's car id. A
 * close icon dismisses the dialog, and the map button opens ShowOnMapActivity with the
 * notification's coordinates. onCreateDialog removes the window title, so the inflated layout
 * supplies its own title view.
 */
package com.renrador.android.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrador.android.R;
import com.renrador.android.activity.ShowOnMapActivity;
import com.renrador.android.model.Car;
import com.renrador.android.model.Notification;
import com.renrador.android.utils.TimeUtils;

import java.sql.SQLException;
import java.util.HashMap;

public class NotificationDialog extends BaseDialogFragment {

    private Notification notification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required here; a serialized object under "notification" takes precedence
        // over an id under "notificationId".
        if (getArguments().containsKey("notification")) {
            notification = (Notification) getArguments().getSerializable("notification");
        } else {
            try {
                notification = getDatabaseHelper().getNotificationDao().queryForId(getArguments().getInt("notificationId"));
            } catch (SQLException e) {
                // On a query error the notification stays null, so the check below dismisses the
                // dialog.
                e.printStackTrace();
            }
        }
        // With no notification, from a failed lookup or no row, there is nothing to show.
        if (notification == null) {
            dismiss();
            return null;
        }

        String[] notificationTypes = getResources().getStringArray(R.array.notificationTypes);
        HashMap<Integer, String> typeMap = new HashMap<>();
        typeMap.put(0, notificationTypes[0]);
        typeMap.put(1, notificationTypes[1]);
        typeMap.put(2, notificationTypes[2]);
        typeMap.put(3, notificationTypes[3]);
        typeMap.put(4, notificationTypes[4]);
        typeMap.put(5, notificationTypes[5]);
        typeMap.put(6, notificationTypes[6]);
        typeMap.put(7, notificationTypes[7]);
        typeMap.put(8, notificationTypes[8]);
        typeMap.put(9, notificationTypes[9]);
        typeMap.put(10, notificationTypes[10]);
        typeMap.put(11, notificationTypes[11]);
        typeMap.put(12, notificationTypes[12]);

        View view = inflater.inflate(R.layout.dialog_notification_info, null);
        TextView tvCarId = view.findViewById(R.id.tvCarId);
        TextView dialogTitle = view.findViewById(R.id.dialogTitle);
        ImageView ivImage = view.findViewById(R.id.imageView);
        // The "icon" argument is a drawable resource id supplied by the caller.
        ivImage.setImageResource(getArguments().getInt("icon"));
        TextView tvType = view.findViewById(R.id.tvNotificationType);
        TextView tvTime = view.findViewById(R.id.tvNotificationTime);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        try {
            // A missing car row makes car null; the resulting exception is caught below and the
            // label falls back to the bare car id, e.g. "42".
            Car car = getDatabaseHelper().getCarDao().queryForId(notification.getCarId());
            tvCarId.setText(String.valueOf(car.getName() + " " + car.getNumber()));
        } catch (Exception e) {
            e.printStackTrace();
            tvCarId.setText(String.valueOf(notification.getCarId()));
        }
        // A null type leaves both the type view and the title with their layout defaults.
        if (notification.getType() != null) {
            String type = notification.getType();
            tvType.setText(type);
            dialogTitle.setText(type);
        }

        tvTime.setText(TimeUtils.formatToNotificationTime(notification.getDate()));
        tvMessage.setText(notification.getMessage());

        view.findViewById(R.id.ivExit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        LinearLayout bShowOnMap = view.findViewById(R.id.showOnMap);
        bShowOnMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // start show on map activity
                if (notification.getLatitude() == null) {
                    Toast.makeText(getActivity(), getString(R.string.noLatLongError), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), ShowOnMapActivity.class);
                // The coordinates travel to the map screen as the "lat" and "lon" extras.
                intent.putExtra("lat", notification.getLatitude());
                intent.putExtra("lon", notification.getLongitude());
                getActivity().startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the window content is set, and the fragment
        // sets its view only after this dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }
}
