/*
 * Collects a lost item's name and description for a booking passed in the launching intent and
 * sends them to a SOAP service. onCreate binds the views, shows the booking reference and, when
 * the send button is pressed, checks both fields before starting SendMissingItemDetails. That task
 * shows a progress dialog, builds a JSON payload from the booking and the typed text in the
 * background, then shows an error or success toast, closing the screen on success.
 */
package base.miscactivities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.miscutilities.BookingDetailsModel;
import base.signup.Login;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class MissingProperty extends AppCompatActivity {

    EditText missingTitle,missingDetails;
    TextView bookingRef;
    Button forgotBtn;
    BookingDetailsModel mBookingDetails;
    SweetAlertDialog mDialog;
    TextView loginBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lost_property);
        // Forces the soft keyboard open on entry; together with the title field taking focus
        // below, the user can type straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        missingTitle=(EditText)findViewById(R.id.missingTitle);
        missingDetails=(EditText)findViewById(R.id.missingdesc);
        bookingRef=(TextView)findViewById(R.id.bookingRef);
        missingTitle.requestFocus();
        // The booking must arrive under the "keyReviewBundle" extra; it is dereferenced on the
        // next line, so an intent without it makes the screen fail on start.
        mBookingDetails=(BookingDetailsModel)getIntent().getSerializableExtra("keyReviewBundle");
        bookingRef.setText("Ref : "+mBookingDetails.getRefrenceNo());
        ImageView back=(ImageView)findViewById(R.id.imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        forgotBtn=(Button)findViewById(R.id.forgotBtn);

        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is checked first, then the details, so with both empty only the
                // item-name message appears; text made only of spaces passes because isEmpty does
                // not trim.
                if(missingTitle.getText().toString()!=null&&!missingTitle.getText().toString().isEmpty())
                {
                    if(missingDetails.getText().toString()!=null&&!missingDetails.getText().toString().isEmpty())
                    {
                        // A new task object is created on each press, since an AsyncTask instance
                        // can be executed only once.
                        SendMissingItemDetails sendMissingItemDetails=new SendMissingItemDetails();
                        sendMissingItemDetails.execute();
                    }
                    else {
                        Toast.makeText(MissingProperty.this,"Please enter details of lost item.",Toast.LENGTH_SHORT).show();

                    }
                }
                else {
                    Toast.makeText(MissingProperty.this,"Please enter lost item name.",Toast.LENGTH_SHORT).show();

                }

            }
        });
        loginBtn=(TextView)findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen with a swipe animation and finishes this one so that back
                // does not return here.
                startActivity(new Intent(MissingProperty.this, Login.class));
                Animatoo.animateSwipeRight(MissingProperty.this);
                finish();
            }
        });

    }
    @Override
    protected void onStop() {
        // Finishing on stop means that leaving the screen for any reason discards it along with
        // the text entered so far.
        super.onStop();
        finish();
    }

    /**
     * Runs the submission: the progress dialog on the main thread, the request built and sent in
     * the background, and the reply handled back on the main thread; params are not used.
     */
    private class SendMissingItemDetails extends AsyncTask<String, Void, String> {

        private String METHOD_NAME = "LostProperty";
        private String METHOD_NAME_ALL = "SaveCustomerReviews";

        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String Booking_information = "jsonString";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private SweetAlertDialog mDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new SweetAlertDialog(MissingProperty.this, SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Sending Details");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();

            }catch (Exception e){e.printStackTrace();}
        }
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null or empty response, which doInBackground returns when the call throws, shows
            // no message; only the dialog is dismissed.
            if (response != null && !response.isEmpty()) {
                try {
                    // The reply is read as a JSON object with a boolean HasError and, on error, a
                    // Message; parsing exceptions are swallowed, so a malformed reply also ends
                    // without a message.
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("HasError"))
                    {
                        FBToast.errorToast(MissingProperty.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT);
                    }
                    else {
                        FBToast.successToast(MissingProperty.this, "Details sent successfully", Toast.LENGTH_SHORT);
                        finish();
                    }

                } catch (Exception e) {
                }
            }
            // Dismissal sits after the parsing, so it runs on every outcome of onPostExecute,
            // including success, where finish has already been called.
            if (mDialog != null) {
                mDialog.dismiss();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            // The device's ANDROID_ID identifies the sender in the payload.
            String android_uuid = Settings.Secure.getString(MissingProperty.this.getContentResolver(), Settings.Secure.ANDROID_ID);

            ShareTracking sharetracking = new ShareTracking();
            sharetracking.defaultClientId = (int)CommonVariables.clientid;
            // uniqueValue uses CommonVariables.clientid in its own string form, not the int cast
            // applied to defaultClientId, followed by the hash-key constant.
            sharetracking.uniqueValue = CommonVariables.clientid + HASHKEY_VALUE;
            sharetracking.UniqueId = android_uuid;
            sharetracking.DeviceInfo = "Android";
            sharetracking.JobId = mBookingDetails.getRefrenceNo();
            sharetracking.LostTitle=missingTitle.getText().toString();
            sharetracking.LostDescription=missingDetails.getText().toString();

            Gson gson = new Gson();
            // Gson serialises the object's fields under their own names, so the field names set
            // above become the JSON keys sent as the jsonString property.
            String jsonString = gson.toJson(sharetracking);

            SoapHelper.Builder builder = new SoapHelper.Builder(2, MissingProperty.this);
            builder.setMethodName(METHOD_NAME, true).addProperty(Booking_information, jsonString, PropertyInfo.STRING_CLASS);

            try {
                // Any exception from the call is logged and turned into a null result, which
                // onPostExecute treats as no response.
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;

        }

    }
}
