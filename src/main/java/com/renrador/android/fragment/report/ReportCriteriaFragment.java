/*
 * Lets the user choose a set of checked cars and a date range for one report, asks the server for
 * the report file and opens it in a WebReportFragment. onCreate picks the report from static
 * arguments or from a report group list, and seeds the range from now to the same time tomorrow.
 * onIntervalClicked turns a preset position (0–6) into startTime and endTime, while position 7
 * marks a range chosen in the calendar dialog. The number of checked cars comes from the manager
 * shared with the main activity, and more than 50 disables the request button. If the report
 * response does not parse as a success, login() refreshes the user hash and sends the same request
 * one more time.
 */
package com.renrador.android.fragment.report;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.renrador.android.R;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.dialog.calendar.CalendarPickerDialog;
import com.renrador.android.dialog.calendar.OnRangeSelectedListener;
import com.renrador.android.fragment.BaseFragment;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.json.ReportFileResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.model.Car;
import com.renrador.android.model.Report;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.utils.Utility;
import com.renrador.android.view.DropDownAnim;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportCriteriaFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ReportCriteriaFragment";

    private Report report;
    private CGFManager manager;

    private ActionProcessButton button;

    /**
     * Labels from R.array.dayIntervals, shown in the list and indexed by the position
     * onIntervalClicked switches on. A restored position 7 also indexes this array, so it needs at
     * least eight entries in the same order as the switch cases.
     */
    private String intervals[];
    private View view;
    private ListView listView;

    private TextView choosedItemCountTextView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView choosedDate;
    private ImageView leftDownIcon;
    private View expandable;
    /**
     * Whether the interval list is dropped down; selectedDate clicks toggle it and
     * setChoosedItemsCount sets it back to false.
     */
    boolean opened = false;

    /**
     * The range sent with the report request. onIntervalClicked and the calendar listener write
     * it, and it is read again for the retry after login.
     */
    private Date startTime;
    private Date endTime;
    /**
     * Set only for reports taken from a group, and passed on to WebReportFragment together with
     * the position argument.
     */
    private int groupId;

    /**
     * Values 0–6 are presets and 7 is a calendar range; onResume and onSaveInstanceState both
     * depend on this value.
     */
    private int currentIntervalPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure this Fragment is retained over a configuration change
        setRetainInstance(true);
        // Arguments must be present. With the staticReport key the report is built from id and
        // title; otherwise it is taken by position from the group's list, and a null list gives an
        // empty Report.
        if (getArguments().containsKey("staticReport")) {
            report = new Report();
            report.setId(getArguments().getInt("id"));
            report.setName(getArguments().getString("title"));
        } else {
            groupId = getArguments().getInt("groupId");
            if (getMainActivity().getReportFragment().getReportGroups(groupId).getReportList() != null)
                report = getMainActivity().getReportFragment().getReportGroups(groupId).getReportList().get(getArguments().getInt("position"));
            else
                report = new Report();
        }
        manager = getMainActivity().getManager();

        // Default range is now until the same time tomorrow, e.g. 10:15 today to 10:15 tomorrow.
        // Because the position starts at 0, onResume soon replaces it with today's preset.
        startTime = new Date();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        endTime = cal.getTime();

        intervals = getResources().getStringArray(R.array.dayIntervals);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the position goes into the bundle, not the dates of a calendar range;
        // setRetainInstance keeps the fields themselves across a configuration change.
        outState.putInt("intervalPosition", currentIntervalPosition);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onIntervalClicked recomputes the dates and collapses the list. This callback runs after
        // onCreateView, so the views it touches are already assigned.
        if (savedInstanceState != null) {
            int intervalPosition = savedInstanceState.getInt("intervalPosition");
            onIntervalClicked(intervalPosition);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_criteria, null);
        TextView title = view.findViewById(R.id.title);
        title.setText(getText(R.string.reports));

        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(report.getName());

        // The button has to be assigned before setChoosedItemsCount below, which enables or
        // disables it.
        button = view.findViewById(R.id.button);
        button.setOnClickListener(this);

        LinearLayout selectedCars = view.findViewById(R.id.selectedCars);
        selectedCars.setOnClickListener(this);
        LinearLayout selectedDat = view.findViewById(R.id.selectedDate);
        selectedDat.setOnClickListener(this);

        choosedItemCountTextView = view.findViewById(R.id.tvCount);
        startTimeTextView = view.findViewById(R.id.tvStartTime);
        endTimeTextView = view.findViewById(R.id.tvEndTime);
        expandable = view.findViewById(R.id.expandable);
        choosedDate = view.findViewById(R.id.tvDate);

        leftDownIcon = view.findViewById(R.id.left_down_arrow);
        setChoosedItemsCount();
        // The text views were assigned just above, so the null check in setDateIntervals passes
        // here.
        setDateIntervals(startTime, endTime);

        view.findViewById(R.id.dateInterval).setOnClickListener(this);

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(getMainActivity(), R.layout.item_report_criteria, android.R.id.text1, intervals));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onIntervalClicked(position);
            }
        });
        // Sizes the list to the full height of its rows; the selectedDate click measures it again
        // to get the drop-down distance.
        Utility.setListViewHeightBasedOnChildren(listView);

        // The right drawer is where cars are checked, so state 0 (closed) refreshes the count and
        // the button state.
        getMainActivity().getRightMenuController().setListener(new MenuDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                if (newState == 0)
                    setChoosedItemsCount();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 7 is the user-selected range, which is not recomputed
        if (currentIntervalPosition != 7)
            onIntervalClicked(currentIntervalPosition);

        // The right menu is shown while this fragment is in front, and its car adapter is
        // refreshed.
        getMainActivity().getRightMenuController().setVisibility(true);
        getMainActivity().getRightMenuController().getCarAdapter().notifyDataSetChanged();
        // Restores the button from the in-progress state (progress 50) left by the last request,
        // enabled only within the 50-car limit.
        button.setProgress(100);
        button.setEnabled(getMainActivity().getManager().getAllCheckedCars().size() <= 50);
    }

    /**
     * Every preset starts from today at 00:00:00 (milliseconds are left as they are) and writes
     * both dates before refreshing the labels.
     */
    private void onIntervalClicked(int position) {
        currentIntervalPosition = position;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        choosedDate.setText(intervals[position]);
        // Case 0 is today 00:00:00 to 23:59:59. Case 1 is yesterday 00:00 to today 00:00. Case 3
        // is seven days back to today 00:00.
        switch (position) {
            case 0:
                startTime = calendar.getTime();
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                endTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            case 1:
                endTime = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            case 2:
                int day = TimeUtils.getDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                endTime = calendar.getTime();
                // From 23:59:59 `day` days before today, one second on is this Monday's 00:00.
                calendar.add(Calendar.DAY_OF_YEAR, -day);
                calendar.add(Calendar.SECOND, 1);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            case 3:
                endTime = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            // Fourteen days ago 00:00 to seven days ago 00:00; on the 20th that is the 6th to the
            // 13th.
            case 4:
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                endTime = calendar.getTime();
                calendar.add(Calendar.DAY_OF_YEAR, -7);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            // First of this month 00:00 to today 00:00. On the 1st, start and end are equal.
            case 5:
                endTime = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            // First of last month to first of this month; on March 20 that is Feb 1 00:00 to Mar 1
            // 00:00.
            case 6:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                endTime = calendar.getTime();
                calendar.add(Calendar.MONTH, -1);
                startTime = calendar.getTime();
                setDateIntervals(startTime, endTime);
                break;
            // A calendar range keeps its dates; only the label changes.
            case 7:
                break;
        }

        // Every pick collapses the list to height 0 and resets the arrow icon.
        expandable.startAnimation(new DropDownAnim(expandable, 0, false));
        leftDownIcon.setImageResource(R.drawable.group_selected);
    }


    /**
     * Counts the manager's checked cars, shows that number and gates the button at 50.
     */
    private void setChoosedItemsCount() {
        int count = getMainActivity().getManager().getAllCheckedCars().size();
        choosedItemCountTextView.setText(String.valueOf(count));
        if (count > 50) {
            // getContext returns null once the fragment is detached, and the drawer listener can
            // still fire then.
            Context context = getContext();
            if (context != null)
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            button.setEnabled(false);
        } else {
            button.setEnabled(true);
        }

        opened = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                final ActionProcessButton button = (ActionProcessButton) view;

                // With no checked cars a dialog is shown and no request is sent.
                if (getMainActivity().getManager().getAllCheckedCars().size() == 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getMainActivity());
                    alert.setMessage(getString(R.string.emptyListError));

                    alert.setPositiveButton(getString(R.string.ok), null);
                    alert.show();
                } else {
                    // Disabling the button and setting progress 50 mark the request as running.
                    // The request sends the car ids joined by commas, both dates formatted with
                    // seconds, and the report id.
                    button.setEnabled(false);
                    button.setProgress(50);
                    /*
                      There is a method to send request with retrofit
                    */
                    RetrofitClient.getClient()
                            .create(ApiClient.class)
                            .getReport("APP_HASH_PLACEHOLDER",
                                    Prefs.getUserHash(),
                                    "1",
                                    serializeCars(manager.getAllCheckedCars()),
                                    TimeUtils.toNmDateSendFormatWithSeconds(startTime),
                                    TimeUtils.toNmDateSendFormatWithSeconds(endTime),
                                    "1",
                                    "1",
                                    report.getId()
                            ).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // This callback keeps the final button captured from the click.
                            button.setEnabled(true);

                            // The drawer listener is cleared before leaving, so a later drawer
                            // close does not update this fragment's views.
                            getMainActivity().getRightMenuController().setListener(null);

                            // A null parse, or a success value other than "true", leads to login()
                            // and one resend.
                            ReportFileResult reportContainer = Json.parse(response.body(), ReportFileResult.class);
                            if (reportContainer != null && reportContainer.getSuccess().equals("true")) {
                                WebReportFragment fragment = new WebReportFragment();
                                Bundle bundle = new Bundle();
                                // The report URL is the init host followed by the returned file
                                // path.
                                bundle.putString("url", MaxTrack.getInitHost() + reportContainer.getRepFile());
                                // Passes on the same identifying arguments this fragment received:
                                // either id and title, or position and groupId.
                                if (getArguments().containsKey("staticReport")) {
                                    bundle.putString("staticReport", "");
                                    bundle.putInt("id", report.getId());
                                    bundle.putString("title", report.getName());
                                } else {
                                    bundle.putInt("position", getArguments().getInt("position"));
                                    bundle.putInt("groupId", groupId);
                                }
                                fragment.setArguments(bundle);
                                getMainActivity().getFragmentHelper().replaceFragment(R.id.root, fragment, "webViewFragment" + report.getId());
                            } else {
                                login();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // Progress stays at 50 until onResume sets it back to 100.
                            button.setEnabled(true);
                            t.printStackTrace();
                            toast("error " + t.getMessage());
                        }
                    });
                }
                break;
            case R.id.dateInterval:
                // Earliest selectable date is one year before today at 00:00. The latest is the
                // current time plus one day, e.g. 10:15 tomorrow if opened at 10:15.
                final Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);

                cal.add(Calendar.YEAR, -1);
                Date minDate = cal.getTime();

                cal.setTime(new Date());
                cal.add(Calendar.DAY_OF_YEAR, 1);
                Date maxDate = cal.getTime();

                CalendarPickerDialog.show(getMainActivity(), minDate, maxDate, new OnRangeSelectedListener() {
                    @Override
                    public void onRangeSelected(Date startDate, Date endDate) {
                        // Only the labels and the stored range change here, and position 7
                        // keeps onResume from replacing the range with a preset.
                        currentIntervalPosition = 7;
                        setDateIntervals(startDate, endDate);
                        startTime = startDate;
                        endTime = endDate;
                    }
                });
                break;
            case R.id.selectedCars:
                // The drawer opened here triggers the recount in the listener when it closes.
                getMainActivity().getRightMenuController().getToggleDrawer();
                break;
            case R.id.selectedDate:

                // Expands by the measured list height, or collapses to 0. The icon flips, and
                // opened is toggled after the animation starts.
                if (!opened) {
                    int topHeightToMoveUp = Utility.setListViewHeightBasedOnChildren(listView);
                    expandable.startAnimation(new DropDownAnim(expandable, topHeightToMoveUp, !opened));
                    leftDownIcon.setImageResource(R.drawable.group_unselected);
                } else {
                    expandable.startAnimation(new DropDownAnim(expandable, 0, !opened));
                    leftDownIcon.setImageResource(R.drawable.group_selected);
                }
                this.view.invalidate();
                opened = !opened;
                break;
        }
    }

    /**
     * Only startTimeTextView is checked, because onCreateView assigns both views together.
     */
    private void setDateIntervals(Date startDate, Date endDate) {
        if (startTimeTextView != null) {
            startTimeTextView.setText(TimeUtils.toReportFormat(startDate));
            endTimeTextView.setText(TimeUtils.toReportFormat(endDate));
        }
    }

    /**
     * Joins car ids with commas and drops the trailing one, e.g. ids 12, 7 and 30 give "12,7,30".
     * An empty list gives an empty string.
     */
    public String serializeCars(List<Car> cars) {
        String ids = "";
        for (Car car : cars)
            ids = ids + car.getId() + ",";

        if (ids.length() != 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }


    /**
     * Logs in with the stored user name and password. On success it saves the new hash and
     * timestamp, then sends the report request again with the current cars and range.
     */
    private void login() {
        RetrofitClient.getClient()
                .create(ApiClient.class)
                .loginUser("APP_HASH_PLACEHOLDER",
                        Prefs.getUserName(),
                        Prefs.getPassword(),
                        "1",
                        "1",
                        "1",
                        Prefs.getAppVersion()
                ).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // Success needs both an HTTP success status and the body's success flag.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    // The hash is saved first because the request below reads it back through
                    // Prefs.getUserHash().
                    Prefs.saveUserHash(response.body().getUserHash());
                    Prefs.saveUserHashTimestamp(System.currentTimeMillis());

                    RetrofitClient.getClient()
                            .create(ApiClient.class)
                            .getReport("APP_HASH_PLACEHOLDER",
                                    Prefs.getUserHash(),
                                    "1",
                                    serializeCars(manager.getAllCheckedCars()),
                                    TimeUtils.toNmDateSendFormatWithSeconds(startTime),
                                    TimeUtils.toNmDateSendFormatWithSeconds(endTime),
                                    "1",
                                    "1",
                                    report.getId()
                            ).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            button.setEnabled(true);

                            getMainActivity().getRightMenuController().setListener(null);

                            ReportFileResult reportContainer = Json.parse(response.body(), ReportFileResult.class);
                            // A result that is not a success does nothing more here, so one click
                            // leads to at most one login and resend.
                            if (reportContainer != null && reportContainer.getSuccess().equals("true")) {
                                WebReportFragment fragment = new WebReportFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("url", MaxTrack.getInitHost() + reportContainer.getRepFile());
                                if (getArguments().containsKey("staticReport")) {
                                    bundle.putString("staticReport", "");
                                    bundle.putInt("id", report.getId());
                                    bundle.putString("title", report.getName());
                                } else {
                                    bundle.putInt("position", getArguments().getInt("position"));
                                    bundle.putInt("groupId", groupId);
                                }
                                fragment.setArguments(bundle);
                                getMainActivity().getFragmentHelper().replaceFragment(R.id.root, fragment, "webViewFragment" + report.getId());
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            button.setEnabled(true);
                            t.printStackTrace();
                            toast("error " + t.getMessage());
                        }
                    });
                } else {
                    toast(getMainActivity().getString(R.string.bad_login));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // Login failures are written to the client log as well as shown in a toast.
                ClientLogger.appendLog("LoginUserFailure");
                ClientLogger.appendLog(t.getMessage());
                toast("error " + t.getMessage());
            }
        });
    }
}
