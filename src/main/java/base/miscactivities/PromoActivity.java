/*
 * Shows the promotions a customer can use, fetched from the booking server each time this screen's
 * view is built. onCreateView reads the stored settings and opens the database, then starts
 * GetPromotions. That task sends the client id, device ANDROID_ID, customer id and email as one
 * JSON string in a SOAP call off the main thread. Back on the main thread it replaces the local
 * promo table and the shared promoList with the reply and attaches a PromoAdapter that renders
 * promoList. spHelper, settingsModel and databaseOperations must therefore be set before the task
 * starts, which onCreateView does.
 */
package base.miscactivities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.CommonVariables;
import base.databaseoperations.DatabaseHelper;
import base.databaseoperations.DatabaseOperations;
import base.mainactivities.MainActivityNew;
import base.miscutilities.PromoModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

/**
 * Hosts the promo screen and handles its back button. The task and adapter are inner classes, so
 * they read this fragment's fields and its getActivity() directly.
 */
public class PromoActivity extends Fragment implements View.OnClickListener {

    /**
     * Generated once when the class is loaded, so its value differs each time the app process
     * starts.
     */
    public static final String REFERENCE = UUID.randomUUID().toString();
    /**
     * Character class that matches one comma, backslash, forward slash or hyphen.
     */
    private static final String REGEX_NUMBER_SEPERATORS = "[\\,\\\\\\/\\-]";
    RecyclerView recyclerView;
    private SharedPrefrenceHelper spHelper;
    SettingsModel settingsModel;
    private SharedPreferences sp;
    DatabaseOperations databaseOperations;
    /**
     * Backing list for PromoAdapter, filled only in GetPromotions.onPostExecute on the main
     * thread, so the adapter reads it without locking.
     */
    ArrayList<PromoModel> promoList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.promo_activity, container, false);
        spHelper = new SharedPrefrenceHelper(getActivity());
        // doInBackground takes the customer id and email from this model, so it has to be loaded
        // before execute is called below.
        settingsModel = spHelper.getSettingModel();
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        rootView.findViewById(R.id.imgBack).setOnClickListener(this);
        // Must exist before onPostExecute runs, since that clears and refills the promo table
        // through it.
        databaseOperations = new DatabaseOperations(new DatabaseHelper(getActivity()));
        recyclerView = rootView.findViewById(R.id.promolist);
        // Consume touches so they don't reach views underneath this fragment
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Runs on every view creation, so each rebuild of the screen fetches the promotions again
        // and replaces the stored ones.
        new GetPromotions().execute();
        return rootView;
    }


    @Override
    public void onClick(View v) {

        sp.edit();
        switch (v.getId()) {
            // Toggles the host's drawer before popping this fragment off the back stack. The cast
            // needs the host to be MainActivityNew, otherwise it throws ClassCastException.
            case R.id.imgBack:
                ((MainActivityNew) getActivity()).toggleDrawer();
                getFragmentManager().popBackStack();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * onPreExecute shows a blocking progress dialog. doInBackground makes the SOAP call and
     * returns the raw reply, or null if the call throws. onPostExecute parses the reply and
     * updates the database, promoList and views. Every step calls getActivity() or getView(), so
     * the fragment has to still be attached when each one runs.
     */
    private class GetPromotions extends AsyncTask<String, Void, String> {
        private SweetAlertDialog mDialog;
        private static final String KEY_DEFAULT_CLIENT_ID = "defaultclientId";
        private static final String KEY_HASHKEY = "hashKey";
        private static final String HASHKEY_VALUE = "YOUR_HASH_KEY";
        private static final String Booking_information = "jsonString";
        String token = "";
        private String METHOD_NAME = "GetPromotion";

        public GetPromotions() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // Not cancelable, so the user can't dismiss it; it closes only at the end of
                // onPostExecute. If building it throws, the error is only printed and mDialog
                // stays null, which is why the later dismiss is guarded.
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                mDialog.setTitleText("Getting Details");
                mDialog.setContentText("Please wait..");
                mDialog.setCancelable(false);
                mDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply from a failed call and an empty reply both take the internet-error
            // branch below, without touching the table or the list.
            if (result != null && !result.isEmpty()) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Expects an object with a HasError boolean, a Data field holding a JSON array
                    // encoded as a string (hence the second parse), and a Message on error. A
                    // missing HasError throws and ends in the "No Promotions Available!" toast.
                    if (!obj.getBoolean("HasError")) {
                        String resp = obj.getString("Data");
                        JSONArray array = new JSONArray(resp);
                        // Old rows are deleted before any new entry is parsed. So any reply with
                        // HasError false wipes the earlier stored promotions, including one whose
                        // Data is an empty array.
                        databaseOperations.deletePromo();
                        promoList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json_data = array.getJSONObject(i);
                            if (json_data != null) {
                                if (!json_data.equals("") && !json_data.equals("PromotionCode")) {

                                    // Every field but the two limits uses getString, so a missing
                                    // key throws and the catch below shows "No Promotions
                                    // Available!" for the whole response, even if earlier entries
                                    // were already inserted. A missing limit is stored empty.
                                    databaseOperations.insertPromoCode(
                                            json_data.getString("PromotionCode"),
                                            json_data.getString("PromotionTitle"),
                                            json_data.getString("PromotionMessage"),
                                            json_data.getString("PromotionStartDateTime"),
                                            json_data.getString("PromotionEndDateTime"),
                                            json_data.getString("DiscountTypeId"),
                                            json_data.getString("Charges"),
                                            json_data.getString("PromotionId"),
                                            json_data.getString("Totaljourney"),
                                            json_data.getString("Used"),
                                            json_data.getString("PromotionTypeID"),
                                            json_data.optString("MaximumDiscount"),
                                            json_data.optString("MinimumFare"));
                                    // Built from the same keys as the database row just inserted,
                                    // so each list entry matches its stored row. DiscountTypeId
                                    // and PromotionTypeID are kept as separate fields.
                                    PromoModel promoModel = new PromoModel();
                                    promoModel.setPromoCode(json_data.getString("PromotionCode"));
                                    promoModel.setTitle(json_data.getString("PromotionTitle"));
                                    promoModel.setMsg(json_data.getString("PromotionMessage"));
                                    promoModel.setStrtDate(json_data.getString("PromotionStartDateTime"));
                                    promoModel.setEndDate(json_data.getString("PromotionEndDateTime"));
                                    promoModel.setPromType(json_data.getString("DiscountTypeId"));
                                    promoModel.setPROMOTIONTYPEID(json_data.getString("PromotionTypeID"));
                                    promoModel.setPromoValue(json_data.getString("Charges"));
                                    promoModel.setPromoServerId(json_data.getString("PromotionId"));
                                    promoModel.setTotal(json_data.getString("Totaljourney"));
                                    promoModel.setUsed(json_data.getString("Used"));
                                    promoModel.setMaxDiscount(json_data.optString("MaximumDiscount"));
                                    promoModel.setMinFares(json_data.optString("MinimumFare"));
                                    // promoList is cleared with the table above, so running this
                                    // task again on the same fragment instance lists each
                                    // promotion once.
                                    promoList.add(promoModel);
                                }
                            }
                        }
                        // A fresh layout manager and a fresh adapter are set on each run, rather
                        // than notifying an existing adapter of changes.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                        // An empty array hides the list and shows the notAvail view instead.
                        // getView() must be non-null here, otherwise the exception lands in the
                        // catch below.
                        if (promoList.size() > 0) {
                            recyclerView.setAdapter(new PromoAdapter());
                            recyclerView.setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.notAvail).setVisibility(View.GONE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            getView().findViewById(R.id.notAvail).setVisibility(View.VISIBLE);
                        }
                    } else {

                        // The server-reported Message is shown as is. The table and promoList keep
                        // whatever they held before this reply.
                        FBToast.errorToast(getActivity(), obj.getString("Message"), Toast.LENGTH_SHORT);


                    }
                } catch (Exception e) {
                    FBToast.errorToast(getActivity(), "No Promotions Available!", Toast.LENGTH_SHORT);
                }
            } else {
                FBToast.errorToast(getActivity(), "Please check your internet and check again later", Toast.LENGTH_SHORT);
            }
            // Reached after every branch above, including the caught exceptions, so the progress
            // dialog never stays open once the task finishes.
            if (mDialog != null)
                mDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {

            // ANDROID_ID is a per-device identifier and is sent as UniqueId.
            String androidID = Settings.Secure.getString(getActivity().
                    getContentResolver(), Settings.Secure.ANDROID_ID);

            // The fields set below are serialized together by Gson into the single JSON string
            // that forms the whole request body.
            ShareTracking earnPoint = new ShareTracking();
            earnPoint.defaultClientId = (int) CommonVariables.clientid;
            // String concatenation of the client id and the hash key constant, sent alongside the
            // numeric defaultClientId.
            earnPoint.uniqueValue = (CommonVariables.clientid + HASHKEY_VALUE);
            earnPoint.UniqueId = androidID;
            earnPoint.DeviceInfo = "Android";
            earnPoint.CustomerId = settingsModel.getUserServerID();
            earnPoint.Email = settingsModel.getEmail();

            Gson gson = new Gson();
            String jsonStr = gson.toJson(earnPoint, ShareTracking.class);
            SoapHelper.Builder xmlBuilder = new SoapHelper.Builder(2, getActivity());
            xmlBuilder.setMethodName(METHOD_NAME, true);
            // The JSON travels as one string property named by Booking_information. METHOD_NAME
            // picks GetPromotion as the remote method.
            xmlBuilder.addProperty(Booking_information, jsonStr, PropertyInfo.STRING_CLASS);
            try {
                return xmlBuilder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Reads promoList directly and is created only after the list has been filled. Any later
     * change to the list would need a new adapter or a notify call to show up.
     */
    class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {
        SettingsModel settingsModel = spHelper.getSettingModel();


        public PromoAdapter() {

        }

        @Override
        public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.promo_child, parent, false);
            return new PromoViewHolder(view);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH:mm");

        @Override
        public void onBindViewHolder(PromoViewHolder holder, final int position) {

            try {
                holder.title.setText(promoList.get(position).getTitle());
                holder.msg.setText(promoList.get(position).getMsg());
                // The journey limit is shown only when the total is neither "0" nor empty. For
                // example, used "2" and total "5" display as "Journeys Left : 2/5".
                if (!promoList.get(position).gettotal().equals("0") && !promoList.get(position).gettotal().equals("")) {
                    holder.journeyLimit.setText("Journeys Left : " + promoList.get(position).getused() + "/" + promoList.get(position).gettotal());
                    holder.journeyLimit.setVisibility(View.VISIBLE);
                } else {
                    holder.journeyLimit.setVisibility(View.GONE);
                }

                holder.code.setText("Code : " + promoList.get(position).getPromoCode());
                holder.promoEndDate.setText("Valid till " + promoList.get(position).getEndDate());
                holder.promoStartDate.setText("Starts From " + promoList.get(position).getStrtDate());
                // Hidden for null, empty, the literal text "null" (what optString gives for a JSON
                // null), "0.0" and "0.00". Any other text is shown with a pound sign: "5.00"
                // becomes "Maximum Discount : £5.00", and "0" would show as "£0".
                if (promoList.get(position).getMaxDiscount() != null &&
                        !promoList.get(position).getMaxDiscount().equals("") &&
                        !promoList.get(position).getMaxDiscount().equals("null") &&
                        !promoList.get(position).getMaxDiscount().equals("0.0") &&
                        !promoList.get(position).getMaxDiscount().equals("0.00")) {
                    holder.maxDiscount.setText("Maximum Discount : £" +
                            promoList.get(position).getMaxDiscount());
                    holder.maxDiscount.setVisibility(View.VISIBLE);
                } else {
                    holder.maxDiscount.setVisibility(View.GONE);
                }
                // Same visibility rule as the maximum discount. For example, "10.00" displays as
                // "Minimum fares to avail promotion : £10.00".
                if (promoList.get(position).getMinFares() != null &&
                        !promoList.get(position).getMinFares().equals("") &&
                        !promoList.get(position).getMinFares().equals("null") &&
                        !promoList.get(position).getMinFares().equals("0.0") &&
                        !promoList.get(position).getMinFares().equals("0.00")) {
                    holder.minFare.setText("Minimum fares to avail promotion : £" +
                            promoList.get(position).getMinFares());
                    holder.minFare.setVisibility(View.VISIBLE);
                } else {
                    holder.minFare.setVisibility(View.GONE);
                }
                // Tapping the code copies that row's promo code to the clipboard as plain text,
                // then confirms with a toast.
                holder.code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager)
                                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("promcode_", promoList.get(position).getPromoCode());
                        clipboard.setPrimaryClip(clip);
                        FBToast.successToast(getActivity(), "Code copied!", Toast.LENGTH_SHORT);
                    }
                });
            } catch (Exception e) {
                Log.v("Exception", e.getLocalizedMessage());
            }
        }

        @Override
        public int getItemCount() {
            return promoList.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding does not search the
         * layout again for every item.
         */
        class PromoViewHolder extends RecyclerView.ViewHolder {

            TextView title, msg, code, label, promoStartDate, promoEndDate, pr_apply,
                    maxDiscount,minFare,journeyLimit;

            public PromoViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.promotitle);
                msg = (TextView) itemView.findViewById(R.id.promoMsg);
                label = (TextView) itemView.findViewById(R.id.statusLabel);
                code = (TextView) itemView.findViewById(R.id.promoCode);
                pr_apply = (TextView) itemView.findViewById(R.id.apply_code);
                promoEndDate = (TextView) itemView.findViewById(R.id.promoEndDate);
                promoStartDate = (TextView) itemView.findViewById(R.id.promostrtDate);
                journeyLimit = itemView.findViewById(R.id.journeyLimit);
                maxDiscount = itemView.findViewById(R.id.maxDiscount);
                minFare = itemView.findViewById(R.id.minFares);
            }
        }
    }

}
