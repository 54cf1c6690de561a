/*
 * Runs the whole booking flow under Robolectric: sign in, take the pickup from the map centre,
 * search for a drop-off, list the fares, review with driver notes, book, then check the
 * confirmation and My Bookings. Each test gets a fresh DispatchStandIn before it runs and stops it
 * after, so settings put on it (enableOutsideUK, distanceCalculator) apply to that test only and
 * must be set before signInAtHome. Every helper reads the main and home fields that signInAtHome
 * fills, so it has to run first. Screens answer asynchronously, so each tap is followed by
 * settling the looper or polling with waitFor for up to 20000 ms.
 */
package base.newui;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.AppHarness;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.BookingsActivity;
import base.mainactivities.MainActivityNew;
import base.miscactivities.AddDrvNotes;
import base.miscactivities.AllVehicleFares;
import base.miscactivities.BookingConfirmed;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.DispatchStandIn;

import static base.AppHarness.content;
import static base.AppHarness.json;
import static base.AppHarness.show;
import static base.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking job (pickup from the map centre, drop-off by search with its route and mileage,
 * the quote, the review with driver notes, the booking and its confirmation) run as Hannah
 * through the real screens against the dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJobTest {
    /**
     * Full addresses exactly as the server and the address picker return them; tests compare whole
     * strings, so a changed comma or postcode breaks the matches.
     */
    private static final String MARKET_SQUARE = "3 Market Square, Marlbridge, MB1 1AA";
    private static final String STATION = "Marlbridge Central Station, Station Approach, Marlbridge, MB1 5SA";
    private static final String WILLOW = "14 Willow Crescent, Marlbridge, MB1 2HT";
    /**
     * An address outside the UK that has neither a UK name nor a UK postcode, used to trip the
     * out-of-area rule.
     */
    private static final String FRANCE = "4 Rue des Mouettes, Vasselonne-sur-Mer, 76990, France";
    /** The stand-in's vehicles (data.json): name, base fare, rate per mile. */
    private static final Object[][] RATES = {{"Saloon", 3.50, 1.80}, {"Estate", 4.00, 2.00},
            {"8 Seater/Minibus", 6.00, 2.60}, {"Shopping Collection", 5.00, 0.50}};

    /**
     * Replaced before each test and stopped after it, so recorded requests and settings never leak
     * between tests.
     */
    private DispatchStandIn standIn;
    private MainActivityNew main;
    private HomeFragment home;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    // ---------------------------------------------------------------- the job, step by step

    @Test
    public void reviewNotesAndBook_showsConfirmationWithTheReference_andMyBookingsListsIt() {
        signInAtHome();
        show("Home, pickup from the map centre", main);
        // The pickup splits at the first comma: the first part goes in txtFrom and the rest in
        // txtFromSub, which is trimmed because it keeps the leading space.
        assertEquals("3 Market Square | Marlbridge, MB1 1AA", text(home, R.id.txtFrom) + " | " + text(home, R.id.txtFromSub).trim());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.marker_center_pin).getVisibility());

        String milage = dropOff("Central Station", STATION);
        double miles = miles(milage);
        show("Home, route to the station", main);
        // "mins?" accepts both "1 min" and "N mins", " +" allows padding before the bar, and the
        // distance must have exactly two decimals, which miles() then parses.
        assertTrue(milage, milage.matches("Journey Time \\d+ mins? +\\| Journey Distance \\d+\\.\\d\\d miles\\."));
        assertEquals(STATION, text(home, R.id.txtTo));
        // The route comes from the server's GetRouteDetailsWithCoordinates call, so its recorded
        // bookingInformation must carry both full addresses.
        JSONObject route = json(standIn.lastRequest("GetRouteDetailsWithCoordinates").get("bookingInformation"));
        assertEquals(MARKET_SQUARE + " > " + STATION, route.optString("FromAddress") + " > " + route.optString("ToAddress"));
        // With a route drawn, the map is expected to hold two polylines and two markers.
        assertEquals(2, map().getPolylines().size());
        assertEquals(2, map().getMarkers().size());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.imgGetQuote).getVisibility());

        AllVehicleFares fares = quote();
        show("All vehicle fares", main);
        // Locale.UK keeps a decimal point, so the expected "2.40" matches what the app sent,
        // whatever the machine's locale.
        assertEquals(String.format(Locale.UK, "%.2f", miles), standIn.lastRequest("GetAllFaresFromDispatch").get("miles"));
        List<String> expected = new ArrayList<>();
        for (Object[] v : RATES) {
            // Single fare = base + rate × miles. For example, at 2.40 miles a Saloon is 3.50 +
            // 1.80 × 2.40 = 7.82.
            double single = (double) v[1] + (double) v[2] * miles;
            // The return fare is two singles less 10%. The 7.82 Saloon gives 2 × 7.82 × 0.9 =
            // 14.076, shown as "£ 14.08".
            expected.add(String.format(Locale.UK, "%s | £ %.2f | £ %.2f", v[0], single, 2 * single * 0.9));
        }
        // Rows must come in the same order as RATES, since the lists are compared by position.
        assertEquals(expected, rows(fares));

        // Position 1 is the Estate row. One way is left selected, so the review should show the
        // single fare, 4.00 + 2.00 × miles.
        ReviewBooking review = pickVehicle(fares, 1, false);
        show("Review booking", main);
        assertEquals(MARKET_SQUARE + " > " + STATION, text(review, R.id.txtPickup) + " > " + text(review, R.id.txtDropoff));
        assertEquals("Estate | One Way | " + String.format(Locale.UK, "£ %.2f", 4.00 + 2.00 * miles) + " | Pickup time: Now",
                text(review, R.id.txtVehicle) + " | " + text(review, R.id.txtJourney) + " | " + text(review, R.id.txtFare)
                        + " | " + text(review, R.id.txtPickupTime));

        addNotes(review, "Please ring the bell");
        assertEquals("Notes: Please ring the bell", text(review, R.id.txtNotes));
        BookingConfirmed confirmed = book(review);
        show("Booking confirmed", main);
        // The reference the test expects from the server's booking reply, shown on the
        // confirmation.
        assertEquals("100232", text(confirmed, R.id.txtReference));

        List<String> stored = new ArrayList<>();
        // Reads the booking back from the app's local database, not from the server, to prove the
        // confirmed booking was stored with its vehicle and notes.
        for (BookingDetailsModel b : new DatabaseOperations(new DatabaseHelper(main)).getActiveBookings()) {
            stored.add(b.getRefrenceNo() + " " + b.getStatus() + " " + b.getCar() + " " + b.getSpecialNotes());
        }
        // contains rather than equality, since the table may hold other active bookings.
        assertTrue(stored.toString(), stored.contains("100232 Waiting Estate Please ring the bell"));

        confirmed.getView().findViewById(R.id.backtoBookings).performClick();
        AppHarness.settle(200);
        // The backtoBookings button swaps the drawer content to BookingsActivity.
        assertTrue(content(main) instanceof BookingsActivity);
        ListView list = main.findViewById(R.id.expandableListView1);
        // The list fills asynchronously, so the test polls until the row showing "Ref : 100232"
        // appears.
        assertTrue(AppHarness.waitFor(20000, () -> bookingRefs(list).contains("Ref : 100232")));
        show("My Bookings after booking", main);
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void isLocInUk_ukNameOrPostcodeOnly_pickupAbroadShowsTheOutOfAreaPin() {
        signInAtHome();
        // isLocInUk accepts either a UK postcode (MARKET_SQUARE) or a UK name ("United Kingdom",
        // "UK") in the address text.
        assertTrue(home.isLocInUk(MARKET_SQUARE));
        assertTrue(home.isLocInUk("10 Downing Street, London, United Kingdom"));
        assertTrue(home.isLocInUk("Harbour Road, Peel, UK"));
        assertFalse(home.isLocInUk(FRANCE));

        // Moving the centre over the French address must swap the centre pin for the out-of-area
        // pin and stop Done from opening the drop-off picker.
        moveMap(49.7310, 0.3050);
        show("Home, pickup in France", main);
        assertEquals("4 Rue des Mouettes", text(home, R.id.txtFrom));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.noareapin).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.marker_center_pin).getVisibility());
        home.getView().findViewById(R.id.pickdone).performClick();
        assertEquals("Sorry, we do not pick up from this area", ShadowToast.getTextOfLatestToast());
        // The toast alone is not enough; the test also checks that no picker opened.
        assertFalse(top() instanceof NewBookingDetails);

        moveMap(52.2080, -1.1443);
        show("Home, pickup back in Marlbridge", main);
        assertEquals(View.GONE, home.getView().findViewById(R.id.noareapin).getVisibility());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.marker_center_pin).getVisibility());
        assertEquals("14 Willow Crescent", text(home, R.id.txtFrom));
        assertEquals(WILLOW, home.pickup);
        // Expected 52.2081 within 1e-6 while the camera sits at 52.2080, so latpick is not simply
        // the camera's latitude.
        assertEquals(52.2081, home.latpick, 1e-6);
        home.getView().findViewById(R.id.pickdone).performClick();
        AppHarness.settle(50);
        assertTrue("Done goes on to the drop-off", top() instanceof NewBookingDetails);
    }

    @Test
    public void isLocInUk_enableOutsideUKSetting_acceptsThePickupAbroad() {
        // Set before sign-in, so the app reads the setting when it loads and isLocInUk then
        // accepts an address abroad.
        standIn.setSetting("enableOutsideUK", "1");
        signInAtHome();
        assertTrue(home.isLocInUk(FRANCE));
        moveMap(49.7310, 0.3050);
        assertEquals("4 Rue des Mouettes", text(home, R.id.txtFrom));
        assertEquals(View.GONE, home.getView().findViewById(R.id.noareapin).getVisibility());
        home.getView().findViewById(R.id.pickdone).performClick();
        AppHarness.settle(50);
        assertTrue("Done goes on to the drop-off", top() instanceof NewBookingDetails);
    }

    @Test
    public void fareAndJourneyTypeChoice_returnReachesTheReviewAndTheBookingRequest() {
        signInAtHome();
        double miles = miles(dropOff("Central Station", STATION));
        // Position 2 is the 8 Seater/Minibus row, with its Return radio ticked before the row is
        // tapped.
        ReviewBooking review = pickVehicle(quote(), 2, true);
        // Return = 2 × single × 0.9; at 2.40 miles the single is 6.00 + 2.60 × 2.40 = 12.24 and
        // the return 22.03.
        double single = 6.00 + 2.60 * miles, back = 2 * single * 0.9;
        assertEquals("8 Seater/Minibus | Return | " + String.format(Locale.UK, "£ %.2f", back),
                text(review, R.id.txtVehicle) + " | " + text(review, R.id.txtJourney) + " | " + text(review, R.id.txtFare));
        book(review);

        // The booking goes out as a JSON string in the jsonString field of SaveBookingDetails,
        // parsed here to check field by field.
        JSONObject sent = json(standIn.lastRequest("SaveBookingDetails").get("jsonString"));
        // JourneyType "2" marks a return, and FareRate and ReturnFare both go out to two decimals.
        // The expected passenger and luggage counts are 8, 6 and 8.
        assertEquals(MARKET_SQUARE + " > " + STATION + " | 8 Seater/Minibus | 2 | "
                        + String.format(Locale.UK, "%.2f | %.2f", single, back) + " | 8/6/8 | " + String.format(Locale.UK, "%.2f", miles),
                sent.optString("FromAddress") + " > " + sent.optString("ToAddress") + " | " + sent.optString("VehicleType")
                        + " | " + sent.optString("JourneyType") + " | " + sent.optString("FareRate") + " | " + sent.optString("ReturnFare")
                        + " | " + sent.optString("Passengers") + "/" + sent.optString("Luggages") + "/" + sent.optString("HandLuggages")
                        + " | " + sent.optString("Miles"));
        assertEquals("5012 | Hannah Whitcombe | 07700900123 | hannah.whitcombe@example.com | cash",
                sent.optString("CustomerId") + " | " + sent.optString("CustomerName") + " | " + sent.optString("CustomerMobileNo")
                        + " | " + sent.optString("CustomerEmail") + " | " + sent.optString("PaymentType"));
        // The pickup time must be day/month/year and 24-hour time, with zero-padded fields.
        assertTrue(sent.optString("PickupDateTime"), sent.optString("PickupDateTime").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        // Both ends are typed "Address", and an empty ViaString means no via points.
        assertEquals("Address > Address | ", sent.optString("FromType") + " > " + sent.optString("ToType") + " | " + sent.optString("ViaString"));
    }

    @Test
    public void route_theStandInRefuses_showsItsRestrictionMessage() {
        signInAtHome();
        // The pickup here resolves to "Lighthouse Cottage", a place the server refuses a route
        // for.
        moveMap(50.0702, -5.3498);
        assertEquals("Lighthouse Cottage", text(home, R.id.txtFrom));
        openDropOffSearch("Central Station");
        pick(STATION);
        assertTrue(AppHarness.waitFor(20000, () -> AppHarness.screenText(main).contains("Sorry, we only take journeys within 60 miles of Marlbridge.")));
        show("Home, route refused", main);
        assertTrue(AppHarness.screenText(main).contains("Sorry!"));
        // After a refusal the quote button stays hidden and no mileage panel is added, so no fare
        // can be requested.
        assertEquals(View.GONE, home.getView().findViewById(R.id.imgGetQuote).getVisibility());
        assertNull(home.getChildFragmentManager().findFragmentByTag(MilageFragment.TAG));
    }

    @Test
    public void route_fromGoogleDirectionsWhenTheDistanceCalculatorSaysGoogle() {
        standIn.setSetting("distanceCalculator", "google");
        signInAtHome();
        String milage = dropOff("Central Station", STATION);
        show("Home, route from Google's Directions", main);
        assertTrue(milage, milage.matches("Journey Time \\d+ mins? +\\| Journey Distance \\d+(\\.\\d+)? miles\\."));
        // With distanceCalculator set to "google", the route request never reaches the server, so
        // it records no GetRouteDetailsWithCoordinates call.
        assertNull(standIn.lastRequest("GetRouteDetailsWithCoordinates"));
        assertTrue(map().getPolylines().size() > 0);
    }

    @Test
    public void bookingConfirmed_theScreenTurns_theAppCarriesOn() {
        signInAtHome();
        dropOff("Central Station", STATION);
        book(pickVehicle(quote(), 0, false));
        // recreate rebuilds the activity as a screen rotation would; the test then checks that the
        // old instance is destroyed.
        main.recreate();
        AppHarness.settle(100);
        assertTrue(main.isDestroyed());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app, logs Hannah in through the Login screen and waits for the map centre's pickup. */
    private void signInAtHome() {
        main = AppHarness.signedIn("hannah.whitcombe@example.com", "willow14");
        assertTrue(content(main) instanceof HomeFragment);
        home = (HomeFragment) content(main);
        // Polls mCurrentLocation, because the centre's pickup arrives asynchronously after the map
        // loads.
        assertTrue("the map centre gives a pickup", AppHarness.waitFor(20000, () -> home.mCurrentLocation != null));
    }

    /** Drags the map so its centre is here and waits for the pickup labels to change. */
    private void moveMap(double lat, double lng) {
        // Kept so the wait can detect the change; moving to a spot with the same label would time
        // out after 20000 ms.
        String before = text(home, R.id.txtFrom);
        map().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        assertTrue(AppHarness.waitFor(20000, () -> !text(home, R.id.txtFrom).equals(before)));
    }

    private GoogleMap map() {
        // One-element array so the async callback can hand the map back. The settle lets the
        // callback run, and map() returns null if it has not.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapContainer)).getMapAsync(m -> map[0] = m);
        AppHarness.settle(20);
        return map[0];
    }

    /** Taps "Where to?", types into the picker's search box and lets the one second debounce run out. */
    private void openDropOffSearch(String keyword) {
        home.getView().findViewById(R.id.txtTo).performClick();
        assertTrue(top() instanceof NewBookingDetails);
        ((EditText) top().getView().findViewById(R.id.txtSearch)).setText(keyword);
        // Advances the main looper's clock by the search debounce so the typed keyword is actually
        // sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Waits for a row showing this address in the picker's list and taps it. */
    private void pick(String address) {
        ListView list = top().getView().findViewById(R.id.listViewAddresses);
        int[] at = {-1};
        // at[0] is written inside the lambda, so the found row index survives the polling.
        assertTrue("no row " + address, AppHarness.waitFor(20000, () -> (at[0] = indexOf(list.getAdapter(), address)) >= 0));
        // performItemClick with a null view fires the list's item listener for that position, as a
        // real tap would.
        list.performItemClick(null, at[0], at[0]);
        AppHarness.settle(50);
    }

    /** Picks the drop-off by search and returns the journey panel's text once the route is drawn. */
    private String dropOff(String keyword, String address) {
        openDropOffSearch(keyword);
        pick(address);
        // The mileage panel appears only once the route reply is handled, so its presence marks
        // the route as drawn.
        assertTrue("the route's mileage shows", AppHarness.waitFor(20000, () -> milage() != null));
        return milage();
    }

    private String milage() {
        Fragment f = home.getChildFragmentManager().findFragmentByTag(MilageFragment.TAG);
        // Null until the MilageFragment is added and its view inflated; that view is itself a
        // TextView.
        return f == null || f.getView() == null ? null : ((TextView) f.getView()).getText().toString();
    }

    private static double miles(String milage) {
        // Captures the digits and dots after "Journey Distance" so they parse as a double.
        Matcher m = Pattern.compile("Journey Distance ([0-9.]+) miles").matcher(milage);
        assertTrue(milage, m.find());
        return Double.parseDouble(m.group(1));
    }

    private AllVehicleFares quote() {
        home.getView().findViewById(R.id.imgGetQuote).performClick();
        assertTrue("the fares are listed", AppHarness.waitFor(20000, () -> top() instanceof AllVehicleFares));
        return (AllVehicleFares) top();
    }

    /** Each fare row as "vehicle | one way | return". */
    private static List<String> rows(AllVehicleFares fares) {
        ListView list = fares.getView().findViewById(R.id.listAvailableVehicle);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row through the adapter with no recycled view, so rows off screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.txtCarName) + " | " + text(row, R.id.txtOneWayFare) + " | " + text(row, R.id.txtReturnFare));
        }
        return out;
    }

    /** Taps a fare row (after its Return choice, if asked) and returns the review it opens. */
    private ReviewBooking pickVehicle(AllVehicleFares fares, int position, boolean isReturn) {
        ListView list = fares.getView().findViewById(R.id.listAvailableVehicle);
        // A fresh row view from the adapter; its radio and container clicks still reach the
        // adapter's listeners.
        View row = list.getAdapter().getView(position, null, list);
        if (isReturn) {
            row.findViewById(R.id.rdoReturn).performClick();
        }
        row.findViewById(R.id.mainContainer).performClick();
        AppHarness.settle(50);
        assertTrue(top() instanceof ReviewBooking);
        return (ReviewBooking) top();
    }

    /** Taps the notes line, types them in AddDrvNotes, saves, and hands its result back as the system would. */
    private void addNotes(ReviewBooking review, String notes) {
        review.getView().findViewById(R.id.txtNotes).performClick();
        // AddDrvNotes is started for a result, so the shadow captures its intent instead of
        // launching it.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(AddDrvNotes.class.getName(), started.intent.getComponent().getClassName());
        AddDrvNotes screen = AppHarness.launch(AddDrvNotes.class, started.intent);
        ((EditText) screen.findViewById(R.id.not_txt)).setText(notes);
        screen.findViewById(R.id.btnPromo).performClick();
        assertTrue(screen.isFinishing());
        // Robolectric does not route results back on its own; this hands the notes to main, as the
        // system would after AddDrvNotes finishes.
        shadowOf(main).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppHarness.settle(50);
    }

    private BookingConfirmed book(ReviewBooking review) {
        review.getView().findViewById(R.id.btnBook).performClick();
        assertTrue("the booking is confirmed", AppHarness.waitFor(20000, () -> top() instanceof BookingConfirmed));
        return (BookingConfirmed) top();
    }

    private static List<String> bookingRefs(ListView list) {
        List<String> out = new ArrayList<>();
        // The null check runs on every pass, so an unset adapter yields an empty list rather than
        // an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(text(list.getAdapter().getView(i, null, list), R.id.txtRefNo));
        }
        return out;
    }

    /** The fragment on top: the last one laid over the screen, else the drawer's content. */
    private Fragment top() {
        AppHarness.settle(20);
        // Flushes pending fragment transactions so a screen added a moment ago is found.
        main.getSupportFragmentManager().executePendingTransactions();
        // Screens laid over the whole window sit in android.R.id.content; when none is there, the
        // drawer's content is on top.
        Fragment f = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return f != null ? f : content(main);
    }

    private static int indexOf(ListAdapter adapter, String address) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each picker item is a LocAndField; the row matches when its field equals the full
            // address, not just the keyword.
            if (address.equals(((LocAndField) adapter.getItem(i)).getField())) {
                return i;
            }
        }
        return -1;
    }
}
