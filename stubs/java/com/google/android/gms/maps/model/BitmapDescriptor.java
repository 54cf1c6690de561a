// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// the picture of a marker; the plain map draws no markers, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
