// Replacement for the app's reverse-geocoding helper (com.support.google.GeocoderHelperClass),
// written from its caller: asks Google's geocoding web service (system property google.url) for
// the addresses at a map position, off the UI thread, and hands them to a SetResult on the main
// thread.
package com.support.google;

import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes one position: doInBackground reads the stored key, calls the geocode endpoint
 * set by the google.url system property, and turns each result into an Address. onPostExecute then
 * hands that list, or null after any exception, to the listener on the main thread.
 */
public class GeocoderHelperClass extends AsyncTask<Void, Void, List<Address>> {

    private static final String DEFAULT_GOOGLE_URL = "https://127.0.0.1:8443/maps/api/";

    public interface SetResult {
        /** The addresses found, nearest first; an empty list when none, null when the call failed. */
        void onGetResult(List<Address> list);
    }

    private final Context context;
    private final double lat;
    private final double lng;
    private final SetResult listener;

    /** Start it with execute(); the Google key is the stored preference "googlemapkey". */
    public GeocoderHelperClass(Context context, double lat, double lng, SetResult listener) {
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        this.listener = listener;
    }

    @Override
    protected List<Address> doInBackground(Void... params) {
        try {
            String key = PreferenceManager.getDefaultSharedPreferences(context).getString("googlemapkey", "");
            String url = System.getProperty("google.url", DEFAULT_GOOGLE_URL) + "geocode/json?latlng="
                    + BigDecimal.valueOf(lat).toPlainString() + "," + BigDecimal.valueOf(lng).toPlainString()
                    + "&key=" + URLEncoder.encode(key, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            StringBuilder body = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line).append('\n');
                }
                reader.close();
            } finally {
                connection.disconnect();
            }
            List<Address> addresses = new ArrayList<>();
            JSONArray results = new JSONObject(body.toString()).optJSONArray("results");
            for (int i = 0; results != null && i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, result.getString("formatted_address"));
                address.setLatitude(location.getDouble("lat"));
                address.setLongitude(location.getDouble("lng"));
                addresses.add(address);
            }
            return addresses;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Address> addresses) {
        if (listener != null) {
            listener.onGetResult(addresses);
        }
    }
}
