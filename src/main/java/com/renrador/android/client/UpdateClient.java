/*
 * Checks with the server whether a newer app version exists and, if so, offers a store download
 * once the check finishes. The constructor reads the installed package info once. doInBackground
 * posts the user hash and installed version name, then parses the JSON body into the gsonObj
 * field. onPostExecute reads that field rather than its result argument, and from it shows an
 * optional prompt, shows a required prompt, or logs the error code and opens the login screen.
 * AsyncTask runs onPostExecute only after doInBackground returns, so gsonObj is complete before it
 * is read.
 */
package com.renrador.android.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.activity.LoginActivity;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.exeption.AccessException;
import com.renrador.android.exeption.ExpireExeption;
import com.renrador.android.exeption.PayException;
import com.renrador.android.exeption.ServerException;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.UpdateDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class UpdateClient extends AsyncTask<String, Void, String> {

    /**
     * Starts the store and login intents and hosts the forced-update dialog.
     */
    private Activity activity;
    private String message;
    /**
     * Installed package info; stays null if the lookup throws.
     */
    private PackageInfo packageInfo;
    /**
     * Parsed server reply, written in the background step and read after it; null when no readable
     * body arrived.
     */
    private UpdateDialog gsonObj;

    /**
     * Looks up this app's own package through the application context with flags 0, which is
     * enough to fill versionName.
     */
    public UpdateClient(Activity activity) {
        this.activity = activity;
        this.packageInfo = null;
        try {
            this.packageInfo = MaxTrack.getContext().getPackageManager().getPackageInfo(
                    MaxTrack.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground( String... params ) {

        // Posts to the update_ver action on the host from Prefs.getIp2, with four form fields: API
        // key, user hash, OS type and installed version name.
        HttpPost httppost = new HttpPost(Prefs.getIp2() + "/?module=a&action=update_ver");
        HttpResponse response = null;

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>( 4 );

        paramsList.add( new BasicNameValuePair( "apikey", "YOUR_API_KEY" ));
        paramsList.add( new BasicNameValuePair( "userhash", Prefs.getUserHash() ));
        paramsList.add( new BasicNameValuePair( "ostype", "1" ));
        paramsList.add( new BasicNameValuePair( "app_version", packageInfo.versionName ));

        try {
            // If encoding throws, the request is still sent, but without a form body.
            httppost.setEntity(new UrlEncodedFormEntity(paramsList));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The client is built from the request's own parameters, so no socket or connection
        // timeout is set here.
        HttpClient client = new DefaultHttpClient(httppost.getParams());

        try {

            // On an IOException, response stays null and the method returns null without parsing
            // anything.
            response = client.execute(httppost);

        } catch ( IOException e ) {
            e.printStackTrace();
        }

        if ( response != null ) {
            HttpEntity httpEntity = response.getEntity();

            InputStream inputStream = null;

            try {
                inputStream = httpEntity.getContent();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();

            if (inputStream != null) {
                try {
                    // JsonParseException is the parent of Gson's syntax and I/O errors, so either
                    // one leaves gsonObj null and makes onPostExecute return early.
                    gsonObj = gson.fromJson(new InputStreamReader(inputStream), UpdateDialog.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // Only the update message is returned; onPostExecute ignores its argument and
                // works from gsonObj instead.
                if (gsonObj != null) message = gsonObj.getUpdate_message();
            }
        }
        return message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute( String result ) {
        super.onPostExecute( result );

            // no answer, or none readable, was received from the server
            if (gsonObj == null) {
                return;
            }

            if (gsonObj.isSuccess()) {
                // Prompts only when MaxTrack.compareVersions, given the server's update_version
                // and the installed versionName, returns a positive value; zero or negative shows
                // nothing.
                if (MaxTrack.compareVersions(gsonObj.getUpdate_version(), packageInfo.versionName) > 0) {

                    // For "normal", the shared MainActivity.dialog builder gets the server's
                    // message, and its cancel button does nothing beyond closing the dialog.
                    if (gsonObj.getUpdate_type().equals("normal")) {

                        MainActivity.dialog.setMessage(gsonObj.getUpdate_message());
                        MainActivity.dialog.setTitle(R.string.attention);
                        MainActivity.dialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tries the market: URI first; if no app handles it, startActivity
                                // throws and the same intent is retried with the web page address.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                                    activity.startActivity(intent);
                                }
                            }
                        });

                        MainActivity.dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        MainActivity.dialog.show();

                    } else if (gsonObj.getUpdate_type().equals("force")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("Обновите приложение");
                        builder.setTitle(R.string.attention);
                        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                                try {
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        builder.show();

                    }
                }
            } else if (gsonObj.getError() == null || "".equals(gsonObj.getError())) {
                // Reached when success is false and the error is null or empty; the JSONException
                // is thrown and caught here only to print a stack trace.
                try {
                    throw new JSONException(gsonObj.getError());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if ("ses".equals(gsonObj.getError())) {
                }
                // Each named error is thrown and caught on the spot, so it is only logged, and
                // control always continues to the check below.
                if ("access".equals(gsonObj.getError())) {
                    try {
                        throw new AccessException(gsonObj.getError());
                    } catch (AccessException e) {
                        e.printStackTrace();
                    }
                }
                if ("expire".equals(gsonObj.getError())) {
                    try {
                        throw new ExpireExeption();
                    } catch (ExpireExeption expireExeption) {
                        expireExeption.printStackTrace();
                    }
                }
                if ("pay".equals(gsonObj.getError())) {
                    try {
                        throw new PayException();
                    } catch (PayException payException) {
                        payException.printStackTrace();
                    }
                }
                // In this branch the error is never null or empty, so every failure that carries
                // an error code, including "access", "expire", "pay" and "ses", ends by opening
                // LoginActivity.
                if (gsonObj.getError() != null) {
                    Intent intent = new Intent(MaxTrack.getContext(), LoginActivity.class);
                    activity.startActivity(intent);
                    try {
                        throw new ServerException(gsonObj.getError());
                    } catch (ServerException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        throw new JSONException(gsonObj.getError());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        }
    }
}
