package base.miscactivities;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class NewBookingDetails extends Fragment implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener, OnSetResult {
    private ListView mListView;
    private DatabaseOperations mDatabaseOperations;
    private AddressesDatabase dbhelper;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    private ImageView airports, stations, stores;
    private String ShowWhat, locType = "Address";
    private ProgressBar searchProgress;
    private SharedPreferences sp;
    private ExpandableListView expandableListView;
    private TextView listhead;
    private TextView notfound;
    SettingsModel userModel;
    boolean stopcallbacks = false;


    /**
     * Loads the airport list from the server on a background thread and shows it, storing it
     * locally first. Given an empty result, it shows the airports from dbhelper instead.
     */
    private class GetAirports extends AsyncTask<String, Void, List<LocAndField>> {
        String tempSearchString;
        private SweetAlertDialog mDialog;
        private boolean isAddress = true;
        boolean isStation = true;
        String ToSearch = "";

        /**
         * A failure to build or show the dialog is only logged, so mDialog can stay null. That is
         * why every later dismiss checks it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Airports");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ec) {
                try {
                    ec.printStackTrace();
                } catch (Exception ic) {
                    ic.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(List<LocAndField> fetched) {
            super.onPostExecute(fetched);
            // While stopcallbacks is set, a finished task leaves the list, dialog and progress bar
            // untouched. Each handled result clears the flag again.
            if (stopcallbacks)
                return;
            try {
                // An empty list means the server call gave nothing usable, including a failed
                // call, because doInBackground catches those errors inside. Null only comes from
                // the outer catch, for example when no search string is passed. Null just hides
                // the progress bar.
                if (fetched != null && fetched.size() <= 0) {
                    // Nothing came from the server: fall back to the locally stored airports
                    List<LocAndField> dbAddrss = dbhelper.getAirports();
                    // The table is emptied before inserting, so it holds only the newest set and
                    // never a mix of old and new rows.
                    mDatabaseOperations.removeAirports();
                    mDatabaseOperations.insertAirports(dbAddrss);
                    notfound.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbAddrss, R.drawable.airport);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        listhead.setVisibility(View.GONE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }

                    searchProgress.setVisibility(View.INVISIBLE);
                } else if (fetched != null && fetched.size() > 0) {
                    mDatabaseOperations.removeAirports();
                    mDatabaseOperations.insertAirports(fetched);
                    notfound.setVisibility(View.GONE);
                    // The flag is also written in doInBackground once HasError is false. Here it
                    // is set again only when at least one airport survived parsing.
                    sp.edit().putString("isAirportLoaded", "1").commit();

                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), fetched, R.drawable.airport);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        listhead.setVisibility(View.GONE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                } else {
                    searchProgress.setVisibility(View.INVISIBLE);
                }
                // Cleared on both the normal path and the catch path, so one failed result does
                // not block later ones.
                stopcallbacks = false;
                searchProgress.setVisibility(View.INVISIBLE);
                if (mDialog != null)
                    mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                stopcallbacks = false;
                searchProgress.setVisibility(View.INVISIBLE);
                if (mDialog != null)
                    mDialog.dismiss();
            }
        }

        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                // With an empty params array this throws, and the outer catch returns null.
                ToSearch = params[0];
                List<LocAndField> fetched = new ArrayList<>();
                // The list was just created, so this check is always true and the request always
                // runs.
                if (fetched.isEmpty()) {
                    String response = "",
                            address = "";

                    try {
                        // getActivity() is called off the main thread. If the fragment is detached
                        // it returns null, and the inner catch turns the resulting error into an
                        // empty result.
                        String app_id = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        JSONObject myjson;
                        ShareTracking shareIt = new ShareTracking();
                        shareIt.defaultClientId = (int) CommonVariables.clientid;
                        // The check value is the client id with a fixed suffix appended.
                        // GetStations sends the same value as hashKey, so keep the two in step.
                        shareIt.uniqueValue = CommonVariables.clientid + "4321orue";
                        shareIt.UniqueId = app_id;
                        shareIt.DeviceInfo = "Android";
                        shareIt.CustomerId =  userModel.getUserServerID();
                        String jsonPost = new Gson().toJson(shareIt);


                        response = new SoapHelper.Builder(2, getActivity())
                                .setMethodName("GetAirports", true)
                                .addProperty("jsonString", jsonPost, PropertyInfo.STRING_CLASS)
                                .getResponse();
                        address = "";
                        // locType is written from the background thread on every run, so after any
                        // request it is the empty string, not "Address".
                        locType = "";
                        if (response != null && !response.isEmpty()) {
                            myjson = new JSONObject(response);
                            if (!myjson.getBoolean("HasError")) {
                                JSONArray array_data = new JSONArray(myjson.getString("Data"));
                                sp.edit().putString("isAirportLoaded", "1").commit();
                                for (int i = 0; i < array_data.length(); i++) {
                                    JSONObject mAddress = array_data.getJSONObject(i);
                                    // Entries whose Latitude is the text "null" are skipped. If an
                                    // entry has no Latitude or Longitude key, getString throws.
                                    // Parsing then stops at that entry, and the inner catch
                                    // returns the entries collected before it. For example, if the
                                    // third of five entries has no key, two are shown.
                                    if (mAddress.getString("Latitude") != null
                                            && !mAddress.getString("Latitude").equals("null")) {
                                        address = mAddress.getString("LocationName");
                                        Log.e("BOOKING", "address" + address);
                                        Log.e("BOOKING", "address" + mAddress.getString("Latitude"));
                                        Log.e("BOOKING", "address" + mAddress.getString("Longitude"));
                                        LocAndField lf = new LocAndField();
                                        lf.setField(address);
                                        lf.setLat(mAddress.getString("Latitude"));
                                        lf.setLon(mAddress.getString("Longitude"));
                                        fetched.add(lf);
                                    }

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return fetched;
            } catch (Exception ec) {
                ec.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads train stations or supermarkets, chosen by isStation, from GetPlacesData and caches
     * them in the matching local table. The request, the title, the icon and the preference flag
     * all follow that flag.
     */
    private class GetStations extends AsyncTask<String, Void, List<LocAndField>> {
        String tempSearchString;
        private SweetAlertDialog mDialog;
        private boolean isAddress = true;
        boolean isStation = true;
        String ToSearch = "";

        public GetStations(boolean isStation) {
            this.isStation = isStation;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                if (isStation)
                    mDialog.setTitleText("Getting Stations");
                else
                    mDialog.setTitleText("Getting Stores");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ec) {
                try {
                    ec.printStackTrace();
                } catch (Exception ic) {
                    ic.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(List<LocAndField> fetched) {
            super.onPostExecute(fetched);
            if (stopcallbacks)
                return;
            int drawable = R.drawable.station;
            try {
                // In this fallback only the adapter and ShowWhat change. notfound, the list
                // visibility and the expandable list keep their current state. Both local lists
                // are read even though only one is shown.
                if (fetched != null && fetched.size() <= 0) {
                    // Nothing came from the server: show the locally stored stations or stores
                    List<LocAndField> dbAddrssStations = mDatabaseOperations.getStations();
                    List<LocAndField> dbAddrssStores = mDatabaseOperations.getStores();
                    if (isStation) {
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbAddrssStations, R.drawable.station);
                        ShowWhat = "Stations";
                    } else {
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), dbAddrssStores, R.drawable.ic_shopping);
                        ShowWhat = "Stores";
                    }
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                } else if (fetched != null && fetched.size() > 0) {
                    notfound.setVisibility(View.GONE);

                    // The stations and stores tables and their loaded flags are kept apart.
                    // Replacing one never touches the other.
                    if (isStation) {
                        sp.edit().putString("isStationLoaded", "1").commit();
                        mDatabaseOperations.removeStations();
                        mDatabaseOperations.insertStations(fetched);
                    } else {
                        sp.edit().putString("isStoreLoaded", "1").commit();
                        mDatabaseOperations.removeStores();
                        // Stores are inserted one at a time because each needs a postal code
                        // looked up from its address.
                        for (int j = 0; j < fetched.size(); j++) {
                            LocAndField lf = fetched.get(j);
                            String postalcode = "";
                            // An IOException from the lookup leaves that store out of the table,
                            // but it still appears in the list shown. A Latitude or Longitude that
                            // Float cannot parse is not caught here. It jumps to the outer catch,
                            // so the remaining stores are not stored and the new list is not
                            // shown.
                            try {
                                postalcode = getPostalCodeFromAddress(lf.getField());
                                mDatabaseOperations.insertStores(lf.getField(), postalcode, Float.parseFloat(lf.getLat()), Float.parseFloat(lf.getLon()));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        // Only the icon changes for stores. Stations keep the default set before
                        // the try.
                        drawable = R.drawable.ic_shopping;
                    }

                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), fetched, drawable);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    if (mListView.getVisibility() == View.GONE) {
                        mListView.setVisibility(View.VISIBLE);
                        listhead.setVisibility(View.GONE);
                    }
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                    }
                    searchProgress.setVisibility(View.INVISIBLE);
                } else {
                    searchProgress.setVisibility(View.INVISIBLE);
                }
                stopcallbacks = false;
                searchProgress.setVisibility(View.INVISIBLE);
                if (mDialog != null)
                    mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                stopcallbacks = false;
                searchProgress.setVisibility(View.INVISIBLE);
                if (mDialog != null)
                    mDialog.dismiss();
            }
        }

        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                ToSearch = params[0];
                List<LocAndField> fetched = new ArrayList<>();
                if (fetched.isEmpty()) {
                    String response = "",
                            address = "";

                    try {

                        // All values are sent as strings, including the fixed 30-mile radius. The
                        // keyword and placeType both switch on isStation.
                        response = new SoapHelper.Builder(2, getActivity())
                                .setMethodName("GetPlacesData", true)
                                .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                .addProperty("keyword", isStation ? "@" : "*", PropertyInfo.STRING_CLASS)
                                .addProperty("placeType", (isStation ? "train_stations" : "supermarket"), PropertyInfo.STRING_CLASS)
                                .addProperty("lat", InitializeAppDb.LAT, PropertyInfo.STRING_CLASS)
                                .addProperty("lng", InitializeAppDb.LNG, PropertyInfo.STRING_CLASS)
                                .addProperty("apiKey", CommonVariables.GOOGLE_API_KEY, PropertyInfo.STRING_CLASS)
                                .addProperty("fetchString", base.CommonVariables.Clientip, PropertyInfo.STRING_CLASS)
                                .addProperty("radiusInMiles", "30.00", PropertyInfo.STRING_CLASS)
                                .addProperty("hashKey", CommonVariables.clientid + "" + "4321orue", PropertyInfo.STRING_CLASS)
                                .getResponse();
                        address = "";
                        locType = "";
                        if (response != null && !response.isEmpty()) {
                            JSONObject myjson = new JSONObject(response);
                            // An error reply gives an empty list, which makes onPostExecute fall
                            // back to the locally stored stations or stores.
                            if (myjson.getBoolean("HasError")) {
                                return fetched;
                            }
                            JSONArray array_data = new JSONArray(myjson.getString("Data"));
                            for (int i = 0; i < array_data.length(); i++) {
                                JSONObject mAddress = array_data.getJSONObject(i);
                                if (mAddress.getString("Latitude") != null
                                        && !mAddress.getString("Latitude").equals("null")) {
                                    // Stations and stores take FullLocationName, while airports
                                    // take LocationName. The field shown and stored therefore
                                    // differs by source.
                                    address = mAddress.getString("FullLocationName");
                                    Log.e("BOOKING", "address" + address);
                                    Log.e("BOOKING", "address" + mAddress.getString("Latitude"));
                                    Log.e("BOOKING", "address" + mAddress.getString("Longitude"));
                                    LocAndField lf = new LocAndField();
                                    lf.setField(address);
                                    lf.setLat(mAddress.getString("Latitude"));
                                    lf.setLon(mAddress.getString("Longitude"));
                                    fetched.add(lf);
                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return fetched;
            } catch (Exception ec) {
                ec.printStackTrace();
            }
            return null;
        }
    }
}
