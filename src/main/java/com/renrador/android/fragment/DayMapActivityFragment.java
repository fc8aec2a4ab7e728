/*
 * Shows one car's recorded trips for a chosen day on a Google map, with a sliding list of trips
 * and the parking stops between them. A date change or car choice calls fetchDataFromServer, which
 * shows a loader, asks the server for that day and passes a successful reply to onGotTracks.
 * onGotTracks draws each trip as a red polyline with hidden direction arrows, places start, end
 * and parking markers, and fills the list. onStart gets the map asynchronously and installs the
 * marker, map-click and camera listeners; a reply that arrives before that is held in
 * pendingTracks. Camera zoom decides whether the arrows show, and marker taps add or remove text
 * tooltips.
 */
package com.renrador.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renrador.android.PagerContainer;
import com.renrador.android.R;
import com.renrador.android.adapter.Parking;
import com.renrador.android.adapter.TrackAdapter;
import com.renrador.android.adapter.TrackItem;
import com.renrador.android.api.ApiClient;
import com.renrador.android.api.RetrofitClient;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.dialog.TransparentNoDimDialog;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.json.TrackingDayMapResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.model.Track;
import com.renrador.android.utils.LocationUtil;
import com.renrador.android.utils.Prefs;
import com.renrador.android.utils.TimeUtils;
import com.renrador.android.view.datepicker.DatePickerWrapper;
import com.renrador.android.view.datepicker.OnDateChanged;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DayMapActivityFragment extends BaseFragment implements
        OnCarChooseListener, GoogleMap.OnCameraChangeListener {

    private SlidingDrawer drawer;
    /**
     * The last parsed day; the marker-click listener reads the first track's min time and the last
     * track's max time from it for the A and B tooltips.
     */
    private TrackingDayMapResult trackingDayMapResult;
    /**
     * The polyline currently drawn in the highlight colour; showPolyline turns it back to red
     * before another one is highlighted.
     */
    private Polyline selectedTrack;
    private ListView trackListView;
    /**
     * Shared options for every tooltip marker; the anchor is set once in onCreate, and each
     * tooltip overwrites only the position and icon before adding.
     */
    private MarkerOptions markerOptions;
    private IconGenerator iconFactory;
    private Marker markerA;
    private Marker markerB;
    /**
     * At most one tooltip of each kind (start, finish, parking) is on the map at a time; each
     * field is nulled whenever its marker is removed.
     */
    private Marker tooltipA;
    private Marker tooltipB;
    private Marker tooltipP;
    /**
     * Lets a tapped list row find its polyline by Track, and a tapped parking marker find its
     * times by Marker.
     */
    private HashMap<Track, Polyline> trackPolylineHashMap = new HashMap<>();
    private HashMap<Marker, Parking> markerParkingHashMap = new HashMap<>();
    private GoogleMap googleMap;
	private DatePickerWrapper wrapper;
    private PagerContainer mContainer;
    private Dialog progressDialog;
    /**
     * Null until the arguments or onCarChoose supply a car; while null, no fetch is made.
     */
    private Integer carId;
    SupportMapFragment mapFragment;
    /**
     * Direction arrows of the current day, whose visibility onCameraChange switches with the zoom
     * level.
     */
    private ArrayList<Marker> arrowsList = new ArrayList<>();
    private ArrayList<Marker> toolTipsList = new ArrayList<>();
    /** A day's reply that came before the map was ready. */
    private String pendingTracks;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if(getArguments().containsKey("carId")) {
                // Only a "carId" argument is read; without one the fragment waits for onCarChoose.
                carId = getArguments().getInt("carId");
            }
        }
        iconFactory = new IconGenerator(getActivity());
        // Tooltips are anchored where IconGenerator's bubble points, so the bubble's tip sits on
        // the tapped position.
        markerOptions = new MarkerOptions().anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_daymap, null);
		view.findViewById(R.id.actionBar).setVisibility(View.GONE);

        trackListView = view.findViewById(R.id.listView);
        drawer = view.findViewById(R.id.slidingDrawer);

        mapFragment = new SupportMapFragment();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.mapHolder, mapFragment, "mapOne");
        transaction.commit();
        // Running the transaction now attaches the map fragment at once, so it is in place when
        // onStart calls getMapAsync on it.
        getChildFragmentManager().executePendingTransactions();

        wrapper = new DatePickerWrapper(view.findViewById(R.id.gallery));

        if (carId != null) {
            // The first load uses the date the picker shows at start; later days come through the
            // listener below.
            fetchDataFromServer(carId,wrapper.getCurrentDate());
        }

        wrapper.setOnDateChangedListener(new OnDateChanged() {
            @Override
            public void onDateChanged(Date date) {
                if (carId != null) {
                    fetchDataFromServer(carId, date);
                }
            }
        });

		return view;
	}

    public void fetchDataFromServer(Integer id, Date date) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // A new loader is made on each call and stored in the field, which both callbacks later
        // dismiss.
        progressDialog = new TransparentNoDimDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        View view = getLayoutInflater().inflate(R.layout.loader,null);
        progressDialog.setContentView(view);
        progressDialog.show();

        ApiClient apiService = RetrofitClient.getClient().create(ApiClient.class);
        // The request is built from the saved user hash, the date in the format TimeUtils gives,
        // and the car id.
        Call<String> call = apiService.getTracking("YOUR_API_KEY",
                Prefs.getUserHash(),
                TimeUtils.toNmDateSendFormat(date),
                id,
                "1", "1", "1", "1", "1"
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // The raw body is first parsed as a LoginResult only to read the success flag,
                // error code and message; on success the same string is parsed again as day data
                // in onGotTracks.
                LoginResult errorResult = Json.parse(response.body(),LoginResult.class);
                if (errorResult!=null && errorResult.isSuccess()) {
                    onGotTracks(response.body());
                }else if (errorResult!=null && errorResult.getError()!=null && errorResult.getError().equalsIgnoreCase("ses")){
                    progressDialog.dismiss();
                    login();
                } else if (errorResult!=null && errorResult.getMessage()!=null) {

                    builder.setTitle(R.string.attention);
                    builder.setMessage(R.string.no_data_on_this_date);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog.dismiss();
                        }
                    });
                    builder.show();

                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the previous day's drawing is wiped, so the map does not
                // show data for a date the picker no longer shows.
                if (googleMap != null) {
                    googleMap.clear();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                hideLoading();
            }
        });
    }

    private void login() {
        ApiClient apiService = RetrofitClient.getClient().create(ApiClient.class);

        // Signs in again with the saved user name and password.
        Call<LoginResult> call = apiService.loginUser("YOUR_API_KEY",
                Prefs.getUserName(),
                Prefs.getPassword(),
                "1",
                "1",
                "1",
                Prefs.getAppVersion());

        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (response.isSuccessful() && response.body().isSuccess()) {
                    ClientLogger.appendLog("LoginUserSuccess");
                    ClientLogger.appendLog(response.body().toString());
                    // The new hash and the time it was saved are stored for later requests such as
                    // getTracking; a failed or unsuccessful reply leaves the old hash in place.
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

    private void onGotTracks(String response) {
        LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();

        // A reply that comes after the fragment has left its activity is dropped, since getString
        // and the adapter below need a context.
        if (getActivity() == null) return;
        // A reply that comes before the map is kept, and onMapReady draws it.
        if (googleMap == null) {
            pendingTracks = response;
            return;
        }

        // Clearing the map removes the last day's polylines, markers and tooltips before the new
        // day is drawn.
        googleMap.clear();
        hideLoading();

        trackingDayMapResult = Json.parse(response, TrackingDayMapResult.class);
        List<Track> tracks = trackingDayMapResult.getTracks();

        // An empty day shows a toast and leaves the map cleared, with no markers and an unchanged
        // list.
        if (tracks.size() == 0) {
            toast(getString(R.string.noLatLongError));
            return;
        }

        arrowsList.clear();
        // One options object serves every arrow; rotation and position are overwritten before each
        // addMarker, and arrows start hidden until the zoom passes 13.
        MarkerOptions arrowsOptions = new MarkerOptions().anchor(0.5f, 0.5f)
                .visible(false)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));

        for (Track track : tracks) {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(10);
            polylineOptions.color(Color.RED);

            // A track without a path is not drawn, as in DayMapFragment.
            if (track.getPath() == null) continue;
            float dist = 0;
            double currentLat = track.getPath()[0][0];
            double currentLong = track.getPath()[0][1];
            Double[][] path = track.getPath();
            int size = path.length;

            // Arrow spacing, traced with steps of 30 units: points 1 to 4 bring dist to 30, 60, 90
            // and 120, so point 5 gets an arrow and dist restarts at 0 without counting the step
            // into point 5.
            for (int i = 0; i < size; i++) {
                Double[] latLongDouble = path[i];

                LatLng latLng = new LatLng(latLongDouble[0], latLongDouble[1]);

                // place a direction arrow roughly every 100 distance units along the path
                if (dist > 100) {
                    // Arrows are never placed on the last two points, so path[i+1] always exists;
                    // path[i-1] always exists because dist is still 0 at point 0.
                    if (i != size - 1 && i != size - 2) {
                        Marker marker = googleMap.addMarker(arrowsOptions
                                .rotation((float) getRotation(path[i-1], path[i+1]))
                                .position(latLng));
                        arrowsList.add(marker);
                    }
                    dist = 0;
                } else {
                    dist += LocationUtil.distance(latLongDouble[0], latLongDouble[1], currentLat, currentLong);
                }
                // dist sums the steps from point to point along the path.
                currentLat = latLongDouble[0];
                currentLong = latLongDouble[1];

                polylineOptions.add(latLng);

                latLngBuilder.include(latLng);

            }
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            trackPolylineHashMap.put(track, polyline);
        }

        MarkerOptions mo;

        //markerA
        mo = new MarkerOptions()
                .position(parseLatLong(tracks.get(0).getMinLatLong()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a));
        markerA = googleMap.addMarker(mo);

        //markerB
        mo = new MarkerOptions()
                .position(parseLatLong(tracks.get(tracks.size() - 1).getMaxLatLong()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b));
        markerB = googleMap.addMarker(mo);

        MarkerOptions moParking = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.right_icon_parking))
                .anchor(0f, 0f);

        int size = tracks.size();
        // With n tracks there are n-1 parking stops, each at the end of track i and lasting from
        // its max time to the min time of track i+1.
        for (int i = 0; i < size - 1; i++) {
            Track track = tracks.get(i);
            moParking.position(parseLatLong(track.getMaxLatLong()));
            markerParkingHashMap.put(googleMap.addMarker(moParking), new Parking(
                    parseLatLong(track.getMaxLatLong()), track.getMaxTime(), tracks.get(i + 1).getMinTime()));
        }

        // The list alternates track, parking, track, so n tracks give 2n-1 rows; for 3 tracks rows
        // 0, 2 and 4 are trips and rows 1 and 3 are stops.
        final ArrayList<TrackItem> trackItems = new ArrayList<>();
        trackItems.add(new TrackItem(tracks.get(0), null));

        for (int i = 1; i < tracks.size(); i++) {
            Track currTrack = tracks.get(i);
            Track prevTrack = tracks.get(i - 1);

            Parking parking = new Parking(
                    parseLatLong(prevTrack.getMaxLatLong()),
                    prevTrack.getMaxTime(),
                    currTrack.getMinTime()
            );

            trackItems.add(new TrackItem(null, parking));
            trackItems.add(new TrackItem(currTrack, null));
        }

        trackListView.setAdapter(new TrackAdapter(getActivity(), trackItems));
        trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrackItem trackItem = trackItems.get(position);

                // A trip row highlights its polyline; a parking row zooms to the stop at level 16,
                // which is above 13 and so also shows the arrows.
                if (trackItem.isTrack) {
                    LatLngBounds.Builder bounds = LatLngBounds.builder();
                    Polyline polyline = trackPolylineHashMap.get(trackItem.track);
                    for (LatLng latLng : polyline.getPoints()) {
                        bounds.include(latLng);
                    }
                    showPolyline(polyline);
                } else {
                    drawer.animateClose();

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(trackItem.parking.latLng, 16);
                    googleMap.animateCamera(cameraUpdate);
                }

                // Both kinds of row close the drawer so the map behind it can be seen.
                drawer.animateClose();
            }
        });


        // Bounds hold at least one point, since tracks is non-empty and every path has a first
        // point (a day whose tracks all lack a path would leave them empty); 20 is the edge
        // padding in pixels.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(), 20);
        googleMap.animateCamera(cameraUpdate);
    }

    private void showPolyline(Polyline polyline) {
        if (selectedTrack != null)
            selectedTrack.setColor(Color.RED);

        selectedTrack = polyline;
        // The highlight colour comes from resources, while the unselected colour stays the red
        // used when drawing.
        selectedTrack.setColor(getResources().getColor(R.color.selectedTrackPolyline));
    }

    private LatLng parseLatLong(String latLong) {
        // Expects "lat,lng" with the latitude first; "12.5,34.25" gives LatLng(12.5, 34.25). A
        // string without a comma, or with a non-number part, throws instead of returning.
        String[] split = latLong.split(",");
        Double latDbl = Double.parseDouble(split[0]);
        Double longDbl = Double.parseDouble(split[1]);
        return new LatLng(latDbl, longDbl);
    }

	@Override
	public void onStart() {
		super.onStart();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The map is set up once per onStart, with markerA, markerB and the tooltip fields
                // read from the fragment at tap time, not fixed here.
                googleMap.setMyLocationEnabled(false);

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(final Marker marker) {

                        if (marker.equals(markerA)) {
                            if (trackingDayMapResult!=null && trackingDayMapResult.getTracks().size() > 0) {
                                // Tapping A always rebuilds its tooltip: a visible one is removed
                                // first and a new one is added in any case.
                                if (tooltipA != null && tooltipA.isVisible()) {
                                    tooltipA.remove();
                                    tooltipA = null;
                                }

                                String markerAText = getString(R.string.trackStarted) + " " + TimeUtils.toHoursFromNM(trackingDayMapResult.getTracks().get(0).getMinTime());

                                markerOptions.position(marker.getPosition());
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerAText)));
                                tooltipA = googleMap.addMarker(markerOptions);

                            }


                            // Returning false lets the map also run its default marker tap action.
                            return false;

                        } else if (marker.equals(markerB)) {
                            if (trackingDayMapResult!=null && trackingDayMapResult.getTracks().size()>0) {
                                // Unlike A, tapping B toggles: a visible tooltip is removed,
                                // otherwise one is added with the finish time.
                                if (tooltipB != null && tooltipB.isVisible()) {
                                    tooltipB.remove();
                                    tooltipB = null;
                                } else {

                                    String markerBText = getString(R.string.trackFinished) + " " + TimeUtils.toHoursFromNM(trackingDayMapResult.getTracks().get(trackingDayMapResult.getTracks().size() - 1).getMaxTime());

                                    markerOptions.position(marker.getPosition());
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerBText)));
                                    tooltipB = googleMap.addMarker(markerOptions);
                                }
                            }
                            return false;
                        } else if (marker.equals(tooltipA)) {
                            // Tapping a tooltip removes it and returns true, so the map does
                            // nothing more for that tap.
                            marker.remove();
                            tooltipA = null;
                            return true;
                        } else if (marker.equals(tooltipB)) {
                            marker.remove();
                            tooltipB = null;
                            return true;
                        } else if (marker.equals(tooltipP)) {
                            marker.remove();
                            tooltipP = null;
                            return true;
                        } else {
                            // Markers not matched above are parking markers or arrows; only
                            // parking markers are in this map.
                            final Parking parking = markerParkingHashMap.get(marker);

                            if (parking != null) {

                                // Only one parking tooltip shows at a time; a new one replaces the
                                // old.
                                if (tooltipP != null) {
                                    tooltipP.remove();
                                }

                                final String markerPText;
                                String parkingStarted = getString(R.string.parkingStarted) + " " + TimeUtils.toHoursFromNM(parking.minTime);
                                String parkingFinished = getString(R.string.parkingFinished) + " " + TimeUtils.toHoursFromNM(parking.maxTime);
                                String parkingDelta = getString(R.string.parkingDelta) + " " + TimeUtils.timeBetweenNMHours(parking.minTime, parking.maxTime);
                                // The tooltip has three lines: when the stop began, when it ended,
                                // and the time between them from TimeUtils.
                                markerPText = parkingStarted + "\n" + parkingFinished + "\n" + parkingDelta;

                                markerOptions.position(parking.latLng);
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(markerPText)));
                                tooltipP = googleMap.addMarker(markerOptions);

                                return false;
                            } else {
                                // Arrows and other unknown markers consume the tap, so nothing
                                // happens for them.
                                return true;
                            }
                        }

                    }
                });
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(false);

                // first camera change: move to the default position, then hand over to this fragment
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // This listener runs only once: it moves the camera to a fixed position at
                        // zoom 12, applies the arrow rule for that change, and then makes the
                        // fragment itself the listener for all later changes.
                        CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(41.318419,69.296685), 12);
                        googleMap.moveCamera(zoom);
                        DayMapActivityFragment.this.onCameraChange(cameraPosition);
                        googleMap.setOnCameraChangeListener(DayMapActivityFragment.this);
                    }
                });

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap on empty map removes all three tooltips.
                        if (tooltipA != null) {
                            tooltipA.remove();
                            tooltipA = null;
                        }
                        if (tooltipB != null) {
                            tooltipB.remove();
                            tooltipB = null;
                        }
                        if (tooltipP != null) {
                            tooltipP.remove();
                            tooltipP = null;
                        }
                    }
                });
                // The field is set only after all listeners are in place; until then googleMap is
                // null, which onFailure checks and onGotTracks waits for.
                DayMapActivityFragment.this.googleMap = googleMap;
                // A held reply is cleared before drawing, so it is drawn once even if onStart runs
                // again.
                if (pendingTracks != null) {
                    String response = pendingTracks;
                    pendingTracks = null;
                    onGotTracks(response);
                }
            }
        });
	}

    /**
     * Nothing is written to outState; after recreation, carId comes again from the arguments and
     * the day is fetched anew.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
	public void onDetach() {
        super.onDetach();
	}

    /**
     * Gives the initial great-circle bearing from the start point to the end point, each given as
     * {latitude, longitude} in degrees.
     */
    private double getRotation(Double[] startLatLng, Double[] endLatLng) {
        double lat1 = Math.toRadians(startLatLng[0]);
        double lng1 = Math.toRadians(startLatLng[1]);
        double lat2 = Math.toRadians(endLatLng[0]);
        double lng2 = Math.toRadians(endLatLng[1]);

        double dLng = lng2 - lng1;
        double y = Math.sin(dLng)*Math.cos(lat2);
        double x = Math.cos(lat1)*Math.sin(lat2) - Math.sin(lat1)*Math.cos(lat2)*Math.cos(dLng);
        // For two points on the equator with the end east of the start, x is 0 and y is positive,
        // so atan2 gives 90, due east.
        double bearing = Math.toDegrees(Math.atan2(y, x));

        // atan2 gives a bearing in (-180, 180]; adding 360 and taking % 360 puts it in [0, 360),
        // clockwise from north like a marker's rotation. A bearing of -90 returns 270.
        return (bearing + 360) % 360;
    }

    @Override
    public void onCarChoose(Integer carId) {
        // Before onCreateView has made the picker, only carId is stored; onCreateView then fetches
        // for it.
        if(wrapper!=null){
            fetchDataFromServer(carId,wrapper.getCurrentDate());
        }
       this.carId = carId;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The first camera change sets zoom 12, which hides the arrows; zooming to a parking stop
        // (16) shows them.
        if(cameraPosition.zoom > 13) {
            setArrowsVisible(true);
        } else {
            setArrowsVisible(false);
        }
    }

    private void setArrowsVisible(boolean visible) {
        for (Marker arrowMarker : arrowsList) {
            // Nulls in the list are skipped rather than dereferenced.
            if (arrowMarker != null) {
                arrowMarker.setVisible(visible);
            }
        }
    }
}
