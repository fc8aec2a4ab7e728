package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: receives the map from SupportMapFragment.getMapAsync.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
