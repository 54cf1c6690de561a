/*
 * Shows a booking confirmation screen as a fragment, with the booking reference taken from its
 * arguments; if no arguments were given, it pops itself off the back stack. When arguments are
 * present it also stores false under "isFirstBooking" in the "MyPrefs" shared preferences. The
 * back image pops this fragment and starts MainActivityNew. The back-to-bookings button asks the
 * shared main activity to show the booking list, then pops. When destroyed, it also unwinds the
 * back stack through the "homeStack" entry.
 */
package base.miscactivities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import base.CommonVariables;
import base.mainactivities.BookingsActivity;
import base.mainactivities.MainActivityNew;

import com.eurosofttech.kingscars.R;

public class BookingConfirmed extends Fragment implements View.OnClickListener {

    public static final String KEY_REFERENCE_NUMBER = "ref";
    public static final String KEY_BOOKING_STATUS = "status";
    LinearLayout bookingStatusLay, bookingSavedSuccessButnLay;
    Button bookingSavedSuccessButn;


    public static final String MyPREFERENCES = "MyPrefs" ;


    SharedPreferences.Editor editor;
    boolean firstBookingDone;
    public SharedPreferences firstBooking;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_booking_confirmed, container, false);
        bookingSavedSuccessButnLay = view.findViewById(R.id.bookingSavedSuccessButnLay);
        // The success button layout is hidden on every creation, and nothing in this class makes
        // it visible again.
        bookingSavedSuccessButnLay.setVisibility(View.GONE);
        // Any exception during setup is only printed, and the inflated view is still returned, so
        // a partly wired screen can appear.
        try {
            view.findViewById(R.id.imgBack).setOnClickListener(this);


            // Only the reference is shown; without arguments the back-to-bookings button gets no
            // listener and the fragment pops itself.
            if (getArguments() != null) {
                String reference = getArguments().getString(KEY_REFERENCE_NUMBER);
                String status = getArguments().getString(KEY_BOOKING_STATUS);
                TextView txtReference = view.findViewById(R.id.txtReference);
                txtReference.setText(reference);
                Button buttonBack = view.findViewById(R.id.backtoBookings);
                buttonBack.setOnClickListener(this);


                // Each time the screen is shown with arguments, it records that the first booking
                // is no longer pending; apply() writes asynchronously.
                firstBooking =  getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                editor = firstBooking.edit();
                firstBookingDone = false;
                editor.putBoolean("isFirstBooking", firstBookingDone);
                editor.apply();


            } else {
                dismiss();
            }
            // Consume all touches so they don't reach the views underneath
            view.setOnTouchListener(new View.OnTouchListener() {
                // Returning true marks every touch on the root view as handled.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {
            dismiss();
            // The pop is queued before the new activity is started, so this fragment does not stay
            // on the stack behind it.
            startActivity(new Intent(getActivity(), MainActivityNew.class));
        }

        if (view.getId() == R.id.backtoBookings) {
            // CommonVariables.AppMainActivity must already be set when this button is tapped, or
            // the call fails.
            CommonVariables.AppMainActivity.ShowBookingList();
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying this fragment also pops every entry down to and including the "homeStack"
        // entry, unless the activity's state is already saved (it is being recreated or finished).
        if (!getFragmentManager().isStateSaved()) {
            getFragmentManager().popBackStack("homeStack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * A factory that returns a new BookingsActivity for any name passed in.
     */
    private static class FragmentGenerator {

        public static final String BOOKING = "booking";

        public static Fragment getFragment(String fragmentName) {
            return new BookingsActivity();
        }
    }
}
