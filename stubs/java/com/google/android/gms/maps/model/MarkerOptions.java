// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// the description of a marker to add to a GoogleMap; only its position is kept, as the plain map
// draws no marker pictures.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
