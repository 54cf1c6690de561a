package base.miscactivities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.CustomExpandableListAdapter;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class NewBookingDetails extends Fragment
        implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {

    private String METHOD_NAME = "GetLocationData";
    private String ShowWhat;
    private String locType = "Address";

    private TextView notfound, listhead;
    private ListView recent, mListView;
    private ExpandableListView expandableListView;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    private CustomExpandableListAdapter expandableListAdapter;
    private ProgressBar searchProgress;
    ArrayList<LocAndField> tempNearby = new ArrayList<>();

    private DatabaseOperations mDatabaseOperations;
    private LinearLayout selectorLyt, homeLyt;

    private boolean isAddress = true;
    private String searchString;
    private boolean isRunningGetAddress = false;
    boolean stopcallbacks = false;

    SettingsModel userModel;

    private void dismiss() {
        try {
            // Popping the back stack removes the fragment that was pushed with addToBackStack in
            // ShowDialog. Exceptions are only logged, so dismissal can fail silently.
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This multiplies by the display density and rounds to the nearest whole number. At a density
     * of 2.0, 10 becomes 10 × 2.0 + 0.5 = 20.5, which truncates to 20.
     */
    public int GetDipsFromPixel(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    private void ShowDialog(int type) {
        // options is built here but never passed on. The dialog gets only the "type" value.
        String[] options = new String[]{"Search Address", "Airports",
                "Stations", "Current Location", "Favourites"};
        Bundle bundle = new Bundle();
        NewHomeSelect nhs = new NewHomeSelect();
        bundle.putInt("type", type);
        nhs.setArguments(bundle);
        nhs.setOnSetListener(this);
        try {
            // "ActivityString" is added after setArguments. It still reaches the fragment because
            // the same Bundle object is passed.
            bundle.putString("ActivityString", "Address");
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall
                            , R.anim.fall_below)
                    .add(android.R.id.content, nhs, null)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
    * Match a token that mixes digits and letters
    * */
    private boolean isNumericValue(String j) {
        // This matches only tokens that hold both a digit and a letter, in either order, with
        // nothing else in them. "1aa", "sw1a" and "12b" match, while "abc", "123" and "1-a" do
        // not. Input is lowercased first, so upper-case codes also match.
        String numRex = "^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$";
        Pattern number = Pattern.compile(numRex);
        // find() is used with the ^ and $ anchors, so the whole token must match.
        boolean isNum = (number.matcher(j.toLowerCase()).find());
        if (isNum) return true;
        else return false;
    }


    /*
    * Get postal code from the last two words of an address
    * */
    public String getPostalCodeFromAddress(String address) throws IOException {

        String postalcode = "";

        String[] s = address.split(" ");
        String reverse = "";
        for (int i = s.length - 1; i >= 0; --i) {
            reverse += s[i] + " ";
        }

        String[] nowreverse = reverse.trim().split(" ");
        // Index 1 of the reversed words is the second-to-last word of the address and index 0 is
        // the last, so this rebuilds the last two words in their original order. For "10 High
        // Street SW1A 1AA" it gives "SW1A 1AA". The address must hold at least two space-separated
        // words.
        String lastWord = nowreverse[1] + " " + nowreverse[0];
        if (isAlphaNumeric(lastWord)) {
            postalcode = lastWord;
        }

        return postalcode;

    }

    /*
    * Alpha-Numeric match
    * */
    public boolean isAlphaNumeric(String j) {


        boolean il = false;
        if (j != null) {
            String[] s = j.split(" ");
            // Only two slots are kept, one per half of a two-part code. The caller passes the last
            // two words of an address.
            boolean[] nums = {false, false};
            for (int i = 0; i < s.length; i++) {
                // Any part longer than four characters rejects the whole string at once. "SW1A"
                // passes this check, while "London" fails it.
                if (s[i].length() > 4) return false;
                if (isNumericValue(s[i])) nums[i] = true;
            }
            // Both parts must mix digits and letters. "SW1A 1AA" passes, but "High 1AA" fails
            // because "high" has no digit.
            if (nums[0] && nums[1]) {
                il = true;
            }
        }

        return il;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }



    class GetNearByLocations extends AsyncTask<String, Void, String> {
        private static final String GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private static final String GOOGLE_PARAM_ORIGIN = "location=";
        private static final String GOOGLE_PARAM_DESTINATION = "&radius=1000&sensor=true";
        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";

        private GoogleMap mMapDirections;
        private Context mContext;
        private SweetAlertDialog mDialog;
        private ArrayList<LatLng> mViaPoints;
        private boolean isTracking;

        public GetNearByLocations(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Nearby Locations...");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // stopcallbacks stops UI updates after the fragment has been torn down, because the
            // task can finish after its views are gone.
            if (stopcallbacks) return;
            if (s != null && !s.isEmpty()) {

                try {
                    // tempNearby is cleared before parsing. If parsing fails partway, it keeps
                    // only the entries added before the failure.
                    tempNearby.clear();
                    ArrayList<LocAndField> locAndFieldsNearBy = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray results = jsonObject.getJSONArray("results");
                    // The loop starts at index 1, so the first entry of "results" is never added
                    // to either list.
                    for (int i = 1; i < results.length(); i++) {
                        JSONObject aResultDetail = results.getJSONObject(i);
                        JSONObject geo = aResultDetail.getJSONObject("geometry");
                        JSONObject loc = geo.getJSONObject("location");
                        LocAndField locAndField = new LocAndField();
                        locAndField.setLat(loc.getString("lat"));
                        locAndField.setLon(loc.getString("lng"));
                        locAndField.setField(aResultDetail.getString("name"));
                        locAndField.setSubAddress(aResultDetail.getString("vicinity"));

                        locAndFieldsNearBy.add(locAndField);
                        tempNearby.add(locAndField);
                    }
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), locAndFieldsNearBy,
                            R.drawable.recent);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    // The same parsed list feeds both the flat list and the nearby group of the
                    // expandable list.
                    expandableListAdapter.addNearBy(locAndFieldsNearBy);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Toast.makeText(mContext, "Problem in connection to Google. Please try again!", Toast.LENGTH_SHORT).show();
            }
            // The progress dialog is dismissed on every path, including a failed request, once
            // stopcallbacks is false.
            if (mDialog != null)
                mDialog.dismiss();


        }

        @Override
        protected String doInBackground(String... nameAndLotLat) {
            String url = GOOGLE_BASE_URL;
            // Arguments are latitude first and then longitude, joined as "lat,lng" for the
            // location parameter.
            String latlong = nameAndLotLat[0] + "," + nameAndLotLat[1];
            url += GOOGLE_PARAM_ORIGIN + latlong;
            // GOOGLE_PARAM_DESTINATION already starts with "&", so the URL contains
            // "&&radius=1000".
            url += "&" + GOOGLE_PARAM_DESTINATION;


            url += "&key=" + CommonVariables.GOOGLE_API_KEY;
            return getJSONObjectFromUrl(url);
        }

        private String getJSONObjectFromUrl(String url) {

            try {
                // Spaces are encoded as "+" because the URL is built by plain string joining.
                String url1 = url.toString().replace(" ", "+");
                StringBuilder response = new StringBuilder();
                URL url2 = new URL(url1);
                HttpsURLConnection httpconn = (HttpsURLConnection) url2.openConnection();
                // Both timeouts are one second. A slow reply throws an IOException, which returns
                // null, and the caller then shows the connection toast.
                httpconn.setConnectTimeout(1000);
                httpconn.setReadTimeout(1000);
                InputStream inputStream = httpconn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String strLine = null;
                while ((strLine = reader.readLine()) != null) {
                    response.append(strLine);
                    // A newline is appended after each line. JSON parsing ignores it, so the body
                    // parses as read.
                    response.append("\n");
                }
                return response.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
    }

    private class GetAddress extends AsyncTask<String, Void, List<LocAndField>> {

        private ProgressDialog mProgressDialog;

        private boolean isAddress = true; //else airport or fav type

        public GetAddress(boolean isAddress) {
            this.isAddress = isAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (searchProgress != null)
                    searchProgress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // isRunningGetAddress stays true until onPostExecute clears it on a path that shows
            // results or a no-match state.
            isRunningGetAddress = true;
        }

        String tempSearchString;

        @Override
        protected List<LocAndField> doInBackground(String... str) {
            try {
                String locName = str[0];
                // The query is kept so that onPostExecute can compare it with searchString, which
                // holds the latest query, when the result arrives.
                tempSearchString = locName;
                // Address mode always goes to the web service. A pending non-empty locType other
                // than "address" also sends a non-Address mode to the web. Every other case is
                // looked up locally in the branch below.
                if (ShowWhat.equals("Address") || (!locType.toLowerCase().equals("address") &&
                        !locType.toLowerCase().equals(""))) {
                    List<LocAndField> locAndFieldList = new ArrayList<LocAndField>();
                    // In Address mode the request type is reset to "Address" before each call.
                    if (ShowWhat.equals("Address"))
                        locType = "Address";
                    if (locAndFieldList.isEmpty()) {
                        try {
                            String webAddress = null;
                            // "GetNearByPlaces" makes no web request. webAddress stays null and an
                            // empty list is returned.
                            if (METHOD_NAME.equals("GetNearByPlaces")) {
                                // no web lookup for nearby places
                            } else {
                                webAddress = new SoapHelper.Builder(2, getActivity())
                                        .setMethodName(METHOD_NAME, true)
                                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                        .addProperty("keyword", locName, PropertyInfo.STRING_CLASS)
                                        .addProperty("locationType", locType, PropertyInfo.STRING_CLASS)
                                        .addProperty("lat", InitializeAppDb.LAT, PropertyInfo.STRING_CLASS)
                                        .addProperty("lng", InitializeAppDb.LNG, PropertyInfo.STRING_CLASS)
                                        .addProperty("apiKey", CommonVariables.GOOGLE_API_KEY, PropertyInfo.STRING_CLASS)
                                        .addProperty("fetchString", CommonVariables.Clientip, PropertyInfo.STRING_CLASS)
                                        .addProperty("radiusInMiles", "30.00", PropertyInfo.STRING_CLASS)
                                        .addProperty("hashKey", CommonVariables.clientid + "<HASH_KEY_SUFFIX>", PropertyInfo.STRING_CLASS)
                                        .getResponse();
                                // locType is cleared after a web call so that the next search
                                // falls back to the local lookup for the current mode. The cleared
                                // value also tells onPostExecute that a web search produced the
                                // result.
                                locType = "";
                            }
                            if (webAddress != null && !webAddress.isEmpty()) {
                                JSONObject jObject = new JSONObject(webAddress);
                                // When HasError is true the list stays empty, and the caller
                                // treats it the same as a search with no matches.
                                boolean hasError = jObject.getBoolean("HasError");
                                if (!hasError) {
                                    JSONArray jArray = new JSONArray(jObject.getString("Data"));
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject dj = jArray.getJSONObject(i);
                                        // Entries whose Latitude comes back as the literal text
                                        // "null" are skipped, because a place with no coordinates
                                        // cannot be booked.
                                        if (dj.getString("Latitude") != null &&
                                                !dj.getString("Latitude").equals("null")) {
                                            String mLocationAddress = dj.getString("FullLocationName");
                                            Log.e("BOOKING", "address" + mLocationAddress);
                                            Log.e("BOOKING", "address" + dj.getString("Latitude"));
                                            Log.e("BOOKING", "address" + dj.getString("Longitude"));
                                            LocAndField locationaddress = new LocAndField();
                                            locationaddress.setField(mLocationAddress);
                                            locationaddress.setLat(dj.getString("Latitude"));
                                            locationaddress.setLon(dj.getString("Longitude"));
                                            locAndFieldList.add(locationaddress);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return locAndFieldList;
                } else {
                    if (ShowWhat.equals("Airports")) {
                        locType = "Address";
                        return mDatabaseOperations.SearchAirports(locName);
                    } else if (ShowWhat.equals("Stations")) {
                        locType = "Address";
                        return mDatabaseOperations.SearchStations(locName);
                    } else if (ShowWhat.equals("Favourites")) {
                        locType = "Address";
                        return mDatabaseOperations.searchFav(locName, userModel.getUserServerID());
                    } else if (ShowWhat.equals("Stores")) {
                        locType = "Address";
                        return mDatabaseOperations.SearchStops(locName);
                    } else if (ShowWhat.equals("Favourites")) {
                        return mDatabaseOperations.searchFav(locName);
                    } else if (ShowWhat.equals("Nearby")) {
                        // filter the nearby places already shown in the list
                        List<LocAndField> list = new ArrayList<>();

                        // Nearby search filters the adapter's current items in memory with no
                        // network call, so the nearby list must already have been loaded. The
                        // query is matched as given against the lowercased field names.
                        List<LocAndField> listLocAndField = mNewBookingDetailsAdaptor.getitemList();

                        for (LocAndField ml : listLocAndField) {
                            if (ml.getField() == null) continue;
                            String nearby = ml.getField();
                            if (nearby.toLowerCase().contains(locName)) list.add(ml);
                        }
                        return list;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Null is returned when no mode branch matches or when an exception is thrown.
            // onPostExecute treats null like an empty result and shows the home and selector
            // layouts again.
            return null;
        }

        @Override
        protected void onPostExecute(List<LocAndField> addr) {
            super.onPostExecute(addr);
            // This is the same guard as in GetNearByLocations and stops UI updates once
            // stopcallbacks is set.
            if (stopcallbacks) return;
            // This checks searchString against tempSearchString so that only the reply to the
            // latest typed query changes the list. A reply for an older query that comes back late
            // falls through and leaves the views as they are.
            if (addr != null && addr.size() <= 0 &&
                    searchString.equals(tempSearchString) && isAddress) {
                searchProgress.setVisibility(View.INVISIBLE);
                // locType is set to "" only after the web lookup has run, so the "no match" toast
                // appears only for address searches. Local database searches reset locType to
                // "Address" and stay quiet.
                if (locType.equals("")) {
                    if (getActivity() != null)
                        FBToast.errorToast(getActivity(), "No Matched Found",
                                Toast.LENGTH_SHORT);
                }
                searchProgress.setVisibility(View.INVISIBLE);
                homeLyt.setVisibility(View.VISIBLE);
                selectorLyt.setVisibility(View.VISIBLE);
                isRunningGetAddress = false;
            } else if (addr != null && addr.size() > 0) {
                homeLyt.setVisibility(View.GONE);
                selectorLyt.setVisibility(View.GONE);
                notfound.setVisibility(View.GONE);
                // The list is replaced only when the result matches the current query and the task
                // runs in address mode.
                if (searchString.equals(tempSearchString) && isAddress) {

                    int resourceImage = R.drawable.location;
                    if (ShowWhat.equals("Airports")) {
                        resourceImage = R.drawable.airport;
                    } else if (ShowWhat.equals("Stations")) {
                        resourceImage = R.drawable.station;
                    } else if (ShowWhat.equals("Stores")) {
                        resourceImage = R.drawable.ic_shopping;
                    } else if (ShowWhat.equals("Favourites")) {
                        resourceImage = R.drawable.favourites;
                    } else if (ShowWhat.equals("Nearby")) {
                        resourceImage = R.drawable.recent;
                    }

                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), addr, resourceImage,
                            ShowWhat.equals("Favourites"));
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();


                    // The list header is hidden only when the flat list was hidden, that is, when
                    // switching from the default grouped view to results.
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        listhead.setVisibility(View.GONE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }
                    homeLyt.setVisibility(View.GONE);
                    selectorLyt.setVisibility(View.GONE);
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress = false;
                } else {
                    // Tasks that are not in address mode, such as airport or favourite lookups,
                    // show their results even if the query has changed since.
                    if (!isAddress) {
                        int resourceImage = R.drawable.location;
                        if (ShowWhat.equals("Airports")) {
                            resourceImage = R.drawable.airport;
                        } else if (ShowWhat.equals("Stations")) {
                            resourceImage = R.drawable.station;
                        } else if (ShowWhat.equals("Stores")) {
                            resourceImage = R.drawable.ic_shopping;
                        } else if (ShowWhat.equals("Favourites")) {
                            resourceImage = R.drawable.favourites;
                        } else if (ShowWhat.equals("Nearby")) {
                            resourceImage = R.drawable.recent;
                        }

                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), addr, resourceImage,
                                ShowWhat.equals("Favourites"));
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                        mNewBookingDetailsAdaptor.notifyDataSetChanged();

                        searchProgress.setVisibility(View.INVISIBLE);
                        isRunningGetAddress = false;
                    }
                }
            } else {
                searchProgress.setVisibility(View.INVISIBLE);
                homeLyt.setVisibility(View.VISIBLE);
                selectorLyt.setVisibility(View.VISIBLE);
                if (locType.equals("")) {
                    FBToast.errorToast(getActivity(), "No Matched Found",
                            Toast.LENGTH_SHORT);
                }
            }

        }


    }

}
