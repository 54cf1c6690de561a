/*
 * Runs the sign-up screen: it fills in a form of names, either an email field or a mobile number
 * field, and a password, then checks the input and sends it to a booking service. The view setup
 * wires the form and a terms line built from a stored preference, and it copies any values passed
 * in the launching Intent into the fields. Both the sign-up button and the keyboard's Done action
 * run the same checks, store the values in shared fields and start an AsyncTask that makes a SOAP
 * call off the main thread. On success it saves the name, email and mobile in the settings model
 * and moves on to EnterMobile. A second path sends a socket message and reports back through a
 * Handler, which opens AuthorizeCode or Login.
 */
package base.signup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * The String fields hold the values taken from the form on submit; the background task, the socket
 * thread and the Handler read them later, so they must be set before any of those run.
 */
public class CreatAccount extends AppCompatActivity {

    SharedPreferences sp;
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
    TextView errName, errLastName, errMobile, errCpass, errPass, errEmail;
    EditText edFullName, edEmail, edSetPassword, edConfirmPassword, edLastName;
    RelativeLayout mobileLyt, emailLyt;
    String deviceid, deviceinfo, varificationip;
    /**
     * Port used with the host set in requestappverification when opening the socket.
     */
    int REDIRECTED_SERVERPORT = 1101;
    String response, FullName, Password, MobileNo, Email, ConfirmPassword, ValidationCode, LastName;
    IntlPhoneInput phoneInput;
    /**
     * Passed to SoapHelper.Builder in doInBackground as the Activity the request is built with.
     */
    Activity context = this;

    private TextView termsCond, termsLast, terms;

    String SOAP_ACTION = "http://tempuri.org/GetRegistrationInfo";
    String NAMESPACE = "http://tempuri.org/";
    String METHOD_NAME = "GetRegistrationInfo";
    String URL = "http://bookingservice.example/Service1.asmx?";

    /**
     * Written by the socket thread, which reads a single reply line from it.
     */
    BufferedReader socketReadStream = null;

    private DatabaseOperations mDatabaseOperations;
    private DatabaseHelper mDatabaseHelper;
    LinearLayout btnsigup;
    Context mContext =this;
    ProgressDialog pdLoading;
    private LinearLayout loginLyt;

    /**
     * Method name handed to SoapHelper for the sign-up request.
     */
    String METHOD_NAME_SignUp = "ValidateAppUser";


