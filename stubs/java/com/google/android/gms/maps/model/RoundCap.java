// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a round polyline end.
package com.google.android.gms.maps.model;

public final class RoundCap extends Cap {
}
