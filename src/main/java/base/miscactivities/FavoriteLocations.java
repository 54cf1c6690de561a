/*
 * Shows the user's saved home and work addresses and a list of other favourite addresses, and lets
 * the user add or delete them. Home and work are stored in shared preferences under "key_home" and
 * "key_office". Other favourites are database rows keyed by the user's server ID from the settings
 * model. Adding goes through a NewHomeSelect fragment opened by ShowDialog with type 1, 2 or 3;
 * the chosen place comes back through setResult, which stores it and then updates the matching row
 * or reloads the list. The class also carries a user-details form path (btnDoneClicked,
 * gotoUpdate) that validates name, email and mobile and saves them into the settings model.
 */
package base.miscactivities;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.fragment.app.DialogFragment;

import base.OnSetResult;
import base.adapters.MainBookingsAdapter;
import base.adapters.NewBookingDetailsAdaptor;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.AddressModel;
import base.miscutilities.LocAndField;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.ResetPassword;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener;

import com.eurosofttech.kingscars.R;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Implements OnSetResult so that NewHomeSelect and UserDetails_update can hand their results back
 * through setResult.
 */
public class FavoriteLocations extends DialogFragment implements OnClickListener, OnEditorActionListener, OnSetResult {
    public static final String KEY_FIRST_TIME = "keyFirstTime";
    public static final String KEY_USER_NAME = "keyUserName";
    public static final String KEY_USER_PHONE = "keyUserPhone";
    public static final String KEY_USER_EMAIL = "keyUserEmail";
    public static final String KEY_USER_MOBILE = "keyUserMobile";
    public static final String TAG_USER_BACKSTACK = "userStack";
    /**
     * Accepts either +44, an optional space and 7 plus three digits, or 07 plus three digits with
     * optional parentheses, followed by two groups of three digits, each allowed an optional space
     * before it. For example, "07123 456 789" and "+447123456789" both match, while "07123 45678"
     * fails because its last group has only two digits.
     */
    public static final String MOBILE_PATTERN = "^(\\+44\\s?7\\d{3}|\\(?07\\d{3}\\)?)\\s?\\d{3}\\s?\\d{3}$";
    /**
     * Receives the user name from btnDoneClicked once details are saved; it may stay null, in
     * which case nobody is notified.
     */
    private OnSetResult mListener;
    SettingsModel settingsModel;
    TextView name, email, mobile, Address;
    /**
     * Favourites last read from the database for the current user; every refreshList call replaces
     * it.
     */
    List<LocAndField> favList;
    ListView mListView;
    DatabaseOperations databaseOperations;
    LinearLayout homeLyt, worklyt, homelyt2;
    /**
     * Home and work addresses read from shared preferences; each is null when nothing is saved
     * under its key.
     */
    AddressModel homeAddress = null, workAddress;
    private TextView addWork, addHome, worktxt, hometxt;
    private ImageView delhome, delwork, searchlabel;
    LinearLayout selectorLyt;
    SharedPrefrenceHelper sharedPrefrenceHelper;

