/*
 * Runs one prepared GET or POST on a background thread and reports the outcome on the main thread
 * to a LoaderListener, but only while the owning IDeadable is alive. doInBackground checks
 * connectivity, sends the request with 30-second timeouts and records the HTTP status in a field
 * and in Prefs. For status 200 it parses the JSON into a ServerResponse, or stores an exception
 * chosen by the error field. onPostExecute shows a dialog for some status codes, then calls
 * onSuccess or onError, and may show a localized error message. A session error also starts a
 * background login that refreshes the stored user hash.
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
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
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

public class RequestTask extends AsyncTask<Void, Void, RequestTask.ServerResponse> {

    /**
     * Receives onSuccess or onError; while it is null, results are dropped.
     */
    private LoaderListener listener;

    /**
     * Either an HttpGet or an HttpPost from the constructors; a POST body is attached only in the
     * background step.
     */
    private HttpRequestBase httpRequest;
    /**
     * Kept in a field so the 200 branch can read the body after the send block has ended.
     */
    private HttpResponse httpResponse;
    private Handler handler;
    private String param;
    private ArrayList<NameValuePair> params;
    /**
     * Last HTTP status, or -1 when no reply arrived; onPostExecute switches on it and puts it into
     * the "statusCode:" error text.
     */
    private int statusCode = -1;
    /**
     * Holds a send failure (network, timeout, "No internet") or a failure while parsing a 200
     * body; a send failure forces status -1, so only one of these is ever stored, and when set it
     * decides onPostExecute's error path.
     */
    private Exception exception;
    /**
     * Callbacks run only while this is non-null and isAlive returns true.
     */
    private IDeadable fragment;

    /**
     * GET form: params stays null, so no body is set and the HttpPost cast is never reached.
     */
    public RequestTask( IDeadable fragment, HttpGet httpRequest ) {
        this.httpRequest = httpRequest;
        Logger.appendLog(httpRequest.getURI().toString());
        this.fragment = fragment;
    }

    /**
     * POST form: the form fields are encoded as UTF-8 in doInBackground, but the URI and fields
     * are logged now.
     */
    public RequestTask( IDeadable fragment, HttpPost httpRequest, ArrayList<NameValuePair> params) {
        this.httpRequest = httpRequest;
        this.params = params;
        this.fragment = fragment;
        Logger.appendLog(httpRequest.getURI().toString() + "\n" + params.toString());
    }

    public void setListener( LoaderListener listener ) {
        this.listener = listener;
    }

    @Override
    protected ServerResponse doInBackground(Void... voids) {

        // Boxed local that hides the field, so it can be written to Prefs as text; the switch
        // below unboxes it.
        Integer statusCode = -1;
        StringBuilder resultJSON = new StringBuilder();

        ServerResponse response = new ServerResponse();

        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both read and connect timeouts are 30000 ms; an expiry lands in the catch with
            // status -1.
            HttpConnectionParams.setSoTimeout( httpParams, 30000 );
            HttpConnectionParams.setConnectionTimeout( httpParams, 30000 );
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            // With no active connected network, an IOException with the text "No internet" goes to
            // the catch, and onPostExecute recognizes it by that exact text.
            if (isNetworkAvailable()){
                // Non-null params come only from the POST constructor, so the cast holds.
                if (this.params != null) ((HttpPost) httpRequest).setEntity(new UrlEncodedFormEntity(this.params, "UTF-8"));
                httpResponse = httpclient.execute(httpRequest);
                statusCode = httpResponse.getStatusLine().getStatusCode();

                this.statusCode = statusCode;
                // The status is saved as text, such as "200", before the body is read.
                Prefs.setStatusCode(statusCode.toString());
            }else{
                throw new IOException("No internet");
            }

        } catch( Exception ex ) {
            this.exception = ex;
            // Any failure forces -1, so the switch skips parsing and the response keeps
            // resultSuccess false.
            statusCode = -1;
            ex.printStackTrace();

            Logger.appendLog(ex.getMessage());

        }

        switch (statusCode) {
            case -1:
                //ERROR!
                break;
            case 200:
                // If the body can't be read, getResponseAsString returns null and StringBuilder
                // appends the text "null". JSONObject rejects that, so the resulting JSONException
                // reaches the catch below and the result becomes failure.
                resultJSON.append(getResponseAsString( httpResponse ));
                try {
                    JSONObject object = new JSONObject(resultJSON.toString());

                    // optBoolean yields false when "success" is missing or isn't a boolean, so
                    // such a body counts as a failure.
                    boolean success = object.optBoolean("success");
                    String error = null;
                    String message = null;
                    if (object.has("error")) {
                        error = object.optString("error");
                    }
                    if (object.has("message")) {
                        message = object.optString("message");
                    }

                    // The error text stands in for a missing message:
                    // {"success":false,"error":"x"} gives message "x" and then
                    // ServerException("x"), while {"success":false} leaves both null and ends in a
                    // JSONException.
                    if (message == null){
                        message = error;
                    }

                    Logger.appendLog(resultJSON.toString());


                    response.setResultCode(success);

                    if (success) {

                        // On success the whole raw JSON string is passed on as the message, for
                        // the listener to parse.
                        response.setMessage(resultJSON.toString());

                    } else {
                        // An empty error string is treated the same as a missing one.
                        if (error == null || "".equals(error)) {
                            throw new JSONException(message);
                        } else if ("ses".equals(error)) {
                            // session expired: log in again in the background
                            ApiClient service = RetrofitClient.getClient().create(ApiClient.class);
                            // Uses the saved user name, password and app version. The login only
                            // refreshes the stored hash and does not resend this request.
                            // Execution then falls through to the chain below, and since message
                            // is at least "ses", this request still fails with a ServerException.
                            Call<LoginResult> loginResultCall = service.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());

                            loginResultCall.enqueue(new Callback<LoginResult>() {
                                @Override
                                public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                                    if (response.isSuccessful()) {
                                        // The hash and its timestamp are saved only when both the
                                        // HTTP call and the login report success; a failed call is
                                        // only logged.
                                        if (response.body().isSuccess()) {
                                            ClientLogger.appendLog("LoginUserSuccess");
                                            ClientLogger.appendLog(response.body().toString());
                                            Prefs.saveUserHash(response.body().getUserHash());
                                            Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<LoginResult> call, Throwable t) {
                                    ClientLogger.appendLog("LoginUserFailure");
                                    ClientLogger.appendLog(t.getMessage());
                                }
                            });
                        }
                        // Known codes map to their own exception types, which onPostExecute turns
                        // into localized text; any other code becomes a ServerException whose text
                        // is shown as it stands.
                        if ("access".equals(error)) {
                            throw new AccessException(error);
                        } else if ("expire".equals(error)) {
                            throw new ExpireExeption();
                        } else if ("pay".equals(error)) {
                            throw new PayException();
                        } else if (message != null) {
                            throw new ServerException(message);
                        } else {
                            throw new JSONException(message);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception thrown while parsing or classifying marks the response as
                    // failed and is kept for onPostExecute.
                    response.setResultCode(false);
                    this.exception = ex;
                }

                break;
            // For these statuses the body is not read and no exception is stored, so the listener
            // later receives "statusCode:" plus the code. Unlisted codes such as 404 skip the
            // switch and keep the value already stored.
            case 400:
                this.statusCode = 400;
                break;
            case 401:
                this.statusCode = 401;
                break;
            case 402:
                this.statusCode = 402;
                break;
            case 423:
                this.statusCode = 423;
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
            case 426:
                this.statusCode = 426;
                break;
        }
            // Never null; resultSuccess is true only for a 200 whose JSON has success true.
            return response;
    }

    @Override
    protected void onPostExecute( ServerResponse response) {

        // An AlertDialog needs an Activity context, so dialogs appear only when the global context
        // is one. They come in addition to the listener callbacks below: status 401, for example,
        // shows pay_not and also sends onError("statusCode:401").
        if (MaxTrack.context instanceof Activity) switch (this.statusCode) {
            // Fixed text with one download button, using the same market-then-web fallback as the
            // update prompt.
            case 426:

                AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.getContext());
                builder.setTitle(R.string.attention);
                builder.setMessage("Обновите приложение");
                builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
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
                break;
            case 400:
                AlertDialog.Builder alertDialogBuilder400 = new AlertDialog.Builder(MaxTrack.getContext());
                alertDialogBuilder400.setTitle(R.string.attention);
                alertDialogBuilder400.setMessage(R.string.bad_login);
                alertDialogBuilder400.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialogBuilder400.show();
                break;
            case 401:
            // 401 and 402 share the payment message.
            case 402:
                AlertDialog.Builder alertDialogBuilder401 = new AlertDialog.Builder(MaxTrack.getContext());
                alertDialogBuilder401.setTitle(R.string.attention);
                alertDialogBuilder401.setMessage(R.string.pay_not);
                alertDialogBuilder401.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialogBuilder401.show();
                break;
            case 500:
            case 501:
                AlertDialog.Builder alertDialogBuilder500 = new AlertDialog.Builder(MaxTrack.getContext());
                alertDialogBuilder500.setTitle(R.string.attention);
                alertDialogBuilder500.setMessage(R.string.server_responding);
                alertDialogBuilder500.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialogBuilder500.show();
                break;
            case 502:
                AlertDialog.Builder alertDialogBuilder502 = new AlertDialog.Builder(MaxTrack.getContext());
                alertDialogBuilder502.setTitle(R.string.attention);
                alertDialogBuilder502.setMessage("\t\t\t\t\t\t 502 Bad Gateway\n "
                        + "\t\t\t Server response errors");
                alertDialogBuilder502.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing OK on the 502 dialog ends the whole process.
                        System.exit(0);
                    }
                });
                alertDialogBuilder502.show();
                break;
        }

        // A null exception covers both a successful body and a non-200 status.
        if( exception == null ) {
            //LOAD OK
            if( listener != null && response.getResultSuccess() && fragment != null && fragment.isAlive()) {
                try {
                    listener.onSuccess( response.getMessage() );
                } catch( SQLException e ) {
                    e.printStackTrace();
                    // An SQLException thrown by onSuccess is passed to the same listener's
                    // onError.
                    listener.onError(e);
                }
            } else if (listener != null && fragment != null && fragment.isAlive()) {
                // For example, status 500: no exception and resultSuccess false, so after the
                // server dialog the listener gets an exception with the text "statusCode:500".
                listener.onError(new Exception("statusCode:" + statusCode));
            }
        } else {
            if (listener != null) {
                // onError always runs first; after that the code either starts a login or shows a
                // message, never both.
                if (fragment != null && fragment.isAlive()) {
                    listener.onError(exception);
                    // When the exception text is exactly "ses" and the context is MainActivity,
                    // another background login runs with the same hash update, and no dialog is
                    // shown.
                    if ("ses".equals(exception.getMessage()) && MaxTrack.context instanceof MainActivity ) {

                        ApiClient service = RetrofitClient.getClient().create(ApiClient.class);
                        Call<LoginResult> loginResultCall = service.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());

                        loginResultCall.enqueue(new Callback<LoginResult>() {
                            @Override
                            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                                if (response.isSuccessful()) {
                                    if (response.body().isSuccess()) {
                                        ClientLogger.appendLog("LoginUserSuccess");
                                        ClientLogger.appendLog(response.body().toString());
                                        Prefs.saveUserHash(response.body().getUserHash());
                                        Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<LoginResult> call, Throwable t) {
                                ClientLogger.appendLog("LoginUserFailure");
                                ClientLogger.appendLog(t.getMessage());
                            }
                        });
                    } else {
                        // Starts from the raw exception text; each later match overwrites it, so
                        // the order of these checks decides the final text.
                        String error = exception.getMessage();
                        if (exception instanceof SocketTimeoutException) {
                            error = MaxTrack.context.getString(R.string.errorTimeout);
                        }
                        if (exception instanceof JSONException) {
                            error = MaxTrack.context.getString(R.string.errorJson);
                        }

                        if (exception instanceof AccessException) {
                            error = MaxTrack.context.getString(R.string.errorAccess);
                        }
                        if (exception instanceof ExpireExeption) {
                            error = MaxTrack.context.getString(R.string.errorExpire);
                        }
                        if (exception instanceof PayException) {
                            error = MaxTrack.context.getString(R.string.errorPay);
                        }

                        if (exception instanceof UnknownHostException) {
                            // The current host is appended after the localized text.
                            error = MaxTrack.context.getString(R.string.errorHost) + MaxTrack.getHost();
                        }


                        if (exception instanceof ServerException) {
                            error = exception.getMessage();
                        }
                        // SocketTimeoutException and UnknownHostException are also IOExceptions,
                        // but only the "No internet" text is replaced here, so the texts set above
                        // for them remain.
                        if (exception instanceof IOException) {
                            if ("No internet".equals(exception.getMessage())) {
                                error = MaxTrack.context.getString(R.string.errorNoInternet);
                            }
                        }


                        // InitFragment and MonitoringMapFragment get only onError with no dialog,
                        // as does any fragment when the context is not an Activity.
                        if ((MaxTrack.context instanceof Activity) && !(fragment instanceof InitFragment) && !(fragment instanceof MonitoringMapFragment)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.context);
                            builder.setMessage(error);
                            builder.setTitle(R.string.attention);
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        }
                    }
                }
            }


        }


    }

    /**
     * Carries the background result to the main thread; resultSuccess defaults to false, so any
     * path that never sets it counts as a failure.
     */
    protected static class ServerResponse {
        private boolean resultSuccess;
        private Object result;
        private String message;

        public boolean getResultSuccess() {
            return resultSuccess;
        }

        public Object getResult(){
            return result;
        }

        public String getMessage(){
            return message;
        }

        public void setResultCode(boolean resultSuccess){
            this.resultSuccess = resultSuccess;
        }

        public void setResult(Object result){
            this.result = result;
        }

        public void setMessage(String message){
            this.message = message;
        }
    }

    /**
     * Reads the whole entity line by line and adds "\n" after every line, the last one included,
     * so line endings come out as "\n". Returns null if the content can't be opened or read.
     */
    public static String getResponseAsString(HttpResponse response) {

        StringBuilder builder = new StringBuilder();

        BufferedReader reader;
        try {
            reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent()));
        } catch (IOException e) {
            return null;
        }

        String line;
        try {
            while((line = reader.readLine()) != null) {

                builder.append(line).append("\n");

            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return builder.toString();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, and both that case and a
     * network that isn't connected count as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MaxTrack.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
