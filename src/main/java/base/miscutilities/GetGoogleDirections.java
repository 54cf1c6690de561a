/*
 * Fetches a route from the Google Directions web service on a background thread and draws it on a
 * GoogleMap with start, end and via markers, an animated route line and a camera move that fits
 * the route. A constructor fixes the map, context, tracking flag and marker texts, then execute is
 * called with one array of points: origin, destination, then any waypoints. onPreExecute shows a
 * blocking progress dialog, doInBackground builds the request URL and reads the JSON body, and
 * onPostExecute parses it with DirectionsJSONParser, reports mileage through the optional callback
 * and dismisses the dialog. When a point list is given to the constructor, the network step is
 * skipped and that list is drawn directly. A single static animator is shared by every instance,
 * so each route drawn stops the animation of the one drawn before.
 */
package base.miscutilities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.animation.LinearInterpolator;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.newui.HomeFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.support.parser.DirectionsJSONParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGoogleDirections extends AsyncTask<String[], Void, String> {
    private Context mContext;
    private GoogleMap mMapDirections;
    /**
     * Picks the tracking mileage string, hides the start info window, sets camera padding to 100
     * rather than 200, and together with isDriverDirection being false, switches to labelled pick
     * and drop markers.
     */
    private boolean isTracking;
    /**
     * Set true only by the mode constructor; it selects the passenger pin and car icons instead of
     * the point and address icons.
     */
    private boolean isDriverDirection;
    /**
     * Sent as the mode request parameter; "walking" in any case also adds a dotted copy of the
     * route.
     */
    String mode = "driving";

    /**
     * Rebuilt on each polylineFlasher call; the grey options hold the full route and the dark
     * options the animated overlay.
     */
    private PolylineOptions polylineOptions, blackPolylineOptions;
    private Polyline blackPolyline, greyPolyLine;
    /**
     * Static, so a new task can cancel the endless animation started by an earlier one.
     */
    private static ValueAnimator polylineAnimator;
    private SweetAlertDialog mDialog;
    /**
     * Optional; receives null when the request fails or returns an empty body.
     */
    private GoogleDirectionsMilageCallback mMilageListener;
    private static final String GOOGLE_BASE_URL = CommonVariables.GOOGLE_URL + "directions/json?";
    private static final String GOOGLE_PARAM_ORIGIN = "origin=";
    private static final String GOOGLE_PARAM_DESTINATION = "destination=";
    private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
    private static final String GOOGLE_PARAM_APIKEY = "key=";

    /**
     * Filled in doInBackground from waypoints written as "lat,lng", then replaced in onPostExecute
     * by the parser's via points when it returns any.
     */
    private ArrayList<LatLng> mViaPoints;
    /**
     * True when more than two points are requested; handed to DirectionsJSONParser.
     */
    private boolean isvia = false;
    String[] params;
    /**
     * Shown as "ETA <value> min(s)" on the pickup marker only when tracking without driver icons.
     */
    private String eta_txt;
    private String totxt;
    private String fromtxt;
    String pickLat, pickLon;
    /**
     * When non-empty, this list is drawn as the route and no request is made.
     */
    List<LatLng> polylineList;
    /**
     * The only constructor that sets the travel mode and driver icons; every other one keeps mode
     * "driving" and leaves isDriverDirection false.
     */
    public GetGoogleDirections(Context mContext, GoogleMap mMapDirections, String mode) {
        this.mContext = mContext;
        this.mMapDirections = mMapDirections;
        this.mode = mode;
        this.isTracking = true;
        this.isDriverDirection = true;

    }
    public GetGoogleDirections(Context mContext, GoogleMap mMapDirections, boolean isTracking) {
        this.mContext = mContext;
        this.mMapDirections = mMapDirections;
        this.isTracking = isTracking;
    }
    public GetGoogleDirections(Context context, GoogleMap googleMap, boolean isTracking,
            String lat, String lon) {
        this.pickLat = lat;
        this.pickLon = lon;
        this.mContext = context;
        this.mMapDirections = googleMap;
        this.isTracking = isTracking;
    }

    /**
     * Marker texts used when drawing; totxt and fromtxt have length() called on them, so they must
     * be non-null on the labelled-marker paths.
     */
    public GetGoogleDirections(Context mContext, GoogleMap mMapDirections, boolean isTracking,
            String totxt, String fromtxt,
            String eta_txt) {
        this.mContext = mContext;
        this.mMapDirections = mMapDirections;
        this.isTracking = isTracking;
        this.totxt = totxt;
        this.fromtxt = fromtxt;
        this.eta_txt = eta_txt;
    }
    public GetGoogleDirections(Context mContext, GoogleMap mMapDirections, boolean isTracking,String lat,
            String lon,
            String totxt, String fromtxt,
            String eta_txt) {
        this.mContext = mContext;
        this.mMapDirections = mMapDirections;
        this.isTracking = isTracking;
        this.totxt = totxt;
        this.fromtxt = fromtxt;
        this.eta_txt = eta_txt;
        this.pickLat =lat;
        this.pickLon=lon;

    }

    /**
     * Precomputed route; doInBackground returns a marker string so onPostExecute draws these
     * points directly, with fromtxt and totxt as labels.
     */
    public GetGoogleDirections(Context mContext, GoogleMap mMapDirections, boolean isTracking,
            List<LatLng> polyPoints, String totxt, String fromtxt) {
        this.mContext = mContext;
        this.mMapDirections = mMapDirections;
        this.isTracking = isTracking;
        this.polylineList = polyPoints;
        this.totxt = totxt;
        this.fromtxt = fromtxt;
    }

    /**
     * Runs on the UI thread before doInBackground; the dialog cannot be cancelled and stays until
     * onPostExecute dismisses it. A failure to show it is only logged.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
            mDialog.setTitleText("Getting Directions");
            mDialog.setContentText("Please Wait");
            mDialog.setCancelable(false);
            mDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Receives the route distance text chosen in onPostExecute, or null when no route data
     * arrived.
     */
    public interface GoogleDirectionsMilageCallback{
        public void setMilage(String milage);
    }
    /**
     * Only the first array is used. For {"51.5,-0.1", "51.6,-0.2", "51.55,-0.15"} the URL gets
     * origin=51.5,-0.1&destination=51.6,-0.2&waypoints=51.55,-0.15 followed by mode, alternatives,
     * units and key.
     */
    @Override
    protected String doInBackground(String[]... params) {
        if(polylineList != null && polylineList.size() > 0) {
            // "routefromserver" is a marker string that onPostExecute checks for to take the
            // precomputed-route path.
            return "routefromserver";

        }
        StringBuilder googleUrl = new StringBuilder(GOOGLE_BASE_URL);
        this.params = params[0];
        if(params[0].length > 2) {
            isvia = true;
        }
        // Fewer than two points returns null, which onPostExecute treats like a failed request.
        if(params == null || params[0].length < 2){
            return null;
        }
        String data = null;
        mViaPoints = new ArrayList<>();
        // Index 0 is the origin, index 1 the destination, and every later index a waypoint;
        // Uri.encode keeps commas so "lat,lng" pairs stay readable.
        for(int i = 0; i < params[0].length; i++){
            if(i == 0)
                googleUrl.append(GOOGLE_PARAM_ORIGIN  + Uri.encode(params[0][i], ","));
            else if(i == 1)
                googleUrl.append("&" + GOOGLE_PARAM_DESTINATION + Uri.encode(params[0][i], ","));
            else{
                if (i == 2)
                    googleUrl.append("&" + GOOGLE_PARAM_WAYPOINTS);
                // every point after the destination is a waypoint
                try {
                    googleUrl.append(Uri.encode(params[0][i], ","));
                    // The pipe goes only between waypoints: for three waypoints the result is
                    // a|b|c, with none after the last.
                    if(i!=params[0].length-1) {
                        googleUrl.append("|");
                    }
                    // The waypoint text is already in the URL at this point, so an address such as
                    // "High St, Town" still goes to the service; its failed number parse is caught
                    // and it is just left out of mViaPoints.
                    if(params[0][i].contains(",")){
                        String via[] = params[0][i].split(",");
                        if(via != null && via.length >=2 ){
                        double lat = Double.parseDouble(via[0]);
                        double lng = Double.parseDouble(via[1]);
                        mViaPoints.add(new LatLng(lat, lng));
                        }


                    }

                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }

        }

        // Imperial units make the service's distance text come back in miles, which feeds the
        // mileage callback.
        googleUrl.append("&mode=" + mode);
        googleUrl.append("&alternatives=true");
        googleUrl.append("&units=imperial");

        // The key is cached in a static field; when blank it is loaded once from default shared
        // preferences under Config.MapKey, so later tasks reuse it.
        if(CommonVariables.GOOGLE_API_KEY.equals("")){
            //request the google directions api key
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
            CommonVariables.GOOGLE_API_KEY = pref.getString(Config.MapKey, "");
        }
            googleUrl.append("&key=" + CommonVariables.GOOGLE_API_KEY);
            HttpsURLConnection httpConnection = null;
            try {
                // The points are encoded above (commas kept), so free text with spaces, "&" or
                // "#" stays inside its parameter; any space left is turned into "+".
                String urlInString= (googleUrl.toString()).replace(" ","+");
                URL url = new URL(urlInString);
                httpConnection = (HttpsURLConnection) url.openConnection();
                // Connect and read each time out after 1000 ms; a timeout throws, is caught below,
                // and leaves data null.
                httpConnection.setConnectTimeout(1000);
                httpConnection.setReadTimeout(1000);
                InputStream inputStream = httpConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();

            /* Convert the InputStream into a string */
                String line;
                // Each line is joined back with a newline, so the full JSON body reaches
                // onPostExecute as one string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                    stringBuilder.append("\n");

                }
                bufferedReader.close();


                data = stringBuilder.toString();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }

        return data;


    }

    /**
     * Runs on the UI thread, so map markers, polylines and the camera can be changed here.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // No body means only the listener is told, with null; the dialog is still dismissed at the
        // end.
        if( result == null || result.isEmpty()){
            if(mMilageListener != null){
                mMilageListener.setMilage(null);
            }
        }else {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            try {
                // This branch returns early, so it dismisses the dialog itself instead of relying
                // on the dismiss at the end.
                if (result.equals("routefromserver")) {
                    if(mDialog != null) {
                        mDialog.dismiss();
                    }

                    MarkerOptions start = new MarkerOptions();
                    MarkerOptions end = new MarkerOptions();
                    // Every point goes into the bounds so the camera move below frames the whole
                    // route.
                    for (int i = 0; i < polylineList.size(); i++) {
                        try {
                            builder.include(polylineList.get(i));
                        }catch ( OutOfMemoryError e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }//for i
                    // The list is non-empty here, because doInBackground returns the marker string
                    // only for a non-empty list.
                    start.position(polylineList.get(0));
                    end.position(polylineList.get(polylineList.size() - 1));
                    start.flat(true);
                    end.flat(true);
                    String markerStringSrc = "";
                    String  markerStringDest = "";

                    // Labels longer than 40 characters are cut: a 50-character address becomes its
                    // first 40 characters plus "...", 43 in all.
                    markerStringSrc = fromtxt.length()>40?(fromtxt.substring(0,40)+"..."):fromtxt;

                    markerStringDest = totxt.length()>40?(totxt.substring(0,40)+"..."):totxt;


                    start.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext
                            , markerStringSrc, "", true)));
                    end.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext
                            , markerStringDest, "", false)));
                    // Anchor 0,0 puts the top-left corner of the drop marker image at the route's
                    // end point.
                    end.anchor(0,0);
                    mMapDirections.addMarker(start);
                    mMapDirections.addMarker(end);
                    polylineFlasher(mMapDirections, polylineList);
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((MainActivityNew) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    int width = metrics.widthPixels;
                    width = width - 50;
                    LatLngBounds bounds = builder.build();
                    // The bounds are fitted into a box the screen width minus 50 pixels wide and
                    // 700 pixels high, with 100 pixels of padding.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, 700, 100);
                    mMapDirections.animateCamera(cu);
                    return;

                } else {
                    // The parser is built with isvia so it can account for waypoints when reading
                    // the legs.
                    DirectionsJSONParser parser = new DirectionsJSONParser(isvia);

                    JSONObject jsonObject = new JSONObject(result);
                    // Only an "OK" status draws anything; any other status leaves the map
                    // unchanged and the listener uncalled.
                    if (jsonObject.getString("status").equals("OK")) {
                        MarkerOptions start = new MarkerOptions();
                        if (isDriverDirection) {
                            start.icon(BitmapDescriptorFactory.fromResource(R.drawable.bc_passengerpin));
                        } else {
                            start.icon(BitmapDescriptorFactory.fromResource(R.drawable.point));
                        }
                        MarkerOptions end = new MarkerOptions();
                        if (isDriverDirection) {
                            end.icon(BitmapDescriptorFactory.fromResource(R.drawable.avcar));
                        } else {
                            end.icon(BitmapDescriptorFactory.fromResource(cn.pedant.SweetAlert.R.drawable.address_u));
                        }

                        // Alternatives were requested, but only the first route, routes.get(0), is
                        // drawn below.
                        List<List<HashMap<String, String>>> routes = parser.parse(jsonObject);

                        // Mileage is read from static parser fields filled by parse; tracking uses
                        // the tracking string, otherwise the plain miles string.
                        if (DirectionsJSONParser.milesString != null) {
                            String milage = (isTracking ? DirectionsJSONParser.trackingmilesString : DirectionsJSONParser.milesString);
                            if (!milage.isEmpty() && mMilageListener != null) {
                                mMilageListener.setMilage(milage);
                            }
                        }

                        start.flat(true);
                        start.anchor(0.5f, 0.6f);
                        try {
                            // This local options object shadows the field; it supplies the end
                            // marker position and the dotted walking line, and it reaches the map
                            // only in walking mode.
                            PolylineOptions polylineOptions = new PolylineOptions();
                            polylineOptions.width(5.0f);
                            polylineOptions.geodesic(true);
                            polylineOptions.jointType(JointType.DEFAULT); //DEFAULT, BEVEL, ROUND
                            polylineOptions.startCap(new RoundCap());
                            polylineOptions.endCap(new RoundCap());
                            polylineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.text_heading));
                            ArrayList<LatLng> _polylineList = new ArrayList<>();
                            // Each point is parsed from the "lat" and "lng" strings; a point that
                            // fails to parse is logged and skipped, so it is missing from both the
                            // line and the bounds.
                            for (int t = 0; t < routes.get(0).size(); t++) {
                                double lati;
                                double logit;
                                try {

                                    lati = Double.parseDouble(routes.get(0).get(t).get("lat"));
                                    logit = Double.parseDouble(routes.get(0).get(t).get("lng"));


                                    LatLng position = new LatLng(lati, logit);
                                    polylineOptions.add(position);
                                    builder.include(position);
                                    _polylineList.add(position);
                                }catch ( OutOfMemoryError e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }//for t.
                            // The animated grey and dark lines are drawn from the parsed points
                            // for every mode.
                            polylineFlasher(mMapDirections, _polylineList);
                            // The start marker sits on the first parsed point and the end marker
                            // on the last point added to the options.
                            double lati = Double.parseDouble(routes.get(0).get(0).get("lat"));
                            double logit = Double.parseDouble(routes.get(0).get(0).get("lng"));
                            start.position(new LatLng(lati, logit));
                            end.position(polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1));

                            // Tracking with passenger-side icons replaces both icons with labelled
                            // pick and drop bitmaps; the pickup one also carries the ETA line when
                            // there is one.
                            if (isTracking && !isDriverDirection) {
                                String etaText = "";
                                // eta_txt must be non-null when tracking without the driver icons;
                                // an empty value leaves the ETA line off the pickup marker.
                                if (!eta_txt.equals("")) {
                                    etaText = "ETA " + eta_txt + " min(s)";
                                }
                                String markerStringSrc = "";
                                String  markerStringDest = "";

                                markerStringSrc = fromtxt.length()>40?(fromtxt.substring(0,40)+"..."):fromtxt;

                                markerStringDest = totxt.length()>40?(totxt.substring(0,40)+"..."):totxt;


                                start.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext
                                        , markerStringSrc, etaText, true)));
                                end.icon(BitmapDescriptorFactory.fromBitmap(HomeFragment.createCustomPickDropMarker(mContext
                                        , markerStringDest, "", false)));
                                end.anchor(0,0);
                            }
                            Marker startMarker = mMapDirections.addMarker(start);
                            Marker endMarker = mMapDirections.addMarker(end);

                            // Info windows open from the middle of each marker image.
                            startMarker.setInfoWindowAnchor(0.5f,0.5f);
                            endMarker.setInfoWindowAnchor(0.5f,0.5f);
                            // The start marker's info window is opened only outside tracking mode.
                            if(!isTracking) {
                                startMarker.showInfoWindow();
                            }


                            if (mode.toLowerCase().equals("walking")) {
                                // Walking adds a second, dotted line of dots and 10-pixel gaps
                                // over the animated route.
                                mMapDirections.addPolyline(polylineOptions).setPattern(Arrays.asList(new Dot(), new Gap(10)));
                            }
                            //Adding via points
                            if(parser.getVias() != null && parser.getVias().size() > 0) {
                                mViaPoints = parser.getVias();
                                for(LatLng via : mViaPoints){
                                    MarkerOptions via_marker = new MarkerOptions();
                                    via_marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.via));
                                    via_marker.position(via);
                                    mMapDirections.addMarker(via_marker);

                                }


                            }

                            try {
                                // Both branches fit the same bounds into the screen width minus 50
                                // by 700 pixels; only the padding differs, 200 outside tracking
                                // and 100 while tracking.
                                if (!isTracking) {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    ((MainActivityNew) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int height = metrics.heightPixels;
                                    int width = metrics.widthPixels;

                                    width = width - 50;
                                    LatLngBounds bounds = builder.build();
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, 700, 200);
                                    mMapDirections.animateCamera(cu);

                                } else {
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    ((MainActivityNew) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                    int height = metrics.heightPixels;
                                    int width = metrics.widthPixels;
                                    width = width - 50;
                                    LatLngBounds bounds = builder.build();
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, 700, 100);
                                    mMapDirections.animateCamera(cu);

                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                                CameraUpdate cu =
                                        CameraUpdateFactory.newLatLngBounds(builder.build(), 800, 400, 0);
                                mMapDirections.animateCamera(cu);
                            }
                        }catch (NullPointerException | IllegalStateException e){
                            e.printStackTrace();
                        }
                    } //if equal


                } // else routefromserver
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }// if null check

        // Reached on every path except the precomputed route, which returns after its own dismiss.
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Must be set before the task finishes, because onPostExecute reads the listener only once.
     */
    public void setMilageListener(GoogleDirectionsMilageCallback milageListener){
        mMilageListener = milageListener;
    }

    /**
     * Draws the route twice: a grey line of width 5 holding every point and a dark line of width 7
     * on top, whose visible length the animator then keeps changing.
     */
    private void polylineFlasher(GoogleMap mMap, List<LatLng> poly){
        polylineOptions = new PolylineOptions();
        polylineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.text_content));
        polylineOptions.width(5);
        polylineOptions.startCap(new RoundCap());
        polylineOptions.endCap(new RoundCap());
        polylineOptions.jointType(JointType.ROUND);
        polylineOptions.addAll(poly);
        greyPolyLine = mMap.addPolyline(polylineOptions);

        blackPolylineOptions = new PolylineOptions();
        blackPolylineOptions.width(7);
        blackPolylineOptions.color(mContext.getResources().getColor(cn.pedant.SweetAlert.R.color.booknow_dark));
        blackPolylineOptions.startCap(new RoundCap());
        blackPolylineOptions.endCap(new RoundCap());
        blackPolylineOptions.jointType(JointType.ROUND);

        blackPolylineOptions.addAll(poly);
        blackPolyline = mMap.addPolyline(blackPolylineOptions);

        // grows the dark line over the grey one, repeating until the next route is drawn
        if (polylineAnimator != null) {
            polylineAnimator.cancel();
        }
        // The value runs 0 to 100 over 1000 ms at a steady rate and repeats without end, so the
        // dark line sweeps the route once a second.
        polylineAnimator = ValueAnimator.ofInt(0, 100);
        polylineAnimator.setDuration(1000);
        polylineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        polylineAnimator.setInterpolator(new LinearInterpolator());
        polylineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                List<LatLng> points = greyPolyLine.getPoints();
                int percentValue = (int) animation.getAnimatedValue();
                int size = points.size();
                // The value is the share of points shown: with 200 points, 25 gives 50 points and
                // 100 gives all 200; 0 gives an empty dark line.
                int newPoints = (int) (size * (percentValue / 100.0f));
                List<LatLng> p = points.subList(0, newPoints);
                blackPolyline.setPoints(p);
            }
        });
        polylineAnimator.start();
    }

    private void mapStart() {}
}
