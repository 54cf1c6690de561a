// Plain stand-in for the Google Maps SDK (whose map needs Google Play services, so it is not rebuilt):
// the picture of a marker, kept as a drawable resource id or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
