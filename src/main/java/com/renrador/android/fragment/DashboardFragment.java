/*
 * Shows a fleet dashboard: a seven-wheel odometer, summary text fields and a graph, filled from a
 * dashboard request that covers the last day. onCreateView builds the views and wheels, then
 * reuses the static dashboardResult or calls fetchDashboardItem. While a request runs, showLoading
 * shuffles the wheels on a CountDownTimer and hideLoading stops it. A rejected or empty response
 * leads to login, which stores a new user hash and repeats the request once; initDashboard then
 * fills the fields and, after a delay, sets the wheel digits and may offer an update. Separately,
 * onResume and onPause start and stop a five-second loop that toggles the no-internet label.
 */
package com.renrador.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.renrador.android.R;
import com.renrador.android.adapter.CardWheelAdapter;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.client.DashboardClient;
import com.renrador.android.json.DashboardResult;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Day;
import com.renrador.android.utils.NetworkUtil;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.view.graph.DashboardGraphNew;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Choosing a vehicle through OnCarChooseListener fetches the dashboard again, filtered by that
 * vehicle's id.
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener, OnCarChooseListener {
    /**
     * In milliseconds, used three ways: the length of each shuffle scroll, the shuffle timer's
     * tick interval, and the delay before the final digits are set.
     */
    private static final int ANIM_DURATION = 2000;
    /**
     * Static, so it outlives this fragment instance; onCreateView shows it without a request when
     * it is set, and the fetch path resets it to null when a response carries no data.
     */
    public static DashboardResult dashboardResult;
    private DashboardGraphNew graph;
    private CountDownTimer countDownTimer;
    private View view;
    private PackageInfo packageInfo;
    private Dialog dialog;
    /**
     * True only between onResume and onPause, so refreshRunnable touches the label only while the
     * fragment is in the foreground.
     */
    private boolean fragmentIsActive = false;


    private Handler handler;
    /**
     * Reschedules itself every 5000 ms whether or not the fragment is active; only onPause
     * removing it from the handler stops the chain.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            if (fragmentIsActive) {
                if (NetworkUtil.isConnectedToInternet(MaxTrack.getContext())) {
                    noInternets.setVisibility(View.GONE);
                } else {
                    noInternets.setVisibility(View.VISIBLE);
                }
            }
            // Removing pending copies first leaves at most one scheduled run, even if onResume has
            // also posted this runnable.
            getHandler().removeCallbacks(refreshRunnable);
            getHandler().postDelayed(this, 5000);
        }
    };
    private TextView stopCount,
            stopTime,
            onRoadTime,
            maxSpeed,
            avgSpeed,
            tracks,
            noInternets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMainActivity().setMenuVisible();
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        stopTime = view.findViewById(R.id.stopTime);
        stopCount = view.findViewById(R.id.stopCount);
        tracks = view.findViewById(R.id.tracks);
        onRoadTime = view.findViewById(R.id.onRoadTime);
        maxSpeed = view.findViewById(R.id.maxSpeed);
        avgSpeed = view.findViewById(R.id.avgSpeed);
        graph = new DashboardGraphNew(getMainActivity());
        ((TextView) view.findViewById(R.id.title)).setText(getText(R.string.dashboard));
        // versionName is sent with every dashboard request and compared with the server's update
        // version, so it is read once here.
        packageInfo = null;
        try {
            packageInfo = MaxTrack.getContext().getPackageManager().getPackageInfo(MaxTrack.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //prepare card wheels

        initWheel(R.id.passw_1);
        // passw_1 holds the most significant digit and passw_7 the least, matching the order
        // setWheelNumbers fills them.
        initWheel(R.id.passw_2);
        initWheel(R.id.passw_3);
        initWheel(R.id.passw_4);
        initWheel(R.id.passw_5);
        initWheel(R.id.passw_6);
        initWheel(R.id.passw_7);

        // A cached result from an earlier instance is shown at once; only the first creation, or
        // one after an empty response cleared the cache, fetches.
        if (dashboardResult == null) {
            fetchDashboardItem(null);
        } else
            initDashboard(dashboardResult);

        getMainActivity().setSelect(R.id.mDashboard);


        noInternets = view.findViewById(R.id.no_internets);
        return view;
    }

    /**
     * Gives a wheel the digits 0 to 9; cyclic so shuffle scrolls wrap from 9 back to 0, disabled
     * so the user cannot spin it, and one item visible so it reads as a single odometer digit.
     */
    private void initWheel(int id) {
        AbstractWheel wheel = getWheel(id);
        wheel.setViewAdapter(new CardWheelAdapter(getActivity(), 0, 9));
        wheel.setCurrentItem(0);
        wheel.setCyclic(true);
        wheel.setEnabled(false);
        wheel.setAllItemsVisible(false);
        wheel.setVisibleItems(1);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    private AbstractWheel getWheel(int id) {
        return view.findViewById(id);
    }

    /**
     * A null id sends no vehicle filter; otherwise the id goes as a string. Shuffling starts
     * before the request is sent and stops when any response or failure arrives.
     */
    private void fetchDashboardItem(Integer id) {
        new DashboardClient(this);
        showLoading(true);
        ApiClient apiClient = RetrofitClient.getClient().create(ApiClient.class);

        // The date sent is the current time minus one day, formatted by TimeUtils, so the
        // dashboard covers the last 24 hours for the active fleet.
        Call<String> dashboardCall = apiClient.getDashboard("YOUR_API_KEY", Prefs.getUserHash(), id == null ? null : id.toString(), String.valueOf(MaxTrack.getActiveFleet().getId()), TimeUtils.toNmDateSendFormat(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))), "1", "1", packageInfo.versionName);

        dashboardCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, final Response<String> response) {
                hideLoading();
                if (response.isSuccessful()) {
                    ClientLogger.appendLog("DashboardSuccess");
                    ClientLogger.appendLog(response.body().toString());

                    // A successful response with no data is not kept, and is handled like a
                    // rejected one: log in again and retry once.
                    dashboardResult = Json.parse(response.body(), DashboardResult.class);
                    if (dashboardResult.getData() != null) {
                        initDashboard(dashboardResult);
                    } else {
                        dashboardResult = null;
                        login(id);
                    }
                } else {
                    // An unsuccessful HTTP response is taken as a stale user hash: login refreshes
                    // it and repeats this request.
                    login(id);
                    ClientLogger.appendLog("DashboardUnsuccess");
                    ClientLogger.appendLog(response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ClientLogger.appendLog("DashboardFailure");
                ClientLogger.appendLog(t.getMessage());
                hideLoading();
                // After a failure the wheels are reset to all zeros, delayed by ANIM_DURATION so
                // the last shuffle scroll finishes first.
                new Handler(getMainActivity().getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setWheelNumbers(0.0);
                    }
                }, ANIM_DURATION);
            }
        });
    }

    /**
     * Logs in with the stored credentials; on success it saves the new hash with its timestamp and
     * repeats the dashboard request for the same id. The repeat does not call login again, so
     * there is one retry at most, and its result is cached and shown even without data, in which
     * case initDashboard shows the "no data.." toast. An unsuccessful login only stops there.
     */
    private void login(final Integer id) {
        ApiClient apiClient = RetrofitClient.getClient().create(ApiClient.class);

        Call<LoginResult> loginCall = apiClient.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion());

        loginCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, final Response<LoginResult> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());

                    // The dashboard call below reads the hash back from Prefs, so it must be saved
                    // before that call is built.
                    Prefs.saveUserHash(response.body().getUserHash());
                    Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                    ApiClient apiClient = RetrofitClient.getClient().create(ApiClient.class);

                    Call<String> dashboardCall = apiClient.getDashboard("YOUR_API_KEY", Prefs.getUserHash(), id == null ? null : id.toString(), String.valueOf(MaxTrack.getActiveFleet().getId()), TimeUtils.toNmDateSendFormat(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))), "1", "1", packageInfo.versionName);

                    dashboardCall.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, final Response<String> response) {
                            hideLoading();
                            if (response.isSuccessful()) {
                                ClientLogger.appendLog("DashboardSuccess");
                                ClientLogger.appendLog(response.body().toString());

                                dashboardResult = Json.parse(response.body(), DashboardResult.class);
                                initDashboard(dashboardResult);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            ClientLogger.appendLog("DashboardFailure");
                            ClientLogger.appendLog(t.getMessage());
                            hideLoading();
                            new Handler(getMainActivity().getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setWheelNumbers(0.0);
                                }
                            }, ANIM_DURATION);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ClientLogger.appendLog("LoginUserFailure");
                ClientLogger.appendLog(t.getMessage());
            }
        });
    }

    /**
     * Scrolls a wheel by a random whole number of items from -25 to 24: Math.random() * 50 lies in
     * [0, 50), the cast gives 0 to 49, then 25 is subtracted.
     */
    private void mixWheel(int id) {
        getWheel(id).scroll((int) (Math.random() * 50) - 25, ANIM_DURATION);
    }

    /**
     * Returns early if the views are not built yet. Text fields are filled only when the day list
     * is non-empty, and the odometer is set only after the delay below.
     */
    private void initDashboard(final DashboardResult result) {

        if (view == null || graph == null) {
            return;
        }

        if (result.getData() != null) {
            List<Day> data = result.getData();
            if (data != null && data.size() > 0) {
                //calculate data
                graph.initGraph(view, result);
                // Stops are counted as tracks minus one, floored at zero: 3 tracks give 2 stops,
                // and 0 tracks give 0, not -1.
                stopCount.setText(String.valueOf(Math.max(result.getSummaryInfo().getCount() - 1, 0)));
                onRoadTime.setText(result.getSummaryInfo().getMove());
                stopTime.setText(result.getSummaryInfo().getStop());
                tracks.setText(String.valueOf(result.getSummaryInfo().getCount()));
                maxSpeed.setText(String.valueOf(result.getSummaryInfo().getMaxSpeed()));
                avgSpeed.setText(String.valueOf(result.getSummaryInfo().getAvgSpeed()));
                if (getActivity() != null) {
                    // The delay is ANIM_DURATION, the length of each shuffle scroll, so the last
                    // scroll ends before the real digits are set.
                    new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Checked again because the fragment may be detached by the time the
                            // delayed runnable runs.
                            if (result == null || getActivity() == null)
                                return;
                            // MaxTrack.boolUpdateShown limits the update dialog to once per
                            // process, and it is shown only when compareVersions returns a
                            // positive value for the server's version against the installed one.
                            if (MaxTrack.boolUpdateShown == false && MaxTrack.compareVersions(result.getUpdate_version(), packageInfo.versionName) > 0) {
                                MaxTrack.boolUpdateShown = true;
                                updateDialog(result);
                            }


                            setWheelNumbers(result.getSummaryInfo().getKm());

                        }
                    }, ANIM_DURATION);
                }
            }
        } else {
            toast("no data..");
        }

    }

    /**
     * "normal" offers download or cancel, "force" offers only download, and any other update type
     * shows nothing. Download first tries the store app's market URI; if starting that activity
     * throws, it opens the web store page instead.
     */
    private void updateDialog(final DashboardResult result) {

        if (result.getUpdate_type().equals("normal")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(R.string.attention);
            alertDialog.setMessage(result.getUpdate_message());
            alertDialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                    try {
                        startActivity(intent);
                    } catch (Exception anfe) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                        startActivity(intent);
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();
        } else if (result.getUpdate_type().equals("force")) {
            AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
            adb.setMessage(result.getUpdate_message());
            adb.setTitle(R.string.attention);
            adb.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                    try {
                        startActivity(intent);
                    } catch (Exception anfe) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                        startActivity(intent);
                    }
                }
            });

            adb.show();
        }
    }

    /**
     * Truncates km to an int and peels off decimal digits from the least significant end. For
     * example, 1234.9 becomes 1234, giving passw_7=4, passw_6=3, passw_5=2, passw_4=1 and 0 on the
     * rest. Values of 10,000,000 or more show only their lower seven digits, and null leaves the
     * wheels unchanged.
     */
    private void setWheelNumbers(Double km) {
        if (km == null) {
            return;
        }
        int finalDistance = km.intValue();
        getWheel(R.id.passw_7).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_6).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_5).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_4).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_3).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_2).setCurrentItem(finalDistance % 10);
        finalDistance /= 10;
        getWheel(R.id.passw_1).setCurrentItem(finalDistance % 10);
    }


    @Override
    public void onClick(View v) {
        // No view ids are handled; every click falls to the default and returns.
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void onCarChoose(Integer vehicleId) {
        fetchDashboardItem(vehicleId);
    }

    @Override
    protected void showLoading(boolean refresh) {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(9999999L, ANIM_DURATION) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mixWheel(R.id.passw_1);
                    mixWheel(R.id.passw_2);
                    mixWheel(R.id.passw_3);
                    mixWheel(R.id.passw_4);
                    mixWheel(R.id.passw_5);
                    mixWheel(R.id.passw_6);
                    mixWheel(R.id.passw_7);
                }

                @Override
                public void onFinish() {
                    // Clearing the field on natural expiry lets a later showLoading start a new
                    // timer.
                    countDownTimer = null;
                }
            }.start();
        }
    }

    @Override
    protected void hideLoading() {
        // Nulling the field after cancel lets the next showLoading create a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnable here is what ends its self-rescheduling loop while the fragment is
        // paused.
        fragmentIsActive = false;
        getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        fragmentIsActive = true;
        // The first connectivity check runs 5000 ms after resume; it then keeps repeating on its
        // own.
        getHandler().postDelayed(refreshRunnable, 5000);
    }

    /**
     * Creates the handler lazily on the activity's main looper, so the first call needs an
     * attached activity; later calls reuse the same handler, which is what lets onPause remove the
     * runnable that onResume posted.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }

        return handler;
    }

}
