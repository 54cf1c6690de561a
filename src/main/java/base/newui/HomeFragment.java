/*
 * Runs the booking home map, whose address state is filled in step by step. onMapReady centres the
 * camera, and while isPinMode holds, each camera stop geocodes the centre: pickups through
 * HomeFragmentGeocodeListener, drop-offs and vias into mPinAddress and their label. Addresses
 * arrive either from the NewBookingDetails picker (onAddressResult) or from the confirmed pin
 * (pinDone). Once both a pickup (mCurrentLocation) and a drop exist, showRoute leaves pin mode and
 * starts a direction task, and MilageListener stores mMiles and reveals the quote button.
 * GetAllFares then sends the route fields and mMiles to the dispatch service and opens
 * AllVehicleFares with the parsed fares and a snapshot from getBookingModel().
 */
package base.newui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.OnSetResult;
import base.adapters.ViaListViewAdapter;
import base.databaseoperations.InitializeAppDb;
import base.mainactivities.MainActivityNew;
import base.miscactivities.AllVehicleFares;
import base.miscactivities.DoorNo;
import base.miscactivities.FlightNo;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.AddressModel;
import base.miscutilities.AnyVehicleFareModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.GPSTracker;
import base.miscutilities.GetDirectionFromDispatch;
import base.miscutilities.GetGoogleDirections;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.support.google.GeocoderHelperClass;
import com.support.parser.SoapHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The home screen of MainActivityNew: a map whose centre pin gives the pickup (or, in pin mode,
 * the drop-off or a via), the address labels that open NewBookingDetails, the route with its
 * journey time and miles, and the quote that lists every vehicle's fares in AllVehicleFares.
 */
