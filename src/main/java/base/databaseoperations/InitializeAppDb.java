/*
 * Runs the startup sync with the server and then sends the user to the right first screen.
 * doInBackground sends one SOAP request, for the logged-in customer or with an empty customer id.
 * onPostExecute parses the JSON reply, replaces the vehicle table, and writes settings to the
 * default SharedPreferences, CommonVariables and the static LAT/LNG. If isFinish is true it then
 * downloads one vehicle image through Glide, and goAhead picks the next activity or shows a retry
 * dialog. The sp/edit fields and the vehicleImage list are shared between these steps, and the
 * error paths cast the host Activity to SplashActivity.
 */
package base.databaseoperations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.mainactivities.SplashActivity;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.AuthorizeCode;
import base.signup.Start;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.support.parser.SoapHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The task takes no input and reports no progress. Its String result is the raw response, an
 * "Error : ..." text, or null, and onPostExecute handles all three.
 */
public class InitializeAppDb extends AsyncTask<Void, Void, String> {

    /**
     * Base coordinate strings, shared by every instance. They stay empty until a sync gets far
     * enough to read BaseAddress.Coordinate.
     */
    public static String LAT    = "";
    public static String LNG    = "";
    /**
     * SOAP operation name passed to SoapHelper in both branches of doInBackground.
     */
    private static String METHOD_NAME = "GetInitialDetailsFromDispatch";
    /**
     * Stays null when isFinish is true, so onPostExecute checks for null before dismissing it.
     */
    private ProgressDialog mProgress;
    private Activity mContext;
    SharedPreferences sp;
    SharedPreferences.Editor edit;

    /**
     * When false, a progress dialog is shown and no image download or navigation follows. When
     * true, there is no dialog and the task ends in goAhead; Retry always creates the task with
     * true.
     */
    private boolean isFinish = false;
    /**
     * Entries take the form "Name=imageValue". They are split on the first '=' only, so the image
     * part may itself contain '='.
     */
    ArrayList<String> vehicleImage = new ArrayList<>();
    /**
     * showDialogue records the title and message it shows here; the background case writes to the
     * SplashActivity fields instead.
     */
    String pendingTitle="";
    String pendingMessage="";
    boolean isDialogueInPending=false;

