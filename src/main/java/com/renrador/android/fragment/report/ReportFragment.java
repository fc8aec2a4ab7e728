/*
 * Shows report groups as swipeable pages under a title indicator, loading them once from the
 * reports endpoint and keeping them in static fields so later views, and child pages through
 * getReportGroups, reuse the list. onCreateView either requests the groups or builds the adapter
 * straight away. On a session error from the server it logs in again through login and repeats the
 * request once. While the fragment is resumed, a handler reruns a check every five seconds that
 * shows or hides the no-connection label.
 */
package com.renrador.android.fragment.report;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renrador.android.R;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.fragment.BaseFragment;
import com.renrador.android.json.LoginResult;
import com.renrador.android.json.ReportResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Report;
import com.renrador.android.model.ReportGroup;
import com.renrador.android.utils.NetworkUtil;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.Utility;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportFragment extends BaseFragment {
    private static final String TAG = "ReportFragment";

    private ViewPager pager;
    private TitlePageIndicator titlePageIndicator;

    /**
     * Static, so the list outlives each fragment instance; null means not loaded yet.
     * setupAdapter, the pager adapter and getReportGroups all read it directly.
     */
    public static List<ReportGroup> reportGroups;

    /**
     * Language in use when reportGroups was last filled; it is set only together with a successful
     * load.
     */
    public static String cacheLang;

    private Handler handler;

    /**
     * True between onResume and onPause; refreshRunnable changes the label only while it is set.
     */
    private boolean fragmentIsActive = false;
    private TextView noInternets;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so its fields survive a
        // rotation.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.fragment_report, null);

        TextView title = v.findViewById(R.id.title);
        title.setText(getText(R.string.reports));

        noInternets = v.findViewById(R.id.no_internets);

        MaxTrack.boolReport = true;

        pager = v.findViewById(R.id.pager);
        // Keeps up to ten pages on each side of the current one alive, so switching groups does
        // not rebuild ReportPageFragment views.
        pager.setOffscreenPageLimit(10);

        titlePageIndicator = v.findViewById(R.id.indicator);
        titlePageIndicator.setTextColor(getResources().getColor(R.color.background_dark));
        titlePageIndicator.setSelectedColor(getResources().getColor(R.color.red));
        // Padding is given in dp and converted to pixels for the device density.
        titlePageIndicator.setTitlePadding(Utility.convertDpToPixel(55.0F, getActivity()));
        titlePageIndicator.setFooterColor(getResources().getColor(R.color.red));

        // Reload only when nothing is cached yet and the language changed or was never set
        if (reportGroups == null && ((cacheLang != null && !cacheLang.equals(Utility.getAppLang())) || cacheLang == null)) {

            // The indicator stays up until one of the callbacks below calls hideLoading.
            showLoading(true);

            ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
            // The user hash is read from stored preferences and the active fleet's id is sent as a
            // string.
            api.getReports("YOUR_API_KEY", Prefs.getUserHash(), String.valueOf(MaxTrack.getActiveFleet().getId())).enqueue(new Callback<ReportResult>() {
                @Override
                public void onResponse(Call<ReportResult> call, Response<ReportResult> response) {
                    // Success needs both an HTTP success status and the body's success field equal
                    // to the string "true".
                    if (response.isSuccessful() && response.body().getSuccess().equals("true")) {
                        ClientLogger.appendLog("ReportSuccess");
                        ClientLogger.appendLog(response.body().toString());

                        hideLoading();
                        // Records the language with the list, so a later view in the same language
                        // reuses it without a request.
                        cacheLang = Utility.getAppLang();
                        // A new list replaces any earlier one before the groups are added.
                        reportGroups = new ArrayList<>();

                        for (ReportGroup group : response.body().getReportGroups()) {
                            List<Report> localReports = group.getReportList();
                            // Each group's reports are copied into a new ArrayList and set back,
                            // so the group holds a list object separate from the one the response
                            // built.
                            List<Report> newList = new ArrayList<Report>();

                            for (Report localReport : localReports) {
                                newList.add(localReport);
                            }

                            group.setReportList(newList);
                            reportGroups.add(group);
                        }

                        // reportGroups is non-null only from here on, so this is where the adapter
                        // can be built.
                        setupAdapter();

                    } else if (response != null && response.body() != null && response.body().getError() != null && response.body().getError().equalsIgnoreCase("ses")) {
                        // This path makes one retry only, sent once the new login has stored its
                        // hash. A second "ses" error is not handled again.
                        login(() -> {
                            // The client and request are built inside the retry, so
                            // Prefs.getUserHash() is read after login has saved the new hash.
                            ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
                            api.getReports("YOUR_API_KEY", Prefs.getUserHash(), String.valueOf(MaxTrack.getActiveFleet().getId())).enqueue(new Callback<ReportResult>() {
                                @Override
                                public void onResponse(Call<ReportResult> call, Response<ReportResult> response) {
                                   // Same success test as the first request, with an extra null
                                   // check on the response.
                                   if (response != null &&  response.isSuccessful() && response.body().getSuccess().equals("true")) {
                                       ClientLogger.appendLog("ReportSuccess");
                                       ClientLogger.appendLog(response.body().toString());

                                       hideLoading();
                                       cacheLang = Utility.getAppLang();
                                       reportGroups = new ArrayList<>();

                                       for (ReportGroup group : response.body().getReportGroups()) {
                                           List<Report> localReports = group.getReportList();
                                           List<Report> newList = new ArrayList<Report>();

                                           for (Report localReport : localReports) {
                                               newList.add(localReport);
                                           }

                                           group.setReportList(newList);
                                           reportGroups.add(group);
                                       }

                                       setupAdapter();
                                   } else {
                                       hideLoading();
                                       // Passes the body's message to alertShow, or null when the
                                       // body is missing.
                                       alertShow(response.body() != null ? response.body().getMessage() : null);
                                   }
                                }

                                @Override
                                public void onFailure(Call<ReportResult> call, Throwable t) {
                                    // Transport or conversion failure of the retried request: it
                                    // is logged, loading is cleared and the exception message is
                                    // shown as a toast.
                                    ClientLogger.appendLog("ReportFailure");
                                    ClientLogger.appendLog(t.getMessage());

                                    hideLoading();
                                    Log.d(TAG, "onFailure: " + t.getMessage());
                                    toast(t.getMessage());
                                }
                            });
                        });

                    } else {
                        // Any other unsuccessful answer clears the loading indicator and shows an
                        // alert.
                        hideLoading();
                        Context context = getContext();
                        // getContext() returns null once the fragment is detached, and then no
                        // dialog is built.
                        if (context != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.attention);
                            // Without a server message the dialog shows only its title and OK
                            // button.
                            if (response.body() != null && response.body().getMessage() != null) {
                                builder.setMessage(response.body().getMessage());
                            }
                            builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                                dialog.dismiss();
                            });
                            builder.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReportResult> call, Throwable t) {
                    // Transport or conversion failure of the first request, handled the same way
                    // as a failed retry.
                    ClientLogger.appendLog("ReportFailure");
                    ClientLogger.appendLog(t.getMessage());

                    hideLoading();
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    toast(t.getMessage());
                }
            });

        } else {
            // Groups are already cached, so pages are rebuilt from the static list without any
            // request.
            setupAdapter();
        }


        return v;
    }

    /**
     * Builds one page per group. getCount and getPageTitle read the static list on every call, so
     * reportGroups must be non-null before the adapter is attached. Once the fragment has left its
     * activity nothing is built; the next view builds from the kept groups.
     */
    private void setupAdapter() {
        if (!isAdded()) return;

        // Uses the child fragment manager, so each page is a child of this fragment and can reach
        // it through getParentFragment.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                Fragment fragment = new ReportPageFragment();
                Bundle bundle = new Bundle();
                // A page receives only its group index and looks the group up again through
                // getReportGroups on the parent.
                bundle.putInt("position", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return reportGroups.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are upper-cased group names, for example a group named "Trips" shows as
                // "TRIPS".
                return reportGroups.get(position).getName().toUpperCase();
            }
        };
        pager.setAdapter(adapter);
        // The indicator reads its count and titles from the pager's adapter, so it is bound only
        // after setAdapter.
        titlePageIndicator.setViewPager(pager);
    }

    /**
     * Refreshes the stored user hash and its timestamp when login succeeds, then runs retry. A
     * failure hides the loading indicator and is shown.
     */
    private void login(final Runnable retry) {
        ApiClient api = RetrofitClient.getClient().create(ApiClient.class);
        // Logs in again with the stored user name, password and app version.
        api.loginUser("YOUR_API_KEY", Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion()).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    Prefs.saveUserHash(response.body().getUserHash());
                    Prefs.saveUserHashTimestamp(System.currentTimeMillis());
                    // The retry runs only after the new hash and its timestamp are saved.
                    retry.run();
                } else {
                    hideLoading();
                    toast(getMainActivity().getString(R.string.bad_login));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                ClientLogger.appendLog("LoginUserFailure");
                ClientLogger.appendLog(t.getMessage());
                hideLoading();
                toast(t.getMessage());
            }
        });
    }

    /**
     * Returns the entry at position in the static list. An index outside the list throws
     * IndexOutOfBoundsException, and null comes back only for a null entry.
     */
    public ReportGroup getReportGroups(int position) {
        if (reportGroups.get(position) != null) {
            return reportGroups.get(position);
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentIsActive = false;
        // Removing the pending callback stops the five-second loop while the fragment is paused.
        getHandler().removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentIsActive = true;
        // The first check runs five seconds after resume; after that the runnable schedules
        // itself.
        getHandler().postDelayed(refreshRunnable, 5 * 1000);
    }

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
            // Removing before posting leaves at most one pending copy of this runnable, even if
            // run was triggered twice.
            getHandler().removeCallbacks(this);
            getHandler().postDelayed(this, 5 * 1000);
        }
    };

    /**
     * Created lazily on the activity's main looper, so the label updates run on the UI thread. The
     * first call needs the fragment attached, because it uses getActivity().
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }
        return handler;
    }
}
