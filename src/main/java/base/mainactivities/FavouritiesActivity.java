/*
 * Shows saved favourite addresses and favourite bookings on two pages of a ViewPager, switched by
 * two tab labels whose selected state the outer fragment sets as it moves the pager. Each page
 * fragment reads its list from the local database when its view is built, and removes items from
 * the database and from its adapter together. Adding an address opens a picker fragment whose
 * result is stored in the database and appended to the address page's adapter, so the address page
 * must have built its view before a result arrives. Booking rows offer view, book again and
 * remove, which open a ReviewBooking fragment over the whole screen or delete the row.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.NewBookingDetails;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.ReviewBooking;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritiesActivity extends Fragment implements View.OnClickListener {

    SharedPreferences sp;
    /**
     * Static, so every instance sees the model loaded by whichever instance most recently built
     * its view.
     */
    static SettingsModel userModel;
    SharedPreferences.Editor editor;
    private ViewPager mPager;
    private FavouriteAddressFragment mAddressFragment;
    private FavouriteBookingFragment mBookingFragment;

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View frameLayout = inflater.inflate(R.layout.favourities_activity, container, false);
        mPager = (ViewPager) frameLayout.findViewById(R.id.pager);
        // The pager adapter constructor also creates the two page fragments and stores them in
        // mAddressFragment and mBookingFragment, so those fields are only set once this line has
        // run. The pages live in this fragment's own manager, so they go with this screen.
        mPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
        frameLayout.findViewById(R.id.btnAdd).setOnClickListener(this);
        frameLayout.findViewById(R.id.menu_btn).setOnClickListener(this);
        frameLayout.findViewById(R.id.txtTabFavouriteAddress).setOnClickListener(this);
        frameLayout.findViewById(R.id.txtTabFavouriteBookings).setOnClickListener(this);
        // The address tab starts selected and the pager starts on page 0, keeping tabs and page in
        // step.
        frameLayout.findViewById(R.id.txtTabFavouriteAddress).setSelected(true);
        frameLayout.findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
        mPager.setCurrentItem(0, true);
        sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getContext());
        userModel = sharedPrefrenceHelper.getSettingModel();
        return frameLayout;
    }

    @Override
    public void onClick(View v) {
        // The picker is committed before its result listener is set; this works because commit
        // only schedules the transaction, so the listener is in place before the picker runs.
        if (v.getId() == R.id.btnAdd) {
            NewBookingDetails newBookingDetails = new NewBookingDetails();
            Bundle args = new Bundle();
            args.putString("ShowFor", "Pickup");
            args.putString("ActivityString", "Address");
            newBookingDetails.setArguments(args);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .add(android.R.id.content, newBookingDetails).addToBackStack(null).commit();
            newBookingDetails.setOnSetListener(new OnSetResult() {
                @Override
                public void setResult(Intent data) {
                    // The same four values go both to the database and to the in-memory list, so
                    // the address page shows the new row without reading the database again.
                    String pin = data.getStringExtra("result");
                    String dNo = data.getStringExtra("keyDoorNumber");
                    String lat = data.getStringExtra("lat");
                    String lon = data.getStringExtra("lon");
                    LocAndField loc = new LocAndField();
                    loc.setDoorNo(dNo);
                    loc.setLat(lat);
                    loc.setLon(lon);
                    loc.setField(pin);
                    DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                    DatabaseOperations d = new DatabaseOperations(databaseHelper);
                    d.insertFavAdress(pin, dNo, lat, lon, "");
                    // Needs the address page's view to exist, since its adapter is only created in
                    // its onCreateView and is null before that.
                    mAddressFragment.getAdapter().add(loc);
                }
            });
        } else if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        } else if (v.getId() == R.id.txtTabFavouriteAddress) {
            // Selecting one tab clears the other, and the pager follows with an animated move.
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteBookings).setSelected(false);
            mPager.setCurrentItem(0, true);
        } else if (v.getId() == R.id.txtTabFavouriteBookings) {
            v.setSelected(true);
            getView().findViewById(R.id.txtTabFavouriteAddress).setSelected(false);
            mPager.setCurrentItem(1, true);
        }
    }

    /**
     * Builds a plain ListView in code, and each time its view is made it reads the saved addresses
     * again and replaces the adapter.
     */
    public static class FavouriteAddressFragment extends Fragment {
        private AddressListAdapter mAddresses;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ListView listView = new ListView(getActivity());
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            DatabaseOperations d = new DatabaseOperations(databaseHelper);
            ArrayList<LocAndField> fav = d.getFavAdress("");
            mAddresses = new AddressListAdapter(getActivity(), R.layout.favourite_address_view, fav);
            listView.setAdapter(mAddresses);
            return listView;
        }

        /**
         * Returns null until onCreateView has run.
         */
        public AddressListAdapter getAdapter() {
            return mAddresses;
        }

        public class AddressListAdapter extends ArrayAdapter<LocAndField> {

            public AddressListAdapter(@NonNull Context context, int resource, @NonNull List<LocAndField> objects) {
                super(context, resource, objects);
            }

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                if (convertView != null) {
                    convertView.setTag(position);
                    ((TextView) convertView).setText(getItem(position).getField());
                    return convertView;
                } else {
                    // The parent call inflates favourite_address_view and sets its text; the cast
                    // needs that layout's root to be a TextView, as ArrayAdapter requires without
                    // a field id.
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    CommonVariables.setFont(getActivity(), tv, CommonVariables.FontType.Bold);
                    tv.setTag(position);
                    tv.setText(getItem(position).getField());
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            new AlertDialog.Builder(getActivity()).setTitle("Confirm").setMessage("Remove Item?").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    DatabaseHelper db = new DatabaseHelper(getActivity());
                                    DatabaseOperations d = new DatabaseOperations(db);
                                    // The position is read from the tag when OK is tapped, not
                                    // when the dialog opens, and the database row is deleted by
                                    // its address text.
                                    String address = getItem((int) v.getTag()).getField();
                                    d.DeleteFavouriteADD(address);
                                    // Takes the item the same way again, so the adapter drops that
                                    // exact object and refreshes the list.
                                    mAddresses.remove(getItem((int) v.getTag()));
                                }
                            }).setNegativeButton("Cancel", null).show();
                        }
                    });
                    return tv;
                }
            }
        }
    }

    /**
     * Like the address page, rebuilds its ListView and rereads saved bookings from the database
     * each time its view is made.
     */
    public static class FavouriteBookingFragment extends Fragment {
        private BookingsListAdapter mAdapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            ListView listView = new ListView(getActivity());
            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
            DatabaseOperations d = new DatabaseOperations(databaseHelper);
            ArrayList<BookingDetailsModel> fav = d.getFavouriteBookings();
            mAdapter = new BookingsListAdapter(getActivity(), fav);
            listView.setAdapter(mAdapter);
            return listView;
        }

        /**
         * The adapter itself is the click listener for every row; rows are told apart by the
         * position stored in their tag.
         */
        class BookingsListAdapter extends ArrayAdapter<BookingDetailsModel> implements View.OnClickListener {

            public BookingsListAdapter(@NonNull Context context, @NonNull List<BookingDetailsModel> objects) {
                super(context, android.R.layout.simple_list_item_1, objects);
            }

            @NonNull
            @Override
            public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Inflation and the listener happen only for new rows; every field below is set on
                // each call, so recycled rows show their current item.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.favourites_booking_view, parent, false);
                    convertView.setOnClickListener(this);
                }
                ((TextView) convertView.findViewById(R.id.txtCarName)).setText(getItem(position).getCar());
                // Journey type 2 shows the return fare; any other type shows the one-way fare,
                // both after a fixed currency prefix.
                if (getItem(position).getJournyType() == 2) {
                    ((TextView) convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getReturnFare());
                } else {
                    ((TextView) convertView.findViewById(R.id.txtFares)).setText("\u00A3" + getItem(position).getOneWayFare());
                }
                ((TextView) convertView.findViewById(R.id.txtPickupAddress)).setText(getItem(position).getFromAddress());
                ((TextView) convertView.findViewById(R.id.txtDropoff)).setText(getItem(position).gettoAddress());
                // The tag is updated on every bind so a click on a recycled row finds the item it
                // now shows.
                convertView.setTag(position);
                return convertView;
            }

            @Override
            public void onClick(View v) {
                final int tag = (int) v.getTag();
                // The booking is captured when the row is clicked, so the chosen action applies to
                // that booking even if the list changes while the dialog is open.
                final BookingDetailsModel model = getItem(tag);
                String[] items = new String[]{"View Booking", "Book Again", "Remove"};
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Item order in the dialog is 0 view, 1 book again, 2 remove.
                                switch (i) {
                                    case 2:
                                        // Deletes the stored favourite by its reference number,
                                        // then removes the same model object from the adapter so
                                        // the row disappears.
                                        String ref = model.getRefrenceNo();
                                        DatabaseHelper helper = new DatabaseHelper(getActivity());
                                        DatabaseOperations d = new DatabaseOperations(helper);
                                        d.DeleteFavouriteBooking(ref);
                                        mAdapter.remove(model);
                                        break;
                                    case 1:
                                        Log.e("Tag", new BookingDetailsModel(getItem(tag)).getCar());
                                        // Book again opens an editable review of the saved
                                        // booking.
                                        ReviewBooking reviewBooking = new ReviewBooking();
                                        Bundle b = new Bundle();
                                        b.putSerializable("keyReviewBundle", model);
                                        b.putBoolean("keyReviewOnly", false);
                                        reviewBooking.setArguments(b);
                                        // Uses the activity's fragment manager, so the review
                                        // covers the whole screen instead of sitting inside the
                                        // pager page, and Back returns to this list.
                                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                .add(android.R.id.content, reviewBooking).addToBackStack(null).commit();
                                        break;
                                    case 0:
                                        // View opens the same review read-only.
                                        ReviewBooking readOnlyReview = new ReviewBooking();
                                        Bundle viewArgs = new Bundle();
                                        viewArgs.putSerializable("keyReviewBundle", model);
                                        viewArgs.putBoolean("keyReviewOnly", true);
                                        readOnlyReview.setArguments(viewArgs);
                                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                                                .add(android.R.id.content, readOnlyReview).addToBackStack(null).commit();
                                        break;
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        }

    }

    /**
     * Gives the pager its two fixed pages. getItem returns the same cached instances each time
     * instead of making new ones; instantiateItem keeps mAddressFragment on the address page the
     * pager shows, which is the restored one after a state restore.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Each new adapter replaces both cached page fragments, so the outer fields always refer
         * to the pages made for the current view.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mAddressFragment = new FavouriteAddressFragment();
            mBookingFragment = new FavouriteBookingFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is addresses and 1 is bookings; the default branch is never reached while
            // getCount returns 2.
            switch (position) {
                case 0:
                    return mAddressFragment;
                case 1:
                    return mBookingFragment;
                default:
                    return mAddressFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the parent may return a restored fragment instead of calling
            // getItem. Only the address page is captured because the outer click handler needs its
            // adapter; mBookingFragment is only read by getItem.
            Fragment page = (Fragment) super.instantiateItem(container, position);
            if (page instanceof FavouriteAddressFragment) {
                mAddressFragment = (FavouriteAddressFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            // Two pages, one per tab label.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem, with the address title as
            // fallback.
            switch (position) {
                case 0:
                    return "Addresses";
                case 1:
                    return "Bookings";
                default:
                    return "Addresses";
            }
        }
    }
}
