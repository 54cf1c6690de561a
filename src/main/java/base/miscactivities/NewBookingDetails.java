/*
 * Lets the user choose a pickup, drop-off or via location and hands the choice back as an Intent.
 * Sources are typed search, past bookings, saved home and work addresses, favourites, airports,
 * stations, stores and nearby places. onCreateView reads the mode from the arguments, builds a
 * recent list from booking history, and wires tab cards that swap adapters on one ListView and set
 * ShowWhat. ShowWhat is the shared field that decides how searches and taps are handled. Typing
 * three or more characters starts a debounced GetAddress task, while other AsyncTasks fetch
 * airports, stations, stores and nearby places and cache them. Each pick puts "result", "lat" and
 * "lon" extras on an Intent, gives it to the listener from setOnSetListener, then pops the back
 * stack.
 */
package base.miscactivities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.ExpandableListDataPump;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.Editable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import base.miscutilities.GPSTracker;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The fragment is its own TextWatcher, the click handler for the back arrow and choose-from-map,
 * the item listener for the search results list, and an OnSetResult receiver. As receiver it is
 * handed to NewHomeSelect by ShowDialog, so its own setResult stores home, work or favourite
 * addresses rather than returning a pick to the caller.
 */
public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {


    /**
     * These are the extra names of the returned Intent. The pick handlers below write the same
     * names as literal strings ("result", "lat", "lon", "subAddress") instead of using these
     * constants, so a rename has to change both places or receivers will read missing extras.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";
    public static final String KEY_RESULT_subAddress = "subAddress";


    /**
     * These are values of ShowWhat that the switch in onCreateView matches. The tab handlers,
     * afterTextChanged, GetAddress and both click handlers compare ShowWhat against the same text
     * written as literals, so the constant and every literal must stay identical.
     */
    public static final String FAVOURITES = "Favourites";
    public static final String AIRPORTS = "Airports";
    public static final String ADDRESS = "Address";
    private TextView plactxt, worktxt, hometxt, addFavourites, addWork, addHome;
    private ImageView delhome, delwork, recents, places;

    /**
     * homelyt2 and worklyt are the rows showing a saved home or work address, and addHome and
     * addWork are the buttons shown instead when none is saved. homeLyt is the block holding them.
     * selectorLyt holds the tab cards and is hidden while search results fill the screen.
     */
    private LinearLayout selectorLyt, homelyt2, worklyt, homeLyt;
    private AddressesDatabase dbhelper;
    /**
     * These are the tab cards. Each tab handler paints its own card with footerBack and every
     * other card app_white, and swaps the icons to their _s or _u drawables, so a new tab has to
     * repaint all of them.
     */
    private CardView placeLyt, airportLyt, addressLyt, stationLyt, favLyt, storeLyt, recentLyt;
    private ImageView addressess, addressSearchButn, stations, fav_icon, stores, airports, searchlabel;
    /**
     * Holds recent locations built from booking history in onCreateView. The recent list's click
     * handler indexes into it by position, so it must keep the same order as the adapter given to
     * the recent ListView.
     */
    List<LocAndField> savedList;


    // Adapter
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;


    /**
     * These are argument keys read in onCreateView. ShowWhat picks the first list shown and
     * defaults to "Address". ShowFor tells a pickup from a drop and defaults to "Pickup". Only
     * pickups get the flight-number, door-number or notes prompts.
     */
    public static final String KEY_SHOW_FOR = "ShowFor";
    public static final String KEY_SHOW_WHAT = "ActivityString";
    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";
    public static final String SHOW_FOR_PICKUP = "Pickup";
    public static final String SHOW_FOR_DROPOFF = "Drop";


    /**
     * KEY_RESELECT fills reselectType. "1", "2" and "3" switch on reselect mode with pickup,
     * drop-off or via titles. Any other string is kept as it is and only compared later, such as
     * "2133" and "5342", which open the via-details prompts. KEY_Via_Detail matches the "vianame"
     * extra those prompts return.
     */
    public static final String KEY_RESELECT = "AddressReselect";
    public static final String KEY_Via_Detail = "vianame";

    /**
     * Used only to debounce searches. Every search trigger removes mRunnable and posts it again
     * 1000 ms later, so only the last text typed within a second starts a GetAddress task.
     */
    private Handler mHandler;
    private RadioGroup filterGrp;

    /**
     * Receives every pick. Each pick path calls it only when it is non-null and then dismisses
     * anyway.
     */
    private OnSetResult mListener;
    /**
     * mListView shows search results and the tab lists, while recent shows the recent locations
     * built from booking history. The two are shown and hidden against each other by the tab
     * handlers and afterTextChanged.
     */
    private ListView mListView, recent;
    /**
     * ShowWhat is the current list type, shared by every handler and background task: it picks the
     * adapter, the search path in GetAddress and the branch taken in both click handlers. ShowFor
     * is "Pickup" or another value and gates the pickup-only prompts.
     */
    private String ShowWhat, ShowFor;
    /**
     * Names the SOAP method that GetAddress calls. The address tab sets GetLocationData, the
     * street radio sets GetAddressByPAF, and the places tab or the other radio sets
     * GetNearByPlaces. For GetNearByPlaces, GetAddress makes no server call and returns an empty
     * list.
     */
    private String METHOD_NAME = "GetLocationData";
    private EditText searchTextBox;
    private String searchString;
    private ProgressBar searchProgress;
    private TextView listhead, notfound;
    private int searchWhat = 0;
    /**
     * searchString and mSearchString are always set together to the latest text of three or more
     * characters. mRunnable searches mSearchString. GetAddress compares its own copy of the text
     * with searchString so it can drop results for text that has changed since it started.
     */
    private String mSearchString = "";
    /**
     * Sent as locationType to the server. The places tab sets "place", and an address-mode search
     * resets it to "Address". After each server call in GetAddress, GetAirports or GetStations it
     * becomes empty, and only then does GetAddress show its "No Matched Found" toast.
     */
    private String locType = "Address";
    /**
     * Starts as "1", but reselectAddress stays false unless arguments are present. When arguments
     * exist, onCreateView overwrites it from KEY_RESELECT with "" as the default, so it is never
     * null after that.
     */
    private String reselectType = "1";
    /**
     * False only when onCreateView opens on the stations list. Each GetAddress task copies the
     * value when it is created, and its onPostExecute uses it to show results even when the search
     * text has changed meanwhile.
     */
    private boolean isAddress = true;
    /**
     * GetAddress.onPreExecute sets it true, so mRunnable skips starting a new task while one runs.
     * Every new search trigger sets it back to false first, so fresh text can start a second task;
     * the stale-text check in onPostExecute then keeps the first task's results off the screen.
     */
    private boolean isRunningGetAddress = false;
    /**
     * Set in onCreateView: true when KEY_RESELECT is "1", "2" or "3", false otherwise. It is
     * public and is not read by anything else in this class.
     */
    public boolean reselectAddress = false;

    /**
     * Default preferences holding the server settings read in onCreate and the isAirportLoaded,
     * isStationLoaded and isStoreLoaded flags. Each flag stays "0" until a fetch succeeds, and it
     * decides whether a tab click fetches from the server or reads the database.
     */
    private SharedPreferences sp;

    private CustomExpandableListAdapter expandableListAdapter;
    /**
     * Grouped lists from ExpandableListDataPump, keyed by title. A TreeMap returns its keys in
     * sorted order and expandableListTitle copies that order, so the group positions 0 and 2
     * tested by the expand and child listeners are positions in sorted title order.
     */
    private TreeMap<String, List<LocAndField>> expandableListDetail;
    private List<String> expandableListTitle;


    private ExpandableListView expandableListView;

    private DatabaseOperations mDatabaseOperations;
    private SharedPrefrenceHelper sharedPrefrenceHelper;
    /**
     * Settings loaded once in onCreate. Its server id selects the current user's favourites for
     * loading, searching and inserting in the database.
     */
    SettingsModel userModel;
    public static final String KEY_OFFICE = "key_office";
    public static final String KEY_HOME = "key_home";
    /**
     * Saved work and home addresses, loaded in onCreateView from preferences and replaced in
     * setResult when the user adds one. The home and work row click handlers read their first
     * address line and coordinates.
     */
    AddressModel workAddress;
    AddressModel homeAddress;
    /**
     * Set true when a home or work row is picked or back is pressed. The onPostExecute methods of
     * the AsyncTasks check it first and return at once, so a task finishing while the fragment is
     * leaving does not update its views.
     */
    boolean stopcallbacks = false;

    // Starts an address lookup for the current search text unless one is already running
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            }
        }
    };
    /**
     * Copy of the last nearby results, cleared and refilled in GetNearByLocations.onPostExecute.
     * When ShowWhat is "Nearby", afterTextChanged restores the list from it once the text falls
     * under three characters.
     */
    ArrayList<LocAndField> tempNearby = new ArrayList<>();

    /**
     * ShowWhat values for the store, nearby and station lists. Of these three, only STATIONS is
     * used as a case in onCreateView's switch; the others are compared through matching literals.
     */
    public static final String Stores = "Stores";
    public static final String Nearby = "Nearby";
    public static final String STATIONS = "Stations";


    /**
     * When the activity has a focused view, clears focus from the search box and asks the window
     * to keep the soft keyboard hidden. Any exception, including one from a missing activity, is
     * swallowed so pausing never fails here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if(getActivity().getCurrentFocus()!=null) {
                searchTextBox.clearFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        }catch (Exception e){

        }
    }

    /**
     * Opens the database helpers and the main-thread handler, and loads settings into static
     * fields before any view exists. Clientip, googlemapkey, BaseLat and BaseLng go from
     * preferences into CommonVariables and InitializeAppDb. The SOAP tasks and the nearby search
     * read those fields later; a missing key gives an empty string.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        // Created while onCreate runs on the main thread, so the Handler binds to the main looper.
        // Posted search runnables therefore run on the main thread, where they may start
        // AsyncTasks and touch views.
        mHandler = new Handler();
        sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
        userModel = sharedPrefrenceHelper.getSettingModel();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        CommonVariables.Clientip = sp.getString("Clientip", "");
        CommonVariables.GOOGLE_API_KEY = sp.getString("googlemapkey", "");
        InitializeAppDb.LAT=sp.getString("BaseLat", "");
        InitializeAppDb.LNG=sp.getString("BaseLng", "");

    }


    /**
     * Inflates the layout, fills the home, work and recent rows, reads the arguments, picks the
     * first list from ShowWhat and attaches the listeners. Any exception during this set-up is
     * printed, the fragment pops itself through dismiss, and the superclass view is returned
     * instead of the inflated one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view;
            view = inflater.inflate(R.layout.activity_newbooking_detail, container, false);
            init(view);
            // Loaded before the arguments are read, because the expandable list set up below and
            // the short-text fallbacks in the tab handlers and afterTextChanged all take lists
            // from this map.
            expandableListDetail = new ExpandableListDataPump(getActivity()).getData();
            // Saved addresses come from SharedPrefrenceHelper under key_office and key_home, the
            // same keys that setResult writes and the delete confirmations remove.
            workAddress = sharedPrefrenceHelper.getAddressModel(KEY_OFFICE);
            homeAddress = sharedPrefrenceHelper.getAddressModel(KEY_HOME);

            // When a home or work address exists, its add button is hidden and its row shows the
            // first address line as stored. Otherwise the layout's own visibility stays.
            if(homeAddress!=null && !homeAddress.equals("null"))
            {
                addHome.setVisibility(View.GONE);
                homelyt2.setVisibility(View.VISIBLE);
                hometxt.setText(homeAddress.address.getAddressLine(0));
            }
            if(workAddress!=null && !workAddress.equals("null"))
            {
                addWork.setVisibility(View.GONE);
                worklyt.setVisibility(View.VISIBLE);
                worktxt.setText(workAddress.address.getAddressLine(0));
            }

            // Builds the recent list from past bookings. Each booking yields a pickup entry and a
            // drop entry carrying text, door number, coordinates and address type, so the recent
            // click handler can return them without a new lookup.
            ArrayList<BookingDetailsModel> bookingList = new DatabaseOperations(new DatabaseHelper(getActivity())).getHistoryBookingsDetails();

             savedList = new ArrayList<>();
            LocAndField pickupAddressLf;
            List<String> listNames = new ArrayList<>();

            // Example: bookings A to B, B to C and A to C give A and B from the first. The second
            // adds C, since B is already in listNames, and the third adds nothing. Only the first
            // booking's pair is added without a name check, so if its pickup and drop text match,
            // that text appears twice.
            for (int i=0;i<bookingList.size();i++){

                pickupAddressLf = new LocAndField();
                pickupAddressLf.setField(bookingList.get(i).getFromAddress());
                pickupAddressLf.setDoorNo(bookingList.get(i).getFromAddressDoorNO());
                pickupAddressLf.setLat(bookingList.get(i).getPickupLat());
                pickupAddressLf.setLon(bookingList.get(i).getPickupLon());
                pickupAddressLf.setAddressType(bookingList.get(i).getFromAddressType());

                LocAndField dropAddressLf = new LocAndField();
                dropAddressLf.setField(bookingList.get(i).gettoAddress());
                dropAddressLf.setDoorNo(bookingList.get(i).gettoAddressDoorNO());
                dropAddressLf.setLat(bookingList.get(i).getDropLat());
                dropAddressLf.setLon(bookingList.get(i).getDropLon());
                dropAddressLf.setAddressType(bookingList.get(i).gettoAddressType());





                /**
                 * Adds pickup and drop addresses of past bookings to the recent list,
                 * skipping addresses that are already in it.
                 */
                if(i>0){

                    if(savedList.size()==0) {

                        savedList.add(pickupAddressLf);
                    }
                    if(savedList.size()>0 && !listNames.contains(pickupAddressLf.getField()))
                    {
                        savedList.add(pickupAddressLf);
                        listNames.add(pickupAddressLf.getField());
                    }

                    if(savedList.size()>0 && !listNames.contains(dropAddressLf.getField()))

                    {
                        savedList.add(dropAddressLf);
                        listNames.add(dropAddressLf.getField());
                    }
                } else {
                    savedList.add(pickupAddressLf);
                    savedList.add(dropAddressLf);

                    listNames.add(pickupAddressLf.getField());
                    listNames.add(dropAddressLf.getField());

                }



            }

            /**
             * Hides the recent locations list when there is no booking history.
             */
            if(savedList.size()==0){

                listhead.setVisibility(View.GONE);
                recent.setVisibility(View.GONE);
            }else{

                listhead.setText("Recent Locations");
                listhead.setVisibility(View.VISIBLE);
                recent.setVisibility(View.VISIBLE);
            }
            // The recent ListView gets its own adapter over savedList. The address and places tabs
            // build a new adapter over the same list when the text is shorter than three
            // characters.
            NewBookingDetailsAdaptor newBookingAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location);
            recent.setAdapter(newBookingAdaptor);

            view.findViewById(R.id.ChooseFromMap).setOnClickListener(this);

            // Arguments are optional. Without them, ShowWhat and ShowFor fall back to their
            // defaults below, and reselectType keeps its initial "1" without entering reselect
            // mode, so the choose-from-map button keeps its layout visibility.
            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);

                // getString with a default of "" turns a missing key into "", so the equals checks
                // that follow cannot meet null. Only "1", "2" and "3" enter reselect mode, where
                // the title changes and choose-from-map stays visible for "1" alone.
                reselectType = getArguments().getString(KEY_RESELECT, "");
                if (reselectType != null && (reselectType.equals("1") || reselectType.equals("2") ||reselectType.equals("3"))) {
                    reselectType = getArguments().getString(KEY_RESELECT);
                    reselectAddress = true;
                    view.findViewById(R.id.ChooseFromMap).setVisibility(View.VISIBLE);

                    if (reselectType.equals("1"))
                        ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Pickup Address");
                    else if (reselectType.equals("2")){
                        view.findViewById(R.id.ChooseFromMap).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Drop off Address");
                    }
                    else if (reselectType.equals("3")) {
                        view.findViewById(R.id.ChooseFromMap).setVisibility(View.GONE);
                        ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Via Address");
                    }
                } else {
                    reselectAddress = false;
                    view.findViewById(R.id.ChooseFromMap).setVisibility(View.GONE);
                }
            }


            // Defaults are applied after the arguments: a missing or empty ShowWhat becomes
            // "Address" and ShowFor becomes "Pickup". From here on the switch and the click
            // handlers compare non-null strings.
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? "Address" : ShowWhat;
            ShowFor = (ShowFor == null || ShowFor.isEmpty()) ? SHOW_FOR_PICKUP : ShowFor;
            searchTextBox = (EditText) view.findViewById(R.id.txtSearch);
            searchTextBox.setHint("Search Address");

            // Marks the address card as selected with footerBack and paints the others white. The
            // icons follow the same rule, _s for the selected tab and _u for the rest, as each tab
            // handler repeats for its own card.
            addressLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
            stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
            favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));


            addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
            stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
            places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
            airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
            recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
            stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));

            // The search results list starts hidden, so the recent locations fill the screen until
            // a tab is chosen or a search returns.
            mListView.setVisibility(View.GONE);

            // Focus is requested here; onStart later forces the keyboard open on the same box.
            searchTextBox.setFocusableInTouchMode(true);
            searchTextBox.setFocusable(true);
            searchTextBox.requestFocus();
            searchProgress = (ProgressBar) view.findViewById(R.id.searchProgress);
            searchProgress.setVisibility(View.INVISIBLE);
            searchTextBox.setHint("Search " + ShowWhat);
            // Picks the first adapter. Airports and favourites come from the local databases with
            // the search box and button hidden. Stations come from the database and also set
            // isAddress to false for later GetAddress tasks. Every other mode starts with an empty
            // list until a search runs.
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
                case STATIONS:{
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getStations(), R.drawable.searchpin);
                    break;
                }

                default:
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<LocAndField>(), R.drawable.searchpin);
                    break;

            }
            // From here on, every edit reaches afterTextChanged, which starts or cancels the
            // debounced search and restores lists for short text.
            searchTextBox.addTextChangedListener(this);

            mListView.setOnItemClickListener(this);
            view.findViewById(R.id.imgBack).setOnClickListener(this);
            if (mNewBookingDetailsAdaptor != null) {
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }

            // Indicator bounds are given in pixels, set with setIndicatorBounds below
            // JELLY_BEAN_MR2 and with the relative variant from it on. Example at density 2.0: 35
            // dp and 5 dp become 70 and 10 pixels, measured inward from the list width.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                expandableListView.setIndicatorBounds(
                        expandableListView.getWidth() - getPixelsFromDips(35),
                        expandableListView.getWidth() - getPixelsFromDips(5)
                );
            } else {
                expandableListView.setIndicatorBoundsRelative(
                        expandableListView.getWidth() - getPixelsFromDips(35),
                        expandableListView.getWidth() - getPixelsFromDips(5)
                );
            }
            // The group order in the expandable list follows the sorted TreeMap keys, which the
            // group-position checks in the expand and child listeners rely on.
            expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);

            // Listeners are attached last, once every view, adapter and list they touch has been
            // created.
            listeners();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up every view by id in the inflated layout. It has to run before any of these fields
     * is used, which is why onCreateView calls it right after inflating.
     */
    private void init(View view) {
        mListView = (ListView) view.findViewById(R.id.listViewAddresses);
        selectorLyt = (LinearLayout) view.findViewById(R.id.selectorlyt);
        addressLyt = (CardView) view.findViewById(R.id.addressesstLyt);
        placeLyt = (CardView) view.findViewById(R.id.placeLyt);
        airportLyt = (CardView) view.findViewById(R.id.airportLyt);
        addressess = (ImageView) view.findViewById(R.id.addressess);
        stations = (ImageView) view.findViewById(R.id.stations);
        fav_icon = (ImageView) view.findViewById(R.id.fav_icon);
        stores = (ImageView) view.findViewById(R.id.stores);
        places = (ImageView) view.findViewById(R.id.places);
        airports = (ImageView) view.findViewById(R.id.airports);
        recents = (ImageView) view.findViewById(R.id.recents);
        recentLyt = (CardView) view.findViewById(R.id.recentLyt);
        searchlabel = (ImageView) view.findViewById(R.id.searchlabel);
        notfound = (TextView) view.findViewById(R.id.notfound);
        addWork = (TextView) view.findViewById(R.id.addWork);
        worktxt = (TextView) view.findViewById(R.id.worktxt);

        addFavourites = (TextView) view.findViewById(R.id.addmore);

        hometxt = (TextView) view.findViewById(R.id.hometxt);
        delhome = (ImageView) view.findViewById(R.id.delhome);
        delwork = (ImageView) view.findViewById(R.id.delwork);
        addHome = (TextView) view.findViewById(R.id.addHome);
        homeLyt = (LinearLayout) view.findViewById(R.id.homelyt);
        homelyt2 = (LinearLayout) view.findViewById(R.id.homelyt2);
        worklyt = (LinearLayout) view.findViewById(R.id.worklyt);
        plactxt = (TextView) view.findViewById(R.id.placestxt);
        listhead = (TextView) view.findViewById(R.id.listHead);
        favLyt = (CardView) view.findViewById(R.id.favLyt);
        stationLyt = (CardView) view.findViewById(R.id.stationLyt);
        storeLyt = (CardView) view.findViewById(R.id.storeLyt);
        recent = (ListView) view.findViewById(R.id.recentNearList);
        addressSearchButn = (ImageView) view.findViewById(R.id.addressSearchButn);
        filterGrp=(RadioGroup) view.findViewById(R.id.filterGrp);
        expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
    }

    /**
     * Wires every tab card, the home, work and favourite rows, the recent list, the filter radio
     * group and the expandable list. The tab handlers share one pattern: set ShowWhat and the
     * hint, load a list, repaint the cards, then restart or cancel the debounced search depending
     * on whether the text has three or more characters.
     */
    private void listeners() {
        // The add buttons open NewHomeSelect through ShowDialog, with type 3 for favourites, 1 for
        // home and 2 for work. The chosen address comes back through this fragment's setResult,
        // which stores it according to that type.
        addFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(3);
            }
        });
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        addWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(2);
            }
        });
        // Asks for confirmation first. On yes, a success dialog is shown, key_home is removed from
        // preferences, and the home row is swapped back to the add button. No is the only other
        // outcome and just cancels.
        delhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete your home location!")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Deleted!")
                                        .setContentText("Home location has been deleted!")
                                        .show();
                                // Removes the same key that onCreateView reads. The views are
                                // switched in the same callback, so the screen matches the stored
                                // state without a reload.
                                sharedPrefrenceHelper.removeAddressModel("key_home");
                                homelyt2.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addHome.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .show();
            }
        });
        // Same flow as the home delete, applied to key_office and the work row.
        delwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete your work location!")
                        .setCancelText("No,cancel")
                        .setConfirmText("Yes,delete it!")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Deleted!")
                                        .setContentText("Work location has been deleted!")
                                        .show();
                                sharedPrefrenceHelper.removeAddressModel("key_office");
                                worklyt.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addWork.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .show();
            }
        });
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        homelyt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before returning, so any task still running drops its result instead of
                // updating the views of a fragment that is being popped.
                stopcallbacks = true;
                Intent intent = new Intent();
                // homeAddress is loaded in onCreateView or set in setResult; this row is shown only
                // once it is set.
                intent.putExtra("result", homeAddress.address.getAddressLine(0));
                // Coordinates are sent as strings, like the lat and lon extras of every other pick
                // path; setResult parses them back with Double.parseDouble.
                intent.putExtra("lat", String.valueOf(homeAddress.address.getLatitude()));
                intent.putExtra("lon", String.valueOf(homeAddress.address.getLongitude()));
                if (mListener != null) {
                    mListener.setResult(intent);
                }
                // The listener receives the Intent before the pop, so it sees the pick while this
                // fragment is still on the back stack.
                dismiss();
            }
        });
        worklyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopcallbacks = true;
                Intent intent = new Intent();
                // workAddress is read in the same way, and this row too is shown only once it is
                // set.
                intent.putExtra("result", workAddress.address.getAddressLine(0));
                intent.putExtra("lat", String.valueOf(workAddress.address.getLatitude()));
                intent.putExtra("lon", String.valueOf(workAddress.address.getLongitude()));
                if (mListener != null) {
                    mListener.setResult(intent);
                }
                dismiss();
            }
        });
        // Handles taps on the recent locations list by reading savedList at the tapped position
        // and branching on ShowWhat. Any exception, such as a position outside savedList, is
        // printed and the fragment stays open.
        recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    // Hides the keyboard before a prompt or a result, so a flight, via or notes
                    // dialog is not covered by it.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    // ShowWhat decides how a recent entry is returned. Modes with no case here,
                    // such as "Nearby", ignore the tap.
                    switch (ShowWhat) {
                        case "Stations":
                            Intent intent = new Intent();
                            intent.putExtra("result", savedList.get(position).getField());
                            intent.putExtra("lat", savedList.get(position).getLat());
                            intent.putExtra("lon", savedList.get(position).getLon());
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();

                            break;
                        case "Airports":
                            // Airport picks for a pickup go through the FlightNo dialog, whose
                            // callback adds the place to the Intent it hands back. Drop-offs
                            // return the place at once with no flight data.
                            if (ShowFor.equals("Pickup")) {
                                FlightNo flightNo = new FlightNo();
                                flightNo.setOnSetResultListener(new OnSetResult() {
                                    @Override
                                    public void setResult(Intent result) {
                                        // FlightNo may hand back null, so a fresh Intent is made
                                        // to carry the location extras.
                                        if (result == null)
                                            result = new Intent();
                                        result.putExtra("result", savedList.get(position).getField());
                                        result.putExtra("lat", savedList.get(position).getLat());
                                        result.putExtra("lon", savedList.get(position).getLon());
                                        if (mListener != null) {
                                            mListener.setResult(result);
                                        }
                                        dismiss();
                                    }
                                });
                                flightNo.show(getFragmentManager(), null);
                            } else {
                                intent = new Intent();
                                intent.putExtra("result", savedList.get(position).getField());
                                intent.putExtra("lat", savedList.get(position).getLat());
                                intent.putExtra("lon", savedList.get(position).getLon());
                                if (mListener != null) {
                                    mListener.setResult(intent);
                                }
                                dismiss();
                            }

                            break;
                        case "Address":

                            // reselectType "5342" comes straight from the KEY_RESELECT argument,
                            // outside the "1" to "3" range, and opens the via-details prompt. Its
                            // two inputs are joined as "|first|second" in the vianame extra; for
                            // example, inputs 2 and 10 give "|2|10".
                            if (reselectType.equals("5342")) {
                                new SweetAlertDialog(getActivity(), 9)
                                        .setTitleText("Add Via Details")
                                        .setContentText("You want to delete your work location!")
                                        .setConfirmText("Done")
                                        .showCancelButton(false)
                                        .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog, String maxCount, String maxWeight) {
                                                sweetAlertDialog.dismissWithAnimation();
                                                Intent intent = new Intent();
                                                // Entry saved without coordinates: geocode it from its text
                                                if (savedList.get(position).getLat().equals("null")) {
                                                    // An IOException from the Geocoder lookup is printed
                                                    // and the entry keeps "null" as its coordinates,
                                                    // which are then returned as they are. A successful
                                                    // match overwrites the entry's lat and lon in
                                                    // savedList, so a later tap on the same entry skips
                                                    // the lookup.
                                                    Geocoder geocoder = new Geocoder(getActivity());

                                                    List<Address> address = null;
                                                    String field = savedList.get(position).getField();
                                                    String split[] = field.split("");
                                                    Pattern numberPattern = Pattern.compile("");
                                                    Matcher matcher = numberPattern.matcher(field);
                                                    if (matcher.find()) {
                                                        try {
                                                            address = geocoder.getFromLocationName(field.replace(split[0], ""), 1);

                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (address != null)
                                                            if (!address.isEmpty()) {
                                                                new AddressModel(address.get(0), "Address");
                                                                savedList.get(position).setLat("" + address.get(0).getLatitude());
                                                                savedList.get(position).setLon(""+address.get(0).getLongitude());

                                                            }
                                                    }

                                                }
                                                intent.putExtra("result", savedList.get(position).getField());
                                                intent.putExtra("lat", savedList.get(position).getLat());
                                                intent.putExtra("lon", savedList.get(position).getLon());
                                                intent.putExtra("vianame", "|" + maxCount + "|" + maxWeight);
                                                if (mListener != null) {
                                                    mListener.setResult(intent);
                                                }
                                                dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                            }

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog, String msg) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        })
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog, String msg) {
                                            }
                                        })
                                        .show();
                            } else {
                                // Entries whose stored address type is "airport", compared in
                                // lower case, get airport handling: a flight prompt for pickups
                                // and a keyAddressType of "Airports" in both branches.
                                if (savedList.get(position).getAddressType().toLowerCase().equals("airport")) {
                                    if (ShowFor.equals("Pickup")) {

                                        new SweetAlertDialog(getActivity(), 10)
                                                .setTitleText("Flight Details")
                                                .setContentText("You want to delete your work location!")
                                                .setConfirmText("Done")
                                                .showCancelButton(true)
                                                .setCancelText("Cancel")
                                                .setFlightListener(new SweetAlertDialog.OnSweetFlightListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog, String flightno, String comingfrom, String isOption) {
                                                        // isOption "0" means the passenger is already at the
                                                        // airport, so no flight number is needed and
                                                        // keyFlightNo carries the fixed text instead. Any
                                                        // other value requires a flight number; an empty one
                                                        // shows a toast and returns without sending a result
                                                        // or dismissing the prompt.
                                                        isOption = isOption.trim();
                                                        boolean alreadyAtAirport = false;
                                                        if (isOption.equals("0"))
                                                            alreadyAtAirport = true;
                                                        Intent result = new Intent();
                                                        if (alreadyAtAirport) {
                                                            result.putExtra("keyComingFrom", comingfrom);
                                                            result.putExtra("keyFlightNo", "Already at airport.");
                                                        } else if (flightno == null || flightno.equals("")) {
                                                            Toast.makeText(getActivity(), "Please enter flight no", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        } else {
                                                            result.putExtra("keyComingFrom", comingfrom);
                                                            result.putExtra("keyFlightNo", flightno);
                                                        }
                                                        result.putExtra("result", savedList.get(position).getField());
                                                        result.putExtra("lat", savedList.get(position).getLat());
                                                        result.putExtra("lon", savedList.get(position).getLon());
                                                        result.putExtra("keyAddressType", "Airports");
                                                        if (mListener != null) {
                                                            mListener.setResult(result);
                                                        }
                                                        dismiss();
                                                        sweetAlertDialog.dismissWithAnimation();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();

                                                    }

                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog, String msg) {
                                                        sDialog.dismissWithAnimation();

                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }

                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog, String msg) {
                                                    }
                                                })
                                                .show();
                                    } else {

                                        Intent result = new Intent();
                                        result.putExtra("result", savedList.get(position).getField());
                                        result.putExtra("lat", savedList.get(position).getLat());
                                        result.putExtra("lon", savedList.get(position).getLon());
                                        result.putExtra("keyAddressType", "Airports");
                                        if (mListener != null) {
                                            mListener.setResult(result);
                                        }
                                        dismiss();
                                    }
                                } else {
                                    // Plain recent addresses are geocoded only when their latitude
                                    // is the text "null", then returned with text and coordinates
                                    // and no door number.
                                    Intent result = new Intent();
                                    if (savedList.get(position).getLat().equals("null")) {
                                        Geocoder geocoder = new Geocoder(getActivity());

                                        List<Address> address = null;
                                        String field = savedList.get(position).getField();
                                        String split[] = field.split("");
                                        Pattern numberPattern = Pattern.compile("");
                                        Matcher matcher = numberPattern.matcher(field);
                                        if (matcher.find()) {
                                            try {
                                                address = geocoder.getFromLocationName(field.replace(split[0], ""), 1);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (address != null)
                                                if (!address.isEmpty()) {
                                                    new AddressModel(address.get(0), "Address");
                                                    savedList.get(position).setLat("" + address.get(0).getLatitude());
                                                    savedList.get(position).setLon(""+address.get(0).getLongitude());
                                                }
                                        }

                                    }
                                    result.putExtra("result", savedList.get(position).getField());
                                    result.putExtra("lat", savedList.get(position).getLat());
                                    result.putExtra("lon", savedList.get(position).getLon());
                                    if (mListener != null) {
                                        mListener.setResult(result);
                                    }
                                    dismiss();
                                }
                            }


                            break;
                        case "Favourites":

                            // Favourites picked from the recent list send an empty keyDoorNumber
                            // alongside text and coordinates.
                            intent = new Intent();
                            intent.putExtra("result", savedList.get(position).getField());
                            intent.putExtra("lat", savedList.get(position).getLat());
                            intent.putExtra("lon", savedList.get(position).getLon());
                            intent.putExtra("keyDoorNumber", "");
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();


                            break;
                        // Unlike the other branches, the store case reads the tapped item from
                        // mNewBookingDetailsAdaptor, not from savedList, so it returns whatever
                        // the search list holds at that position.
                        case "Stores":

                            intent = new Intent();
                            intent.putExtra("result", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getField());
                            intent.putExtra("lat", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getLat());
                            intent.putExtra("lon", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getLon());
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();

                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Address tab: switches back to server address search with GetLocationData and a locType
        // of "Address". It shows the recent header only when the recent adapter has rows, then
        // rechecks the current text so a search already typed runs against the new mode.
        addressLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setVisibility(View.GONE);
                searchTextBox.setHint("Search Address");
                listhead.setText("Recent Locations");
                METHOD_NAME = "GetLocationData";
                ShowWhat = "Address";
                // recent.getAdapter() was set in onCreateView, so it is non-null here and its
                // count says whether any booking history exists.
                if (recent.getAdapter().getCount() > 0) {
                    listhead.setVisibility(View.VISIBLE);
                } else {
                    listhead.setVisibility(View.GONE);
                }
                mListView.setVisibility(View.GONE);


                locType = "Address";
                addFavourites.setVisibility(View.GONE);
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                searchWhat = 0;
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                searchlabel.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                // Text of three or more characters restarts the one-second debounce and hides the
                // selector rows so results have the screen. Shorter text cancels any pending
                // search instead.
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);

                    // When the expandable list is hidden, the selector rows come back and a list
                    // is restored according to ShowWhat. Because this handler has just set
                    // ShowWhat to "Address", only the last branch runs here, and it refills the
                    // recent list from savedList.
                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");

                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else {
                            recent.setAdapter(new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location));
                            recent.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        // Places tab: sets METHOD_NAME to GetNearByPlaces, locType to "place" and ShowWhat to
        // "Address". GetAddress therefore takes its address path but makes no server call for that
        // method, and its empty result shows the selector rows again.
        placeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListView.setVisibility(View.GONE);

                searchTextBox.setHint("Search Places");
                METHOD_NAME = "GetNearByPlaces";


                listhead.setText("Recent Locations");
                if (recent.getAdapter().getCount() > 0) {
                    listhead.setVisibility(View.VISIBLE);
                } else {
                    listhead.setVisibility(View.GONE);
                }

                locType = "place";
                ShowWhat = "Address";

                mListView.setVisibility(View.GONE);

                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                searchWhat = 0;
                searchlabel.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                String newText = searchTextBox.getText().toString();

                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);

                    // As in the address tab, ShowWhat is "Address" at this point, so only the
                    // recent-list branch runs.
                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else {
                            recent.setAdapter(new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location));
                            recent.setVisibility(View.VISIBLE);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        // Airports tab: shows the stored airports at once. While the isAirportLoaded flag is still
        // "0", it also fetches airports from the server through GetAirports, which replaces the
        // stored list. After that, typed text searches the stored airports through GetAddress.
        airportLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyboard hiding is best effort. A failure, such as a view that is not attached,
                // is ignored so the tab still switches.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));

                searchTextBox.setHint("Search Airports");
                // The stored airports are read once per click and reused below to reset the list
                // when the text is short.
                List<LocAndField> airports = mDatabaseOperations.getAirports();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airports, R.drawable.airport);
                ShowWhat = "Airports";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.GONE);
                listhead.setText("Airports");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);


                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                searchTextBox.setHint("Search Airports");

                addFavourites.setVisibility(View.GONE);


                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                // Written as NewBookingDetails.this.airports to reach the icon field, because the
                // local list named airports hides it inside this handler.
                NewBookingDetails.this.airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_s));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    // Until the server list has been fetched once, a click with text fetches
                    // instead of searching. GetAirports stores the text it is given but does not
                    // send it.
                    if (sp.getString("isAirportLoaded", "0").equals("0")) {
                        new GetAirports().execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // With fewer than three characters, the stored airports are shown again only
                    // once loaded; otherwise GetAirports runs and its result fills the list.
                    if (sp.getString("isAirportLoaded", "0").equals("0")) {
                        new GetAirports().execute(searchString);

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airports, R.drawable.airport);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                    }

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        // Nothing to do for airports, since this handler has already set the
                        // airports adapter above.
                        if (ShowWhat.equals("Airports")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        // Stations tab: same flow as airports, using GetStations(true), the isStationLoaded flag,
        // the station icons and the "Stations" ShowWhat value that sends typed text to the
        // database station search.
        stationLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }
                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.station_u));

                searchTextBox.setHint("Search Stations");
                List<LocAndField> stations = mDatabaseOperations.getStations();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stations, R.drawable.station);
                ShowWhat = "Stations";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.GONE);
                listhead.setText("Stations");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();
                searchTextBox.setHint("Search Stations");

                addFavourites.setVisibility(View.GONE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                // Written as NewBookingDetails.this.stations because the local stations list hides
                // the icon field here.
                NewBookingDetails.this.stations.setImageDrawable(getResources().getDrawable(R.drawable.station_s));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    if (sp.getString("isStationLoaded", "0").equals("0")) {
                        new GetStations(true).execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {

                    if (sp.getString("isStationLoaded", "0").equals("0")) {
                        // An empty keyword is passed because GetStations only stores its argument
                        // and builds its request from fixed values.
                        new GetStations(true).execute("");

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stations, R.drawable.station);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);

                    }

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        // Favourites tab: loads favourites for the current user's server id from the database,
        // shows the add button and sets ShowWhat to "Favourites", so typed text goes to the
        // database favourites search.
        favLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                searchTextBox.setHint("Search Favourite Address");
                // The fourth adapter argument is true wherever this class shows favourites from
                // the tab, from setResult or from a favourites search in GetAddress.
                ArrayList<LocAndField> favourites = mDatabaseOperations.getFavAdress(sharedPrefrenceHelper.getSettingModel().getUserServerID());
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), favourites, R.drawable.favourites, true);
                ShowWhat = "Favourites";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.VISIBLE);
                listhead.setText("Favourites");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_s));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), favourites, R.drawable.favourites, true);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (!ShowWhat.equals("Stations") && !ShowWhat.equals("Favourites")
                                && ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        // Stores tab: shows the stored stores, then fetches them with GetStations(false) until
        // isStoreLoaded is "1". With ShowWhat set to "Stores", typed text goes to the database
        // store search.
        storeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }
                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                searchTextBox.setHint("Search Stores");
                List<LocAndField> storeList = mDatabaseOperations.getStores();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), storeList, R.drawable.ic_shopping);
                ShowWhat = "Stores";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                listhead.setText("Stores");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();
                addFavourites.setVisibility(View.GONE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.store_s));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    // As with stations, the first click with text fetches the store list instead
                    // of searching it.
                    if (sp.getString("isStoreLoaded", "0").equals("0")) {
                        new GetStations(false).execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {

                    if (sp.getString("isStoreLoaded", "0").equals("0")) {
                        new GetStations(false).execute("");

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), storeList, R.drawable.ic_shopping);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);

                    }


                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        // Nearby tab: fetches places around the device position from GPSTracker, or around a
        // stored position when GPSTracker reports latitude 0, and shows them in mListView. Typed
        // text then filters those same items in memory through GetAddress.
        recentLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchWhat = 3;
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));

                searchTextBox.setHint("Search Nearby Locations");
                addFavourites.setVisibility(View.GONE);

                listhead.setText("Nearby Locations");
                listhead.setVisibility(View.VISIBLE);
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // A latitude of 0 is taken to mean that GPSTracker has no fix.
                if (gpsTracker.getLatitude() != 0) {
                    new GetNearByLocations(getActivity()).execute(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                } else {
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    }
                    // The defaults come from InitializeAppDb.LAT and LNG, loaded from BaseLat and
                    // BaseLng in onCreate. Float.parseFloat runs before getFloat, so an empty or
                    // non-numeric BaseLat throws NumberFormatException even when lat_ is stored,
                    // and this handler does not catch it.
                    String lat = String.valueOf(sp.getFloat("lat_", Float.parseFloat(InitializeAppDb.LAT)));
                    String lon = String.valueOf(sp.getFloat("lng_", Float.parseFloat(InitializeAppDb.LNG)));
                    new GetNearByLocations(getActivity()).execute(lat, lon);
                }
                // ShowWhat changes after the task has started. GetNearByLocations does not read
                // it, and later taps take the "Nearby" branch of onItemClick.
                ShowWhat = "Nearby";

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.airprot_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_s));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);

                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, cn.pedant.SweetAlert.R.drawable.airprot_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        // The search button does not start a search, since searches run from the text watcher. It
        // only shows a toast when the text has fewer than three letters.
        addressSearchButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchString.equals("") || mSearchString.length() < 3) {
                    Toast.makeText(getActivity(), "Please enter minimum 3 letters", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Switches between street and places lookup: the street radio selects GetAddressByPAF and
        // any other checked id selects GetNearByPlaces. With three or more characters the adapter
        // is cleared and the debounced search restarts; shorter text cancels it and hides the
        // results list. Exceptions are swallowed so a bad state does not crash the radio change.
        filterGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    String newText = searchTextBox.getText().toString();
                    if (checkedId == R.id.streetRadio) {
                        searchTextBox.setHint("Search Address");
                        METHOD_NAME = "GetAddressByPAF";
                        ShowWhat = "Address";

                        if (newText != null && newText.length() >= 3) {
                            searchString = newText;
                            mSearchString = newText;
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            isRunningGetAddress = false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE)
                                expandableListView.setVisibility(View.GONE);
                        } else {
                            mHandler.removeCallbacks(mRunnable);
                            if (mListView.getVisibility() == View.VISIBLE)
                                mListView.setVisibility(View.GONE);
                        }
                    } else {
                        METHOD_NAME = "GetNearByPlaces";
                        searchTextBox.setHint("Search Places");
                        ShowWhat = "Address";

                        if (newText != null && newText.length() >= 3) {
                            searchString = newText;
                            mSearchString = newText;
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            isRunningGetAddress = false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE)
                                expandableListView.setVisibility(View.GONE);
                        } else {
                            mHandler.removeCallbacks(mRunnable);
                            if (mListView.getVisibility() == View.VISIBLE)
                                mListView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });


        // Expanding group 2 fetches nearby places when GPSTracker reports a non-zero latitude, and
        // GetNearByLocations adds them to the expandable adapter. Expanding group 0 sets ShowWhat
        // to "Airports". Both positions count in sorted title order.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition == 2) {
                    GPSTracker gpsTracker = new GPSTracker(getActivity());
                    if (gpsTracker.getLatitude() != 0) {
                        new GetNearByLocations(getActivity()).execute(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                    }
                } else if (groupPosition == 0) {
                    ShowWhat = "Airports";
                }
            }
        });
        // A child click returns the child's text, its coordinates and its raw subAddress. Group 0
        // is handled as airports: pickups go through FlightNo first and carry keyAddressType
        // "Airports", while drop-offs return at once without it.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (groupPosition == 0) {
                    if (ShowFor.equals("Pickup")) {
                        FlightNo flightNo = new FlightNo();
                        flightNo.setOnSetResultListener(new OnSetResult() {
                            @Override
                            public void setResult(Intent result) {
                                if (result == null)
                                    result = new Intent();
                                String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getSubAddress();
                                // The sub-address is appended after a space only when it is
                                // neither empty nor the text "null". For example, "North Terminal"
                                // with subAddress "Arrivals" returns "North Terminal Arrivals",
                                // while an empty subAddress returns "North Terminal".
                                if (subAddress != null && !subAddress.equals("")
                                        && !subAddress.equals("null")) {
                                    result.putExtra(
                                            "result",
                                            expandableListDetail.get(expandableListTitle.get(groupPosition))
                                                    .get(childPosition).getField()
                                                    + " " + subAddress);
                                } else {
                                    result.putExtra(
                                            "result",
                                            expandableListDetail.get(expandableListTitle.get(groupPosition))
                                                    .get(childPosition).getField());
                                }
                                result.putExtra("lat",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getLat());
                                result.putExtra("lon",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getLon());
                                result.putExtra("subAddress",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getSubAddress());
                                result.putExtra("keyAddressType", "Airports");
                                if (mListener != null) {
                                    mListener.setResult(result);
                                }
                                dismiss();
                            }
                        });
                        flightNo.show(getFragmentManager(), null);
                    } else {
                        Intent intent = new Intent();
                        String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                childPosition).getSubAddress();
                        if (subAddress != null && !subAddress.equals("")
                                && !subAddress.equals("null")) {
                            intent.putExtra(
                                    "result",
                                    expandableListDetail.get(expandableListTitle.get(groupPosition))
                                            .get(childPosition).getField()
                                            + " " + subAddress);
                        } else {
                            intent.putExtra(
                                    "result",
                                    expandableListDetail.get(expandableListTitle.get(groupPosition))
                                            .get(childPosition).getField());
                        }
                        intent.putExtra("lat",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getLat());
                        intent.putExtra("lon",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getLon());
                        intent.putExtra("subAddress",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getSubAddress());
                        if (mListener != null) {
                            mListener.setResult(intent);
                        }
                        dismiss();
                    }
                } else {
                    Intent intent = new Intent();
                    String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                            childPosition).getSubAddress();
                    if (subAddress != null && !subAddress.equals("")
                            && !subAddress.equals("null")) {
                        intent.putExtra(
                                "result",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField()
                                        + " " + subAddress);
                    } else {
                        intent.putExtra(
                                "result",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField());
                    }
                    intent.putExtra("lat", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                    intent.putExtra("lon", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                    intent.putExtra("subAddress", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();
                }
                // Returning false reports the click as not consumed; the result has already been
                // sent by then.
                return false;
            }

        });
    }


    /**
     * Forces the keyboard open from a runnable posted to the search box, so it runs once the view
     * is attached and has a window token.
     */
    @Override
    public void onStart() {
        super.onStart();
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

    /**
     * Receives NewHomeSelect's pick for the add buttons. The "type" extra defaults to 1: 1 saves
     * home under key_home, 2 saves work under key_office, and any other value inserts a favourite
     * for the current user. Missing or non-numeric lat or lon makes parseDouble throw; the
     * exception is caught and nothing is saved.
     */
    @Override
    public void setResult(Intent data) {
        String resultAddress = data.getStringExtra("result");
        String doorNo = data.getStringExtra("keyDoorNumber");
        if (doorNo == null)
            doorNo = "";
        String flightNo = data.getStringExtra("keyFlightNo");
        String lat = data.getStringExtra("lat");
        data.getStringExtra("keyAddressType");
        String lon = data.getStringExtra("lon");

        String comingFrom = data.getStringExtra("keyComingFrom");
        int type = data.getIntExtra("type", 1);

        if (comingFrom == null)
            comingFrom = "";
        if (flightNo == null)
            flightNo = "";
        // A flight number, when present, replaces the door number. For example, keyDoorNumber "4"
        // with keyFlightNo "XY123" stores "XY123" as the door number; with no flight number, "4"
        // is kept.
        if (!flightNo.isEmpty())
            doorNo = flightNo;


        try {
            Address add = new Address(Locale.getDefault());
            add.setAddressLine(0, resultAddress);
            add.setLatitude(Double.parseDouble(lat));
            add.setLongitude(Double.parseDouble(lon));
            AddressModel addressModel = new AddressModel(add, doorNo, flightNo, "Address");
            addressModel.comingfrom = comingFrom;
            if (type == 1) {
                homeAddress = addressModel;
                new SharedPrefrenceHelper(getActivity()).putAddressModel("key_home", addressModel);
                addHome.setVisibility(View.GONE);
                homelyt2.setVisibility(View.VISIBLE);
                // The row shows the text in upper case, while onCreateView shows the stored first
                // address line as saved, so the display can differ after a restart.
                hometxt.setText(resultAddress.toUpperCase());
            } else if (type == 2) {
                workAddress = addressModel;
                new SharedPrefrenceHelper(getActivity()).putAddressModel("key_office", addressModel);
                addWork.setVisibility(View.GONE);
                worklyt.setVisibility(View.VISIBLE);
                worktxt.setText(resultAddress.toUpperCase());
            } else {// FAVORITES
                // The favourite is inserted with the door number and the user's server id, then
                // the favourites list is reloaded from the database so the new entry appears in
                // mListView.
                mDatabaseOperations.insertFavAdress(resultAddress, doorNo, lat, lon, userModel.getUserServerID());
                ArrayList<LocAndField> Listvalues = mDatabaseOperations.getFavAdress(userModel.getUserServerID());
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), Listvalues, R.drawable.favourites, true);
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be called before the user can pick. Every pick path sends its Intent to mListener only
     * when it is set and dismisses in either case, so with no listener the pick is lost.
     */
    public void setOnSetListener(OnSetResult listener) {
        mListener = listener;

    }

    /**
     * Drives search from typing. Three or more characters restart the debounce, so GetAddress runs
     * one second after the last change. Fewer characters cancel it and, when the expandable list
     * is hidden, restore the list for ShowWhat from the database, the grouped map or tempNearby.
     * Example: typing "lon" then "lond" within a second starts only the "lond" search.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Log.e("STRING", "STRING IS " + s.toString());
        if (s.toString().length() >= 3) {
            searchString = s.toString();
            mSearchString = s.toString();
            mHandler.removeCallbacks(mRunnable);
            isRunningGetAddress = false;
            mHandler.postDelayed(mRunnable, 1000);
            if (expandableListView.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
                homeLyt.setVisibility(View.GONE);
                selectorLyt.setVisibility(View.GONE);
            }

        } else {
            mHandler.removeCallbacks(mRunnable);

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

                    List<LocAndField> airportList = expandableListDetail.get("Airports");
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airportList, R.drawable.airport);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    listhead.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    recent.setVisibility(View.GONE);
                } else if (ShowWhat.equals("Address")) {
                    // For addresses, the recent list comes back if it has rows; otherwise the
                    // header and both lists are hidden, leaving the home and selector rows.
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
                    // Nearby rows are restored only if a nearby fetch has filled tempNearby;
                    // otherwise the list keeps its current adapter.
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

    /**
     * Handles the back arrow and choose-from-map. Back raises stopcallbacks, pops the fragment and
     * drops any pending search. Choose-from-map returns an Intent that holds only a flag extra and
     * no location, then pops.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            stopcallbacks = true;
            dismiss();
            if (mHandler != null)
                mHandler.removeCallbacks(mRunnable);
        }
        if (v.getId() == R.id.ChooseFromMap) {
            Intent intent = new Intent();
            // The flag extra depends on reselectType: chooseMapDrop for "2", chooseMap for "1",
            // and chooseMapVia for any other value.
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

    /**
     * Handles taps on mListView by ShowWhat, reading the tapped item from
     * mNewBookingDetailsAdaptor, the adapter the list was last given. Exceptions, such as an empty
     * text when its first character is checked, are printed and the fragment stays open.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
           getActivity();

            // ShowWhat picks the list type. onCreateView sets it ("Address" when no argument
            // gives it) and each tab changes it. An unmatched value does nothing and leaves the
            // fragment open.
            switch (ShowWhat) {
                case "Stations":

                    Intent intent = new Intent();
                    intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();

                    break;
                case "Airports":

                    Intent airportIntent = new Intent();
                    airportIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    airportIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    airportIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    airportIntent.putExtra("keyAddressType", "Airports");


                    // Only a pickup at an airport asks for flight details. A drop-off returns
                    // airportIntent at once, without the flight extras.
                    if (ShowFor.equals("Pickup")) {
                        final SweetAlertDialog pDialog= new SweetAlertDialog(getActivity(), 10)
                                .setTitleText("Flight Details")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done")
                                .showCancelButton(true)
                                .setCancelText("Cancel")
                                .setFlightListener(new SweetAlertDialog.OnSweetFlightListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String flightno, String comingfrom, String isOption) {
                                        // Same rule as the recent list's flight prompt: "0" skips
                                        // the flight number, and otherwise an empty number shows a
                                        // toast and sends nothing.
                                        boolean alreadyAtAirport = isOption.trim().equals("0");

                                        Intent intent = new Intent();
                                        if (alreadyAtAirport) {
                                            intent.putExtra("keyComingFrom", comingfrom);
                                            intent.putExtra("keyFlightNo", "Already at airport.");

                                        } else {
                                            if (flightno == null || flightno.equals("")) {
                                                Toast.makeText(getActivity(), "Please enter flight no", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            intent.putExtra("keyComingFrom", comingfrom);
                                            intent.putExtra("keyFlightNo", flightno);

                                        }

                                        intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                                        intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                                        intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                                        intent.putExtra("keyAddressType", "Airports");

                                        if (mListener != null) {
                                            mListener.setResult(intent);
                                        }
                                        dismiss();
                                        sweetAlertDialog.dismissWithAnimation();

                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String strnotes) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }


                                });
                        pDialog.show();

                    } else {
                        // Drop-offs at an airport return airportIntent, which already carries
                        // keyAddressType "Airports".
                        if (mListener != null) {
                            mListener.setResult(airportIntent);
                        }
                        dismiss();
                    }

                    break;
                case "Favourites":
                    Intent favouriteIntent = new Intent();
                    favouriteIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());


                    favouriteIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    favouriteIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    favouriteIntent.putExtra("keyDoorNumber", "");
                    if (mListener != null) {
                        mListener.setResult(favouriteIntent);
                    }
                    dismiss();

                    break;
                case "Nearby":

                    // The tapped position is copied into posNearBy for the dialog callbacks. Names
                    // that do not start with a digit get a door-number prompt for pickups, unless
                    // reselectType is "3". Digit-led names, or via reselect "3", get the via
                    // prompt only for "2133"; the rest return directly. Example: "Central Library"
                    // prompts, "14 Park Road" does not.
                    int posNearBy = position;
                    if (!Character.isDigit(mNewBookingDetailsAdaptor.getItem(posNearBy).getField().charAt(0)) && !reselectType.equals("3")) {
                        if (ShowFor.equals("Pickup")) {
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 6)
                                    .setTitleText("Add Door Number")
                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Cancel")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String doorNumber) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();
                                            // items stored without coordinates are looked up by their text
                                            if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }


                                            // The door-number path and the non-pickup path append
                                            // the vicinity to the name after a space. The via path
                                            // and the direct path send the name alone.
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField()+" "+mNewBookingDetailsAdaptor.getItem(posNearBy).getSubAddress());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());


                                            intent.putExtra("keyDoorNumber", doorNumber);
                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }
                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                        }
                                    });
                            pDialog.show();
                        } else {
                            // Drop-off and via picks of a non-digit nearby place skip the
                            // door-number prompt and return name and vicinity with no
                            // keyDoorNumber.
                            final Intent homeAddressIntent = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                 Geocoder coder = new Geocoder(getActivity());
                                 List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                String[] parts = field.split("");
                                  if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                    }

                                }
                            }


                            homeAddressIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField()+" "+mNewBookingDetailsAdaptor.getItem(posNearBy).getSubAddress());
                            homeAddressIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                            homeAddressIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());
                            if (mListener != null) {
                                mListener.setResult(homeAddressIntent);
                            }
                            dismiss();
                        }
                    } else if (reselectType.equals("2133")) {

                        // The via prompt has no cancel button here, so the only way on is Done,
                        // which sends vianame as "|first|second".
                        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 9)
                                .setTitleText("Add Via Details")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done")
                                .showCancelButton(false)
                                .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String viaNo1, String viaNo2) {
                                        sweetAlertDialog.dismissWithAnimation();

                                        Intent intent = new Intent();

                                        if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                                            Geocoder coder = new Geocoder(getActivity());
                                            List<Address> address = null;
                                            String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                                            String[] parts = field.split("");
                                            if(Pattern.compile("").matcher(field).find()){
                                                try {
                                                    address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (address != null && !address.isEmpty()) {
                                                    new AddressModel(address.get(0), "Address");
                                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                                }

                                            }

                                        }
                                        intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField());
                                        intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                                        intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());


                                        // Example: via inputs 2 and 15 give vianame "|2|15".
                                        intent.putExtra("vianame", "|" + viaNo1 + "|" + viaNo2);

                                        if (mListener != null) {
                                            mListener.setResult(intent);
                                        }
                                        dismiss();
                                    }


                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }
                                });
                        pDialog.show();
                    } else {

                        // Digit-led names, or any name with reselect "3" outside "2133", return
                        // the name alone with its coordinates.
                        Intent nearbyIntent = new Intent();
                        if (mNewBookingDetailsAdaptor.getItem(posNearBy).getLat().equals("null")) {
                            Geocoder coder = new Geocoder(getActivity());
                            List<Address> address = null;
                            String field=mNewBookingDetailsAdaptor.getItem(posNearBy).getField();

                            String[] parts = field.split("");
                            if(Pattern.compile("").matcher(field).find()){
                                try {
                                    address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (address != null && !address.isEmpty()) {
                                    new AddressModel(address.get(0), "Address");
                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLat(address.get(0).getLatitude() + "");
                                    mNewBookingDetailsAdaptor.getItem(posNearBy).setLon(address.get(0).getLongitude() + "");
                                }

                            }

                        }
                        nearbyIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(posNearBy).getField());
                        nearbyIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(posNearBy).getLat());
                        nearbyIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(posNearBy).getLon());
                        if (mListener != null) {
                            mListener.setResult(nearbyIntent);
                        }
                        dismiss();
                    }

                    break;
                // Uses the same split as nearby, but pickups get a notes prompt instead: Done
                // returns the typed notes in keyDoorNumber, and Skip returns an empty
                // keyDoorNumber.
                case "Address":
                    int pos = position;

                    if (!Character.isDigit(mNewBookingDetailsAdaptor.getItem(pos).getField().charAt(0)) && !reselectType.equals("3")) {
                        if (ShowFor.equals("Pickup")) {
                            // The first-character check decides the prompt; for example "Market
                            // Square" prompts for notes, while "221 Baker Road" skips straight to
                            // the via check or the direct return.
                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 6)

                                    .setTitleText("Add Pickup Notes")

                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Skip")
                                    .showCancelButton(true)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String strnotes) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("keyDoorNumber", strnotes);

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                    }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        // Both cancel callbacks, with or without text, still
                                        // return the address with an empty keyDoorNumber rather
                                        // than abandoning the pick.
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("keyDoorNumber", "");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("keyDoorNumber", "");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                    });
                            pDialog.show();
                        } else {
                            // Non-pickup address picks return text and coordinates directly,
                            // geocoding first when the latitude is the text "null".
                            Intent addressIntent = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                Geocoder coder = new Geocoder(getActivity());
                                List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                String[] parts = field.split("");
                                if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                    }

                                }

                            }
                            addressIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                            addressIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                            addressIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());

                            if (mListener != null) {
                                mListener.setResult(addressIntent);
                            }
                            dismiss();
                        }
                    } else {
                        // Digit-led addresses, or via reselect "3", get the via prompt only for
                        // reselectType "2133". Done sends "|first|second", and Skip sends vianame
                        // "||", the same format with both parts empty.
                        if (reselectType.equals("2133")) {

                            SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), 9)
                                    .setTitleText("Add Via Details")
                                    .setContentText("You want to delete your work location!")
                                    .setConfirmText("Done")
                                    .setCancelText("Skip")
                                    .showCancelButton(true)
                                    .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String viaNo1, String viaNo2) {
                                            sweetAlertDialog.dismissWithAnimation();

                                            Intent intent = new Intent();

                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }

                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("vianame", "|" + viaNo1 + "|" + viaNo2);

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }


                                    })
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            // "||" keeps the three-part format, so a receiver
                                            // splitting on "|" gets empty via values rather than a
                                            // missing extra.
                                            intent.putExtra("vianame", "||");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                            sweetAlertDialog.cancel();

                                            Intent intent = new Intent();
                                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                                Geocoder coder = new Geocoder(getActivity());
                                                List<Address> address = null;
                                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                                String[] parts = field.split("");
                                                if(Pattern.compile("").matcher(field).find()){
                                                    try {
                                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (address != null && !address.isEmpty()) {
                                                        new AddressModel(address.get(0), "Address");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                                    }

                                                }
                                            }
                                            intent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                                            intent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                                            intent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                                            intent.putExtra("vianame", "||");

                                            if (mListener != null) {
                                                mListener.setResult(intent);
                                            }
                                            dismiss();
                                        }
                                    });
                            pDialog.show();
                        }else{


                            Intent addressIntent = new Intent();
                            if (mNewBookingDetailsAdaptor.getItem(pos).getLat().equals("null")) {
                                Geocoder coder = new Geocoder(getActivity());
                                List<Address> address = null;
                                String field=mNewBookingDetailsAdaptor.getItem(pos).getField();

                                String[] parts = field.split("");
                                if(Pattern.compile("").matcher(field).find()){
                                    try {
                                        address = coder.getFromLocationName(field.replace(parts[0],""), 1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (address != null && !address.isEmpty()) {
                                        new AddressModel(address.get(0), "Address");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLat(address.get(0).getLatitude() + "");
                                        mNewBookingDetailsAdaptor.getItem(pos).setLon(address.get(0).getLongitude() + "");
                                    }

                                }

                            }
                            addressIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(pos).getField());
                            addressIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(pos).getLat());
                            addressIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(pos).getLon());


                            if (mListener != null) {
                                mListener.setResult(addressIntent);
                            }
                            dismiss();
                        }
                    }
                    break;

                // Store picks return the item's text and coordinates with no prompt.
                case "Stores":

                    Intent storeIntent = new Intent();
                    storeIntent.putExtra("result", mNewBookingDetailsAdaptor.getItem(position).getField());
                    storeIntent.putExtra("lat", mNewBookingDetailsAdaptor.getItem(position).getLat());
                    storeIntent.putExtra("lon", mNewBookingDetailsAdaptor.getItem(position).getLon());
                    if (mListener != null) {
                        mListener.setResult(storeIntent);
                    }
                    dismiss();


                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the fragment by popping the top back stack entry, so it closes this fragment only
     * when this fragment's transaction is on top. Exceptions, such as a missing fragment manager,
     * are printed. Every pick path calls the listener first and dismiss second.
     */
    private void dismiss() {
        try {
            getFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds 0.5 before truncating, so the result is rounded to the nearest pixel. Example: 35 dp at
     * density 1.5 gives 52.5 + 0.5 = 53 pixels.
     */
    public int getPixelsFromDips(float dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Opens NewHomeSelect over the activity content, with this fragment as its listener and the
     * type in its arguments. Its pick therefore arrives in setResult and is stored as home for 1,
     * work for 2 or a favourite otherwise. The transaction goes on the back stack, so a pop
     * removes NewHomeSelect again.
     */
    private void ShowDialog(int type) {
        String[] options = new String[]{"Search Address", "Airports",
                "Stations", "Current Location", "Favourites"};
        Bundle bundle = new Bundle();
        NewHomeSelect nhs = new NewHomeSelect();
        bundle.putInt("type", type);
        nhs.setArguments(bundle);
        nhs.setOnSetListener(this);
        try {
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
    private boolean mixesDigitsAndLetters(String token) {
        // Lowercases the token, then matches one that starts with digits followed by a letter, or
        // letters followed by a digit, and continues with letters and digits only. Examples: "ab1"
        // and "2cd" match; "abc", "123" and "a-1" do not.
        String numRex = "^(\\d+[a-z]|[a-z]+\\d)[a-z\\d]*$";
        Pattern number = Pattern.compile(numRex);
        boolean isMixed = (number.matcher(token.toLowerCase()).find());
        if (isMixed) return true;
        else return false;
    }


    /*
    * Get postal code from the last two words of an address
    * */
    public String getPostalCodeFromAddress(String address) throws IOException {

        // Takes the last two space-separated words in their original order, by reversing the words
        // and reading the first two back. Example: "10 High Street AB1 2CD" reverses to "2CD AB1
        // Street High 10" and yields "AB1 2CD", which isAlphaNumeric accepts. "10 High Street"
        // yields "" because "Street" exceeds four characters. A one-word address has no second
        // element and throws ArrayIndexOutOfBoundsException.
        String postalcode = "";

        String[] s = address.split(" ");
        String reverse = "";
        for (int i = s.length - 1; i >= 0; --i) {
            reverse += s[i] + " ";
        }

        String[] nowreverse = reverse.trim().split(" ");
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


        // Splits on spaces and returns false as soon as any part is longer than four characters.
        // It is true only when both of the first two parts mix digits and letters, so null or a
        // single part gives false.
        boolean matched = false;
        if (j != null) {
            String[] s = j.split(" ");
            boolean[] nums = {false, false};
            for (int i = 0; i < s.length; i++) {
                if (s[i].length() > 4) return false;
                if (mixesDigitsAndLetters(s[i])) nums[i] = true;
            }
            if (nums[0] && nums[1]) {
                matched = true;
            }
        }

        return matched;
    }

    /**
     * Required by TextWatcher; beforeTextChanged and onTextChanged do nothing, and all search work
     * happens in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }



    /**
     * Fetches places within 1000 metres of a latitude and longitude from the Google Places nearby
     * search, behind a progress dialog that cannot be cancelled. The results go to mListView,
     * tempNearby and the expandable list's nearby group.
     */
    class GetNearByLocations extends AsyncTask<String, Void, String> {
        /**
         * The base URL is built when the task is created, so CommonVariables.GOOGLE_URL must
         * already be set by then.
         */
        private final String GOOGLE_BASE_URL = CommonVariables.GOOGLE_URL + "place/nearbysearch/json?";
        private static final String GOOGLE_PARAM_APIKEY = "key=";
        private static final String GOOGLE_PARAM_ORIGIN = "location=";
        private static final String GOOGLE_PARAM_RADIUS = "&radius=1000&sensor=true";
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

            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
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

        /**
         * Parses the "results" array, taking geometry.location lat and lng, name, and vicinity as
         * the sub-address of each entry. A null or empty body from a failed request shows a
         * connection toast. A JSON error is printed and leaves mListView as it was, although
         * tempNearby has already been cleared by then.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (stopcallbacks) return;
            if (s != null && !s.isEmpty()) {

                try {
                    tempNearby.clear();
                    ArrayList<LocAndField> locAndFieldsNearBy = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray results = jsonObject.getJSONArray("results");
                    // The loop starts at index 1, so the first result in the reply is not listed.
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
                    // Nearby places are also added to the expandable adapter, so an expanded
                    // nearby group shows them too.
                    expandableListAdapter.addNearBy(locAndFieldsNearBy);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                Toast.makeText(mContext, "Problem in connection to Google. Please try again!", Toast.LENGTH_SHORT).show();
            }
            if (mDialog != null)
                mDialog.dismiss();


        }

        /**
         * Expects the latitude then the longitude as strings and joins them as "lat,lng" in the
         * location parameter. The API key comes from CommonVariables, which onCreate loads from
         * the googlemapkey preference.
         */
        @Override
        protected String doInBackground(String... latAndLng) {
            String url = GOOGLE_BASE_URL;
            String latlong = latAndLng[0] + "," + latAndLng[1];
            url += GOOGLE_PARAM_ORIGIN + latlong;
            // GOOGLE_PARAM_RADIUS already starts with "&", so the URL contains
            // "&&radius=1000".
            url += "&" + GOOGLE_PARAM_RADIUS;


            url += "&key=" + CommonVariables.GOOGLE_API_KEY;
            return getJSONObjectFromUrl(url);
        }

        /**
         * Replaces spaces with "+" and opens an HTTPS connection with one-second connect and read
         * timeouts. It reads the whole body line by line, adding a newline after each line. An
         * IOException, including a timeout, returns null, which onPostExecute reports as a
         * connection problem; the connection is disconnected whenever it was opened.
         */
        private String getJSONObjectFromUrl(String url) {

            HttpsURLConnection httpconn = null;
            try {
                String encodedUrl = url.toString().replace(" ", "+");
                StringBuilder response = new StringBuilder();
                URL requestUrl = new URL(encodedUrl);
                httpconn = (HttpsURLConnection) requestUrl.openConnection();
                // Both timeouts are 1000 ms, so a slow network fails quickly and ends in the
                // connection toast.
                httpconn.setConnectTimeout(1000);
                httpconn.setReadTimeout(1000);
                InputStream inputStream = httpconn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String strLine = null;
                while ((strLine = reader.readLine()) != null) {
                    response.append(strLine);
                    response.append("\n");
                }
                reader.close();
                return response.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (httpconn != null)
                    httpconn.disconnect();
            }

        }
    }

    /**
     * Runs one search for the text passed to execute. In address mode it asks the server through
     * the SOAP method named by METHOD_NAME; airports, stations, favourites and stores are searched
     * in the database, and nearby filters the current adapter. onPostExecute shows the results
     * only while the text is unchanged, unless the task was created with isAddress false.
     */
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

            // Marks a search as running, so mRunnable will not start another one until the next
            // keystroke or tab click resets the flag.
            isRunningGetAddress = true;
        }

        /**
         * The text this task searched. onPostExecute compares it with searchString to drop results
         * for text the user has changed since.
         */
        String tempSearchString;

        @Override
        protected List<LocAndField> doInBackground(String... str) {
            try {
                String locName = str[0];
                tempSearchString = locName;
                // The address path runs when ShowWhat is "Address", or when locType is neither
                // "address" nor empty. ShowWhat "Address" also resets locType to "Address" before
                // the call. These fields are read on the worker thread as they stand when it runs,
                // not as they were when the task was created.
                if (ShowWhat.equals("Address") || (!locType.toLowerCase().equals("address") &&
                        !locType.toLowerCase().equals(""))) {
                    List<LocAndField> locAndFieldList = new ArrayList<LocAndField>();
                    if (ShowWhat.equals("Address"))
                        locType = "Address";
                    if (locAndFieldList.isEmpty()) {
                        try {
                            String webAddress = null;
                            if (METHOD_NAME.equals("GetNearByPlaces")) {
                                // no web lookup for nearby places
                            } else {
                                // The request carries the client id, the keyword, the location
                                // type, the base coordinates from BaseLat and BaseLng, the map key
                                // and client IP loaded in onCreate, and a fixed 30-mile radius.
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
                                // locType is emptied only after a server call returns. That is
                                // what enables the "No Matched Found" toast in onPostExecute; a
                                // local search leaves locType non-empty and shows no toast.
                                locType = "";
                            }
                            // The reply is expected as JSON with HasError and Data, where Data is
                            // itself a JSON array string. Entries whose Latitude is the text
                            // "null" are skipped. Any JSON or network error is printed and ends
                            // the search with the entries collected so far.
                            if (webAddress != null && !webAddress.isEmpty()) {
                                JSONObject jObject = new JSONObject(webAddress);
                                boolean hasError = jObject.getBoolean("HasError");
                                if (!hasError) {
                                    JSONArray jArray = new JSONArray(jObject.getString("Data"));
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject dj = jArray.getJSONObject(i);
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
                    // Local searches reset locType to "Address". An unmatched ShowWhat falls
                    // through and returns null, which onPostExecute handles in its last branch.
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
                        // query and the field names are both lowercased, so case does not matter.
                        List<LocAndField> listLocAndField = mNewBookingDetailsAdaptor.getitemList();

                        for (LocAndField ml : listLocAndField) {
                            if (ml.getField() == null) continue;
                            String nearby = ml.getField();
                            if (nearby.toLowerCase().contains(locName.toLowerCase())) list.add(ml);
                        }
                        return list;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * An empty list for the current text shows the selector rows, with a toast only when
         * locType is empty after a server call. A non-empty list hides the selector rows and
         * replaces the adapter, with an icon chosen by ShowWhat, if it is still current or the
         * task is not in address mode. Anything else, null or a stale empty list, hides the
         * progress and shows the selector rows.
         */
        @Override
        protected void onPostExecute(List<LocAndField> addr) {
            super.onPostExecute(addr);
            if (stopcallbacks) return;
            if (addr != null && addr.size() <= 0 &&
                    searchString.equals(tempSearchString) && isAddress) {
                searchProgress.setVisibility(View.INVISIBLE);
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
                // Stale results are dropped here. Once the user has typed on, searchString differs
                // from tempSearchString, and only a task created with isAddress false still shows
                // its list.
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

                    // The last argument is true only for favourites, matching how the favourites
                    // tab builds its adapter.
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), addr, resourceImage,
                            ShowWhat.equals("Favourites"));
                    mListView.setAdapter(mNewBookingDetailsAdaptor);
                    mNewBookingDetailsAdaptor.notifyDataSetChanged();


                    // A hidden list is shown with the header hidden, since the header text belongs
                    // to the tab lists, not to search results.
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
                // Reached for null or a stale empty list. isRunningGetAddress is not cleared on
                // this path; the next search trigger clears it.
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


    /**
     * Downloads the airport list through the server's GetAirports method behind a progress dialog,
     * replaces the stored airports with it and shows it. The text passed to execute is stored in
     * ToSearch but is not sent.
     */
    private class GetAirports extends AsyncTask<String, Void, List<LocAndField>> {
        String tempSearchString;
        private SweetAlertDialog mDialog;
        private boolean isAddress = true;
        boolean isStation = true;
        String ToSearch = "";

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
            if (stopcallbacks)
                return;
            try {
                if (fetched != null && fetched.size() <= 0) {
                    // Nothing came from the server: fall back to the locally stored airports
                    List<LocAndField> dbAddrss = dbhelper.getAirports();
                    // The fallback copies the AddressesDatabase airports into the main airports
                    // table, so later tab clicks read them. isAirportLoaded is not set here; it is
                    // "1" only if doInBackground saw a reply without HasError.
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
                    // Writes the same flag doInBackground already set, so the next airports click
                    // searches the stored list instead of fetching.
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

        /**
         * Sends a ShareTracking object serialised with Gson, carrying the client id, the device's
         * ANDROID_ID, "Android" and the user's server id. It reads LocationName, Latitude and
         * Longitude from Data. It also clears locType, as the address search does after its server
         * call.
         */
        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                ToSearch = params[0];
                List<LocAndField> fetched = new ArrayList<>();
                if (fetched.isEmpty()) {
                    String response = "",
                            address = "";

                    try {
                        // isAirportLoaded is written as "1" as soon as a reply without HasError
                        // arrives, before its entries are parsed, so an empty Data array still
                        // marks airports as loaded. A network or parse error returns the entries
                        // gathered so far.
                        String app_id = Settings.Secure.getString(getActivity().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        JSONObject myjson;
                        ShareTracking shareIt = new ShareTracking();
                        shareIt.defaultClientId = (int) CommonVariables.clientid;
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
                        locType = "";
                        if (response != null && !response.isEmpty()) {
                            myjson = new JSONObject(response);
                            if (!myjson.getBoolean("HasError")) {
                                JSONArray array_data = new JSONArray(myjson.getString("Data"));
                                sp.edit().putString("isAirportLoaded", "1").commit();
                                for (int i = 0; i < array_data.length(); i++) {
                                    JSONObject mAddress = array_data.getJSONObject(i);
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
     * Downloads train stations, or supermarkets when built with false, through the server's
     * GetPlacesData method around the base coordinates. It saves them to the matching table and
     * flag and shows them. isStation chooses the keyword, place type, dialog title, table, flag
     * and icon.
     */
    private class GetStations extends AsyncTask<String, Void, List<LocAndField>> {
        String tempSearchString;
        private SweetAlertDialog mDialog;
        private boolean isAddress = true;
        boolean isStation = true;
        String ToSearch = "";

        /**
         * The flag set here is read on the worker thread in doInBackground and on the main thread
         * in onPostExecute, and it does not change in between.
         */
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
                // An empty reply, from HasError or from no usable entries, shows what is already
                // stored and sets ShowWhat to match, leaving the loaded flag as it was so the next
                // tab click fetches again.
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

                    // Stations are stored in one batch. Stores are inserted one at a time, with a
                    // postal code taken from the last two words of their text and coordinates
                    // parsed to float.
                    if (isStation) {
                        sp.edit().putString("isStationLoaded", "1").commit();
                        mDatabaseOperations.removeStations();
                        mDatabaseOperations.insertStations(fetched);
                    } else {
                        sp.edit().putString("isStoreLoaded", "1").commit();
                        mDatabaseOperations.removeStores();
                        for (int j = 0; j < fetched.size(); j++) {
                            LocAndField lf = fetched.get(j);
                            String postalcode = "";
                            try {
                                // A one-word store text makes getPostalCodeFromAddress throw
                                // ArrayIndexOutOfBoundsException, and a bad coordinate makes
                                // parseFloat throw NumberFormatException. The IOException catch
                                // takes neither, so the exception reaches the outer catch: later
                                // stores are not inserted and the list is not refreshed.
                                postalcode = getPostalCodeFromAddress(lf.getField());
                                mDatabaseOperations.insertStores(lf.getField(), postalcode, Float.parseFloat(lf.getLat()), Float.parseFloat(lf.getLon()));

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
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

        /**
         * Asks for places within 30 miles of the base coordinates. The reply has the same format
         * as in GetAddress, with FullLocationName as the text. A reply with HasError returns an
         * empty list, any error returns the entries gathered so far, and locType is cleared once
         * the call returns.
         */
        @Override
        protected List<LocAndField> doInBackground(String... params) {
            try {
                ToSearch = params[0];
                List<LocAndField> fetched = new ArrayList<>();
                if (fetched.isEmpty()) {
                    String response = "",
                            address = "";

                    try {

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
                            if (myjson.getBoolean("HasError")) {
                                return fetched;
                            }
                            JSONArray array_data = new JSONArray(myjson.getString("Data"));
                            for (int i = 0; i < array_data.length(); i++) {
                                JSONObject mAddress = array_data.getJSONObject(i);
                                if (mAddress.getString("Latitude") != null
                                        && !mAddress.getString("Latitude").equals("null")) {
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
