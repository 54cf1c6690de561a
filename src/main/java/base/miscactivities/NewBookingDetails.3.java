package base.miscactivities;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import base.OnSetResult;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.AddressModel;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Address-search fragment: the user types a query, picks home or work from a favourites-style
 * panel, or browses stations, stores, favourites, airports, recent or nearby lists selected by
 * ShowWhat. Results come back through setResult.
 */
public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener, OnSetResult {


    private DatabaseOperations mDatabaseOperations;
    private TextView addHome;
    private LinearLayout worklyt;
    private TextView addWork;
    private TextView worktxt;
    private ImageView stations;
    private ImageView stores;

    private String ShowWhat;
    private LinearLayout selectorLyt;
    private LinearLayout homeLyt;
    private ExpandableListView expandableListView;
    private TextView listhead;
    private ListView mListView;
    private ListView recent;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;


    private EditText searchTextBox;

    private String searchString;
    private String mSearchString = "";
    /**
     * "1" asks the map picker for a pickup, "2" for a drop-off, and any other value for a via
     * point; see the ChooseFromMap branch in onClick.
     */
    private String reselectType = "1";

    private Handler mHandler;
    /**
     * Cleared before each new debounce so that the pending search is not skipped. mRunnable starts
     * a GetAddress only while this is false.
     */
    private boolean isRunningGetAddress = false;
    SettingsModel userModel;
    AddressModel workAddress;
    AddressModel homeAddress = null;
    boolean stopcallbacks = false;


    @Override
    public void onStart() {
        super.onStart();
        // Posted so the keyboard is toggled only after the view is attached and has a window
        // token. Called directly in onStart, the token can still be null.
        searchTextBox.post(new Runnable()
        {
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchTextBox.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                searchTextBox.requestFocus();
            }
        });

    }

    private TextView hometxt;

    private LinearLayout homelyt2;

    @Override
    public void setResult(Intent data) {
        // A non-empty flight number replaces the door number, so airport results store the flight
        // number in the door field.
        String resultAddress = data.getStringExtra("result");
        String doorNo = data.getStringExtra("keyDoorNumber");
        if (doorNo == null)
            doorNo = "";
        String flightNo = data.getStringExtra("keyFlightNo");
        String lat = data.getStringExtra("lat");
        data.getStringExtra("keyAddressType");
        String lon = data.getStringExtra("lon");

        String comingFrom = data.getStringExtra("keyComingFrom");
        // 1 saves the address as home, 2 saves it as work, and anything else adds it to
        // favourites. With no "type" extra, the result is treated as home.
        int type = data.getIntExtra("type", 1);

        if (comingFrom == null)
            comingFrom = "";
        if (flightNo == null)
            flightNo = "";
        if (!flightNo.isEmpty())
            doorNo = flightNo;


        // A missing or non-numeric lat or lon makes parseDouble throw. The exception is caught and
        // printed, and nothing is saved or shown.
        try {
            Address add = new Address(Locale.getDefault());
            add.setAddressLine(0, resultAddress);
            add.setLatitude(Double.parseDouble(lat));
            add.setLongitude(Double.parseDouble(lon));
            AddressModel addressModel = new AddressModel(add, doorNo, flightNo, "Address");
            addressModel.comingfrom = comingFrom;
            // Home and work are kept both in memory and in shared preferences, under "key_home"
            // and "key_office".
            if (type == 1) {
                homeAddress = addressModel;
                new SharedPrefrenceHelper(getActivity()).putAddressModel("key_home", addressModel);
                addHome.setVisibility(View.GONE);
                homelyt2.setVisibility(View.VISIBLE);
                hometxt.setText(resultAddress.toUpperCase());
            } else if (type == 2) {
                workAddress = addressModel;
                new SharedPrefrenceHelper(getActivity()).putAddressModel("key_office", addressModel);
                addWork.setVisibility(View.GONE);
                worklyt.setVisibility(View.VISIBLE);
                worktxt.setText(resultAddress.toUpperCase());
            } else {// FAVORITES
                // The favourites list is reloaded from the database after the insert, so the new
                // entry appears at once.
                mDatabaseOperations.insertFavAdress(resultAddress, doorNo, lat, lon, userModel.getUserServerID());
                ArrayList<LocAndField> Listvalues = mDatabaseOperations.getFavAdress(userModel.getUserServerID());
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), Listvalues, R.drawable.favourites, true);
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private OnSetResult mListener;

    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;

    }

    /**
     * Debounced search: afterTextChanged reposts this with a one second delay, so typing "abcd"
     * quickly triggers one lookup for "abcd", not one per key.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            }
        }
    };
    private TreeMap<String, List<LocAndField>> expandableListDetail;
    ArrayList<LocAndField> tempNearby = new ArrayList<>();

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("STRING", "STRING IS " + s.toString());
        // Searching starts at three characters. Shorter text cancels any pending search and
        // restores the category panel.
        if (s.toString().length() >= 3) {
            searchString = s.toString();
            mSearchString = s.toString();
            // The callback is removed before being reposted, so only the last keystroke inside the
            // delay window runs a search.
            mHandler.removeCallbacks(mRunnable);
            isRunningGetAddress = false;
            mHandler.postDelayed(mRunnable, 1000);
            // While a search is active, the category panels are hidden.
            if (expandableListView.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
                homeLyt.setVisibility(View.GONE);
                selectorLyt.setVisibility(View.GONE);
            }

        } else {
            mHandler.removeCallbacks(mRunnable);

            // The panels are restored only if the expandable list is hidden, so they are not shown
            // twice.
            if (expandableListView.getVisibility() == View.GONE) {
                homeLyt.setVisibility(View.VISIBLE);
                selectorLyt.setVisibility(View.VISIBLE);
                if (ShowWhat.equals("Stations")) {
                    List<LocAndField> stationlist = mDatabaseOperations.getStations();
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stationlist,
                            R.drawable.station);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    listhead.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    recent.setVisibility(View.GONE);
                } else if (ShowWhat.equals("Stores")) {
                    List<LocAndField> stationlist = mDatabaseOperations.getStores();
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stationlist,
                            R.drawable.ic_shopping);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    listhead.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    recent.setVisibility(View.GONE);
                } else if (ShowWhat.equals("Favourites")) {
                    ArrayList<LocAndField> Listvalues = mDatabaseOperations.getFavAdress(userModel.getUserServerID());
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), Listvalues, R.drawable.favourites);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                } else if (ShowWhat.equals("Airports")) {

                    // This is null if expandableListDetail has no "Airports" key.
                    List<LocAndField> airportList = expandableListDetail.get("Airports");
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airportList, R.drawable.airport);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    listhead.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    recent.setVisibility(View.GONE);
                } else if (ShowWhat.equals("Address")) {
                    // Assumes the recent list already has an adapter. When it has no entries, the
                    // header and both lists are hidden.
                    if (recent.getAdapter().getCount() > 0) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        recent.setVisibility(View.VISIBLE);
                    } else {
                        listhead.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        recent.setVisibility(View.GONE);
                    }

                } else if (ShowWhat.equals("Nearby")) {
                    // When there are no cached nearby results, the current views are left as they
                    // are.
                    if (tempNearby.size() > 0) {
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), tempNearby, R.drawable.recent);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                        recent.setVisibility(View.GONE);

                    }

                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            // The flag is set before dismissing, and the pending search is removed, so that no
            // delayed lookup runs after the fragment closes.
            stopcallbacks = true;
            dismiss();
            if (mHandler != null)
                mHandler.removeCallbacks(mRunnable);
        }
        if (v.getId() == R.id.ChooseFromMap) {
            Intent intent = new Intent();
            // The extra key tells the listener which stop the map selection is for, based on
            // reselectType.
            if (reselectType.equals("2"))
                intent.putExtra("chooseMapDrop", "1");
            else if (reselectType.equals("1"))
                intent.putExtra("chooseMap", "1");
            else
                intent.putExtra("chooseMapVia", "1");
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        }
    }
}
