/*
 * Signs a user in to a business account on the login layout, and uses default shared preferences
 * to show whether a member account is already signed in. A login click reads the three text fields
 * and pulls the mobile number, server host and email of the matching locally stored user. When no
 * field is blank, it runs VerifyAccountTask, which calls the SOAP method named by METHOD_NAME and,
 * on success, saves the company details to preferences and the settings model. Two other sign-in
 * paths, a raw socket request that reports to the handle Handler as codes 1 to 3 and the
 * UserSignIn task, store the login name and open MainActivityNew when they succeed. The startup
 * and isBooking intent extras decide where the screen goes after verification and on back.
 */
package base.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.Default_Payment;
import base.newui.HomeFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This Class used authenticate the user to the application.
 *
 */
@SuppressWarnings("deprecation")
@SuppressLint("ShowToast")
public class LoginMember extends AppCompatActivity {

    public static final String ACCOUNT = "Account";
    public static final String CASH = "Cash";
    /**
     * Holds the edEmail text captured at login click; it is sent as the account number and is also
     * the key for matching stored users and for the preference entries written on success.
     */
    String Name;
    String LoginId;
    String Password;
    String MobileNo;
    String ValidationCode;
    /**
     * Host for the socket sign-in, copied from the matched stored user's record; it stays null
     * until a login click finds at least one stored user.
     */
    String varificationip;
    String Email;
    /**
     * deviceid is filled lazily from ANDROID_ID, so it is read at most once per activity instance
     * unless the returned value is empty.
     */
    String deviceid, deviceinfo, response;
    /**
     * Port paired with varificationip when requestappverification opens its socket.
     */
    int REDIRECTED_SERVERPORT = 1101;

    SharedPreferences sp;
    ProgressDialog pdLoading;

    EditText edEmail, edLoginId, edSetPassword;

    Button login, logout;
    LinearLayout loggedinLyt, loginLyt;
    TextView accname;

    private ImageView imgback;

    ProgressDialog mDialog;

    SettingsModel model;

    /**
     * Replaced by operations.getUsers() on every login click, so it always reflects the local
     * database at the time of the last click.
     */
    List<UserModel> usermodel = new ArrayList<UserModel>();

    Activity context = LoginMember.this;
    String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
    String NAMESPACE = "http://tempuri.org/";
    /**
     * Method name that VerifyAccountTask gives SoapHelper.Builder for the account check.
     */
    String METHOD_NAME = "GetWebAccountDetails";
    String URL = "http://taxi-service.example/Service1.asmx?";
    DatabaseOperations operations;
    /**
     * Set by the worker thread in requestappverification; it is shared at activity level rather
     * than local to the thread.
     */
    BufferedReader socketReadStream = null;

    /**
     * Index into usermodel chosen by the last login click; it is not reset between clicks, so a
     * failed name match reuses the previous index.
     */
    int userid = 0;

    /**
     * Both flags come from the mere presence of intent extras, so an extra whose value is false
     * still sets them to true.
     */
    boolean startup = false;
    boolean isBooking = false;

    /**
     * To Initialize the all views.
     */
    public void iniViews() {

        // sp must be assigned here before the handler, the listeners or the tasks touch it, since
        // all of them edit preferences through this field.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        login = (Button) findViewById(R.id.login);
        logout = (Button) findViewById(R.id.logout);
        loggedinLyt = (LinearLayout) findViewById(R.id.loggedinlyt);
        loginLyt = (LinearLayout) findViewById(R.id.loginLyt);

        imgback = (ImageView) findViewById(R.id.imgBack);

        edEmail = (EditText) findViewById(R.id.edEmail);
        accname = (TextView) findViewById(R.id.accname);
        edLoginId = (EditText) findViewById(R.id.edLoginId);
        edSetPassword = (EditText) findViewById(R.id.edSetPassword);

        // The IsMemberUserlogin flag, written true by VerifyAccountTask and false by logout,
        // chooses between the signed-in layout and the login form.
        if (sp.getBoolean("IsMemberUserlogin", false)) {
            loggedinLyt.setVisibility(View.VISIBLE);
            loginLyt.setVisibility(View.GONE);
            login.setVisibility(View.GONE);


            // getString throws ClassCastException if MEMBERACCNAME holds a non-string value; the
            // catch then falls back to showing the login form.
            try {
                accname.setText(sp.getString("MEMBERACCNAME", "-"));
            } catch (Exception e) {
                loggedinLyt.setVisibility(View.GONE);
                loginLyt.setVisibility(View.VISIBLE);
                login.setVisibility(View.VISIBLE);
            }


        } else {
            loggedinLyt.setVisibility(View.GONE);
            loginLyt.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
        }


        pdLoading = new ProgressDialog(this);
        // One listener class serves all three views and dispatches on the view it was built with,
        // not on the view passed to onClick.
        login.setOnClickListener(new ButtonClickListner(login));
        logout.setOnClickListener(new ButtonClickListner(logout));
        imgback.setOnClickListener(new ButtonClickListner(imgback));
        usermodel = new ArrayList<UserModel>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Layout inflation must happen before iniViews, which looks up every view by id.
        startup = getIntent() != null && getIntent().hasExtra("startup");
        isBooking = getIntent() != null && getIntent().hasExtra("isBooking");
        iniViews();

    }


