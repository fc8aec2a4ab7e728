/*
 * Sends HTTP requests through the shared OkHttp client from MaxTrack and reports the response body
 * to a listener on the main thread. Each public load method records the listener, checks
 * connectivity and starts an HttpLoader AsyncTask with the URL, Params and method name. The task
 * builds a GET, form POST, raw JSON POST or form PUT request in the background, and onPostExecute
 * calls onLoad or onError. The listener lives in one field shared by all tasks of a manager and is
 * read only when a task finishes.
 */
package com.renrador.android.goodphoton.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.renrador.android.R;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.goodphoton.net.exception.NoConnectionException;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class ConnectionManager {
    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String PUT = "PUT";
    /**
     * Overwritten by every load call; a task finishing later notifies whichever listener was set
     * last, not necessarily the one passed with its own request.
     */
    private ConnectionListener connectionListener;
    private Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public void load(String url, Params params, ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        // The offline check only short-circuits when a listener is set; with a null listener the
        // request starts regardless of connectivity. Here onError runs synchronously, before load
        // returns.
        if (!isNetworkAvailable() && this.connectionListener != null) {
            this.connectionListener.onError(new NoConnectionException(getContext().getString(R.string.no_connection_internet_description)));
            return;
        }
        new HttpLoader().execute(url, params, POST);
    }

    public void loadPut(String url, Params params, ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (!isNetworkAvailable() && this.connectionListener != null) {
            this.connectionListener.onError(new NoConnectionException(getContext().getString(R.string.no_connection_internet_description)));
            return;
        }
        new HttpLoader().execute(url, params, PUT);
    }

    public void loadRaw(String url, Params params, String body, ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (!isNetworkAvailable() && this.connectionListener != null) {
            // Unlike load and loadPut, the offline error is posted to this thread's Handler, so
            // onError arrives after loadRaw returns; the calling thread needs a Looper for new
            // Handler().
            new Handler().post(new Runnable() {
                public void run() {
                    ConnectionManager.this.connectionListener.onError(new NoConnectionException(ConnectionManager.this.getContext().getString(R.string.no_connection_internet_description)));
                }
            });
        } else {
            // The fourth argument makes the task send body as JSON and move params into the query
            // string.
            new HttpLoader().execute(url, params, POST, body);
        }
    }

    public void loadGet(String url, Params params, ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        if (!isNetworkAvailable() && this.connectionListener != null) {
            new Handler().post(new Runnable() {
                public void run() {
                    ConnectionManager.this.connectionListener.onError(new NoConnectionException(ConnectionManager.this.getContext().getString(R.string.no_connection_internet_description)));
                }
            });
        } else {
            new HttpLoader().execute(url, params, GET);
        }
    }

    /**
     * Reports available only when an active network exists and is connected; a null NetworkInfo,
     * as with no network at all, counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private static String getUrlWithGetParams(String baseUrl, HashMap<String, String> params) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(baseUrl);
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    class HttpLoader extends AsyncTask<Object, Void, String> {
        private Exception error;

        HttpLoader() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Arguments are in order: URL, Params (null means none), the method name, then for POST an
         * optional raw JSON body, sent in place of the form with the params moved to the query.
         */
        protected String doInBackground(Object... arg) {
            String serviceUrl = (String) arg[0];
            Params params = (Params) arg[1];
            String requestMethod = (String) arg[2];
            // Calls made with three arguments (GET, PUT, form POST) leave body null.
            String body = arg.length > 3 ? (String) arg[3] : null;
            if (params == null) {
                params = new Params();
            }
            // Cleared at the start so onPostExecute reports only this run's failure.
            this.error = null;
            Response response;
            try {
                // GET sends params only in the query string, built by getUrlWithGetParams.
                if (requestMethod.equals(ConnectionManager.GET)) {
                    serviceUrl = ConnectionManager.getUrlWithGetParams(serviceUrl, params.getNameValuePairs());
                    response = MaxTrack.getClient().newCall(new okhttp3.Request.Builder()
                            .get()
                            .url(serviceUrl)
                            .build()).execute();
                } else if (ConnectionManager.POST.equals(requestMethod)) {
                    FormBody.Builder builder = new FormBody.Builder();
                    if (params != null) {
                        for (String key : params.getNameValuePairs().keySet()) {
                            String value = params.getNameValuePairs().get(key);
                            builder.add(key, value);
                        }
                    }
                    // With a raw body the form built above is not sent: params go into the URL and
                    // the body goes out as application/json; charset=utf-8. Without one, the URL
                    // is used unchanged and the pairs travel as a form body.
                    okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder()
                            .url(body == null ? serviceUrl : ConnectionManager.getUrlWithGetParams(serviceUrl, params.getNameValuePairs()))
                            .post(body == null ? builder.build() : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body));
                    response = MaxTrack.getClient().newCall(reqBuilder.build()).execute();
                } else if (ConnectionManager.PUT.equals(requestMethod)) {
                    FormBody.Builder builder = new FormBody.Builder();
                    if (params != null) {
                        for (String key : params.getNameValuePairs().keySet()) {
                            String value = params.getNameValuePairs().get(key);
                            builder.add(key, value);
                        }
                    }
                    // PUT always sends params as a form body and has no raw-body variant.
                    okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder()
                            .url(serviceUrl)
                            .put(builder.build());
                    response = MaxTrack.getClient().newCall(reqBuilder.build()).execute();
                } else {
                    // For an unknown method response stays null, so the dereference below throws
                    // and the catch reports that as the error.
                    response = null;
                }
                // OkHttp does not throw on error status codes, so a 4xx or 5xx response body is
                // returned as a normal result and reaches onLoad.
                return response.body().string();
            } catch (Exception error) {
                // Any failure, network or otherwise, is stored and the result is null;
                // onPostExecute then picks onError.
                this.error = error;
                return null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // With no listener the outcome, including any error, is discarded.
            if (ConnectionManager.this.connectionListener != null) {
                if (this.error != null) {
                    ConnectionManager.this.connectionListener.onError(this.error);
                } else {
                    ConnectionManager.this.connectionListener.onLoad(result);
                }
            }
        }
    }
}
