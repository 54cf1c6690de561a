// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a line that a GoogleMap holds until it is removed or the map is cleared.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private boolean removed;
    private List<LatLng> points;
    private final float width;
    private final int color;
    private List<PatternItem> pattern;

    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    /** A copy, as the SDK's is. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    /** The map that holds it drops it from its list. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
