/*
 * Runs one prepared HTTP POST off the main thread and hands the outcome to a LoaderListener, but
 * only while the owning IDeadable reports itself alive. doInBackground performs the request and,
 * for status 200, parses the JSON body, turning a false "success" flag into a typed exception.
 * onPostExecute runs on the UI thread and reads the fields doInBackground left behind (statusCode,
 * exception), so both phases share this object's state. When the server reports an expired session
 * with "ses", a background re-login through the Retrofit ApiClient stores a fresh user hash in
 * Prefs.
 */
package com.renrador.android.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.activity.InitFragment;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.IDeadable;
import com.renrador.android.exeption.AccessException;
import com.renrador.android.exeption.ExpireExeption;
import com.renrador.android.exeption.PayException;
import com.renrador.android.exeption.ServerException;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.json.LoaderListener;
import com.renrador.android.json.LoginResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.utils.Logger;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.UnauthorisedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single-use AsyncTask whose result is a ServerResponse; the listener must be set before the
 * task finishes, because it is only read in onPostExecute.
 */
public class RequestTaskGo extends AsyncTask<Void, Void, RequestTaskGo.ServerResponse> {
    private HttpRequestBase httpRequest;
    private LoaderListener listener;
    private ArrayList<NameValuePair> params;
    private boolean finished = false;
    private String param;
    private IDeadable fragment;

    /**
     * Set by doInBackground on any network or parse failure and read in onPostExecute, where its
     * type chooses the error text; null means the request ran and no parse failure occurred.
     */
    private Exception exception;
    private Handler handler;
    /**
     * Stays -1 when the request threw before a status line was read, so onPostExecute can tell
     * that case from real HTTP codes.
     */
    private int statusCode = -1;

    private HttpResponse httpResponse;

    /**
     * The constructor only stores its arguments and logs the URI and param string; no request is
     * sent until the task is executed.
     */
    public RequestTaskGo(IDeadable fragment, HttpPost httpRequest, String param) {
        this.httpRequest = httpRequest;
        this.param = param;
        this.fragment = fragment;

        Logger.appendLog(httpRequest.getURI().toString() + "\n" + param);
    }

    public void setListener(LoaderListener listener) {
        this.listener = listener;
    }

