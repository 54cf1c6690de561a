/*
 * Background task that gets an access token from a subclass's fetchToken and calls Google's OAuth2
 * userinfo service with it. It saves the returned id into the settings model and login flags into
 * default shared preferences. It then builds, on the activity's UI thread, a non-cancelable dialog
 * asking for a mobile number. OK stays disabled until MyTextWatcher sees exactly 11 characters. A
 * valid OK saves the full profile and opens the main activity. The background and UI steps share
 * the id, name, email, mobile, model and dialog fields.
 */
package base.signup.loginwithgoogleservice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import base.mainactivities.MainActivityNew;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.CreatAccount;

import com.eurosofttech.kingscars.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    /**
     * Static, so it holds the raw body of the last successful userinfo reply across all instances.
     * It starts as "No data".
     */
    public static String GOOGLE_USER_DATA = "No data" ;
    SettingsModel model;
    String id,name,email,mobile;
    String userImageUrl;
    SharedPreferences sp;
    protected  int mRequest ;
    protected  CreatAccount mActivity ;

    MaterialEditText inputMobile;
    AlertDialog dialog;
    View promptsView;
    /**
     * Both come from the constructor. The userinfo reply's email is never read, so mEmail becomes
     * the profile email.
     */
    protected String mScope ;
    protected String mEmail ;
    @Override
    protected Void doInBackground(Void... params) {
        try {
            fetchNameFromProfileServer();
        } catch (IOException ex) {
            onError("Following Error occured, please try again. "
                    + ex.getMessage(), ex);
        } catch (JSONException e) {
            onError("Bad response: " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * The base version only logs, and only when an exception is given. The HTTP status errors
     * below pass null, so by default they log nothing.
     */
    protected void onError(String msg, Exception e) {
        if (e != null) {
            Log.e("", "Exception: ", e);
        }
    }

    private void fetchNameFromProfileServer() throws IOException,
            JSONException {
        // The token from the subclass is appended to the query string as it stands.
        String token = fetchToken();
        URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token="
                + token);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the request. 200 reads the body, 401 reports an auth error, and
        // any other code reports its number, all through onError.
        int sc = con.getResponseCode();
        if (sc == HttpURLConnection.HTTP_OK) {
            InputStream is = con.getInputStream();
            GOOGLE_USER_DATA = readResponse(is);
            is.close();
            // Parse failures here are only printed and do not reach onError.
            try {
                final   JSONObject obj = new JSONObject(GOOGLE_USER_DATA);
                model = new SharedPrefrenceHelper(mActivity).getSettingModel();

                // Missing keys leave id or name at their earlier values, null on first use. The UI
                // step then writes those values into the model.
                if(obj.has("id")){
                    id = obj.optString("id");

                    model.setLoginID(id);

                }
                if(obj.has("name")){
                    name = obj.optString("name");

                }
                email = mEmail;

                // Saves the model with only the login id changed. The "Userlogin" and
                // "IsUserlogin" flags are written here, before any number is entered, and again
                // after a valid OK.
                new SharedPrefrenceHelper(mActivity).putSettingModel(model);
                sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                SharedPreferences.Editor ed;
                ed = sp.edit();
                ed.putString("Userlogin", name);
                ed.putBoolean("IsUserlogin", true);
                ed.commit();
                // Builds the mobile-number dialog on the activity's UI thread; its OK button opens
                // the main screen once a valid number is entered.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The model is reloaded on the UI thread, so it includes the save above.
                        // Name and email are set only in memory until a valid OK persists them.
                        model = new SharedPrefrenceHelper(mActivity).getSettingModel();
                        model.setLoginID(id);
                        model.setName(name);
                        model.setEmail(email);
                        LayoutInflater li = LayoutInflater.from(mActivity);
                         // Inflated without a parent. The retry path detaches it from its old
                         // parent before the view is reused.
                         promptsView = li.inflate(R.layout.enter_mobile_number_popup, null);
                         inputMobile = promptsView
                                .findViewById(R.id.etMobileNumber);

                        inputMobile.addTextChangedListener(new
                                MyTextWatcher(inputMobile));

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                mActivity);
                        // setCancelable(false) stops back from dismissing the dialog, so it closes
                        // only through OK.
                        alertDialogBuilder.setView(promptsView).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mobile = ((EditText) promptsView
                                                .findViewById(R.id.etMobileNumber)).getText().toString();
                                        // Accepts any 11-character text, such as "12345678901". A
                                        // 10-character entry falls to the retry branch.
                                        if (!mobile.equals("")
                                                && mobile.length() == 11) {
                                            model.setMobile(mobile);
                                            new SharedPrefrenceHelper(mActivity).putSettingModel(model);

                                                sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
                                               SharedPreferences.Editor ed;
                                            ed = sp.edit();
                                            ed.putString("Userlogin", name);
                                            ed.putBoolean("IsUserlogin", true);
                                            ed.commit();
                                            mActivity.startActivity(new Intent(mActivity, MainActivityNew.class));
                                            mActivity.finish();
                                        } else {
                                            // Cancels the dialog and detaches promptsView from its
                                            // old parent, because a view can have only one parent.
                                            // It then shows a fresh dialog from the same builder.
                                            dialog.cancel();
                                            if (promptsView != null) {
                                                ViewGroup parent = (ViewGroup) promptsView
                                                        .getParent();
                                                if (parent != null) {
                                                    parent.removeView(promptsView);
                                                }
                                            }
                                            alertDialogBuilder.show();
                                        }
                                    }
                                });
                        dialog = alertDialogBuilder.create();
                            dialog.show();
                        // AlertDialog buttons exist only after show(), so OK is disabled after
                        // showing. It stays disabled until the watcher sees a valid length.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }
                });
            }catch (JSONException ex){ex.printStackTrace();}
        } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
            onError("Server auth error: ", null);
        } else {
            onError("Returned by server: " + sc, null);
        }
    }

    /**
     * Reads 2048-byte chunks until read returns -1. It decodes as UTF-8 once at the end, so a
     * multibyte character split across chunks stays intact.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    /**
     * Called on the background thread. The subclass supplies the access token used in the userinfo
     * query.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * The CreatAccount activity supplies the preferences context and the UI thread, and is
     * finished when main opens.
     */
    public AbstractGetNameTask(CreatAccount activity, String email, String scope) {
        this.mActivity = activity;
        this.mEmail = email;
        this.mScope = scope;
    }

    /**
     * Reacts only to the view with id etMobileNumber, which is the one it is attached to.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.etMobileNumber:
                    // Applies the same 11-character rule as the OK handler, so OK is enabled
                    // exactly when a tap on it would be accepted.
                    mobile = ((EditText) promptsView
                            .findViewById(R.id.etMobileNumber)).getText().toString();
                    if (!mobile.equals("")
                            && mobile.length()==11)
                    {
                        inputMobile.setErrorColor(mActivity.getResources().getColor(R.color.Greencolor));
                        inputMobile.setUnderlineColor(mActivity.getResources().getColor(R.color.Greencolor));
                        inputMobile.setError("Valid number!");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }else {
                        inputMobile.setError("Invalid mobile number!");
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                    }

                    break;


            }
        }
    }
}
