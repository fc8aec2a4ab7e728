/*
 * Shows one position from the launching intent's "lat" and "lon" extras as a fixed green marker on
 * a map. onCreate puts the map fragment into the holder layout, reusing the one the fragment
 * manager restored after recreation. onStart then asks that fragment for its map asynchronously.
 * When the map is ready, its gestures and controls are set, the marker is added, and a one-shot
 * camera listener moves the camera to the marker. The fragment field is shared between the two
 * lifecycle methods, so onCreate must fill it before onStart runs.
 */
package com.renrador.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renrador.android.R;

public class ShowOnMapActivity extends BaseActivity {

    private SupportMapFragment mapFragment;
    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_holder);
        ((TextView)findViewById(R.id.title)).setText(R.string.notifications);

        FragmentManager fm = getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.mapHolder);
        // A fresh start has no restored fragment. After recreation the manager may already hold
        // one in mapHolder, and adding another would stack two maps. The null check also covers a
        // restore that came back without the fragment.
        if (savedInstanceState == null || mapFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            mapFragment = new SupportMapFragment();
            ft.add(R.id.mapHolder, mapFragment);
            ft.commit();
            // Runs the add immediately rather than later, so the fragment is attached before
            // onStart calls getMapAsync on it.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(final GoogleMap googleMap) {
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(false);

            // If either extra is missing, a built-in default coordinate is used for it.
            final LatLng latLng = new LatLng(getIntent().getDoubleExtra("lat", 41.318419), getIntent().getDoubleExtra("lon", 69.296685));
            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(latLng).draggable(false));
            // Center on the marker once, after the map's first camera update
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                public void onCameraChange(final CameraPosition cameraPosition) {
                    // Zoom level 15 is applied together with the marker position in a single
                    // camera update.
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    googleMap.moveCamera(zoom);
                    // Clearing the listener after its first call means the move made here, and any
                    // later pan or zoom by the user, does not snap the view back to the marker.
                    googleMap.setOnCameraChangeListener(null);
                }
            });
            }
        });
    }
}
