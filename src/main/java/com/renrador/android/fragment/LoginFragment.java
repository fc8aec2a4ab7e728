/*
 * Login screen that sends the typed user name and password with the installed version name to the
 * login API. On an accepted login it stores the credentials and fires a separate sign-up request
 * for a token. It then either replaces the local fleet, car and group tables with the returned
 * data and opens the main activity, or first shows an update dialog that decides between those two
 * outcomes. onCreateView must run before login(), because it loads packageInfo. Other buttons open
 * the settings and log-list activities. The permission helpers re-run login() once storage access
 * is granted.
 */
package com.renrador.android.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dd.processbutton.iml.ActionProcessButton;
import com.renrador.android.R;
import com.renrador.android.activity.LogListActivity;
import com.renrador.android.activity.LoginActivity;
import com.renrador.android.activity.SettingsActivity;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.api.RetrofitCustomClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.goodphoton.net.exception.NoConnectionException;
import com.renrador.android.goodphoton.util.Utils;
import com.renrador.android.json.CarFleetTariff;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Car;
import com.renrador.android.model.CarGroupFleet;
import com.renrador.android.model.ClientLoginRequest;
import com.renrador.android.model.ClientLoginResponse;
import com.renrador.android.model.Group;
import com.renrador.android.model.Shared;
import com.renrador.android.model.Tariff;
import com.renrador.android.model.exception.JsonResultException;
import com.renrador.android.utils.Prefs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A granted answer under this code re-runs login() in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    private EditText login, password, ipAddress;
    /**
     * During a request, button shows 50; it shows 100 after any HTTP answer and 0 after a
     * transport failure.
     */
    private ActionProcessButton button, sendLogs;
    private static final String TAG = "LoginFragment";
    /**
     * Set in onCreateView. login() sends its versionName, and the update check compares against
     * it.
     */
    private PackageInfo packageInfo;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, null);
        login = root.findViewById(R.id.etLogin);
        ipAddress = root.findViewById(R.id.etIP);
        password = root.findViewById(R.id.etPassword);
        button = root.findViewById(R.id.button);
        sendLogs = root.findViewById(R.id.sendLogs);
        button.setMode(ActionProcessButton.Mode.ENDLESS);
        // Prefilled from Prefs.getIp2 here, and filled again from the same preference after each
        // accepted login.
        ipAddress.setText(Prefs.getIp2());
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                login();
            }
        });
        sendLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LogListActivity.class);
                startActivity(intent);
            }
        });
        root.findViewById(R.id.settings).setOnClickListener(this);
        root.findViewById(R.id.passwordOps).setVisibility(View.GONE);
        packageInfo = null;
        try {
            // The version name is also stored through Prefs.setAppVersion. If the lookup fails,
            // the trace is printed and packageInfo stays null.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            Prefs.setAppVersion(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Sends one login request and handles every outcome in its callbacks. The IP field stays
     * disabled while the request is in flight. Both callbacks check getActivity() first, because
     * the answer can arrive after the fragment has been detached.
     */
    private void login() {
        // The user name and password are read when the call is built, so later edits do not change
        // this request.
        Call<LoginResult> call = RetrofitClient.getClient().create(ApiClient.class)
                .loginUser(
                        "YOUR_API_KEY",
                        login.getText().toString(),
                        password.getText().toString(),
                        "1",
                        "1",
                        "1",
                        packageInfo.versionName);
        ipAddress.setEnabled(false);
        // 50 marks the request as in flight; the callbacks move it to 100 or 0.
        button.setProgress(50);
        //Save setting to prefs
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("push", true).commit();
        // Retrofit runs the call off the main thread and, on Android, delivers onResponse and
        // onFailure on the main thread.
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // The user has left the login screen: nothing is stored and nothing shown.
                if (getActivity() == null) {
                    return;
                }
                // Acceptance needs all three: an HTTP 2xx status, a parsed body, and the body's
                // own success flag. Anything else falls to the alert branch.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    MaxTrack.boolClearData = true;
                    button.setProgress(100);
                    // The credentials are stored only after the server has accepted them.
                    Prefs.setUserName(login.getText().toString());
                    Prefs.setPassword(password.getText().toString());
                    ipAddress.setText(Prefs.getIp2());
                    ipAddress.setEnabled(true);
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    LoginResult result = response.body();

                    // nextInt(10) gives 0 to 9, so for user "driver" the uuid is "driver0" to
                    // "driver9".
                    int digit = new Random().nextInt(10);
                    String uuid = login.getText().toString() + String.valueOf(digit);
                    ClientLoginRequest request = new ClientLoginRequest();
                    request.setUser(login.getText().toString());
                    // Only the MD5 hash of the typed password goes into the sign-up request.
                    request.setHash(Utils.md5(password.getText().toString()));
                    request.setUuid(uuid);
                    // This second request runs alongside the rest of this callback. Its outcome
                    // never gates saving or navigation; it only decides whether a token is stored
                    // or an alert is shown.
                    RetrofitCustomClient.getClient().create(ApiClient.class)
                            .signUp(request)
                            .enqueue(new Callback<ClientLoginResponse>() {
                                @Override
                                public void onResponse(Call<ClientLoginResponse> call, Response<ClientLoginResponse> response) {
                                    // Only the body's success flag is checked here, not the HTTP
                                    // status.
                                    if (response.body() != null && response.body().isSuccess()) {
                                        ClientLogger.appendLog("SignUpUserSuccess");
                                        ClientLogger.appendLog(response.body().toString());
                                        Prefs.saveToken(response.body().getToken());
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MaxTrack.getContext());
                                        builder.setTitle(R.string.attention);
                                        try {
                                            // An HTTP OK reply has no error body, and no message to show.
                                            if (response.errorBody() != null) {
                                                // The error body is parsed as a LoginResult so its
                                                // message field can be reused.
                                                LoginResult loginResult = Json.parse(response.errorBody().string(), LoginResult.class);
                                                builder.setMessage(loginResult.getMessage());
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ClientLoginResponse> call, Throwable e) {
                                    // A transport failure of the sign-up is only logged; the user
                                    // sees nothing.
                                    Log.d(TAG, "onResponse:  sign up failure");
                                    ClientLogger.appendLog("SignUpUserFailure");
                                    ClientLogger.appendLog(e.getMessage());
                                }
                            });

                    // Only a newer version with a "normal" or "force" update asks first.
                    String updateType = result.getUpdate_type();
                    // The first test is compareVersions(offered, installed) <= 0. Any other update
                    // type, including null, also takes this branch, because "normal".equals(null)
                    // is false. Example: type "force" with an offered version equal to the
                    // installed one goes straight on.
                    if (MaxTrack.compareVersions(result.getUpdate_version(), packageInfo.versionName) <= 0
                            || !("normal".equals(updateType) || "force".equals(updateType))) {
                        try {
                            // A database error is only printed; the hash is still saved and the
                            // user still moves on.
                            saveResult(result);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The user hash is stored together with the current time in milliseconds,
                        // before navigation.
                        Prefs.saveUserHash(result.getUserHash());
                        Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                        goToNext();
                    } else {
                        // For "normal" the dialog's cancel button does the same saving and
                        // navigation; for "force" nothing continues from here.
                        updateDialog(result);
                    }
                } else {
                    // A rejected or unreadable answer ends the request: progress shows 100 and the
                    // IP field can be edited again.
                    button.setProgress(100);
                    ipAddress.setEnabled(true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.attention);
                    try {
                        // An HTTP OK reply that reports failure carries its message in the body.
                        LoginResult loginResult = response.isSuccessful() ? response.body()
                                : Json.parse(response.errorBody().string(), LoginResult.class);
                        // A 2xx reply with no body leaves loginResult null, so the dialog shows
                        // only its title.
                        if (loginResult != null) {
                            builder.setMessage(loginResult.getMessage());
                        }
                    } catch (IOException e) {
                        // An unreadable error body is only printed; the dialog below is still
                        // shown.
                        e.printStackTrace();
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, final Throwable e) {
                Log.d(TAG, "onError: " + e.getMessage());
                ClientLogger.appendLog("LoginUserFailure");
                ClientLogger.appendLog(e.getMessage());
                // Skipped when the fragment is detached, so no view is touched then.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the button to 0, its idle state, so the user can try again.
                            button.setEnabled(true);
                            button.setProgress(0);
                            // Only these two exception types show an alert, using the exception
                            // message; any other failure is only logged.
                            if (e instanceof JsonResultException) {
                                alertShow(e.getMessage());
                            } else if (e instanceof NoConnectionException) {
                                alertShow(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces all local data with one login result. The four tables are emptied first, so no rows
     * from an earlier login survive. Groups are stored before any car, so the group lookup in
     * saveCarFleetTariff finds them. The main fleet is written before the subfleets. An
     * SQLException stops at that point, and the rows written so far stay.
     */
    private void saveResult(LoginResult result) throws SQLException {
        getDatabaseHelper().getFleetDao().deleteBuilder().delete();
        getDatabaseHelper().getCarDao().deleteBuilder().delete();
        getDatabaseHelper().getGroupDao().deleteBuilder().delete();
        getDatabaseHelper().getCarGroupFleetDao().deleteBuilder().delete();
        for (Group group : result.getGroups()) {
            // Every group from the result is stored with checked set.
            group.setChecked(true);
            getDatabaseHelper().getGroupDao().createOrUpdate(group);
        }
        saveCarFleetTariff(result.getMainCarFleetTariff());
        for (CarFleetTariff carFleetTariff : result.getSubfleets()) {
            saveCarFleetTariff(carFleetTariff);
        }
    }

    /**
     * Writes one fleet, then each of its cars with a link row tying car, group and fleet, and
     * records the tariff's shared ids in Prefs. A null car list or tariff is skipped.
     */
    private void saveCarFleetTariff(CarFleetTariff carFleetTariff) throws SQLException {
        getDatabaseHelper().getFleetDao().create(carFleetTariff.getFleet());
        List<Car> cars = carFleetTariff.getCars();
        if (cars != null) {
            for (Car car : cars) {
                car.setChecked(true);
                // Finds the group that saveResult stored from result.getGroups(), by the car's
                // group id.
                Group group = getDatabaseHelper().getGroupDao().queryForId(car.getGroupId());
                if (group == null) {
                    // When no stored group matches, a new checked Group is stored, so the link row
                    // below still has a group.
                    group = new Group();
                    group.setChecked(true);
                    getDatabaseHelper().getGroupDao().createOrUpdate(group);
                }
                getDatabaseHelper().getCarDao().create(car);
                // FleetListFragment counts cars per fleet from these link rows.
                CarGroupFleet carGroupFleet = new CarGroupFleet(car, group, carFleetTariff.getFleet());
                getDatabaseHelper().getCarGroupFleetDao().create(carGroupFleet);
            }
        }
        Tariff tariff = carFleetTariff.getTariff();
        if (tariff != null) {
            List<Shared> shared = tariff.getShares();
            if (shared != null) {
                for (Shared s : shared) {
                    // Null entries and entries without an id are skipped; each other id is passed
                    // to Prefs.addAccess.
                    if (s != null && s.getId() != null) {
                        Prefs.addAccess(s.getId());
                    }
                }
            }
        }
    }

    // Turns a dotted version string such as "1.2.3" into the number 123
    public static int StringConvertInt(String version) {
        // A null version counts as 0.
        if (version == null)
            return 0;
        String[] subStrings = mySplit(version, ".");
        String digits = "";
        for (String s : subStrings) {
            digits += s;
        }
        // Example: "2.0.15" joins to "2015", giving 2015. A segment that is not digits, such as
        // "1.2-beta", makes parseInt throw NumberFormatException.
        return Integer.parseInt(digits);
    }

    /**
     * Splits on the separator as literal text, not as a regex. Appending one separator lets the
     * last piece be found by the same loop. Example: "1.2.3" becomes "1.2.3.", separators sit at
     * 1, 3 and 5, giving "1", "2", "3". "1..2" gives "1", "", "2", and "" gives one empty piece.
     */
    public static String[] mySplit(String str, String separator) {
        List<String> parts = new ArrayList<>();
        str = str + separator;
        int startIndex = 0, index = str.indexOf(separator);
        while (index != -1) {
            parts.add(str.substring(startIndex, index));
            // Steps past the separator. The separator must be non-empty, or indexOf keeps
            // returning the same index and the loop never ends.
            startIndex = index + separator.length();
            index = str.indexOf(separator, startIndex);
        }
        return parts.toArray(new String[0]);
    }

    /**
     * The cast requires the host activity to be a LoginActivity; any other host throws
     * ClassCastException.
     */
    private void goToNext() {
        LoginActivity activity = (LoginActivity) getActivity();
        activity.goMainActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            // The activity starts SettingsActivity with request code 123, so the result goes to
            // the activity's onActivityResult, not to this fragment's.
            getActivity().startActivityForResult(intent, 123);
        }
    }

    /**
     * "normal" offers download or cancel, and cancel continues the login exactly as when no update
     * is needed. "force" offers only download, so the user cannot continue from here. Any other
     * type shows nothing.
     */
    private void updateDialog(final LoginResult loginResult) {
        if (loginResult.getUpdate_type().equals("normal")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.attention);
            builder.setMessage(loginResult.getUpdate_message());
            builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The market: link opens the store app. If no app handles it, startActivity
                    // throws, and the same intent is retried with the web address.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                        startActivity(intent);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        saveResult(loginResult);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    Prefs.saveUserHash(loginResult.getUserHash());
                    Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                    goToNext();
                }
            });
            builder.show();
        } else if (loginResult.getUpdate_type().equals("force")) {
            // Sets the same MaxTrack flag as an accepted login, without saving data or leaving the
            // screen.
            MaxTrack.boolClearData = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.attention);
            builder.setMessage(loginResult.getUpdate_message());
            builder.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.renrador.android"));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrador.android"));
                        startActivity(intent);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Returns true only while WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    /**
     * A grant under PERMISSION_REQUEST_CODE runs login(). A denial on Android M or later, with the
     * permission still missing, shows an explanation whose OK button asks again. So the prompt
     * repeats until the user grants it or presses Cancel.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    login();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            showMessageOKCancel("You need to allow access permissions",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermission();
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has a null listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
}
