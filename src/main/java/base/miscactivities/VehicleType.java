/*
 * Shows a dialog that lists vehicles read from the local database and lets the user pick one. A
 * row click saves the chosen name into the stored settings when opened from settings, which is the
 * default. It then passes the name to a registered OnSetResult listener in an Intent extra under
 * KEY_VEHICLE_SELECTED and closes. The list is sized to the total height of its rows. With no
 * vehicles, a toast asks the user to sync and the dialog dismisses itself. The listener is read at
 * click time, so setOnSetListener must run before a row is clicked.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import base.OnSetResult;
import base.adapters.AllVehicleAdaptor;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.miscutilities.VehicleModel;

import com.eurosofttech.kingscars.R;

import java.util.List;

public class VehicleType extends DialogFragment {
    public static final String KEY_FROM_SETTING = "keyFromSettings";
    public static final String KEY_VEHICLE_SELECTED = "keyVehicleSelected";
    private SharedPrefrenceHelper Prefrence;
    private SettingsModel userSettings;
    private List<VehicleModel> vehiclelist;
    private ListView VehicleListView;
    private boolean isFromSettings = true;
    private OnSetResult mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar while keeping the current theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_vehicle_type, container, false);
        Prefrence = new SharedPrefrenceHelper(getActivity());
        // Settings are loaded once per view creation; a click changes this in-memory model and
        // writes the whole model back.
        userSettings = Prefrence.getSettingModel();
        VehicleListView = (ListView) view.findViewById(R.id.list_vehicles);
        if (getArguments() != null) {
            // Without arguments, or without this key, isFromSettings stays true, so a pick is
            // saved to preferences unless the caller passes false.
            isFromSettings = getArguments().getBoolean(KEY_FROM_SETTING, true);
        }


        DatabaseOperations databse = new DatabaseOperations(new DatabaseHelper(getActivity()));
        vehiclelist = databse.getAllVehicles();
        final AllVehicleAdaptor vehicleAdapter = new AllVehicleAdaptor(getActivity(), vehiclelist);
        VehicleListView.setAdapter(vehicleAdapter);
        // Must run after setAdapter, because the sizing helper reads the adapter and returns early
        // when it is null.
        setListViewHeightBasedOnChildren(VehicleListView);
        // The click listener is attached only when at least one vehicle exists; otherwise the
        // dialog closes at once.
        if (vehiclelist != null && !vehiclelist.isEmpty()) {
            VehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The setting is saved before the listener is told, and both use the same list
                    // position.
                    if (isFromSettings) {
                        // save setting to shared prefrence
                        userSettings.setVehicleType(vehiclelist.get(position).getName());
                        Prefrence.putSettingModel(userSettings);

                    }
                    if (mListener != null) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_VEHICLE_SELECTED, vehiclelist.get(position).getName());
                        mListener.setResult(intent);
                    }
                    // Closes after every pick, whether or not a listener was registered.
                    dismiss();
                }
            });


        } else {
            Toast.makeText(getActivity(), "No available vehicle. Please sync from settings", Toast.LENGTH_SHORT).show();
            dismiss();
        }
        return view;

    }

    public void setOnSetListener(OnSetResult listener) {
        this.mListener = listener;
    }


    /**
     * Builds each row from the adapter and measures it, then sets the list height to the sum of
     * the row heights plus one divider between each pair of rows. For example, three rows of 100
     * px with a 2 px divider give 300 + 2 × 2 = 304 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index, so rows are
            // measured independently.
            View view = listAdapter.getView(i, null, listView);
            // Passing zero for both specs means UNSPECIFIED, so each row reports its natural
            // height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }


}