public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, View.OnClickListener {

    /** Preference key (SharedPrefrenceHelper.getBoolVal) set while the status service runs. */
    public static final String isServiceRunningInBackground = "isServiceRunningInBackground";
    /**
     * Static, so it is shared by every instance: true from onResume until onPause.
     */
    public static boolean isHomeVissibel = false;

    /**
     * The SOAP method that GetAllFares calls.
     */
    private static final String METHOD_NAME_ALL = "GetAllFaresFromDispatch";
    /**
     * Appended to the client id to form the uniqueKey property of the fare request.
     */
    private static final String HASHKEY_VALUE = "4321orue";
    /**
     * A mileage answer that starts with this prefix is a refusal, and the text after the prefix is
     * shown in an error dialog.
     */
    private static final String RESTRICT_PREFIX = "restrictmsg__";

    /** Which address the map's centre pin is choosing. */
    public enum AddressLocationType {
        Pickup, Dropoff, Via
    }

    // Read and written by HomeFragmentGeocodeListener.
    boolean isAddressSelected = false;
    TextView mFromText, mFromSubText;
    /**
     * pinDone reads the visibility of noareapin as the sign that the pickup area is refused.
     */
    View imgGetQuote, pickdone, nopin, noareapin, marker_center_pin;
    AddressLocationType mCurrentAddressType = AddressLocationType.Pickup;
    /**
     * The accepted pickup, built by setPickup; a route is drawn only once this and drop are both
     * non-null.
     */
    AddressModel mCurrentLocation;
    String pickup;
    String driverlat, driverlog, latdriver, longdriver;
    double latpick, longpick;
    /**
     * Created in onCreate; onDestroyView uses it to drop any queued m_runnable.
     */
    Handler handle;
    // Run for each accepted pickup: keeps its position as the "lat_"/"lng_" that the nearby
    // search of NewBookingDetails starts from.
    Runnable m_runnable = new Runnable() {
        @Override
        public void run() {
            // apply() writes in the background, so the call does not block the thread it runs on.
            sp.edit().putFloat("lat_", (float) latpick).putFloat("lng_", (float) longpick).apply();
        }
    };

    private SharedPreferences sp;
    private GoogleMap mMap;
    private TextView mToText, mViaText;
    // The map stays in pin mode (its centre is geocoded when the camera stops) until a route is
    // drawn.
    private boolean isPinMode = true;
    /**
     * The latest geocoder result for a drop-off or via pin; null when nothing was found or after
     * startPinMode.
     */
    private Address mPinAddress;
    /**
     * Defaults for a pickup without extra detail; onCameraIdle restores them when the pin moves
     * without a picked address.
     */
    private String pickupDoorNo = "", pickupType = "Address", flightNo = "";
    private String drop, dropDoorNo = "", dropType = "Address";
    private double latdrop, longdrop;
    /**
     * viaList and viaCoordinates grow together in addVia, so index i of one matches index i of the
     * other.
     */
    private ArrayList<String> viaList = new ArrayList<>();
    private ArrayList<String> viaCoordinates = new ArrayList<>();
    /**
     * Mileage as text, parsed from the route answer; it is empty until that answer and is sent as
     * it is in the fare request and the booking model.
     */
    private String mMiles = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the start-up settings read here: isVia, enableOutsideUK, distanceCalculator,
        // BaseLat and BaseLng.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        handle = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        mFromText = view.findViewById(R.id.txtFrom);
        mFromSubText = view.findViewById(R.id.txtFromSub);
        mToText = view.findViewById(R.id.txtTo);
        mViaText = view.findViewById(R.id.txtVia);
        imgGetQuote = view.findViewById(R.id.imgGetQuote);
        pickdone = view.findViewById(R.id.pickdone);
        nopin = view.findViewById(R.id.nopin);
        noareapin = view.findViewById(R.id.noareapin);
        marker_center_pin = view.findViewById(R.id.marker_center_pin);
        view.findViewById(R.id.pickupLyt).setOnClickListener(this);
        view.findViewById(R.id.menu_btn).setOnClickListener(this);
        mToText.setOnClickListener(this);
        mViaText.setOnClickListener(this);
        pickdone.setOnClickListener(this);
        imgGetQuote.setOnClickListener(this);
        // Only "1" or "true" in any case shows the via label; the default "" keeps it hidden.
        if (isOn(sp.getString("isVia", ""))) {
            mViaText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow attaches the map fragment at once instead of on a later pass of the main loop.
        getChildFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Registered before the first moveCamera, so the idle that follows it geocodes the
        // starting point as the pickup.
        mMap.setOnCameraIdleListener(this);
        // The user's position when there is a fix, otherwise the company's base.
        GPSTracker gps = new GPSTracker(getActivity());
        LatLng start = basePosition(sp);
        // A value of exactly 0 on either axis counts as no fix; basePosition itself gives 0 for
        // unparsable values.
        if (gps.getLatitude() != 0 && gps.getLongitude() != 0) {
            start = new LatLng(gps.getLatitude(), gps.getLongitude());
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
    }

    @Override
    public void onCameraIdle() {
        // The camera can stop after the fragment is detached, when getActivity() would no longer
        // give a usable context.
        if (!isPinMode || !isAdded()) {
            return;
        }
        // The pins as they are before any lookup; the geocoder's answer sets them for the new centre.
        nopin.setVisibility(View.GONE);
        noareapin.setVisibility(View.GONE);
        marker_center_pin.setVisibility(View.VISIBLE);
        LatLng target = mMap.getCameraPosition().target;
        if (mCurrentAddressType == AddressLocationType.Pickup) {
            // Unless the pickup came from the picker, moving the pin drops the old pickup's door
            // number, airport type and flight number, since they belonged to another place.
            if (!isAddressSelected) {
                pickupDoorNo = "";
                pickupType = "Address";
                flightNo = "";
            }
            // Pickup answers go to HomeFragmentGeocodeListener; the anonymous listener below
            // serves only drop-off and via.
            new GeocoderHelperClass(getActivity(), target.latitude, target.longitude, new HomeFragmentGeocodeListener(this)).execute();
            return;
        }
        new GeocoderHelperClass(getActivity(), target.latitude, target.longitude, new GeocoderHelperClass.SetResult() {
            @Override
            public void onGetResult(List<Address> list) {
                if (!isAdded()) {
                    return;
                }
                // Only the first result is used; a null or empty list leaves mPinAddress null, and
                // pinDone rejects that.
                mPinAddress = (list == null || list.isEmpty()) ? null : list.get(0);
                TextView label = mCurrentAddressType == AddressLocationType.Via ? mViaText : mToText;
                label.setText(mPinAddress == null ? "Cannot find address. Please check internet connection." : ViaListViewAdapter.getAddressAsString(mPinAddress));
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pickupLyt) {
            // The codes "1" pickup, "2" drop-off and "3" via come back in onAddressResult to
            // choose which field the answer fills.
            openAddress("1");
        } else if (v.getId() == R.id.txtTo) {
            openAddress("2");
        } else if (v.getId() == R.id.txtVia) {
            openAddress("3");
        } else if (v.getId() == R.id.pickdone) {
            pinDone();
        } else if (v.getId() == R.id.imgGetQuote) {
            // The quote button only becomes visible after a mileage answer, so mMiles is set when
            // this runs.
            new GetAllFares().execute();
        } else if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        }
    }

    /**
     * The outside-UK switch of the start-up settings lets every address through; otherwise the
     * address must name the UK or carry a UK postcode.
     */
    public boolean isLocInUk(String address) {
        if (isOn(sp.getString("enableOutsideUK", ""))) {
            return true;
        }
        if (address == null) {
            return false;
        }
        String text = address.toUpperCase(Locale.UK);
        // Uppercasing first lets lower-case input match; for example, "10 Downing St, London
        // sw1a2aa" becomes "...SW1A2AA", which matches as SW, 1, A, an optional space that is
        // absent here, then 2AA.
        return text.matches(".*\\b(UK|UNITED KINGDOM)\\b.*")
                || text.matches(".*\\b[A-Z]{1,2}[0-9][A-Z0-9]? ?[0-9][A-Z]{2}\\b.*");
    }

    /** The text marker of a route's pickup (green) or drop-off (red): the title over the subtitle. */
    public static Bitmap createCustomPickDropMarker(Context ctx, String title, String subtitle, boolean isPickup) {
        // Sizes are given in dp and scaled by density: at density 2 the 14 dp title is drawn 28 px
        // high.
        float density = ctx.getResources().getDisplayMetrics().density;
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextSize(14 * density);
        Paint subPaint = new Paint(titlePaint);
        subPaint.setTextSize(11 * density);
        boolean hasSub = subtitle != null && !subtitle.isEmpty();
        float pad = 8 * density;
        float width = titlePaint.measureText(title);
        if (hasSub) {
            width = Math.max(width, subPaint.measureText(subtitle));
        }
        // With a subtitle at density 1: 14 + 11 + 4 = 29, so the bitmap is (int)(29 + 16) + 1 = 46
        // px high.
        float height = titlePaint.getTextSize() + (hasSub ? subPaint.getTextSize() + 4 * density : 0);
        // The extra pixel after the int truncation keeps the fractional text width from being cut
        // off at the edge.
        Bitmap bitmap = Bitmap.createBitmap((int) (width + 2 * pad) + 1, (int) (height + 2 * pad) + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
        back.setColor(isPickup ? 0xFF2E7D32 : 0xFFC62828);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 6 * density, 6 * density, back);
        // drawText places its baseline at y, so pad plus the title size puts the first line just
        // inside the top padding.
        canvas.drawText(title, pad, pad + titlePaint.getTextSize(), titlePaint);
        if (hasSub) {
            // The subtitle's baseline sits at the bottom of the content area, pad + height.
            canvas.drawText(subtitle, pad, pad + height, subPaint);
        }
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        isHomeVissibel = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isHomeVissibel = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any still-queued m_runnable so it does not run after the view is gone.
        handle.removeCallbacks(m_runnable);
    }

    /** "1" pickup, "2" drop-off, "3" via. */
    private void openAddress(final String reselect) {
        NewBookingDetails fragment = new NewBookingDetails();
        Bundle args = new Bundle();
        // Only "1" opens the picker for pickup; "2" and "3" both open it for drop-off, and the
        // reselect code tells them apart when the result comes back.
        args.putString(NewBookingDetails.KEY_SHOW_FOR, reselect.equals("1") ? NewBookingDetails.SHOW_FOR_PICKUP : NewBookingDetails.SHOW_FOR_DROPOFF);
        args.putString(NewBookingDetails.KEY_SHOW_WHAT, NewBookingDetails.ADDRESS);
        args.putString(NewBookingDetails.KEY_RESELECT, reselect);
        fragment.setArguments(args);
        // The listener keeps the reselect code so the answer goes to the label that was tapped.
        fragment.setOnSetListener(new OnSetResult() {
            @Override
            public void setResult(Intent data) {
                onAddressResult(reselect, data);
            }
        });
        // Added over the whole activity content with a back stack entry, so Back closes the picker
        // and returns to the map.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                .add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    private void onAddressResult(String reselect, Intent data) {
        // The three map choices are checked in this order and each one skips the rest of the
        // handler; if more than one is "1", the pickup wins.
        if ("1".equals(data.getStringExtra("chooseMap"))) {
            startPinMode(AddressLocationType.Pickup);
            return;
        }
        if ("1".equals(data.getStringExtra("chooseMapDrop"))) {
            startPinMode(AddressLocationType.Dropoff);
            return;
        }
        if ("1".equals(data.getStringExtra("chooseMapVia"))) {
            startPinMode(AddressLocationType.Via);
            return;
        }
        String address = data.getStringExtra(NewBookingDetails.KEY_RESULT_BOOKING);
        // Without an address or extras the answer is ignored and nothing changes.
        if (address == null || data.getExtras() == null) {
            return;
        }
        // Most pickers answer the coordinates as text, the map picker as doubles.
        double lat = toDouble(data.getExtras().get(NewBookingDetails.KEY_RESULT_LATITUDE));
        double lon = toDouble(data.getExtras().get(NewBookingDetails.KEY_RESULT_LONGITUDE));
        String doorNo = data.getStringExtra(DoorNo.KEY_DOOR_NUMBER) == null ? "" : data.getStringExtra(DoorNo.KEY_DOOR_NUMBER);
        // Only the AIRPORTS type counts as "Airport"; any other or absent value is "Address". Vias
        // keep neither the door number nor the type.
        String type = NewBookingDetails.AIRPORTS.equals(data.getStringExtra(FlightNo.KEY_Address_Type)) ? "Airport" : "Address";
        if (reselect.equals("1")) {
            setPickup(address, lat, lon);
            pickupDoorNo = doorNo;
            pickupType = type;
            flightNo = data.getStringExtra(FlightNo.KEY_FLIGHT_NO) == null ? "" : data.getStringExtra(FlightNo.KEY_FLIGHT_NO);
        } else if (reselect.equals("2")) {
            setDrop(address, lat, lon);
            dropDoorNo = doorNo;
            dropType = type;
        } else {
            addVia(address, lat, lon);
        }
        // A route needs both ends, so a via chosen before any drop-off only updates the via label.
        if (drop != null && mCurrentLocation != null) {
            showRoute();
        } else if (reselect.equals("1") && mMap != null) {
            // The geocoder answer for the camera's move is skipped once (isAddressSelected), so
            // it does not replace the picked address.
            isAddressSelected = true;
            // The camera move causes an idle event; the geocode listener checks isAddressSelected
            // so the picked address survives it.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lon)));
        }
    }

    private void setPickup(String address, double lat, double lon) {
        pickup = address;
        latpick = lat;
        longpick = lon;
        // A bare Address with one line and the given coordinates, so the pickup has the same shape
        // as a geocoded one.
        Address picked = new Address(Locale.getDefault());
        picked.setAddressLine(0, address);
        picked.setLatitude(lat);
        picked.setLongitude(lon);
        mCurrentLocation = new AddressModel(picked, "Address");
        // The first two entries are used as the main line and the subtitle; an empty subtitle
        // hides its label.
        String[] lines = HomeFragment2.getFilteredAddress(address);
        mFromText.setText(lines[0]);
        mFromText.setVisibility(View.VISIBLE);
        mFromSubText.setText(lines[1]);
        mFromSubText.setVisibility(lines[1].isEmpty() ? View.GONE : View.VISIBLE);
        nopin.setVisibility(View.GONE);
        noareapin.setVisibility(View.GONE);
    }

    /**
     * Door number and type are not reset here; each caller sets them.
     */
    private void setDrop(String address, double lat, double lon) {
        drop = address;
        latdrop = lat;
        longdrop = lon;
        mToText.setText(address);
    }

    private void addVia(String address, double lat, double lon) {
        viaList.add(address);
        // For example, 51.5 and -0.12 become "51.5,-0.12", the same form showRoute builds for its
        // end points.
        viaCoordinates.add(lat + "," + lon);
        mViaText.setText(TextUtils.join("\n", viaList));
    }

    private void startPinMode(AddressLocationType type) {
        isPinMode = true;
        mCurrentAddressType = type;
        // Cleared so that a result from an earlier pin cannot be confirmed before the new lookup
        // answers.
        mPinAddress = null;
        if (mMap != null) {
            // Removes the drawn route and its markers while a new point is being chosen.
            mMap.clear();
        }
        removeMilage();
        imgGetQuote.setVisibility(View.GONE);
        nopin.setVisibility(View.GONE);
        noareapin.setVisibility(View.GONE);
        marker_center_pin.setVisibility(View.VISIBLE);
        pickdone.setVisibility(View.VISIBLE);
        if (mMap != null) {
            // Called directly because the camera may not move, so no idle event would geocode the
            // current centre.
            onCameraIdle();
        }
    }

    /** The pin's address is confirmed: the pickup leads on to the drop-off, the others to the route. */
    private void pinDone() {
        if (mCurrentAddressType == AddressLocationType.Pickup) {
            if (mCurrentLocation == null) {
                Toast.makeText(getActivity(), "Please move the pin to an address", Toast.LENGTH_SHORT).show();
            } else if (noareapin.getVisibility() == View.VISIBLE) {
                Toast.makeText(getActivity(), "Sorry, we do not pick up from this area", Toast.LENGTH_SHORT).show();
            } else if (drop == null) {
                openAddress("2");
            } else {
                showRoute();
            }
            return;
        }
        if (mPinAddress == null) {
            Toast.makeText(getActivity(), "Please move the pin to an address", Toast.LENGTH_SHORT).show();
            return;
        }
        // A pin-chosen drop-off always has no door number and the type "Address".
        String address = ViaListViewAdapter.getAddressAsString(mPinAddress);
        if (mCurrentAddressType == AddressLocationType.Dropoff) {
            setDrop(address, mPinAddress.getLatitude(), mPinAddress.getLongitude());
            dropDoorNo = "";
            dropType = "Address";
        } else {
            addVia(address, mPinAddress.getLatitude(), mPinAddress.getLongitude());
        }
        // Set back to Pickup so that later camera stops in pin mode choose the pickup again.
        mCurrentAddressType = AddressLocationType.Pickup;
        if (drop != null && mCurrentLocation != null) {
            showRoute();
        } else {
            // Without a drop-off, the drop-off picker opens next.
            openAddress("2");
        }
    }

    /**
     * Draws the route from the pickup through the vias to the drop-off: from Google's Directions
     * service when the start-up setting distanceCalculator says "google", otherwise from the
     * dispatch service. Its mileage answer shows the journey panel and the quote button.
     */
    private void showRoute() {
        // Clearing isPinMode stops onCameraIdle from geocoding while the route is on screen.
        isPinMode = false;
        marker_center_pin.setVisibility(View.GONE);
        nopin.setVisibility(View.GONE);
        noareapin.setVisibility(View.GONE);
        pickdone.setVisibility(View.GONE);
        imgGetQuote.setVisibility(View.GONE);
        // The old panel and mileage are cleared so that a quote cannot use the previous route.
        removeMilage();
        mMiles = "";
        // Without a map, the pin controls stay hidden and no route is requested.
        if (mMap == null) {
            return;
        }
        mMap.clear();
        MilageListener listener = new MilageListener();
        if ("google".equalsIgnoreCase(sp.getString("distanceCalculator", ""))) {
            ArrayList<String> points = new ArrayList<>();
            // The order is pickup, drop-off, then vias; the Google task takes coordinates and the
            // dispatch task takes address text.
            points.add(latpick + "," + longpick);
            points.add(latdrop + "," + longdrop);
            points.addAll(viaCoordinates);
            GetGoogleDirections directions = new GetGoogleDirections(getActivity(), mMap, false);
            directions.setMilageListener(listener);
            directions.execute(points.toArray(new String[0]));
        } else {
            ArrayList<String> points = new ArrayList<>();
            points.add(pickup);
            points.add(drop);
            points.addAll(viaList);
            GetDirectionFromDispatch directions = new GetDirectionFromDispatch(getActivity(), mMap, false,
                    drop, pickup, "", new ArrayList<>(viaList), null);
            directions.setMilageListener(listener);
            directions.execute(points.toArray(new String[0]));
        }
    }

    private void removeMilage() {
        Fragment milage = getChildFragmentManager().findFragmentById(R.id.milageContainer);
        if (milage != null) {
            // commit() runs later on the main loop, so the panel may briefly remain on screen.
            getChildFragmentManager().beginTransaction().remove(milage).commit();
        }
    }

    /** The booking so far, handed to AllVehicleFares and from there to ReviewBooking. */
    private BookingDetailsModel getBookingModel() {
        BookingDetailsModel model = new BookingDetailsModel();
        model.setFromAddress(pickup);
        model.settoAddress(drop);
        model.setFromAddressDoorNO(pickupDoorNo);
        model.settoAddressDoorNO(dropDoorNo);
        model.setFromAddressType(pickupType);
        model.settoAddressType(dropType);
        model.setPickupLat(String.valueOf(latpick));
        model.setPickupLon(String.valueOf(longpick));
        model.setDropLat(String.valueOf(latdrop));
        model.setDropLon(String.valueOf(longdrop));
        model.setViaPoints(new ArrayList<>(viaList));
        model.setFlightNo(flightNo);
        model.setMiles(mMiles);
        return model;
    }

    /** The company's base: from the start-up sync, or as stored by an earlier one. */
    static LatLng basePosition(SharedPreferences sp) {
        // An empty in-memory value falls back to the stored one: LAT "" with BaseLat "52.1" gives
        // 52.1, and both empty give 0.
        String lat = InitializeAppDb.LAT.isEmpty() ? sp.getString("BaseLat", "") : InitializeAppDb.LAT;
        String lng = InitializeAppDb.LNG.isEmpty() ? sp.getString("BaseLng", "") : InitializeAppDb.LNG;
        return new LatLng(toDouble(lat), toDouble(lng));
    }

    private static boolean isOn(String value) {
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static double toDouble(Object value) {
        try {
            // String.valueOf(null) is "null", which fails to parse, so missing values become 0
            // instead of throwing.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers of both direction tasks: the mileage text, a refused route or null. */
    private class MilageListener implements GetDirectionFromDispatch.GoogleDirectionsMilageCallback, GetGoogleDirections.GoogleDirectionsMilageCallback {
        @Override
        public void setMilage(String m) {
            // The direction task can answer after the fragment is detached; such answers are
            // dropped.
            if (!isAdded()) {
                return;
            }
            if (m == null) {
                Toast.makeText(getActivity(), "Unable to find the route. Please try again", Toast.LENGTH_SHORT).show();
            } else if (m.startsWith(RESTRICT_PREFIX)) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry!")
                        .setContentText(m.substring(RESTRICT_PREFIX.length()))
                        .show();
            } else if (m.contains("distance is ")) {
                // For example, "Journey distance is 12,5 miles." has its comma turned into a
                // point, is split after "distance is " into "12.5 miles.", and ends as "12.5".
                // Answers without this phrase that are neither null nor a refusal are ignored.
                mMiles = m.replace(",", ".").split("distance is ")[1].replace(" miles.", "");
                MilageFragment fragment = new MilageFragment();
                Bundle args = new Bundle();
                args.putString(MilageFragment.KEY_MILAGE_TEXT, m);
                fragment.setArguments(args);
                // Replacing by container swaps out any earlier panel instead of stacking a second
                // one.
                getChildFragmentManager().beginTransaction().replace(R.id.milageContainer, fragment, MilageFragment.TAG).commit();
                imgGetQuote.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Asks the dispatch service for every vehicle's one-way and return fare for the route. */
    private class GetAllFares extends AsyncTask<Void, Void, String> {
        private SweetAlertDialog mDialog;
        private Context context;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The context is taken on the main thread, so the background step and onPostExecute
            // use it without calling getActivity() again.
            context = getActivity();
            mDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            mDialog.setTitleText("Getting Fares");
            mDialog.setContentText("Please wait..");
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            SoapHelper.Builder builder = new SoapHelper.Builder(2, context);
            // Field values are read when the background step runs; vias are joined with ">>", so
            // ["A", "B"] becomes "A>>B".
            builder.setMethodName(METHOD_NAME_ALL, true)
                    .addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.STRING_CLASS)
                    .addProperty("vehicleName", "", PropertyInfo.STRING_CLASS)
                    .addProperty("fareType", "", PropertyInfo.STRING_CLASS)
                    .addProperty("miles", mMiles, PropertyInfo.STRING_CLASS)
                    .addProperty("fromAddresss", pickup, PropertyInfo.STRING_CLASS)
                    .addProperty("toAddresss", drop, PropertyInfo.STRING_CLASS)
                    .addProperty("fromType", pickupType, PropertyInfo.STRING_CLASS)
                    .addProperty("toType", dropType, PropertyInfo.STRING_CLASS)
                    .addProperty("viaPoints", TextUtils.join(">>", viaList), PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueKey", CommonVariables.clientid + HASHKEY_VALUE, PropertyInfo.STRING_CLASS);
            try {
                // Any failure of the call becomes null, which onPostExecute handles like an empty
                // answer.
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it is removed even when the
            // fragment has gone.
            mDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result == null || result.isEmpty()) {
                Toast.makeText(context, "Unable to get the fares. Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A missing HasError key throws and ends in the catch toast below; when it is
                // true, only Message is shown.
                if (json.getBoolean("HasError")) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry!")
                            .setContentText(json.getString("Message"))
                            .show();
                    return;
                }
                // Data holds a JSON array written as a string, so it is read as text and parsed a
                // second time.
                JSONArray data = new JSONArray(json.getString("Data"));
                ArrayList<AnyVehicleFareModel> fares = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    AnyVehicleFareModel fare = new AnyVehicleFareModel();
                    // Name is required, and a missing one fails the whole list; the other fields
                    // use optString, which gives "" when a key is absent.
                    fare.setName(obj.getString("Name"));
                    fare.setTotalPassengers(obj.optString("TotalPassengers"));
                    fare.setSuitCase(obj.optString("TotalLuggages"));
                    fare.setHandLuggagese(obj.optString("TotalHandLuggages"));
                    fare.setSingleFare(obj.optString("SingleFare"));
                    fare.setReturnFare(obj.optString("ReturnFare"));
                    fares.add(fare);
                }
                AllVehicleFares fragment = new AllVehicleFares();
                Bundle bundle = new Bundle();
                bundle.putSerializable(AllVehicleFares.KEY_FARE_LIST, fares);
                // The booking snapshot is taken when the fares arrive, so it carries the mMiles of
                // the route that was quoted.
                bundle.putSerializable("keyReviewBundle", getBookingModel());
                fragment.setArguments(bundle);
                // BookingConfirmed pops back to (and including) this entry once a booking is made.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, fragment).addToBackStack("homeStack").commit();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to get the fares. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
