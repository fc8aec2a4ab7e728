/*
 * Shows one car's recorded trips for a chosen day on a Google map. Choosing a car or changing the
 * date calls fetchDataFromServer, and a successful reply goes to onGotTracks, which redraws the
 * map: a red polyline per track with hidden direction arrows, A and B pins at the day's start and
 * end, a parking marker between each pair of neighbouring tracks, and a matching list in the
 * sliding drawer. The map arrives asynchronously in onStart, which installs the click listeners
 * and only then sets googleMap, the field onGotTracks draws on. Marker and map clicks show or
 * clear text bubbles built by IconGenerator through one shared MarkerOptions. While the fragment
 * is resumed, a handler re-checks connectivity every five seconds and shows or hides a
 * no-connection label.
 */
package com.renrador.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.renrador.android.application.MaxTrack;
import com.renrador.android.callback.OnCarChooseListener;
import com.renrador.android.controller.SelectBoxController;
import com.renrador.android.json.Json;
import com.renrador.android.json.LoginResult;
import com.renrador.android.json.TrackingDayMapResult;
import com.renrador.android.logger.ClientLogger;
import com.renrador.android.manager.CGFManager;
import com.renrador.android.model.Car;
import com.renrador.android.model.Track;
import com.renrador.android.utils.LocationUtil;
import com.renrador.android.utils.NetworkUtil;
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

/**
 * Acts as the car selection listener, receiving onCarChoose from the select box, and as the camera
 * listener that shows or hides arrows by zoom.
 */
public class DayMapFragment extends BaseFragment implements OnCarChooseListener, GoogleMap.OnCameraChangeListener {

	private static final String TAG = DayMapFragment.class.getSimpleName();
	private SelectBoxController selectBoxController;
	private SlidingDrawer drawer;
	
	/**
	 * Filled in onGotTracks and read by the drawer list's item click to find the polyline to
	 * highlight.
	 */
	private HashMap<Track,Polyline> trackPolylineHashMap = new HashMap<Track,Polyline>();
	/**
	 * Lets a marker click find the parking period behind a parking icon; it is cleared at the
	 * start of each onGotTracks.
	 */
	private HashMap<Marker,Parking> markerParkingHashMap= new HashMap<Marker, Parking>();
	private DatePickerWrapper wrapper;
	
	/**
	 * The A and B pins from the latest reply; tooltipA and tooltipB are their text bubbles, at
	 * most one of each at a time.
	 */
	private Marker markerA;
	private Marker markerB;
	private Marker tooltipA;
	private Marker tooltipB;
	
	private IconGenerator iconFactory;
	
	/**
	 * Anchored where IconGenerator's bubble points, so each tooltip's tip sits on its position;
	 * every tooltip reuses it with a new position and icon.
	 */
	private MarkerOptions markerOptions;
	
	private CGFManager manager;
	private Polyline selectedTrack;
	
	private TextView noInternets;
	
	/**
	 * Null until a car is chosen; no fetch runs while it is null.
	 */
	private Integer carId;
	private AlertDialog.Builder builder;
	/**
	 * The latest parsed reply; pin clicks read the first track's start time and the last track's
	 * end time from it.
	 */
	private TrackingDayMapResult trackingDayMapResult;
	private PagerContainer mContainer;
	private ListView trackListView;
	
