package base.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscactivities.AddDrvNotes;
import base.miscactivities.BookingConfirmed;
import base.miscactivities.DoorNo;
import base.miscutilities.BookingDetailsModel;
import base.miscutilities.Config;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.LoginMember;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Review of a booking before it is sent: addresses, vias, vehicle, fare of the journey type,
 * capacities, payment type and pickup time (now). Unless it is review-only, the driver notes and
 * the pickup door number can be changed; Book sends it to the dispatch service, keeps it locally
 * and shows BookingConfirmed.
 */
public class ReviewBooking extends Fragment implements View.OnClickListener {

    public static final String KEY_REVIEW_BUNDLE = "keyReviewBundle";
    public static final String KEY_REVIEW_ONLY = "keyReviewOnly";
    public static final String KEY_AGAIN_BOOKING = "AgainBooking";
    public static final String KEY_REVERSE_BOOKING = "ReverseBooking";
    /**
     * Request code of LoginMember; onActivityResult sends the booking when it answers RESULT_OK.
     */
    private static final int LOGIN_MEMBER_REQUEST = 5011;
    private static final String METHOD_NAME = "SaveBookingDetails";
    /**
     * Appended to the client id to form the uniqueValue property of SaveBookingDetails.
     */
    private static final String HASHKEY_VALUE = "4321orue";

