/*
 * Hosts the app's navigation: a drawer list built once in onCreate and one content container whose
 * fragment is replaced by the tapped row's label. onItemClick turns a position into a label before
 * it picks a screen, so a hidden row such as Promotions does not break the mapping. Other screens
 * reach this activity through the public methods and through CommonVariables.AppMainActivity,
 * which onCreate sets and onDestroy clears only while it still points here. It also binds the
 * status notification service on request, turns a completed booking into the bookings list plus a
 * rating dialog, and wipes the user's local data on logout.
 */
package base.mainactivities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.BookingCompletedListner;
import base.CommonVariables;
import base.adapters.CustomListAdapter;
import base.adapters.CustomListAdapter.CustomListAdapterModel;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.FavoriteLocations;
import base.miscactivities.PromoActivity;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.NotifyStatus_Service;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.HomeFragment;
import base.signup.Start;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;

/**
 * The main screen: a drawer menu whose rows show their screen in main_content. Position 0 (the
 * first row) and 99 show the home screen; the last row logs out.
 */
public class MainActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener, BookingCompletedListner {

    /**
     * These labels both fill the drawer rows and select the branch in onItemClick, so they must
     * stay distinct, and renaming one changes both.
     */
    public static final String MENU_HOME = "Home";
    public static final String MENU_BOOKINGS = "My Bookings";
    public static final String MENU_FAVOURITES = "Favourites";
    public static final String MENU_SAVED_PLACES = "Saved Places";
    public static final String MENU_PAYMENT = "Payment";
    public static final String MENU_PROMOTIONS = "Promotions";
    public static final String MENU_SETTINGS = "Settings";
    public static final String MENU_INFO = "Info";
    public static final String MENU_LOGOUT = "Log out";

    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    /**
     * Drawer positions index this array, which is how onItemClick maps a tapped row back to its
     * label.
     */
    CustomListAdapterModel[] menuItems;
    CustomListAdapter menuAdapter;
    /**
     * Set only from bindService's result, so the service is bound at most once and unbound in
     * onDestroy only when a bind succeeded.
     */
    boolean isServiceBound = false;