    /**
     * Must run after setContentView, because every findViewById here depends on the inflated
     * create_account layout; listeners that read fields assigned further down only run on user
     * input, after this method has finished.
     */
    public void iniViews() {

        phoneInput = findViewById(R.id.my_phone_input);
        phoneInput.setTextColor(getResources().getColor(com.craftman.cardform.R.color.app_black));
        phoneInput.setHintColor(getResources().getColor(R.color.edit_field_mobile_hint_text_color));
        phoneInput.getInputText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Error labels are only made visible by the submit checks; typing any character
                // hides the matching label again.
                if (s.toString().length() > 0) {
                    errMobile.setVisibility(View.INVISIBLE);
                }
            }
        });
        btnsigup = findViewById(R.id.bottomLyt);


        edEmail = findViewById(R.id.edEmail);
        errLastName =findViewById(R.id.LerrName);
        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    errEmail.setVisibility(View.INVISIBLE);
                }
            }
        });
        terms = (TextView) findViewById(R.id.terms);
        termsCond = (TextView) findViewById(R.id.termsCond);
        termsLast = (TextView) findViewById(R.id.termsCond1);
        termsCond.setPaintFlags(termsCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        edLastName = findViewById(R.id.edLastName);
        edLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    errLastName.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Later code in this method reads the TermsAndConditions and verificationCodeType settings
        // from these default preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The terms row is hidden when the setting is empty, has no "http" anywhere in it, or is
        // the text "null"; only a value that passes all three checks is split below.
        if (sp.getString("TermsAndConditions", "").equals("")
                || !sp.getString("TermsAndConditions", "").toLowerCase().contains("http")
                || sp.getString("TermsAndConditions", "").toLowerCase().equals("null")) {
            ((LinearLayout) findViewById(R.id.termsLyt)).setVisibility(View.GONE);

        } else {
            // Stored as "full text|link text|url"
            String termsAndConditions = sp.getString("TermsAndConditions", "");
            // The value must split into at least three pipe-separated parts, since strings[2] is
            // read directly and this block is not inside a try.
            String[] strings = termsAndConditions.split("\\|");
            final String finalUrl = strings[2];
            termsCond.setText(strings[1]);

            // Link text at the start, e.g. "Terms apply to all trips|Terms|url": terms shows
            // "Terms" underlined and clickable, termsCond shows " apply to all trips", and
            // termsLast is hidden.
            if (strings[0].startsWith(strings[1])) {
                terms.setText(strings[1]);
                terms.setPaintFlags(termsCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                termsCond.setText(strings[0].replace(strings[1], ""));
                terms.setTextColor(getResources().getColor(cn.pedant.SweetAlert.R.color.app_border));
                termsLast.setVisibility(View.GONE);
                terms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A URL that is empty or lacks "http" does nothing on tap; otherwise
                            // it opens in whatever app handles ACTION_VIEW, and any failure to
                            // start it is caught and printed.
                            if (finalUrl.equals("") || !finalUrl.toLowerCase().contains("http")) {

                            } else {
                                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                startActivity(browser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (strings[0].endsWith(strings[1])) {
                // Link text at the end, e.g. "You accept our Terms of Use|Terms of Use|url": terms
                // shows "You accept our " and termsCond shows the underlined, clickable "Terms of
                // Use".
                termsCond.setText(strings[1]);
                termsCond.setPaintFlags(termsCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                terms.setText(strings[0].replace(strings[1], ""));
                termsLast.setVisibility(View.GONE);

                termsCond.setTextColor(getResources().getColor(cn.pedant.SweetAlert.R.color.app_border));
                termsCond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            if (finalUrl.equals("") || !finalUrl.toLowerCase().contains("http")) {

                            } else {
                                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                startActivity(browser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
            } else {
                // Link text in the middle, e.g. "Accept the Terms before booking": Pattern.quote
                // makes the link text a literal so characters like "." or "(" are not read as
                // regex, giving ["Accept the ", " before booking"] around the underlined
                // termsCond.
                String[] twoParts = strings[0].split(Pattern.quote(strings[1]));
                termsCond.setText(strings[1]);
                termsCond.setPaintFlags(termsCond.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                terms.setText(twoParts[0]);
                termsLast.setVisibility(View.VISIBLE);
                // String.split drops trailing empty strings, so the length check keeps a missing
                // second part from throwing.
                termsLast.setText(twoParts.length > 1 ? twoParts[1] : "");

                termsCond.setTextColor(getResources().getColor(cn.pedant.SweetAlert.R.color.app_border));
                termsCond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (finalUrl.equals("") || !finalUrl.toLowerCase().contains("http")) {

                            } else {
                                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                                startActivity(browser);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                });
            }
        }
        mobileLyt = (RelativeLayout) findViewById(R.id.mobileLyt);
        emailLyt = (RelativeLayout) findViewById(R.id.emaillyt);

        // Type "1" shows the email field, anything else the mobile number field
        if (sp.getString("verificationCodeType", "1").equals("1")) {
            // With type "1" the email field is shown and this flag is false; any other value shows
            // the mobile field and sets it true. Both submit paths and doInBackground branch on
            // this flag.
            isEmailVerification = false;
            mobileLyt.setVisibility(View.GONE);
            emailLyt.setVisibility(View.VISIBLE);

        } else {
            isEmailVerification = true;
            mobileLyt.setVisibility(View.VISIBLE);
            emailLyt.setVisibility(View.GONE);

        }
        edSetPassword = findViewById(R.id.edSetPassword);
        edSetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    errPass.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Pressing Done on the password keyboard runs the same checks and task as the sign-up
        // button in ButtonClickListner, so a change to one copy of the checks has to be made in
        // the other as well.
        edSetPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        // The ANDROID_ID is looked up only once and then kept for later submits,
                        // the socket message and the SOAP body.
                        if (deviceid == null || deviceid.equals("")) {
                            deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }
                        FullName = edFullName.getText().toString();
                        LastName = edLastName.getText().toString();

                        Email = edEmail.getText().toString().trim();
                        boolean errorFlag = true;
                        // Only the visible field is checked: email when the email layout is shown,
                        // mobile when the mobile layout is shown.
                        if (!isEmailVerification) {
                            if (Email.equals("")) {
                                errEmail.setText("Email required");
                                errEmail.setVisibility(View.VISIBLE);
                                errorFlag = false;
                            } else if (!validate(Email)) {
                                errEmail.setText("Email Not Valid");
                                errEmail.setVisibility(View.VISIBLE);
                                errorFlag = false;
                            }
                        } else {
                            if (phoneInput.getError() != null)
                                MobileNo = phoneInput.getError().toString();
                            if (phoneInput.getNumber() == null) {
                                errMobile.setText("Mobile Number Required");
                                errMobile.setVisibility(View.VISIBLE);
                                errorFlag = false;
                            } else {
                                // Every "+44" in the text becomes "0", so "+447123456789" is
                                // stored as "07123456789".
                                MobileNo = phoneInput.getText().toString().replace("+44", "0");

                                if (!phoneInput.isValid()) {
                                    errMobile.setText("Invalid Mobile Number");
                                    errMobile.setVisibility(View.VISIBLE);
                                    errorFlag = false;
                                }
                            }
                        }
                        // The password is only checked for being non-empty; the confirm field
                        // plays no part in these checks.
                        if (edSetPassword.getText().toString().equals(""))
                        {errPass.setVisibility(View.VISIBLE);
                            errorFlag = false;}

                        Password = edSetPassword.getText().toString();

                        if (FullName.equals(""))
                        {errName.setVisibility(View.VISIBLE);
                            errorFlag = false;}
                        if (LastName.equals(""))
                        {errLastName.setVisibility(View.VISIBLE);
                            errorFlag = false;}

                        // Every check runs before this test, so all failing fields show their
                        // labels together, and the task starts only when none failed.
                        if (errorFlag) {

                            new UserSignUp().execute();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false leaves the action unconsumed, so the system still applies its
                // default handling for it.
                return false;
            }
        });
        edConfirmPassword = findViewById(R.id.edConfirmPassword);
        edConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm error label is hidden whenever both password fields hold the same
                // text, including when both are empty.
                if (s.toString().length() > 0 && edSetPassword.getText().toString().equals(s.toString())) {
                    errCpass.setVisibility(View.INVISIBLE);

                } else if (edSetPassword.getText().toString().equals(s.toString())) {
                    errCpass.setVisibility(View.INVISIBLE);

                }


            }
        });
        edFullName = findViewById(R.id.edFullName);
        edFullName.setFocusableInTouchMode(true);
        edFullName.requestFocus();
        // setHeight takes pixels, so both name fields are fixed at 100 px whatever the screen
        // density.
        edFullName.setHeight(100);
        edLastName.setHeight(100);
        edFullName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next on the first-name keyboard moves focus to the last-name field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    edLastName.requestFocus();

                }
                return false;
            }
        });
        edFullName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    errName.setVisibility(View.INVISIBLE);
                }
            }
        });
        // These labels are found after the text watchers above are registered; that is fine
        // because the watchers only read the fields when text changes, which happens after this
        // method has finished.
        errName = (TextView) findViewById(R.id.errName);
        errEmail = (TextView) findViewById(R.id.errEmail_);
        errPass = (TextView) findViewById(R.id.errpass__);
        errCpass = (TextView) findViewById(R.id.errCpass_);
        errMobile = (TextView) findViewById(R.id.errMobile_);

        // The Handler dismisses pdLoading on each of its messages.
        pdLoading = new ProgressDialog(this);
        loginLyt = (LinearLayout) findViewById(R.id.lyt_login);
        // Each listener keeps the view it was built with, and onClick switches on that view's id.
        loginLyt.setOnClickListener(new ButtonClickListner(loginLyt));

        btnsigup.setOnClickListener(new ButtonClickListner(btnsigup));

        // Extras under the same keys this class puts when starting AuthorizeCode and EnterMobile
        // fill in the form; a missing key leaves its field as it is.
        try {
            if (getIntent() != null && getIntent().hasExtra("Name")) {
                edFullName.setText(getIntent().getStringExtra("Name"));
            }
            if (getIntent() != null && getIntent().hasExtra("LName")) {
                edLastName.setText(getIntent().getStringExtra("LName"));
            }
            if (getIntent() != null && getIntent().hasExtra("MobileNo")) {
                // Setting the phone input's inner EditText also fires its text watcher, which
                // hides errMobile.
                phoneInput.getInputText().setText(getIntent().getStringExtra("MobileNo"));
            }
            if (getIntent() != null && getIntent().hasExtra("Email")) {
                edEmail.setText(getIntent().getStringExtra("Email"));
            }
            if (getIntent() != null && getIntent().hasExtra("Password")) {
                edSetPassword.setText(getIntent().getStringExtra("Password"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Stops the activity from closing when it is shown as a dialog and the user touches
            // outside it.
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.create_account);
        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        mDatabaseOperations = new DatabaseOperations(mDatabaseHelper);
        // Views are wired last, once the layout and the database helpers exist.
        iniViews();
    }

    /**
     * Starts false, and iniViews sets it from the verificationCodeType preference.
     */
    public boolean isEmailVerification = false;

    /**
     * Back opens Start with a swipe animation and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(mContext, Start.class));
        Animatoo.animateSwipeRight(mContext);
        finish();
    }


    /**
     * Has the public void (View) signature that an android:onClick attribute needs; it does the
     * same as Back but with a slide animation.
     */
    public void goBack(View v) {
        startActivity(new Intent(mContext, Start.class));
        Animatoo.animateSlideRight(mContext);
        finish();
    }

    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    SweetAlertDialog mDialog;
    SettingsModel model;

    /**
     * Sends the form values over a raw socket on a new thread and reports the result to handle: 13
     * for a "true" reply, 14 for any other reply, 1 on any exception. MobileNo, FullName, Email
     * and Password must already be set.
     */
    public void requestappverification() {
        if (deviceid == null || deviceid.equals("")) {
            deviceid = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        // For example, on Android 13 this gives "Android - 13".
        deviceinfo = "Android - " + Build.VERSION.RELEASE;

        Thread socketThread = new Thread() {
            @Override
            public void run() {

                try {
                    varificationip = "dispatch.example";
                    Socket socket = new Socket();
                    // Connecting gives up after 5 seconds, and each read after 20 seconds, which
                    // throws and ends in the catch below.
                    socket.connect(new InetSocketAddress(varificationip, REDIRECTED_SERVERPORT), 5000);
                    // timeout for read operations
                    socket.setSoTimeout(20000);

                    // The message wraps the fields, comma-separated in a fixed order, in braces
                    // between the client id and a suffix; a comma inside any value is not escaped.
                    String sendingStr = "SignupAppUser(" + CommonVariables.clientid + "{" + MobileNo + "," +
                            deviceid + "," + deviceinfo + "," + FullName + "," + Email + "," + Password + " \"SendSMS\":\"0\"}" + CommonVariables.clientid + "YOUR_UNIQUE_SUFFIX)";

                    DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
                    outToServer.write(sendingStr.getBytes());
                    socketReadStream = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Only the first line of the reply is read; if the stream ends first, readLine
                    // returns null and the code that follows throws, so the catch sends 1.
                    String res = socketReadStream.readLine();
                    Log.e("socket result", res);
                    // The stream and socket are closed on both branches before the result is
                    // posted.
                    if (!res.equals("true")) {
                        outToServer.close();
                        socket.close();
                        Message msg = new Message();
                        msg.what = 14;
                        handle.sendMessage(msg);
                    } else {
                        outToServer.close();
                        socket.close();
                        Message msg = new Message();
                        msg.what = 13;
                        handle.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any failure, from connecting to reading, posts 1 so the Handler can close
                    // the progress dialog and show a toast.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 1; //Connection Failed
                    handle.sendMessage(msg);
                }
            }
        };
        socketThread.start();
    }

    //Handler---------------------------------------------------------------------------------
    Handler handle = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds this activity, the
        // main thread, so these branches can touch views; each branch dismisses pdLoading first.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Connection Failed, Please check fields or internet connection", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 2) {
                try {
                    pdLoading.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                // Message 4 stores the account in the local database and opens Login.
                try {
                    pdLoading.dismiss();
                    // A new helper and operations pair is made here instead of reusing the pair
                    // built in onCreate.
                    DatabaseHelper mDatabaseHelper = new DatabaseHelper(getApplicationContext());
                    DatabaseOperations mDatabaseOperations = new DatabaseOperations(mDatabaseHelper);
                    // The first and last names are stored joined by a space, e.g. "Ann" and "Lee"
                    // become "Ann Lee".
                    mDatabaseOperations.INSERTAccount(FullName + " " + LastName, "1",
                            ValidationCode, varificationip, Email, MobileNo, Password);

                    startActivity(new Intent(CreatAccount.this, Login.class));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 3) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "Please Resend Verification Code", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 14) {
                try {
                    pdLoading.dismiss();
                    Toast.makeText(getApplicationContext(), "something went wrong ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 13) {
                // Message 13 opens AuthorizeCode with the entered values and the host name, then
                // closes this screen.
                try {
                    pdLoading.dismiss();
                    // The password is read from the field again just before it is passed on.
                    Password = edSetPassword.getText().toString();
                    startActivity(new Intent(CreatAccount.this, AuthorizeCode.class)
                            .putExtra("MobileNo", MobileNo)
                            .putExtra("Name", FullName)
                            .putExtra("LName", edLastName.getText().toString())
                            .putExtra("Email", Email)
                            .putExtra("Password", Password)
                            .putExtra("ip", varificationip));
                    finish();
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Also used by both submit paths; with the ^ and $ anchors, find() only succeeds when the
     * whole string matches.
     */
    public static boolean validate(final String email) {

        return VALID_EMAIL_ADDRESS_REGEX.matcher(email).find();

    }

    /**
     * Runs the sign-up request on a background thread; onPreExecute and onPostExecute run on the
     * main thread around it.
     */
    @SuppressLint("StaticFieldLeak")
    public class UserSignUp extends AsyncTask<String[], Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The progress dialog cannot be cancelled, so it stays until onPostExecute
                // dismisses it.
                mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Verifying Details");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The result is either the "ignore" marker, a JSON reply, or null or empty when the call
         * failed; the dialog is dismissed on every path.
         */
        protected void onPostExecute(String strFromDoInBg) {

            super.onPostExecute(strFromDoInBg);
            if (strFromDoInBg != null && !strFromDoInBg.isEmpty()) {
                try {
                    // The marker comes from the mobile-field path, which skips the network call,
                    // saves the entered details and goes straight to EnterMobile with the number.
                    if (strFromDoInBg.equals("ignore")) {
                        model = new SharedPrefrenceHelper(mContext).getSettingModel();
                        model.setName(FullName + " " + LastName);
                        model.setEmail(Email);
                        model.setMobile(MobileNo);

                        (new SharedPrefrenceHelper(mContext)).putSettingModel(model);

                        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        varificationip = "dispatch.example";
                        startActivity(new Intent(CreatAccount.this, EnterMobile.class)
                                .putExtra("MobileNo", MobileNo)
                                .putExtra("Name", FullName)
                                .putExtra("LName", LastName)
                                .putExtra("Email", Email)
                                .putExtra("Password", Password)
                                .putExtra("ip", ""));
                        Animatoo.animateSlideLeft(CreatAccount.this);
                        finish();
                        // This early return skips the dismiss at the end of the method, so the
                        // dialog is closed here.
                        if (mDialog != null)
                            mDialog.dismiss();

                        return;
                    }
                    // The reply must contain a boolean HasError; a missing key or text that is not
                    // JSON throws, and the catch shows the connection toast.
                    JSONObject mJsonObject = new JSONObject(strFromDoInBg);
                    boolean HasError = mJsonObject.getBoolean("HasError");
                    if (HasError) {
                        new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Warning!")
                                .setContentText(mJsonObject.getString("Message"))
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog, String content) {

                                    }
                                })
                                .show();
                    } else {
                        // Any Data value that does not start with "false", in any case, counts as
                        // success; the number is not passed on this path, so EnterMobile receives
                        // an empty MobileNo.
                        if (!mJsonObject.getString("Data").toLowerCase().startsWith("false")) {
                            model = new SharedPrefrenceHelper(mContext).getSettingModel();
                            model.setName(FullName + " " + LastName);
                            model.setEmail(Email);
                            model.setMobile(MobileNo);

                            (new SharedPrefrenceHelper(mContext)).putSettingModel(model);
                            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                            varificationip = "dispatch.example";
                            startActivity(new Intent(CreatAccount.this, EnterMobile.class)
                                    .putExtra("MobileNo", "")
                                    .putExtra("Name", FullName)
                                    .putExtra("LName", LastName)
                                    .putExtra("Email", Email)
                                    .putExtra("Password", Password)
                                    .putExtra("ip", ""));
                            Animatoo.animateSlideLeft(CreatAccount.this);
                            finish();
                        } else {
                            // A Data value starting with "false" is reported as an email already
                            // in use.
                            FBToast.errorToast(CreatAccount.this, "Email already exists", Toast.LENGTH_SHORT);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null or empty result, from a failed call, is reported as a connection problem.
                Toast.makeText(mContext, "Problems in getting data. Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            if (mDialog != null)
                mDialog.dismiss();

        }

        /**
         * The varargs parameter is ignored; all input comes from the fields that the submit code
         * set.
         */
        @Override
        protected String doInBackground(String[]... strings) {
            // When the mobile layout is shown, no request is sent and the marker is returned
            // instead.
            if (isEmailVerification) {
                return "ignore";
            }
            deviceinfo = "Android - " + Build.VERSION.RELEASE;
            try {
                // A null MobileNo is sent as "" so that the key is always present; on the email
                // path MobileNo stays null unless an earlier run or the mobile field set it.
                String jsonBody = new JSONObject().put("PhoneNo", MobileNo == null ? "" : MobileNo).put("UniqueId", deviceid)
                        .put("DeviceInfo", deviceinfo).put("UserName", FullName + " " + LastName).put("Email", Email)
                        .put("SubCompanyId", "33").put("Passwrd", Password).put("SendSMS", "0").toString();

                // The client id goes out as a long, and the JSON body and the id plus suffix go
                // out as strings.
                SoapHelper.Builder mSoapHelper = new SoapHelper.Builder(2, context)
                        .setMethodName(METHOD_NAME_SignUp, true)
                        .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("jsonString", jsonBody, PropertyInfo.STRING_CLASS)
                        .addProperty("uniqueValue", CommonVariables.clientid + "YOUR_UNIQUE_SUFFIX", PropertyInfo.STRING_CLASS);
                return mSoapHelper.getResponse();

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Reached only when building the body or making the call threw; onPostExecute treats
            // null as a connection failure.
            return null;
        }
    }
// AsyncTask End-------------------------------------------------------------------


    // Button Click Events-------------------------------------------------------------
    private class ButtonClickListner implements View.OnClickListener {
        /**
         * The view this listener was made for; clicks are routed by its id, not by the clicked
         * view passed to onClick.
         */
        private View view;

        private ButtonClickListner(View v) {
            view = v;
        }

        @Override
        public void onClick(View v) {

            // The sign-up button repeats the keyboard Done checks line for line, apart from the
            // wording "Mobile Number required".
            if (view.getId() == R.id.bottomLyt) {
                try {
                    if (deviceid == null || deviceid.equals("")) {
                        deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }
                    FullName = edFullName.getText().toString();
                    LastName = edLastName.getText().toString();
                    Email = edEmail.getText().toString().trim();
                    boolean errorFlag = true;
                    if (!isEmailVerification) {
                        if (Email.equals("")) {
                            errEmail.setText("Email required");
                            errEmail.setVisibility(View.VISIBLE);
                            errorFlag = false;
                        } else if (!validate(Email)) {
                            errEmail.setText("Email Not Valid");
                            errEmail.setVisibility(View.VISIBLE);
                            errorFlag = false;
                        }
                    } else {
                        if (phoneInput.getError() != null)
                            MobileNo = phoneInput.getError().toString();
                        if (phoneInput.getNumber() == null) {
                            errMobile.setText("Mobile Number required");
                            errMobile.setVisibility(View.VISIBLE);
                            errorFlag = false;
                        } else {
                            MobileNo = phoneInput.getText().toString().replace("+44", "0");
                            if (!phoneInput.isValid()) {
                                errMobile.setText("Invalid Mobile Number");
                                errMobile.setVisibility(View.VISIBLE);
                                errorFlag = false;
                            }
                        }
                    }
                    if (edSetPassword.getText().toString().equals(""))
                    {errPass.setVisibility(View.VISIBLE);
                        errorFlag = false;}

                    Password = edSetPassword.getText().toString();

                    if (FullName.equals(""))
                    {errName.setVisibility(View.VISIBLE);
                        errorFlag = false;}
                    if (LastName.equals(""))
                    {errLastName.setVisibility(View.VISIBLE);
                        errorFlag = false;}
                    // Like the Done path, the request starts only when every check passed;
                    // otherwise the error labels stay visible until the user types into those
                    // fields.
                    if (errorFlag) {

                        new UserSignUp().execute();


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // The login row goes back to Start, the same as pressing Back.
            if (view.getId() == R.id.lyt_login) {
                startActivity(new Intent(mContext, Start.class));
                Animatoo.animateSwipeRight(mContext);
                finish();
            }

        }
    }
    //Button Click Events Ends-----------------------------------------------------------------
}
