/*
 * Settings screen that shows the saved payment type, user name and vehicle type, and opens an
 * editor fragment for each into the contentDetails container. Of those editors, only VehicleType
 * and UserDetails get this fragment as their listener. They report edits back through setResult,
 * which updates the matching label. The sync button rebuilds the app database through
 * InitializeAppDb. Each time the view is created, a handler opens the user details editor 300 ms
 * later; onDestroyView cancels it if it has not run yet.
 */
package base.mainactivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.OnSetResult;
import base.databaseoperations.InitializeAppDb;
import base.miscactivities.PaymentType;
import base.miscactivities.UserDetails;
import base.miscactivities.VehicleType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;

public class SettingsActivity extends Fragment implements View.OnClickListener, OnSetResult {

    private boolean isRedirected = false;
    /**
     * Argument key read in onCreate when arguments are present.
     */
    public static final String KEY_REDIRECTED = "keyRedirected";
    /**
     * Created anew in every onCreateView; onDestroyView assumes it has been set.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        // Read here, but isRedirected is not used further.
        if (getArguments() != null)
            isRedirected = getArguments().getBoolean(KEY_REDIRECTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.settings_activity2, container,
                false);
        rootView.findViewById(R.id.menu_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btnSync).setOnClickListener(this);

        rootView.findViewById(R.id.vehicle_layout).setOnClickListener(this);
        rootView.findViewById(R.id.payment_layout).setOnClickListener(this);
        rootView.findViewById(R.id.layUserDetails).setOnClickListener(this);
        TextView txtPmt = (TextView) rootView.findViewById(R.id.payment_text);
        TextView txtVltype = (TextView) rootView.findViewById(R.id.vehicle_text);
        TextView txtPmtName = (TextView) rootView.findViewById(R.id.payment_cash);

        TextView txtUserDetails = (TextView) rootView.findViewById(R.id.txtUserDetails);
        TextView txtUserDetailsShow = (TextView) rootView.findViewById(R.id.txtUserDetailsShow);

        TextView txtVltypeName = (TextView) rootView.findViewById(R.id.vehicle_selected);

        // Applies the bold face to all six labels on the screen.
        CommonVariables.setFont(getActivity(), txtPmt, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), txtVltype, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), txtPmtName, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), txtUserDetails, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), txtUserDetailsShow, CommonVariables.FontType.Bold);
        CommonVariables.setFont(getActivity(), txtVltypeName, CommonVariables.FontType.Bold);

        SharedPrefrenceHelper sPrefrence = new SharedPrefrenceHelper(getActivity());
        // Values come from the saved settings model, so the screen reflects the last saved
        // choices.
        SettingsModel lModel = sPrefrence.getSettingModel();

        txtPmtName.setText(lModel.getPaymentType());
        txtUserDetailsShow.setText(lModel.getName());
        // An empty saved vehicle type is shown as "Any Vehicle Type".
        txtVltypeName.setText(lModel.getVehicleType().isEmpty() ? "Any Vehicle Type" : lModel.getVehicleType());


        //performs click on userdetails
        mHandler = new Handler();
        // After 300 ms the user details panel is opened automatically, giving the view time to
        // attach first; this runs every time the view is created, unless the view is destroyed
        // before then.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        rootView.findViewById(R.id.layUserDetails).performClick();
                    }
                }, 300);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every pending callback and message on this handler, including the
        // delayed click on the user details row.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_btn) {
            ((MainActivityNew) getActivity()).toggleDrawer();
        } else if (v.getId() == R.id.btnSync) {
            //synchronise database
            new InitializeAppDb(getActivity(), false).execute();
        } else if (v.getId() == R.id.vehicle_layout) {

            VehicleType vehicleTypeFragment = new VehicleType();
            vehicleTypeFragment.setOnSetListener(this);
            Bundle lArgs = new Bundle();
            lArgs.putBoolean("keyFromSettings", true);
            vehicleTypeFragment.setArguments(lArgs);
            // replace swaps whatever fragment is in contentDetails, and the transaction is not
            // added to the back stack.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .replace(R.id.contentDetails, vehicleTypeFragment, null).commit();

        } else if (v.getId() == R.id.payment_layout) {

            // No result listener is set here, so a payment change does not update payment_cash
            // through setResult.
            PaymentType paymentTypeFragment = new PaymentType();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .replace(R.id.contentDetails, paymentTypeFragment, null).commit();
        } else if (v.getId() == R.id.layUserDetails) {
            UserDetails lDetails = new UserDetails();
            lDetails.setOnSetResultListener(this);
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                    .replace(R.id.contentDetails, lDetails, null).commit();
        }
    }

    @Override
    public void setResult(Intent data) {
        // A null intent is ignored. Each extra is applied only when non-empty, so a blank value
        // keeps the current label.
        if (data != null) {
            if (data.getStringExtra("keyVehicleSelected") != null && !data.getStringExtra("keyVehicleSelected").isEmpty()) {

                ((TextView) getView().findViewById(R.id.vehicle_selected)).setText(data.getStringExtra("keyVehicleSelected"));

            }
            // After a user name is set, the host activity's onItemClick is called with null views
            // and zero position and id.
            if (data.getStringExtra("keyUserName") != null && !data.getStringExtra("keyUserName").isEmpty()) {

                ((TextView) getView().findViewById(R.id.txtUserDetailsShow)).setText(data.getStringExtra("keyUserName"));

                ((MainActivityNew) getActivity()).onItemClick(null, null, 0, 0);

            }
        }
    }
}