    /**
     * The dialog has no title bar and cannot be closed by back or an outside touch, so imgBack or
     * menu_btn is the way out.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
        setCancelable(false);
    }

    /**
     * Re-reads home and work from preferences each time the screen resumes, so an address saved
     * while another screen was on top gets shown. It only reveals rows; it never hides one whose
     * key has been removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mListView == null) return; // a UserDetails shows no favourites
        this.workAddress = sharedPrefrenceHelper.getAddressModel("key_office");
        this.homeAddress = sharedPrefrenceHelper.getAddressModel("key_home");
        if (!(homeAddress == null || homeAddress.equals("null"))) {
            addHome.setVisibility(View.GONE);
            homelyt2.setVisibility(View.VISIBLE);
            hometxt.setText(homeAddress.address.getAddressLine(0));
        }
        if (!(workAddress == null || workAddress.equals("null"))) {
            addWork.setVisibility(View.GONE);
            worklyt.setVisibility(View.VISIBLE);
            worktxt.setText(workAddress.address.getAddressLine(0));
        }
    }

    /**
     * Inflates the layout, binds the views, opens the favourites database and fills the home, work
     * and favourite sections from stored data before wiring the add and delete buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.activity_favorite_locations, container, false);
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        ret.findViewById(R.id.menu_btn).setOnClickListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        mListView = (ListView) ret.findViewById(R.id.listViewAddresses);
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        databaseOperations = new DatabaseOperations(databaseHelper);
        addWork = (TextView) ret.findViewById(R.id.addWork);
        worktxt = (TextView) ret.findViewById(R.id.worktxt);
        hometxt = (TextView) ret.findViewById(R.id.hometxt);
        delhome = (ImageView) ret.findViewById(R.id.delhome);
        delwork = (ImageView) ret.findViewById(R.id.delwork);
        addHome = (TextView) ret.findViewById(R.id.addHome);
        homeLyt = (LinearLayout) ret.findViewById(R.id.homelyt);
        homelyt2 = (LinearLayout) ret.findViewById(R.id.homelyt2);
        worklyt = (LinearLayout) ret.findViewById(R.id.worklyt);
        ret.findViewById(R.id.addmore).setOnClickListener(this);
        sharedPrefrenceHelper = new SharedPrefrenceHelper(this.getActivity());
        sharedPrefrenceHelper.getSettingModel();
        this.workAddress = sharedPrefrenceHelper.getAddressModel("key_office");
        this.homeAddress = sharedPrefrenceHelper.getAddressModel("key_home");
        // A saved address hides its add link and shows its row with the first address line.
        if (!(homeAddress == null || homeAddress.equals("null"))) {
            addHome.setVisibility(View.GONE);
            homelyt2.setVisibility(View.VISIBLE);
            hometxt.setText(homeAddress.address.getAddressLine(0));
        }
        if (!(workAddress == null || workAddress.equals("null"))) {
            addWork.setVisibility(View.GONE);
            worklyt.setVisibility(View.VISIBLE);
            worktxt.setText(workAddress.address.getAddressLine(0));
        }
        // settingsModel must be loaded before refreshList, which queries favourites by its user
        // server ID.
        settingsModel = sharedPrefrenceHelper.getSettingModel();
        refreshList();
        // Type 1 asks NewHomeSelect for a home address; the answer returns through setResult
        // carrying the same type.
        addHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        addWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(2);
            }
        });
        // Deletion asks for confirmation first. Only on Yes is "key_home" removed from preferences
        // and the add link shown again.
        delhome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Are you sure?")
                        .setContentText("You want to delete your home location!")
                        .setCancelText("No")
                        .setConfirmText("Yes")
                        .showCancelButton(true)
                        .setConfirmClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText("Deleted!")
                                        .setContentText("Home location has been deleted!")
                                        .show();
                                sharedPrefrenceHelper.removeAddressModel("key_home");
                                homelyt2.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addHome.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String inputText) {
                            }
                        })
                        .setCancelClickListener(new OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String inputText) {
                            }
                        })
                        .show();
            }
        });
        // Follows the same confirm-then-remove flow as home, for the "key_office" entry.
        delwork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)

                        .setTitleText("Are you sure?")

                        .setContentText("You want to delete your work location!")

                        .setCancelText("No,cancel")

                        .setConfirmText("Yes,delete it!")

                        .showCancelButton(true)

                        .setConfirmClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE)

                                        .setTitleText("Deleted!")

                                        .setContentText("Work location has been deleted!")

                                        .show();
                                sharedPrefrenceHelper.removeAddressModel("key_office");
                                worklyt.setVisibility(View.GONE);
                                homeLyt.setVisibility(View.VISIBLE);
                                addWork.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String inputText) {
                            }

                        })

                        .setCancelClickListener(new OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog, String inputText) {
                            }

                        })
                        .show();

            }
        });
        addHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog(1);
            }
        });
        homelyt2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        worklyt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return ret;
    }

    /**
     * Receives the place picked in NewHomeSelect and builds an Address from its text and
     * coordinates. It then stores it by the "type" extra: 1 as home, 2 as work, anything else as a
     * database favourite for the current user. A missing type counts as 1.
     */
    @Override
    public void setResult(Intent data) {
        String address = data.getStringExtra("result");
        String doorNo = data.getStringExtra("keyDoorNumber");
        String flightNo = data.getStringExtra(FlightNo.KEY_FLIGHT_NO);
        String lat = data.getStringExtra("lat");
        String lon = data.getStringExtra("lon");
        String from = data.getStringExtra(FlightNo.KEY_COMING_FROM);
        int type = data.getIntExtra("type", 1);
        // Missing door, flight and origin extras become empty strings, so the model never holds
        // null for them.
        if (from == null) from = "";
        if (doorNo == null) doorNo = "";
        if (flightNo == null) flightNo = "";
        // A flight number replaces the door number: with door "12" and flight "BA123", the stored
        // door value is "BA123".
        if (!flightNo.isEmpty()) doorNo = flightNo;
        try {
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, address);
            // A missing or non-numeric lat or lon throws here; the catch below logs it, and
            // nothing is saved or shown.
            a.setLatitude(Double.parseDouble(lat));
            a.setLongitude(Double.parseDouble(lon));
            AddressModel addressModel = new AddressModel(a, doorNo, flightNo, "Address");
            addressModel.comingfrom = from;
            if (type == 1) {
                homeAddress = addressModel;
                SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(FavoriteLocations.this.getActivity());
                sharedPrefrenceHelper.putAddressModel("key_home", addressModel);
                addHome.setVisibility(View.GONE);
                homelyt2.setVisibility(View.VISIBLE);
                // The row shows the upper-cased text just picked, whereas onResume and
                // onCreateView show the stored first address line unchanged.
                hometxt.setText(address.toUpperCase());
            } else if (type == 2) {
                workAddress = addressModel;
                SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(FavoriteLocations.this.getActivity());
                sharedPrefrenceHelper.putAddressModel("key_office", addressModel);
                addWork.setVisibility(View.GONE);
                worklyt.setVisibility(View.VISIBLE);
                worktxt.setText(address.toUpperCase());
            } else {

                // Favourites go to the database rather than preferences, and the list is reloaded
                // so the new row appears.
                databaseOperations.insertFavAdress(address, doorNo, lat, lon, settingsModel.getUserServerID());
                refreshList();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Opens NewHomeSelect over the activity content with this fragment as its listener. The type
     * argument (1 home, 2 work, 3 extra favourite) tells setResult where to save the pick. The
     * picker is added to the back stack, so back removes it and returns here.
     */
    private void ShowDialog(int type) {
        String[] reasons = {"Search Address", "Airports", "Stations", "Current Location", "Favourites"};
        Bundle bundle = new Bundle();
        NewHomeSelect newFragment = new NewHomeSelect();
        bundle.putInt("type", type);
        newFragment.setArguments(bundle);
        newFragment.setOnSetListener(FavoriteLocations.this);
        try {
            bundle.putString("ActivityString", "Address");
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below).add(android.R.id.content, newFragment, null).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes clicks by view id; several of the ids belong to the user-details form rather than
     * this layout. Because the last checks form one if/else chain, imgBack and menu_btn are tested
     * only when the id is not txtNameCon, and both simply dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            btnDoneClicked();
        }

        if (v.getId() == R.id.addmore) {
            // Type 3 makes setResult store the pick as a database favourite.
            ShowDialog(3);
        }
        if (v.getId() == R.id.resetPass) {
            startActivity(new Intent(getActivity(), ResetPassword.class));
        }
        if (v.getId() == R.id.txtMobilecon) {
            gotoUpdate("mobile", mobile.getText().toString());
        }
        if (v.getId() == R.id.AddresstxtCon) {
            gotoUpdate("address", Address.getText().toString());
        }
        if (v.getId() == R.id.txtEmailcon) {
            gotoUpdate("email", email.getText().toString());
        }
        if (v.getId() == R.id.txtNameCon) {
            gotoUpdate("name", name.getText().toString());
        } else if (v.getId() == R.id.imgBack) {
            dismiss();
        } else if (v.getId() == R.id.menu_btn) {
            dismiss();
        }
    }

    /**
     * Reloads favourites for the user's server ID and sets a fresh adapter. The adapter's refresh
     * delegate calls back here, so a change made from a row rebuilds the whole list.
     */
    private void refreshList() {
        favList = databaseOperations.getFavAdress(settingsModel.getUserServerID());
        NewBookingDetailsAdaptor adaptor = new NewBookingDetailsAdaptor(this.getActivity(), favList, R.drawable.bc_favstar, true, true, new MainBookingsAdapter.RefreshDelegate() {
            @Override
            public void update() {
                refreshList();
            }
        });
        mListView.setAdapter(adaptor);
    }


    /**
     * Opens UserDetails_update inside contentDetails, passing the field name and current value as
     * arguments and this fragment as its result listener. It is not put on the back stack.
     */
    public void gotoUpdate(String updating, String updatingVal) {
        UserDetails_update userdetails = new UserDetails_update();
        userdetails.setOnSetResultListener(this);
        Bundle args = new Bundle();
        args.putString("updating", updating);
        args.putString("updatingVal", updatingVal);
        userdetails.setArguments(args);
        this.getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fall, R.anim.fall_below, R.anim.fall, R.anim.fall_below)
                .add(R.id.contentDetails, userdetails, null).commit();
    }

