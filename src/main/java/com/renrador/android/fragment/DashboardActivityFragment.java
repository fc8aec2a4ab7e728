/*
 * Dashboard for one car covering the last day. It reads carId from the arguments, requests summary
 * data from the server, and fills the stop, track, time and speed fields and a graph. Distance is
 * shown on seven digit wheels that work like an odometer. While a request is in flight, the
 * overridden showLoading and hideLoading spin the wheels on a repeating timer instead of using the
 * activity's loading display. Choosing another car through onCarChoose repeats the request.
 */
package com.renrador.android.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Day;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.view.graph.DashboardGraphNew;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivityFragment extends BaseFragment implements
        View.OnClickListener, OnCarChooseListener {

    /**
     * Milliseconds used for each wheel scroll, each timer tick, and the delay before the final
     * digits are set.
     */
    private final static int ANIM_DURATION = 2000;
    private TextView stopTime;
    private TextView stopCount;
    private TextView tracks;
    private TextView onRoadTime;
    private TextView maxSpeed;
    private TextView avgSpeed;
    private DashboardGraphNew graph;
    private View view;
    private int carId;
    /**
     * Read in onCreateView; its versionName is sent with every dashboard request.
     */
    private PackageInfo packageInfo;
    /**
     * Non-null while the wheels spin; showLoading checks it so that a second call does not start
     * another timer.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // A missing key unboxes null and throws, and a non-Integer value throws
                // ClassCastException; both are caught and carId stays 0.
                carId = (Integer) getArguments().get("carId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be set before initWheel and fetchDashboardItem, because getWheel
        // looks the wheels up through it.
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        stopTime = view.findViewById(R.id.stopTime);
        stopCount = view.findViewById(R.id.stopCount);
        tracks = view.findViewById(R.id.tracks);
        onRoadTime = view.findViewById(R.id.onRoadTime);
        maxSpeed = view.findViewById(R.id.maxSpeed);
        avgSpeed = view.findViewById(R.id.avgSpeed);
        graph = new DashboardGraphNew(getActivity());
        packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            // The version name is also saved to Prefs.
            Prefs.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // passw_1 holds the highest digit and passw_7 the lowest, as setWheelNumbers fills them.
        initWheel(R.id.passw_1);
        initWheel(R.id.passw_2);
        initWheel(R.id.passw_3);
        initWheel(R.id.passw_4);
        initWheel(R.id.passw_5);
        initWheel(R.id.passw_6);
        initWheel(R.id.passw_7);

        fetchDashboardItem(carId);

        return view;
    }


    private void initWheel(int id) {

        final AbstractWheel wheel = getWheel(id);

        // Each wheel takes its items from CardWheelAdapter and is made cyclic, so scrolling wraps
        // around.
        wheel.setViewAdapter(new CardWheelAdapter(getActivity(), 0, 9));

        wheel.setCurrentItem(0);
        wheel.setCyclic(true);
        // Disabled and limited to one visible item, so each wheel reads as a single odometer digit
        // driven from code.
        wheel.setEnabled(false);

        wheel.setAllItemsVisible(false);
        wheel.setVisibleItems(1);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
    }

    private AbstractWheel getWheel(int id) {
        return view.findViewById(id);
    }


    private void fetchDashboardItem(Integer carId) {
        new DashboardClient(this);
        // Starts the wheel spin through the override below.
        showLoading(true);
        // The start time is now minus 86,400,000 ms (24 × 60 × 60 × 1000), sent in the server date
        // format together with the user hash, car id and active fleet id.
        ApiClient client = RetrofitClient.getClient().create(ApiClient.class);
        // request data for the last 24 hours
        client.getDashboard("YOUR_API_KEY", Prefs.getUserHash(),
                carId.toString(), String.valueOf(MaxTrack.getActiveFleet().getId()),
                TimeUtils.toNmDateSendFormat(new Date(System.currentTimeMillis() - 86400000L)),
                "1", "1", packageInfo.versionName).
                enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Stops the spin in both the success and error branches.
                        hideLoading();
                        if (response.isSuccessful()) {
                            ClientLogger.appendLog("DashboardSuccess");
                            ClientLogger.appendLog(response.body().toString());
                            // The body string is parsed into DashboardResult and then displayed.
                            DashboardResult dashboardResult = Json.parse(response.body(), DashboardResult.class);
                            initDashboard(dashboardResult);
                        } else {
                            ClientLogger.appendLog("DashboardUnsuccess");
                            ClientLogger.appendLog(response.errorBody().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        ClientLogger.appendLog("DashboardFailure");
                        ClientLogger.appendLog(t.getMessage());
                        hideLoading();
                        // After a failure, the wheels settle at all zeros once one scroll period
                        // has passed.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                setWheelNumbers(0d);
                            }
                        }, ANIM_DURATION);
                    }
                });
    }

    private void mixWheel(int id) {
        // The offset is an int from -25 to 24: Math.random()*50 truncates to 0..49, minus 25.
        getWheel(id).scroll((int) (Math.random() * 50) - 25, ANIM_DURATION);
    }

    private void initDashboard(final DashboardResult result) {
        // Guards against a response that arrives before the view or graph has been built.
        if (view == null || graph == null) return;
        if (result.getData() != null) {
            final List<Day> days = result.getData();
            // An empty day list leaves the screen unchanged.
            if (days == null || days.size() <= 0) {
                return;
            }
            graph.initGraph(view, result);
            // Stops are one fewer than tracks, floored at zero: a count of 5 gives 4, and a count
            // of 0 gives 0.
            stopCount.setText(String.valueOf(Math.max(result.getSummaryInfo().getCount() - 1, 0)));
            onRoadTime.setText(result.getSummaryInfo().getMove());
            stopTime.setText(result.getSummaryInfo().getStop());
            tracks.setText(String.valueOf(result.getSummaryInfo().getCount()));
            maxSpeed.setText(String.valueOf(result.getSummaryInfo().getMaxSpeed()));
            avgSpeed.setText(String.valueOf(result.getSummaryInfo().getAvgSpeed()));
            // The km reading is applied 2000 ms later on the main thread, the length of one wheel
            // scroll.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setWheelNumbers(result.getSummaryInfo().getKm());
                }
            }, ANIM_DURATION);

        } else {
            // Reached when the parsed result carries no data list.
            toast("no data..");
        }
    }


    private void setWheelNumbers(Double km) {
        // A null reading leaves the wheels as they are.
        if (km == null) return;
        // km is truncated to whole units and split into decimal digits from the lowest wheel up;
        // e.g. 1234.7 gives passw_7=4, passw_6=3, passw_5=2, passw_4=1 and 0 on the rest, and
        // digits beyond the seventh are dropped.
        int tempKm = km.intValue();
        int num = tempKm % 10;
        getWheel(R.id.passw_7).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_6).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_5).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_4).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_3).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_2).setCurrentItem(num);
        tempKm = tempKm / 10;
        num = tempKm % 10;
        getWheel(R.id.passw_1).setCurrentItem(num);

    }

    @Override
    public void onClick(View view) {
        view.getId();

    }

    @Override
    public void onCarChoose(Integer carId) {
        // Reloads the dashboard for the chosen car, which restarts the spin.
        fetchDashboardItem(carId);
    }

    @Override
    protected void showLoading(boolean value) {
        // Does not call super, so the activity's loading display is not shown for this fragment.
        if (countDownTimer == null) {
            // A 9,999,999 ms total with a tick every 2000 ms gives about 5,000 rounds of random
            // scrolls, roughly 2.8 hours, unless hideLoading cancels the timer first.
            countDownTimer = new CountDownTimer(9999999, ANIM_DURATION) {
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
                    // Clearing the field here lets a later showLoading create a new timer.
                    countDownTimer = null;
                }
            };
            countDownTimer.start();
        }

    }

    @Override
    protected void hideLoading() {
        // With no timer running this does nothing; otherwise cancelling stops further ticks before
        // the field is cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
