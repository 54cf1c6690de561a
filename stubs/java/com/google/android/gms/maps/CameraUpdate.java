// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a change of the camera: a new centre, a new zoom, or a box to fit (its centre; the zoom stays).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = bounds != null ? bounds.getCenter() : (target != null ? target : current.target);
        float newZoom = zoom != null ? zoom : current.zoom;
        return new CameraPosition(newTarget, newZoom);
    }
}
