/*
 * Shows the startup progress screen inside the main activity and decides which screen follows it.
 * Creating the view saves the app version and then either goes straight on, when the manager
 * reports cars already fetched, or signs in over the API. A successful sign-in stores the token. A
 * failed one shows a dialog whose OK button tries again, with no limit on retries. startFragments
 * waits two seconds. It then opens the notifications list when the arguments say the app was
 * opened from a notification, and otherwise offers an update and replaces the root container with
 * the monitoring map.
 */
package com.renrador.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentTransaction;

import com.renrador.android.R;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitCustomClient;
import com.renrador.android.controller.RightMenuController;
import com.renrador.android.fragment.BaseFragment;
import com.renrador.android.fragment.MonitoringMapFragment;
import com.renrador.android.fragment.NotificationsFragment;
import com.renrador.android.goodphoton.util.Utils;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Car;
import com.renrador.android.model.ClientLoginRequest;
import com.renrador.android.model.ClientLoginResponse;
import com.renrador.android.model.ReportGroup;
import com.renrador.android.utils.Prefs;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitFragment extends BaseFragment {

    private static final String TAG = "InitFragmentDebug";
    private RightMenuController rightMenuController;

    private SeekBar progressBar;
    private PackageInfo packageInfo;
    public static List<ReportGroup> reportGroups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_activity, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // Consumes every touch, so the user cannot drag the bar; it only shows the animated
        // progress.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return true;
            }
        });
        // If the package lookup fails, the version is not saved and packageInfo stays null.
        packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            Prefs.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The cars-fetched flag of the main activity's manager decides the path: with cars already
        // loaded, no sign-in request is sent.
        if (getMainActivity().getManager().isCarsFetched()) {
            setProgress(100);
            startFragments();
        } else {
            singUp();
        }

        return view;
    }

    private void singUp() {
        // The bar is moved to full before the request is sent, so it does not track the network
        // call.
        setProgress(100);
        // The uuid is the stored user name followed by one random digit from 0 to 9: a name "demo"
        // and a draw of 7 give "demo7". Each retry draws again.
        int rand = new Random().nextInt(10);
        String uuid = Prefs.getUserName() + String.valueOf(rand);
        ClientLoginRequest request = new ClientLoginRequest();
        request.setUser(Prefs.getUserName());
        // The password is sent as its md5 digest from Utils, never as the raw text.
        request.setHash(Utils.md5(Prefs.getPassword()));
        request.setUuid(uuid);
        RetrofitCustomClient.getClient()
                .create(ApiClient.class)
                .signUp(request)
                .enqueue(new Callback<ClientLoginResponse>() {
                    @Override
                    public void onResponse(Call<ClientLoginResponse> call, Response<ClientLoginResponse> response) {
                        // Success needs a parsed body whose success flag is true. An error
                        // response with no body goes to the retry dialog, just as a network
                        // failure does.
                        if (response.body() != null && response.body().isSuccess()) {
                            ClientLogger.appendLog("SignUpUserSuccess");
                            ClientLogger.appendLog(response.body().toString());
                            // The token is stored before startFragments runs, so the screens
                            // opened afterwards can already read it.
                            Prefs.saveToken(response.body().getToken());
                            startFragments();
                        } else {
                            signUpFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ClientLoginResponse> call, Throwable t) {
                        Log.d(TAG, "onResponse: " + " sign up failure");
                        ClientLogger.appendLog("SignUpUserFailure");
                        ClientLogger.appendLog(t.getMessage());
                        signUpFailed();
                    }
                });
    }

    // Says that signing up failed; OK tries again.
    private void signUpFailed() {
        // When the fragment is no longer attached, no dialog is shown and no retry is scheduled.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
        alb.setTitle(R.string.attention);
        alb.setMessage(R.string.errorConnection);
        alb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                singUp();
            }
        });
        alb.show();
    }


    private void startFragments() {
        // The handler uses the main looper, so the fragment transactions run on the UI thread, two
        // seconds after this call.
        Handler h = new Handler(getMainActivity().getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the delay; in that case nothing is
                // opened.
                if (getActivity() != null) {


                    //invalidate menu
                    getMainActivity().setMenuVisible();


                    //opened from a notification
                    if (getArguments() != null && getArguments().getBoolean("fromNotification", false)) {
                        // The notifications list is added on top of the root container rather than
                        // replacing it, under tag "notifications", and receives this fragment's
                        // arguments.
                        FragmentTransaction fragmentTransaction = getMainActivity().getSupportFragmentManager().beginTransaction();

                        NotificationsFragment fragment = new NotificationsFragment();
                        fragment.setArguments(getArguments());
                        fragmentTransaction.add(R.id.root, fragment, "notifications");
                        // commitAllowingStateLoss keeps the delayed callback from throwing if the
                        // activity has already saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                        getMainActivity().getSupportFragmentManager().executePendingTransactions();
                    } else {

                        // The update prompt appears only when the stored status code parses to 200
                        // and the update type is exactly "normal". A status code that is not
                        // numeric makes parseInt throw NumberFormatException.
                        if (Integer.parseInt(Prefs.getStatusCode()) == 200 && Prefs.getUpdateType().equals("normal")) {
                            AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
                            alb.setMessage("Обновите приложение");
                            alb.setTitle(R.string.attention);
                            alb.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                                    // The market scheme is tried first. If no app handles it,
                                    // startActivity throws, and the same intent is retried with
                                    // the store's web address.
                                    try {
                                        startActivity(intent);
                                    } catch (Exception anfe) {
                                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                                        startActivity(intent);
                                    }

                                }
                            });
                            alb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alb.show();
                        }

                        FragmentTransaction fragmentTransaction = getMainActivity().getSupportFragmentManager().beginTransaction();
                        // The loaded flag is saved before the map is shown.
                        Prefs.saveIsLoad(true);

                        // replace removes everything in the root container, this fragment
                        // included. The update dialog stays up because it belongs to the activity.
                        fragmentTransaction.replace(R.id.root, new MonitoringMapFragment(), "mapDetails");
                        fragmentTransaction.commitAllowingStateLoss();
                        getMainActivity().getSupportFragmentManager().executePendingTransactions();
                    }
                }
            }
        }, 2000);
    }


    /**
     * Updates the fleet cars held by the manager from the given list, matching by id. Each match
     * is marked loaded and receives the listed fields, such as position, fuel and battery. Cars
     * with no fleet entry are skipped, and nothing runs when the fragment is detached.
     */
    private void mergeCars(List<Car> cars) {

        if (getActivity() != null) {
            HashMap<Integer, Car> carHashMap = getMainActivity().getManager().getFleetCars();

            for (Car car : cars) {
                Car fleetCar = carHashMap.get(car.getId());

                if (fleetCar != null) {
                    fleetCar.setLoaded(true);
                    fleetCar.setAdditional(car.getAdditional());
                    fleetCar.setMuAdditional(car.getMuAdditional());
                    fleetCar.setCustomization(car.getCustomization());
                    fleetCar.setNumber(car.getNumber());
                    fleetCar.setBattery66(car.getBattery66());
                    fleetCar.setBatteryLvl(car.getBatteryLvl());
                    fleetCar.setIgnition(car.getIgnition());

                    fleetCar.setDirection(car.getDirection());
                    fleetCar.setFuel(car.getFuel());
                    fleetCar.setFuelVal(car.getFuelVal());
                    fleetCar.setGsmSignal(car.getGsmSignal());
                    fleetCar.setTime(car.getTime());
                    fleetCar.setLatitude(car.getLatitude());

                    fleetCar.setLongitude(car.getLongitude());
                    fleetCar.setSat(car.getSat());

                    fleetCar.setSeat(car.getSeat());
                    fleetCar.setColor(car.getColor());
                }
            }
        }
    }

    /**
     * Animates the bar from its current value to progress over 500 ms, slowing toward the end. The
     * call does nothing before the view exists.
     */
    private void setProgress(int progress) {
        if (progressBar == null) {
            return;
        }

        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

}
