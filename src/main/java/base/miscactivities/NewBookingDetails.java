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

/**
 * Address picker screen for pickup, drop-off or via points. It offers recent addresses from
 * booking history, saved home and work addresses, grouped lists and a typed search. Arguments are
 * read in onCreateView, so they must be set before the view is created.
 */
public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {


    /**
     * These keys are used in the result Bundle returned to the caller: the chosen booking, its
     * coordinates and any sub-address.
     */
    public static final String KEY_RESULT_BOOKING = "result";
    public static final String KEY_RESULT_LATITUDE = "lat";
    public static final String KEY_RESULT_LONGITUDE = "lon";
    public static final String KEY_RESULT_subAddress = "subAddress";


    public static final String FAVOURITES = "Favourites";
    public static final String AIRPORTS = "Airports";
    public static final String ADDRESS = "Address";
    private TextView plactxt, worktxt, hometxt, addFavourites, addWork, addHome;
    private ImageView delhome, delwork, recents, places;

    private LinearLayout selectorLyt, homelyt2, worklyt, homeLyt;
    private AddressesDatabase dbhelper;
    private CardView placeLyt, airportLyt, addressLyt, stationLyt, favLyt, storeLyt, recentLyt;
    private ImageView addressess, addressSearchButn, stations, fav_icon, stores, airports, searchlabel;
    List<LocAndField> savedList;


    // Adapter
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;


    /**
     * These argument keys are read in onCreateView. KEY_SHOW_WHAT selects the list mode, and
     * KEY_SHOW_FOR defaults to SHOW_FOR_PICKUP.
     */
    public static final String KEY_SHOW_FOR = "ShowFor";
    public static final String KEY_SHOW_WHAT = "ActivityString";
    public static final String KEY_SELECTED_VEHICLE = "selectedvehicle";
    public static final String SHOW_FOR_PICKUP = "Pickup";
    public static final String SHOW_FOR_DROPOFF = "Drop";


    public static final String KEY_RESELECT = "AddressReselect";
    public static final String KEY_Via_Detail = "vianame";

    private Handler mHandler;
    private RadioGroup filterGrp;

    private OnSetResult mListener;
    private ListView mListView, recent;
    private String ShowWhat, ShowFor;
    private String METHOD_NAME = "GetLocationData";
    private EditText searchTextBox;
    private String searchString;
    private ProgressBar searchProgress;
    private TextView listhead, notfound;
    private int searchWhat = 0;
    private String mSearchString = "";
    private String locType = "Address";
    private String reselectType = "1";
    private boolean isAddress = true;
    private boolean isRunningGetAddress = false;
    public boolean reselectAddress = false;

    private SharedPreferences sp;

    private CustomExpandableListAdapter expandableListAdapter;
    private TreeMap<String, List<LocAndField>> expandableListDetail;
    private List<String> expandableListTitle;


    private ExpandableListView expandableListView;

    private DatabaseOperations mDatabaseOperations;
    private SharedPrefrenceHelper sharedPrefrenceHelper;
    SettingsModel userModel;
    public static final String KEY_OFFICE = "key_office";
    public static final String KEY_HOME = "key_home";
    AddressModel workAddress;
    AddressModel homeAddress;
    boolean stopcallbacks = false;

    // Starts an address lookup for the current search text unless one is already running
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The isRunningGetAddress flag keeps at most one lookup in flight. A run that comes in
            // while a lookup is busy is dropped rather than queued.
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            }
        }
    };
    ArrayList<LocAndField> tempNearby = new ArrayList<>();

    public static final String Stores = "Stores";
    public static final String Nearby = "Nearby";
    public static final String STATIONS = "Stations";


    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clearing focus and forcing the soft keyboard hidden stops the keyboard from staying
            // open over the next screen. Failures here, such as a detached activity, are swallowed
            // because pausing must not crash.
            if(getActivity().getCurrentFocus()!=null) {
                searchTextBox.clearFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbhelper = new AddressesDatabase(getActivity());
        mDatabaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        // This Handler is bound to the thread that creates the fragment. Runnables posted to it,
        // such as mRunnable, run on that same thread.
        mHandler = new Handler();
        sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
        userModel = sharedPrefrenceHelper.getSettingModel();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These preference values are copied into shared static fields on every creation, so code
        // outside this screen sees the latest stored values. An empty string is used when a key is
        // absent.
        CommonVariables.Clientip = sp.getString("Clientip", "");
        CommonVariables.GOOGLE_API_KEY = sp.getString("googlemapkey", "");
        InitializeAppDb.LAT=sp.getString("BaseLat", "");
        InitializeAppDb.LNG=sp.getString("BaseLng", "");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view;
            view = inflater.inflate(R.layout.activity_newbooking_detail, container, false);
            // Must run before any field access below, because every widget used here is assigned
            // in init.
            init(view);
            // The grouped data must be loaded here because the expandable list adapter below reads
            // it.
            expandableListDetail = new ExpandableListDataPump(getActivity()).getData();
            workAddress = sharedPrefrenceHelper.getAddressModel(KEY_OFFICE);
            homeAddress = sharedPrefrenceHelper.getAddressModel(KEY_HOME);

            // A home or work address that was saved earlier replaces its "add" prompt with the
            // stored first address line.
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

            // This reads the booking history directly from the database each time the view is
            // created. The recent list therefore reflects bookings made since the last visit.
            ArrayList<BookingDetailsModel> bookingList = new DatabaseOperations(new DatabaseHelper(getActivity())).getHistoryBookingsDetails();

             savedList = new ArrayList<>();
            LocAndField savedAddressLf;
            List<String> listNames = new ArrayList<>();

            // Turns each past booking into two recent entries, pickup first and then drop-off, in
            // the order the database returns them. Entries are compared by their field text only.
            for (int i=0;i<bookingList.size();i++){

                savedAddressLf = new LocAndField();
                savedAddressLf.setField(bookingList.get(i).getFromAddress());
                savedAddressLf.setDoorNo(bookingList.get(i).getFromAddressDoorNO());
                savedAddressLf.setLat(bookingList.get(i).getPickupLat());
                savedAddressLf.setLon(bookingList.get(i).getPickupLon());
                savedAddressLf.setAddressType(bookingList.get(i).getFromAddressType());

                LocAndField savedAddressLf1 = new LocAndField();
                savedAddressLf1.setField(bookingList.get(i).gettoAddress());
                savedAddressLf1.setDoorNo(bookingList.get(i).gettoAddressDoorNO());
                savedAddressLf1.setLat(bookingList.get(i).getDropLat());
                savedAddressLf1.setLon(bookingList.get(i).getDropLon());
                savedAddressLf1.setAddressType(bookingList.get(i).gettoAddressType());





                /**
                 * Adds pickup and drop addresses of past bookings to the recent list,
                 * skipping addresses that are already in it.
                 */
                if(i>0){

                    // Only reachable when the first booking produced no entries, which cannot
                    // happen because that branch always adds two. The check on the next line still
                    // runs against listNames afterwards.
                    if(savedList.size()==0) {

                        savedList.add(savedAddressLf);
                    }
                    // For later bookings, an address is added only if its text has not been seen
                    // yet. For example, bookings A→B and A→C give the entries A, B and C.
                    if(savedList.size()>0 && !listNames.contains(savedAddressLf.getField()))
                    {
                        savedList.add(savedAddressLf);
                        listNames.add(savedAddressLf.getField());
                    }

                    if(savedList.size()>0 && !listNames.contains(savedAddressLf1.getField()))

                    {
                        savedList.add(savedAddressLf1);
                        listNames.add(savedAddressLf1.getField());
                    }
                } else {
                    // The first booking seeds the list with both of its addresses and no duplicate
                    // check. If that booking's pickup and drop-off have the same text, both
                    // entries stay.
                    savedList.add(savedAddressLf);
                    savedList.add(savedAddressLf1);

                    listNames.add(savedAddressLf.getField());
                    listNames.add(savedAddressLf1.getField());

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
            NewBookingDetailsAdaptor newBookingAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location);
            recent.setAdapter(newBookingAdaptor);

            view.findViewById(R.id.ChooseFromMap).setOnClickListener(this);

            if (getArguments() != null) {
                ShowWhat = getArguments().getString(KEY_SHOW_WHAT);
                ShowFor = getArguments().getString(KEY_SHOW_FOR);

                reselectType = getArguments().getString(KEY_RESELECT);
                // Only the values "1" (pickup), "2" (drop-off) and "3" (via) count as a reselect.
                // Any other value, including null, leaves reselectAddress false and hides the
                // choose-from-map option.
                if (reselectType != null && (reselectType.equals("1") || reselectType.equals("2") ||reselectType.equals("3"))) {
                    reselectType = getArguments().getString(KEY_RESELECT);
                    reselectAddress = true;
                    view.findViewById(R.id.ChooseFromMap).setVisibility(View.VISIBLE);

                    if (reselectType.equals("1"))
                        ((TextView) view.findViewById(R.id.txtTitle)).setText("Select Pickup Address");
                    else if (reselectType.equals("2")){
                        // Choosing from the map is offered only when reselecting the pickup
                        // address.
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


            // Missing arguments fall back to an address search for the pickup. This means the
            // switch below never sees a null ShowWhat.
            ShowWhat = (ShowWhat == null || ShowWhat.isEmpty()) ? "Address" : ShowWhat;
            ShowFor = (ShowFor == null || ShowFor.isEmpty()) ? SHOW_FOR_PICKUP : ShowFor;
            searchTextBox = (EditText) view.findViewById(R.id.txtSearch);
            searchTextBox.setHint("Search Address");

            // The Address tab starts highlighted and the other tabs start plain, whatever ShowWhat
            // says. Only the search hint reflects the chosen mode.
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

            mListView.setVisibility(View.GONE);

            // Focus is requested so the search box is ready for typing when the screen opens.
            // onPause clears it again.
            searchTextBox.setFocusableInTouchMode(true);
            searchTextBox.setFocusable(true);
            searchTextBox.requestFocus();
            searchProgress = (ProgressBar) view.findViewById(R.id.searchProgress);
            searchProgress.setVisibility(View.INVISIBLE);
            searchTextBox.setHint("Search " + ShowWhat);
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
                    // Stations turn isAddress off. Every later lookup started by mRunnable then
                    // uses the non-address search mode.
                    isAddress = false;
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), mDatabaseOperations.getStations(), R.drawable.searchpin);
                    break;
                }

                default:
                    // Address and any unrecognised mode start with an empty list, which is filled
                    // by the typed search.
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), new ArrayList<LocAndField>(), R.drawable.searchpin);
                    break;

            }
            searchTextBox.addTextChangedListener(this);

            mListView.setOnItemClickListener(this);
            view.findViewById(R.id.imgBack).setOnClickListener(this);
            // Every branch of the switch above assigns the adapter, so this check always passes
            // here.
            if (mNewBookingDetailsAdaptor != null) {
                mListView.setAdapter(mNewBookingDetailsAdaptor);
            }

            // Older platforms only offer the absolute setIndicatorBounds. Newer ones use the
            // relative version, which respects layout direction.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //noinspection deprecation
                expandableListView.setIndicatorBounds(
                        expandableListView.getWidth() - GetDipsFromPixel(35),
                        expandableListView.getWidth() - GetDipsFromPixel(5)
                );
            } else {
                expandableListView.setIndicatorBoundsRelative(
                        expandableListView.getWidth() - GetDipsFromPixel(35),
                        expandableListView.getWidth() - GetDipsFromPixel(5)
                );
            }
            // The group titles follow the TreeMap key order, which is sorted and not insertion
            // order. Keep the titles list and the map together so that group positions line up in
            // the adapter.
            expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
            expandableListAdapter = new CustomExpandableListAdapter(getActivity(), expandableListTitle, expandableListDetail);
            expandableListView.setAdapter(expandableListAdapter);

            listeners();

            return view;
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
        // Reached only when building the view threw an exception. dismiss() has already been
        // called, and the base Fragment returns no view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Looks up every widget from the inflated layout. It must be called before any of these fields
     * are read, and each id must exist in activity_newbooking_detail.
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

}