    /**
     * Saves the user-details form only when name and email are non-empty and the mobile matches
     * MOBILE_PATTERN. Otherwise it shows one dialog listing every check that failed.
     */
    private void btnDoneClicked() {
        boolean valid = true;
        boolean hasName = true;
        boolean hasMobile, hasEmail;
        hasName = !((TextView) (getView().findViewById(R.id.txtName))).getText().toString().isEmpty();
        hasEmail = !((TextView) (getView().findViewById(R.id.txtEmail))).getText().toString().isEmpty();
        String mob = ((TextView) (getView().findViewById(R.id.txtMobile))).getText().toString();
        // UK mobile number, with +44 or leading 07
        hasMobile = Pattern.matches(MOBILE_PATTERN, mob);
        if (hasName && hasEmail && hasMobile) {
            valid = true;
        } else {
            valid = false;
        }
        if (valid) {
            SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
            SettingsModel settingsModel = helper.getSettingModel();
            // Phone is cleared while mobile takes the entered number, and all values go back into
            // the stored settings model in a single write.
            String name = ((TextView) (getView().findViewById(R.id.txtName))).getText().toString();
            String Address = ((TextView) (getView().findViewById(R.id.Addresstxt))).getText().toString();
            String email = ((TextView) (getView().findViewById(R.id.txtEmail))).getText().toString();
            String mobile = ((TextView) (getView().findViewById(R.id.txtMobile))).getText().toString();
            settingsModel.setName(name);
            settingsModel.setPhone("");
            settingsModel.setAddress(Address);
            settingsModel.setMobile(mobile);
            settingsModel.setEmail(email);
            helper.putSettingModel(settingsModel);
            // The listener receives only the name, under KEY_USER_NAME.
            if (mListener != null) mListener.setResult(new Intent().putExtra(KEY_USER_NAME, name));

            // Asks the host activity to handle item 99. If the host is not MainActivityNew, the
            // cast throws and the exception is ignored; the save above still stands.
            try {
                ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);
            } catch (Exception e) {

            }
        } else {
            // For example, a blank name with mobile "12345" gives the header line followed by the
            // name and mobile lines, but no e-mail line.
            String message = "";
            message = "User details are missing.\n";
            if (!hasName)
                message += "\nName required.";
            if (!hasMobile)
                message += "\nValid mobile number required";
            if (!hasEmail)
                message += "\nValid e-mail required";
            new AlertDialog.Builder(this.getActivity()).setTitle("User Details").setMessage(message)
                    .setPositiveButton("OK", null).show();
        }

    }


    /**
     * The listener is read when the form is saved, so it must be set by then for the name to reach
     * a caller.
     */
    public void setOnSetResultListener(OnSetResult listener) {
        mListener = listener;
    }

    /**
     * The keyboard Done action submits the form; returning false also leaves the event to default
     * handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btnDoneClicked();
        }
        return handled;
    }

}