    /**
     * Both callbacks are empty. The same instance must be passed to unbindService so that it
     * matches the binding made in bindServiceWithActivity.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        // Published before the first screen is chosen, so the fragments created below can already
        // reach this activity through the shared reference.
        CommonVariables.AppMainActivity = this;
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        menuItems = getMenuItems();
        menuAdapter = new CustomListAdapter(this, menuItems);
        mDrawerList.setAdapter(menuAdapter);
        mDrawerList.setOnItemClickListener(this);
        // On recreation the fragment manager restores the previous screen itself; choosing one
        // again here would replace it.
        if (savedInstanceState == null) {
            // "bookingfrag" comes from the booking status notification; "bookingConfirmed" (and
            // no extra) shows the home screen.
            if (getIntent().getBooleanExtra("bookingfrag", false)) {
                ShowBookingList();
            } else {
                // Position 0 is always the Home row, because getMenuItems adds it first; the null
                // parent and view are never read by onItemClick.
                onItemClick(null, null, 0, 0);
            }
        }
    }

    /**
     * The drawer rows; Promotions only when the "showPromoList" setting is not "0".
     */
    private CustomListAdapterModel[] getMenuItems() {
        ArrayList<CustomListAdapterModel> items = new ArrayList<>();
        items.add(menuItem(R.drawable.menu_home, MENU_HOME));
        items.add(menuItem(R.drawable.menu_bookings, MENU_BOOKINGS));
        items.add(menuItem(R.drawable.menu_favourites, MENU_FAVOURITES));
        items.add(menuItem(R.drawable.menu_places, MENU_SAVED_PLACES));
        items.add(menuItem(R.drawable.menu_payment, MENU_PAYMENT));
        // Promotions appears unless "showPromoList" is "0" or missing. When it is hidden, every
        // later row moves up one position: Settings is at 6 with Promotions and at 5 without.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("showPromoList", "0").equals("0")) {
            items.add(menuItem(R.drawable.menu_promotions, MENU_PROMOTIONS));
        }
        items.add(menuItem(R.drawable.menu_settings, MENU_SETTINGS));
        items.add(menuItem(R.drawable.menu_info, MENU_INFO));
        items.add(menuItem(R.drawable.menu_logout, MENU_LOGOUT));
        return items.toArray(new CustomListAdapterModel[0]);
    }

    private CustomListAdapterModel menuItem(int imgid, String itemname) {
        CustomListAdapterModel model = new CustomListAdapterModel();
        model.imgid = imgid;
        model.itemname = itemname;
        return model;
    }

    /**
     * Called by the drawer and, with a null parent and view, by the screens: 99 (and 0) shows the
     * home screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 99 skips the array, so callers can ask for home without knowing row positions; any other
        // position outside the array throws ArrayIndexOutOfBoundsException.
        String item = position == 99 ? MENU_HOME : menuItems[position].itemname;
        switch (item) {
            case MENU_HOME:
                // Saving the profile asks for home twice (Settings' result, then Done itself).
                getSupportFragmentManager().executePendingTransactions();
                // Because pending commits ran first, a second home request finds the HomeFragment
                // from the first request and leaves it in place instead of adding another.
                if (!(getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment)) {
                    showFragment(new HomeFragment());
                }
                break;
            case MENU_BOOKINGS:
                showFragment(new BookingsActivity());
                break;
            case MENU_FAVOURITES:
                showFragment(new FavouritiesActivity());
                break;
            case MENU_SAVED_PLACES:
                // A DialogFragment that closes itself with dismiss(): laid over the screen, as the
                // pickers it opens are, so the screen under it comes back.
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new FavoriteLocations(), null).commit();
                break;
            case MENU_PAYMENT:
                showFragment(new PaymentActivity());
                break;
            case MENU_PROMOTIONS:
                showFragment(new PromoActivity());
                break;
            case MENU_SETTINGS:
                showFragment(new SettingsActivity());
                break;
            case MENU_INFO:
                showFragment(new InfoActivity());
                break;
            case MENU_LOGOUT:
                logOut();
                // Returns before closeDrawer because logOut has already finished the activity.
                return;
        }
        // Every other branch closes the drawer, including a home request that changed nothing.
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    private void showFragment(Fragment fragment) {
        // replace discards whatever is in main_content and adds no back-stack entry, so Back does
        // not return to the previous menu screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment, null).commit();
    }

    public void toggleDrawer() {
        // Opens the drawer if it is closed and closes it if it is open.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // rebinds the rows, so the promotions badge counts the stored promotions
            menuAdapter.notifyDataSetChanged();
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void ShowBookingList() {
        // the screens laid over the main content (a review, its confirmation) go first
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new BookingsActivity());
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void bindServiceWithActivity() {
        if (!isServiceBound) {
            // A successful bind sets the flag, so later calls do nothing; a failed bind leaves it
            // false, so the next call tries again.
            isServiceBound = bindService(new Intent(this, NotifyStatus_Service.class), mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void setMiles(String key, String value, Context context) {
        // Stores any key and value given in the default preferences; commit() writes before it
        // returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * A finished booking: the bookings list and its rating dialog.
     */
    @Override
    public void bookingCompleted(final BookingDetailsModel model) {
        // Moves the work onto the UI thread, where fragment transactions and dialogs must run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A commit after the state is saved would throw IllegalStateException, so a
                // completion that arrives while the activity is stopped or finishing is dropped.
                if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
                    return;
                }
                BookingsActivity bookings = new BookingsActivity();
                showFragment(bookings);
                // Runs the replace at once, so the new fragment is attached before
                // showRatingsDialogue is called on it.
                getSupportFragmentManager().executePendingTransactions();
                bookings.showRatingsDialogue(model);
            }
        });
    }

    /**
     * Clears the login flags, the stored user and the user's bookings, promotions and favourites,
     * then opens the welcome screen.
     */
    private void logOut() {
        // commit() is synchronous, so the login flags are already cleared when the welcome screen
        // starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("IsUserlogin", false)
                .remove("Userlogin")
                .putBoolean("IsMemberUserlogin", false)
                .putString("MEMBERACCNAME", "")
                .putString("MEMBERACCEMAIL", "")
                .remove("selectedPaymentType")
                .putString("ISBOOKINGLOADED", "0")
                .commit();
        DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(this));
        operations.DeleteAllBooking();
        operations.deletePromo();
        // Favourite addresses are removed one at a time by name, and favourite bookings one at a
        // time by reference number.
        for (String address : operations.getFavAdressNames()) {
            operations.DeleteFavouriteADD(address);
        }
        for (BookingDetailsModel booking : operations.getFavouriteBookings()) {
            operations.DeleteFavouriteBooking(booking.getRefrenceNo());
        }
        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(this);
        // Saving an empty SettingsModel resets the stored profile rather than removing its key.
        helper.putSettingModel(new SettingsModel());
        helper.removeLastReciept();
        helper.removeAddressModel("key_home");
        helper.removeAddressModel("key_office");
        startActivity(new Intent(this, Start.class));
        // Finishing keeps this logged-out screen from staying under the welcome screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // unbindService on a connection that was never bound throws IllegalArgumentException,
        // hence the flag check.
        if (isServiceBound) {
            unbindService(mConnection);
            isServiceBound = false;
        }
        // Clears the shared reference only if no newer instance has replaced it, for example a
        // recreated activity whose onCreate ran before this onDestroy.
        if (CommonVariables.AppMainActivity == this) {
            CommonVariables.AppMainActivity = null;
        }
        super.onDestroy();
    }
}
