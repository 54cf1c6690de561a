/*
 * Lets a signed-in user change their password. The button handler checks the three fields in turn
 * and, if they pass, starts a UserForgetPassword task. That task puts the old and new passwords,
 * stored profile values and device details into one encrypted SOAP call, then shows an error or
 * success dialog. onPreExecute creates the shared mDialog field and onPostExecute dismisses it. A
 * success confirmation closes the screen, and onStop also finishes it whenever it leaves the
 * foreground.
 */
package base.signup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class ResetPassword extends AppCompatActivity {

    /**
     * The current, new and confirmation fields are read on click for validation. doInBackground
     * reads the two password fields again when it runs, rather than using a copy taken at click
     * time.
     */
    EditText edOldPass,edPass,edConfirmPass;

    Button forgotBtn;
    /**
     * The progress dialog is created in onPreExecute and dismissed in onPostExecute. It stays null
     * until a send has shown it.
     */
    SweetAlertDialog mDialog;
    TextView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_reset_pass);
        edOldPass = findViewById(R.id.edSetOldPassword);
        edPass = findViewById(R.id.edSetPassword);
        edConfirmPass = findViewById(R.id.edConfirmPassword);

        ImageView imgBack=findViewById(R.id.imgBack);
        // Back only finishes this screen and opens nothing else.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        forgotBtn = findViewById(R.id.forgotBtn);
        // The checks run in order: current empty, new empty, confirmation empty, then mismatch.
        // The first failure shows its toast and returns, so the user sees one message per tap.
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getText().toString() never yields null, so the null test always passes; only the
                // empty check decides. The new password is sent trimmed, so it is checked trimmed.
                if(edOldPass.getText().toString()!=null && edOldPass.getText().toString().equals("")) {
                    Toast.makeText(ResetPassword.this, "Please Enter Your Current Password.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edPass.getText().toString()!=null && edPass.getText().toString().trim().equals("")) {
                    Toast.makeText(ResetPassword.this, "Please Enter Your New Password.", Toast.LENGTH_SHORT).show();
                    return;
                }

                if(edConfirmPass.getText().toString()!=null && edConfirmPass.getText().toString().equals("")) {
                    Toast.makeText(ResetPassword.this, "Please Confirm Your New Password.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The comparison is made without trimming. New "abc " with confirmation "abc"
                // shows "Password not matched!", even though "abc" is what would be sent. New "abc
                // " with confirmation "abc " passes, and "abc" is sent.
                if(edConfirmPass.getText().toString()!=null && !edConfirmPass.getText().toString().equals("")  && !edConfirmPass.getText().toString().equals(edPass.getText().toString())) {
                    Toast.makeText(ResetPassword.this, "Password not matched!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An AsyncTask instance can run only once, so each tap builds a new one.
                new UserForgetPassword().execute();
            }
        });
        loginBtn = findViewById(R.id.loginBtn);
        // Opens Login with a swipe-right animation and finishes this screen, so back does not
        // return here.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ResetPassword.this,Login.class));
                Animatoo.animateSwipeRight(ResetPassword.this);
                finish();
            }
        });
    }

    /**
     * Runs the change request across threads. onPreExecute shows a non-cancelable progress dialog
     * on the UI thread. doInBackground builds and sends the request off the UI thread.
     * onPostExecute reads the returned JSON string back on the UI thread. The String[] params are
     * never read.
     */
    public class UserForgetPassword extends AsyncTask<String[], Void, String> {
        String METHOD_NAME_Forget = "ChangePasswordAppUser";
        /**
         * Set in doInBackground from the OS release. On a device reporting release 13 it becomes
         * "Android - 13".
         */
        String deviceinfo = null;
        String Name = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If showing the dialog throws, the exception is only printed and the request still
            // runs.
            try {
                mDialog = new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Details");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // mDialog is still null here if onPreExecute failed before assigning it on the first
            // send.
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // doInBackground returns null when building or sending the request throws. That case
            // falls through to the connection toast below.
            if (result != null) {
                try {
                    final JSONObject respnse = new JSONObject(result);

                    // Response shape relied on: boolean HasError, string Message on error, string
                    // Data on success. A missing key throws JSONException, reported below.
                    if (respnse.getBoolean("HasError")) {
                        // Shows the server's Message. Confirm only dismisses the dialog, so the
                        // user stays on this screen and can try again.
                        new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error!").setContentText(respnse.getString("Message")).setConfirmText("OK").showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }

                                    // This second onClick overload belongs to the library's
                                    // listener interface and does nothing here.
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                    }
                                }).show();
                    } else {

                        String data = respnse.getString("Data");
                        if (data != null) {
                            try {
                               // The replacement is case-sensitive and changes every match.
                               // "Password Changed" becomes "Password changed".
                               data = data.replace("Changed", "changed");
                                new SweetAlertDialog(ResetPassword.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Success").setContentText(data).setConfirmText("OK")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                // Confirming success dismisses the dialog and
                                                // finishes the activity, returning to the screen
                                                // that opened it.
                                                sDialog.dismiss();
                                                ResetPassword.this.finish();

                                            }

                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog, String s) {

                                            }
                                        }).show();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }

                } catch (Exception ex) {
                    // A reply that is not JSON, or lacks one of the read keys, ends here with the
                    // same connection toast as a null result.
                    ex.printStackTrace();
                    FBToast.errorToast(ResetPassword.this, "Check your internet connection and try again!",
                            Toast.LENGTH_SHORT);
                }

            } else {

                FBToast.errorToast(ResetPassword.this, "Check your internet connection and try again!",
                        Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected String doInBackground(String[]... params) {
            // The saved settings supply the mobile, name, email and server customer id placed in
            // the payload.
            SettingsModel model = new SharedPrefrenceHelper(ResetPassword.this).getSettingModel();
            deviceinfo = "Android - " + Build.VERSION.RELEASE;
            // The device's ANDROID_ID is sent as UniqueId.
            String uniquedeviceid = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            SoapHelper.Builder builder =null;
            String encpStr =null;
            try {
                // Built as a JSON object, so the values are escaped. Both passwords are trimmed, so
                // leading or trailing spaces are never sent.
                encpStr = SoapHelper.Builder.encryptAndEncode(new JSONObject().put("PhoneNo", model.getMobile()).put("UniqueId", uniquedeviceid).put("DeviceInfo", deviceinfo).put("UserName", model.getName()).put("Email", model.getEmail()).put("Passwrd", edOldPass.getText().toString().trim()).put("CustomerId", model.getUserServerID()).put("SubCompanyId", "33").put("NewPassword", edPass.getText().toString().trim()).put("defaultClientId", String.valueOf(CommonVariables.clientid)).put("uniqueValue", CommonVariables.clientid + "4321orue").put("Address", "").put("Telephone", "").put("SendSMS", "").toString());

                // The encrypted string goes as the single SOAP property "values" to
                // ChangePasswordAppUser. getResponse runs on this worker thread and its string
                // becomes onPostExecute's result.
                builder = new SoapHelper.Builder(2, ResetPassword.this)
                        .setMethodName(METHOD_NAME_Forget, true)
                        .addProperty("values", encpStr, PropertyInfo.STRING_CLASS);
                return builder.getResponse();
            } catch (Exception e) {
                // Any exception while building or sending returns null, which onPostExecute
                // reports with a toast.
                e.printStackTrace();
                return null;
            }

        }
    }


    /**
     * The screen finishes whenever it stops being visible. Returning to it means reopening it, and
     * typed passwords are lost.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }
}