	/**
	 * The single parking bubble; opening another parking bubble removes it first.
	 */
	private Marker tooltipp;
	/**
	 * Arrow markers from the latest draw, created hidden and shown only while the zoom is above
	 * 13.
	 */
	private ArrayList<Marker> arrowsList = new ArrayList<Marker>();
	private ArrayList<Marker> toolTipsList = new ArrayList<Marker>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is read later by the camera listener to find the chosen car's reported
		// position.
		manager = getMainActivity().getManager();
		iconFactory = new IconGenerator(getMainActivity());
		markerOptions = new MarkerOptions().anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved.
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_daymap, null);
		trackListView = layout.findViewById(R.id.listView);
		// Passing this fragment as the listener is what routes a car choice to onCarChoose.
		selectBoxController = new SelectBoxController(getMainActivity(),layout,getMainActivity().getManager(), this, false);
		selectBoxController.show();
		drawer = layout.findViewById(R.id.slidingDrawer);
		// One builder serves every error dialog; each show() builds a fresh dialog from the title,
		// message and button set just before it.
		builder = new AlertDialog.Builder(layout.getContext());
		// Reuses a map fragment the child manager already holds, such as one restored with the
		// fragment, and only adds a new one when none is found.
		Fragment fr = getChildFragmentManager().findFragmentById(R.id.mapHolder);
		if(fr instanceof SupportMapFragment){
			mapFragment = (SupportMapFragment) fr;
		}
		if(mapFragment==null){
			mapFragment = new SupportMapFragment();
			FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.mapHolder, mapFragment,"mapOne");
			fragmentTransaction.commit();
			// Runs the add now instead of on a later pass of the main loop.
			getChildFragmentManager().executePendingTransactions();
		}
		wrapper = new DatePickerWrapper(layout.findViewById(R.id.gallery));
		// onCarChoose only stores the id when the view does not exist yet, so a car chosen earlier
		// is fetched here for the picker's current date.
		if(carId!=null) {
			fetchDataFromServer(carId, wrapper.getCurrentDate());
		}
		wrapper.setOnDateChangedListener(new OnDateChanged() {
			@Override
			public void onDateChanged(Date date) {
				if(carId!=null){
					fetchDataFromServer(carId, date);
				}
			}
		});
		noInternets = layout.findViewById(R.id.no_internets);
		return layout;
	}

	SupportMapFragment mapFragment;
	
	/**
	 * Shows the loader and enqueues the request; Retrofit on Android delivers the callback on the
	 * main thread. The body is parsed twice: first as LoginResult to read the success flag and
	 * error, then in full by onGotTracks.
	 */
	public void fetchDataFromServer(Integer carId, Date date){
		showLoading(true);
		RetrofitClient.getClient().create(ApiClient.class).getTracking("YOUR_API_KEY", Prefs.getUserHash(),
				TimeUtils.toNmDateSendFormat(date), carId, "1", "1", "1", "1", "1").enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				hideLoading();
				LoginResult loginResult = Json.parse(response.body(), LoginResult.class);
				if(loginResult != null && loginResult.isSuccess()){
					onGotTracks(response.body());
				} else {
					hideLoading();
					// An "ses" error starts a fresh login, which only stores a new user hash; this
					// fetch is not repeated, and the next one sends the new hash.
					if(loginResult != null && loginResult.getError() != null && loginResult.getError().equalsIgnoreCase("ses")){
						DayMapFragment.this.login();
					} else if(loginResult != null && loginResult.getMessage() != null){
						builder.setTitle(R.string.attention);
						builder.setMessage(R.string.no_data_on_this_date);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								hideLoading();
							}
						});
						builder.show();
					}
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Clearing the map keeps the previous day's drawing from staying on screen beside
				// the error; googleMap is still null if the map has not loaded yet.
				if (googleMap != null) {
					googleMap.clear();
				}
				hideLoading();
				builder.setTitle(R.string.attention);
				builder.setMessage(R.string.no_data_on_this_date);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideLoading();
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Logs in again with the saved name and password; on success it saves the new hash and the
	 * time it was saved, and a failure is only logged.
	 */
	private void login() {
				RetrofitClient.getClient().create(ApiClient.class).loginUser("YOUR_API_KEY",
						Prefs.getUserName(), Prefs.getPassword(), "1", "1", "1", Prefs.getAppVersion()).enqueue(new Callback<LoginResult>() {
							@Override
							public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
								if (response.isSuccessful() && response.body().isSuccess()) {
									ClientLogger.appendLog("LoginUserSuccess");
									ClientLogger.appendLog(response.body().toString());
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

	private GoogleMap googleMap;
	
	/**
	 * Returns the initial great-circle bearing from start to end, both given as [lat, lng] in
	 * degrees. For start (0, 0) and end (0, 1): y = sin(1°) ≈ 0.01745, x = 0, atan2 gives 90°, due
	 * east; going the other way gives −90°, folded to 270°.
	 */
	private double getRotation(Double[] startLatLong, Double[] endLatLong) {
	    double startLat = Math.toRadians(startLatLong[0]);
	    double endLat = Math.toRadians(endLatLong[0]);
	    double longDiff = Math.toRadians(endLatLong[1] - startLatLong[1]);
	    double y = Math.sin(longDiff) * Math.cos(endLat);
	    double x = Math.cos(startLat) * Math.sin(endLat)
	            - Math.sin(startLat) * Math.cos(endLat)
	            * Math.cos(longDiff);

	    // The bearing folded into [0, 360): a marker's rotation is clockwise from north, like it.
	    return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}
	
	
	/**
	 * All tracks are drawn red, so restoring the old selection to red before colouring the new one
	 * keeps a single track highlighted.
	 */
	private void showPolyline(Polyline polyline){
		if(selectedTrack!=null){
			selectedTrack.setColor(Color.RED);
		}
		selectedTrack = polyline;
		selectedTrack.setColor(getResources().getColor(R.color.selectedTrackPolyline));
	}
	/**
	 * Expects "lat,lng", e.g. "41.3,69.2" gives LatLng(41.3, 69.2); a string with no comma throws
	 * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
	 */
	private LatLng parseLatLong(String latLong){
		String[] split = latLong.split(",");
		Double lat = Double.parseDouble(split[0]);
		Double lng = Double.parseDouble(split[1]);
		return new LatLng(lat, lng);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Requested on every start, so the listeners below are installed again each time the
		// fragment starts.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				map.setMyLocationEnabled(false);
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Pin A always replaces its bubble, while pin B below toggles it;
						// returning false lets the map also do its default marker behaviour.
						if(marker.equals(markerA)){//Start track
							if (trackingDayMapResult != null && trackingDayMapResult.getTracks().size() > 0) {
								if(tooltipA!=null && tooltipA.isVisible()){
									tooltipA.remove();
									tooltipA = null;
								}
								String start = getString(R.string.trackStarted) + " " +
										TimeUtils.toHoursFromNM(trackingDayMapResult.getTracks().get(0).getMinTime());
								markerOptions.position(marker.getPosition());
								markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(start)));
								tooltipA = map.addMarker(markerOptions);
							}
							return false;
						} else if(marker.equals(markerB)){//End track
							if (trackingDayMapResult != null && trackingDayMapResult.getTracks().size() > 0) {
								if(tooltipB!=null && tooltipB.isVisible()){
									tooltipB.remove();
									tooltipB = null;
								}else{
									String finish = getString(R.string.trackFinished) + " " +
											TimeUtils.toHoursFromNM(trackingDayMapResult.getTracks().get(trackingDayMapResult.getTracks().size()-1).getMaxTime());
									markerOptions.position(marker.getPosition());
									markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(finish)));
									tooltipB = map.addMarker(markerOptions);
								}
							}
							return false;
						} else if(marker.equals(tooltipA)){
							marker.remove();
							tooltipA = null;
							return true;
						} else if(marker.equals(tooltipB)){
							marker.remove();
							tooltipB = null;
							return true;
						} else if(marker.equals(tooltipp)){
							marker.remove();
							tooltipp = null;
							return true;
						}
						// Any other marker is looked up as a parking icon, whose bubble lists
						// start, end and length on three lines; arrows and unknown markers return
						// true and do nothing.
						Parking parking = markerParkingHashMap.get(marker);
						if(parking!=null){
							if(tooltipp!=null)
								tooltipp.remove();
						
							String start = getString(R.string.parkingStarted) + " " +
									TimeUtils.toHoursFromNM(parking.minTime);
							String finish = getString(R.string.parkingFinished) + " " +
									TimeUtils.toHoursFromNM(parking.maxTime);
							String delta = getString(R.string.parkingDelta) + " " +
									TimeUtils.timeBetweenNMHours(parking.minTime, parking.maxTime);
							markerOptions.position(parking.latLng);			
							markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(start+"\n"+finish+"\n"+delta)));
							tooltipp = map.addMarker(markerOptions);
							return false;
						}
						return true;
					}
				});
				map.getUiSettings().setMyLocationButtonEnabled(false);
				map.getUiSettings().setRotateGesturesEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				
				// A one-shot listener: on the first camera change it centres at zoom 12 on the
				// car's reported position, or on the fixed point when the fleet is not fetched, no
				// car is chosen or a coordinate is exactly 0. It then applies the arrow rule once
				// and hands later camera changes to this fragment.
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						LatLng toCamera = new LatLng(41.311199, 69.279746);

						if(manager.isCarsFetched() && carId != null){
							Car car = manager.getFleetCars().get(carId);
							if(car != null){
								Double lat = Double.parseDouble(String.valueOf(car.getLatitude()));
								Double lng = Double.parseDouble(String.valueOf(car.getLongitude()));
								if(lat != 0.0 && lng != 0.0){
									toCamera = new LatLng(lat,lng);
								}
							}
						}
						CameraUpdate center =  CameraUpdateFactory.newLatLngZoom(toCamera, 12);
						map.moveCamera(center);
						DayMapFragment.this.onCameraChange(position);
						map.setOnCameraChangeListener(DayMapFragment.this);
					}
				});
				// A tap on empty map closes all three kinds of bubble.
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(LatLng latLng) {
						if(tooltipA!=null) {
							tooltipA.remove();
							tooltipA = null;
						}
						if(tooltipB!=null) {
							tooltipB.remove();
							tooltipB = null;
						}
						if(tooltipp!=null) {
							tooltipp.remove();
							tooltipp = null;
						}
					}
				});
				// Assigned only after all listeners are set; until then fetch callbacks see a null
				// map.
				googleMap = map;
			}
   		});
	}
	
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onCarChoose(Integer carId) {
		if(wrapper!=null) {
			fetchDataFromServer(carId, wrapper.getCurrentDate());
		}
		this.carId = carId;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if(position.zoom > 13) {
			//here to show arrow
			setArrowsVisible(true);
		} else {
			setArrowsVisible(false);
		}
	}

	private void setArrowsVisible(boolean visible) {
		for (Marker marker : arrowsList) {
			if (marker != null) {
				marker.setVisible(visible);
			}
		}
	}

	/**
	 * Draws one reply. googleMap.clear() removes every marker and line, pins, bubbles and arrows
	 * included, before the reply is checked; an empty track list then only shows a toast.
	 */
	private void onGotTracks(String response){
		markerParkingHashMap.clear();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		if (getActivity() == null){
			return;
		}
		googleMap.clear();
		trackingDayMapResult = Json.parse(response, TrackingDayMapResult.class);
		List<Track> tracks = trackingDayMapResult.getTracks();
		if (tracks==null || tracks.isEmpty()){
			toast(getString(R.string.noLatLongError));
			return;
		}
		arrowsList.clear();
		hideLoading();
		// One options object serves every arrow; each addMarker takes the rotation and position
		// set at that moment.
		MarkerOptions makerArrows = new MarkerOptions().anchor(0.5f, 0.5f).visible(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow));
		for (int i = 0; i < tracks.size(); i++) {
			Track track = tracks.get(i);
			PolylineOptions polyline = new PolylineOptions();
			polyline.width(10);
			polyline.color(Color.RED);
			// A track without a path gets no polyline, no map entry and adds no points to the
			// camera bounds.
			if (track.getPath()==null) continue;
			// The distance since the last arrow sums from point to point; once it passes 100 the
			// current point gets an arrow and the sum resets. With 40-unit steps the sum reads 40,
			// 80, 120 at points 1 to 3, so point 4 gets the arrow.
			double previousLat = track.getPath()[0][0];
			double previousLng = track.getPath()[0][1];
			float previousPathLength = 0;
		    Double[][] path = track.getPath();
			for (int j = 0, pathLength = path.length; j < pathLength; j++)
			{
			    Double[] pathPoint = path[j];
			    LatLng point = new LatLng(pathPoint[0], pathPoint[1]);
			    // an arrow is placed roughly every 100 units of accumulated distance
			    if (previousPathLength > 100) {
			        // The sum starts at 0, so j is at least 1 here; skipping the last two points
			        // keeps path[j + 1] in range, and the arrow points along the bearing from the
			        // point before to the point after.
			        if (j!=path.length-1 && j!=path.length-2) {
			            Marker arrowMarker = googleMap.addMarker(makerArrows
			                    .rotation((float) getRotation(path[j - 1], path[j + 1]))
			                    .position(point));
			            arrowsList.add(arrowMarker);
			        }
			        previousPathLength = 0;
			    } else {
	                previousPathLength += LocationUtil.distance(pathPoint[0], pathPoint[1], previousLat, previousLng);
			    }
			    // The sum runs from point to point along the path.
			    previousLat = pathPoint[0];
			    previousLng = pathPoint[1];
			    polyline.add(point);
                boundsBuilder.include(point);
			}
			Polyline line = googleMap.addPolyline(polyline);
			trackPolylineHashMap.put(track, line);
		}
        // Pin A uses the first track's lowest-time position and pin B the last track's
        // highest-time position, both parsed from "lat,lng" strings.
        MarkerOptions markerAOptions = new MarkerOptions().position(parseLatLong(tracks.get(0).getMinLatLong()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_a));
        this.markerA = googleMap.addMarker(markerAOptions);
		MarkerOptions markerBOptions = new MarkerOptions().position(parseLatLong(tracks.get(tracks.size()-1).getMaxLatLong()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_b));
		this.markerB = googleMap.addMarker(markerBOptions);
		// The 0,0 anchor is replaced by a centred one inside the loop before any parking marker is
		// added.
		MarkerOptions markerParking = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.right_icon_parking)).anchor(0.0f,0);
		// Ends up as track, parking, track and so on, so n tracks give 2n − 1 rows; the click
		// handler indexes this same list.
		final ArrayList<TrackItem> trackItems = new ArrayList<>();
		trackItems.add(new TrackItem(tracks.get(0), null));
		// Each pair of neighbouring tracks gets a parking marker at the end of the earlier track.
		// The join between them is drawn only when both tracks have paths, as the loop above
		// skips null paths.
		for (int i = 1; i < tracks.size(); i++) {
			Track trackB = tracks.get(i);
			Track trackA = tracks.get(i-1);
			// The parking lies at the end position of the earlier track and spans from its end
			// time to the later track's start time.
			Parking parking = new Parking(parseLatLong(trackA.getMaxLatLong()),
					trackA.getMaxTime(), trackB.getMinTime());
			//Parking icon added to map;
			markerParking.position(parking.latLng);
			markerParking.anchor(0.5f, 0.5f);
			markerParkingHashMap.put(googleMap.addMarker(markerParking), parking);

			trackItems.add(new TrackItem(null,parking));
			trackItems.add(new TrackItem(trackB, null));
			
			PolylineOptions polyline = new PolylineOptions();
			polyline.width(10);
			polyline.color(Color.RED);
			Double[][] pathA = trackA.getPath();
			Double[][] pathB = trackB.getPath();
			if (pathA == null || pathB == null) continue;
			// Joins the last point of the earlier track to the first point of the later one.
			polyline.add(new LatLng(pathA[pathA.length-1][0], pathA[pathA.length-1][1]));
			polyline.add(new LatLng(pathB[0][0], pathB[0][1]));
			googleMap.addPolyline(polyline);
		}
		
		TrackAdapter adapter = new TrackAdapter(getActivity(), trackItems);
		trackListView.setAdapter(adapter);
		trackListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// A track row highlights that track's polyline; a parking row closes the drawer
				// and zooms to the parking at 16.
				TrackItem item = trackItems.get(position);
				if (item.isTrack) {
					LatLngBounds.Builder builder = LatLngBounds.builder();
					Polyline polyline = trackPolylineHashMap.get(item.track);
					for (LatLng point : polyline.getPoints()) {
						builder.include(point);
					}
					showPolyline(polyline);
				} else {
				    drawer.animateClose();
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(item.parking.latLng, 16f);
					googleMap.animateCamera(update);
				}
				drawer.animateClose();
			}
		});
		// Fits every drawn path point on screen with 20 pixels of padding.
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 20);
		googleMap.animateCamera(update);
	}

	/**
	 * Set in onResume and cleared in onPause; the refresh task only touches the label while it is
	 * true.
	 */
	private boolean fragmentIsActive = false;

	/**
	 * Created on first use on the activity's main looper, so the refresh task runs on the UI
	 * thread.
	 */
	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler(getActivity().getMainLooper());
		}
		return handler;
	}

	private Handler handler;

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

			// Removing first leaves at most one pending copy of the task when it reschedules
			// itself.
			getHandler().removeCallbacks(refreshRunnable);
			getHandler().postDelayed(this, 5000);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		fragmentIsActive = true;
		// The first connectivity check comes five seconds after resuming, not immediately.
		getHandler().postDelayed(refreshRunnable, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentIsActive = false;
		// Dropping the pending run stops the five-second loop until the next resume.
		getHandler().removeCallbacks(refreshRunnable);
	}
}
