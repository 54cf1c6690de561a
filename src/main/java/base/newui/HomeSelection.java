package base.newui;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.adapters.ViaListViewAdapter;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.support.google.GeocoderHelperClass;

import java.util.List;

/**
 * Picks a saved place (extra "type": 1 home, 2 work, other a favourite) on the map: the address
 * of the map's centre, an optional door number, and Done answers RESULT_OK with "result", "lat"
 * and "lon" (doubles), "keyDoorNumber" and the "type" it was given.
 */
public class HomeSelection extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener, View.OnClickListener {

    private GoogleMap mMap;
    private TextView txtAddress;
    private EditText txtDoorNo;
    private Address mAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_selection);
        txtAddress = findViewById(R.id.txtAddress);
        txtDoorNo = findViewById(R.id.txtDoorNo);
        findViewById(R.id.btnDone).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow attaches the map fragment at once, before getMapAsync is called on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, mapFragment).commitNow();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The listener is set before the first camera move, so the starting position is looked up
        // too.
        mMap.setOnCameraIdleListener(this);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(HomeFragment.basePosition(PreferenceManager.getDefaultSharedPreferences(this)), 16));
    }

    @Override
    public void onCameraIdle() {
        // Every stop of the camera starts a new lookup; mAddress holds whichever answer arrived
        // last.
        LatLng target = mMap.getCameraPosition().target;
        new GeocoderHelperClass(this, target.latitude, target.longitude, new GeocoderHelperClass.SetResult() {
            @Override
            public void onGetResult(List<Address> list) {
                // An empty or failed lookup clears mAddress, so Done refuses until a later stop
                // finds an address.
                mAddress = (list == null || list.isEmpty()) ? null : list.get(0);
                txtAddress.setText(mAddress == null ? "Cannot find address. Please check internet connection." : ViaListViewAdapter.getAddressAsString(mAddress));
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgBack) {
            finish();
        } else if (v.getId() == R.id.btnDone) {
            // Nothing is answered until a lookup has found an address.
            if (mAddress == null) {
                Toast.makeText(this, "Please move the pin to an address", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result", ViaListViewAdapter.getAddressAsString(mAddress));
            // The coordinates are the found address's own, not the camera target's.
            intent.putExtra("lat", mAddress.getLatitude());
            intent.putExtra("lon", mAddress.getLongitude());
            intent.putExtra("keyDoorNumber", txtDoorNo.getText().toString().trim());
            // The type is passed back unchanged; a caller that gave none gets 1.
            intent.putExtra("type", getIntent().getIntExtra("type", 1));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
