// Replacement for the app's Google Directions JSON reader (com.support.parser.DirectionsJSONParser),
// written from its callers: decodes each step's encoded polyline into "lat"/"lng" points, collects
// the via points between legs, and fills the static journey time / distance texts.
package com.support.parser;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DirectionsJSONParser {

    /** "Your estimated journey time is <t> and distance is <m> miles." of the first route. */
    public static String milesString;
    /** "Your driver's estimated arrival time is <t> and distance is <m> miles." of the first route. */
    public static String trackingmilesString;

    private static final double METRES_PER_MILE = 1609.344;

    private final boolean isVia;
    private final ArrayList<LatLng> vias = new ArrayList<>();

    /** With isVia every leg of a route is read and the end of each leg but the last is a via point. */
    public DirectionsJSONParser(boolean isVia) {
        this.isVia = isVia;
    }

    /**
     * One list of points per route in "routes"; each point is a map with "lat" and "lng" texts.
     * Parsing stops at the first malformed part and returns what was read before it.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject json) {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        milesString = null;
        trackingmilesString = null;
        vias.clear();
        try {
            JSONArray jRoutes = json.getJSONArray("routes");
            for (int i = 0; i < jRoutes.length(); i++) {
                JSONArray legs = jRoutes.getJSONObject(i).getJSONArray("legs");
                int legCount = isVia ? legs.length() : Math.min(1, legs.length());
                List<HashMap<String, String>> path = new ArrayList<>();
                double metres = 0;
                long seconds = 0;
                for (int j = 0; j < legCount; j++) {
                    JSONObject leg = legs.getJSONObject(j);
                    metres += leg.getJSONObject("distance").getDouble("value");
                    seconds += leg.getJSONObject("duration").getLong("value");
                    if (i == 0 && j < legCount - 1) {
                        JSONObject end = leg.getJSONObject("end_location");
                        vias.add(new LatLng(end.getDouble("lat"), end.getDouble("lng")));
                    }
                    JSONArray steps = leg.getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        String encoded = steps.getJSONObject(k).getJSONObject("polyline").getString("points");
                        for (LatLng point : decodePolyline(encoded)) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(point.latitude));
                            hm.put("lng", Double.toString(point.longitude));
                            path.add(hm);
                        }
                    }
                }
                routes.add(path);
                if (i == 0 && legCount > 0) {
                    String time = durationText(seconds);
                    String miles = String.format(Locale.US, "%.1f", metres / METRES_PER_MILE);
                    milesString = "Your estimated journey time is " + time + " and distance is " + miles + " miles.";
                    trackingmilesString = "Your driver's estimated arrival time is " + time + " and distance is " + miles + " miles.";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routes;
    }

    /** The via points of the first route found by the last parse (empty without via mode). */
    public ArrayList<LatLng> getVias() {
        return vias;
    }

    /** "12 mins", "1 min", "1 hour 5 mins", "2 hours 1 min". */
    private static String durationText(long seconds) {
        long minutes = Math.round(seconds / 60.0);
        long hours = minutes / 60;
        minutes = minutes % 60;
        String mins = minutes + (minutes == 1 ? " min" : " mins");
        if (hours == 0) {
            return mins;
        }
        return hours + (hours == 1 ? " hour " : " hours ") + mins;
    }

    /**
     * Google's encoded polyline format: each coordinate is a delta from the previous one, in
     * units of 1e-5 degrees, zig-zag signed and written as 5-bit chunks offset by 63.
     */
    private static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] read = readValue(encoded, index);
            lat += read[0];
            read = readValue(encoded, read[1]);
            lng += read[0];
            index = read[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /** Returns {value, next index}. */
    private static int[] readValue(String encoded, int index) {
        int result = 0;
        int shift = 0;
        int chunk;
        do {
            chunk = encoded.charAt(index++) - 63;
            result |= (chunk & 0x1f) << shift;
            shift += 5;
        } while (chunk >= 0x20);
        int value = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return new int[]{value, index};
    }
}
