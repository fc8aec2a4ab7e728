/*
 * Shows a map with one magenta marker at the "lat" and "lon" arguments. onCreateView embeds a
 * SupportMapFragment as a child in mapHolder. onStart asks it for the map and configures it in the
 * ready callback. The first camera change centres the camera on the marker at zoom 14.
 */
package com.renrador.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrador.android.R;
import com.renrador.android.database.DatabaseHelper;
import com.renrador.android.database.GroupDao;

public class NotificationMapFragment extends BaseFragment {

	/**
	 * Created anew each time the view is created; onStart relies on it already being attached.
	 */
	private SupportMapFragment mapFragment;
	/**
	 * Set only in onMapReady, so it is null until the map is ready.
	 */
	private GoogleMap map;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_holder, null);
		mapFragment = new SupportMapFragment();
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.mapHolder, mapFragment);
		transaction.commit();
		// Runs the add at once, so mapFragment is attached before onStart calls getMapAsync.
		getChildFragmentManager().executePendingTransactions();

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so after a restart the setup runs again and another marker is added
		// at the same spot.
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				// The map comes only here, so it is set up here.
				double dLat = getArguments().getDouble("lat");
				double dLon = getArguments().getDouble("lon");
				// Rotation, zoom buttons and compass are switched off; pan and pinch zoom stay on.
				map.getUiSettings().setRotateGesturesEnabled(false);
				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setCompassEnabled(false);
				final LatLng latLng = new LatLng(dLat, dLon);
				// The marker cannot be dragged, so it always stays at the argument position.
				map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)).position(latLng).draggable(false));
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						// Move camera.
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
						// Remove listener to prevent position reset on camera move.
						map.setOnCameraChangeListener(null);
					}
				});
			}
		});
	}

	/**
	 * Builds a new DatabaseHelper on the main activity on each call and returns its group DAO.
	 */
	public GroupDao getGroupDao() {
		return new DatabaseHelper(getMainActivity()).getGroupDao();
	}
}
