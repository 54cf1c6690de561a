// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// told when a SupportMapFragment's GoogleMap is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
