/*
 * Lets the user link a customer account by entering an account number, login ID and password,
 * which are checked with the VerifyAccount SOAP call. onClick validates the form and starts
 * VerifyAccountTask. The task shows a progress dialog and sends the call off the main thread. On
 * success it writes the account details into the stored settings model with payment type
 * "Account". Failures are reported in a toast, showing either the server's text or a connection
 * message.
 */
package base.miscactivities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import base.CommonVariables;
import base.CommonVariables.FontType;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import com.eurosofttech.kingscars.R;
import com.support.parser.SoapHelper;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

public class ManageAccount extends DialogFragment implements OnClickListener {
    /**
     * SOAP method called by VerifyAccountTask.
     */
    private static final String METHOD_NAME = "VerifyAccount";
    public static final String ACCOUNT = "Account";
    public static final String CASH = "Cash";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    /**
     * Applies the bold font to the three inputs and wires the Done and back buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.account_manage_activity, container, false);
        CommonVariables.setFont(getActivity(), ret.findViewById(R.id.txtAccountNumber), FontType.Bold);
        CommonVariables.setFont(getActivity(), ret.findViewById(R.id.txtLoginId), FontType.Bold);
        CommonVariables.setFont(getActivity(), ret.findViewById(R.id.txtPassword), FontType.Bold);
        ret.findViewById(R.id.btnDone).setOnClickListener(this);
        ret.findViewById(R.id.imgBack).setOnClickListener(this);
        return ret;

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDone) {
            String accountNo = ((TextView) getView().findViewById(R.id.txtAccountNumber)).getText().toString();
            String loginID = ((TextView) getView().findViewById(R.id.txtLoginId)).getText().toString();
            String password = ((TextView) getView().findViewById(R.id.txtPassword)).getText().toString();
            // Any empty field stops here with a toast, and no request is made.
            if (accountNo.equals("") || loginID.equals("") || password.equals("")) {
                Toast.makeText(getActivity(), "All fields are required", Toast.LENGTH_SHORT).show();
            } else {
                // The three values travel as one array, which doInBackground reads back as
                // params[0].
                new VerifyAccountTask().execute(new String[]{accountNo, loginID, password});
            }
        } else if (v.getId() == R.id.imgBack) {
            dismiss();
        }
    }

    /**
     * Runs the check on a background thread. doInBackground fills the credential fields, and
     * onPostExecute reuses them.
     */
    private class VerifyAccountTask extends AsyncTask<String[], Void, String> {
        private ProgressDialog mProgressDialog;
        private String mPassword = "", mLogin = "", mAccount = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure while showing the dialog is only logged; onPostExecute checks
            // mProgressDialog for null before dismissing it.
            try {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("Verifying Account");
                mProgressDialog.setMessage("Verifynig..");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A verified account comes back as "Account,<webId>"; anything else is an error message
            if (result != null && result.startsWith("Account,")) {
                // For "Account,1234" the split gives ["Account","1234"], so 1234 becomes the web
                // ID and the account is saved as verified. For "Account," the split drops the
                // trailing empty part, leaving length 1, so nothing is saved and no toast appears.
                String[] resultArr = result.split(",");
                if (resultArr != null) {
                    if (resultArr[0].equals("Account")) {
                        SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
                        SettingsModel settingsModel = helper.getSettingModel();
                        if (resultArr.length > 1) {
                            settingsModel.setAccountWebID(resultArr[1]);
                            Toast.makeText(getActivity(), "Account Verified", Toast.LENGTH_SHORT).show();
                            settingsModel.setVerified(true);
                            settingsModel.setAccountNo(mAccount);
                            settingsModel.setLoginID(mLogin);
                            settingsModel.setPassword(mPassword);
                            settingsModel.setPaymentType("Account");
                            SharedPrefrenceHelper sharedPrefrenceHelper = new SharedPrefrenceHelper(getActivity());
                            sharedPrefrenceHelper.putSettingModel(settingsModel);
                        }
                    }
                }
            } else if (result != null && !result.isEmpty()) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Unable to connect to service, Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
            // The progress dialog is closed after every outcome.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }

        @Override
        protected String doInBackground(String[]... params) {
            // Needs at least three values in the first array; otherwise null is returned and
            // reported as a connection failure.
            if (params != null && params[0] != null && params[0].length >= 3) {
                try {
                    mAccount = params[0][0];
                    mLogin = params[0][1];
                    mPassword = params[0][2];
                    // hashKey is the plain concatenation of client id, account, login and
                    // password; for example, id 5 with "A1", "bob" and "pw" gives "5A1bobpw". The
                    // response text goes to onPostExecute unchanged.
                    return new SoapHelper.Builder(2, getActivity())
                            .setMethodName(METHOD_NAME, true)
                            .addProperty("defaultClientId", CommonVariables.localid, PropertyInfo.INTEGER_CLASS)
                            .addProperty("accountNumber", mAccount, PropertyInfo.STRING_CLASS)
                            .addProperty("loginId", mLogin, PropertyInfo.STRING_CLASS)
                            .addProperty("password", mPassword, PropertyInfo.STRING_CLASS)
                            .addProperty("hashKey", CommonVariables.localid + mAccount + mLogin + mPassword, PropertyInfo.STRING_CLASS)
                    .getResponse();
                } catch (IOException | XmlPullParserException e) {
                    // Network and parse errors are logged, then fall through to the null return.
                    e.printStackTrace();
                }
            }
            return null;
        }

    }
}
