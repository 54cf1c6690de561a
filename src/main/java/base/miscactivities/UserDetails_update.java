/*
 * Reads the kind of field and its current value from the fragment arguments in onCreate, then sets
 * the title and keyboard of the single text box in onCreateView. Save comes from the button or the
 * keyboard's Done action. It trims and checks the text, writes it into the stored SettingsModel,
 * reports the kind and the new value through OnSetResult if a listener was set, and removes this
 * fragment. Cancel removes it without storing anything. Whoever adds the fragment must call
 * setOnSetResultListener, because the listener is a plain field that a recreated instance does not
 * get back.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.OnSetResult;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;

import java.util.regex.Pattern;

/**
 * Edits one profile value ("updating": name, email, mobile or address; "updatingVal": the
 * current value). Save checks it as the profile's Done does, stores it in the SettingsModel,
 * hands "updating" and "updatingVal" back to the listener and removes this panel.
 */
public class UserDetails_update extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final String KEY_UPDATING = "updating";
    public static final String KEY_UPDATING_VAL = "updatingVal";
    private OnSetResult mListener;
    /**
     * Both default to "", so with no arguments the equals checks below never see null.
     */
    private String updating = "";
    private String updatingVal = "";
    EditText txtUpdateVal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key also yields "", which the view code treats as a name.
            updating = getArguments().getString(KEY_UPDATING, "");
            updatingVal = getArguments().getString(KEY_UPDATING_VAL, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.user_details_update, container, false);
        TextView title = (TextView) ret.findViewById(R.id.txtUpdateTitle);
        txtUpdateVal = (EditText) ret.findViewById(R.id.txtUpdateVal);
        // Only email and mobile change the keyboard type; address and name keep the input type
        // from the layout.
        if (updating.equals("email")) {
            title.setText("E-mail");
            txtUpdateVal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (updating.equals("mobile")) {
            title.setText("Mobile");
            txtUpdateVal.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (updating.equals("address")) {
            title.setText("Address");
        } else {
            title.setText("Name");
        }
        txtUpdateVal.setText(updatingVal);
        txtUpdateVal.setOnEditorActionListener(this);
        ret.findViewById(R.id.btnSave).setOnClickListener(this);
        ret.findViewById(R.id.btnCancel).setOnClickListener(this);
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSave) {
            save();
        } else if (v.getId() == R.id.btnCancel) {
            close();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            save();
        }
        // Returning false leaves the editor's own Done handling in place after save runs.
        return false;
    }

    private void save() {
        String value = txtUpdateVal.getText().toString().trim();
        String message = null;
        // Only name, email and mobile are checked, and only on the trimmed text: "  " becomes ""
        // and fails the name check, while an empty address is stored.
        if (updating.equals("name") && value.isEmpty()) {
            message = "Name required.";
        } else if (updating.equals("email") && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            message = "Valid e-mail required";
        } else if (updating.equals("mobile") && !Pattern.matches(FavoriteLocations.MOBILE_PATTERN, value)) {
            message = "Valid mobile number required";
        }
        // On a failed check only the dialog appears; nothing is stored or reported, and the panel
        // stays open for another try.
        if (message != null) {
            new AlertDialog.Builder(getActivity()).setTitle("User Details").setMessage(message)
                    .setPositiveButton("OK", null).show();
            return;
        }
        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
        // Reads the stored model again and changes one field, so the other stored fields keep
        // their saved values.
        SettingsModel settingsModel = helper.getSettingModel();
        if (updating.equals("name")) {
            settingsModel.setName(value);
        } else if (updating.equals("email")) {
            settingsModel.setEmail(value);
        } else if (updating.equals("mobile")) {
            settingsModel.setMobile(value);
        } else if (updating.equals("address")) {
            settingsModel.setAddress(value);
        }
        helper.putSettingModel(settingsModel);
        // Without a listener the value is still stored, but the profile rows on screen are not
        // told about it.
        if (mListener != null) {
            mListener.setResult(new Intent().putExtra(KEY_UPDATING, updating).putExtra(KEY_UPDATING_VAL, value));
        }
        close();
    }

    private void close() {
        // The panel removes itself through the manager that holds it; commit() schedules the
        // removal instead of doing it at once.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }
}
