// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// one element of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}