    Context mContext = LoginMember.this;
    String METHOD_NAME_SignIn = "SigninAppUser";

    /**
     * To Login the User
     */
    public void requestappverification() {
        // The device id is only fetched when it has not been set yet, matching the lazy fill in
        // the login click handler.
        if (deviceid == null || deviceid.equals("")) {
            deviceid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        deviceinfo = "Android - " + android.os.Build.VERSION.RELEASE;

        Thread Checkvarification = new Thread() {
            @SuppressLint("NewApi")
            public void run() {


                // The socket is created outside the try so that the catch can still close it when
                // connecting or reading fails.
                Socket socket = new Socket();
                try {
                    // Connect waits up to 5000 ms and each read up to 20000 ms. A null
                    // varificationip makes InetSocketAddress throw, which lands in the catch and
                    // reports code 1.
                    socket.connect(new InetSocketAddress(varificationip,
                            REDIRECTED_SERVERPORT), 5000);
                    socket.setSoTimeout(20000);
                    DatabaseOperations operations = new DatabaseOperations(new DatabaseHelper(getApplicationContext()));
                    // MobileNo is overwritten with the number the local database holds for this
                    // name and password, replacing the value copied at login click.
                    MobileNo = operations.getPhoneNoByUser(Name, Password);

                    String mobileAndName = MobileNo + "," + Name;
                    String credentials = mobileAndName + "," + Password;
                    // Worked example: MobileNo "0700", Name "acme", Password "pw" and clientid 12
                    // give "12{0700,acme,pw}124321orue", so the request line becomes
                    // "SigninAppUser(12{0700,acme,pw}124321orue)".
                    String signInArguments = CommonVariables.clientid + "{" + credentials + "}" + CommonVariables.clientid + "4321orue";


                    String request = "SigninAppUser(" + signInArguments + ")";

                    DataOutputStream socketWriteStream = new DataOutputStream(
                            socket.getOutputStream());

                    // The request is written without a trailing newline, while the reply is read
                    // below as a single line.
                    socketWriteStream.write(request.getBytes());

                    socketReadStream = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));

                    // If the server closes the stream without sending a line, readLine returns
                    // null and the following code throws on it, so the catch reports code 1.
                    String result = socketReadStream.readLine();

                    Log.i("socket result", result);
                    // Only the exact reply "true" counts as success (code 3); any other line,
                    // including "True" or surrounding spaces, sends code 2.
                    if (result.equals("true")) {

                        socketWriteStream.close();
                        socket.close();

                        // Codes go to handle, which was created on the main thread with the
                        // activity, so all UI and preference work for this request runs there.
                        Message obtainMessage = new Message();

                        obtainMessage.what = 3;

                        handle.sendMessage(obtainMessage);

                    } else {
                        socketWriteStream.close();
                        socket.close();
                        Message obtainMessage = new Message();
                        obtainMessage.what = 2;
                        handle.sendMessage(obtainMessage);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        socket.close();
                    } catch (IOException closeError) {
                    }

                    Message obtainMessage = new Message();
                    obtainMessage.what = 1;
                    handle.sendMessage(obtainMessage);

                }
            }
        };
        Checkvarification.start();

    }


    @SuppressLint("Handler")
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 1 means the connection or read failed, code 2 means the server refused the
            // credentials, and code 3 means it accepted them.
            if (msg.what == 1) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Not Verify", Toast.LENGTH_LONG).show();

                    SharedPreferences.Editor appSettingsEditor = sp.edit();
                    // A refused sign-in removes any stored Userlogin name, so a previous login is
                    // not kept after a failed check.
                    appSettingsEditor.remove("Userlogin");
                    appSettingsEditor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "  Verify", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor appSettingsEditor = sp.edit();
                    // Success stores the login name and the IsUserlogin flag, the same keys
                    // UserSignIn writes on its own success.
                    appSettingsEditor.putString("Userlogin", Name);
                    appSettingsEditor.putBoolean("IsUserlogin", true);
                    appSettingsEditor.commit();

                    SharedPrefrenceHelper helper = new SharedPrefrenceHelper(LoginMember.this);
                    // The settings model is read, changed in three fields and written back whole,
                    // so its other stored fields are preserved.
                    SettingsModel settingsModel = helper.getSettingModel();
                    settingsModel.setName(Name);
                    settingsModel.setMobile(MobileNo);
                    settingsModel.setEmail(Email);
                    SharedPrefrenceHelper helper2 = new SharedPrefrenceHelper(LoginMember.this);
                    helper2.putSettingModel(settingsModel);

                    // The activity finishes after starting MainActivityNew, so back from the main
                    // screen does not return here.
                    startActivity(new Intent(LoginMember.this, MainActivityNew.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * Handles clicks on the login, logout and back views.
     */
    private class ButtonClickListner implements View.OnClickListener {
        /**
         * Captured at construction; onClick compares this view's id, so the listener's behaviour
         * is fixed by the view it was attached to.
         */
        private View view;

        private ButtonClickListner(View view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {

            if (view.getId() == R.id.login) {
                // Name comes from the field with id edEmail, the same field whose error text asks
                // for an account id.
                Name = ((TextView) findViewById(R.id.edEmail)).getText().toString();
                LoginId = edLoginId.getText().toString();
                Password = ((TextView) findViewById(R.id.edSetPassword)).getText().toString();
                try {
                    // deviceid is filled here as well, so it is set whichever sign-in path runs
                    // first.
                    if (deviceid == null || deviceid.equals("")) {
                        deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }

                    DatabaseHelper helper = new DatabaseHelper(getApplicationContext());

                    DatabaseOperations operations = new DatabaseOperations(helper);

                    usermodel = operations.getUsers();
                    // Worked example: stored users [a, b] and Name "c" match nothing, so userid
                    // keeps its earlier value (0 at first) and user a's mobile, host and email are
                    // used. An empty list leaves the three fields with their earlier values.
                    if (usermodel.size() > 0) {
                        for (int i = 0; i < usermodel.size(); i++) {
                            if (usermodel.get(i).getname().equals(Name)) {
                                userid = i;
                                break;
                            }
                        }

                        MobileNo = usermodel.get(userid).getmobileno();
                        varificationip = usermodel.get(userid).getip();
                        Email = usermodel.get(userid).getEmail();
                    }
                    // isError stays true only while every field is non-empty; any blank field sets
                    // it false and shows an error, so true here means the input may be sent.
                    boolean isError = true;

                    if (Name.equals("")) {
                        isError = false;
                        edEmail.setError("Please enter account id");
                    }

                    if (Password.equals("")) {
                        isError = false;
                        edSetPassword.setError("Please enter password");
                    }

                    if (LoginId.equals("")) {
                        isError = false;
                        edLoginId.setError("Please enter login id");
                    }

                    if (isError) {
                        VerifyAccountTask
                                verifyAccountTask = new VerifyAccountTask();
                        // The values are wrapped in a two-dimensional array so that params[0] in
                        // doInBackground is {Name, LoginId, Password}.
                        verifyAccountTask.execute(new String[][]{{Name, LoginId, Password}});
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            if (view.getId() == R.id.imgBack) {
                // From a startup launch, back opens Default_Payment before closing; otherwise it
                // only closes this screen.
                if (startup) {
                    startActivity(new Intent(LoginMember.this, (Default_Payment.class)));
                }
                Animatoo.animateSlideRight(LoginMember.this);
                finish();
            }

            if (view.getId() == R.id.logout) {
                new AlertDialog.Builder(LoginMember.this)
                        .setTitle("Are You Sure You want to logout?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Logout clears the member flag and resets the payment type to
                                // cash and isGoogle to false, but it leaves MEMBERACCNAME and the
                                // settings model unchanged.
                                HomeFragment.isHomeVissibel = false;
                                SharedPreferences.Editor editor1 = sp.edit();
                                editor1.putBoolean("IsMemberUserlogin", false);
                                editor1.putString("selectedPaymentType", "cash");
                                editor1.putBoolean("isGoogle", false);
                                editor1.commit();
                                // The layouts are switched in place so that the form is usable
                                // again without restarting the activity.
                                loggedinLyt.setVisibility(View.GONE);
                                loginLyt.setVisibility(View.VISIBLE);
                                login.setVisibility(View.VISIBLE);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                        ).show();
            }

        }
    }


    /**
     * Sends the current Name and Password as a JSON string to the SigninAppUser SOAP method,
     * together with the client id and a derived key; a reply of exactly "true" counts as success.
     */
    public class UserSignIn extends AsyncTask<String[], Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Writes the activity-level mDialog, the same field VerifyAccountTask uses, so the
                // last task to start owns the reference.
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("SignIn");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && result.equals("true")) {
                ArrayList<String> user_info = new ArrayList<>();

                // The local record for Name supplies the name, email and mobile number, in that
                // order, for the settings model.
                operations = new DatabaseOperations(new DatabaseHelper(mContext));

                user_info.addAll(operations.getUser(Name));

                // If no local record exists, Name is added three times so that indexes 0 to 2
                // exist; the settings model then gets Name as its name, email and mobile.
                if (user_info.size() == 0) {
                    user_info.add(Name);
                    user_info.add(Name);
                    user_info.add(Name);
                }

                SharedPrefrenceHelper helper = new SharedPrefrenceHelper(mContext);
                model = helper.getSettingModel();
                model.setName(String.valueOf(user_info.get(0)));
                model.setEmail(String.valueOf(user_info.get(1)));
                model.setMobile(String.valueOf(user_info.get(2)));

                SharedPrefrenceHelper prefrenceHelper = new SharedPrefrenceHelper(mContext);
                prefrenceHelper.putSettingModel(model);

                sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor appSettingsEditor = sp.edit();
                appSettingsEditor.putString("Userlogin", Name);
                appSettingsEditor.putBoolean("IsUserlogin", true);


                appSettingsEditor.commit();

                // The login name is also copied into the separate "Store Data" preferences file,
                // next to the LoginId that VerifyAccountTask stores there.
                SharedPreferences storeData = getSharedPreferences("Store Data",
                        MODE_PRIVATE);
                SharedPreferences.Editor storeDataEditor = storeData.edit();
                storeDataEditor.putString("User_name", Name);
                storeDataEditor.commit();

                mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                finish();
            } else {
                Toast.makeText(mContext, "User name or Password is incorrect", Toast.LENGTH_SHORT).show();
            }

            // The dialog is dismissed on both success and failure, after the result has been
            // handled.
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        protected String doInBackground(String[]... params) {

            deviceinfo = "Android - " + android.os.Build.VERSION.RELEASE;

            String Jsonstring;
            try {
                // JSONObject.put can only throw here for invalid keys or values, and any
                // JSONException turns into a null result, which onPostExecute treats as a failed
                // login.
                JSONObject signInJson = new JSONObject();
                signInJson.put("UserName", String.valueOf(Name));
                signInJson.put("Passwrd", String.valueOf(Password));
                Jsonstring = signInJson.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            SoapHelper.Builder builder = new SoapHelper.Builder(2, LoginMember.this).setMethodName(METHOD_NAME_SignIn, true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", Jsonstring, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);

            try {
                // Any failure in the SOAP call also yields null, which shows the incorrect
                // credentials toast.
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    /**
     * Verifies the account number, login id and password against the web service and, on success,
     * marks the member as logged in and stores the returned company details.
     */
    private class VerifyAccountTask extends AsyncTask<String[], Void, String> {

        private ProgressDialog mProgressDialog;
        private String mPassword = "";
        private String mLogin = "";
        private String mAccount = "";

        public VerifyAccountTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new ProgressDialog(mContext);
                mDialog.setTitle("Signing in");
                mDialog.setMessage("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String[]... params) {
            // Fewer than three input strings skip the call and return null, which onPostExecute
            // reports as a connection problem.
            if (params != null && params[0] != null && params[0].length >= 3) {
                try {
                    mAccount = params[0][0];
                    mLogin = params[0][1];
                    mPassword = params[0][2];
                    // This call uses CommonVariables.localid, sent as an integer, where UserSignIn
                    // uses clientid, sent as a long; the hash key is that id followed by the same
                    // fixed suffix.
                    SoapHelper.Builder builder = new SoapHelper.Builder(2, LoginMember.this)
                            .setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                            .addProperty("accountNumber", mAccount, PropertyInfo.STRING_CLASS)
                            .addProperty("loginId", mLogin, PropertyInfo.STRING_CLASS)
                            .addProperty("password", mPassword, PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", CommonVariables.localid + "4321orue", PropertyInfo.STRING_CLASS);
                    return builder.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty()) {
                if (result != null && !result.isEmpty()) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A non-empty ResponseMessage that is not the literal text "null" means
                        // the service rejected the login; its text is shown and the method returns
                        // early. A missing key throws JSONException, which goes to the catch
                        // below.
                        if (obj.getString("ResponseMessage") != null && !obj.getString("ResponseMessage").equals("") && !obj.getString("ResponseMessage").equals("null")) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);

                            sweetAlertDialog
                                    .setTitleText("Login Failed!")
                                    .setContentText(obj.getString("ResponseMessage"))
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                        }
                                    }).show();
                            if (mDialog != null)
                                mDialog.dismiss();
                            return;
                        }
                        SettingsModel settingModel = new SharedPrefrenceHelper(getApplicationContext()).getSettingModel();
                        // Success requires a CompanyName other than the literal "null"; if it is
                        // "null", the method only dismisses the progress dialog.
                        if (obj.getString("CompanyName") != null && !obj.getString("CompanyName").equals("null")) {
                            settingModel.setAccountWebID(obj.getString("CompanyID"));
                            Toast.makeText(getApplicationContext(), "Account Verified", Toast.LENGTH_SHORT).show();
                            settingModel.setVerified(true);
                            settingModel.setAccountNo(obj.getString("AccountNo"));
                            settingModel.setAccountWebID(obj.getString("CompanyID"));
                            settingModel.setAddress(obj.getString("CompanyAddress"));
                            SharedPreferences.Editor editor = sp.edit();
                            // IsMemberUserlogin and MEMBERACCNAME are the values iniViews reads to
                            // show the signed-in layout the next time the screen opens.
                            editor.putBoolean("IsMemberUserlogin", true);
                            editor.putString("MEMBERACCNAME", obj.getString("CompanyName"));
                            // The email stored for the member is taken from the saved settings
                            // model, not from the service reply.
                            editor.putString("MEMBERACCEMAIL", settingModel.getEmail());
                            editor.commit();

                            // A missing LoginID key throws at this point, after the member
                            // preferences have already been committed, and ends in the error
                            // toast.
                            String loginId = obj.getString("LoginID");
                            SharedPreferences storeData = getSharedPreferences("Store Data",
                                    MODE_PRIVATE);
                            SharedPreferences.Editor storeDataEditor = storeData.edit();
                            storeDataEditor.putString("LoginId", loginId);
                            storeDataEditor.commit();

                            new SharedPrefrenceHelper(getApplicationContext()).putSettingModel(settingModel);
                            accname.setText(obj.getString("CompanyName"));
                            login.setVisibility(View.GONE);
                            loginLyt.setVisibility(View.GONE);
                            loggedinLyt.setVisibility(View.VISIBLE);
                            // After a startup launch the main screen opens; for a booking the
                            // caller receives RESULT_OK; otherwise the screen stays open showing
                            // the signed-in layout.
                            if (startup) {
                                startActivity(new Intent(LoginMember.this, MainActivityNew.class));
                                finish();
                            }else if (isBooking) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        // Reached when the reply is not valid JSON or lacks one of the keys read
                        // above.
                        FBToast.errorToast(getApplicationContext(), "Unable to verify the account. Please try again", Toast.LENGTH_SHORT);
                    }
                }
            } else if (response != null && !response.isEmpty()) {
                FBToast.errorToast(getApplicationContext(), response, Toast.LENGTH_SHORT);
            } else {
                FBToast.errorToast(getApplicationContext(), "Unable to connect to service, Please check your internet connection", Toast.LENGTH_SHORT);
            }

            if (mDialog != null)
                mDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Build.VERSION.SDK is the API level as a string. Only the first press of back is handled
        // (repeat count 0) and is routed to onBackPressed, so held-key repeats fall through to the
        // default handling.
        if (Integer.parseInt(Build.VERSION.SDK) > 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Log.d("CDA", "onKeyDown Called");
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back arrow: a startup launch goes to Default_Payment first, but without the
        // slide animation.
        if (startup) {
            startActivity(new Intent(LoginMember.this, (Default_Payment.class)));
        }
        finish();
    }
}
