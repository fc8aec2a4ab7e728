/*
 * Requests one page of notifications from the second server and hands a parsed NotificationsResult
 * to the caller's listener. getNotifications builds a form POST with the user hash, car, day and
 * offset and lets RequestTask send it. It then parses the returned text with Json.parse inside its
 * own listener, so parse failures and request errors both end in the caller's onError.
 */
package com.renrador.android.client;

import com.renrador.android.callback.IDeadable;
import com.renrador.android.connection.RequestTask;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.json.NotificationsResult;
import com.renrador.android.utils.Prefs;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads the notifications list from the second server (?module=a&action=notifications) through
 * RequestTask, which hands back the reply's text when its success is true.
 */
public class NotificationsClient {

    /**
     * Passed to every RequestTask this client starts.
     */
    private final IDeadable owner;

    public NotificationsClient(IDeadable owner) {
        this.owner = owner;
    }

    /**
     * The notifications of one day for one car (null = all cars), from the given offset.
     */
    public void getNotifications(Integer carId, Date day, int offset, final LoaderListener<NotificationsResult> listener) {
        HttpPost post = new HttpPost(Prefs.getIp2() + "/?module=a&action=notifications");
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("hash", Prefs.getUserHash()));
        // An empty car_id asks for all cars.
        params.add(new BasicNameValuePair("car_id", carId == null ? "" : String.valueOf(carId)));
        // Only the day is sent, as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the
        // device locale is.
        params.add(new BasicNameValuePair("dt", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day)));
        // Sent as decimal text.
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));

        RequestTask task = new RequestTask(owner, post, params);
        task.setListener(new LoaderListener<String>() {
            @Override
            public void onSuccess(String json) throws SQLException {
                NotificationsResult result;
                // A RuntimeException from Json.parse is routed to onError and the method returns,
                // so onSuccess is not called for that reply.
                try {
                    result = Json.parse(json, NotificationsResult.class);
                } catch (RuntimeException e) {
                    listener.onError(e);
                    return;
                }
                listener.onSuccess(result);
            }

            @Override
            public void onError(Exception error) {
                listener.onError(error);
            }
        });
        task.execute();
    }
}
