/*
 * Shows a fleet's cars on a Google map as clustered markers and keeps them current by polling a
 * positions endpoint. onCreate copies the manager's known cars into an id-keyed map. onStart
 * obtains the map asynchronously, frames a fixed area, draws the manager's cached cars and starts
 * a fetch, while onResume and onPause start and stop a handler loop that refetches at the interval
 * set in preferences. Each reply is parsed into cars; initCars may frame the camera on them, and
 * mergeCars copies the new values into the cached Car objects before rebuilding the cluster items.
 * Tapping a car centres it and opens a tooltip with details, door controls and links, and tapping
 * a cluster zooms in.
 */
package com.renrador.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.renrador.android.R;
import com.renrador.android.activity.DayMapActivity;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.api.RetrofitCustomClient;
import com.renrador.android.application.MaxTrack;
import com.renrador.android.client.CarClient;
import com.renrador.android.controller.CarRenderer;
import com.renrador.android.controller.IndicatorsController;
import com.renrador.android.fragment.report.ReportHelper;
import com.renrador.android.json.Api;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.model.Car;
import com.renrador.android.model.Group;
import com.renrador.android.model.Shared;
import com.renrador.android.model.SignUpBody;
import com.renrador.android.model.exception.CarDoor;
import com.renrador.android.unserialize.Pherialize;
import com.renrador.android.utils.CarUpdate;
import com.renrador.android.utils.ClustersCountListener;
import com.renrador.android.utils.LocationProvider;
import com.renrador.android.utils.NetworkUtil;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.utils.UnauthorisedException;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the my-location button, the cluster-count listener for
 * CarRenderer, the cluster and cluster-item click listener, and the location listener handed to
 * LocationProvider.
 */
