// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a gap (length in pixels) in a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {

    public Gap(float length) {
    }
}