    public InitializeAppDb( Activity mContext, boolean isFinish) {
        this.mContext = mContext;
        this.isFinish = isFinish;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (!isFinish) {
                mProgress = new ProgressDialog(mContext);
                mProgress.setTitle("Fetching Vehicle List");
                mProgress.setMessage("Please Wait..");
                mProgress.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Becomes true only when the server reports HasError. That stops goAhead, because the
        // error dialog already offers Retry.
        boolean hasError = false;
        try {
            if (s != null) {
                if (!s.isEmpty()) {
                    try {
                        String port;
                        String host, pass, user;
                        Boolean enabled;
                        DatabaseOperations dop = new DatabaseOperations(new DatabaseHelper(mContext));
                        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                        // The four "...Loaded" flags are reset to "0" for every non-empty
                        // response, before parsing, so they are reset even if parsing then fails.
                        sp.edit().putString("isStationLoaded", "0").putString("isStoreLoaded", "0").putString("isAirportLoaded", "0").putString("isPromoLoaded", "0").commit();

                        // "Data" is read with getString and parsed again, which accepts it either
                        // as a nested object or as a JSON-encoded string.
                        JSONObject json = new JSONObject(s);
                        if (!json.getBoolean("HasError")) {
                            JSONObject dataobject = new JSONObject(json.getString("Data"));
                            JSONArray carArray = dataobject.getJSONArray("VehicleList");
                            // The vehicle table is replaced as a whole. If a vehicle entry throws
                            // mid-loop, only the rows inserted so far remain and every setting
                            // below is skipped by the outer catch.
                            dop.deleteVehicle();
                            try {
                                for (int i = 0; i < carArray.length(); i++) {
                                    JSONObject o = carArray.getJSONObject(i);
                                    int Id = o.getInt("Id");
                                    String Name = o.getString("Name");
                                    Log.d("TAG", "onPostExecute: "+Name);

                                    // Vehicles named "shopping collection", in any letter case, go
                                    // neither into the database nor into the image list.
                                    if (!Name.toLowerCase().equals("shopping collection")){
                                        String totalPassengers = o.getString("TotalPassengers");
                                        String totalHandLuggages = o.getString("TotalHandLuggages");
                                        String totalLuggages = o.getString("TotalLuggages");
                                        String sortOrderNo = o.getString("SortOrderNo");
                                        String image=o.getString("VehicleImage");
                                        vehicleImage.add(Name+"="+image);

                                        // A JSON null comes back from getString as the text
                                        // "null", which is stored as sort order "0".
                                        sortOrderNo = sortOrderNo.equals("null") ? "0" : sortOrderNo;

                                        // Negative Ids are kept out of the database, but their
                                        // image entry has already been queued.
                                        if (Id >= 0) {
                                            dop.insertVehicle(Id, Name, totalPassengers, totalHandLuggages, totalLuggages, sortOrderNo);
                                        }
                                    }
                                }
                                sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                                // MapKey is required. If it is missing, getString throws, all
                                // settings below are skipped, and goAhead only passes if an
                                // earlier sync already set the key.
                                CommonVariables.GOOGLE_API_KEY = dataobject.getString("MapKey");


                                try {
                                    // Clientip is optional. When it is absent, the previous
                                    // CommonVariables value stays and is still written to
                                    // preferences below.
                                    CommonVariables.Clientip = dataobject.getString("Clientip");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // BaseAddress and its Coordinate are required in the same way as
                                // MapKey, and a missing one skips the rest of the block.
                                JSONObject baseAddress = dataobject.getJSONObject("BaseAddress");
                                JSONObject coordinate = baseAddress.getJSONObject("Coordinate");

                                // One editor collects everything below and is committed at several
                                // points, so values put before a later failure are still saved by
                                // the next commit.
                                edit = sp.edit();
                                edit.putString("googlemapkey", dataobject.getString("MapKey"));
                                edit.putString("Clientip", CommonVariables.Clientip);
                                edit.putString("PaymentTypes", dataobject.optString("PaymentTypes"));

                                try{
                                    // The stored payment name maps to a code: cash→1, account→2,
                                    // credit card→3, anything else→4. Names are matched after
                                    // lower-casing and trimming.
                                    String paymentType=sp.getString("selectedPaymentType","cash");
                                    String selectedIndex="1";
                                    if(paymentType.toLowerCase().trim().equals("cash")){
                                        selectedIndex="1";
                                    }else if(paymentType.toLowerCase().trim().equals("account")){
                                        selectedIndex="2";
                                    }else if(paymentType.toLowerCase().trim().equals("credit card")){
                                        selectedIndex="3";
                                    }else{
                                        selectedIndex="4";
                                    }

                                    // The test is a substring check on the raw comma list.
                                    // Example: stored "account" gives "2"; PaymentTypes "1,3" has
                                    // no "2", so the first entry "1" makes the selection "cash".
                                    if(!dataobject.optString("PaymentTypes").contains(selectedIndex)){
                                        String[] split=dataobject.optString("PaymentTypes").split(",");
                                        if(split[0].toLowerCase().trim().equals("1")){
                                            edit.putString("selectedPaymentType","cash");
                                        }else if(split[0].toLowerCase().trim().equals("3")){
                                            edit.putString("selectedPaymentType","credit card");
                                        }else if(split[0].toLowerCase().trim().equals("2")){
                                            edit.putString("selectedPaymentType","account");
                                        }else{
                                            edit.putString("selectedPaymentType","card in car");
                                        }

                                    }

                                }catch (Exception e){

                                }

                                try {
                                    // optString writes an empty string for a missing key, so these
                                    // settings are overwritten on every sync.
                                    edit.putString("enableSignup", dataobject.optString("enableSignup"));
                                    edit.putString("isVia", dataobject.optString("isVia"));
                                    edit.putString("showFares", dataobject.optString("showFares"));
                                    edit.putString("CurrencySymbol", dataobject.optString("CurrencySymbol"));
                                    Log.d("TAG", "onPostExecute: CurrencySymbol = "+dataobject.optString("CurrencySymbol"));
                                    edit.putString("enableOutsideUK", dataobject.optString("enableOutsideUK"));
                                    Log.d("TAG", "onPostExecute: enableOutsideUK = "+dataobject.optString("enableOutsideUK"));

                                    edit.putString("distanceCalculator", dataobject.optString("distanceCalculator"));
                                    Log.d("TAG", "onPostExecute: distanceCalculator = "+dataobject.optString("distanceCalculator"));


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String restrictMessage = dataobject.optString("restrictMessage");
                                    // The literal text "null" is stored as an empty string, so
                                    // later checks see no restriction message.
                                    restrictMessage = (restrictMessage == null ? "" : restrictMessage);
                                    restrictMessage = restrictMessage.equals("null") ? "" : restrictMessage;
                                    edit.putString("restrictMessage", restrictMessage);

                                    String restrictVehicle = dataobject.optString("restrictVehicle");
                                    restrictVehicle = (restrictVehicle == null ? "" : restrictVehicle);
                                    restrictVehicle = restrictVehicle.equals("null") ? "" : restrictVehicle;
                                    edit.putString("restrictVehicle", restrictVehicle);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                try {
                                    // getString throws on a missing key and the catch writes
                                    // nothing, so the previously saved value is kept. This differs
                                    // from the optString fields, which are cleared.
                                    edit.putString("EnableReceipt",dataobject.getString("EnableReceipt"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    edit.putString("estimatedFareTxt",dataobject.optString("estimatedFareTxt"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    edit.putString("estimatedFareTxt","Fares are calculated at the end of the journey");

                                }


                                try {
                                    edit.putString("sendReceiptOnClear", dataobject.optString("sendReceiptOnClear"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    edit.putString("LostProperty", dataobject.getString("LostProperty"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    edit.putString("syncBookings", dataobject.getString("syncBookings"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    edit.putString("ZeroFareText", dataobject.getString("ZeroFareText"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // A missing verificationCodeType is saved as "2".
                                    edit.putString("verificationCodeType", dataobject.getString("verificationCodeType"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    edit.putString("verificationCodeType", "2");
                                }

                                try {
                                    edit.putString("shoppingEnabled", dataobject.optString("shoppingEnabled"));
                                    edit.putString("shoppingNotice", dataobject.optString("shoppingNotice"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }



                                try {
                                    // The number is read with optInt, so a missing or non-numeric
                                    // value becomes 0, and it is stored as a float.
                                    edit.putFloat("maxMilesLimit", dataobject.optInt("maxMilesLimit"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    edit.putInt("maxMilesLimit", 0);


                                }

                                try {
                                    edit.putString("TermsAndConditions", dataobject.getString("TermsAndConditions"));
                                    edit.putString("ShareJourney", dataobject.getString("ShareJourney"));
                                    edit.putString("RegisterCardMessage", dataobject.getString("RegisterCardMessage"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    edit.putString("EmergencyNo", dataobject.getString("EmergencyNo"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // An empty value keeps the old setting, while a missing key
                                    // writes "0".
                                    if(!dataobject.getString("autorefreshvehicles").equals("")){


                                        edit.putString("autorefreshvehicles", dataobject.getString("autorefreshvehicles"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    edit.putString("autorefreshvehicles", "0");

                                }

                                //----------Base Address--
                                try {
                                    // The base address has its own try block, so if it fails the
                                    // previous BaseLat/BaseLng/BaseAddress stay.
                                    edit.putString("BaseLat", coordinate.getString("Lat"));
                                    edit.putString("BaseLng", coordinate.getString("Lng"));
                                    edit.putString("BaseAddress", dataobject.getJSONObject("BaseAddress").getString("BaseAddress"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                // This commit saves everything above before the static coordinates
                                // are read. A failure there still leaves these settings stored.
                                edit.commit();


                                //----------------------------------------------------------
                                LAT = coordinate.getString("Lat");
                                // Reading Lat/Lng again outside a try means a missing coordinate
                                // throws into the outer catch. That skips the payment, promo and
                                // CallConnect sections below.
                                LNG = coordinate.getString("Lng");

                                //------Judo Section-----
                                try {
                                    // Judo values are written and committed only when JudoId is
                                    // present and non-empty; otherwise the stored ones stay.
                                    if (dataobject.getString("JudoId") != null) {
                                        if (!dataobject.getString("JudoId").equals("")) {
                                            edit.putString("JudoId", dataobject.getString("JudoId"));
                                            edit.putString("JudoSecret", dataobject.getString("JudoSecret"));
                                            edit.putString("JudoToken", dataobject.getString("JudoToken"));
                                            edit.commit();
                                        }
                                    }
                                } catch (Exception e) {

                                }

                                //-----Gateway section----
                                try {
                                    // Both values share one try block. If InstId is missing,
                                    // Gateway has already been put and is still saved by the
                                    // commit below.
                                    edit.putString("Gateway", dataobject.getString("Gateway"));
                                    edit.putString("InstId", dataobject.getString("InstId"));
                                } catch (Exception e) {

                                }

                                try{
                                    edit.putString("showPromoList",dataobject.getString("showPromoList"));
                                }catch (Exception e){
                                    // A missing showPromoList is saved as "0".
                                    edit.putString("showPromoList","0");
                                }

                                //-----PSP / API credentials section---
                                try {
                                    // The values are put one by one, so a missing later key leaves
                                    // the earlier ones in place to be committed below.
                                    edit.putString("PSPId", dataobject.getString("PSPId"));
                                    edit.putString("APIUserId", dataobject.getString("APIUserId"));
                                    edit.putString("APIPassword", dataobject.getString("APIPassword"));
                                } catch (Exception e) {

                                }
                                //---------------------------
                                edit.commit();

                                try {
                                    edit.putString("EnablePromotion", dataobject.getString("EnablePromotion"));
                                    edit.commit();
                                } catch (Exception e) {

                                }
                                //----------CallConnect Section-----
                                try {
                                    // CallConnect data is saved under the DrvConnect* keys with
                                    // its own editor, committed at once. All five values are read
                                    // before any is put, so one missing field writes none of them.
                                    JSONObject jsonObject = dataobject.getJSONObject("CallConnect");
                                    if (jsonObject != null) {
                                        if (jsonObject.equals("")) {

                                        } else {
                                            host = jsonObject.getString("CallConnectHostName");
                                            pass = jsonObject.getString("CallConnectPassword");
                                            port = jsonObject.getString("CallConnectPort");
                                            user = jsonObject.getString("CallConnectUserName");
                                            enabled = jsonObject.getBoolean("IsCallConnectActive");
                                            if (sp == null)
                                                sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                                            SharedPreferences.Editor ed = sp.edit();
                                            ed.putString("DrvConnectHost", host);
                                            ed.putString("DrvConnectPass", pass);
                                            ed.putString("DrvConnectPort", port);
                                            ed.putString("DrvConnectUsername", user);
                                            ed.putBoolean("DrvConnectEnabled", enabled);
                                            ed.commit();
                                        }
                                    }
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
//----------------------------

                            } catch (Exception e) {
                                // Failures in the settings block are only printed, and control
                                // still reaches the image download and goAhead below.
                                e.printStackTrace();
                            }
                        } else {
                          // When SplashActivity reports it is in the background, the server
                          // message is stored on that activity instead of opening a dialog.
                          hasError = true;
                          if(!((SplashActivity)mContext).isAcitvityInBackgroud) {
                              showDialogue("Try Again", json.getString("Message"));
                          }else{
                              ((SplashActivity) mContext).isDialogueInPending=true;
                              ((SplashActivity) mContext).pendingTitle = "Try Again";
                              ((SplashActivity) mContext).pendingMessage = json.getString("Message");
                          }
                        }
                    } catch (Exception e) {
                        // An "Error : ..." result from doInBackground is not JSON and ends up
                        // here. Flow then continues to goAhead, which normally offers a retry.
                        e.printStackTrace();
                    }
                }

            }
            // Runs even when the response was null, empty or failed to parse. In that case goAhead
            // typically finds no vehicles or no map key and offers a retry. It does not run after
            // the server reported an error, whose dialog already offers the retry.
            if (isFinish && !hasError) {
                // goAhead is reached only through downloadVehicleImages, so navigation waits for
                // the Glide callback or runs at once when there are no images.
                downloadVehicleImages(vehicleImage);
            }

            // The dialog is dismissed right away, while the image load may still be running.
            if (mProgress != null) {
                mProgress.dismiss();
            }
        } catch (Exception e) {
            // Unexpected failures outside the inner catches are shown to the user as a short toast
            // with the exception message.
            Toast.makeText(mContext, "Data Parsing  : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String response = null;

        try {
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (sp.getBoolean("IsUserlogin", false)) {
                SharedPrefrenceHelper prefHelper = new SharedPrefrenceHelper(mContext);
                SettingsModel model = prefHelper.getSettingModel();
                response =  new SoapHelper.Builder(2, mContext)
                        .addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                        .addProperty("customerId", model.getUserServerID(),
                                PropertyInfo.STRING_CLASS)
                        .setMethodName(METHOD_NAME, true).getResponse();
            } else {
                response =  new SoapHelper.Builder(2, mContext)
                        .addProperty("defaultclientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                        .addProperty("hashKey", "YOUR_HASH_KEY", PropertyInfo.STRING_CLASS)
                        .addProperty("CustomerId",
                                "",
                                PropertyInfo.STRING_CLASS)
                        .setMethodName(METHOD_NAME, true).getResponse();
            }

        } catch (IOException | XmlPullParserException | NullPointerException e) {
            e.printStackTrace();
            // The error text is returned as the result so onPostExecute still runs; when there is
            // no message, null is returned instead.
            if (e.getMessage() != null)
                return "Error : "+e.getMessage();
            else
                return  null;
        }
        return response;

    }

    /**
     * The old file is removed first, and the bitmap is then written as "<name in lower case>.png"
     * to the app's private files directory. Returns false after logging if any step throws.
     */
    public boolean saveImageToInternalStorage(String name, Bitmap image) {

        try {
            removeFile(name);
            // Use the compress method on the Bitmap object to write image to
            // the OutputStream
            FileOutputStream fos;
            fos = mContext.openFileOutput(name.toLowerCase() + ".png", Context.MODE_PRIVATE);
            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            return true;
        } catch (Exception e) {
            Log.e("saveToInternalStorage()", e.getMessage());
            return false;
        }
    }

    /**
     * Deletes "<fileName>.png" from the files directory. Returns true when no such file exists,
     * and otherwise whether the delete succeeded.
     */
    public boolean removeFile(String fileName) {
        File dir = mContext.getFilesDir();
        File file = new File(dir, fileName + ".png");
        boolean deleted = true;
        if (file.exists())
            deleted = file.delete();
        return deleted;
    }

    /**
     * Only the first queued entry is downloaded, and every outcome ends in goAhead. Example:
     * "Saloon=a=b" splits into "Saloon" and "a=b", and Glide loads "a=b".
     */
    private void downloadVehicleImages(ArrayList<String> vehicleImage){
        try {

            if (vehicleImage.size() > 0) {
                final String downLoadImage = vehicleImage.get(0);
                final String[] carlistitem = downLoadImage.split("=", 2);


                Glide.with(mContext).load(carlistitem[1])
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {

                                // A failed load still continues to navigation. Returning false
                                // lets Glide carry on with its own error handling.
                                goAhead();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false passes the bitmap on to the SimpleTarget below,
                                // which does the saving.
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bmp, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The bitmap is scaled to a fixed 70 by 108 without filtering
                                // before saving, and the file is named after the vehicle.
                                Bitmap resized = Bitmap.createScaledBitmap(bmp, 70,
                                        108, false);
                                saveImageToInternalStorage(carlistitem[0], resized);
                                goAhead();
                            }
                        });
            }else{
                // With no queued images, or if setting up the request throws, the task goes
                // straight to navigation.
                goAhead();
            }
        }catch (Exception e){
            goAhead();
        }



    }

    /**
     * The task continues only if the database holds at least one vehicle and the map key is not
     * empty. Otherwise it shows, or queues on SplashActivity, the retry dialog. Each route starts
     * one activity and finishes the current one, and any exception here is swallowed silently.
     */
    private void goAhead() {
        try {
            DatabaseOperations dop = new DatabaseOperations(new DatabaseHelper(mContext));
            int vehicleCount = dop.getAllVehiclesNames().length;

            if (vehicleCount > 0 && !CommonVariables.GOOGLE_API_KEY.equals("")) {

                // ISAuthorized "0" sends the user to AuthorizeCode with the saved sign-up details
                // and the client ip.
                if (sp.getString("ISAuthorized", "").equals("0")) {
                    SharedPrefrenceHelper sp_helper = new SharedPrefrenceHelper(mContext);
                    SettingsModel settingSavedData = sp_helper.getSettingModel();

                    mContext.startActivity(new Intent(mContext, AuthorizeCode.class).
                            putExtra("MobileNo", settingSavedData.getMobile())
                            .putExtra("Name", settingSavedData.getName())
                            .putExtra("Email", settingSavedData.getEmail())
                            .putExtra("address", settingSavedData.getAddress())
                            .putExtra("telno", settingSavedData.getPhone())
                            .putExtra("Password", settingSavedData.getPassword())
                            .putExtra("ip", CommonVariables.Clientip));

                    mContext.finish();
                } else {

                    if (!sp.getBoolean("IsUserlogin", false)) {
                        // A logged-out user sees Start unless enableSignup is "0". A missing value
                        // counts as "1", so Start is shown.
                        if (!sp.getString("enableSignup", "1").equals("0")) {
                            mContext.startActivity(new Intent(mContext, Start.class));
                            mContext.finish();
                        } else {
                            mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                            mContext.finish();
                        }

                    } else {

                        mContext.startActivity(new Intent(mContext, MainActivityNew.class));
                        mContext.finish();

                    }
                }


            }else{
                if(!((SplashActivity)mContext).isAcitvityInBackgroud) {
                    showDialogue("Try Again", "Failed to sync data from server!");
                }else {
                    ((SplashActivity) mContext).isDialogueInPending=true;
                    ((SplashActivity) mContext).pendingTitle = "Try Again";
                    ((SplashActivity) mContext).pendingMessage = "Failed to sync data from server!";
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Retry starts a fresh task with isFinish true, so there is no progress dialog and it ends in
     * navigation; Exit finishes the activity.
     */
    public void showDialogue(String title,String message) {
        pendingTitle=title;
        pendingMessage=message;
        new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setCancelText("Exit!")
                .setConfirmText("Retry")
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // A new instance is needed because an AsyncTask can be executed only once.
                        new InitializeAppDb(mContext, true).execute();
                    }

                    @Override
                    public void onClick(SweetAlertDialog sDialog, String text) {
                    }
                })
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                        mContext.finish();
                    }

                    @Override
                    public void onClick(SweetAlertDialog sDialog, String text) {
                    }
                })
                .show();
    }

}
