/*
 * Dialog for choosing between cash and account payment, backed by the SettingsModel stored through
 * SharedPrefrenceHelper. onCreateView routes the clicks of four views to onClick and marks the
 * saved payment type as selected. onClick reloads the settings on each press, writes the chosen
 * type back and pops the back stack. Choosing account requires a verified account, and clearing
 * wipes the stored account details after a confirmation and reverts to cash.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;

public class PaymentType extends DialogFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_payment_type, container, false);
        rootView.findViewById(R.id.btnClear).setOnClickListener(this);
        rootView.findViewById(R.id.btnManage).setOnClickListener(this);
        rootView.findViewById(R.id.txtCash).setOnClickListener(this);
        rootView.findViewById(R.id.layAccount).setOnClickListener(this);
        InitializeUi(rootView);
        return rootView;
    }


    /**
     * Shows the saved payment type as the selected state of the two options; for example "Account"
     * selects layAccount and deselects txtCash. A null or any other value leaves both views as the
     * layout set them. It runs again after clearing so that cash shows as selected.
     */
    private void InitializeUi(View rootView) {
        SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
        SettingsModel settingsModel = sharedPrefrenceHelper.getSettingModel();
        String Type = settingsModel.getPaymentType();
        if (Type != null) {
            if (Type.equals("Cash")) {
                rootView.findViewById(R.id.txtCash).setSelected(true);
                rootView.findViewById(R.id.layAccount).setSelected(false);
            } else if (Type.equals("Account")) {
                rootView.findViewById(R.id.txtCash).setSelected(false);
                rootView.findViewById(R.id.layAccount).setSelected(true);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Settings are read fresh on every click, so values saved since the dialog opened are seen
        // here.
        final SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
        final SettingsModel settingsModel = sharedPrefrenceHelper.getSettingModel();
        if (v.getId() == R.id.btnClear) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Confirm")
                    .setMessage("Are you sure you want to clear data?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets verification and every stored account field to empty and
                            // falls back to cash, so layAccount is refused until an account is
                            // managed again.
                            settingsModel.setVerified(false);
                            settingsModel.setLoginID("");
                            settingsModel.setAccountWebID("");
                            settingsModel.setAccountNo("");
                            settingsModel.setPassword("");
                            settingsModel.setPaymentType("Cash");
                            sharedPrefrenceHelper.putSettingModel(settingsModel);
                            Toast.makeText(getActivity(), "Account details cleared.", Toast.LENGTH_SHORT).show();
                            // v is the clear button here, so it hides itself and the manage button
                            // is shown in its place.
                            v.setVisibility(View.GONE);
                            getView().findViewById(R.id.btnManage).setVisibility(View.VISIBLE);
                            InitializeUi(getView());
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();


        } else if (v.getId() == R.id.btnManage) {
            // Opens ManageAccount as a separate dialog; this one is not dismissed.
            new ManageAccount().show(getFragmentManager(), null);
        } else if (v.getId() == R.id.txtCash) {
            settingsModel.setPaymentType("Cash");
            sharedPrefrenceHelper.putSettingModel(settingsModel);
            // Cash needs no check; the choice is saved before the back stack is popped.
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.layAccount) {
            // Account can be chosen only once verified; otherwise nothing is saved and this dialog
            // stays up.
            if (settingsModel.isVerified()) {
                settingsModel.setPaymentType("Account");
                sharedPrefrenceHelper.putSettingModel(settingsModel);
                getFragmentManager().popBackStack();
            } else {
                Toast.makeText(getActivity(), "Please Manage Account First", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
