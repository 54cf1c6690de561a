package base.mainactivities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import base.miscactivities.BookingConfirmed;
import base.miscactivities.MissingProperty;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.NotifyStatus_Service;
import base.newui.HomeFragment;
import base.newui.ReviewBooking;
import base.signup.Start;

import com.eurosofttech.kingscars.R;
import com.willy.ratingbar.ScaleRatingBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.DispatchStandIn;

import static base.AppHarness.choose;
import static base.AppHarness.content;
import static base.AppHarness.db;
import static base.AppHarness.drawer;
import static base.AppHarness.helper;
import static base.AppHarness.items;
import static base.AppHarness.json;
import static base.AppHarness.prefs;
import static base.AppHarness.show;
import static base.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bookings jobs (my bookings and their status and fare, book again, lost property, rating and
 * tip, favourite bookings, the status service) run as Hannah through the real screens against the
 * dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingsJobsTest {
    /**
     * Refs of the signed-in customer's one current and one completed booking, as the rows show;
     * keys such as isfeedback_ and tipfare_ are built from them.
     */
    private static final String WAITING = "100231", COMPLETED = "100198";

    private DispatchStandIn standIn;
    /**
     * Set by signInAndOpenBookings and replaced after logout with the next main screen; list(),
     * tab(), rows() and the other helpers read views from it, so it must be set first.
     */
    private MainActivityNew main;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
        // The host's media player plays a resource only when it knows its media.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.messagetune), new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void myBookings_firstOpenSyncs_currentAndHistoryTabs() {
        BookingsActivity bookings = signInAndOpenBookings();
        // json() parses the jsonString parameter of the last GetBookingsData request, whose
        // CustomerId is the signed-in customer's id.
        assertEquals("5012", json(standIn.lastRequest("GetBookingsData").get("jsonString")).optString("CustomerId"));
        // ISBOOKINGLOADED "1" records that this first open ran the bookings sync.
        assertEquals("1", prefs().getString("ISBOOKINGLOADED", ""));
        show("My Bookings, Current", main);
        assertEquals(Collections.singletonList("Ref : 100231 | Waiting | Saloon | £ 28.72"), rows());

        tab(R.id.HistoryTab);
        // showWhat 1 marks the history tab as chosen; the list then shows only finished bookings.
        assertEquals(1, bookings.showWhat);
        assertEquals(Collections.singletonList("Ref : 100198 | Completed | Estate | £ 7.14"), rows());
        assertFalse(notFoundShows());
    }

    @Test
    public void refresh_showsNewStatusAndFare_playsTune_notifiesInBackground() {
        BookingsActivity bookings = signInAndOpenBookings();
        // One advanceStatus moves the waiting booking one step; after it the row reads ONROUTE.
        standIn.advanceStatus(WAITING);
        refresh();
        show("After Refresh (on route)", main);
        assertEquals("Ref : 100231 | ONROUTE | Saloon | £ 28.72", rows().get(0));
        // mplay is the screen's player; its shadow shows it loaded the message tune and started it
        // on the status change.
        ShadowMediaPlayer tune = shadowOf(bookings.mplay);
        assertEquals(R.raw.messagetune, tune.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, tune.getState());
        // While the app is in the foreground the change only plays the tune; no notification with
        // id 0 is posted.
        assertNull("in the foreground: no notification", shadowOf(notifications()).getNotification(0));

        // From here the process reports as cached, so the next status change is notified.
        inBackground();
        // Three more steps take the booking from ONROUTE to COMPLETED, which moves it out of the
        // current tab and leaves that tab empty.
        for (int i = 0; i < 3; i++) {
            standIn.advanceStatus(WAITING);
        }
        refresh();
        show("After Refresh (completed)", main);
        assertTrue(notFoundShows());
        assertEquals("No bookings found", text(main, R.id.notfound));
        Notification n = shadowOf(notifications()).getNotification(0);
        assertEquals("Your booking 100231 is completed", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent carries the bookingfrag extra set to true.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("bookingfrag", false));

        tab(R.id.HistoryTab);
        // The metered fare: £3.50 + 14.01 miles at £1.80, plus the stand-in's £1.50 waiting charge.
        assertTrue(rows().contains("Ref : 100231 | COMPLETED | Saloon | £ 30.22"));
    }

    @Test
    public void bookAgain_sameJourneyReviewOnly_returnJourneyReversedAndEditable() {
        signInAndOpenBookings();
        // A current booking's menu has no Rate Driver; the history menu adds it, as the rating
        // test checks.
        clickRow(0);
        assertEquals(Arrays.asList("Book Again", "Lost Property", "Add to Favourites"), items());
        choose("Book Again");
        assertEquals(Arrays.asList("Same journey", "Return journey"), items());
        // Same journey keeps pickup and drop-off and shows notes not editable; Return journey
        // swaps them and makes notes clickable.
        choose("Same journey");
        ReviewBooking review = review();
        show("Book again, same journey", main);
        assertEquals("14 Willow Crescent, Marlbridge, MB1 2HT", text(review, R.id.txtPickup));
        assertEquals("Marlbridge Regional Airport, Aerodrome Road, Thornley, MB12 9AP", text(review, R.id.txtDropoff));
        // Without a click listener the notes field cannot be edited from the review.
        assertFalse(review.getView().findViewById(R.id.txtNotes).hasOnClickListeners());
        assertEquals(View.VISIBLE, review.getView().findViewById(R.id.btnBook).getVisibility());
        // Back removes the review so the list's rows can be clicked again.
        main.onBackPressed();

        clickRow(0);
        choose("Book Again");
        choose("Return journey");
        review = review();
        show("Book again, return journey", main);
        assertEquals("Marlbridge Regional Airport, Aerodrome Road, Thornley, MB12 9AP", text(review, R.id.txtPickup));
        assertEquals("14 Willow Crescent, Marlbridge, MB1 2HT", text(review, R.id.txtDropoff));
        assertTrue(review.getView().findViewById(R.id.txtNotes).hasOnClickListeners());

        review.getView().findViewById(R.id.btnBook).performClick();
        assertTrue("the booking is confirmed", AppHarness.waitFor(15000, () -> overlay() instanceof BookingConfirmed));
        show("Booking confirmed", main);
        // Back to bookings must clear both review and confirmation from android.R.id.content,
        // leaving My Bookings as the content.
        overlay().getView().findViewById(R.id.backtoBookings).performClick();
        AppHarness.settle(100);
        assertTrue(content(main) instanceof BookingsActivity);
        assertNull("no review or confirmation left over My Bookings", overlay());
    }

    @Test
    public void lostProperty_emptyFieldsRefused_thenSentAndStored() {
        signInAndOpenBookings();
        clickRow(0);
        choose("Lost Property");
        // Lost Property opens its own activity, not a fragment, so it is followed like a new
        // screen.
        Activity lost = AppHarness.follow(5000);
        assertTrue(lost instanceof MissingProperty);
        show("Lost property", lost);
        assertEquals("Ref : 100231", text(lost, R.id.bookingRef));

        // Each empty field is refused with its own toast, title first, then description; only with
        // both filled does the request go out.
        lost.findViewById(R.id.forgotBtn).performClick();
        assertEquals("Please enter lost item name.", ShadowToast.getTextOfLatestToast());
        ((EditText) lost.findViewById(R.id.missingTitle)).setText("Blue umbrella");
        lost.findViewById(R.id.forgotBtn).performClick();
        assertEquals("Please enter details of lost item.", ShadowToast.getTextOfLatestToast());
        ((EditText) lost.findViewById(R.id.missingdesc)).setText("Left on the back seat");
        lost.findViewById(R.id.forgotBtn).performClick();
        assertTrue(AppHarness.waitFor(15000, lost::isFinishing));
        assertEquals("Details sent successfully", ShadowToast.getTextOfLatestToast());
        // The three sent fields are joined into one string so a single assertion shows any
        // mismatch.
        JSONObject sent = json(standIn.lastRequest("LostProperty").get("jsonString"));
        assertEquals("100231 Blue umbrella Left on the back seat",
                sent.optString("JobId") + " " + sent.optString("LostTitle") + " " + sent.optString("LostDescription"));
    }

    @Test
    public void rateDriver_starsFeedbackTypedTip_storedAndMarkedRated() {
        signInAndOpenBookings();
        // Only history bookings offer Rate Driver, so the completed booking is opened from that
        // tab.
        tab(R.id.HistoryTab);
        clickRow(0);
        assertEquals(Arrays.asList("Book Again", "Lost Property", "Rate Driver", "Add to Favourites"), items());
        choose("Rate Driver");
        Dialog rating = AppHarness.dialog();
        assertNotNull(rating);
        show("Rating", main);
        assertEquals("Booking Ref: 100198", text(rating, R.id.txtReference));
        assertEquals("£ 7.14", text(rating, R.id.fare_text));

        ((ScaleRatingBar) rating.findViewById(R.id.simpleRatingBar)).getChildAt(3).performClick();
        ((EditText) rating.findViewById(R.id.feedbackinp)).setText("Friendly and on time");
        // The typed 3.5 shows as £3.50 and is stored as the string "3.50", while the request sends
        // it as the number 3.5.
        typeTip(rating, "3.5");
        assertEquals("Tip total: £3.50", text(rating, R.id.setTipTv));
        rating.findViewById(R.id.donefeedback).performClick();
        // isfeedback_ with the ref set to "1" marks the booking rated; the wait ends once the save
        // has stored it.
        assertTrue(AppHarness.waitFor(15000, () -> "1".equals(helper().getVal("isfeedback_" + COMPLETED))));
        JSONObject sent = json(standIn.lastRequest("SaveCustomerReviews").get("jsonString"));
        assertEquals("100198 4 Friendly and on time 3.5", sent.optString("BookingReference") + " " + sent.optInt("Rating") + " "
                + sent.optString("Message") + " " + sent.optDouble("Tip"));
        // The review title is the customer's name followed by a fixed suffix.
        assertEquals("Hannah Whitcombe_Review From Customer App", sent.optString("Title"));
        assertEquals("3.50", helper().getVal("tipfare_" + COMPLETED));

        // Once rated, the same row's menu drops Rate Driver.
        clickRow(0);
        assertFalse(items().contains("Rate Driver"));
    }

    @Test
    public void favourites_addedBookingListed_thenRemoved() {
        signInAndOpenBookings();
        clickRow(0);
        choose("Add to Favourites");
        assertEquals("Booking added to favourites", ShadowToast.getTextOfLatestToast());

        // Drawer row 2 opens favourites; the bookings tab shows the pager's second page.
        drawer(main, 2);
        assertTrue(content(main) instanceof FavouritiesActivity);
        main.findViewById(R.id.txtTabFavouriteBookings).performClick();
        AppHarness.settle(100);
        ListView page = favouriteBookingsPage();
        assertEquals(1, page.getAdapter().getCount());
        // getView builds the row straight from the adapter, so its texts and click work without
        // laying out the list.
        View row = page.getAdapter().getView(0, null, page);
        assertEquals("14 Willow Crescent, Marlbridge, MB1 2HT", ((TextView) row.findViewById(R.id.txtPickupAddress)).getText().toString());
        show("Favourites, bookings", main);
        row.performClick();
        choose("View Booking");
        assertEquals("14 Willow Crescent, Marlbridge, MB1 2HT", text(review(), R.id.txtPickup));
        main.onBackPressed();

        row.performClick();
        // The favourite's menu offers View Booking, Book Again and Remove; Remove deletes it from
        // the adapter and from the database.
        assertEquals(Arrays.asList("View Booking", "Book Again", "Remove"), items());
        choose("Remove");
        assertEquals(0, page.getAdapter().getCount());
        // A new DatabaseOperations reads the table directly, so the check does not rest on the
        // adapter.
        assertTrue(new DatabaseOperations(new DatabaseHelper(main)).getFavouriteBookings().isEmpty());
    }

    @Test
    public void logOut_nextUserSeesNoneOfTheLastUsersBookingsPromotionsOrFavourites() {
        signInAndOpenBookings();
        clickRow(0);
        choose("Add to Favourites");
        // A favourite address is stored for customer 5012 directly, so logout is checked to clear
        // addresses as well as favourite bookings.
        db().insertFavAdress("14 Willow Crescent, Marlbridge, MB1 2HT", "", "51.5", "-0.1", "5012");
        // The sync stored promotions for this customer, which logout must clear.
        assertFalse(db().getPromoDetails().isEmpty());

        drawer(main, 8); // Log out, the last row with Promotions shown
        // Logout leads to the welcome screen and empties promotions, favourite bookings and
        // favourite addresses.
        assertTrue(AppHarness.next(15000) instanceof Start);
        assertTrue(db().getPromoDetails().isEmpty());
        assertTrue(db().getFavouriteBookings().isEmpty() && db().getFavAdressNames().isEmpty());

        // A second customer logs in on the same app; main is replaced with the new main screen.
        AppHarness.logIn("owen.pritchard@example.com", "heron41");
        main = (MainActivityNew) AppHarness.next();
        drawer(main, 1);
        // Waits for a bookings sync that sent the second customer's id and left the list empty, so
        // rows kept from the first customer would fail it.
        assertTrue(AppHarness.waitFor(20000, () -> "5013".equals(json(standIn.lastRequest("GetBookingsData").get("jsonString")).optString("CustomerId"))
                && notFoundShows()));
        show("Owen's bookings", main);
        assertEquals("No bookings found", text(main, R.id.notfound));
        tab(R.id.HistoryTab);
        assertTrue(notFoundShows());
    }

    @Test
    public void statusService_startedFromMyBookings_completionOpensRating_skipMarksRated() {
        signInAndOpenBookings();
        // Clears the services started so far, so the next started service is the one My Bookings
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        drawer(main, 1);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("My Bookings starts the status service while a booking is current", started);
        assertEquals(NotifyStatus_Service.class.getName(), started.getComponent().getClassName());

        // Robolectric only records startService, so the service is built and started by hand from
        // the recorded intent.
        ServiceController<NotifyStatus_Service> service = Robolectric.buildService(NotifyStatus_Service.class, started).create().startCommand(0, 1);
        // Starting the service sets the isServiceRunningInBackground flag in the app's settings.
        assertTrue(helper().getBoolVal(HomeFragment.isServiceRunningInBackground));
        // Four steps take the waiting booking to completed, for the running service to pick up.
        for (int i = 0; i < 4; i++) {
            standIn.advanceStatus(WAITING);
        }
        // Each poll advances the main looper by 5 seconds so the service's delayed work runs; a
        // dialog holding txtReference is the rating dialog.
        assertTrue("the rating dialog opens", AppHarness.waitFor(20000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog d = AppHarness.dialog();
            return d != null && d.findViewById(R.id.txtReference) != null;
        }));
        Dialog rating = AppHarness.dialog();
        show("Completed booking", main);
        assertEquals("Booking Ref: 100231", text(rating, R.id.txtReference));
        assertEquals("Your booking 100231 is completed",
                shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // With no current booking left the service clears the flag.
        assertFalse("nothing left to watch", helper().getBoolVal(HomeFragment.isServiceRunningInBackground));

        // Skipping still marks the booking rated under isfeedback_ with its ref.
        rating.findViewById(R.id.skipfeedback).performClick();
        assertEquals("1", helper().getVal("isfeedback_" + WAITING));
        service.destroy();
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void currentOrHistory_finishedStatusesAreHistory() {
        // Uses the database directly, with no sign-in; eight bookings with refs 0 to 7 each take
        // one status.
        DatabaseOperations db = new DatabaseOperations(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        // Waiting, ONROUTE, pob and a null status count as current; COMPLETED, Cancelled, Declined
        // and NoShow as history, and only COMPLETED as completed.
        String[] statuses = {"Waiting", "ONROUTE", "pob", null, "COMPLETED", "Cancelled", "Declined", "NoShow"};
        List<BookingDetailsModel> list = new ArrayList<>();
        for (int i = 0; i < statuses.length; i++) {
            BookingDetailsModel b = new BookingDetailsModel();
            b.setRefrenceNo(String.valueOf(i));
            b.setStatus(statuses[i]);
            list.add(b);
        }
        db.insertBulkBookings(list);
        // Each list comes back in insertion order, so refs read in ascending order.
        assertEquals("[0, 1, 2, 3]", refs(db.getActiveBookings()));
        assertEquals(4, db.getActiveBookingsCount());
        assertEquals("[4, 5, 6, 7]", refs(db.getHistoryBookings()));
        assertEquals("[4]", refs(db.getCompletedBookings()));
    }

    @Test
    public void tipParsing_presetAmountStoredAndSent_unparsedOrClearedTipNotStored() {
        BookingsActivity bookings = signInAndOpenBookings();
        // The one completed booking from the sync, rated three times below.
        BookingDetailsModel done = new DatabaseOperations(new DatabaseHelper(main)).getCompletedBookings().get(0);

        // showRatingsDialogue is called directly, so each round gets a fresh dialog.
        Dialog d = bookings.showRatingsDialogue(done);
        // A tip that does not parse as a number leaves the tip entry showing and stores an empty
        // tipfare.
        typeTip(d, "two");
        assertEquals(View.VISIBLE, d.findViewById(R.id.clickTipTv).getVisibility());
        submit(d);
        assertEquals("", helper().getVal("tipfare_" + COMPLETED));

        d = bookings.showRatingsDialogue(done);
        typeTip(d, "4");
        // clearIv resets the total to £0.0, so submitting stores no tip.
        d.findViewById(R.id.clearIv).performClick();
        assertEquals("Tip total: £0.0", text(d, R.id.setTipTv));
        submit(d);
        assertEquals("", helper().getVal("tipfare_" + COMPLETED));

        d = bookings.showRatingsDialogue(done);
        // The preset tip2Tv stores "2.00" and sends 2.0.
        d.findViewById(R.id.tip2Tv).performClick();
        submit(d);
        assertEquals("2.00", helper().getVal("tipfare_" + COMPLETED));
        assertEquals(2.0, json(standIn.lastRequest("SaveCustomerReviews").get("jsonString")).optDouble("Tip"), 0);
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in as Hannah through the Login screen, then opens My Bookings from the drawer and waits for the synced list. */
    private BookingsActivity signInAndOpenBookings() {
        main = AppHarness.signedIn("hannah.whitcombe@example.com", "willow14");
        drawer(main, 1);
        assertTrue(content(main) instanceof BookingsActivity);
        // Waits on the adapter rather than a fixed delay, since the list fills only after the
        // bookings sync answers.
        assertTrue("the synced bookings are listed", AppHarness.waitFor(20000, () -> list().getAdapter() != null && list().getAdapter().getCount() > 0));
        return (BookingsActivity) content(main);
    }

    /**
     * The bookings list, used by both the current and history tabs.
     */
    private ListView list() {
        return main.findViewById(R.id.expandableListView1);
    }

    /**
     * Settles 50 ms so the tab's list reload has run before rows are read.
     */
    private void tab(int id) {
        main.findViewById(id).performClick();
        AppHarness.settle(50);
    }

    /**
     * The empty state needs both: notfound visible and the list gone.
     */
    private boolean notFoundShows() {
        return main.findViewById(R.id.notfound).getVisibility() == View.VISIBLE && list().getVisibility() == View.GONE;
    }

    /** Each row as "ref | status | car | fare". */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // A list that is not visible yields no rows, so the empty state gives an empty list rather
        // than stale rows.
        for (int i = 0; list().getVisibility() == View.VISIBLE && i < adapter.getCount(); i++) {
            // A null convertView makes getView build each row fresh.
            View row = adapter.getView(i, null, list());
            out.add(text(row, R.id.txtRefNo) + " | " + text(row, R.id.txtStatus) + " | " + text(row, R.id.txtCarName) + " | " + text(row, R.id.txtFares));
        }
        return out;
    }

    private void clickRow(int i) {
        // Clicking the built row opens its menu; settle lets it show before items() reads it.
        list().getAdapter().getView(i, null, list()).performClick();
        AppHarness.settle(50);
    }

    /** Presses Refresh and waits for its "Updating Status" dialog to close. */
    private void refresh() {
        main.findViewById(R.id.btnRefresh).performClick();
        // The dialog shown right after the click is the Updating Status progress.
        Dialog updating = AppHarness.dialog();
        assertNotNull(updating);
        assertTrue(AppHarness.waitFor(20000, () -> !updating.isShowing()));
        // settle(200) lets the list, tune and notification catch up after the dialog closes.
        AppHarness.settle(200);
    }

    private ReviewBooking review() {
        Fragment f = overlay();
        assertTrue(f instanceof ReviewBooking);
        return (ReviewBooking) f;
    }

    /** The screen laid over the main content (a review, its confirmation), or null. */
    private Fragment overlay() {
        // Pending fragment transactions run first, so a just-added or removed overlay is seen.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The pager's second page, the one the bookings tab shows. */
    private ListView favouriteBookingsPage() {
        // getChildAt(1) takes the pager's second child as the bookings page.
        return (ListView) ((android.view.ViewGroup) main.findViewById(R.id.pager)).getChildAt(1);
    }

    private static void typeTip(Dialog d, String amount) {
        // clickTipTv opens the tip entry, getTipTv takes the amount and doneIv applies it to the
        // total.
        d.findViewById(R.id.clickTipTv).performClick();
        ((EditText) d.findViewById(R.id.getTipTv)).setText(amount);
        d.findViewById(R.id.doneIv).performClick();
    }

    /** Submits the rating dialog and waits for its "Saving Feedback" dialog to close. */
    private static void submit(Dialog d) {
        d.findViewById(R.id.donefeedback).performClick();
        // The dialog shown right after submit is the saving progress; the wait ends when it
        // closes.
        Dialog saving = AppHarness.dialog();
        assertNotNull(saving);
        assertTrue(AppHarness.waitFor(15000, () -> !saving.isShowing()));
    }

    /** Marks the app's process as in the background, as ForegroundCheckTask reads it. */
    private static void inBackground() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.processName = RuntimeEnvironment.getApplication().getPackageName();
        // IMPORTANCE_CACHED for the app's own process name reads as not in the foreground.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Replaces the process list the shadow ActivityManager reports, for the rest of the test.
        shadowOf(am).setProcesses(Collections.singletonList(p));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Refs in list order, as a List's toString, for example "[0, 1, 2, 3]".
     */
    private static String refs(List<BookingDetailsModel> list) {
        List<String> out = new ArrayList<>();
        for (BookingDetailsModel b : list) {
            out.add(b.getRefrenceNo());
        }
        return out.toString();
    }
}
