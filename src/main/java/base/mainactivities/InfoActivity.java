/*
 * Shows the business's contact details and its base location on a map. Phone, email, website and
 * powered-by text come from a SOAP call run in the background, and a copy saved in a local
 * database is used when the call fails. onCreateView wires the click handlers, reads the app
 * version, adds a child map fragment and starts GetWebInfo. GetWebInfo's onPostExecute fills the
 * text views and sets Email and webUrl, which onClick later uses to build the email and browser
 * intents. sharedPreferences is assigned in onCreateView before getMapAsync is called, and
 * onMapReady reads the base address and coordinates from it.
 */
package base.mainactivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;

import com.eurosofttech.kingscars.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.support.parser.SoapHelper;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class InfoActivity extends Fragment implements View.OnClickListener,
        OnMapReadyCallback {

    /**
     * Set only in onMapReady, so it is null until the map is ready; lockMap dereferences it and
     * must run after that.
     */
    GoogleMap mMap;
    /**
     * Both start empty and are overwritten from the service reply or the cached row. A click
     * before that uses the empty values.
     */
    String Email = "", webUrl = "";

    SharedPreferences sharedPreferences;
    /**
     * Regex character class matching a comma, backslash, forward slash or hyphen. For example,
     * "0111, 0222" splits into two entries, and "020-1234" also splits into "020" and "1234".
     */
    private static final String REGEX_NUMBER_SEPERATORS = "[\\,\\\\\\/\\-]";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.info_activity, container,
                false);
        rootView.findViewById(R.id.layout_phone).setOnClickListener(this);
        rootView.findViewById(R.id.layout_email).setOnClickListener(this);
        rootView.findViewById(R.id.layout_powered).setOnClickListener(this);
        rootView.findViewById(R.id.imgBack).setOnClickListener(this);

        // Shown as "1.0" only when the package lookup throws.
        String version = "1.0";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        ((TextView) rootView.findViewById(R.id.txtVersion)).setText("v " + version);
        ((TextView) rootView.findViewById(R.id.address)).setText(sharedPreferences.getString("BaseAddress", ""));
        // Returning true consumes touches that reach the root view itself, so they don't fall
        // through to views underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        SupportMapFragment newMap = SupportMapFragment.newInstance();
        // The map fragment is added with the child manager, so it goes together with this
        // fragment's views.
        getChildFragmentManager().beginTransaction().add(R.id.map_container, newMap, "mapFragment").commit();
        // onMapReady is called later on the main thread; sharedPreferences is already set above,
        // and onMapReady needs it.
        newMap.getMapAsync(this);

        newMap.getView();

        // The task runs after the view is returned, so onPostExecute can reach the views through
        // getView().
        new GetWebInfo().execute();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_phone) {

            // v is the clicked layout, so this finds the number shown inside that row.
            String lNumber = ((TextView) v.findViewById(R.id.txtCall))
                    .getText().toString();
            String[] numberArr = lNumber.split(REGEX_NUMBER_SEPERATORS);
            // Text with no separator splits to one element and is dialled whole. With two or more
            // parts the user picks one, and it is trimmed, so "0111, 0222" offers "0111" and
            // "0222".
            if (numberArr != null && numberArr.length > 1) {
                final String[] numbers = lNumber.split(REGEX_NUMBER_SEPERATORS);
                new AlertDialog.Builder(getActivity())
                        .setTitle("Select Number")
                        .setItems(numbers,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int item) {
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in; it does not place the call.
                                        Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                                Uri.fromParts("tel", numbers[item].trim(), null));
                                        startActivity(callIntent);
                                    }
                                }).show();
            } else {

                Intent callIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", lNumber.trim(), null));
                startActivity(callIntent);
            }
        } else if (v.getId() == R.id.imgBack) {
            ((MainActivityNew) getActivity()).toggleDrawer();
            // Casting to MainActivityNew throws if a different activity hosts this fragment.
            getFragmentManager().popBackStack();
        } else if (v.getId() == R.id.layout_powered) {
            try {
                if (!webUrl.toLowerCase().contains("http")) {
                    webUrl = "http://" + webUrl;

                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.layout_email) {
            try {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + Email));

                // The chooser lets the user pick a mail app; any failure here is swallowed
                // silently.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            } catch (Exception e) {
            }

        }
    }


    private void lockMap() {
        // Buttons, tilt, scrolling and rotation are turned off, so the map can't be panned away
        // from the base. Pinch zoom stays on.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(false);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setZoomGesturesEnabled(true);

    }

    /**
     * Get information from service
     */
    private class GetWebInfo extends AsyncTask<Void, Void, String> {
        /**
         * Stays null when the fragment was not added at pre-execute time, so onPostExecute checks
         * for null before dismissing.
         */
        private ProgressDialog mProgress;
        private static final String SOAP_ACTION = "http://tempuri.org/GetInfo";
        private static final String METHOD_NAME = "GetInfo";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // A detached fragment has no activity to build the dialog with, so no dialog is
                // created.
                if (!isAdded()) {
                    return;
                }
                mProgress = new ProgressDialog(getActivity());
                mProgress.setMessage("Please Wait");
                mProgress.setCancelable(false);
                mProgress.setTitle("Getting Information");
                mProgress.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = "";
            try {
                // Sends the client id and a key built from it. Any exception leaves response as
                // "", which sends onPostExecute down the cached-values path.
                response = new SoapHelper.Builder(2, getActivity())
                        .setMethodName(METHOD_NAME)
                        .setSoapAction(SOAP_ACTION)
                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.INTEGER_CLASS)
                        .addProperty("encKey", (CommonVariables.clientid + "<ENC_KEY_SUFFIX>"), PropertyInfo.STRING_CLASS)
                        .getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed only while the fragment is still added.
            if (mProgress != null && isAdded())
                mProgress.dismiss();

            // A null or empty reply, or a detached fragment, loads the saved row instead. The
            // order of lInfoValues is phone, email, website, powered-by.
            if (result == null || result.isEmpty() || !isAdded()) {
                try {

                    DatabaseOperations dbop = new DatabaseOperations(new DatabaseHelper(getActivity()));
                    String lInfoValues[] = dbop.getInfoValues();

                    if (lInfoValues != null) {
                        // getView() is null once the fragment is detached, so this returns before
                        // touching views.
                        if (!isAdded())
                            return;
                        ((TextView) getView().findViewById(R.id.txtCall)).setText(lInfoValues[0]);
                        ((TextView) getView().findViewById(R.id.txtEmail)).setText(lInfoValues[1]);
                        ((TextView) getView().findViewById(R.id.txtWebsite)).setText(lInfoValues[2]);
                        ((TextView) getView().findViewById(R.id.txtPoweredby)).setText(lInfoValues[3]);
                        Email = lInfoValues[1];
                        webUrl = lInfoValues[2];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            try {

                JSONObject replObj = new JSONObject(result);
                // A reply flagged HasError falls back to the same cached values as an empty reply.
                if (replObj.getBoolean("HasError")) {

                    try {
                        DatabaseOperations dbop = new DatabaseOperations(new DatabaseHelper(getActivity()));
                        String lInfoValues[] = dbop.getInfoValues();

                        if (lInfoValues != null) {
                            if (!isAdded())
                                return;
                            ((TextView) getView().findViewById(R.id.txtCall)).setText(lInfoValues[0]);
                            ((TextView) getView().findViewById(R.id.txtEmail)).setText(lInfoValues[1]);
                            ((TextView) getView().findViewById(R.id.txtWebsite)).setText(lInfoValues[2]);
                            ((TextView) getView().findViewById(R.id.txtPoweredby)).setText(lInfoValues[3]);
                            Email = lInfoValues[1];
                            webUrl = lInfoValues[2];

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                else {
                    String[] infoParts = replObj.getString("Data").split(">>");
                    if (infoParts != null && infoParts.length >= 4) {

                        try {
                            if (!isAdded())
                                return;
                            ((TextView) getView().findViewById(R.id.txtCall)).setText(infoParts[0]);
                            ((TextView) getView().findViewById(R.id.txtEmail)).setText(infoParts[1]);
                            Email = infoParts[1];
                            // An empty website hides the powered-by row and leaves webUrl at its
                            // previous value.
                            if (!infoParts[2].equals(null) && !infoParts[2].equals("")) {
                                ((TextView) getView().findViewById(R.id.txtWebsite)).setText(infoParts[2]);
                                webUrl = infoParts[2];
                            } else {
                                getView().findViewById(R.id.layout_powered).setVisibility(View.GONE);
                            }
                            ((TextView) getView().findViewById(R.id.txtPoweredby)).setText(infoParts[3]);
                            // Saves the fresh values, including an empty website, so the next
                            // failed fetch can show them.
                            new DatabaseOperations(new DatabaseHelper(getActivity())).inserInfo(infoParts[0], infoParts[1], infoParts[2], infoParts[3]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                // An unreadable answer falls back to the cached values, as an empty one does.
                onPostExecute("");
            }

        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // The gesture limits are applied as soon as the map exists, before the camera moves.
        lockMap();

        // Missing or empty base coordinates centre the map on the London fallback, with no marker.
        String lLat = sharedPreferences.getString("BaseLat", "");
        String lLng = sharedPreferences.getString("BaseLng", "");
        if (lLat == null || lLat.equals("")) {
            LatLng baseLatLog = new LatLng(51.509865, -0.118092);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(baseLatLog, 13));
        } else {
            // Latitude and longitude are parsed as decimal strings. Only the latitude is checked
            // for emptiness before parsing.
            LatLng baseLatLog = new LatLng(Double.parseDouble(lLat), Double.parseDouble(lLng));
            // With a known base the map zooms closer (16 instead of 13) and drops the pin icon on
            // it.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(baseLatLog, 16));

            MarkerOptions lMarkerOptions = new MarkerOptions();
            lMarkerOptions.position(new LatLng(Double.parseDouble(lLat), Double.parseDouble(lLng)));
            lMarkerOptions.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.pinwork));

            mMap.addMarker(lMarkerOptions);
        }


    }


}
