// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// the shape of a polyline's end.
package com.google.android.gms.maps.model;

public class Cap {
}
