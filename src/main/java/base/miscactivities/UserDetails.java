package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;

/**
 * The profile panel of the settings screen: name, e-mail, mobile and address, each row opening
 * UserDetails_update, a link to change the password, and Done. The profile code (onClick,
 * gotoUpdate, btnDoneClicked with its validation) stands in FavoriteLocations; this class gives it
 * its own layout. Done hands "keyUserName" to the listener.
 */
public class UserDetails extends FavoriteLocations {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Doesn't call FavoriteLocations' onCreateView. The inherited fields are bound to this
        // layout's views alone.
        View ret = inflater.inflate(R.layout.user_details, container, false);
        name = (TextView) ret.findViewById(R.id.txtName);
        email = (TextView) ret.findViewById(R.id.txtEmail);
        mobile = (TextView) ret.findViewById(R.id.txtMobile);
        Address = (TextView) ret.findViewById(R.id.Addresstxt);
        // Read from storage every time the view is created, so the rows show the last saved
        // values.
        settingsModel = new SharedPrefrenceHelper(getActivity()).getSettingModel();
        name.setText(settingsModel.getName());
        email.setText(settingsModel.getEmail());
        mobile.setText(settingsModel.getMobile());
        Address.setText(settingsModel.getAddress());
        // All six rows are handled by the onClick inherited from FavoriteLocations.
        ret.findViewById(R.id.txtNameCon).setOnClickListener(this);
        ret.findViewById(R.id.txtEmailcon).setOnClickListener(this);
        ret.findViewById(R.id.txtMobilecon).setOnClickListener(this);
        ret.findViewById(R.id.AddresstxtCon).setOnClickListener(this);
        ret.findViewById(R.id.resetPass).setOnClickListener(this);
        ret.findViewById(R.id.btnDone).setOnClickListener(this);
        return ret;
    }

    /**
     * A value saved by UserDetails_update, shown in its row.
     */
    @Override
    public void setResult(Intent data) {
        // A missing or unknown "updating" changes no row. UserDetails_update has already stored
        // the value either way.
        String updating = data.getStringExtra(UserDetails_update.KEY_UPDATING);
        String value = data.getStringExtra(UserDetails_update.KEY_UPDATING_VAL);
        if ("name".equals(updating)) {
            name.setText(value);
        } else if ("email".equals(updating)) {
            email.setText(value);
        } else if ("mobile".equals(updating)) {
            mobile.setText(value);
        } else if ("address".equals(updating)) {
            Address.setText(value);
        }
    }
}
