package base.miscutilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS provider or else the network provider.
 * Latitude and longitude are 0 when there is none.
 */
public class GPSTracker {
    private double latitude;
    private double longitude;

    /**
     * Reads the position once, here; the values never update, so a fresher position needs a new
     * instance.
     */
    public GPSTracker(Context context) {
        // A missing location permission throws SecurityException and an absent provider
        // IllegalArgumentException. Either leaves both values at 0.
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
