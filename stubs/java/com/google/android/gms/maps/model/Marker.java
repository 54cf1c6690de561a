// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// a marker that a GoogleMap holds until it is removed or the map is cleared. It keeps its
// position; the plain map shows no titles, tags or info windows.
package com.google.android.gms.maps.model;

public final class Marker {
    private boolean removed;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    /**
     * The title is dropped, unlike the SDK's Marker, which keeps it.
     */
    public void setTitle(String title) {
    }

    public void setSnippet(String snippet) {
    }

    public void setTag(Object tag) {
    }

    public void setInfoWindowAnchor(float u, float v) {
    }

    public void showInfoWindow() {
    }

    /** The map that holds it drops it from its list. */
    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
