package base.miscactivities;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import base.OnSetResult;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.DatabaseOperations;
import base.databaseoperations.InitializeAppDb;
import base.miscutilities.AddressModel;
import base.miscutilities.GPSTracker;
import base.miscutilities.LocAndField;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewBookingDetails extends Fragment implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener, OnSetResult {
    private ImageView searchlabel;
    private TextView listhead;
    private TextView addFavourites;
    private CardView airportLyt, stationLyt, addressLyt, favLyt, recentLyt, storeLyt, placeLyt;
    private ImageView stores,places, recents,airports, stations, addressess, fav_icon;
    private ImageView addressSearchButn;
    private NewBookingDetailsAdaptor mNewBookingDetailsAdaptor;
    private String ShowWhat;

    private ListView mListView;
    private ListView recent;
    private Handler mHandler;
    private EditText searchTextBox;

    private DatabaseOperations mDatabaseOperations;


    private String METHOD_NAME = "GetLocationData";
    private int searchWhat = 0;
    private String searchString;

    private OnSetResult mListener;

    private String mSearchString = "";
    List<LocAndField> savedList;

    private SharedPrefrenceHelper sharedPrefrenceHelper;
    private String locType = "Address";
    private String reselectType = "1";

    private TextView addHome, addWork;
    private ImageView delhome, delwork;
    private LinearLayout worklyt, homeLyt, homelyt2, selectorLyt;

    private boolean isRunningGetAddress = false;

    private SharedPreferences sp;
    private TreeMap<String, List<LocAndField>> expandableListDetail;
    private List<String> expandableListTitle;
    private ExpandableListView expandableListView;
    private String ShowFor;
    private RadioGroup filterGrp;
    AddressModel homeAddress = null, workAddress;
    boolean stopcallbacks = false;
    /**
     * Only one GetAddress task may run at a time. If one is still in flight when the delay
     * expires, this tick is dropped rather than queued. Callers reset isRunningGetAddress to false
     * before posting, so a stale flag cannot block a fresh search.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunningGetAddress) {
                new GetAddress(isAddress).execute(mSearchString);
            }
        }
    };

    private void listeners() {
        addFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(3);
            }
        });
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        addWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(2);
            }
        });
        delhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete your home location!")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Deleted!")
                                        .setContentText("Home location has been deleted!")
                                        .show();
                                // The stored home entry under "key_home" is removed, then the home
                                // row is hidden and the add button shown again.
                                sharedPrefrenceHelper.removeAddressModel("key_home");
                                homelyt2.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addHome.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .show();
            }
        });
        delwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete your work location!")
                        .setCancelText("No,cancel")
                        .setConfirmText("Yes,delete it!")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Deleted!")
                                        .setContentText("Work location has been deleted!")
                                        .show();
                                // The work entry is stored under "key_office", not a "work" key.
                                sharedPrefrenceHelper.removeAddressModel("key_office");
                                worklyt.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addWork.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String msg) {
                            }
                        })
                        .show();
            }
        });
        addHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        homelyt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stopcallbacks is set before the result goes out so that pending callbacks can
                // check it after this pick.
                stopcallbacks = true;
                Intent intent = new Intent();
                // This reads homeAddress, which is null unless it has been assigned elsewhere.
                intent.putExtra("result", homeAddress.address.getAddressLine(0));
                intent.putExtra("lat", String.valueOf(homeAddress.address.getLatitude()));
                intent.putExtra("lon", String.valueOf(homeAddress.address.getLongitude()));
                if (mListener != null) {
                    mListener.setResult(intent);
                }
                dismiss();
            }
        });
        worklyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopcallbacks = true;
                Intent intent = new Intent();
                // This reads workAddress in the same way, with the same reliance on it being
                // assigned.
                intent.putExtra("result", workAddress.address.getAddressLine(0));
                intent.putExtra("lat", String.valueOf(workAddress.address.getLatitude()));
                intent.putExtra("lon", String.valueOf(workAddress.address.getLongitude()));
                if (mListener != null) {
                    mListener.setResult(intent);
                }
                dismiss();
            }
        });
        recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    // All branches except "Stores" read rows from savedList by position. "Stores"
                    // reads from the current adaptor instead. Any exception in this handler, such
                    // as a missing activity or view, is caught and only printed.
                    switch (ShowWhat) {
                        case "Stations":
                            Intent intent = new Intent();
                            intent.putExtra("result", savedList.get(position).getField());
                            intent.putExtra("lat", savedList.get(position).getLat());
                            intent.putExtra("lon", savedList.get(position).getLon());
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();

                            break;
                        case "Airports":
                            // An airport pickup goes through FlightNo first. The chosen entry is
                            // added to whatever Intent FlightNo returns, or to a new one if it
                            // returns null.
                            if (ShowFor.equals("Pickup")) {
                                FlightNo flightNo = new FlightNo();
                                flightNo.setOnSetResultListener(new OnSetResult() {
                                    @Override
                                    public void setResult(Intent result) {
                                        if (result == null)
                                            result = new Intent();
                                        result.putExtra("result", savedList.get(position).getField());
                                        result.putExtra("lat", savedList.get(position).getLat());
                                        result.putExtra("lon", savedList.get(position).getLon());
                                        if (mListener != null) {
                                            mListener.setResult(result);
                                        }
                                        dismiss();
                                    }
                                });
                                flightNo.show(getFragmentManager(), null);
                            } else {
                                intent = new Intent();
                                intent.putExtra("result", savedList.get(position).getField());
                                intent.putExtra("lat", savedList.get(position).getLat());
                                intent.putExtra("lon", savedList.get(position).getLon());
                                if (mListener != null) {
                                    mListener.setResult(intent);
                                }
                                dismiss();
                            }

                            break;
                        case "Address":

                            if (reselectType.equals("5342")) {
                                new SweetAlertDialog(getActivity(), 9)
                                        .setTitleText("Add Via Details")
                                        .setContentText("You want to delete your work location!")
                                        .setConfirmText("Done")
                                        .showCancelButton(false)
                                        .setViaDetailListener(new SweetAlertDialog.OnSweetViaDetailListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog, String maxCount, String maxWeight) {
                                                // This path returns the result only through the
                                                // via-detail listener. The confirm and cancel
                                                // listeners below just close the dialog without
                                                // returning anything.
                                                sweetAlertDialog.dismissWithAnimation();
                                                Intent intent = new Intent();
                                                // Entry saved without coordinates: geocode it from its text
                                                if (savedList.get(position).getLat().equals("null")) {
                                                    Geocoder geocoder = new Geocoder(getActivity());

                                                    List<Address> address = null;
                                                    String field = savedList.get(position).getField();
                                                    String split[] = field.split("");
                                                    Pattern numberPattern = Pattern.compile("");
                                                    Matcher matcher = numberPattern.matcher(field);
                                                    if (matcher.find()) {
                                                        try {
                                                            // At most one geocoder match is requested. An
                                                            // IOException is only logged, so the entry keeps
                                                            // "null" coordinates and those strings are still
                                                            // sent on.
                                                            address = geocoder.getFromLocationName(field.replace(split[0], ""), 1);

                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (address != null)
                                                            if (!address.isEmpty()) {
                                                                new AddressModel(address.get(0), "Address");
                                                                // The found coordinates are written back into the
                                                                // saved entry, so a later pick of the same row in
                                                                // this list does not geocode again.
                                                                savedList.get(position).setLat("" + address.get(0).getLatitude());
                                                                savedList.get(position).setLon(""+address.get(0).getLongitude());

                                                            }
                                                    }

                                                }
                                                intent.putExtra("result", savedList.get(position).getField());
                                                intent.putExtra("lat", savedList.get(position).getLat());
                                                intent.putExtra("lon", savedList.get(position).getLon());
                                                // Via details are packed as "|count|weight". For
                                                // example, count 2 and weight 15 give "|2|15".
                                                intent.putExtra("vianame", "|" + maxCount + "|" + maxWeight);
                                                if (mListener != null) {
                                                    mListener.setResult(intent);
                                                }
                                                dismiss();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                            }

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog, String maxweight) {
                                                sDialog.dismissWithAnimation();

                                            }
                                        })
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                            }

                                            @Override
                                            public void onClick(SweetAlertDialog sDialog, String msg) {
                                            }
                                        })
                                        .show();
                            } else {
                                // A recent entry whose address type is "airport" in any case is
                                // treated as an airport. Only pickups ask for flight details.
                                if (savedList.get(position).getAddressType().toLowerCase().equals("airport")) {
                                    if (ShowFor.equals("Pickup")) {

                                        new SweetAlertDialog(getActivity(), 10)
                                                .setTitleText("Flight Details")
                                                .setContentText("You want to delete your work location!")
                                                .setConfirmText("Done")
                                                .showCancelButton(true)
                                                .setCancelText("Cancel")
                                                .setFlightListener(new SweetAlertDialog.OnSweetFlightListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog, String maxCount, String maxWeight, String isChecked) {
                                                        // A flag of "0" means the passenger is already at
                                                        // the airport. The flight number is then replaced by
                                                        // fixed text and no flight number is required.
                                                        isChecked = isChecked.trim();
                                                        boolean check = false;
                                                        if (isChecked.equals("0"))
                                                            check = true;
                                                        Intent result = new Intent();
                                                        if (check) {
                                                            result.putExtra("keyComingFrom", maxWeight);
                                                            result.putExtra("keyFlightNo", "Already at airport.");
                                                        } else if (maxCount == null || maxCount.equals("")) {
                                                            Toast.makeText(getActivity(), "Please enter flight no", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        } else {
                                                            result.putExtra("keyComingFrom", maxWeight);
                                                            result.putExtra("keyFlightNo", maxCount);
                                                        }
                                                        result.putExtra("result", savedList.get(position).getField());
                                                        result.putExtra("lat", savedList.get(position).getLat());
                                                        result.putExtra("lon", savedList.get(position).getLon());
                                                        // keyAddressType "Airports" tells the receiver the
                                                        // pick came from an airport entry, on both the
                                                        // pickup and the non-pickup path.
                                                        result.putExtra("keyAddressType", "Airports");
                                                        if (mListener != null) {
                                                            mListener.setResult(result);
                                                        }
                                                        // The listener gets the result before the fragment
                                                        // is dismissed. The result has to be passed to
                                                        // mListener before dismiss().
                                                        dismiss();
                                                        sweetAlertDialog.dismissWithAnimation();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();

                                                    }

                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog, String maxweight) {
                                                        sDialog.dismissWithAnimation();

                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }

                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog, String msg) {
                                                    }
                                                })
                                                .show();
                                    } else {

                                        Intent result = new Intent();
                                        result.putExtra("result", savedList.get(position).getField());
                                        result.putExtra("lat", savedList.get(position).getLat());
                                        result.putExtra("lon", savedList.get(position).getLon());
                                        result.putExtra("keyAddressType", "Airports");
                                        if (mListener != null) {
                                            mListener.setResult(result);
                                        }
                                        dismiss();
                                    }
                                } else {
                                    Intent result = new Intent();
                                    // This is the same "null" coordinate rule and geocoding as the
                                    // via-detail path, for a plain address pick.
                                    if (savedList.get(position).getLat().equals("null")) {
                                        Geocoder geocoder = new Geocoder(getActivity());

                                        List<Address> address = null;
                                        String field = savedList.get(position).getField();
                                        String split[] = field.split("");
                                        Pattern numberPattern = Pattern.compile("");
                                        Matcher matcher = numberPattern.matcher(field);
                                        if (matcher.find()) {
                                            try {
                                                address = geocoder.getFromLocationName(field.replace(split[0], ""), 1);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            if (address != null)
                                                if (!address.isEmpty()) {
                                                    new AddressModel(address.get(0), "Address");
                                                    savedList.get(position).setLat("" + address.get(0).getLatitude());
                                                    savedList.get(position).setLon(""+address.get(0).getLongitude());
                                                }
                                        }

                                    }
                                    result.putExtra("result", savedList.get(position).getField());
                                    result.putExtra("lat", savedList.get(position).getLat());
                                    result.putExtra("lon", savedList.get(position).getLon());
                                    if (mListener != null) {
                                        mListener.setResult(result);
                                    }
                                    dismiss();
                                }
                            }


                            break;
                        case "Favourites":

                            intent = new Intent();
                            intent.putExtra("result", savedList.get(position).getField());
                            intent.putExtra("lat", savedList.get(position).getLat());
                            intent.putExtra("lon", savedList.get(position).getLon());
                            // Favourites always send an empty door number.
                            intent.putExtra("keyDoorNumber", "");
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();


                            break;
                        case "Stores":

                            intent = new Intent();
                            intent.putExtra("result", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getField());
                            intent.putExtra("lat", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getLat());
                            intent.putExtra("lon", ((LocAndField) mNewBookingDetailsAdaptor.getItem(position)).getLon());
                            if (mListener != null) {
                                mListener.setResult(intent);
                            }
                            dismiss();

                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        addressLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.setVisibility(View.GONE);
                searchTextBox.setHint("Search Address");
                listhead.setText("Recent Locations");
                METHOD_NAME = "GetLocationData";
                ShowWhat = "Address";
                // The "Recent Locations" heading is shown only when the recent list has rows.
                if (recent.getAdapter().getCount() > 0) {
                    listhead.setVisibility(View.VISIBLE);
                } else {
                    listhead.setVisibility(View.GONE);
                }
                mListView.setVisibility(View.GONE);


                locType = "Address";
                addFavourites.setVisibility(View.GONE);
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                searchWhat = 0;
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                searchlabel.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                // Below 3 characters no remote search is posted. The fragment instead falls back
                // to the locally held lists.
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    // This is a one-second debounce. The pending search is removed first, so a new
                    // tab or new text within a second replaces the earlier request instead of
                    // adding a second one. Searches start only from 3 characters; "ab" never
                    // posts.
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    // Removing the pending search here stops a query from an earlier, longer text
                    // firing after the text was cut below 3 characters.
                    mHandler.removeCallbacks(mRunnable);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");

                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else {
                            recent.setAdapter(new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location));
                            recent.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        placeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mListView.setVisibility(View.GONE);

                searchTextBox.setHint("Search Places");
                METHOD_NAME = "GetNearByPlaces";


                listhead.setText("Recent Locations");
                if (recent.getAdapter().getCount() > 0) {
                    listhead.setVisibility(View.VISIBLE);
                } else {
                    listhead.setVisibility(View.GONE);
                }

                // Places share ShowWhat "Address" with the address tab. Only locType and
                // METHOD_NAME tell them apart.
                locType = "place";
                ShowWhat = "Address";

                mListView.setVisibility(View.GONE);

                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.bc_favstar));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(R.drawable.address_s));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                searchWhat = 0;
                searchlabel.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                String newText = searchTextBox.getText().toString();

                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else {
                            recent.setAdapter(new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.location));
                            recent.setVisibility(View.VISIBLE);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }


            }
        });

        airportLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));

                searchTextBox.setHint("Search Airports");
                List<LocAndField> airports = mDatabaseOperations.getAirports();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airports, R.drawable.airport);
                ShowWhat = "Airports";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.GONE);
                listhead.setText("Airports");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);


                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                searchTextBox.setHint("Search Airports");

                addFavourites.setVisibility(View.GONE);


                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                NewBookingDetails.this.airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_s));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    // "0" means airports have not yet been fetched into local storage. In that
                    // case a fetch runs instead of the debounced search, and the preference
                    // missing counts as not loaded.
                    if (sp.getString("isAirportLoaded", "0").equals("0")) {
                        new GetAirports().execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Searching is skipped while airports are unloaded, so the GetAirports task is
                    // started even for short text. Once loaded, the list just read from the
                    // database is shown again.
                    if (sp.getString("isAirportLoaded", "0").equals("0")) {
                        new GetAirports().execute(searchString);

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), airports, R.drawable.airport);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);
                    }

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Airports")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Stations")) {
                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        stationLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }
                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.station_u));

                searchTextBox.setHint("Search Stations");
                List<LocAndField> stations = mDatabaseOperations.getStations();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stations, R.drawable.station);
                ShowWhat = "Stations";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.GONE);
                listhead.setText("Stations");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();
                searchTextBox.setHint("Search Stations");

                addFavourites.setVisibility(View.GONE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                NewBookingDetails.this.stations.setImageDrawable(getResources().getDrawable(R.drawable.station_s));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    // Same loaded-flag rule as airports, but for stations. GetStations(true)
                    // selects stations.
                    if (sp.getString("isStationLoaded", "0").equals("0")) {
                        new GetStations(true).execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {

                    if (sp.getString("isStationLoaded", "0").equals("0")) {
                        // With short text and no stations loaded, the fetch runs with an empty
                        // filter, so it is not limited by the partial text.
                        new GetStations(true).execute("");

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), stations, R.drawable.station);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);

                    }

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }
            }
        });
        favLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                searchTextBox.setHint("Search Favourite Address");
                ArrayList<LocAndField> favourites = mDatabaseOperations.getFavAdress(sharedPrefrenceHelper.getSettingModel().getUserServerID());
                // The trailing true builds the favourites adaptor in its favourites mode, as
                // opposed to the other lists.
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), favourites, R.drawable.favourites, true);
                ShowWhat = "Favourites";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                addFavourites.setVisibility(View.VISIBLE);
                listhead.setText("Favourites");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_s));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);
                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);
                    mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), favourites, R.drawable.favourites, true);
                    mListView.setAdapter(mNewBookingDetailsAdaptor);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        // This condition reduces to ShowWhat being "Airports", but ShowWhat was
                        // set to "Favourites" above.
                        if (!ShowWhat.equals("Stations") && !ShowWhat.equals("Favourites")
                                && ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        storeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }
                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                searchTextBox.setHint("Search Stores");
                List<LocAndField> sTORES = mDatabaseOperations.getStores();
                mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), sTORES, R.drawable.ic_shopping);
                ShowWhat = "Stores";
                mListView.setAdapter(mNewBookingDetailsAdaptor);
                searchWhat = 2;
                listhead.setText("Stores");
                listhead.setVisibility(View.VISIBLE);
                mNewBookingDetailsAdaptor.notifyDataSetChanged();

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                mNewBookingDetailsAdaptor.notifyDataSetChanged();
                addFavourites.setVisibility(View.GONE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));

                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.store_s));
                airports.setImageDrawable(getResources().getDrawable(R.drawable.airport_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;

                    // Stores reuse GetStations with false, gated by their own "isStoreLoaded"
                    // flag.
                    if (sp.getString("isStoreLoaded", "0").equals("0")) {
                        new GetStations(false).execute(searchString);

                    } else {
                        mHandler.postDelayed(mRunnable, 1000);
                        if (expandableListView.getVisibility() == View.VISIBLE) {
                            expandableListView.setVisibility(View.GONE);
                            homeLyt.setVisibility(View.GONE);
                            selectorLyt.setVisibility(View.GONE);
                        }
                    }
                } else {

                    if (sp.getString("isStoreLoaded", "0").equals("0")) {
                        // An empty filter is used here, as for stations, when the text is under 3
                        // characters.
                        new GetStations(false).execute("");

                    } else {
                        mHandler.removeCallbacks(mRunnable);
                        mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), sTORES, R.drawable.ic_shopping);
                        mListView.setAdapter(mNewBookingDetailsAdaptor);

                    }


                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }

                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        recentLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchWhat 3 marks nearby mode, 2 the local-list tabs and 0 the address and
                // place searches.
                searchWhat = 3;
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                } catch (Exception e) {

                }

                searchlabel.setImageDrawable(getResources().getDrawable(R.drawable.recent_u));

                searchTextBox.setHint("Search Nearby Locations");
                addFavourites.setVisibility(View.GONE);

                listhead.setText("Nearby Locations");
                listhead.setVisibility(View.VISIBLE);
                GPSTracker gpsTracker = new GPSTracker(getActivity());
                // A latitude of exactly 0 is taken as no GPS fix. The last saved "lat_"/"lng_"
                // preferences are used instead, falling back to the InitializeAppDb defaults.
                if (gpsTracker.getLatitude() != 0) {
                    new GetNearByLocations(getActivity()).execute(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                } else {
                    // sp may still be unset here, so the default shared preferences are loaded on
                    // demand.
                    if (sp == null) {
                        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    }
                    String lat = String.valueOf(sp.getFloat("lat_", Float.parseFloat(InitializeAppDb.LAT)));
                    String lon = String.valueOf(sp.getFloat("lng_", Float.parseFloat(InitializeAppDb.LNG)));
                    new GetNearByLocations(getActivity()).execute(lat, lon);
                }
                ShowWhat = "Nearby";

                recent.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                fav_icon.setImageDrawable(getResources().getDrawable(R.drawable.favourite_u));
                favLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                recentLyt.setCardBackgroundColor(getResources().getColor(R.color.footerBack));
                stationLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                airportLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                addressess.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                stations.setImageDrawable(getResources().getDrawable(R.drawable.station_u));
                airports.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.airprot_u));
                recents.setImageDrawable(getResources().getDrawable(R.drawable.recent_s));
                places.setImageDrawable(getResources().getDrawable(cn.pedant.SweetAlert.R.drawable.address_u));
                placeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                stores.setImageDrawable(getResources().getDrawable(R.drawable.ic_shopping));
                storeLyt.setCardBackgroundColor(getResources().getColor(R.color.app_white));
                String newText = searchTextBox.getText().toString();
                if (newText.length() >= 3) {
                    searchString = newText;
                    mSearchString = newText;
                    mHandler.removeCallbacks(mRunnable);
                    isRunningGetAddress = false;
                    mHandler.postDelayed(mRunnable, 1000);

                    if (expandableListView.getVisibility() == View.VISIBLE) {
                        expandableListView.setVisibility(View.GONE);
                        homeLyt.setVisibility(View.GONE);
                        selectorLyt.setVisibility(View.GONE);
                    }
                } else {
                    mHandler.removeCallbacks(mRunnable);

                    if (expandableListView.getVisibility() == View.GONE) {
                        homeLyt.setVisibility(View.VISIBLE);
                        selectorLyt.setVisibility(View.VISIBLE);
                        if (ShowWhat.equals("Stations")) {

                            List<LocAndField> savedList = expandableListDetail.get("Stations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.station);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Favourites")) {
                            List<LocAndField> savedList = expandableListDetail.get("Favourite Locations");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, cn.pedant.SweetAlert.R.drawable.airprot_u);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        } else if (ShowWhat.equals("Airports")) {
                            List<LocAndField> savedList = expandableListDetail.get("Airports");
                            mNewBookingDetailsAdaptor = new NewBookingDetailsAdaptor(getActivity(), savedList, R.drawable.airport);
                            mListView.setAdapter(mNewBookingDetailsAdaptor);
                        }
                    }
                    if (mListView.getVisibility() == View.VISIBLE) {
                        listhead.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });


        addressSearchButn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button only warns about short input; the search itself is started by the
                // debounce.
                if (mSearchString.equals("") || mSearchString.length() < 3) {
                    Toast.makeText(getActivity(), "Please enter minimum 3 letters", Toast.LENGTH_SHORT).show();
                }
            }
        });

        filterGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    String newText = searchTextBox.getText().toString();
                    // The street radio button switches the remote method to GetAddressByPAF, and
                    // any other button switches it to GetNearByPlaces. METHOD_NAME picks which
                    // service the next search calls.
                    if (checkedId == R.id.streetRadio) {
                        searchTextBox.setHint("Search Address");
                        METHOD_NAME = "GetAddressByPAF";
                        ShowWhat = "Address";

                        if (newText != null && newText.length() >= 3) {
                            searchString = newText;
                            mSearchString = newText;
                            // Old results are cleared before the delayed search, so results from
                            // the previous method do not stay visible for the second.
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            isRunningGetAddress = false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE)
                                expandableListView.setVisibility(View.GONE);
                        } else {
                            mHandler.removeCallbacks(mRunnable);
                            if (mListView.getVisibility() == View.VISIBLE)
                                mListView.setVisibility(View.GONE);
                        }
                    } else {
                        METHOD_NAME = "GetNearByPlaces";
                        searchTextBox.setHint("Search Places");
                        ShowWhat = "Address";

                        if (newText != null && newText.length() >= 3) {
                            searchString = newText;
                            mSearchString = newText;
                            mNewBookingDetailsAdaptor.clear();
                            mHandler.removeCallbacks(mRunnable);
                            isRunningGetAddress = false;
                            mHandler.postDelayed(mRunnable, 1000);
                            if (expandableListView.getVisibility() == View.VISIBLE)
                                expandableListView.setVisibility(View.GONE);
                        } else {
                            mHandler.removeCallbacks(mRunnable);
                            if (mListView.getVisibility() == View.VISIBLE)
                                mListView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });


        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Group 2 fetches nearby locations on expand, but only when GPS has a fix, with no
                // fallback as in recentLyt. Expanding group 0 marks the current view as Airports.
                if (groupPosition == 2) {
                    GPSTracker gpsTracker = new GPSTracker(getActivity());
                    if (gpsTracker.getLatitude() != 0) {
                        new GetNearByLocations(getActivity()).execute(String.valueOf(gpsTracker.getLatitude()), String.valueOf(gpsTracker.getLongitude()));
                    }
                } else if (groupPosition == 0) {
                    ShowWhat = "Airports";
                }
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group 0 holds airports. Pickups there go through FlightNo, while every other
                // group returns the entry directly.
                if (groupPosition == 0) {
                    if (ShowFor.equals("Pickup")) {
                        FlightNo flightNo = new FlightNo();
                        flightNo.setOnSetResultListener(new OnSetResult() {
                            @Override
                            public void setResult(Intent result) {
                                if (result == null)
                                    result = new Intent();
                                String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getSubAddress();
                                // The sub-address is appended only when it is not null, "" or the
                                // text "null". For example, "Heathrow" plus "Terminal 5" gives
                                // "Heathrow Terminal 5".
                                if (subAddress != null && !subAddress.equals("")
                                        && !subAddress.equals("null")) {
                                    result.putExtra(
                                            "result",
                                            expandableListDetail.get(expandableListTitle.get(groupPosition))
                                                    .get(childPosition).getField()
                                                    + " " + subAddress);
                                } else {
                                    result.putExtra(
                                            "result",
                                            expandableListDetail.get(expandableListTitle.get(groupPosition))
                                                    .get(childPosition).getField());
                                }
                                result.putExtra("lat",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getLat());
                                result.putExtra("lon",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getLon());
                                result.putExtra("subAddress",
                                        expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                                childPosition).getSubAddress());
                                result.putExtra("keyAddressType", "Airports");
                                if (mListener != null) {
                                    mListener.setResult(result);
                                }
                                dismiss();
                            }
                        });
                        flightNo.show(getFragmentManager(), null);
                    } else {
                        Intent intent = new Intent();
                        String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                childPosition).getSubAddress();
                        if (subAddress != null && !subAddress.equals("")
                                && !subAddress.equals("null")) {
                            intent.putExtra(
                                    "result",
                                    expandableListDetail.get(expandableListTitle.get(groupPosition))
                                            .get(childPosition).getField()
                                            + " " + subAddress);
                        } else {
                            intent.putExtra(
                                    "result",
                                    expandableListDetail.get(expandableListTitle.get(groupPosition))
                                            .get(childPosition).getField());
                        }
                        intent.putExtra("lat",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getLat());
                        intent.putExtra("lon",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getLon());
                        intent.putExtra("subAddress",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition)
                                        .getSubAddress());
                        if (mListener != null) {
                            mListener.setResult(intent);
                        }
                        dismiss();
                    }
                } else {
                    Intent intent = new Intent();
                    String subAddress = expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                            childPosition).getSubAddress();
                    if (subAddress != null && !subAddress.equals("")
                            && !subAddress.equals("null")) {
                        intent.putExtra(
                                "result",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField()
                                        + " " + subAddress);
                    } else {
                        intent.putExtra(
                                "result",
                                expandableListDetail.get(expandableListTitle.get(groupPosition)).get(
                                        childPosition).getField());
                    }
                    intent.putExtra("lat", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLat());
                    intent.putExtra("lon", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getLon());
                    intent.putExtra("subAddress", expandableListDetail.get(expandableListTitle.get(groupPosition)).get(childPosition).getSubAddress());
                    if (mListener != null) {
                        mListener.setResult(intent);
                    }
                    dismiss();
                }
                // Returning false leaves default child-click handling to the list.
                return false;
            }

        });
    }
}
