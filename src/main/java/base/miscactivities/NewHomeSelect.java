/*
 * Lets the user pick a place and hands it to an OnSetResult listener as an Intent, then pops
 * itself off the back stack. The place can come from past bookings, a typed search, the airport,
 * station and favourite lists, a grouped list that can load nearby places, or a map screen.
 * onCreateView builds the recent list from booking history, wires the category tabs and the search
 * box, and picks the first list from the ShowWhat argument. Typing three or more characters posts
 * mRunnable after a one-second delay, which starts a GetAddress task; that task queries a SOAP
 * service or the local database and replaces the result adapter on the main thread. The shared
 * fields ShowWhat, showType and ShowFor decide which extras a click puts in the result, and
 * stopcallbacks lets finished tasks skip UI work once the user has left.
 */
package base.miscactivities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.CustomExpandableListAdapter;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.AddressesDatabase;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.ExpandableListDataPump;
import base.miscutilities.GPSTracker;
import base.miscutilities.LocAndField;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeSelection;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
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
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The fragment is its own TextWatcher for the search box, its own item-click listener for the
 * result list, its own click listener for the back image, and an OnSetResult so it can relay a
 * result received from another picker.
 */
public class NewHomeSelect extends Fragment implements OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {


    /**
     * Grouped list filled from ExpandableListDataPump. It is hidden once a search of three or more
     * characters starts, or once a search result is shown.
     */
    ExpandableListView expandableListView;
    /**
     * When true, the onPostExecute of GetAddress and of GetNearByLocations returns before touching
     * any view. It is set by onDestroy, by a tap on the recent list and by onClick. It is cleared
     * by afterTextChanged, by onStop and at the end of each onPostExecute.
     */
    boolean stopcallbacks = false;
    List<String> expandableListTitle;
    /**
     * Group title mapped to places. Being a TreeMap, its keys iterate in ascending String order,
     * which fixes the group positions of the expandable list. The tabs also read entries directly
     * by the keys "Airports", "Stations" and "Favourite Locations".
     */
    TreeMap<String, List<LocAndField>> expandableListDetail;
    ProgressBar searchProgress;
    /**
     * SOAP method that GetAddress calls for ADDRESS searches. The radio group switches it to
     * "GetAddressByPAF" or "GetNearByPlaces". Only the "GetNearByPlaces" request sends a position
     * and a search radius.
     */
    String METHOD_NAME = "GetLocationByDispatch";
    /**
     * Set by the tabs to 0 for address, 1 for airports, 2 for stations and 3 for favourites.
     */
    int searchWhat = 0;
    /**
     * Read from the "type" argument and copied into the "type" extra of most results. The title
     * shows home for 1, work for 2 and favourite for anything else. A value of 3 also turns on the
     * duplicate-favourite check in both item-click handlers.
     */
    int showType = 1;
    ImageView addressess, stations, airports, recents;
    CardView addressLyt, stationLyt, airportLyt, favLyt;
    CustomExpandableListAdapter expandableListAdapter;

    /**
     * The four values ShowWhat can take. Both item-click handlers and GetAddress.doInBackground
     * switch on them, so a new category must be handled in all three places.
     */
    public static final String STATIONS = "Stations";
    public static final String AIRPORTS = "Airports";
    public static final String ADDRESS = "Address";
    public static final String FAVOURITES = "Favourites";

    /**
     * Values for ShowFor. Only SHOW_FOR_PICKUP makes an airport choice open the FlightNo dialog
     * before the result is sent.
     */
    public static final String SHOW_FOR_PICKUP = "Pickup";
    public static final String SHOW_FOR_DROPOFF = "Drop";

    /**
     * Argument keys read in onCreateView, together with the literal "type".
     */
    public static final String KEY_SHOW_WHAT = "ActivityString";
    public static final String KEY_SHOW_FOR = "ShowFor";
    /**
     * Extra keys of the result Intent. Latitude and longitude are placed as the String values held
     * by LocAndField, or are converted to text in onActivityResult.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";

    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";
    public static final String KEY_RESULT_subAddress = "subAddress";

    private ImageView searchlabel;
    public String searchString;

    LinearLayout selectorLyt, homeLyt;

    /**
     * Main-thread handler used only to delay mRunnable. A search starts one second after the last
     * qualifying change to the text.
     */
    private Handler mHandler;
    /**
     * Receives the chosen place. Every send is guarded by a null check, so without a listener the
     * fragment just closes.
     */
    private OnSetResult mListener;
    private DatabaseOperations mDatabaseOperations;

    private ListView mListView;
    private ListView recent;

    /**
     * Text that mRunnable hands to the next GetAddress task. searchString holds the same value,
     * and onPostExecute compares it with the task's own text to spot stale replies.
     */
    private String   mSearchString = "";
    /**
     * Passed into each new GetAddress. It becomes false only when the first ShowWhat is STATIONS,
     * which changes how onPostExecute accepts results.
     */
    private boolean  isAddress     = true;
    /**
     * Set true in GetAddress.onPreExecute, and reset when a current result is shown or an empty
     * result arrives for the current text. mRunnable starts no task while it is true.
     * afterTextChanged and the radio listener clear it just before posting, so a new search can
     * start while an older task is still running.
     */
    private boolean  isRunningGetAddress=false;
    /**
     * Adapter behind mListView. The tabs and search results replace it, and onItemClick reads
     * getItem(position) from whichever adapter is current at click time.
     */
    private NewBookingDetailsAdaptor  mNewBookingDetailsAdaptor;

    /**
     * Current category. It starts from the argument and is changed by the tabs, the radio group
     * and the expansion of group 0.
     */
    private String ShowWhat;


