/*
 * Collects flight details for an airport pickup through a flight-entry alert and passes them to a
 * listener as an Intent. onCreate builds and shows the alert. Its flight listener either marks the
 * passenger as already at the airport or requires a flight number, then calls setResult and closes
 * both the alert and this fragment. FavoriteLocations.setResult reads the extras back under
 * KEY_FLIGHT_NO and KEY_COMING_FROM.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import base.OnSetResult;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetFlightListener;

public class FlightNo extends DialogFragment implements OnClickListener {
    private OnSetResult mListener;
    public static final String KEY_FLIGHT_NO = "keyFlightNo";
    public static final String KEY_COMING_FROM = "keyComingFrom";
    public static final String KEY_Address_Type = "keyAddressType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        // The alert is shown as soon as the fragment is created; its callbacks carry the result
        // instead of any views of this fragment.
        new SweetAlertDialog(getActivity(), 10)
                .setTitleText("Flight Details")
                .setContentText("You want to delete your work location!")
                .setConfirmText("Done")
                .showCancelButton(true)
                .setCancelText("Cancel")
                .setFlightListener(new OnSweetFlightListener() {
                    @Override
                    public void onClick(final SweetAlertDialog sweetAlertDialog, String flightNo, String comingFrom, String flag) {
                        Intent returnIntent = new Intent();
                        // A flag of "0", ignoring surrounding spaces, sends "Already at airport."
                        // as the flight number and no origin.
                        if (flag.trim().equals("0")) {
                            returnIntent.putExtra(KEY_FLIGHT_NO, "Already at airport.");
                        } else {
                            // With any other flag, an empty or null flight number shows a toast
                            // and returns, leaving the alert open for input.
                            if (flightNo == null || flightNo.equals("")) {
                                Toast.makeText(getActivity(), "Please enter flight no", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            returnIntent.putExtra(KEY_COMING_FROM, comingFrom);
                            returnIntent.putExtra(KEY_FLIGHT_NO, flightNo);

                        }
                        // Without a listener both dialogs still close, and the result is dropped.
                        if (mListener != null)
                            mListener.setResult(returnIntent);
                        sweetAlertDialog.dismissWithAnimation();
                        dismiss();
                    }
                })
                .setConfirmClickListener(new OnSweetClickListener() {
                    // The plain confirm button closes only the alert and sends no result.
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }

                    @Override
                    public void onClick(SweetAlertDialog sDialog, String inputText) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelClickListener(new OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }

                    @Override
                    public void onClick(SweetAlertDialog sDialog, String inputText) {

                    }
                })
                .show();
    }


    @Override
    public void onClick(View v) {


    }

    /**
     * The listener is read when the user confirms, so it must be set by then for the result to be
     * delivered.
     */
    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }

}