public class MonitoringMapFragment extends BaseFragment implements View.OnClickListener, ClustersCountListener,
        ClusterManager.OnClusterClickListener<Car>, ClusterManager.OnClusterItemClickListener<Car>, LocationListener {

    private static final String TAG = "MonitoringMapFragment";
    /**
     * Request code passed with the location permission request in startRequestLocation.
     */
    private static final int LOCATION_REQUEST = 3;
    /**
     * Static, so every instance of this fragment reads and writes the same map reference. It stays
     * null until the getMapAsync callback in onStart assigns it.
     */
    public static GoogleMap googleMap;
    private View btnCarDoorOpen, btnCarDoorClose, btnCardDoor;
    /**
     * Car id to Car, filled only in onCreate from the manager's fleet cars. mergeCars updates only
     * cars found here, so a car in a reply whose id is absent is not drawn.
     */
    private HashMap<Integer, Car> carIdCarHashMap = new HashMap<>();
    private View refresh;
    private View satellite, showMyLocation; // Tugmalar
    private TextView connectingToServer, noInternets; //TextView
    /**
     * Last location fix, null until onLocationChanged runs while the fragment is active.
     */
    private LatLng currentLocation;
    private LocationProvider locationProvider;
    /**
     * True between onResume and onPause. The refresh loop, initCars, the fetch failure path and
     * onLocationChanged all check it before scheduling or acting.
     */
    private boolean fragmentIsActive = false;
    /**
     * True while a positions request is in flight, so the refresh loop does not start a second
     * one.
     */
    private boolean isUpdating = false;
    private boolean isNormalMap = true;
    private CGFManager manager;
    /**
     * Created lazily by getHandler on the activity's main looper.
     */
    private Handler handler;
    private ToolTipView mPurpleToolTipView;
    private ToolTipRelativeLayout mToolTipFrameLayout;
    private View llCarDoorHolder;
    private CheckBox eye;
    private Activity activity;

    /**
     * Polling loop that runs on the main looper. Each run fetches unless a fetch is still pending,
     * updates the no-internet banner, and then reposts itself.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (fragmentIsActive) {
                if (!isUpdating) {
                    // Background polls pass false, so no loading indicator appears on each tick.
                    fetchAllCars(false);
                } else {
                    scheduleUpdate();
                }

                // The banner follows connectivity on every tick, whether or not a fetch started.
                if (NetworkUtil.isConnectedToInternet(MaxTrack.getContext())) {
                    noInternets.setVisibility(View.GONE);
                } else {
                    noInternets.setVisibility(View.VISIBLE);
                }
            }
            // This also drops the post that scheduleUpdate made just above, so each run leaves
            // only one pending copy, due after the update interval.
            getHandler().removeCallbacks(refreshRunnable);
            // The interval preference is in seconds, so a value of 10 posts the next run 10000 ms
            // later.
            getHandler().postDelayed(this, TimeUnit.SECONDS.toMillis(Prefs.getUpdateInterval()));
        }
    };

    /**
     * Child map fragment hosted in R.id.mapHolder, created in onViewCreated if none was restored.
     */
    private SupportMapFragment mapFragment;
    /**
     * Stays null until initClusters runs after the manager reports that cars have been fetched.
     */
    private ClusterManager<Car> mClusterManager;
    private View view;

    private CarRenderer renderer;
    /**
     * Set in onAttach and onCreate, and cleared at the end of initCars. While true, initCars
     * frames the camera and mergeCars may move it to the fallback point.
     */
    private boolean firstInit;

    public MonitoringMapFragment() {
    }

    /**
     * manager comes from the main activity. putAll copies the map entries, not the Car objects, so
     * mergeCars mutates the same Car instances that the manager's map holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = getMainActivity().getManager();
        carIdCarHashMap.putAll(manager.getFleetCars());
        // onAttach has already set firstInit to true. This sets it to false when the fragment is
        // restored from saved state.
        firstInit = savedInstanceState == null;
        locationProvider = new LocationProvider(getActivity(), 1, this);
        fragmentIsActive = false;
    }

    /**
     * Runs after onCreateView, which has stored the inflated layout in the view field that
     * setActionBarView reads.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setActionBarView();
        // Arms camera framing for initCars. The flag is cleared only once a reply with usable
        // coordinates has framed the camera.
        Prefs.saveIsLoad(true);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapHolder);
        activity = getActivity();

        // A transaction is committed only when no map fragment was found, so a restored map
        // fragment is reused. executePendingTransactions adds the new fragment right away, before
        // onStart calls getMapAsync on it.
        if (savedInstanceState == null || mapFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (mapFragment == null) {
                mapFragment = new SupportMapFragment();
                transaction.add(R.id.mapHolder, mapFragment, "map");
                transaction.commit();
                getChildFragmentManager().executePendingTransactions();
            }
        }

        connectingToServer = view.findViewById(R.id.connecting_to_server);
        satellite = view.findViewById(R.id.satellite);
        satellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNormalMap == true means the next tap switches to satellite.
                if (isNormalMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    isNormalMap = false;
                } else if (!isNormalMap) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    isNormalMap = true;
                }
            }
        });
        // Legend checkbox that shows or hides the cars' hint labels. Its start state comes from
        // preferences, and each change is saved and applied at once.
        eye = view.findViewById(R.id.legend);
        eye.setChecked(Prefs.getHintsVisible());
        eye.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setHintsVisible(isChecked);
                setHintsVisible(isChecked);
            }
        });

        mToolTipFrameLayout = view.findViewById(R.id.activity_main_tooltipframelayout);
        noInternets = view.findViewById(R.id.no_internets);
    }

    /**
     * Stores the root view in a field. setActionBarView, onClusterItemClick and
     * showCarDoorFunctionality look up their views through it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_map_detail, container, false);
        return view;
    }

    /**
     * With both a map and a fix, animates to the fix. Otherwise it requests permission and returns
     * without a toast when neither fine nor coarse location is granted, or starts location
     * updates. The waiting toast shows in both the animate path and the start-updates path.
     */
    private void startRequestLocation() {
        if (googleMap != null && currentLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLocation));
        } else {
            //filtering by app activity permissions.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Only fine location is requested, although coarse alone is enough to skip this
                // branch.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                        , LOCATION_REQUEST);
                return;
            }
            // The resulting fix arrives in onLocationChanged.
            locationProvider.startUpdates();
        }
        toast(getString(R.string.waitingForLocation));
    }

    /**
     * Posts one more run of refreshRunnable after the interval. It is skipped while detached,
     * because getHandler needs the activity's looper the first time it is called.
     */
    private void scheduleUpdate() {
        if (refreshRunnable != null) {
            if (getActivity() != null) {
                getHandler().postDelayed(refreshRunnable, TimeUnit.SECONDS.toMillis(Prefs.getUpdateInterval()));
            }
        }
    }

    /**
     * isInitialized only decides whether the loading indicator is shown. isUpdating stays true
     * until the reply or the failure arrives.
     */
    private void fetchAllCars(boolean isInitialized) {
        if (isInitialized) {
            showLoading(true);
        }

        isUpdating = true;
        new CarClient(this);
        // The request carries the stored user name and the active fleet id as a string.
        SignUpBody signUpBody = new SignUpBody();
        signUpBody.setUserName(Prefs.getUserName());
        signUpBody.setFleetID(String.valueOf(Prefs.getActiveFleet()));

        // The reply body comes back as a raw String and is parsed with Gson below.
        ApiClient api = RetrofitCustomClient.getClient().create(ApiClient.class);
        Call<String> call = api.getPositions(signUpBody);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    ClientLogger.appendLog("PositionSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    // The JSON holds a list of groups, each with its own list of cars, and the
                    // groups are flattened into one list.
                    CarUpdate carUpdate = new Gson()
                            .fromJson(response.body(), CarUpdate.class);
                    List<Car> cars = new ArrayList<>();
                    for (Group group : carUpdate.getUpdate()) {
                        for (Car car : group.getData()) {
                            // Each car is stamped with the id of the group it came in.
                            car.setGroupId(group.getId());
                            // "N/A" marks a car without customization. Any other value goes
                            // through Pherialize.unserialize, and its fillcolor entry becomes the
                            // car's colour.
                            if (!car.getCustomization().equals("N/A")) {
                                car.setColor(Pherialize.unserialize(car.getCustomization()).toArray().getString("fillcolor"));
                            }
                            cars.add(car);
                        }
                    }
                    // An empty reply leaves the markers as they are and leaves the connecting
                    // banner unchanged.
                    if (!cars.isEmpty()) {
                        MonitoringMapFragment.this.initCars(cars);
                        // A reply with cars hides the connecting-to-server banner.
                        updateStatus(false);
                    }
                } else {
                    // A non-2xx reply is only logged. The refresh loop keeps polling.
                    ClientLogger.appendLog("PositionUnsuccess");
                    ClientLogger.appendLog(response.errorBody().toString());
                }
                // The fetch is over whether or not initCars ran, so the next poll fetches again.
                isUpdating = false;
                hideLoading();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                ClientLogger.appendLog("PositionFailure");
                ClientLogger.appendLog(t.getMessage());
                // Shows the connecting-to-server banner until a later reply with cars hides it.
                updateStatus(true);
                isUpdating = false;
                // A detached fragment stops here without scheduling a retry or hiding the loading
                // indicator.
                if (getActivity() == null) {
                    return;
                }
                if (fragmentIsActive) {
                    scheduleUpdate();
                }
                // An unauthorised failure starts Api with the stored user name and password.
                if (t instanceof UnauthorisedException) {
                    Api api = new Api(Prefs.getUserName(), Prefs.getPassword());
                    api.execute();
                }
                hideLoading();
            }
        });

    }

    /**
     * INVISIBLE hides the banner but keeps its layout space, unlike GONE.
     */
    private void updateStatus(boolean show) {
        if (show)
            connectingToServer.setVisibility(View.VISIBLE);
        else
            connectingToServer.setVisibility(View.INVISIBLE);
    }

    /**
     * Frames the camera on the cars while firstInit or the load flag is set, then merges the cars
     * into the map. Only cars whose latitude and longitude are both non-null and non-zero are
     * included. For example, cars at (41.30, 69.20) and (0, 0) give bounds that contain just the
     * first point, animated with 18 px padding. If no car qualifies, the load flag stays set, so
     * the next reply tries the framing again.
     */
    private void initCars(List<Car> cars) {
        if (firstInit || Prefs.getIsLoad()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            boolean hasCoordinates = false;
            for (Car car : cars) {
                if (car.getLatitude() != null && car.getLongitude() != null &&
                        car.getLatitude() != 0 && car.getLongitude() != 0) {
                    builder.include(new LatLng
                            (car.getLatitude(), car.getLongitude()));
                    hasCoordinates = true;
                }
            }

            if (hasCoordinates) {
                // Once cleared, later replies move the camera only while firstInit is true.
                Prefs.saveIsLoad(false);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 18));
            }
        }
        // initCars is also called from the camera listener in onStart, not only from a fetch
        // reply, and it resets isUpdating there as well.
        isUpdating = false;
        // This must precede mergeCars, because initClusters creates the cluster manager only after
        // the manager reports that cars have been fetched.
        manager.setCarsFetched(true);
        mergeCars(cars);
        hideLoading();
        if (fragmentIsActive) {
            scheduleUpdate();
        }
        // The right-menu car list is refreshed because the shared Car objects have just changed.
        getMainActivity().getRightMenuController().getCarAdapter().notifyDataSetChanged();
        firstInit = false;
    }

    /**
     * Restyles the group button and wires the location and refresh buttons. Refresh fetches with
     * the loading indicator shown.
     */
    private void setActionBarView() {
        Button groupName = view.findViewById(R.id.btnGroups);
        groupName.setTextColor(Color.WHITE);
        groupName.setBackgroundResource(0);
        refresh = view.findViewById(R.id.refresh);
        showMyLocation = view.findViewById(R.id.current_location);
        showMyLocation.setOnClickListener(this);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchAllCars(true);
            }
        });
    }

    /**
     * Stops the polling loop. A request already in flight still completes, but its callbacks
     * schedule again only while fragmentIsActive is true.
     */
    @Override
    public void onPause() {
        super.onPause();
        fragmentIsActive = false;
        getHandler().removeCallbacks(refreshRunnable);
    }

    /**
     * The first poll after resuming runs one full interval later, not immediately.
     */
    @Override
    public void onResume() {
        super.onResume();
        fragmentIsActive = true;
        getMainActivity().getRightMenuController().setVisibility(true);
        getMainActivity().getRightMenuController().getCarAdapter().notifyDataSetChanged();
        getHandler().postDelayed(refreshRunnable, TimeUnit.SECONDS.toMillis(Prefs.getUpdateInterval()));
    }

    /**
     * Hides the car's hint label while its tooltip is open, then shows the tooltip at (x, y) in
     * parent. Any touch on the tooltip layout closes it, removes the touch listener and restores
     * the hint only if the car is checked and hints are enabled.
     */
    private void addPurpleToolTipView(final Car clickedItem, View parent, int x, int y) {
        setHintVisibility(clickedItem, false);
        ToolTip toolTip = new ToolTip()
                .withContentView(getViewForCar(clickedItem, parent.getContext()))
                .withColor(Color.WHITE)
                .withAnimationType(ToolTip.AnimationType.NONE);
        mPurpleToolTipView = mToolTipFrameLayout.showToolTipForCoords(toolTip, x, y, parent);
        mToolTipFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clear();
                view.setOnTouchListener(null);
                setHintVisibility(clickedItem, clickedItem.isChecked() && Prefs.getHintsVisible());
                // Returning true consumes the touch that closed the tooltip.
                return true;
            }
        });
    }

    private void setHintVisibility(Car clickedItem, boolean visible) {
        if (clickedItem != null && clickedItem.getHint() != null) {
            clickedItem.getHint().setVisible(visible);
        }
    }

    /**
     * Builds the tooltip content for one car. Values pass through String.valueOf, so a null field
     * shows as "null". A door-status request starts at once, and the open and close buttons
     * capture this popup's view, so their replies update this popup's icons.
     */
    private View getViewForCar(Car car, Context context) {
        final View parentView = LayoutInflater.from(context).inflate(R.layout.popup_marker_info, null);

        ((TextView) parentView.findViewById(R.id.tvCarId)).setText(String.valueOf(car.getName()));
        ((TextView) parentView.findViewById(R.id.tvCarNumber)).setText(String.valueOf(car.getNumber()));
        ((TextView) parentView.findViewById(R.id.tvCarSpeed)).setText(String.valueOf(car.getSpeed()));
        ((TextView) parentView.findViewById(R.id.tvCarDriver)).setText(String.valueOf(car.getOwner()));
        ((TextView) parentView.findViewById(R.id.tvCarTime)).setText(String.valueOf(TimeUtils.nmToHMS(car.getTime())));
        ((TextView) parentView.findViewById(R.id.tvCarSat)).setText(String.valueOf(car.getSat()));
        ((TextView) parentView.findViewById(R.id.tvCarFuelVal)).setText(String.valueOf(car.getFuelVal()));

        // Fills the door icons of this popup when the status reply arrives.
        getDoorStatus(car.getId(), parentView);

        llCarDoorHolder = parentView.findViewById(R.id.llCarDoorHolder);
        llCarDoorHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarDoorFunctionality();
            }
        });

        btnCardDoor = parentView.findViewById(R.id.btnCarDoor);
        btnCardDoor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarDoorFunctionality();
            }
        });

        btnCarDoorOpen = parentView.findViewById(R.id.btnCarDoorOpen);
        btnCarDoorOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCarDoorStatus(car.getId(), "open", parentView);
            }
        });
        btnCarDoorClose = parentView.findViewById(R.id.btnCarDoorClose);
        btnCarDoorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCarDoorStatus(car.getId(), "close", parentView);
            }
        });

        View dayMap = parentView.findViewById(R.id.dayMap);

        // The day-map link is wired only when the user has DAYMAP access. Otherwise it is hidden.
        if (Prefs.getAccess(Shared.DAYMAP)) {
            dayMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // DayMapActivity receives the car id under the "carId" extra.
                    bundle.putInt("carId", car.getId());
                    Intent intent = new Intent(getMainActivity(), DayMapActivity.class);
                    intent.putExtras(bundle);
                    getMainActivity().startActivity(intent);
                }
            });
        } else {
            dayMap.setVisibility(View.GONE);
        }

        parentView.findViewById(R.id.detailedReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this car's detailed report in a new activity through ReportHelper.
                ReportHelper.showReportOnNewActivity(getMainActivity(),
                        car, 1, getString(R.string.detailedReport));
            }
        });

        // Sensor indicators in the popup are filled from the car by IndicatorsController.
        IndicatorsController.updateSensors(parentView, car);
        return parentView;
    }

    /**
     * Runs before onCreate, which may set firstInit back to false for a restored fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        firstInit = true;
    }

    /**
     * Requests the map on every start, so each start reapplies the map settings and listeners and
     * starts a fetch. Rotation, zoom controls and the compass are turned off. The built-in
     * my-location button is also turned off, because the fragment has its own button.
     */
    @Override
    public void onStart() {
        super.onStart();

        mapFragment.getMapAsync(googleMap -> {
            // Assigns the static map field that the rest of the class uses.
            MonitoringMapFragment.this.googleMap = googleMap;
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);

            // The blue my-location layer is enabled only when both fine and coarse location are
            // granted.
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            googleMap.getUiSettings().setMyLocationButtonEnabled(false);

            // Fixed bounds that the first camera change jumps to.
            LatLng northeast = new LatLng(41.318419, 69.296685);
            LatLng southwest = new LatLng(41.217770, 69.176614);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(northeast);
            builder.include(southwest);
            final LatLngBounds bounds = builder.build();

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });

            // Both branches behave the same, since firstInit is true in the first one. The camera
            // listener fires once: it jumps to the fixed bounds with 50 px padding, hands camera
            // changes back to the clusters (if they already exist), and draws the manager's
            // cached cars before the network update arrives.
            if (firstInit) {
                googleMap.setOnCameraChangeListener(position -> {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                    googleMap.moveCamera(cu);
                    googleMap.setOnCameraChangeListener(mClusterManager);
                    this.initCars(manager.getCarsForFleet());
                });
                // firstInit is true here, so this fetch shows the loading indicator.
                this.fetchAllCars(firstInit);
            } else {
                googleMap.setOnCameraChangeListener(position -> {
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                    googleMap.moveCamera(cu);
                    googleMap.setOnCameraChangeListener(mClusterManager);
                    this.initCars(manager.getCarsForFleet());
                });
                this.fetchAllCars(true);
            }
        });
    }

    /**
     * Removing every child of the tooltip layout closes any open tooltip.
     */
    private void clear() {
        mToolTipFrameLayout.removeAllViews();
    }

    /**
     * A null group counts as unchecked.
     */
    public boolean getChecked(Group item) {
        return item != null && item.isChecked();
    }

    /**
     * Rebuilds the cluster contents from scratch: all items are cleared, then only checked cars
     * with usable coordinates are added back, and cluster() redraws. mergeCars is called only from
     * initCars, which has already marked cars as fetched, so initClusters has created the cluster
     * manager by this point.
     */
    private void mergeCars(List<Car> cars) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            initClusters(activity);
            mClusterManager.clearItems();
            if (getActivity() == null) {
                return;
            }
            for (Car car : cars) {
                Car carMap = carIdCarHashMap.get(car.getId());
                // if car exists in the list with old location assign new values and redraw
                if (carMap != null) {
                    // Only cars already known in carIdCarHashMap get updated. Each reply value
                    // overwrites the cached car, which the renderer and the right menu share.
                    carMap.setLoaded(true);
                    carMap.setAdditional(car.getAdditional());
                    carMap.setMuAdditional(car.getMuAdditional());
                    carMap.setCustomization(car.getCustomization());
                    carMap.setNumber(car.getNumber());
                    carMap.setBattery66(car.getBattery66());
                    carMap.setBatteryLvl(car.getBatteryLvl());
                    carMap.setIgnition(car.getIgnition());
                    carMap.setDirection(car.getDirection());
                    carMap.setFuel(car.getFuel());
                    carMap.setFuelVal(car.getFuelVal());
                    carMap.setGsmSignal(car.getGsmSignal());
                    carMap.setTime(car.getTime());
                    carMap.setLatitude(car.getLatitude());
                    carMap.setLongitude(car.getLongitude());
                    carMap.setSat(car.getSat());
                    carMap.setSeat(car.getSeat());
                    carMap.setSpeed(car.getSpeed());
                    carMap.setColor(car.getColor());
                    // && binds tighter than ||, so the fallback applies when both coordinates are
                    // null or both are zero. On the first drawing, while no car has framed the
                    // camera, it also moves the camera to that point at zoom 15.
                    if (car.getLatitude() == null && car.getLongitude() == null || car.getLatitude() == 0 && car.getLongitude() == 0) {
                        carMap.setPosition(new LatLng(41.293900, 69.245900));
                        if (firstInit && Prefs.getIsLoad())
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.293900, 69.245900), 15));
                    } else {
                        carMap.setPosition(new LatLng(car.getLatitude(), car.getLongitude()));
                    }

                    // adding checked cars with coordinates to the cluster
                    if (car.getLatitude() != null && car.getLongitude() != null &&
                            car.getLatitude() != 0 && car.getLongitude() != 0 && carMap.isChecked()) {
                        mClusterManager.addItem(carMap);
                        // An already drawn marker and its hint label are moved straight to the new
                        // position, so the hint stays with its marker.
                        Marker marker = renderer.getMarker(carMap);
                        Marker hint = carMap.getHint();
                        if (marker != null && hint != null) {
                            marker.setPosition(carMap.getPosition());
                            hint.setPosition(carMap.getPosition());
                        }
                    }
                }
            }
            // Reclusters once, after all items have been added.
            mClusterManager.cluster();
        }
    }

    /**
     * Runs only once, when the cluster manager is first created. Camera changes and marker clicks
     * then go through the cluster manager, and the renderer reports cluster counts back to
     * onClustersCountChanged.
     */
    private void initClusters(Activity activity) {
        if (mClusterManager == null && manager.isCarsFetched()) {
            mClusterManager = new ClusterManager<>(activity, getMap());
            renderer = new CarRenderer(getActivity(), getMap(), mClusterManager);
            renderer.setListener(this);
            getMap().setOnCameraChangeListener(mClusterManager);
            getMap().setOnMarkerClickListener(mClusterManager);
            mClusterManager.setRenderer(renderer);
            mClusterManager.setOnClusterItemClickListener(this);
            mClusterManager.setOnClusterClickListener(this);
        }

    }

    /**
     * A hint is shown only if visible is true and its car is checked. This walks the manager's
     * fleet cars rather than carIdCarHashMap.
     */
    private void setHintsVisible(boolean visible) {
        if (manager != null && manager.getCarsForFleet() != null)
            for (Car car : manager.getCarsForFleet()) {
                Marker hint = car.getHint();
                if (hint != null) {
                    hint.setVisible(visible && car.isChecked());
                }
            }
    }

    /**
     * Only the my-location button is registered with this listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.current_location) {
            startRequestLocation();
        }
    }

    /**
     * The first call needs an attached activity to reach its main looper. After that the same
     * handler is reused.
     */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(getActivity().getMainLooper());
        }
        return handler;
    }

    /**
     * While any clusters are drawn, all hints are hidden and the legend checkbox is disabled. When
     * the count drops to zero, hints follow the checkbox again. For example, a count of 3 hides
     * them, and a later 0 with the box ticked shows the checked cars' hints.
     */
    @Override
    public void onClustersCountChanged(int count) {
        if (count == 0) {
            setHintsVisible(eye.isChecked());
            eye.setEnabled(true);
        } else {
            setHintsVisible(false);
            eye.setEnabled(false);
        }
    }

    public GoogleMap getMap() {
        return googleMap;
    }

    /**
     * Shifts the camera so the car sits near the lower-left corner of the view, then opens its
     * tooltip there. Returning true marks the click as handled.
     */
    @Override
    public boolean onClusterItemClick(Car car) {
        if (googleMap != null) {
            VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
            double latSpan = visibleRegion.latLngBounds.northeast.latitude - visibleRegion.latLngBounds.southwest.latitude;
            double lonSpan = visibleRegion.latLngBounds.northeast.longitude - visibleRegion.latLngBounds.southwest.longitude;
            if (activity != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Screen size is used, not the map view's size, to place the tooltip.
                final int mapWidth = metrics.widthPixels;
                final int mapHeight = metrics.heightPixels;
                if (car.getPosition() != null) {
                    LatLng latLng = car.getPosition();
                    // Simplified, the target is car + 0.4 × span on each axis, because (SW − NE)/2
                    // equals −span/2. With a 0.1° latitude span, the centre ends up 0.04° north of
                    // the car, so the car lands 10% from the left and 10% from the bottom, which
                    // matches the tooltip point (0.1 × width, 0.9 × height).
                    CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(latLng.latitude + (-Math.abs(latSpan * 0.1)) - (visibleRegion.latLngBounds.southwest.latitude - visibleRegion.latLngBounds.northeast.latitude) / 2,
                            latLng.longitude + (-Math.abs(lonSpan * 0.1)) - (visibleRegion.latLngBounds.southwest.longitude - visibleRegion.latLngBounds.northeast.longitude) / 2));
                    final View mapHolder = view.findViewById(R.id.mapHolder);
                    googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // The tooltip appears only after the animation finishes. A cancelled
                            // animation shows none.
                            addPurpleToolTipView(car, mapHolder, (int) (mapWidth * 0.1), (int) (mapHeight * 0.9));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

            }

        }
        return true;
    }

    /**
     * Syncs one car's marker with its checked state and position, then reclusters. Each step is
     * skipped if the renderer or cluster manager does not exist yet.
     */
    public void refreshMarkers(Car car) {
        if (renderer != null) {
            Marker marker = renderer.getMarker(car);
            if (marker != null) {
                marker.setVisible(car.isChecked());
                marker.setPosition(car.getPosition());
            }
        }
        if (mClusterManager != null) {
            mClusterManager.cluster();
        }
    }

    /**
     * The fix is stored and the camera moves to it; a later tap of the location button centres on
     * it again. Updates stop after one fix while active.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (fragmentIsActive) {
            currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (googleMap != null && currentLocation != null) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(currentLocation));
            }
            locationProvider.stopUpdates();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Zooms in by three levels around the cluster, for example from 12 to 15. Returning true marks
     * the click as handled.
     */
    @Override
    public boolean onClusterClick(Cluster<Car> cluster) {
        getMap()
                .animateCamera(CameraUpdateFactory
                        .newLatLngZoom(cluster.getPosition(),
                                getMap().getCameraPosition().zoom + 3));
        return true;
    }

    /**
     * Toggles the door button row and its arrow icon. The lookup searches the fragment's root
     * view, which contains the tooltip layout, and returns the first match.
     */
    public void showCarDoorFunctionality() {
        ImageView btnHide = view.findViewById(R.id.buttonPressedState);
        View llButtonHolder = view.findViewById(R.id.llButtonHolder);
        if (llButtonHolder.getVisibility() == View.GONE) {
            llButtonHolder.setVisibility(View.VISIBLE);
            btnHide.setBackgroundResource(R.drawable.ic_keyboard_arrow_down);
        } else {
            llButtonHolder.setVisibility(View.GONE);
            btnHide.setBackgroundResource(R.drawable.ic_keyboard_arrow_right);
        }
    }

    /**
     * Asks the server for one car's door state and reflects it in the popup. Status texts are
     * compared literally. The door section is revealed only if it is currently GONE, and an icon
     * is shown only if it is currently INVISIBLE. Failures are ignored.
     */
    private void getDoorStatus(int carId, final View rootView) {
        ApiClient apiService =
                RetrofitClient.getClient().create(ApiClient.class);

        final RelativeLayout carDoorHolderView = rootView.findViewById(R.id.carDoor);
        final ImageView carDoorOpen = rootView.findViewById(R.id.ivOpen);
        final ImageView carDoorClose = rootView.findViewById(R.id.ivClose);

        Call<CarDoor> call = apiService.getCarDoorStatus("YOUR_API_KEY", Prefs.getUserHash(), carId);
        call.enqueue(new Callback<CarDoor>() {
            @Override
            public void onResponse(Call<CarDoor> call, Response<CarDoor> response) {
                if (response.isSuccessful()) {

                    String doorStatus = response.body().getStatus();

                    if (doorStatus != null) {
                        // The service-unavailable status hides the whole door section and toasts
                        // the status text.
                        if (doorStatus.equals("Сервис не доступен")) {
                            carDoorHolderView.setVisibility(View.GONE);
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Toast.makeText(activity, response.body().getStatus(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // If the section is already visible, a further reply for the same
                            // popup changes nothing.
                            if (carDoorHolderView.getVisibility() == View.GONE) {
                                carDoorHolderView.setVisibility(View.VISIBLE);

                                if (doorStatus.equals("Дверь открыта")) {
                                    if (carDoorOpen.getVisibility() == View.INVISIBLE) {
                                        carDoorOpen.setVisibility(View.VISIBLE);
                                    }
                                } else if (doorStatus.equals("Дверь закрыта")) {
                                    if (carDoorClose.getVisibility() == View.INVISIBLE) {
                                        carDoorClose.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "unsuccessful response", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<CarDoor> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the "open" or "close" command for the car. The returned status text decides which door
     * icon shows, and the two icons are kept mutually exclusive. Any other status text leaves the
     * icons unchanged.
     */
    private void setCarDoorStatus(int carID, String doorCommand, final View rootView) {
        ApiClient apiService =
                RetrofitClient.getClient().create(ApiClient.class);

        final ImageView carDoorOpen = rootView.findViewById(R.id.ivOpen);
        final ImageView carDoorClose = rootView.findViewById(R.id.ivClose);

        Call<CarDoor> call = apiService.setCarDoorStatus("YOUR_API_KEY", Prefs.getUserHash(), carID, doorCommand);

        call.enqueue(new Callback<CarDoor>() {
            @Override
            public void onResponse(Call<CarDoor> call, Response<CarDoor> response) {
                if (response.isSuccessful()) {

                    String message = response.body().getStatus();

                    if (message.equals("Дверь открыта")) {
                        if (carDoorOpen.getVisibility() == View.INVISIBLE) {
                            carDoorOpen.setVisibility(View.VISIBLE);
                            carDoorClose.setVisibility(View.INVISIBLE);
                        } else {
                            if (carDoorClose.getVisibility() == View.VISIBLE) {
                                carDoorClose.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (message.equals("Дверь закрыта")) {
                        if (carDoorClose.getVisibility() == View.INVISIBLE) {
                            carDoorClose.setVisibility(View.VISIBLE);
                            carDoorOpen.setVisibility(View.INVISIBLE);
                        } else {
                            if (carDoorOpen.getVisibility() == View.VISIBLE) {
                                carDoorOpen.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } else {
                    // A non-2xx reply shows a short toast, and the icons keep their current state.
                    Toast.makeText(getContext(), "unsuccessful response", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CarDoor> call, Throwable t) {

            }
        });

    }
}