    /**
     * Delayed search step posted by afterTextChanged and the radio listener. Removing and
     * re-posting it on every change means typing "Lon" and then "Lond" within a second runs only
     * one task, for "Lond".
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(!isRunningGetAddress) {
                GetAddress getAddress = new GetAddress(isAddress);
                getAddress.execute(mSearchString);
            }
        }
    };


    /**
     * Pickup or drop-off; it defaults to SHOW_FOR_PICKUP in onCreateView.
     */
    private String ShowFor;

    /**
     * Airport search source for GetAddress.doInBackground.
     */
    private AddressesDatabase dbhelper;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        mHandler = new Handler();
        stopcallbacks=false;

    }


    @Override
    public void onStop() {
        super.onStop();
        stopcallbacks=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        stopcallbacks=true;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            View      view = inflater.inflate(R.layout.newhomedetails, container, false);
            mListView = (ListView) view.findViewById(R.id.listViewAddresses);

            selectorLyt = view.findViewById(R.id.selectorlyt);
            homeLyt = view.findViewById(R.id.homelyt);
            addressLyt = view.findViewById(R.id.addressesstLyt);
            airportLyt = view.findViewById(R.id.airportLyt);
            addressess = view.findViewById(R.id.addressess);
            stations = view.findViewById(R.id.stations);
            airports = view.findViewById(R.id.airports);
            recents = view.findViewById(R.id.recents);
            // The data pump is read once per view creation. The same map instance feeds the
            // expandable list and the three category tabs.
            ExpandableListDataPump expandableListDataPump = new ExpandableListDataPump(getActivity());
            expandableListDetail = expandableListDataPump.getData();
            searchlabel = view.findViewById(R.id.searchlabel);
            stationLyt = view.findViewById(R.id.stationLyt);
            favLyt = view.findViewById(R.id.recentLyt);

            recent = view.findViewById(R.id.recentNearList);
            DatabaseOperations databaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));

            // Past bookings supply the entries of the recent list; each booking gives a pickup
            // place and a drop-off place.
            ArrayList<BookingDetailsModel> rcBooking = databaseOperations.getHistoryBookingsDetails();

            LocAndField pickupPlace;
            List<LocAndField> listlocAndFields = new ArrayList<>();
            List<String> addedAddresses = new ArrayList<>();

            // Collect pickup and drop-off addresses of past bookings, skipping repeated addresses
            for (int i = 0; i < rcBooking.size(); i++) {
                // A new LocAndField is made for each endpoint, so entries in the list never share
                // an object.
                pickupPlace = new LocAndField();

                pickupPlace.setField(rcBooking.get(i).getFromAddress());
                pickupPlace.setDoorNo(rcBooking.get(i).getFromAddressDoorNO());
                pickupPlace.setLat(rcBooking.get(i).getPickupLat());
                pickupPlace.setLon(rcBooking.get(i).getPickupLon());

                LocAndField dropPlace = new LocAndField();
                dropPlace.setField(rcBooking.get(i).gettoAddress());
                dropPlace.setDoorNo(rcBooking.get(i).gettoAddressDoorNO());
                dropPlace.setLat(rcBooking.get(i).getDropLat());
                dropPlace.setLon(rcBooking.get(i).getDropLon());

                // For i > 0, an entry is added only when its address text is not already in
                // addedAddresses. Matching is exact and case-sensitive.
                if (i > 0) {

                    if (listlocAndFields.size() == 0)
                        listlocAndFields.add(pickupPlace);

                    if (listlocAndFields.size() > 0 && !addedAddresses.contains(pickupPlace.getField())) {
                        listlocAndFields.add(pickupPlace);
                        addedAddresses.add(pickupPlace.getField());
                    }

                    if (listlocAndFields.size() > 0 && !addedAddresses.contains(dropPlace.getField())) {
                        listlocAndFields.add(dropPlace);
                        addedAddresses.add(dropPlace.getField());
                    }
                } else {
                    // The first booking adds both endpoints unconditionally and seeds
                    // addedAddresses. For bookings A to B and then B to C, the list ends as [A, B,
                    // C] because B is skipped the second time.
                    listlocAndFields.add(pickupPlace);
                    listlocAndFields.add(dropPlace);
                    addedAddresses.add(pickupPlace.getField());
                    addedAddresses.add(dropPlace.getField());
                }
            }

            // With no history the recent list is hidden and only the tabs and search remain.
            if (listlocAndFields.size() == 0) {
                recent.setVisibility(View.GONE);
            } else
                recent.setVisibility(View.VISIBLE);


            // Position indexes listlocAndFields directly, because the adapter below is built over
            // that same list in the same order.
            recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Marks the screen as closing, so a search task that finishes during the
                        // hand-off leaves the lists alone.
                        stopcallbacks = true;
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0, null);
                        // When picking a favourite, the place is compared without regard to case
                        // against the user's saved favourites. For example, "10 High St" matches a
                        // saved "10 high st", and in that case only an error toast is shown.
                        if (showType == 3) {
                            DatabaseOperations databaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
                            ArrayList<LocAndField> locAndFieldArrayList = databaseOperations.getFavAdress(new SharedPrefrenceHelper(getActivity()).getSettingModel().getUserServerID());
                            boolean isAddedBefore = false;
                            for (int i = 0; i < locAndFieldArrayList.size(); i++) {
                                if (locAndFieldArrayList.get(i).getField().toLowerCase().equals(listlocAndFields.get(position).getField().toLowerCase())) {
                                    isAddedBefore = true;
                                    break;
                                }
                            }
                            if (isAddedBefore) {
                                FBToast.errorToast(getActivity(), "This location is already added in your favourites", FBToast.LENGTH_SHORT);
                                return;
                            }
                        }

                        // The branch is chosen by the ShowWhat in effect at click time. An
                        // unmatched value sends nothing and leaves the fragment open.
                        switch (ShowWhat) {
                            case STATIONS:


                                Intent stationIntent = new Intent();
                                stationIntent.putExtra(KEY_RESULT_BOOKING, listlocAndFields.get(position).getField());
                                stationIntent.putExtra(KEY_RESULT_LATITUDE, listlocAndFields.get(position).getLat());
                                stationIntent.putExtra(KEY_RESULT_LONGITUDE, listlocAndFields.get(position).getLon());
                                stationIntent.putExtra("type", showType);
                                if (mListener != null) {
                                    mListener.setResult(stationIntent);
                                }
                                dismiss();
                                break;
                            case AIRPORTS:

                                // For an airport pickup, the FlightNo dialog is shown first, and
                                // the result is sent only from its callback. The airport's address
                                // and coordinates are added to whatever Intent the dialog returns,
                                // or to a new one if it returns null.
                                if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                                    FlightNo frg = new FlightNo();
                                    frg.setOnSetResultListener(new OnSetResult() {
                                        @Override
                                        public void setResult(Intent intent) {
                                            if (intent == null)
                                                intent = new Intent();

                                            intent.putExtra(KEY_RESULT_BOOKING, listlocAndFields.get(position).getField());
                                            intent.putExtra(KEY_RESULT_LATITUDE, listlocAndFields.get(position).getLat());
                                            intent.putExtra(KEY_RESULT_LONGITUDE, listlocAndFields.get(position).getLon());
                                            intent.putExtra("type", showType);

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }
                                    });
                                    frg.show(getFragmentManager(), null);
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra(KEY_RESULT_BOOKING, listlocAndFields.get(position).getField());
                                    intent.putExtra(KEY_RESULT_LATITUDE, listlocAndFields.get(position).getLat());
                                    intent.putExtra(KEY_RESULT_LONGITUDE, listlocAndFields.get(position).getLon());
                                    intent.putExtra("type", showType);
                                    if (mListener != null) {
                                        mListener.setResult(intent);
                                    }
                                    dismiss();
                                }
                                break;
                            case ADDRESS:
                                Intent address = new Intent();
                                // Only entries whose latitude is the text "null" are geocoded,
                                // using the first match the Geocoder returns. If the lookup throws
                                // IOException or finds nothing, the entry keeps "null" coordinates
                                // and is sent that way.
                                if(listlocAndFields.get(position).getLat().equals("null")){
                                    Geocoder geocoder = new Geocoder(getActivity());
                                    String addressNew = listlocAndFields.get(position).getField();
                                    String[] splitArray = addressNew.split("");
                                    Pattern p = Pattern.compile("");
                                    Matcher m = p.matcher(addressNew);
                                    if (m.find() == true) {
                                        List<Address> addressList = null;
                                        try {
                                            addressList = geocoder.getFromLocationName(addressNew.replace(splitArray[0], ""), 1);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        if (addressList != null && !addressList.isEmpty()) {
                                            listlocAndFields.get(position).setLat(addressList.get(0).getLatitude() + "");
                                            listlocAndFields.get(position).setLon(addressList.get(0).getLongitude() + "");
                                        }
                                    }
                                }

                                address.putExtra(KEY_RESULT_BOOKING, listlocAndFields.get(position).getField());
                                address.putExtra(KEY_RESULT_LATITUDE, listlocAndFields.get(position).getLat());
                                address.putExtra(KEY_RESULT_LONGITUDE, listlocAndFields.get(position).getLon());
                                address.putExtra("type", showType);
                                if (mListener != null) {
                                    mListener.setResult(address);
                                }
                                dismiss();
                                break;
                            // Favourites also pass their stored door number under "keyDoorNumber".
                            case FAVOURITES:
                                Intent favourite = new Intent();
                                favourite.putExtra(KEY_RESULT_BOOKING, listlocAndFields.get(position).getField());
                                favourite.putExtra(KEY_RESULT_LATITUDE, listlocAndFields.get(position).getLat());
                                favourite.putExtra(KEY_RESULT_LONGITUDE, listlocAndFields.get(position).getLon());
                                favourite.putExtra("type", showType);
                                favourite.putExtra("keyDoorNumber", listlocAndFields.get(position).getDoorNo());
                                if (mListener != null) {
                                    mListener.setResult(favourite);
                                }
                                dismiss();
                                break;
                            default:

                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The recent-list adapter uses the recent icon and the same list the click handler
            // indexes.
            NewBookingDetailsAdaptor bookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), listlocAndFields, R.drawable.recent);
            recent.setAdapter(bookingDetailsAdaptor);
            addressSearchButn = view.findViewById(R.id.addressSearchButn);
            // This button only checks length. With "Lo" typed, for example, it shows a toast
            // asking for at least three letters.
            addressSearchButn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSearchString.equals("") || mSearchString.length() < 3) {
                        Toast.makeText(getActivity(), "Please enter minimum 3 letters", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });


            // The arguments are read after the listeners above are installed. That is fine because
            // those listeners read ShowWhat and ShowFor only when clicked. getInt returns 0 when
            // "type" is absent, which falls through to the favourite title.
            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);
                showType = getArguments().getInt("type");
            }

            // Missing or empty arguments default to an ADDRESS search for a pickup.
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? ADDRESS : ShowWhat;
            ShowFor = (ShowFor == null || ShowFor.isEmpty()) ? SHOW_FOR_PICKUP : ShowFor;
            TextView setMap = (TextView) view.findViewById(R.id.setMap);
            setMap.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMap();
                }
            });
            // The keyboard is forced open inside post(), so the call runs after the box is
            // attached and has a window token.
            final EditText searchTextBox = (EditText) view.findViewById(R.id.txtSearch);
            searchTextBox.requestFocus();
            searchTextBox.post(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(
                            searchTextBox.getApplicationWindowToken(),
                            InputMethodManager.SHOW_FORCED, 0);
                    searchTextBox.requestFocus();
                }
            });
            searchTextBox.setHint("Search Address");

            // The Address tab starts highlighted to match the recent list shown beneath it.
            addressLyt.setCardBackgroundColor(getResources().getColor(R.color.img_avatar));
            stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
            stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
            airports.setImageDrawable(getResources().getDrawable(R.drawable.airprot_u));
            recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
            // The result list stays hidden until a tab fills it or a search returns results.
            mListView.setVisibility(View.GONE);
            // Returns to the history view: the recent list is shown again, the result list is
            // hidden and ShowWhat goes back to ADDRESS.
            addressLyt.setOnClickListener(new OnClickListener() {
                @SuppressLint("ResourceAsColor")
                @Override
                public void onClick(View v) {
                    mListView.setVisibility(View.GONE);
                    searchTextBox.setHint("Search Address");
                    ShowWhat = ADDRESS;
                    recent.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    addressLyt.setCardBackgroundColor(getResources().getColor(R.color.img_avatar));
                    stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
                    stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                    airports.setImageDrawable(getResources().getDrawable(R.drawable.airprot_u));
                    recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                    searchWhat = 0;
                    searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.address_u));
                }
            });
            // Shows the airports from the pumped data under the "Airports" key, in place of the
            // recent list.
            airportLyt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWhat = 1;
                    searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.airprot_u));
                    List<LocAndField> listLocAndField = expandableListDetail.get("Airports");
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), listLocAndField, R.drawable.airprot_u);
                    ShowWhat = AIRPORTS;
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    recent.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    searchTextBox.setHint("Search Airports");
                    airportLyt.setCardBackgroundColor(getResources().getColor(R.color.img_avatar));
                    stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_u));
                    stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                    airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_s));
                    recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                }
            });
            // Shows the entries under "Favourite Locations". Picking one sends its stored door
            // number through the FAVOURITES branch of onItemClick.
            favLyt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchWhat = 3;
                    searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                    searchTextBox.setHint("Search Favorites");
                    List<LocAndField> listLocAndField = expandableListDetail.get("Favourite Locations");
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), listLocAndField, R.drawable.airprot_u);
                    ShowWhat = FAVOURITES;
                    recent.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    favLyt.setCardBackgroundColor(getResources().getColor(R.color.img_avatar));
                    stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_u));
                    stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                    airports.setImageDrawable(getResources().getDrawable(R.drawable.airprot_u));
                    recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_s));

                }
            });
            // Shows the entries under "Stations". Later picks are sent with only address,
            // coordinates and type.
            stationLyt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                    searchTextBox.setHint("Search Stations");

                    List<LocAndField> listLocAndField = expandableListDetail.get("Stations");
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), listLocAndField, R.drawable.station_u);
                    ShowWhat = STATIONS;
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    searchWhat = 2;
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    recent.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);

                    mNewBookingDetailsAdaptor.notifyDataSetChanged();
                    searchTextBox.setHint("Search Stations");
                    favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    stationLyt.setCardBackgroundColor(getResources().getColor(R.color.img_avatar));
                    addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                    addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_u));
                    stations.setImageDrawable(getResources().getDrawable(R.drawable.station_s));
                    airports.setImageDrawable(getResources().getDrawable(R.drawable.airprot_u));
                    recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                }
            });


            // Focus is requested again after the tabs are set up, so the search box keeps the
            // caret.
            searchTextBox.setFocusableInTouchMode(true);
            searchTextBox.setFocusable(true);

            searchTextBox.requestFocus();

            // Invisible rather than gone, so the layout does not shift when
            // GetAddress.onPreExecute shows it.
            searchProgress = (ProgressBar) view.findViewById(R.id.searchProgress);
            searchProgress.setVisibility(View.INVISIBLE);

            // The title depends only on showType.
            if (showType == 1) {
                ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Home Address");
            } else if (showType == 2) {
                ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Work Location");
            } else {
                ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Favourite Location");
            }
            // This hint replaces the earlier ones and follows the resolved category, for example
            // "Search Address".
            searchTextBox.setHint("Search " + ShowWhat);
            filterGrp = ((RadioGroup) view.findViewById(R.id.filterGrp));
            // Switches the SOAP method between street and nearby-place search and forces ShowWhat
            // to "Address". If the box already holds three or more characters, the search is
            // re-run through the same one-second delay; otherwise any pending search is cancelled
            // and the result list is hidden. Exceptions are swallowed.
            filterGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    try {
                        String search = searchTextBox.getText().toString();
                        if (checkedId == R.id.streetRadio) {
                            searchTextBox.setHint("Search Address");
                            METHOD_NAME = "GetAddressByPAF";
                            ShowWhat = "Address";


                            if (search == null || search.length() < 3) {
                                mHandler.removeCallbacks(mRunnable);
                                if (mListView.getVisibility() == View.VISIBLE) {
                                    mListView.setVisibility(View.GONE);
                                }
                                return;
                            }

                            searchString = search;
                            mSearchString = search;
                            // Old results are cleared at once, so the previous method's answers
                            // are not shown while the new search waits.
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            // The running flag is cleared so that mRunnable is free to start a
                            // task for the new method.
                            isRunningGetAddress=false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE) {
                                expandableListView.setVisibility(View.GONE);
                            }
                        } else {
                            METHOD_NAME = "GetNearByPlaces";
                            searchTextBox.setHint("Search Places");
                            ShowWhat = "Address";


                            if (search == null || search.length() < 3) {
                                mHandler.removeCallbacks(mRunnable);
                                if (mListView.getVisibility() == View.VISIBLE) {
                                    mListView.setVisibility(View.GONE);
                                }
                                return;
                            }

                            searchString = search;
                            mSearchString = search;
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            isRunningGetAddress=false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE) {
                                expandableListView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // Picks the adapter shown first in the result list. The airports and favourites modes
            // also hide the search box and its button, so the user can only pick from the list.
            switch (ShowWhat) {
                case AIRPORTS:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);

                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new AddressesDatabase(getActivity()).getAirports(), R.drawable.searchpin);
                    break;
                case FAVOURITES:
                    searchTextBox.setVisibility(View.GONE);
                    addressSearchButn.setVisibility(View.GONE);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getFavAdress(""), R.drawable.favourites);
                    break;
                case STATIONS:
                    // With isAddress false, GetAddress shows station results without comparing
                    // them to the current text.
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getStations(), R.drawable.searchpin);
                    break;
                default:
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<LocAndField>(), R.drawable.searchpin);
                    break;
            }

            // These three listeners are the interface methods defined further down in this class.
            searchTextBox.addTextChangedListener(this);
            mListView.setOnItemClickListener(this);
            view.findViewById(R.id.imgBack).setOnClickListener(this);

            // Every switch branch assigns the adapter; the check only guards against a null value.
            if (mNewBookingDetailsAdaptor != null) {
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }

            expandableListView = view.findViewById(R.id.expandableListView);
            // Devices before API 18 use setIndicatorBounds and later ones the relative form. Both
            // place the group indicator between 35 and 5 dp in from the list's width. At a density
            // of 2, for example, that is 70 and 10 pixels.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                expandableListView.setIndicatorBounds(expandableListView.getWidth() - getPixelsFromDips(35), expandableListView.getWidth() - getPixelsFromDips(5));
            } else {
                expandableListView.setIndicatorBoundsRelative(expandableListView.getWidth() - getPixelsFromDips(35), expandableListView.getWidth() - getPixelsFromDips(5));
            }


            // Titles follow the TreeMap's key order. The group positions used in the listeners
            // below are indexes into this list.
            expandableListTitle = new ArrayList(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);
            // Expanding group 2 loads nearby places for the current GPS position; a latitude of
            // exactly 0 is treated as no fix and loads nothing. Expanding group 0 switches
            // ShowWhat to AIRPORTS.
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition == 2) {
                        GPSTracker gpsTracker = new GPSTracker(getActivity());
                        if (gpsTracker.getLatitude() != 0) {
                            GetNearByLocations getNearByLocations = new GetNearByLocations(getActivity());
                            getNearByLocations.execute(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                        }
                    } else if(groupPosition == 0){
                        ShowWhat = AIRPORTS;
                    }

                }
            });


            // Collapsing a group changes no state.
            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });
            // Children of group 0 are handled like airports: for a pickup the FlightNo dialog runs
            // first, and that path alone adds "keyAddressType". Every child sends the sub-address
            // as its own extra and appends it to the address text unless it is null, empty or
            // "null". For example, name "X" and sub-address "Y" give "X Y".
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    if (groupPosition == 0) {
                        if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                            FlightNo frg = new FlightNo();
                            frg.setOnSetResultListener(new OnSetResult() {
                                @Override
                                public void setResult(Intent intent) {
                                    if (intent == null)
                                        intent = new Intent();


                                    String subtitle = expandableListDetail.get(
                                            expandableListTitle.get(groupPosition)).get(
                                            childPosition).getSubAddress();
                                    if (subtitle == null || subtitle.equals("") || subtitle.equals("null")) {


                                        intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                                expandableListTitle.get(groupPosition)).get(
                                                childPosition).getField());
                                    } else {
                                        intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                                expandableListTitle.get(groupPosition)).get(
                                                childPosition).getField() + " " + subtitle);
                                    }

                                    intent.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(
                                            expandableListTitle.get(groupPosition)).get(
                                            childPosition).getLat());

                                    intent.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(
                                            expandableListTitle.get(groupPosition)).get(
                                            childPosition).getLon());

                                    intent.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(
                                            expandableListTitle.get(groupPosition)).get(
                                            childPosition).getSubAddress());
                                    intent.putExtra("keyAddressType", "Airports");

                                    if (mListener != null) {
                                        mListener.setResult(intent);
                                    }
                                    dismiss();
                                }
                            });
                            frg.show(getFragmentManager(), null);
                        } else {
                            Intent intent = new Intent();


                            String subtitle = expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getSubAddress();
                            if (subtitle == null || subtitle.equals("") || subtitle.equals("null")) {


                                intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                        expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField());
                            } else {
                                intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                        expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField() + " " + subtitle);
                            }

                            intent.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getLat());

                            intent.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getLon());

                            intent.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getSubAddress());

                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();
                        }
                    } else {
                        Intent intent = new Intent();


                        String subtitle = expandableListDetail.get(
                                expandableListTitle.get(groupPosition)).get(
                                childPosition).getSubAddress();
                        if (subtitle == null || subtitle.equals("") || subtitle.equals("null")) {


                            intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getField());
                        } else {
                            intent.putExtra(KEY_RESULT_BOOKING, expandableListDetail.get(
                                    expandableListTitle.get(groupPosition)).get(
                                    childPosition).getField() + " " + subtitle);
                        }

                        intent.putExtra(KEY_RESULT_LATITUDE, expandableListDetail.get(
                                expandableListTitle.get(groupPosition)).get(
                                childPosition).getLat());

                        intent.putExtra(KEY_RESULT_LONGITUDE, expandableListDetail.get(
                                expandableListTitle.get(groupPosition)).get(
                                childPosition).getLon());

                        intent.putExtra(KEY_RESULT_subAddress, expandableListDetail.get(
                                expandableListTitle.get(groupPosition)).get(
                                childPosition).getSubAddress());

                        if (mListener != null) {
                            mListener.setResult(intent);
                        }
                        dismiss();
                    }
                    // Returns false whether or not a result was sent.
                    return false;
                }
            });

            // The root view consumes every touch, so taps do not fall through to views drawn
            // beneath this fragment.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setResult(Intent result) {
        String  address = result.getStringExtra(KEY_RESULT_BOOKING);
        String  lat     = result.getStringExtra(KEY_RESULT_LATITUDE);
        String  lon     = result.getStringExtra(KEY_RESULT_LONGITUDE);
        Intent  intent  = new Intent();
        intent.putExtra(KEY_RESULT_BOOKING, address);
        intent.putExtra(KEY_RESULT_LATITUDE, lat);
        intent.putExtra(KEY_RESULT_LONGITUDE, lon);
        intent.putExtra("type", result.getIntExtra("type", 1));
        if (mListener != null) {
            mListener.setResult(intent);
        }
        dismiss();
    }

    /**
     * Must be called before the user picks a place, or the choice is dropped when the fragment
     * closes.
     */
    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        Log.e("STRING", "STRING IS " + s.toString());
        if (s.toString().length() >= 3) {
            // Clears any earlier stop so the coming task may update the list.
            stopcallbacks = false;
            searchString = s.toString();
            mSearchString = s.toString();


            mHandler.removeCallbacks(mRunnable);
            isRunningGetAddress=false;
            mHandler.postDelayed(mRunnable, 1000);
            // Header sections are hidden only when the grouped list is still visible, so this
            // happens once per search session.
            if (expandableListView.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
                homeLyt.setVisibility(View.GONE);
                selectorLyt.setVisibility(View.GONE);
            }
        } else {
            mHandler.removeCallbacks(mRunnable);
            if (mListView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
        }
        stopcallbacks = true;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0, null);
            // Same case-insensitive duplicate check as on the recent list, here against the
            // adapter's item.
            if (showType == 3) {
                DatabaseOperations databaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
                ArrayList<LocAndField> locAndFieldArrayList = databaseOperations.getFavAdress(new SharedPrefrenceHelper(getActivity()).getSettingModel().getUserServerID());
                boolean isAddedBefore = false;
                for (int i = 0; i < locAndFieldArrayList.size(); i++) {
                    if (locAndFieldArrayList.get(i).getField().toLowerCase().equals(mNewBookingDetailsAdaptor.getItem(position).getField().toLowerCase())) {
                        isAddedBefore = true;
                        break;
                    }
                }
                if (isAddedBefore) {
                    FBToast.errorToast(getActivity(), "This location is already added in your favourites", FBToast.LENGTH_SHORT);
                    return;
                }
            }

            switch (ShowWhat) {
                case STATIONS:


                    Intent stationIntent = new Intent();
                    stationIntent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    stationIntent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    stationIntent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                    stationIntent.putExtra("type", showType);
                    if (mListener != null) {
                        mListener.setResult(stationIntent);
                    }
                    dismiss();
                    break;
                case AIRPORTS:

                    if (ShowFor.equals(SHOW_FOR_PICKUP)) {
                        FlightNo frg = new FlightNo();
                        frg.setOnSetResultListener(new OnSetResult() {
                            @Override
                            public void setResult(Intent intent) {
                                if (intent == null)
                                    intent = new Intent();
                                intent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                                intent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                                intent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                                intent.putExtra("type", showType);
                                if (mListener != null) {
                                    mListener.setResult(intent);
                                }
                                dismiss();
                            }
                        });
                        frg.show(getFragmentManager(), null);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                        intent.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                        intent.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                        intent.putExtra("type", showType);
                        if (mListener != null) {
                            mListener.setResult(intent);
                        }
                        dismiss();
                    }
                    break;
                case ADDRESS:
                    if (showType == 3) {
                        // The label dialog sends nothing when cancelled. Confirming geocodes the
                        // place if needed and sends the typed text as "keyDoorNumber".
                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 6);
                        pDialog.setTitleText("Add Location Label")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done")
                                .setCancelText("Cancel").
                                showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }

                                    // The text the user typed into the dialog arrives here as
                                    // inputString.
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog, String inputString) {
                                        sDialog.dismissWithAnimation();


                                        Intent address = new Intent();
                                        // The geocoding rule is the same as for recent places:
                                        // only a latitude of "null" triggers a lookup, and the
                                        // first match updates the adapter item in place.
                                        if(mNewBookingDetailsAdaptor.getItem(position).getLat().equals("null")){
                                            Geocoder geocoder = new Geocoder(getActivity());
                                            String addressNew = mNewBookingDetailsAdaptor.getItem(position).getField();
                                            String[] splitArray = addressNew.split("");
                                            Pattern p = Pattern.compile("");
                                            Matcher m = p.matcher(addressNew);
                                            if (m.find() == true) {
                                                List<Address> addressList = null;
                                                try {
                                                    addressList = geocoder.getFromLocationName(addressNew.replace(splitArray[0], ""), 1);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                if (addressList != null && !addressList.isEmpty()) {
                                                    mNewBookingDetailsAdaptor.getItem(position).setLat(addressList.get(0).getLatitude() + "");
                                                    mNewBookingDetailsAdaptor.getItem(position).setLon(addressList.get(0).getLongitude() + "");
                                                }
                                            }
                                        }
                                        address.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                                        address.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                                        address.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                                        address.putExtra("type", showType);
                                        address.putExtra("keyDoorNumber", inputString);
                                        if (mListener != null) {
                                            mListener.setResult(address);
                                        }
                                        dismiss();
                                    }

                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog, String inputString) {

                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Cancelling only closes the dialog and leaves the
                                        // fragment open.
                                        sDialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        // Other ADDRESS picks skip the dialog and send no door number.
                        Intent address = new Intent();
                        if(mNewBookingDetailsAdaptor.getItem(position).getLat().equals("null")){
                            Geocoder geocoder = new Geocoder(getActivity());
                            String addressNew = mNewBookingDetailsAdaptor.getItem(position).getField();
                            String[] splitArray = addressNew.split("");
                            Pattern p = Pattern.compile("");
                            Matcher m = p.matcher(addressNew);
                            if (m.find() == true) {
                                List<Address> addressList = null;
                                try {
                                    addressList = geocoder.getFromLocationName(addressNew.replace(splitArray[0], ""), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                if (addressList != null && !addressList.isEmpty()) {
                                    mNewBookingDetailsAdaptor.getItem(position).setLat(addressList.get(0).getLatitude() + "");
                                    mNewBookingDetailsAdaptor.getItem(position).setLon(addressList.get(0).getLongitude() + "");
                                }
                            }
                        }
                        address.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                        address.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                        address.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                        address.putExtra("type", showType);
                        if (mListener != null) {
                            mListener.setResult(address);
                        }
                        dismiss();
                    }
                    break;
                // Favourites carry their stored door number, as on the recent list.
                case FAVOURITES:
                    Intent favourite = new Intent();
                    favourite.putExtra(KEY_RESULT_BOOKING, mNewBookingDetailsAdaptor.getItem(position).getField());
                    favourite.putExtra(KEY_RESULT_LATITUDE, mNewBookingDetailsAdaptor.getItem(position).getLat());
                    favourite.putExtra(KEY_RESULT_LONGITUDE, mNewBookingDetailsAdaptor.getItem(position).getLon());
                    favourite.putExtra("type", showType);
                    favourite.putExtra("keyDoorNumber", mNewBookingDetailsAdaptor.getItem(position).getDoorNo());
                    if (mListener != null) {
                        mListener.setResult(favourite);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs one search off the main thread and fills mListView with the result on completion.
     * ADDRESS searches go to the SOAP service; the other categories search the local database.
     */
    private class GetAddress extends AsyncTask<String, Void, List<LocAndField>> {

        private ProgressDialog mProgressDialog;
        /**
         * Copied from the outer field at construction, so each task keeps the mode it was started
         * with.
         */
        private boolean isAddress = true;
        /**
         * The text this task searched for. onPostExecute compares it with searchString to drop
         * replies for text the user has since changed.
         */
        String tempSearchString;

        public GetAddress(boolean isAddress) {
            this.isAddress = isAddress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                searchProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRunningGetAddress=true;
        }

        @Override
        protected void onPostExecute(final List<LocAndField> result) {
            super.onPostExecute(result);
            if(stopcallbacks){
                return;
            }
            try {

                // An empty reply for the current text only hides the spinner; rows already shown
                // stay in place.
                if (result != null && result.size() <= 0 && searchString.equals(tempSearchString) && isAddress) {
                    searchProgress.setVisibility(View.INVISIBLE);
                    isRunningGetAddress=false;
                } else if (result != null && result.size() > 0) {

                    // Stale-reply check: if the user typed "Lond" while the task for "Lon" ran,
                    // the "Lon" rows are discarded. isRunningGetAddress then stays true, and only
                    // afterTextChanged or the radio listener, which both clear it, start the next
                    // search.
                    if (searchString.equals(tempSearchString) && isAddress) {
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), result, R.drawable.searchpin);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                        mNewBookingDetailsAdaptor.notifyDataSetChanged();

                        if (mListView.getVisibility() == View.GONE) {
                            mListView.setVisibility(View.VISIBLE);
                        }

                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                        }
                        // A shown result replaces the header sections entirely; only the list
                        // remains.
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                        searchProgress.setVisibility(View.INVISIBLE);
                        isRunningGetAddress=false;
                    } else if(!isAddress){
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), result, R.drawable.searchpin);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                        mNewBookingDetailsAdaptor.notifyDataSetChanged();
                        searchProgress.setVisibility(View.INVISIBLE);
                        isRunningGetAddress=false;
                    }
                } else {
                    searchProgress.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopcallbacks=false;
            }
            stopcallbacks=false;
        }

        @Override
        protected List<LocAndField> doInBackground(final String... params) {
            try {
                String address = params[0];
                tempSearchString = address;
                if (ShowWhat.equals(ADDRESS)) {
                    ArrayList<LocAndField> addressModels = new ArrayList<LocAndField>();
                    if (!addressModels.isEmpty()) {
                        return addressModels;
                    }
                    String response = "";
                    try {
                        // The nearby-place request sends a position from InitializeAppDb and a
                        // fixed radius of 30 miles; the other method sends a location type of
                        // "Address". Both send the client id, the keyword and a hash key.
                        if(METHOD_NAME.equals("GetNearByPlaces")) {

                            response = new SoapHelper.Builder(2, getActivity())
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                    .addProperty("keyword", address, PropertyInfo.STRING_CLASS)
                                    .addProperty("lat", InitializeAppDb.LAT, PropertyInfo.STRING_CLASS)
                                    .addProperty("lng", InitializeAppDb.LNG, PropertyInfo.STRING_CLASS)
                                    .addProperty("apiKey", CommonVariables.GOOGLE_API_KEY, PropertyInfo.STRING_CLASS)
                                    .addProperty("radiusInMiles", "30.00", PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                        } else{
                            response = new SoapHelper.Builder(2, getActivity())
                                    .setMethodName(METHOD_NAME, true)
                                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                                    .addProperty("keyword", address, PropertyInfo.STRING_CLASS)
                                    .addProperty("locationType", "Address", PropertyInfo.STRING_CLASS)
                                    .addProperty("hashKey", CommonVariables.clientid + "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                                    .getResponse();
                        }


                        // The reply is a JSON object; "Data" holds a JSON array encoded as a
                        // string, and it is read only when "HasError" is false.
                        if (response != null && !response.isEmpty()) {
                            JSONObject jsonObject = new JSONObject(response);

                            if (!jsonObject.getBoolean("HasError")) {
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("Data"));
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    // Entries whose latitude is missing as text ("null") are
                                    // dropped. A missing key throws JSONException, which the outer
                                    // catch prints, returning only the entries parsed so far.
                                    if(object.getString("Latitude") != null && !object.getString("Latitude").equals("null")) {
                                        String fullLocation = object.getString("FullLocationName");
                                        Log.e("BOOKING", "address" + fullLocation);
                                        Log.e("BOOKING", "address" + object.getString("Latitude"));
                                        Log.e("BOOKING", "address" + object.getString("Longitude"));

                                        LocAndField locAndField = new LocAndField();
                                        locAndField.setField(fullLocation);
                                        locAndField.setLat(object.getString("Latitude"));
                                        locAndField.setLon(object.getString("Longitude"));

                                        addressModels.add(locAndField);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return addressModels;
                } else {
                    if (ShowWhat.equals(AIRPORTS)) {
                        return dbhelper.SearchAirports(address);
                    } else if (ShowWhat.equals(STATIONS)) {
                        return mDatabaseOperations.SearchStations(address);
                    } else if (ShowWhat.equals(FAVOURITES)) {
                        return mDatabaseOperations.searchFav(address);
                    }
                }
            } catch (Exception e) {
                // Any exception yields null, which onPostExecute treats as "hide the spinner
                // only".
                e.printStackTrace();
                return null;
            }

            // A ShowWhat outside the four categories also returns null.
            return null;
        }
    }

    /**
     * Closing means popping the fragment manager's back stack, so this fragment must have been
     * added with a back-stack entry.
     */
    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, 35 dp at a density
     * of 1.5 gives 52.5 + 0.5 = 53.
     */
    public int getPixelsFromDips(float dips) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    ImageView addressSearchButn;

    RadioGroup filterGrp;

    /**
     * Opens the map picker with the current showType. Request code 1132 must match the check in
     * onActivityResult, and any exception while starting it is ignored.
     */
    private void gotoMap() {
        Intent intent = new Intent(getActivity(), HomeSelection.class);

        intent.putExtra("type", showType);
        try {
            startActivityForResult(intent, 1132);
            Animatoo.animateSlideLeft(getActivity());
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1132 && resultCode == Activity.RESULT_OK) {
            String address = data.getStringExtra(KEY_RESULT_BOOKING);
            String lat = String.valueOf(data.getDoubleExtra(KEY_RESULT_LATITUDE, 0.0));
            String lon = String.valueOf(data.getDoubleExtra(KEY_RESULT_LONGITUDE, 0.0));
            String doorNumber = data.getStringExtra("keyDoorNumber");
            if (doorNumber == null) {
                doorNumber = "";
            }
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_BOOKING, address);
            intent.putExtra(KEY_RESULT_LATITUDE, lat);
            intent.putExtra(KEY_RESULT_LONGITUDE, lon);
            intent.putExtra("keyDoorNumber", doorNumber);
            intent.putExtra("type", data.getIntExtra("type", 1));
            if (mListener != null) {
                mListener.setResult(intent);
            }
            dismiss();
        }
    }

    /**
     * Fetches nearby places for the GPS position through the Places nearby-search endpoint and
     * adds them to the grouped list. A blocking progress dialog stays up until the reply is
     * handled.
     */
    class GetNearByLocations extends AsyncTask<String, Void, String> {

        /**
         * Query pieces joined in doInBackground; the search radius is fixed at 1000 metres.
         */
        private final String GOOGLE_BASE_URL = CommonVariables.GOOGLE_URL + "place/nearbysearch/json?";
        private static final String GOOGLE_PARAM_LOCATION = "location=";
        private static final String GOOGLE_PARAM_RADIUS = "&radius=1000&sensor=true";
        private static final String GOOGLE_PARAM_WAYPOINTS = "waypoints=";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private GoogleMap mMapDirections;

        private ProgressDialog mDialog;

        private ArrayList<LatLng> mViaPoints;
        private boolean isTracking;

        private Context mContext;

        public GetNearByLocations(final Context context) {
            // The context is used for the progress dialog and the error toast.
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Getting Nearby Locations");
                mDialog.setMessage("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if(stopcallbacks){
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return;
            }
            try {
                if (result != null && !result.isEmpty()) {
                    try {
                        ArrayList<LocAndField> locAndFields = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("results");
                        // Parsing starts at index 1, so the first entry of "results" is never
                        // added. Each place gives its name as the address, its vicinity as the
                        // sub-address and its geometry location as the coordinates.
                        for (int i=1; i<jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            JSONObject geometry = object.getJSONObject("geometry");
                            JSONObject location = geometry.getJSONObject("location");

                            LocAndField locAndField =new LocAndField();
                            locAndField.setLat(location.getString("lat"));
                            locAndField.setLon(location.getString("lng"));
                            locAndField.setField(object.getString("name"));
                            locAndField.setSubAddress(object.getString("vicinity"));

                            locAndFields.add(locAndField);
                        }

                        // The parsed places are handed to the expandable adapter; a JSONException
                        // part-way through skips this step entirely.
                        expandableListAdapter.addNearBy(locAndFields);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(mContext, "Problem in connection to Google. Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
                stopcallbacks=false;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopcallbacks=false;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(GOOGLE_BASE_URL);

            // Latitude and Longitude of current position
            String location;
            location = params[0] + "," + params[1];
            urlBuilder.append(GOOGLE_PARAM_LOCATION + location);

            urlBuilder.append("&" + GOOGLE_PARAM_RADIUS);

            // Key
            urlBuilder.append("&" + GOOGLE_PARAM_APIKEY + CommonVariables.GOOGLE_API_KEY);

            // Replace blank spaces
            String urlString = urlBuilder.toString().replace(" ", "+");

            try {
                // The whole body is read line by line, and each line is followed by a newline.
                URL url = new URL(urlString);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                InputStream in = connection.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder builder = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }

                return builder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
