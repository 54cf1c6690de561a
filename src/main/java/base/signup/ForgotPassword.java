/*
 * Lets a user ask for a password reset by e-mail. The keyboard's done action and the reset button
 * apply the same check, which needs an "@" in the typed text before a background request starts.
 * The back image and the login link both open Login with a swipe animation and close this screen.
 * The request task reads the address and shows a blocking progress dialog on the main thread. It
 * then sends the address inside a JSON string through a SOAP call off the main thread, parses the
 * reply and shows an error dialog or a toast. The progress dialog field is shared between the task
 * and onStop, which closes it when the screen stops.
 */
package base.signup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ForgotPassword extends AppCompatActivity {
    EditText edEmail;
    Button forgotBtn;
    TextView loginBtn;
    /**
     * Progress dialog of the latest request: null until the first request starts, set in
     * onPreExecute, and closed by onStop or at the end of onPostExecute.
     */
    SweetAlertDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_forgot_pass);

        // Keeps the soft keyboard open on entry, so the e-mail field can be typed into at once
        // after it takes focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        edEmail =findViewById(R.id.edEmail);
        edEmail.requestFocus();

        edEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action sends a request; returning false leaves the action
                // unconsumed, so the framework's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The check only looks for an "@", so "a@" passes, while "user.example.com" is
                    // rejected with a toast.
                    if( edEmail.getText().toString() !=null && edEmail.getText().toString().contains("@")) {
                        new UserForgetPassword().execute();
                    }
                    else {
                        Toast.makeText(ForgotPassword.this, "Please Enter Email.", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is started before this screen finishes, so pressing back from Login does
                // not return here.
                startActivity(new Intent(ForgotPassword.this,Login.class));
                Animatoo.animateSwipeRight(ForgotPassword.this);
                finish();
            }
        });

        forgotBtn = findViewById(R.id.forgotBtn);
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as the keyboard's done action; while a request runs, its
                // non-cancelable progress dialog blocks further taps.
                if( edEmail.getText().toString() !=null && edEmail.getText().toString().contains("@")) {
                    new UserForgetPassword().execute();
                }
                else {
                    Toast.makeText(ForgotPassword.this, "Please Enter Email.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ForgotPassword.this, Login.class));
                Animatoo.animateSwipeRight(ForgotPassword.this);
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen finishes whenever it is no longer visible, so returning to the app never
        // lands back on it; leaving goes through Login. A request still running shows nothing more.
        if (mDialog != null)
            mDialog.dismiss();
        finish();
    }

    /**
     * The arguments given to execute are ignored; the address comes from the field, read in
     * onPreExecute on the main thread before doInBackground runs.
     */
    public class UserForgetPassword extends AsyncTask<String[], Void, String> {
        String METHOD_NAME_Forget = "ForgetPasswordAppUser";

        String email = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                email = edEmail.getText().toString().trim();


                mDialog = new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Details");
                mDialog.setContentText("Please wait..");
                // Not cancelable, so the user cannot start a second request by dismissing the
                // progress dialog; it is closed at the end of onPostExecute, or when the screen stops.
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception e) {
                // If building the dialog throws, the request still runs, and mDialog keeps
                // whatever value it had before.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen finished at onStop, which closed the progress dialog
            if (isFinishing())
                return;
            // A null result means the SOAP call threw in doInBackground.
            if(result!=null){

                try {

                    // Expects a JSON object with a boolean HasError plus Message on error or Data
                    // on success; a missing key or malformed reply throws and is reported below.
                    JSONObject myjson =new  JSONObject(result);
                    boolean error = myjson.getBoolean("HasError");
                    if(error){
                        String error_msg = myjson.getString("Message");
                        // Each "Invalid" in the server text is replaced, so "Invalid email" is
                        // shown as "Unregistered email".
                        error_msg = error_msg.replace("Invalid","Unregistered");
                        new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Unable to get details")
                                .setContentText(error_msg)
                                .setConfirmText("OK")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        // Only the alert closes; the screen stays open for another
                                        // attempt.
                                        dialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }
                                }).show();
                    } else {

                        // getString throws when Data is absent, so such a reply ends in the catch
                        // below and shows the connection message.
                        String data = myjson.getString("Data");
                        if (data != null){
                            try {
                                // On success the field is cleared and the server's Data text is
                                // shown as a success toast.
                                edEmail.setText("");
                                FBToast.successToast(ForgotPassword.this, data, Toast.LENGTH_SHORT);
                            }
                            catch (Exception err){
                                err.printStackTrace();
                            }

                        } else{
                            data = data.split(">>")[1];
                            FBToast.errorToast(ForgotPassword.this, data, Toast.LENGTH_SHORT);
                        }
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    // A malformed or incomplete reply is reported with the same connection message
                    // as a failed call.
                    FBToast.errorToast(ForgotPassword.this, "Check your internet connection and try again!", Toast.LENGTH_SHORT);
                }


            } else {
                FBToast.errorToast(ForgotPassword.this, "Check your internet connection and try again!", Toast.LENGTH_SHORT);
            }

            // Runs on every path of an open screen, including a parse failure, so the progress
            // dialog never stays on screen.
            if(mDialog!=null)
                mDialog.dismiss();
        }
        String deviceinfo = null;
        @Override
        protected String doInBackground(String[]... params) {
            // With release 13 this reads "Android - 13".
            deviceinfo = "Android - "+ Build.VERSION.RELEASE ;
            // the e-mail is quoted and escaped so it cannot break out of the JSON value
            String senddata ="{PhoneNo:\"\",UniqueId:\"\",DeviceInfo:\"\",UserName:\"\",SubCompanyId:\"33\",Email:"+JSONObject.quote(email)+",Passwrd:\"\",Address:\"\",Telephone:\"\",SendSMS:\"\"}";
            // The builder carries the client id as a long, the JSON string, and a uniqueValue made
            // of the client id followed by a fixed suffix.
            SoapHelper.Builder builder = new SoapHelper.Builder(2, ForgotPassword.this).setMethodName(METHOD_NAME_Forget,true)
                    .addProperty("defaultClientId",CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString",senddata, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue",CommonVariables.clientid+"4321orue", PropertyInfo.STRING_CLASS);
            try{
                // getResponse makes the network call on this background thread; any exception
                // returns null, which onPostExecute reports as a connection problem.
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
