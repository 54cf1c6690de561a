/*
 * Lets the user pick a default payment method from up to four tiles (cash, account, card, card in
 * car), then routes them onward when they confirm. onCreate reads the default SharedPreferences
 * and the stored SettingsModel to decide which tiles show, which one starts highlighted and what
 * the card tile says. Each tile tap restyles all four tiles, sets the in-memory model's payment
 * type and commits "selectedPaymentType" at once. The confirm button persists the model and picks
 * the next screen. For a Judo gateway it first runs card registration under request code 301, and
 * SaveCardReciept then sends the card token to the server before leaving.
 */
package base.newui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import base.CommonVariables;
import base.mainactivities.MainActivityNew;
import base.mainactivities.PaymentActivity;
import base.miscactivities.CardSuccess;
import base.miscutilities.CardJudoModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.LoginMember;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.eurosofttech.kingscars.R;
import com.judopay.Judo;
import com.judopay.RegisterCardActivity;
import com.judopay.model.Receipt;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class Default_Payment extends AppCompatActivity {
    /**
     * Tile containers, their captions and their icons; every click handler and the initial
     * highlighting restyle all four tiles together, so a new tile must be added to each of those
     * blocks.
     */
    LinearLayout cashLyt,cardLyt,accLyt, cardcarlyt;
    TextView txtcash,txtacc,txtcard,btnConfirm,txtcardcar;
    ImageView cashImg,cardImg, cardcarImg,accImg;
    /**
     * Default SharedPreferences; source of "Gateway", "PaymentTypes", the Judo credentials and
     * "RegisterCardMessage", and target of "selectedPaymentType".
     */
    private SharedPreferences sp;
    /**
     * Editor shared by the tile listeners; each listener commits synchronously right after its
     * single put.
     */
    SharedPreferences.Editor edit;
    /**
     * Helper that loads the SettingsModel and, after a successful server save, stores the
     * registered card.
     */
    SharedPrefrenceHelper sharedPrefrenceHelper;
    /**
     * In-memory settings whose payment type the tiles change; it is only written back to storage
     * when confirm is pressed.
     */
    SettingsModel model;

    /**
     * Gateway name lowercased once in onCreate, so the equals and contains checks later compare
     * against lowercase literals.
     */
    private String Gateway;

    /**
     * Builds the screen in three passes: tile visibility from the "PaymentTypes" list, the initial
     * highlight from the saved payment type, then the click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences and editor are obtained before any view work, because the gateway and
        // the tile list are read from them below.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        edit = sp .edit();
        setContentView(R.layout.defaultpayment);
        cashLyt=(LinearLayout)findViewById(R.id.cashlyt);
        cardLyt=(LinearLayout)findViewById(R.id.cardlyt);
        accLyt=(LinearLayout)findViewById(R.id.acclyt);
        cardcarlyt=(LinearLayout)findViewById(R.id.cardcarlyt);
        txtcash=(TextView)findViewById(R.id.cashtxt);
        txtacc=(TextView)findViewById(R.id.acctxt);
        txtcard=(TextView)findViewById(R.id.cardtxt);
        // A missing "Gateway" becomes "", which matches none of the branches here or in the
        // confirm handler.
        Gateway=sp.getString("Gateway","").toLowerCase();
        // For worldpay or stripe the card tile reads "Use Card" and confirm goes straight to the
        // main screen; every other gateway shows "Setup Card".
        if (Gateway.equals("worldpay") || Gateway.equals("stripe")) {
            txtcard.setText("Use Card");
        }
        else{
            txtcard.setText("Setup Card");
        }
        txtcardcar=(TextView)findViewById(R.id.cardcartxt);
        cardImg=(ImageView)findViewById(R.id.card_img);
        cardcarImg=(ImageView)findViewById(R.id.cardcar_img);
        cashImg=(ImageView)findViewById(R.id.cash_img);
        accImg=(ImageView)findViewById(R.id.acc_img);
        btnConfirm=(TextView)findViewById(R.id.btnConfirm);
        sharedPrefrenceHelper=new SharedPrefrenceHelper(Default_Payment.this);
        model=sharedPrefrenceHelper.getSettingModel();
        // "PaymentTypes" is a comma-separated list of codes; only the codes "1" to "4" reveal a
        // tile, and unknown codes or repeats have no further effect.
        String PaymentTypes="";
        if (!sp .getString("PaymentTypes","").equals("")) {
            PaymentTypes = sp.getString("PaymentTypes", "");
            // Example: "1,3" splits into ["1","3"] and reveals the cash tile and the card tile.
            // The card tile appears only if the Judo check below passes. No whitespace is trimmed,
            // so " 3" matches nothing.
            String paymentTypes[] = PaymentTypes.split(",");
            for (int i=0;i<paymentTypes.length;i++) {
                if (paymentTypes[i].equals("1")) {
                    cashLyt.setVisibility(View.VISIBLE);
                } else if (paymentTypes[i].equals("2")) {
                    accLyt.setVisibility(View.VISIBLE);
                } else if (paymentTypes[i].equals("3")) {
                    // With a Judo gateway the card tile stays hidden until a non-empty "JudoId" is
                    // stored, because card registration builds its Judo request from that value.
                    if(Gateway.toLowerCase().contains("judo"))
                    {
                        if(!sp.getString("JudoId","").equals(""))
                            cardLyt.setVisibility(View.VISIBLE);
                    }
                    else
                    cardLyt.setVisibility(View.VISIBLE);
                } else if (paymentTypes[i].equals("4")) {
                    cardcarlyt.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            // With no list stored, cash, account and card in car are shown, but the card tile is
            // not made visible here.
            cashLyt.setVisibility(View.VISIBLE);
            accLyt.setVisibility(View.VISIBLE);
            cardcarlyt.setVisibility(View.VISIBLE);
        }
        // The initial highlight follows the saved type case-insensitively: "cash" and "account"
        // select their own tiles. Any other value selects the card tile and is rewritten to
        // "credit card" in the model.
        if (model.getPaymentType().toLowerCase().equals("cash")) {
            cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            txtcash.setTextColor(getResources().getColor(R.color.activity_header_bg));
            cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcard.setTextColor(getResources().getColor(R.color.disable_text));
            ////eliminates account
            accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtacc.setTextColor(getResources().getColor(R.color.disable_text));
            accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_u));
            cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_s));
            cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
            cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
            cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
        }
        else if (model.getPaymentType().toLowerCase().equals("account")) {
            accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            txtacc.setTextColor(getResources().getColor(R.color.activity_header_bg));
            ////eliminates card
            cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcard.setTextColor(getResources().getColor(R.color.disable_text));
            ////eliminates cash
            cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcash.setTextColor(getResources().getColor(R.color.disable_text));
            accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_s));
            cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_u));
            cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
            cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
            cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
        }
        else {
            // This fallback also covers a saved "Card In Car", which is shown as the card tile
            // selected. If the user confirms without tapping, the payment type is stored as
            // "credit card".
            cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
            txtcard.setTextColor(getResources().getColor(R.color.activity_header_bg));

            cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcash.setTextColor(getResources().getColor(R.color.disable_text));
            // The model is only changed in memory here; it reaches storage only when confirm calls
            // putSettingModel.
            model.setPaymentType("credit card");
            cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_u));
            cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_s));
            ////eliminate account
            accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtacc.setTextColor(getResources().getColor(R.color.disable_text));
            accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_u));

            cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
            cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
            txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
        }

        // Tile listener: styles cash as selected and the other three as unselected, then records
        // "cash" both in the model and in preferences.
        cashLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                txtcash.setTextColor(getResources().getColor(R.color.activity_header_bg));
                cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcard.setTextColor(getResources().getColor(R.color.disable_text));
                ////eliminates account
                accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtacc.setTextColor(getResources().getColor(R.color.disable_text));
                accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_u));
                cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_s));
                cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
                cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
                cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
                // The model value drives the confirm routing. The preference copy is written
                // straight away, even if the user never presses confirm.
                model.setPaymentType("cash");
                edit.putString("selectedPaymentType", "cash");
                edit.commit();
            }
        });

        // Card tile listener: selects "credit card". Confirm then routes by gateway: the main
        // screen, Judo registration or AddCard.
        cardLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                txtcard.setTextColor(getResources().getColor(R.color.activity_header_bg));

                cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcash.setTextColor(getResources().getColor(R.color.disable_text));
                model.setPaymentType("credit card");
                cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_u));
                cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_s));
                ////eliminate account
                accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtacc.setTextColor(getResources().getColor(R.color.disable_text));
                accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_u));

                cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));

                cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
                edit.putString("selectedPaymentType", "credit card");
                edit.commit();
            }
        });

        // Account tile listener: records "account", which makes confirm open LoginMember in
        // startup mode.
        accLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                txtacc.setTextColor(getResources().getColor(R.color.activity_header_bg));
                ////eliminates card
                cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcard.setTextColor(getResources().getColor(R.color.disable_text));
                ////eliminates cash
                cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcash.setTextColor(getResources().getColor(R.color.disable_text));
                accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_s));
                cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_u));
                cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
                cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
                cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcardcar.setTextColor(getResources().getColor(R.color.disable_text));
                model.setPaymentType("account");
                edit.putString("selectedPaymentType", "account");
                edit.commit();
            }
        });
        // Card-in-car tile listener: stores the mixed-case "Card In Car", which confirm matches
        // after lowercasing as "card in car".
        cardcarlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardcarlyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment));
                txtcardcar.setTextColor(getResources().getColor(R.color.activity_header_bg));
                cardLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                cashLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtcard.setTextColor(getResources().getColor(R.color.disable_text));
                txtcash.setTextColor(getResources().getColor(R.color.disable_text));
                cardcarImg.setImageDrawable(getResources().getDrawable(R.drawable.card_s));
                cashImg.setImageDrawable(getResources().getDrawable(R.drawable.cash_u));
                cardImg.setImageDrawable(getResources().getDrawable(R.drawable.card_u));
                accImg.setImageDrawable(getResources().getDrawable(R.drawable.cardac_u));
                accLyt.setBackground(getResources().getDrawable(R.drawable.rounded_corners_payment_un));
                txtacc.setTextColor(getResources().getColor(R.color.disable_text));
                model.setPaymentType("Card In Car");
                edit.putString("selectedPaymentType", "Card In Car");
                edit.commit();
            }
        });

        // Saves the model first, then routes on its payment type; each path except the Judo one
        // finishes this activity so back does not return here.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persisting before routing lets the next screen read the chosen payment type from
                // the stored settings.
                sharedPrefrenceHelper.putSettingModel(model);
                // Cash and card in car need no further setup and go straight to MainActivityNew.
                if (model.getPaymentType().toLowerCase().equals("cash")||
                    model.getPaymentType().toLowerCase().equals("card in car")) {
                    startActivity(new Intent(Default_Payment.this, MainActivityNew.class));
                    Animatoo.animateSlideLeft(Default_Payment.this);
                    Default_Payment.this.finish();

                    } else if (model.getPaymentType().toLowerCase().equals("account")) {

                    // The "startup" extra is passed to LoginMember along with the account choice.
                    startActivity(new Intent(Default_Payment.this, LoginMember.class).putExtra("startup", true));
                    Animatoo.animateSlideLeft(Default_Payment.this);
                    Default_Payment.this.finish();
                }
                else
                {
                    // Reached for "credit card" and for any unrecognised type; worldpay and stripe
                    // skip card setup at this point.
                    if (Gateway.equals("worldpay") || Gateway.equals("stripe")) {
                        startActivity(new Intent(Default_Payment.this, MainActivityNew.class));
                        Animatoo.animateSlideLeft(Default_Payment.this);
                        Default_Payment.this.finish();
                    } else {
                        // A gateway containing "judo" starts the Judo card registration and keeps
                        // this activity open to receive its result.
                        if(Gateway.contains("judo"))
                        {
                            performRegisterCard();
                        }
                        else
                        {
                            // Any other gateway, including an empty one, opens AddCard with the
                            // "startup" flag.
                            startActivity(new Intent(Default_Payment.this, AddCard.class).putExtra("startup",true));
                            Animatoo.animateSlideLeft(Default_Payment.this);
                            Default_Payment.this.finish();
                        }
                }
                    }
            }
        });
    }


    /**
     * Receives the result of the Judo registration started in performRegisterCard; other request
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 301 must match the request code passed to startActivityForResult in performRegisterCard.
        switch (requestCode) {
            case 301:
                handleRegisterCardResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds a new Judo configuration on each call from the stored "JudoId", "JudoToken" and
     * "JudoSecret". Missing keys become "". It uses fixed environment, amount and currency values,
     * PaymentActivity.REFERENCE as consumer reference, and Maestro and Amex enabled.
     */
    public Judo getJudo(){
        return new Judo.Builder()
                .setJudoId(sp.getString("JudoId","")) // Your Judo ID
                .setApiToken(sp.getString("JudoToken","")) // Your Token
                .setApiSecret(sp.getString("JudoSecret","")) // Your Token secret
                .setEnvironment(0)
                .setAmount("1.00")
                .setCurrency("GBP")
                .setConsumerReference(PaymentActivity.REFERENCE)
                .setMaestroEnabled(true)
                .setAmexEnabled(true)
                .build();
    }

    /**
     * Launches the Judo card form with the configuration passed as the "Judo" extra; the outcome
     * arrives in onActivityResult.
     */
    public void performRegisterCard(){
        Intent intent = new Intent(Default_Payment.this, RegisterCardActivity.class);
        intent.putExtra("Judo", getJudo());
        startActivityForResult(intent, 301);
    }

    /**
     * Maps the registration result code to an outcome; codes not listed here, such as a cancelled
     * form, do nothing and leave the user on this screen.
     */
    private void handleRegisterCardResult(int resultCode, Intent data) {
        switch (resultCode) {
            // On success the receipt's card token, formatted end date, last four digits, consumer
            // token and consumer reference are copied into a CardJudoModel. That model is then
            // sent to the server in the background.
            case RESULT_OK:

                Receipt receipt = data.getParcelableExtra("JudoReceipt");
                CardJudoModel model=new CardJudoModel();
                model.setToken(receipt.getCardDetails().getToken());
                model.setEndDate(receipt.getCardDetails().getFormattedEndDate());
                model.setLastFour(receipt.getCardDetails().getLastFour());
                model.setConsumerToken(receipt.getConsumer().getConsumerToken());
                model.setConsumerReference(receipt.getConsumer().getYourConsumerReference());
                // true selects the add-token path, so the server receives the token details and
                // the card is stored locally afterwards.
                new SaveCardReciept(true).execute(model);
                break;
            // Result code 1 shows an invalid-details toast and nothing is saved.
            case 1:
                FBToast.errorToast(Default_Payment.this, "Invalid Card Details", FBToast.LENGTH_SHORT);

                break;
            // Declined cards only show a toast; the user can press confirm to try again.
            case Judo.RESULT_DECLINED:
                FBToast.errorToast(Default_Payment.this, "Card Declined!", FBToast.LENGTH_SHORT);
                break;
        }
    }

    /**
     * Background task that sends the registered card to the server through the SOAP call
     * "UpdateAppUser" and then routes onward. onPreExecute and onPostExecute run on the UI thread,
     * doInBackground on a worker thread.
     */
    class SaveCardReciept extends AsyncTask<CardJudoModel, Void, String> {
        /**
         * Blocking progress dialog shown for the whole request and dismissed at the end of
         * onPostExecute.
         */
        private SweetAlertDialog mDialog;
        /**
         * Chooses between sending the token details and sending an empty TokenDetails. It also
         * sets the dialog title and whether the card is saved locally.
         */
        boolean isAddToken;
        /**
         * Set in doInBackground and read in onPostExecute, so the original card fields are still
         * available once the server has answered.
         */
        CardJudoModel receipt;
        /**
         * Only the add/remove flag is given here; the card itself arrives as the first execute
         * argument.
         */
        SaveCardReciept( boolean isAddToken) {
            this.isAddToken = isAddToken;
        }


        /**
         * Shows the non-cancelable progress dialog before the request starts; a failure to show it
         * is printed and the task still runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the dialog cannot be created, mDialog may stay null, which the null check at the
            // end of onPostExecute allows for.
            try {
                mDialog = new SweetAlertDialog(Default_Payment.this, SweetAlertDialog.PROGRESS_TYPE);
                if (isAddToken)
                    mDialog.setTitleText("Saving Card Details");
                else
                    mDialog.setTitleText("Removing Card Details");
                mDialog.setContentText("Please Wait");
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds the JSON payload from the stored credentials and the card, then returns the raw
         * server response. It returns null when JSON building or the SOAP call throws.
         */
        @Override
        protected String doInBackground(CardJudoModel... cardJudoModels) {
            // The settings are re-read from storage here because confirm has already persisted the
            // model.
            SettingsModel model = new SharedPrefrenceHelper(Default_Payment.this).getSettingModel();
            // Only the first argument is used; execute is always called with one model in this
            // file.
            receipt = cardJudoModels[0];
            String jsonString;
            // Packs the card into one delimited string, key and value joined by "|" and pairs by
            // "<<<". Example: token T and last four 1234 give
            // "Token|T<<<consumer|…<<<lastfour|1234<<<enddate|…".
            String tokenDetails = "Token|" + receipt.getToken() + "<<<consumer|" + receipt.getConsumerReference()
                    + "<<<consumertoken|" + receipt.getConsumerToken() + "<<<lastfour|" + receipt.getLastFour()
                    + "<<<enddate|" + receipt.getEndDate();

            try {
                JSONObject jsonObject = new JSONObject();
                // PhoneNo and UserName are sent empty; the account is identified by the stored
                // email (trimmed) and password.
                jsonObject.put("PhoneNo", "");
                jsonObject.put("UserName", "");
                jsonObject.put("Passwrd", model.getPassword());
                jsonObject.put("Email", model.getEmail().trim());
                // In remove mode TokenDetails is sent as an empty string instead of the card
                // string.
                if (isAddToken)
                    jsonObject.put("TokenDetails", tokenDetails);
                else
                    jsonObject.put("TokenDetails", "");
                jsonObject.put("PickDetails", "yes");
                jsonString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            // The request sends CommonVariables.clientid as a long and the JSON string. It also
            // sends a uniqueValue made by appending a fixed suffix to that same client id.
            SoapHelper.Builder builder = new SoapHelper.Builder(2, Default_Payment.this)
                    .setMethodName("UpdateAppUser", true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", jsonString, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
            // Any exception from the network call is printed and turned into null, which
            // onPostExecute reports as a connection problem.
            try {
                return builder.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Interprets the server JSON. "HasError" true shows its "Message" in an error dialog and
         * keeps the user here. Otherwise the card is saved locally and the user is routed to
         * CardSuccess or the main screen.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null response means JSON building or the call failed; it shows the same
                // internet toast as the other failure paths.
                if (s != null) {
                    // receipt is assigned at the start of doInBackground, so it is normally set
                    // once a response exists.
                    if (receipt != null) {

                        JSONObject json = new JSONObject(s);
                        // getBoolean throws if "HasError" is missing or not boolean; the outer
                        // catch then shows the internet toast.
                        if (json.getBoolean("HasError")) {
                            new SweetAlertDialog(Default_Payment.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Error")
                                    .setContentText(json.getString("Message"))
                                    .setConfirmText("OK")
                                    .showCancelButton(false)
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                        }
                                    })
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();

                                        }

                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog, String s) {
                                        }
                                    })
                                    .show();
                        } else {
                            // The card is written to local storage only after the server reports
                            // no error, so the local copy never runs ahead of the server.
                            if (isAddToken) {
                                CardJudoModel model = new CardJudoModel();
                                model.setToken(receipt.getToken());
                                model.setLastFour(receipt.getLastFour());
                                model.setEndDate(receipt.getEndDate());
                                model.setConsumerReference(receipt.getConsumerReference());
                                model.setConsumerToken(receipt.getConsumerToken());
                                // The saved model is a fresh copy of the five receipt fields sent
                                // to the server.
                                sharedPrefrenceHelper.saveCardJudoModel(model);
                            }

                            // A non-empty "RegisterCardMessage" preference sends the user to
                            // CardSuccess in startup mode. Otherwise the user goes to the main
                            // screen with the server message as a success toast.
                            if(!sp.getString("RegisterCardMessage","").equals("")) {
                                startActivity(new Intent(Default_Payment.this, CardSuccess.class).putExtra("start_up_", true));
                            }
                            else
                            {
                                startActivity(new Intent(Default_Payment.this, MainActivityNew.class));
                                Animatoo.animateSlideLeft(Default_Payment.this);
                                FBToast.successToast(Default_Payment.this, json.getString("Message"), FBToast.LENGTH_SHORT);
                            }
                            // Finishing here stops back navigation from reopening the payment
                            // choice after a card was saved.
                            Default_Payment.this.finish();
                        }
                    } else
                        FBToast.errorToast(Default_Payment.this, "Please check your internet connection", FBToast.LENGTH_SHORT);
                } else
                    FBToast.errorToast(Default_Payment.this, "Please check your internet connection", FBToast.LENGTH_SHORT);
            } catch (Exception e) {
                // Any parsing or dialog exception shows the same generic connection toast, so a
                // malformed response looks like a network failure.
                FBToast.errorToast(Default_Payment.this, "Please check your internet connection", FBToast.LENGTH_SHORT);
            }
            // The progress dialog is dismissed on every path, including after an exception.
            if (mDialog != null)
                mDialog.dismiss();
        }
    }
}