    /**
     * Always returns a ServerResponse, whose success flag is true only for a 200 reply whose JSON
     * has "success": true; every other outcome is reported through the statusCode and exception
     * fields.
     */
    @Override
    protected ServerResponse doInBackground(Void... voids) {
        Integer statusCode = -1;
        StringBuilder total = new StringBuilder();
        ServerResponse response = new ServerResponse();
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both the read timeout and the connect timeout are 15000 ms, so a stalled server ends
            // as a SocketTimeoutException, which onPostExecute maps to errorTimeout.
            HttpConnectionParams.setSoTimeout(httpParams, 15000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
            // This message is matched word for word in onPostExecute to choose the errorNoInternet
            // text, so the two strings must change together.
            if (!isNetworkAvailable()) {
                throw new IOException("No internet");
            }
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            httpResponse = httpClient.execute(httpRequest);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            this.statusCode = statusCode;
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
            Logger.appendLog(e.getMessage());
        }

        // Codes other than 200 leave the response unsuccessful with no exception, so onPostExecute
        // reports them as "statusCode:N". An unlisted code such as 404 or 511 falls through with
        // nothing set here.
        switch (statusCode) {
            case 426:
                this.statusCode = 426;
                break;
            case 500:
                this.statusCode = 500;
                break;
            case 501:
                this.statusCode = 501;
                break;
            case 502:
                this.statusCode = 502;
                break;
            case 400:
                this.statusCode = 400;
                break;
            case 401:
                this.statusCode = 401;
                break;
            case 402:
                this.statusCode = 402;
                break;
            case 200:
                // If the body could not be read, getResponseAsString returns null and the builder
                // appends the text "null". JSONObject then fails to parse it, so the caller sees a
                // JSONException and the errorJson text.
                total.append(getResponseAsString(httpResponse));
                try {
                    JSONObject jsonObject = new JSONObject(total.toString());
                    boolean success = jsonObject.optBoolean("success");
                    String error = jsonObject.has("error") ? jsonObject.optString("error") : null;
                    String message = jsonObject.has("message") ? jsonObject.optString("message") : null;
                    // When there is no "message" key the error code is used instead. For
                    // {"success":false,"error":"ses"} message becomes "ses", so
                    // ServerException("ses") is thrown below and onPostExecute recognises that
                    // text.
                    message = message == null ? error : message;

                    Logger.appendLog(total.toString());

                    response.setResultCode(success);
                    if (!success) {
                        if (error != null && !"".equals(error)) {
                            // The re-login is only enqueued here and finishes later on Retrofit's
                            // callback. The error checks below still run, so this request itself
                            // still fails.
                            if ("ses".equals(error)) {
                                // Session expired: log in again in the background to refresh the user hash
                                ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
                                String appKey = "YOUR_APP_KEY";
                                Call<LoginResult> call = client.loginUser(appKey, Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());
                                call.enqueue(new Callback<LoginResult>() {
                                    @Override
                                    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                                        // The hash and its timestamp are saved only when the HTTP
                                        // call and the body's success flag both succeed; failures
                                        // are only logged.
                                        if(response.isSuccessful() && response.body().isSuccess()){
                                            ClientLogger.appendLog("LoginUserSuccess");
                                            ClientLogger.appendLog(response.body().toString());
                                            Prefs.saveUserHash(response.body().getUserHash());
                                            Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<LoginResult> call, Throwable t) {
                                        ClientLogger.appendLog("LoginUserFailure");
                                        ClientLogger.appendLog(t.getMessage());

                                    }
                                });
                            }

                            // These checks run in order and each throws, so only the first match
                            // applies. Any other non-empty error with a message becomes a
                            // ServerException carrying the server's text.
                            if ("access".equals(error)) {
                                throw new AccessException(error);
                            }
                            if ("expire".equals(error)) {
                                throw new ExpireExeption();
                            }
                            if ("pay".equals(error)) {
                                throw new PayException();
                            }
                            if (message != null) {
                                throw new ServerException(message);
                            }
                            throw new JSONException(message);
                        } else {
                            throw new JSONException(message);
                        }
                    } else {
                        // On success the raw JSON text, not a parsed object, is what reaches
                        // listener.onSuccess.
                        response.setMessage(total.toString());
                        return response;
                    }
                } catch (Exception e) {
                    response.setResultCode(false);
                    exception = e;
                }
                break;
        }
        return response;
    }

    /**
     * A plain holder passed from doInBackground to onPostExecute; resultSuccess decides whether
     * onSuccess is called.
     */
    protected static class ServerResponse {
        private boolean resultSuccess;
        private Object result;
        private String message;

        public boolean getResultSuccess() {
            return resultSuccess;
        }

        public Object getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public void setResultCode(boolean resultCode) {
            this.resultSuccess = resultCode;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    @Override
    protected void onPostExecute(ServerResponse response) {
        // Status dialogs are shown only when the application context is an Activity. They are
        // shown in addition to the listener callbacks below, not instead of them.
        if (MaxTrack.context instanceof Activity) switch (statusCode) {
            case 501:
                AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.getContext());
                builder.setTitle(R.string.attention);
                builder.setMessage(R.string.server_responding);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
                break;

            case 400:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(MaxTrack.getContext());
                builder2.setTitle(R.string.attention);
                builder2.setMessage(R.string.bad_request);
                builder2.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder2.show();
                break;
            // For 401 and 402 the OK button ends the whole process with System.exit(0), not just
            // the dialog.
            case 401:
            case 402:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(MaxTrack.getContext());
                builder3.setTitle(R.string.attention);
                builder3.setMessage(R.string.bad_request);
                builder3.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        System.exit(0);
                    }
                });
                builder3.show();
                break;

