/*
 * Opens a single report for one car in a separate WebReportActivity. It asks the server for a
 * report file covering the period from the start of today up to now. On success it starts the
 * activity with a URL made of the initial host and the returned file path. Any other answer
 * triggers a fresh login, saves the new user hash and repeats the same request once, and the
 * report callbacks hide the loading indicator shown at the start.
 */
package com.renrador.android.fragment.report;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renrador.android.MainActivity;
import com.renrador.android.R;
import com.renrador.android.activity.WebReportActivity;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.client.ReportFileClient;
import com.renrador.android.goodphoton.util.Utils;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.json.ReportFileResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Car;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only a static method; the public constructor has no state to set up.
 */
public class ReportHelper {

    private static final String TAG = "ReportHelper";

    public ReportHelper() {
    }

    /**
     * car is the only car sent. id selects the report and, together with title, is passed on to
     * the activity.
     */
    public static void showReportOnNewActivity(MainActivity context, Car car, int id, String title){

        if(context != null){
            context.showLoading(context, true);
        }
        new ReportFileClient(context);

        // Start of the current day in the device time zone: hour, minute and second are zeroed
        // while milliseconds are left as they were. At 14:35:20, for example, the range starts at
        // 00:00:00 of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
        // The period runs from that midnight to the current moment, both formatted with seconds,
        // and the cars are serialized from a one-element list.
        api.getReport("YOUR_API_KEY", Prefs.getUserHash(), "1",
                Utils.serializeCars(Arrays.asList(car)), TimeUtils.toNmDateSendFormatWithSeconds(calendar.getTime()),
                TimeUtils.toNmDateSendFormatWithSeconds(new Date()),
                "1", "1", id).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                context.hideLoading();
                // The body arrives as a plain string and is parsed here. A null result falls into
                // the re-login branch below, as does any success value other than "true".
                ReportFileResult fileResult = Json.parse(response.body(), ReportFileResult.class);
                if (fileResult != null && fileResult.getSuccess().equals("true")) {
                    Intent intent = new Intent(context, WebReportActivity.class);
                    // URL is the host prefix followed by the report file path from the response.
                    intent.putExtra("url", MaxTrack.getInitHost() + fileResult.getRepFile());
                    // Both extras carry empty strings; WebReportFragment tests these same keys
                    // only with containsKey.
                    intent.putExtra("staticReport", "");
                    intent.putExtra("hideActionbar", "");
                    intent.putExtra("id", id);
                    intent.putExtra("title", title);
                    context.startActivity(intent);
                } else {
                    // Any non-success answer leads to a new login, followed by exactly one more
                    // report request.
                    ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
                    api.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion()).enqueue(new Callback<LoginResult>() {
                        @Override
                        public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                            if (response.isSuccessful() && response.body().isSuccess()) {
                                ClientLogger.appendLog("LoginUserSuccess");
                                ClientLogger.appendLog(response.body().toString());
                                // The new hash is saved before the retry, so Prefs.getUserHash()
                                // below returns it.
                                Prefs.saveUserHash(response.body().getUserHash());
                                Prefs.saveUserHashTimestamp(System.currentTimeMillis());

                                ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
                                // Uses the same start as the first request, because calendar still
                                // holds today's midnight, while the end time is taken afresh.
                                api.getReport("YOUR_API_KEY", Prefs.getUserHash(), "1",
                                        Utils.serializeCars(Arrays.asList(car)), TimeUtils.toNmDateSendFormatWithSeconds(calendar.getTime()),
                                        TimeUtils.toNmDateSendFormatWithSeconds(new Date()),
                                        "1", "1", id).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        context.hideLoading();
                                        ReportFileResult fileResult = Json.parse(response.body(), ReportFileResult.class);
                                        if (fileResult != null) {
                                            Log.d(TAG, "onResponse: " + fileResult);
                                        }
                                        if (fileResult != null && fileResult.getRepFile() != null) {
                                            Log.d(TAG, "onResponse:mixed " + fileResult.getRepFile().toString());
                                        }
                                        // If this second answer is not a success, no activity
                                        // starts and no message is shown.
                                        if (fileResult != null && fileResult.getSuccess().equals("true")) {
                                            Intent intent = new Intent(context, WebReportActivity.class);
                                            intent.putExtra("url", MaxTrack.getInitHost() + fileResult.getRepFile());
                                            intent.putExtra("staticReport", "");
                                            intent.putExtra("hideActionbar", "");
                                            intent.putExtra("id", id);
                                            intent.putExtra("title", title);
                                            context.startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        context.hideLoading();
                                        t.printStackTrace();
                                        Toast.makeText(context, R.string.errorConnection, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }

                        // A failed login is only logged; the loading indicator is not hidden on
                        // this path.
                        @Override
                        public void onFailure(Call<LoginResult> call, Throwable t) {
                            ClientLogger.appendLog("LoginUserFailure");
                            ClientLogger.appendLog(t.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failure of the first request hides loading and shows a generic
                // connection error.
                context.hideLoading();
                t.printStackTrace();
                Toast.makeText(context, R.string.errorConnection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