    private BookingDetailsModel mModel;
    private boolean isReviewOnly, isAgainBooking;
    private SharedPreferences sp;
    private String paymentType;
    private TextView txtDoorNo, txtNotes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read once here and defaults to "cash"; a later change of the preference is not seen by
        // this fragment.
        paymentType = sp.getString("selectedPaymentType", "cash");
        // Missing arguments or a missing model leave mModel null, and onCreateView then pops this
        // fragment at once.
        if (getArguments() != null && getArguments().getSerializable(KEY_REVIEW_BUNDLE) instanceof BookingDetailsModel) {
            // A copy, so the caller's list item is not changed by the edits made here.
            mModel = new BookingDetailsModel((BookingDetailsModel) getArguments().getSerializable(KEY_REVIEW_BUNDLE));
            isReviewOnly = getArguments().getBoolean(KEY_REVIEW_ONLY);
            isAgainBooking = getArguments().getBoolean(KEY_AGAIN_BOOKING);
            // The copy is always made fresh from the arguments, so a recreated fragment is
            // reversed once, not twice.
            if (getArguments().getBoolean(KEY_REVERSE_BOOKING)) {
                reverse(mModel);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.review_booking, container, false);
        view.findViewById(R.id.imgBack).setOnClickListener(this);
        // Only the back button is wired then; every later step needs the model.
        if (mModel == null) {
            dismiss();
            return view;
        }
        ((TextView) view.findViewById(R.id.txtPickup)).setText(mModel.getFromAddress());
        ((TextView) view.findViewById(R.id.txtDropoff)).setText(mModel.gettoAddress());
        if (mModel.getViaPoints() != null && !mModel.getViaPoints().isEmpty()) {
            TextView txtVias = view.findViewById(R.id.txtVias);
            txtVias.setText("Via: " + TextUtils.join(", ", mModel.getViaPoints()));
            txtVias.setVisibility(View.VISIBLE);
        }
        // A booking only looked at shows its own time; one to be booked goes now.
        String pickupTime = isReviewOnly && !isAgainBooking && !mModel.getPickUpDate().isEmpty()
                ? mModel.getPickUpDate() + " " + mModel.getPickUpTime() : "Now";
        ((TextView) view.findViewById(R.id.txtPickupTime)).setText("Pickup time: " + pickupTime);
        ((TextView) view.findViewById(R.id.txtVehicle)).setText(mModel.getCar());
        // Only journey type 2 is a return; any other value shows the one-way fare.
        boolean isReturn = mModel.getJournyType() == 2;
        ((TextView) view.findViewById(R.id.txtJourney)).setText(isReturn ? "Return" : "One Way");
        ((TextView) view.findViewById(R.id.txtFare)).setText(sp.getString("CurrencySymbol", "£") + " "
                + (isReturn ? mModel.getReturnFare() : mModel.getOneWayFare()));
        ((TextView) view.findViewById(R.id.txtPassengers)).setText("Passengers: " + mModel.getPassengers()
                + " | Suitcases: " + mModel.getluggages() + " | Hand luggage: " + mModel.getHandluggages());
        ((TextView) view.findViewById(R.id.txtPaymentType)).setText("Payment: " + paymentType);
        txtDoorNo = view.findViewById(R.id.txtDoorNo);
        txtNotes = view.findViewById(R.id.txtNotes);
        showDoorNoAndNotes();
        // In review-only mode the door number and notes rows are not tappable.
        if (!isReviewOnly) {
            txtDoorNo.setOnClickListener(this);
            txtNotes.setOnClickListener(this);
        }
        View btnBook = view.findViewById(R.id.btnBook);
        // Book is hidden only for a plain review; a booking made again can be sent, with the
        // pickup time now.
        if (isReviewOnly && !isAgainBooking) {
            btnBook.setVisibility(View.GONE);
        } else {
            btnBook.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            dismiss();
        } else if (v.getId() == R.id.txtNotes) {
            Intent intent = new Intent(getActivity(), AddDrvNotes.class);
            // AddDrvNotes answers with the new notes in "drvnotes".
            intent.putExtra(KEY_REVIEW_BUNDLE, mModel);
            startActivityForResult(intent, Config.ADD_DRV_NOTES);
        } else if (v.getId() == R.id.txtDoorNo) {
            DoorNo doorNo = new DoorNo();
            Bundle args = new Bundle();
            // DoorNo receives the pickup address under this key and answers with the door number
            // under the same key.
            args.putString(DoorNo.KEY_DOOR_NUMBER, mModel.getFromAddress());
            doorNo.setArguments(args);
            doorNo.setOnSetResultListener(new OnSetResult() {
                @Override
                public void setResult(Intent data) {
                    // Only the copy is changed; the rows are redrawn from it.
                    mModel.setFromAddressDoorNO(data.getStringExtra(DoorNo.KEY_DOOR_NUMBER));
                    showDoorNoAndNotes();
                }
            });
            doorNo.show(getChildFragmentManager(), "DoorNo");
        } else if (v.getId() == R.id.btnBook) {
            // Paying by account needs a logged-in account member first; the booking goes on once
            // LoginMember answers RESULT_OK.
            if (paymentType.trim().equalsIgnoreCase("account") && !sp.getBoolean("IsMemberUserlogin", false)) {
                startActivityForResult(new Intent(getActivity(), LoginMember.class).putExtra("isBooking", true), LOGIN_MEMBER_REQUEST);
            } else {
                new SaveBooking().execute();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled notes screen changes nothing, and a cancelled login sends no booking.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Notes are applied only when an answer intent came back.
        if (requestCode == Config.ADD_DRV_NOTES && data != null) {
            mModel.setSpecialNotes(data.getStringExtra("drvnotes"));
            showDoorNoAndNotes();
        } else if (requestCode == LOGIN_MEMBER_REQUEST) {
            new SaveBooking().execute();
        }
    }

    private void showDoorNoAndNotes() {
        String doorNo = mModel.getFromAddressDoorNO();
        String notes = mModel.getSpecialNotes();
        boolean hasDoorNo = doorNo != null && !doorNo.isEmpty();
        boolean hasNotes = notes != null && !notes.isEmpty();
        txtDoorNo.setText(hasDoorNo ? "Door No: " + doorNo : "Add door number");
        txtNotes.setText(hasNotes ? "Notes: " + notes : "Add notes for the driver");
        // A review-only booking hides empty rows instead of showing the "Add ..." prompts.
        if (isReviewOnly) {
            txtDoorNo.setVisibility(hasDoorNo ? View.VISIBLE : View.GONE);
            txtNotes.setVisibility(hasNotes ? View.VISIBLE : View.GONE);
        }
    }

    /** The way back: drop-off becomes pickup and pickup drop-off, vias in the opposite order. */
    static void reverse(BookingDetailsModel model) {
        String address = model.getFromAddress();
        model.setFromAddress(model.gettoAddress());
        model.settoAddress(address);
        String doorNo = model.getFromAddressDoorNO();
        model.setFromAddressDoorNO(model.gettoAddressDoorNO());
        model.settoAddressDoorNO(doorNo);
        String type = model.getFromAddressType();
        model.setFromAddressType(model.gettoAddressType());
        model.settoAddressType(type);
        // Coordinates are swapped as the strings the model holds.
        String lat = model.getPickupLat();
        String lon = model.getPickupLon();
        model.setPickupLat(model.getDropLat());
        model.setPickupLon(model.getDropLon());
        model.setDropLat(lat);
        model.setDropLon(lon);
        if (model.getViaPoints() != null) {
            // A new list is reversed, so the list the model held is not changed in place. Pickup
            // P, vias [X, Y], drop-off D becomes pickup D, vias [Y, X], drop-off P.
            ArrayList<String> vias = new ArrayList<>(model.getViaPoints());
            Collections.reverse(vias);
            model.setViaPoints(vias);
        }
    }

    /** The jsonString of SaveBookingDetails: the keys GetBookingsData answers, and the rest of the booking. */
    static JSONObject toJson(BookingDetailsModel model, SettingsModel settings, String paymentType, String pickupDateTime) throws Exception {
        JSONObject json = new JSONObject();
        json.put("FromAddress", model.getFromAddress());
        json.put("ToAddress", model.gettoAddress());
        json.put("FromDoorNo", model.getFromAddressDoorNO());
        json.put("ToDoorNo", model.gettoAddressDoorNO());
        // Vias are joined with ">>": [X, Y] gives "X>>Y"; no list gives "".
        json.put("ViaString", model.getViaPoints() == null ? "" : TextUtils.join(">>", model.getViaPoints()));
        json.put("VehicleType", model.getCar());
        // Both fares are always sent; JourneyType says which one applies.
        json.put("FareRate", model.getOneWayFare());
        json.put("ReturnFare", model.getReturnFare());
        json.put("JourneyType", model.getJournyType());
        json.put("PickupDateTime", pickupDateTime);
        json.put("PaymentType", paymentType);
        json.put("CustomerId", settings.getUserServerID());
        json.put("CustomerName", settings.getName());
        json.put("CustomerMobileNo", settings.getMobile());
        json.put("CustomerEmail", settings.getEmail());
        json.put("Passengers", model.getPassengers());
        json.put("Luggages", model.getluggages());
        json.put("HandLuggages", model.getHandluggages());
        json.put("SpecialNotes", model.getSpecialNotes());
        json.put("FlightNo", model.getFlightNo());
        json.put("FromType", model.getFromAddressType());
        json.put("ToType", model.gettoAddressType());
        json.put("Miles", model.getMiles());
        // Same trimmed, case-insensitive test as onClick; other payment types send an empty
        // account number.
        json.put("AccountNo", paymentType.trim().equalsIgnoreCase("account") ? settings.getAccountNo() : "");
        return json;
    }

    private void dismiss() {
        getFragmentManager().popBackStack();
    }

    /** Sends the booking; its answer's Data is the new reference and Message its status. */
    private class SaveBooking extends AsyncTask<Void, Void, String> {
        private SweetAlertDialog mDialog;
        private Context context;
        private String pickupDateTime;
        private SettingsModel settings;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken on the main thread; doInBackground and onPostExecute reuse it.
            context = getActivity();
            settings = new SharedPrefrenceHelper(context).getSettingModel();
            // One timestamp serves both the request and the stored booking. onPostExecute splits
            // it at spaces into date and time, so the format must hold a date and a time parted by
            // one space.
            pickupDateTime = new SimpleDateFormat(CommonVariables.getDateFormat(2), Locale.UK).format(new Date());
            mDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            mDialog.setTitleText("Booking");
            mDialog.setContentText("Please wait..");
            // The user cannot dismiss the progress dialog while the request is running.
            mDialog.setCancelable(false);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                SoapHelper.Builder builder = new SoapHelper.Builder(2, context);
                builder.setMethodName(METHOD_NAME, true)
                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("jsonString", toJson(mModel, settings, paymentType, pickupDateTime).toString(), PropertyInfo.STRING_CLASS)
                        .addProperty("uniqueValue", CommonVariables.clientid + HASHKEY_VALUE, PropertyInfo.STRING_CLASS);
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure here, toJson included, ends in the "check your internet connection"
                // toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed even when the fragment is gone.
            mDialog.dismiss();
            // Once detached, nothing follows: no message, no local copy, no confirmation screen.
            if (!isAdded()) {
                return;
            }
            if (result == null || result.isEmpty()) {
                Toast.makeText(context, "Unable to book. Please check your internet connection", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A missing HasError key throws into the catch below and shows "Please try again".
                if (json.getBoolean("HasError")) {
                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Error!")
                            .setContentText(json.getString("Message"))
                            .show();
                    return;
                }
                // Data is the new reference number, Message the booking status.
                mModel.setRefrenceNo(json.getString("Data"));
                mModel.setStatus(json.getString("Message"));
                mModel.setPickUpDate(pickupDateTime.split(" ")[0]);
                mModel.setPickUpTime(pickupDateTime.split(" ")[1]);
                mModel.setPaymentType(paymentType);
                mModel.setCusomerName(settings.getName());
                mModel.setCusomerMobile(settings.getMobile());
                mModel.setCusomerEmail(settings.getEmail());
                // The booking is kept locally only after the service accepted it.
                new DatabaseOperations(new DatabaseHelper(context)).insertBooking(mModel);
                BookingConfirmed fragment = new BookingConfirmed();
                Bundle args = new Bundle();
                args.putString(BookingConfirmed.KEY_REFERENCE_NUMBER, mModel.getRefrenceNo());
                args.putString(BookingConfirmed.KEY_BOOKING_STATUS, mModel.getStatus());
                fragment.setArguments(args);
                // Added over the whole window and put on the back stack, so Back returns to this
                // review.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                        .add(android.R.id.content, fragment).addToBackStack(null).commit();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to book. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
