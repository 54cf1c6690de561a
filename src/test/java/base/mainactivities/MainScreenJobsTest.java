/*
 * Logs into the app through its welcome and login screens, then drives the main activity's drawer
 * and the screens it opens under Robolectric. Each test checks which fragment ends up in the
 * content area, what the screens show, which intents they start, and what lands in preferences and
 * the local database. Every test gets a fresh DispatchStandIn from AppHarness before it runs. The
 * Info test stops that service itself to check the cached details, then clears the field so the
 * @After hook skips it. Most helpers share one pattern: they turn a drawer label into its adapter
 * position, click that row, then move the main looper's clock so that posted and delayed work has
 * run before the assertions.
 */
package base.mainactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import base.AppHarness;
import base.adapters.CustomListAdapter.CustomListAdapterModel;
import base.miscactivities.FavoriteLocations;
import base.miscactivities.PaymentType;
import base.miscactivities.PromoActivity;
import base.miscactivities.UserDetails;
import base.miscactivities.UserDetails_update;
import base.miscactivities.VehicleType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;
import base.signup.ResetPassword;
import base.signup.Start;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.DispatchStandIn;

import static base.AppHarness.content;
import static base.AppHarness.db;
import static base.AppHarness.helper;
import static base.AppHarness.next;
import static base.AppHarness.prefs;
import static base.AppHarness.show;
import static base.AppHarness.startUntilQuiet;
import static base.AppHarness.text;
import static base.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's jobs (drawer, company info, promotions, settings and profile, log out) run
 * through the real screens, logged in as a user of the dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    /**
     * Login used by mainScreen for every test, paired with the password typed there.
     */
    private static final String HANNAH = "hannah.whitcombe@example.com";

    /**
     * Set before each test; the Info test stops it early and sets it to null, so teardown must
     * tolerate null.
     */
    private DispatchStandIn standIn;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
    }

    @After
    public void stopStandIn() {
        // Null only after the Info test has already stopped the service, which keeps it from being
        // stopped a second time.
        if (standIn != null) {
            standIn.stop();
        }
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void drawer_eachRowOpensItsScreen() {
        // With the promotions row shown there are nine rows, and tapRow finds each row's position
        // by its label in this order.
        MainActivityNew main = mainScreen();
        assertTrue(content(main) instanceof HomeFragment);
        assertEquals(Arrays.asList("Home", "My Bookings", "Favourites", "Saved Places", "Payment", "Promotions",
                "Settings", "Info", "Log out"), labels(main));
        // Opens the drawer from the home fragment's own button rather than through toggleDrawer.
        main.findViewById(R.id.menu_btn).performClick(); // the home screen's menu button
        // The drawer only slides while frames are drawn, so this draws until it is fully open.
        assertTrue(drawerSlides(main, true));
        // Gives the views real sizes at 480x1600 before show is called on the activity.
        layOut(main);
        show("Drawer open", main);
        // Runs parallel to rows: null marks Saved Places, which opens FavoriteLocations over the
        // whole window (android.R.id.content) instead of replacing the content fragment. Home
        // comes last so the loop ends back on HomeFragment.
        Class<?>[] screens = {BookingsActivity.class, FavouritiesActivity.class, null, PaymentActivity.class,
                PromoActivity.class, SettingsActivity.class, InfoActivity.class, HomeFragment.class};
        String[] rows = {"My Bookings", "Favourites", "Saved Places", "Payment", "Promotions", "Settings", "Info", "Home"};
        for (int i = 0; i < rows.length; i++) {
            tapRow(main, rows[i]);
            if (screens[i] == null) {
                // Saved Places does not change content(main), so the check looks at the window's
                // top fragment and dismisses it before the next tap.
                assertTrue(top(main) instanceof FavoriteLocations);
                ((FavoriteLocations) top(main)).dismiss();
                // Lets the dismissal finish so the next row tap reaches the drawer rather than the
                // dialog.
                AppHarness.settle(100);
            } else {
                // The row label is the failure message, so a mismatch names the row that opened
                // the wrong screen.
                assertTrue(rows[i], screens[i].isInstance(content(main)));
            }
        }
        // Tapping rows leaves the drawer shut once the last row has been tapped.
        assertTrue(drawerSlides(main, false));
        // the screens' own menu buttons open the drawer
        tapRow(main, "Settings");
        // This menu_btn now belongs to the Settings fragment, showing that screens other than home
        // also open the drawer.
        main.findViewById(R.id.menu_btn).performClick();
        assertTrue(drawerSlides(main, true));
    }

    @Test
    public void info_showsTheCompanyDetailsAndBaseMarker_thenTheCacheWhenTheServiceFails() {
        // Info loads the company details from the service and shows a progress dialog while it
        // waits.
        MainActivityNew main = mainScreen();
        InfoActivity info = (InfoActivity) tapRow(main, "Info");
        // Waits until the call field is filled and the progress dialog has closed, for up to ten
        // seconds.
        assertTrue(AppHarness.waitFor(10000, () -> text(main, R.id.txtCall).length() > 0 && AppHarness.dialog() == null));
        show("Info", main);
        // Both numbers from the service show on one line, joined by ", ".
        assertEquals("01632 960100, 07700 900100", text(main, R.id.txtCall));
        assertEquals("bookings@marlbridgecars.example", text(main, R.id.txtEmail));
        assertEquals("www.marlbridgecars.example", text(main, R.id.txtWebsite));
        assertEquals("Powered by Marlbridge Dispatch Systems", text(main, R.id.txtPoweredby));
        assertEquals("3 Market Square, Marlbridge, MB1 1AA", text(main, R.id.address));
        // The map gets exactly one marker, placed at the base coordinates the service returns.
        List<Marker> markers = info.mMap.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(52.205, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-1.15, markers.get(0).getPosition().longitude, 1e-9);

        // two numbers: the user picks one to dial
        main.findViewById(R.id.layout_phone).performClick();
        show("Info, call", main);
        assertTrue(AppHarness.screenText(main).contains("Select Number"));
        // The chooser's items come from splitting the call text on the comma, so the second item
        // keeps its leading space.
        ListView numbers = ((AlertDialog) AppHarness.dialog()).getListView();
        assertEquals(" 07700 900100", numbers.getAdapter().getItem(1));
        // Picks position 1, the second number; no row view is needed for performItemClick.
        numbers.performItemClick(null, 1, 1);
        Intent dial = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The space inside the number is percent-encoded as %20 in the tel: URI.
        assertEquals("tel:07700%20900100", dial.getData().toString());
        main.findViewById(R.id.layout_email).performClick();
        // The e-mail row wraps its mailto: intent in a chooser, so the address is read from
        // EXTRA_INTENT.
        Intent chooser = AppHarness.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:bookings@marlbridgecars.example", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString());
        main.findViewById(R.id.layout_powered).performClick();
        assertEquals("http://www.marlbridgecars.example", AppHarness.nextStarted().getData().toString());

        // With the service stopped, leaving and reopening Info makes it fetch again, and the
        // details still show from what was stored on the first load.
        standIn.stop();
        tapRow(main, "Home");
        tapRow(main, "Info");
        assertTrue(AppHarness.waitFor(10000, () -> text(main, R.id.txtCall).length() > 0 && AppHarness.dialog() == null));
        show("Info, service down", main);
        assertEquals("01632 960100, 07700 900100", text(main, R.id.txtCall));
        assertEquals("bookings@marlbridgecars.example", text(main, R.id.txtEmail));
        // Already stopped, so teardown must not call stop again.
        standIn = null;
    }

    @Test
    public void promotions_listsTheStandInsPromotions_andTheBadgeCountsThem() {
        MainActivityNew main = mainScreen();
        // Right after login the drawer badge shows 1, read from a fresh row view built by the
        // adapter.
        assertEquals("1", badge(main));
        tapRow(main, "Promotions");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.promolist);
        assertTrue(AppHarness.waitFor(10000, () -> list.getAdapter() != null && AppHarness.dialog() == null));
        layOut(main);
        show("Promotions", main);
        // The service returns three promotions, so the list has three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        String screen = AppHarness.screenText(main);
        // Each promotion card shows its code, usage count, expiry, cap and minimum fare as
        // formatted text.
        for (String s : new String[]{"Welcome offer", "Code : WELCOME10", "Journeys Left : 0/1", "Valid till 31/12/2030 23:59",
                "Maximum Discount : £5.00", "Minimum fares to avail promotion : £20.00", "Code : AIRPORT5"}) {
            assertTrue(s, screen.contains(s));
        }
        // Tapping a card copies its code alone, without the "Code : " prefix, to the clipboard and
        // shows a toast.
        AppHarness.findText(list, "Code : AIRPORT5").performClick();
        assertEquals("Code copied!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AIRPORT5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The fetched promotions are also stored in the local database, three rows.
        assertEquals(3, db().getPromoDetails().size());
        // Reopening the drawer rebuilds the badge, which now counts the three stored promotions.
        main.toggleDrawer();
        assertTrue(drawerSlides(main, true));
        assertEquals("3", badge(main));
        // With the stored promotions deleted, the next row view built hides the badge, because
        // badgeView builds a new row each call.
        db().deletePromo();
        assertEquals(View.GONE, badgeView(main).getVisibility());
        // The badge view exists in every row's layout, but only the Promotions row ever shows it.
        assertEquals(View.GONE, rowView(main, "Settings").findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void promotions_theirViewMadeAgain_listsEachPromotionOnce() {
        // Detaching and reattaching the fragment recreates its view and reloads the list; it must
        // still show three rows rather than the earlier ones plus the new ones.
        MainActivityNew main = mainScreen();
        Fragment promotions = tapRow(main, "Promotions");
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.dialog() == null));
        main.getSupportFragmentManager().beginTransaction().detach(promotions).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(promotions).commitNow();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.promolist);
        assertTrue(AppHarness.waitFor(10000, () -> list.getAdapter() != null && AppHarness.dialog() == null));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void settings_resyncsAndChangesPreferredVehicleAndPaymentType_aBadAccountIsRefused() {
        MainActivityNew main = mainScreen();
        tapRow(main, "Settings");
        show("Settings", main);
        // Defaults for a fresh login: any vehicle type and cash payment.
        assertEquals("Any Vehicle Type", text(main, R.id.vehicle_selected));
        assertEquals("Cash", text(main, R.id.payment_cash));

        // no vehicles stored (as after a failed sync): the list asks for a re-sync
        db().deleteVehicle();
        main.findViewById(R.id.vehicle_layout).performClick();
        AppHarness.settle(100);
        assertEquals("No available vehicle. Please sync from settings", ShadowToast.getTextOfLatestToast());
        // Sync fetches the vehicle list again behind a progress dialog, allowed twenty seconds.
        main.findViewById(R.id.btnSync).performClick();
        show("Settings, sync", main);
        assertTrue(AppHarness.screenText(main).contains("Fetching Vehicle List"));
        assertTrue(AppHarness.waitFor(20000, () -> AppHarness.dialog() == null));
        // Sync stores the three vehicles the service returns.
        assertEquals(3, db().getAllVehicles().size());

        main.findViewById(R.id.vehicle_layout).performClick();
        AppHarness.settle(100);
        // The vehicle list opens as a panel in contentDetails, which details() reads.
        VehicleType vehicles = (VehicleType) details(main);
        layOut(main);
        show("Settings, vehicle type", main);
        ListView list = (ListView) vehicles.getView().findViewById(R.id.list_vehicles);
        assertEquals(Arrays.asList("Saloon", "Estate", "8 Seater/Minibus"), vehicleNames(list));
        // Position 1 is Estate; the clicked row view is built by the adapter because the list may
        // not be laid out.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppHarness.settle(100);
        assertEquals("Estate", text(main, R.id.vehicle_selected));
        // The choice is written to the stored settings model, not only to the label.
        assertEquals("Estate", model().getVehicleType());

        main.findViewById(R.id.payment_layout).performClick();
        AppHarness.settle(100);
        assertTrue(details(main) instanceof PaymentType);
        show("Settings, payment type", main);
        // Account payment is refused until an account has been verified through Manage.
        main.findViewById(R.id.layAccount).performClick();
        assertEquals("Please Manage Account First", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnManage).performClick();
        AppHarness.settle(100);
        Dialog manage = AppHarness.dialog();
        type(manage, R.id.txtAccountNumber, "ACC1001");
        type(manage, R.id.txtLoginId, "bwadmin");
        // This password does not match what the service accepts, so verification fails below.
        type(manage, R.id.txtPassword, "bw2042");
        manage.findViewById(R.id.btnDone).performClick();
        // Waits for any toast other than the earlier refusal, since the service answers
        // asynchronously.
        assertTrue(AppHarness.waitFor(10000, () -> !"Please Manage Account First".equals(ShadowToast.getTextOfLatestToast())));
        show("ManageAccount, bad account", main);
        assertEquals("Invalid account number or login details", ShadowToast.getTextOfLatestToast());
        // A failed check leaves the account unverified in the stored model.
        assertFalse(model().isVerified());

        // Only the password changes; the account number and login stay typed in the open dialog.
        type(manage, R.id.txtPassword, "bw2024");
        manage.findViewById(R.id.btnDone).performClick();
        assertTrue(AppHarness.waitFor(10000, () -> "Account Verified".equals(ShadowToast.getTextOfLatestToast())));
        // A successful check also switches the payment type to Account.
        assertEquals("Account", model().getPaymentType());
        manage.findViewById(R.id.imgBack).performClick();
        // Once verified, the cash and account rows switch the stored payment type back and forth
        // freely.
        main.findViewById(R.id.txtCash).performClick();
        assertEquals("Cash", model().getPaymentType());
        main.findViewById(R.id.layAccount).performClick();
        assertEquals("Account", model().getPaymentType());

        // Leaving Settings and coming back reads both choices back from storage.
        tapRow(main, "Home");
        tapRow(main, "Settings");
        show("Settings, again", main);
        assertEquals("Account", text(main, R.id.payment_cash));
        assertEquals("Estate", text(main, R.id.vehicle_selected));
    }

    @Test
    public void profile_invalidEntriesAreRefused_validOnesAreStored_andDoneReturnsTheName() {
        MainActivityNew main = mainScreen();
        // a profile stored without a mobile number: Done refuses it
        SettingsModel noMobile = model();
        noMobile.setMobile("");
        new SharedPrefrenceHelper(main).putSettingModel(noMobile);
        tapRow(main, "Settings");
        // Settings shows the profile panel UserDetails in contentDetails after its own short
        // delay, which tapRow waits out.
        assertTrue(details(main) instanceof UserDetails);
        show("Settings, profile", main);
        assertEquals("Hannah Whitcombe", text(main, R.id.txtName));
        // Done with a missing mobile shows a dialog and stays on Settings instead of returning
        // home.
        main.findViewById(R.id.btnDone).performClick();
        assertTrue(AppHarness.screenText(main).contains("User details are missing.\n\nValid mobile number required"));
        AppHarness.dialog().dismiss();
        assertTrue(content(main) instanceof SettingsActivity);

        // Tapping a field opens the UserDetails_update editor, and "0123" is too short to be
        // accepted as a mobile number.
        update(main, R.id.txtMobilecon, "0123");
        assertTrue(details(main) instanceof UserDetails_update);
        show("Profile, invalid mobile", main);
        assertRefused(main, "Valid mobile number required");
        // A refused value is not written to the stored model.
        assertEquals("", model().getMobile());
        // Saves again in the editor that is still open after the refusal; a valid mobile closes it
        // back to UserDetails.
        save(main, "07700 900999");
        assertTrue(details(main) instanceof UserDetails);
        assertEquals("07700 900999", text(main, R.id.txtMobile));
        assertEquals("07700 900999", model().getMobile());

        // An empty name and an e-mail with nothing after "@" are each refused by their own
        // message.
        update(main, R.id.txtNameCon, "");
        assertRefused(main, "Name required.");
        save(main, "Hannah Whitcombe-Price");
        update(main, R.id.txtEmailcon, "hannah@");
        assertRefused(main, "Valid e-mail required");
        save(main, "h.w@example.com");
        assertEquals("h.w@example.com", model().getEmail());
        // Reset password starts the ResetPassword activity rather than opening a panel.
        main.findViewById(R.id.resetPass).performClick();
        assertEquals(ResetPassword.class.getName(), AppHarness.nextStarted().getComponent().getClassName());

        update(main, R.id.AddresstxtCon, "14 Willow Crescent, Marlbridge");
        show("Profile, edited", main);

        // Done with every field valid returns to the home fragment and keeps the edited name and
        // address.
        main.findViewById(R.id.btnDone).performClick();
        AppHarness.settle(100);
        assertTrue(content(main) instanceof HomeFragment);
        assertEquals("Hannah Whitcombe-Price", model().getName());
        assertEquals("14 Willow Crescent, Marlbridge", model().getAddress());
        tapRow(main, "Settings");
        // Reopening Settings shows the stored name and mobile in the profile panel.
        assertEquals("Hannah Whitcombe-Price", text(main, R.id.txtUserDetailsShow));
        assertEquals("07700 900999", text(main, R.id.txtMobile));
    }

    @Test
    public void settings_leftBeforeItsProfilePanelOpens_theHomeScreenStays() {
        MainActivityNew main = mainScreen();
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        int pos = labels(main).indexOf("Settings");
        // Taps Settings without tapRow's 400 ms wait, so Settings' 300 ms timer is still pending.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // 50 ms is shorter than the 300 ms delay, so the profile panel has not opened yet.
        AppHarness.settle(50);
        assertTrue(content(main) instanceof SettingsActivity);
        // Settings' pending work runs during tapRow's 400 ms wait while Home is showing; Home must
        // still be the content afterwards.
        tapRow(main, "Home"); // within the 300 ms after which Settings opens its profile panel
        assertTrue(content(main) instanceof HomeFragment);
    }

    @Test
    public void logOut_returnsToTheWelcomeScreen_andANewStartGoesThereToo() {
        MainActivityNew main = mainScreen();
        tapRow(main, "Log out");
        // Log out starts the welcome activity, waited for up to fifteen seconds.
        Activity start = next(15000);
        assertTrue(start instanceof Start);
        assertTrue(main.isFinishing());
        show("Welcome after log out", start);
        // Defaults to true so that a missing key fails the check as well; log out must write
        // false.
        assertFalse(prefs().getBoolean("IsUserlogin", true));
        assertEquals("", model().getName());
        // A fresh start of the app after logging out lands on the welcome screen, not the main
        // screen.
        assertTrue(startUntilQuiet(2000) instanceof Start);
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void drawerPositions_withoutPromotions_and99IsHome() {
        // Logs in first so that the relaunch below starts with a session.
        mainScreen();
        // With showPromoList set to "0" a relaunched main screen builds its drawer without the
        // Promotions row, eight rows in all.
        prefs().edit().putString("showPromoList", "0").commit();
        MainActivityNew noPromo = AppHarness.launch(MainActivityNew.class, null);
        assertEquals(Arrays.asList("Home", "My Bookings", "Favourites", "Saved Places", "Payment",
                "Settings", "Info", "Log out"), labels(noPromo));
        // Calls onItemClick directly with positions: without promotions Settings is position 5 and
        // Info is 6.
        noPromo.onItemClick(null, null, 5, 0);
        // 400 ms covers Settings' 300 ms delayed profile panel before the next tap.
        idle(400);
        assertTrue(content(noPromo) instanceof SettingsActivity);
        noPromo.onItemClick(null, null, 6, 0);
        assertTrue(content(noPromo) instanceof InfoActivity);
        // Lets Info's load finish before leaving it.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.dialog() == null));
        // Position 99 is not a drawer row but is handled as Home.
        noPromo.onItemClick(null, null, 99, 0);
        assertTrue(content(noPromo) instanceof HomeFragment);

        // the notification's extra opens the bookings list
        MainActivityNew fromNotification = AppHarness.launch(MainActivityNew.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class).putExtra("bookingfrag", true));
        assertTrue(content(fromNotification) instanceof BookingsActivity);
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app, logs in as a stand-in user through the welcome and login screens. */
    private static MainActivityNew mainScreen() {
        // The welcome screen comes first for a user who has not logged in.
        Activity start = startUntilQuiet(2000);
        assertTrue(start instanceof Start);
        ((Start) start).btnLogin(start.findViewById(R.id.btnlogin));
        Activity login = next(15000);
        type(login, R.id.edEmail, HANNAH);
        type(login, R.id.edSetPassword, "willow14");
        login.findViewById(R.id.login).performClick();
        Activity main = next(15000);
        assertTrue(main instanceof MainActivityNew);
        // Gives the main screen time for its first posted work before the tests act on it.
        AppHarness.settle(200);
        return (MainActivityNew) main;
    }

    private static List<String> labels(MainActivityNew main) {
        // The labels come from each adapter item's itemname, in position order, so indexOf gives
        // the position to click.
        ListAdapter adapter = ((ListView) main.findViewById(R.id.drawer_list)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((CustomListAdapterModel) adapter.getItem(i)).itemname);
        }
        return out;
    }

    /**
     * Taps the drawer row with this label and returns the fragment it shows, after the time a user
     * takes to look at it (Settings opens its profile panel by itself after 300 ms).
     */
    private static Fragment tapRow(MainActivityNew main, String label) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // The label must be present; indexOf gives -1 for a label the drawer does not list.
        int pos = labels(main).indexOf(label);
        // A row view built by the adapter stands in for the on-screen child, because the drawer
        // list may not be laid out.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // 400 ms covers Settings' 300 ms delay, so its profile panel is open before anything is
        // asserted.
        idle(400);
        return content(main);
    }

    private static List<String> vehicleNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each vehicle row view is a plain TextView holding the vehicle's name.
            out.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return out;
    }

    private static View rowView(MainActivityNew main, String label) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        // Builds a new row view every call, so it reflects the adapter's and the database's state
        // at that moment.
        return list.getAdapter().getView(labels(main).indexOf(label), null, list);
    }

    private static TextView badgeView(MainActivityNew main) {
        return (TextView) rowView(main, "Promotions").findViewById(R.id.badge);
    }

    private static String badge(MainActivityNew main) {
        TextView b = badgeView(main);
        // A hidden badge reads as "", so the checks tell a hidden badge apart from a shown count.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private static Fragment details(MainActivityNew main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Runs any committed transactions first, so a panel just opened by a click is found.
        fm.executePendingTransactions();
        return fm.findFragmentById(R.id.contentDetails);
    }

    private static Fragment top(MainActivityNew main) {
        FragmentManager fm = main.getSupportFragmentManager();
        fm.executePendingTransactions();
        // Saved Places sits over the whole window at android.R.id.content rather than in the
        // content area.
        return fm.findFragmentById(android.R.id.content);
    }

    /** Draws frames until the drawer has slid open or shut (its slide runs as the screen is drawn). */
    private static boolean drawerSlides(MainActivityNew main, boolean open) {
        // An off-screen 480x800 bitmap to draw frames into; only the drawing matters, not the
        // pixels.
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Draws one frame and moves the clock 16 ms per pass until the drawer's visible and open
        // states match the wanted one.
        for (int i = 0; i < 60 && main.mDrawerLayout.isDrawerVisible(GravityCompat.START) != open
                || main.mDrawerLayout.isDrawerOpen(GravityCompat.START) != open; i++) {
            main.getWindow().getDecorView().draw(new Canvas(frame));
            idle(16);
        }
        // The result is whether the drawer ended fully open or fully shut, as asked.
        return main.mDrawerLayout.isDrawerOpen(GravityCompat.START) == open;
    }

    /** Lets the screens' own delayed work run (the looper's clock moves on). */
    private static void idle(long ms) {
        // Moves the main looper's clock, so handlers posted with a delay of up to ms run.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        // Then lets the harness drain whatever that work started.
        AppHarness.settle(50);
    }

    private static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // Exact 480 by 1600 measure specs, so list rows below the fold are laid out too.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** Opens a profile field's editor, types the value and saves it. */
    private static void update(MainActivityNew main, int field, String value) {
        // Tapping a profile field opens its editor panel before the value is typed.
        main.findViewById(field).performClick();
        AppHarness.settle(100);
        save(main, value);
    }

    private static void save(MainActivityNew main, String value) {
        // txtUpdateVal is the editor's one input, shared by every field.
        type(main, R.id.txtUpdateVal, value);
        main.findViewById(R.id.btnSave).performClick();
        AppHarness.settle(100);
    }

    private static void assertRefused(MainActivityNew main, String message) {
        // The expected message is both the text looked for on screen and the failure message.
        assertTrue(message, AppHarness.screenText(main).contains(message));
        // The refusal dialog must be closed before the editor can take another value.
        AppHarness.dialog().dismiss();
    }

    private static SettingsModel model() {
        // Reads the settings model back from storage each time, so it reflects what the screens
        // saved.
        return helper().getSettingModel();
    }
}
