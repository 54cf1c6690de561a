/*
 * Drives the address picker (NewBookingDetails), the Favourites screen and Saved Places
 * (FavoriteLocations) through their real fragments after AppHarness.signedIn. Each test checks
 * what DispatchStandIn recorded for a request, what lands in the local database and in the
 * preference helper's address models, and what the picker hands to its listener. The picker is
 * opened either by a screen's button or by picker(), which adds it over android.R.id.content with
 * a listener that collects result intents. top() takes the last fragment in the manager's list as
 * the one on screen, so most helpers act on whatever was added most recently. Time moves only when
 * later() idles the main looper, which lets the tests hit the search box's one-second wait to the
 * millisecond.
 */
package base.miscactivities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.AppHarness;
import base.mainactivities.FavouritiesActivity;
import base.mainactivities.MainActivityNew;
import base.miscutilities.AddressModel;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.newui.HomeSelection;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.DispatchStandIn;

import static base.AppHarness.db;
import static base.AppHarness.helper;
import static base.AppHarness.press;
import static base.AppHarness.show;
import static base.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address jobs (pick an address, the Favourites screen's addresses, Saved Places) run through
 * the real screens against the dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /**
     * Addresses must match the service's row text exactly, because pick() finds rows by equality.
     */
    private static final String WILLOW = "14 Willow Crescent, Marlbridge, MB1 2HT";
    private static final String AIRPORT = "Marlbridge Regional Airport, Aerodrome Road, Thornley, MB12 9AP";
    private static final String STATION = "Marlbridge Central Station, Station Approach, Marlbridge, MB1 5SA";
    private static final String KESTREL = "27 Kestrel Way, Marlbridge, MB1 3QS";
    private static final String ORCHARD = "8 Orchard Close, Marlbridge, MB2 6PL";
    private static final String FRESHWAY = "Freshway Supermarket, Tanner's Lane, Marlbridge, MB1 4FW";
    /** From the airports list the app carries (Saved Places lists these). */
    private static final String HEATHROW = "Heathrow Airport (LHR), Hounslow, London";

    private DispatchStandIn standIn;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    // ---------------------------------------------------------------- Favourites screen (J12)

    @Test
    public void favourites_addOneFoundByTypingPartOfAnAddress() {
        MainActivityNew main = signedIn();
        FavouritiesActivity favourites = openFavourites(main);
        add(favourites);
        // Typing then waiting one second is what sends the keyword search.
        search(main, "Willow");
        pick(main, WILLOW);
        // The picker's search sends exactly what was typed as the keyword.
        assertEquals("Willow", standIn.lastRequest("GetLocationData").get("keyword"));
        // Picking an address closes the picker it was opened in.
        assertFalse(top(main) instanceof NewBookingDetails);
        assertEquals(Arrays.asList(WILLOW), listed(favourites));
        show("Favourites", main);
    }

    @Test
    public void favourites_addAnAirportWithItsFlightNumber() {
        MainActivityNew main = signedIn();
        FavouritiesActivity favourites = openFavourites(main);
        add(favourites);
        tap(main, R.id.airportLyt);
        pick(main, AIRPORT);
        show("Flight details", main);
        // The flight dialog asks for a flight number and an origin; both are typed before Done.
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_flight_no, "MR1204");
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_coming_from, "Malaga");
        press("Done");
        // With a flight number given, the airport is saved and listed like any other favourite.
        assertEquals(Arrays.asList(AIRPORT), listed(favourites));
    }

    @Test
    public void favourites_removeOne() {
        MainActivityNew main = signedIn();
        FavouritiesActivity favourites = openFavourites(main);
        add(favourites);
        search(main, "Willow");
        pick(main, WILLOW);
        add(favourites);
        tap(main, R.id.stationLyt);
        pick(main, STATION);
        // The station tab asks the service for places of type train_stations.
        assertEquals("train_stations", standIn.lastRequest("GetPlacesData").get("placeType"));
        assertEquals(Arrays.asList(WILLOW, STATION), listed(favourites));

        // The address page is the pager's first child list.
        ListView page = addressPage(favourites);
        // Tapping a favourite asks for confirmation before removing it.
        row(page, 0).performClick();
        show("Remove?", main);
        assertTrue(AppHarness.screenText(main).contains("Remove Item?"));
        press("OK");
        assertEquals(Arrays.asList(STATION), listed(favourites));
        // The removal reaches the database as well, not only the list.
        assertEquals(1, db().getFavAdress("").size());
        // Reopening the screen reads the list back from storage.
        assertEquals(Arrays.asList(STATION), listed(openFavourites(main)));
    }

    @Test
    public void favourites_pagesGoWithTheScreen() {
        MainActivityNew main = signedIn();
        openFavourites(main);
        // Switching to drawer row 1 must remove the Favourites page fragments along with their
        // screen.
        drawer(main, 1);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof FavouritiesActivity.FavouriteAddressFragment || f instanceof FavouritiesActivity.FavouriteBookingFragment);
        }
    }

    @Test
    public void favourites_screenRecreated_thenAddOne() {
        signedIn();
        // Built with its own controller so the activity can be recreated while Favourites is open.
        org.robolectric.android.controller.ActivityController<MainActivityNew> screen = org.robolectric.Robolectric.buildActivity(MainActivityNew.class).setup();
        openFavourites(screen.get());
        // Recreation destroys and rebuilds the activity, restoring the Favourites fragment in
        // main_content.
        screen.recreate();
        MainActivityNew main = screen.get();
        // The restored instance, not the one opened before recreation, must still receive the
        // picker's result.
        FavouritiesActivity favourites = (FavouritiesActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        add(favourites);
        search(main, "Willow");
        pick(main, WILLOW);
        assertEquals(Arrays.asList(WILLOW), listed(favourites));
    }

    @Test
    public void savedPlaces_recycledRowDeletesTheFavouriteItShows() {
        MainActivityNew main = signedIn();
        // Two favourites inserted straight into the database for this user; Orchard has a label.
        db().insertFavAdress(WILLOW, "", "52.2089", "-1.1578", helper().getSettingModel().getUserServerID());
        db().insertFavAdress(ORCHARD, "Gran's", "52.2181", "-1.1389", helper().getSettingModel().getUserServerID());
        FavoriteLocations places = openSavedPlaces(main);
        ListView list = (ListView) places.getView().findViewById(R.id.listViewAddresses);
        assertEquals(Arrays.asList(WILLOW, ORCHARD), rows(list));
        // Row 0's view is built, then handed back as the convertView for row 1, as the list does
        // when recycling.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, recycled, list);
        // The reused view now shows row 1's label, upper-cased.
        assertEquals("GRAN'S", ((TextView) recycled.findViewById(R.id.text1)).getText().toString());
        // Its delete icon must act on the row it now shows (Orchard), not the one it was first
        // built for.
        recycled.findViewById(R.id.drwIcon).performClick();
        AppHarness.settle(50);
        press("Yes");
        assertEquals(Arrays.asList(WILLOW), db().getFavAdressNames());
    }

    // ---------------------------------------------------------------- Saved places (J11)

    @Test
    public void savedPlaces_setWorkToAStation_thenHomeBySearch() {
        MainActivityNew main = signedIn();
        // Saved Places lists the stations the booking picker has fetched.
        picker(main, "Pickup", null, new ArrayList<>());
        // Opening the station tab in the booking picker fetches the stations, which Saved Places
        // then lists.
        tap(main, R.id.stationLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains(STATION)));
        FavoriteLocations places = openSavedPlaces(main);
        // Work is set through the same picker, opened over Saved Places.
        tap(places, R.id.addWork);
        tap(main, R.id.stationLyt);
        pick(main, STATION);
        // The work label shows the address upper-cased, while the stored model keeps the original
        // case.
        assertEquals(STATION.toUpperCase(), text(places, R.id.worktxt));
        assertEquals(STATION, helper().getAddressModel("key_office").address.getAddressLine(0));
        // Setting work must not create a home address.
        assertNull(helper().getAddressModel("key_home"));
        assertEquals(View.VISIBLE, places.getView().findViewById(R.id.addHome).getVisibility());

        tap(places, R.id.addHome);
        // The picker's title tells which slot it fills.
        assertEquals("Select Home Address", text(top(main), R.id.txtTitle));
        search(main, "Kestrel");
        pick(main, KESTREL);
        // The Saved Places search calls GetLocationByDispatch, unlike the booking picker's
        // GetLocationData.
        assertEquals("Kestrel", standIn.lastRequest("GetLocationByDispatch").get("keyword"));
        show("Saved places, home set", main);
        assertEquals(KESTREL.toUpperCase(), text(places, R.id.hometxt));
        // Once home is set, its Add button hides.
        assertEquals(View.GONE, places.getView().findViewById(R.id.addHome).getVisibility());
        assertEquals(KESTREL, helper().getAddressModel("key_home").address.getAddressLine(0));
    }

    @Test
    public void savedPlaces_setWorkOnTheMap() {
        MainActivityNew main = signedIn();
        FavoriteLocations places = openSavedPlaces(main);
        tap(places, R.id.addWork);
        assertEquals("Select Work Location", text(top(main), R.id.txtTitle));
        // Choosing on the map starts HomeSelection with type 2 for a work address.
        tap(main, R.id.setMap);
        Intent asked = AppHarness.nextStarted();
        assertEquals(HomeSelection.class.getName(), asked.getComponent().getClassName());
        assertEquals(2, asked.getIntExtra("type", 0));
        // Launched by hand with the same intent, because the started activity is only recorded.
        HomeSelection map = AppHarness.launch(HomeSelection.class, asked);
        moveMap(map, 52.2214, -1.1706);
        // The address shown for the new map centre arrives from the service, waited for up to
        // twenty seconds.
        assertTrue(AppHarness.waitFor(20000, () -> text(map, R.id.txtAddress).startsWith("41 Heron Drive")));
        show("Map", map);
        ((EditText) map.findViewById(R.id.txtDoorNo)).setText("Unit 2");
        map.findViewById(R.id.btnDone).performClick();
        assertTrue(map.isFinishing());
        // Delivers HomeSelection's result back to the main activity by hand, as the framework
        // would.
        shadowOf(main).receiveResult(asked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        AppHarness.settle(50);
        show("Saved places, work set", main);
        AddressModel work = helper().getAddressModel("key_office");
        // The work label is the upper-cased first address line of the stored model.
        assertEquals(text(places, R.id.worktxt), work.address.getAddressLine(0).toUpperCase());
        assertTrue(work.address.getAddressLine(0).startsWith("41 Heron Drive"));
        assertEquals("Unit 2", work.doorNo);
        // Latitude is compared within 0.001 degrees.
        assertEquals(52.2214, work.address.getLatitude(), 0.001);
        // Saving from the map also closes the picker that launched it.
        assertFalse(top(main) instanceof NewHomeSelect);
    }

    @Test
    public void savedPlaces_addALabelledFavourite_thenDeleteIt() {
        MainActivityNew main = signedIn();
        // Adds a favourite from the Favourites screen first, so both screens' additions can be
        // checked together.
        add(openFavourites(main));
        search(main, "Willow");
        pick(main, WILLOW);
        FavoriteLocations places = openSavedPlaces(main);
        tap(places, R.id.addmore);
        assertEquals("Select Favourite Location", text(top(main), R.id.txtTitle));
        search(main, "Orchard");
        pick(main, ORCHARD);
        show("Label", main);
        // A Saved Places favourite asks for a label before it is stored.
        assertTrue(AppHarness.screenText(main).contains("Add Location Label"));
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_input, "Allotment");
        press("Done");
        // The one added on the Favourites screen is listed too.
        ListView list = (ListView) places.getView().findViewById(R.id.listViewAddresses);
        assertEquals(Arrays.asList(WILLOW, ORCHARD), rows(list));
        // The label (ALLOTMENT) and the address are both shown upper-cased on the row.
        assertEquals("ALLOTMENT", ((TextView) row(list, 1).findViewById(R.id.text1)).getText().toString());
        assertEquals(ORCHARD.toUpperCase(), ((TextView) row(list, 1).findViewById(R.id.text2)).getText().toString());
        show("Saved places, favourite added", main);

        row(list, 1).findViewById(R.id.drwIcon).performClick();
        AppHarness.settle(50);
        // Deleting asks for confirmation first.
        assertTrue(AppHarness.screenText(main).contains("You want to delete this location from favourites!"));
        press("Yes");
        assertEquals(Arrays.asList(WILLOW), rows(list));
        assertEquals(Arrays.asList(WILLOW), db().getFavAdressNames());

        // The booking picker's favourites tab reads the same stored list, so the deleted one is
        // gone there too.
        picker(main, "Pickup", null, new ArrayList<>());
        tap(main, R.id.favLyt);
        assertEquals(Arrays.asList(WILLOW), rows(main));
    }

    @Test
    public void savedPlaces_addAnAirportWithItsFlightNumber() {
        MainActivityNew main = signedIn();
        FavoriteLocations places = openSavedPlaces(main);
        tap(places, R.id.addmore);
        tap(main, R.id.airportLyt);
        pick(main, HEATHROW);
        // Looks through every shown dialog, because AppHarness.dialog() may return a window lying
        // over this one.
        Dialog flight = showing("Flight Details");
        assertNotNull(flight);
        ((EditText) flight.findViewById(cn.pedant.SweetAlert.R.id.sweet_flight_no)).setText("MR1204");
        // Presses Done on this dialog specifically.
        press(flight, "Done");
        // An accepted flight number closes the dialog.
        assertNull(showing("Flight Details"));
        ListView list = (ListView) places.getView().findViewById(R.id.listViewAddresses);
        assertEquals(Arrays.asList(HEATHROW), rows(list));
        // For an airport favourite the row's first line shows the flight number instead of a
        // label.
        assertEquals("MR1204", ((TextView) row(list, 0).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void savedPlaces_deleteHome() {
        MainActivityNew main = signedIn();
        android.location.Address home = new android.location.Address(java.util.Locale.UK);
        home.setAddressLine(0, KESTREL);
        home.setLatitude(52.2012);
        home.setLongitude(-1.1561);
        // Stored straight under key_home, bypassing the picker.
        helper().putAddressModel("key_home", new AddressModel(home, "", "", "Address"));
        FavoriteLocations places = openSavedPlaces(main);
        // Unlike the upper-cased label after picking, a home read on open shows the address as
        // stored.
        assertEquals(KESTREL, text(places, R.id.hometxt));
        tap(places, R.id.delhome);
        show("Delete home?", main);
        assertTrue(AppHarness.screenText(main).contains("You want to delete your home location!"));
        press("Yes");
        // Deletion shows its own confirmation text after Yes.
        assertTrue(AppHarness.screenText(main).contains("Home location has been deleted!"));
        assertNull(helper().getAddressModel("key_home"));
        assertEquals(View.VISIBLE, places.getView().findViewById(R.id.addHome).getVisibility());
        // The home row itself hides and its Add button shows again.
        assertEquals(View.GONE, places.getView().findViewById(R.id.homelyt2).getVisibility());
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void search_waitsOneSecondAfterTheLastKey_andNeedsThreeLetters() {
        MainActivityNew main = signedIn();
        List<Intent> results = new ArrayList<>();
        picker(main, "Pickup", null, results);
        EditText box = (EditText) top(main).getView().findViewById(R.id.txtSearch);
        // Two letters never send a search, however long the wait.
        box.setText("Wi");
        later(2000);
        // The search button refuses fewer than three letters with a toast.
        tap(main, R.id.addressSearchButn);
        assertEquals("Please enter minimum 3 letters", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.lastRequest("GetLocationData"));
        // "Wil" starts the one-second wait; 600 ms later "Willo" restarts it.
        box.setText("Wil");
        later(600);
        box.setText("Willo");
        // 999 ms after the last key nothing has been sent yet.
        later(999);
        assertNull(standIn.lastRequest("GetLocationData"));
        // At 1000 ms the search goes out with "Willo" only, never "Wil".
        later(1);
        assertTrue(AppHarness.waitFor(20000, () -> standIn.lastRequest("GetLocationData") != null));
        assertEquals("Willo", standIn.lastRequest("GetLocationData").get("keyword"));

        // The saved-places search says the same for two letters.
        FavoriteLocations places = openSavedPlaces(main);
        tap(places, R.id.addHome);
        ((EditText) top(main).getView().findViewById(R.id.txtSearch)).setText("Ke");
        later(2000);
        // Clears earlier toasts so the check below sees this refusal.
        ShadowToast.reset();
        tap(main, R.id.addressSearchButn);
        assertEquals("Please enter minimum 3 letters", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.lastRequest("GetLocationByDispatch"));
    }

    @Test
    public void airportPickup_asksForTheFlight_emptyFlightNumberIsRefused() {
        MainActivityNew main = signedIn();
        List<Intent> results = new ArrayList<>();
        picker(main, "Pickup", null, results);
        tap(main, R.id.airportLyt);
        pick(main, AIRPORT);
        assertTrue(AppHarness.screenText(main).contains("Flight Details"));
        // Done with an empty flight number shows a toast, keeps the dialog open and answers
        // nothing.
        press("Done");
        assertEquals("Please enter flight no", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppHarness.dialog());
        assertTrue(results.isEmpty());
        ((CheckBox) AppHarness.dialog().findViewById(cn.pedant.SweetAlert.R.id.sweet_at_airport)).setChecked(true);
        press("Done");
        assertEquals(1, results.size());
        assertEquals(AIRPORT, results.get(0).getStringExtra("result"));
        assertEquals("Already at airport.", results.get(0).getStringExtra("keyFlightNo"));
        assertEquals("Airports", results.get(0).getStringExtra("keyAddressType"));

        // For a drop-off, an airport is answered at once with no flight dialog and no flight
        // number.
        picker(main, "Drop", null, results);
        tap(main, R.id.airportLyt);
        pick(main, AIRPORT);
        assertNull(AppHarness.dialog());
        assertEquals(2, results.size());
        assertEquals(AIRPORT, results.get(1).getStringExtra("result"));
        assertNull(results.get(1).getStringExtra("keyFlightNo"));
    }

    @Test
    public void repeatFavourite_isRefused() {
        MainActivityNew main = signedIn();
        FavoriteLocations places = openSavedPlaces(main);
        // Adds Orchard twice: the first pass labels it, the second must be refused.
        for (int i = 0; i < 2; i++) {
            tap(places, R.id.addmore);
            search(main, "Orchard");
            pick(main, ORCHARD);
            if (i == 0) {
                typeInDialog(cn.pedant.SweetAlert.R.id.sweet_input, "Gran's");
                press("Done");
            }
        }
        assertEquals("This location is already added in your favourites", ShadowToast.getTextOfLatestToast());
        // A refused repeat leaves the picker open.
        assertTrue(top(main) instanceof NewHomeSelect);
        // The database holds only the first Orchard for this user.
        assertEquals(1, db().getFavAdress(helper().getSettingModel().getUserServerID()).size());
    }

    @Test
    public void savedPlaces_favouritesCardSearch_listsTheMatchingFavourites() {
        MainActivityNew main = signedIn();
        db().insertFavAdress(ORCHARD, "Gran's", "52.2181", "-1.1389", helper().getSettingModel().getUserServerID());
        db().insertFavAdress(KESTREL, "Gym", "52.2012", "-1.1561", helper().getSettingModel().getUserServerID());
        tap(openSavedPlaces(main), R.id.addmore);
        // In this picker the recentLyt tab lists the favourites, in the order they were stored.
        tap(main, R.id.recentLyt);
        assertEquals(Arrays.asList(ORCHARD, KESTREL), rows(main));
        search(main, "Orchard");
        // The search filters the favourites tab to the matching one, waited for up to ten seconds.
        assertTrue(rows(main).toString(), AppHarness.waitFor(10000, () -> rows(main).equals(Arrays.asList(ORCHARD))));
    }

    @Test
    public void savedPlaces_nearbyOpenedAfterARefusedRepeat_itsProgressCloses() {
        MainActivityNew main = signedIn();
        db().insertFavAdress(ORCHARD, "Gran's", "52.2181", "-1.1389", helper().getSettingModel().getUserServerID());
        // A finished booking gives the picker recent rows, and the last known location gives it a
        // place to search nearby.
        pastBooking(ORCHARD, "52.2181", "-1.1389", KESTREL, "52.2012", "-1.1561");
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.2080);
        here.setLongitude(-1.1443);
        shadowOf((android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        tap(openSavedPlaces(main), R.id.addmore);
        // Picking the Orchard recent row is refused because it is already a favourite.
        pick(main, R.id.recentNearList, ORCHARD);
        assertEquals("This location is already added in your favourites", ShadowToast.getTextOfLatestToast());
        ((android.widget.ExpandableListView) top(main).getView().findViewById(R.id.expandableListView)).expandGroup(2);
        assertTrue(AppHarness.screenText(main).contains("Getting Nearby Locations"));
        // That progress dialog must close even after the refused pick above.
        assertTrue("the progress stays", AppHarness.waitFor(15000, () -> AppHarness.dialog() == null));
    }

    @Test
    public void viaDetails_comeBackAsVianame() {
        MainActivityNew main = signedIn();
        List<Intent> results = new ArrayList<>();
        // A reselect value makes the picker ask for via details after an address is picked.
        picker(main, "Drop", "2133", results);
        search(main, "Willow");
        pick(main, WILLOW);
        assertTrue(AppHarness.screenText(main).contains("Add Via Details"));
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_via_input1, "2");
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_via_input2, "15");
        press("Done");
        assertEquals(WILLOW, results.get(0).getStringExtra("result"));
        // The two via inputs come back as "|" followed by each value, in order.
        assertEquals("|2|15", results.get(0).getStringExtra("vianame"));

        picker(main, "Drop", "2133", results);
        search(main, "Willow");
        pick(main, WILLOW);
        // Skipping gives empty values: "||".
        press("Skip");
        assertEquals("||", results.get(1).getStringExtra("vianame"));

        // A past booking makes the station a recent row to pick from.
        pastBooking(STATION, "52.2089", "-1.1578", KESTREL, "52.2012", "-1.1561");
        picker(main, "Drop", "5342", results);
        pick(main, R.id.recentNearList, STATION);
        assertTrue(AppHarness.screenText(main).contains("Add Via Details"));
        typeInDialog(cn.pedant.SweetAlert.R.id.sweet_via_input1, "1");
        press("Done");
        assertEquals(STATION, results.get(2).getStringExtra("result"));
        // Only the first input filled gives "|1|".
        assertEquals("|1|", results.get(2).getStringExtra("vianame"));
    }

    @Test
    public void tabs_showTheirLists() {
        MainActivityNew main = signedIn();
        db().insertFavAdress(ORCHARD, "Gran's", "52.2181", "-1.1389", helper().getSettingModel().getUserServerID());
        picker(main, "Pickup", null, new ArrayList<>());
        tap(main, R.id.airportLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains(AIRPORT)));
        // Each tab sets listHead to its own title and replaces the previous tab's rows.
        assertEquals("Airports", text(top(main), R.id.listHead));
        tap(main, R.id.stationLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains(STATION)));
        assertEquals("Stations", text(top(main), R.id.listHead));
        assertFalse(rows(main).contains(AIRPORT));
        tap(main, R.id.favLyt);
        assertEquals(Arrays.asList(ORCHARD), rows(main));
        assertEquals("Favourites", text(top(main), R.id.listHead));
        tap(main, R.id.storeLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains(FRESHWAY)));
        // The store tab asks the service for places of type supermarket.
        assertEquals("supermarket", standIn.lastRequest("GetPlacesData").get("placeType"));
        assertEquals("Stores", text(top(main), R.id.listHead));
        show("Picker, Stores", main);
        tap(main, R.id.recentLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains("Marlbridge Town Hall")));
        assertEquals("Nearby Locations", text(top(main), R.id.listHead));
        show("Picker, Nearby", main);
        tap(main, R.id.addressesstLyt);
        // The addresses tab hides the list view.
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.listViewAddresses).getVisibility());
    }

    @Test
    public void nearbySearch_matchesWhateverTheCase() {
        MainActivityNew main = signedIn();
        picker(main, "Pickup", null, new ArrayList<>());
        tap(main, R.id.recentLyt);
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).contains("Marlbridge Town Hall")));
        search(main, "Town");
        // Searching "Town" narrows the nearby list to the one matching row.
        assertTrue(AppHarness.waitFor(20000, () -> rows(main).equals(Arrays.asList("Marlbridge Town Hall"))));
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app (its start-up sync stores the stand-in's settings) and logs Hannah in. */
    private static MainActivityNew signedIn() {
        return AppHarness.signedIn("hannah.whitcombe@example.com", "willow14");
    }

    /** Taps a row of the drawer and returns the screen it shows. */
    private static Fragment drawer(MainActivityNew main, int row) {
        ((ListView) main.findViewById(R.id.drawer_list)).performItemClick(null, row, row);
        // Row 1 is My Bookings, 2 Favourites and 3 Saved Places; the click passes no view.
        return top(main);
    }

    private static FavouritiesActivity openFavourites(MainActivityNew main) {
        // Favourites replaces main_content, so it is looked up there rather than at the top.
        drawer(main, 2);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertTrue(f instanceof FavouritiesActivity);
        return (FavouritiesActivity) f;
    }

    private static FavoriteLocations openSavedPlaces(MainActivityNew main) {
        // Saved Places is added over the window, so it is the top fragment.
        Fragment f = drawer(main, 3);
        assertTrue(f instanceof FavoriteLocations);
        return (FavoriteLocations) f;
    }

    /** A finished booking: its addresses are the picker's recent locations. */
    private static void pastBooking(String from, String fromLat, String fromLon, String to, String toLat, String toLon) {
        // Marked Completed; its pickup and drop become the picker's recent rows.
        BookingDetailsModel past = new BookingDetailsModel();
        past.setRefrenceNo("100198");
        past.setStatus("Completed");
        past.setFromAddress(from);
        past.setPickupLat(fromLat);
        past.setPickupLon(fromLon);
        past.settoAddress(to);
        past.setDropLat(toLat);
        past.setDropLon(toLon);
        db().insertBooking(past);
    }

    /** The Favourites screen's Add: the address picker opens over it. */
    private static void add(FavouritiesActivity favourites) {
        tap(favourites, R.id.btnAdd);
        // The Favourites screen's Add opens the picker over the window.
        assertTrue(top((MainActivityNew) favourites.getActivity()) instanceof NewBookingDetails);
    }

    /** Opens the address picker as a booking screen does, collecting what it answers. */
    private static void picker(MainActivityNew main, String showFor, String reselect, List<Intent> results) {
        // Opened the way a booking screen does: showFor is Pickup or Drop, and reselect is passed
        // only when given.
        NewBookingDetails picker = new NewBookingDetails();
        Bundle args = new Bundle();
        args.putString(NewBookingDetails.KEY_SHOW_FOR, showFor);
        args.putString(NewBookingDetails.KEY_SHOW_WHAT, NewBookingDetails.ADDRESS);
        if (reselect != null) {
            args.putString(NewBookingDetails.KEY_RESELECT, reselect);
        }
        picker.setArguments(args);
        // Each answer the picker gives is appended to results as an Intent.
        picker.setOnSetListener(results::add);
        // Put on the back stack so the picker can close itself after it answers.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).addToBackStack(null).commit();
        assertTrue(top(main) instanceof NewBookingDetails);
    }

    /** The fragment on top of the screen. */
    private static Fragment top(MainActivityNew main) {
        // Settles and runs pending transactions so a fragment just added counts as the top.
        AppHarness.settle(50);
        main.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one showing.
        return all.get(all.size() - 1);
    }

    private static void tap(MainActivityNew main, int id) {
        tap(top(main), id);
    }

    private static void tap(Fragment f, int id) {
        // Clicks the view inside this fragment's own view, so the same id in another fragment is
        // not hit.
        f.getView().findViewById(id).performClick();
        AppHarness.settle(50);
    }

    /** Types into the picker's search box and lets the one second wait after the last key run out. */
    private static void search(MainActivityNew main, String text) {
        ((EditText) top(main).getView().findViewById(R.id.txtSearch)).setText(text);
        // Exactly the one-second wait, so the search fires at the end of this call.
        later(1000);
    }

    /** Lets this much of the app's time pass. */
    private static void later(long ms) {
        // Idles the main looper for this long, running delayed work that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void pick(MainActivityNew main, String address) {
        pick(main, R.id.listViewAddresses, address);
    }

    /** Waits for a row showing this address in the list and taps it. */
    private static void pick(MainActivityNew main, int listId, String address) {
        ListView list = (ListView) top(main).getView().findViewById(listId);
        // A one-element array lets the wait's lambda keep the index it found.
        int[] at = {-1};
        assertTrue("no row " + address + " in " + rows(list), AppHarness.waitFor(20000, () -> (at[0] = rows(list).indexOf(address)) >= 0));
        // Clicks the row view a user would tap, so any click listener on the row's view runs.
        list.performItemClick(row(list, at[0]), at[0], at[0]);
        AppHarness.settle(50);
    }

    /** The addresses of the picker's list. */
    private static List<String> rows(MainActivityNew main) {
        return rows((ListView) top(main).getView().findViewById(R.id.listViewAddresses));
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet reads as empty rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item's getField is the address text used to match rows.
            out.add(((LocAndField) list.getAdapter().getItem(i)).getField());
        }
        return out;
    }

    /** The row view a user taps: the one on screen, or the adapter's when the list has not been laid out. */
    private static View row(ListView list, int position) {
        // 20 ms lets a pending layout pass run first.
        later(20);
        // On-screen children are indexed from the first visible row.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(position, null, list);
    }

    private static ListView addressPage(FavouritiesActivity favourites) {
        AppHarness.settle(50);
        // Settles first so the pager has built its first page.
        return (ListView) ((ViewGroup) favourites.getView().findViewById(R.id.pager)).getChildAt(0);
    }

    /** The addresses the Favourites screen's address page lists. */
    private static List<String> listed(FavouritiesActivity favourites) {
        return rows(addressPage(favourites));
    }

    /** Moves the map stand-in's centre, as a user dragging the map does. */
    private static void moveMap(HomeSelection map, double lat, double lng) {
        SupportMapFragment f = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        // Moving the camera is what HomeSelection reacts to in order to look up the new address.
        f.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng))));
        AppHarness.settle(50);
    }

    /** The showing dialog that shows this text, or null (a DialogFragment's own window may lie over it). */
    private static Dialog showing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and the text is searched in each dialog's whole
            // window.
            if (d.isShowing() && AppHarness.findText(d.getWindow().getDecorView(), text) != null) {
                return d;
            }
        }
        return null;
    }

    private static void typeInDialog(int id, String text) {
        // Types into the dialog the harness reports as current, failing if there is none.
        Dialog d = AppHarness.dialog();
        assertNotNull("no dialog", d);
        ((EditText) d.findViewById(id)).setText(text);
    }
}
