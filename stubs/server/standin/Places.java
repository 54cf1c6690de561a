// Part of the dispatch stand-in (see DispatchStandIn): the address book of data.json and the
// Google-like geography computed from it (search, name lookup, distances, Directions JSON).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Places {

    static final class Place {
        final String line, town, postcode, type;
        final double lat, lng;
        // Only for an address outside the UK (data.json "Country", "CountryCode"); "" in the UK.
        String country = "", countryCode = "";

        Place(String line, String town, String postcode, String type, double lat, double lng) {
            this.line = line; this.town = town; this.postcode = postcode; this.type = type;
            this.lat = lat; this.lng = lng;
        }

        String full() { return line + ", " + town + ", " + postcode + (country.isEmpty() ? "" : ", " + country); }

        /** "Marlbridge Central Station, Station Approach" gives the name before the first comma. */
        String name() { int i = line.indexOf(", "); return i < 0 ? line : line.substring(0, i); }

        String vicinity() { int i = line.indexOf(", "); return i < 0 ? town : line.substring(i + 2) + ", " + town; }
    }

    final List<Place> all = new ArrayList<>();

    Places(JsonArray addresses) {
        for (JsonElement e : addresses) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place(o.get("Line").getAsString(), o.get("Town").getAsString(), o.get("Postcode").getAsString(),
                    o.get("Type").getAsString(), o.get("Lat").getAsDouble(), o.get("Lng").getAsDouble());
            if (o.has("Country")) { p.country = o.get("Country").getAsString(); p.countryCode = o.get("CountryCode").getAsString(); }
            all.add(p);
        }
    }

    static String norm(String s) {
        return s == null ? "" : s.toLowerCase(Locale.UK).replaceAll("[^a-z0-9]+", " ").trim();
    }

    private static String compact(String s) { return norm(s).replace(" ", ""); }

    /** "Address" (or nothing) takes every entry, "place" every entry that is not a street address, anything else a Type. */
    static boolean ofType(Place p, String locationType) {
        String t = locationType == null ? "" : locationType.trim();
        if (t.isEmpty() || t.equalsIgnoreCase("Address")) return true;
        if (t.equalsIgnoreCase("place")) return !p.type.equals("Address");
        return p.type.equalsIgnoreCase(t) || p.type.equalsIgnoreCase(t.replaceAll("s$", ""));
    }

    /**
     * Keyword search: a case-insensitive substring of the name or the postcode (postcodeOnly: of
     * the postcode alone). A keyword without letters or digits ("@", "*") matches everything.
     * With a centre, only places within radiusMiles (when > 0), nearest first.
     */
    List<Place> search(String keyword, boolean postcodeOnly, String locationType, Double lat, Double lng, double radiusMiles) {
        String k = norm(keyword);
        List<Place> found = new ArrayList<>();
        for (Place p : all) {
            boolean hit = k.isEmpty()
                    || compact(p.postcode).contains(k.replace(" ", ""))
                    || (!postcodeOnly && norm(p.full()).contains(k));
            if (!hit || !ofType(p, locationType)) continue;
            if (lat != null && lng != null && radiusMiles > 0 && miles(lat, lng, p.lat, p.lng) > radiusMiles) continue;
            found.add(p);
        }
        if (lat != null && lng != null) found.sort(Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng)));
        return found;
    }

    List<Place> nearest(double lat, double lng, double radiusMiles) {
        List<Place> found = new ArrayList<>();
        for (Place p : all) if (radiusMiles <= 0 || miles(lat, lng, p.lat, p.lng) <= radiusMiles) found.add(p);
        found.sort(Comparator.comparingDouble(p -> miles(lat, lng, p.lat, p.lng)));
        return found;
    }

    /**
     * Geocode-ish lookup of a text the client sends: "lat,lng"; the full name, line or postcode
     * exactly; a name that contains the text; or a text that contains a line (the longest wins)
     * or a postcode. Null when nothing fits.
     */
    Place resolve(String text) {
        // Unlike Google's geocoding, only the stored places can match, and any other text gives
        // null, which the Directions handler reports as NOT_FOUND.
        if (text == null || text.trim().isEmpty()) return null;
        String[] ll = text.trim().split("\\s*,\\s*");
        if (ll.length == 2) {
            try {
                double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
                Place n = nearest(lat, lng, 0).get(0);
                return new Place(n.line, n.town, n.postcode, n.type, lat, lng);
            } catch (NumberFormatException | IndexOutOfBoundsException ignored) {
            }
        }
        String q = norm(text);
        for (Place p : all)
            if (q.equals(norm(p.full())) || q.equals(norm(p.line)) || q.equals(norm(p.postcode))) return p;
        if (q.length() >= 3)
            for (Place p : all) if (norm(p.full()).contains(q)) return p;
        Place best = null;
        for (Place p : all)
            if ((" " + q + " ").contains(" " + norm(p.line) + " ") && (best == null || p.line.length() > best.line.length())) best = p;
        if (best != null) return best;
        for (Place p : all)
            if ((" " + q + " ").contains(" " + norm(p.postcode) + " ")) return p;
        return null;
    }

    /** Great-circle distance in miles. */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double r = 3958.8, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Road miles along the points: each straight leg times the road factor. */
    static double roadMiles(List<Place> points, double roadFactor) {
        double total = 0;
        for (int i = 1; i < points.size(); i++)
            total += miles(points.get(i - 1).lat, points.get(i - 1).lng, points.get(i).lat, points.get(i).lng) * roadFactor;
        return total;
    }

    /** Google's encoded polyline format. */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            encodeValue(lat - pLat, sb);
            encodeValue(lng - pLng, sb);
            pLat = lat; pLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) { sb.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
        sb.append((char) (v + 63));
    }

    private static JsonObject latLng(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    static String milesText(double miles) {
        return miles < 0.1 ? Math.round(miles * 5280) + " ft" : String.format(Locale.UK, "%.1f mi", miles);
    }

    static String durationText(long seconds) {
        long mins = Math.max(1, Math.round(seconds / 60.0)), h = mins / 60, m = mins % 60;
        String ms = m == 1 ? "1 min" : m + " mins";
        if (h == 0) return ms;
        return (h == 1 ? "1 hour" : h + " hours") + (m == 0 ? "" : " " + ms);
    }

    /**
     * A Directions API answer for the straight route through the points (origin, vias,
     * destination): one leg per pair, one step per leg with a few interpolated points.
     */
    static JsonObject directions(List<Place> points, double roadFactor, double mph) {
        JsonArray legs = new JsonArray();
        List<double[]> all = new ArrayList<>();
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (int i = 1; i < points.size(); i++) {
            Place a = points.get(i - 1), b = points.get(i);
            // Each leg is the straight great-circle distance times roadFactor at a constant mph,
            // not a road route, with one step per leg and at least 60 seconds.
            double mi = miles(a.lat, a.lng, b.lat, b.lng) * roadFactor;
            long metres = Math.round(mi * 1609.344), secs = Math.max(60, Math.round(mi / mph * 3600));
            List<double[]> pts = new ArrayList<>();
            // The polyline is nine evenly spaced points on the straight line; the overview drops
            // each later leg's first point, because it repeats the previous leg's end.
            for (int s = 0; s <= 8; s++) pts.add(new double[]{a.lat + (b.lat - a.lat) * s / 8, a.lng + (b.lng - a.lng) * s / 8});
            if (all.isEmpty()) all.addAll(pts); else all.addAll(pts.subList(1, pts.size()));

            JsonObject step = new JsonObject();
            step.add("distance", textValue(milesText(mi), metres));
            step.add("duration", textValue(durationText(secs), secs));
            step.add("start_location", latLng(a.lat, a.lng));
            step.add("end_location", latLng(b.lat, b.lng));
            JsonObject poly = new JsonObject();
            poly.addProperty("points", encodePolyline(pts));
            step.add("polyline", poly);
            step.addProperty("html_instructions", "Head towards <b>" + b.name() + "</b>");
            step.addProperty("travel_mode", "DRIVING");
            JsonArray steps = new JsonArray();
            steps.add(step);

            JsonObject leg = new JsonObject();
            leg.add("distance", textValue(milesText(mi), metres));
            leg.add("duration", textValue(durationText(secs), secs));
            leg.addProperty("start_address", a.full());
            leg.addProperty("end_address", b.full());
            leg.add("start_location", latLng(a.lat, a.lng));
            leg.add("end_location", latLng(b.lat, b.lng));
            leg.add("steps", steps);
            leg.add("via_waypoint", new JsonArray());
            legs.add(leg);
        }
        for (double[] p : all) {
            minLat = Math.min(minLat, p[0]); maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]); maxLng = Math.max(maxLng, p[1]);
        }
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(maxLat, maxLng));
        bounds.add("southwest", latLng(minLat, minLng));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encodePolyline(all));
        JsonArray order = new JsonArray();
        // waypoint_order is always the given order 0..n-3, since no optimization is done.
        for (int i = 0; i < points.size() - 2; i++) order.add(i);

        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.addProperty("copyrights", "Map data: dispatch stand-in");
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        // The summary names the first via place, or says direct, instead of Google's road names.
        route.addProperty("summary", points.size() > 2 ? "via " + points.get(1).name() : "direct");
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", order);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer;
    }
}