            default:
                break;
        }

        // Логика показа ошибок
        if (exception == null) {
            // Every callback is skipped when the fragment is null or no longer alive, so a closed
            // screen is never updated. With a null listener nothing is reported at all.
            if (listener != null && response.resultSuccess && fragment != null && fragment.isAlive()) {
                try {
                    listener.onSuccess(response.getMessage());
                } catch (SQLException e) {
                    e.printStackTrace();
                    // A SQLException thrown by the listener's own success handler is sent back to
                    // that listener's onError.
                    listener.onError(e);
                }
                return;
            }
            if (listener != null && fragment != null && fragment.isAlive()) {
                // 511 is never one of the switch cases in doInBackground, but it still reaches
                // here through the statusCode field and becomes an UnauthorisedException.
                if (statusCode == 511) {
                    listener.onError(new UnauthorisedException());
                } else {
                    listener.onError(new Exception("statusCode:" + statusCode));
                }
            }
        } else {
            if (listener != null && fragment != null && fragment.isAlive()) {
                // onError always runs first; the session check and the dialog are extra steps
                // after it.
                listener.onError(exception);
                // Matches the ServerException("ses") produced when the server sends error "ses"
                // without a message. The retry login runs only when the context is MainActivity,
                // and then no error dialog is shown.
                if("ses".equals(exception.getMessage()) && MaxTrack.context instanceof MainActivity){
                    ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
                    String appKey = "YOUR_APP_KEY";
                    Call<LoginResult> call = client.loginUser(appKey, Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());
                    call.enqueue(new Callback<LoginResult>() {
                        @Override
                        public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                            if(response.isSuccessful() && response.body().isSuccess()){
                                ClientLogger.appendLog("LoginUserSuccess");
                                ClientLogger.appendLog(response.body().toString());
                                Prefs.saveUserHash(response.body().getUserHash());
                                Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                            }
                        }

                        @Override
                        public void onFailure(Call<LoginResult> call, Throwable t) {
                            ClientLogger.appendLog("LoginUserFailure");
                            ClientLogger.appendLog(t.getMessage());

                        }
                    });
                } else {
                    // The instanceof checks run in order and a later match overwrites an earlier
                    // one. A SocketTimeoutException is also an IOException, but its message is not
                    // "No internet", so it keeps the timeout text.
                    String strException = exception.getMessage();
                    if (exception instanceof SocketTimeoutException) {
                        strException = MaxTrack.context.getString(R.string.errorTimeout);
                    }
                    if (exception instanceof JSONException) {
                        strException = MaxTrack.context.getString(R.string.errorJson);
                    }
                    if (exception instanceof AccessException) {
                        strException = MaxTrack.context.getString(R.string.errorAccess);
                    }
                    if (exception instanceof ExpireExeption) {
                        strException = MaxTrack.context.getString(R.string.errorExpire);
                    }
                    if (exception instanceof PayException) {
                        strException = MaxTrack.context.getString(R.string.errorPay);
                    }
                    if (exception instanceof UnknownHostException) {
                        // The configured host is appended so the user sees which address could not
                        // be resolved.
                        strException = MaxTrack.context.getString(R.string.errorHost) + MaxTrack.getHost();
                    }
                    if (exception instanceof ServerException) {
                        strException = exception.getMessage();
                    }

                    if (exception instanceof IOException) {
                        if ("No internet".equals(exception.getMessage())) {
                            strException = MaxTrack.context.getString(R.string.errorNoInternet);
                        }
                    }

                    // The error dialog is suppressed for InitFragment and MonitoringMapFragment;
                    // those screens only get the onError callback.
                    if (MaxTrack.context instanceof Activity &&
                            (!(fragment instanceof InitFragment) && !(fragment instanceof MonitoringMapFragment))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.context);
                        builder.setMessage(strException);
                        builder.setTitle(R.string.attention);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    }
                }


            }
        }
    }

    /**
     * Reads the whole entity body line by line and adds "\n" after each line, so the result ends
     * with a newline. It returns null if the stream cannot be opened or a read fails partway,
     * because result is assigned only after the loop ends.
     */
    public static String getResponseAsString(HttpResponse httpResponse) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader;
        String line, result = null;
        try {
            reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

            try {
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                result = builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            result = null;
        }

        return result;
    }


    /**
     * Checked before any connection is opened; with no active network, or one that is not
     * connected, the request is never attempted.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MaxTrack.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows an update prompt whose button opens the app's store page through a market: URI. If no
     * app handles that scheme, startActivity throws and the same intent is retried with the web
     * store URL.
     */
    public void updateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.getContext());
        builder.setTitle(R.string.attention);
        builder.setMessage("Обновите приложение");
        builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                try {
                    MaxTrack.getContext().startActivity(intent);
                } catch (Exception e) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                    MaxTrack.getContext().startActivity(intent);
                }
            }
        });
        builder.show();
    }
}
