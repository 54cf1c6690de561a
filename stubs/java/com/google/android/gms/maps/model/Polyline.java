// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a line that a GoogleMap holds until it is removed or the map is cleared. It keeps its points;
// the plain map does not draw its style.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private boolean removed;
    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
    }

    /** A copy, as the SDK's is. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public void setPattern(List<PatternItem> pattern) {
    }

    /** The map that holds it drops it from its list. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
