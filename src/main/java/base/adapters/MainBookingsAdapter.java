package base.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import base.mainactivities.BookingActionListener;
import base.mainactivities.BookingsActivity;
import base.miscutilities.BookingDetailsModel;

import com.eurosofttech.kingscars.R;

import java.util.ArrayList;

/**
 * Rows of the My Bookings list: the one inner list of items holds the current bookings
 * (showWhat 0) or the history (showWhat 1). Each row shows the reference, pickup date and time,
 * status, vehicle, fare, pickup and drop-off; tapping it opens the booking's actions.
 */
public class MainBookingsAdapter extends BaseAdapter {

    /**
     * Callback asking the owner of the list to reload it.
     */
    public interface RefreshDelegate {
        void update();
    }

    // The fragment showing the list; BookAgainDialogListener adds the review through its manager.
    public Fragment fragment;
    /**
     * Only items.get(0) is ever read; whatever is passed here or to updateChildItems needs at
     * least one inner list.
     */
    private ArrayList<ArrayList<BookingDetailsModel>> items;
    private Context ctx;
    /**
     * 0 for current bookings and 1 for history; it is handed on to each row's action listener.
     */
    private int showWhat;
    private SharedPreferences sp;

    public MainBookingsAdapter(ArrayList<ArrayList<BookingDetailsModel>> items, Context ctx, RefreshDelegate delegate, int showWhat) {
        this.items = items;
        this.ctx = ctx;
        this.showWhat = showWhat;
        // getView reads the currency symbol from here, with the pound sign when none is saved.
        this.sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The owner passes only its activity, so the fragment is looked up there: the bookings
        // fragment if it is in the activity, otherwise the last fragment added.
        if (ctx instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) ctx).getSupportFragmentManager().getFragments()) {
                if (!(fragment instanceof BookingsActivity)) {
                    fragment = f;
                }
            }
        }
    }

    public void updateChildItems(ArrayList<ArrayList<BookingDetailsModel>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // This throws if the outer list is empty; an empty inner list gives an empty view.
        return items.get(0).size();
    }

    @Override
    public BookingDetailsModel getItem(int position) {
        return items.get(0).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every text is set on each bind, so a recycled row never keeps another booking's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.main_bookings_row, parent, false);
        }
        BookingDetailsModel model = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtRefNo)).setText("Ref : " + model.getRefrenceNo());
        ((TextView) convertView.findViewById(R.id.txtStatus)).setText(model.getStatus());
        ((TextView) convertView.findViewById(R.id.txtDateTime)).setText(model.getPickUpDate() + " " + model.getPickUpTime());
        ((TextView) convertView.findViewById(R.id.txtCarName)).setText(model.getCar());
        // The one-way fare is the one the status refresh updates.
        ((TextView) convertView.findViewById(R.id.txtFares)).setText(sp.getString("CurrencySymbol", "\u00A3") + " " + model.getOneWayFare());
        ((TextView) convertView.findViewById(R.id.txtPickupAddress)).setText(model.getFromAddress());
        ((TextView) convertView.findViewById(R.id.txtDropoff)).setText(model.gettoAddress());
        // A new listener on each bind, so a recycled row acts on the booking it now shows.
        convertView.setOnClickListener(new BookingActionListener(ctx, model, this, showWhat));
        return convertView;
    }
}
