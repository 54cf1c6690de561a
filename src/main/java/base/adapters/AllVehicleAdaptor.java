/*
 * Shows each vehicle type as one row built from the platform's simple list layout, and highlights
 * the type stored in the saved settings. The settings are read again from shared preferences on
 * every bind, so a changed selection shows up on the next redraw without rebuilding the adapter.
 */
package base.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import base.CommonVariables;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.eurosofttech.kingscars.R;

import java.util.List;

public class AllVehicleAdaptor extends ArrayAdapter<VehicleModel> {

    public AllVehicleAdaptor(Context context, List<VehicleModel> objects) {
        super(context, android.R.layout.simple_list_item_1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new settings object is loaded per row, so the highlight always compares against the
        // latest stored vehicle type.
        SettingsModel settingModel = new SharedPrefrenceHelper(getContext()).getSettingModel();

        VehicleModel model = getItem(position);
        String vType = model.getName();
        if (convertView == null) {
            // The platform adapter inflates the row and fills it with the item's string form; the
            // text is replaced with the vehicle name below.
            convertView = super.getView(position, convertView, parent);
            // Bold font and black text are applied only on first inflation, but both branches
            // below then set white text, so the black colour never survives a bind.
            CommonVariables.setFont(getContext(), (TextView) convertView, CommonVariables.FontType.Bold);
            ((TextView) convertView).setTextColor(Color.BLACK);
        }


        ((TextView)convertView).setText(vType);
        // Highlight the currently selected vehicle type
        if (vType.equals(settingModel.getVehicleType()))  {

            // The two-argument getColor with a theme exists from API 23; older devices use the
            // single-argument form, which gives the same colour.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_main,null));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white,null));
            } else {

                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_main));
                ((TextView) convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white));
            }


        } else {

            // Rows that are not the selected type get a grey background with the same white text.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_grey,null));
                ((TextView)convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white,null));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.app_grey));
                ((TextView)convertView).setTextColor(getContext().getResources().getColor(R.color.txt_white));
            }
        }

        return convertView;
    }



}
