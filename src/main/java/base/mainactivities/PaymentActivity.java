/*
 * Lets the user choose a payment method (cash, account, card or card in car) and saves the choice
 * as "selectedPaymentType" in the default shared preferences. onCreateView shows only the rows
 * listed in "PaymentTypes" and highlights the stored choice. onClick restyles the rows, saves the
 * new choice and either opens card management or account login, or returns to the host through
 * MainActivityNew.onItemClick with 99. For a Judo gateway, card registration runs
 * performRegisterCard, then RegisterCardActivity with request 301, then onActivityResult and
 * handleRegisterCardResult, and finally SaveCardReciept, which sends the token to the
 * UpdateAppUser SOAP method and stores the card locally only after the server accepts it. The Judo
 * credentials are static fields filled in onCreateView, so getJudo must run after the view has
 * been created.
 */
package base.mainactivities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.CommonVariables;
import base.miscactivities.CardSuccess;
import base.miscutilities.CardDetailsModel;
import base.miscutilities.CardJudoModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.AddCard;
import base.signup.LoginMember;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eurosofttech.kingscars.R;
import com.judopay.Judo;
import com.judopay.RegisterCardActivity;
import com.judopay.model.Receipt;
import com.support.parser.SoapHelper;
import com.tfb.fbtoast.FBToast;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;

public class PaymentActivity extends Fragment implements View.OnClickListener {

    /**
     * Rows for the payment methods; the selected row gets the rounded_corners_phone drawable and
     * every other row handled in the same branch is set to plain white.
     */
    LinearLayout cash_lyt, card_lyt, cardInCar, acc_lyt;

    /**
     * Static, so it is generated once per process when the class loads, and every card
     * registration made in that process sends the same consumer reference.
     */
    public static final String REFERENCE = UUID.randomUUID().toString();
    /**
     * Empty until onCreateView copies "JudoId" from preferences; getJudo reads these three static
     * fields, so they hold whatever the most recently created instance loaded.
     */
    private static String judoId = "";
    private static String judoToken = "";
    private static String judoSecret = "";
    /**
     * Default shared preferences, read for "Gateway", "PaymentTypes", the Judo credentials,
     * "IsMemberUserlogin" and "RegisterCardMessage", and written with "selectedPaymentType".
     */
    private SharedPreferences sp;
    private View cashSeprater;
    /**
     * Created in onCreateView; onResume and the click handlers use it, and they run only after the
     * view exists in the fragment lifecycle.
     */
    private SharedPrefrenceHelper spHelper;
    TextView cardManage, removeCard, cashsubtxt, cardsubtxt, cardcarsubtxt, accsubtxt, accManage;
    private static final String REGEX_NUMBER_SEPERATORS = "[\\,\\\\\\/\\-]";
    /**
     * Shows the stored Judo card as a masked number and expiry date; while it is visible the
     * manage link is hidden.
     */
    LinearLayout CardJudoDetailsLyt;
    private TextView cardNo, cardExp;

    /**
     * Lowercased when loaded, so all gateway checks compare against lowercase literals.
     */
    String GateWay = "";

    @Override
    public void onResume() {
        super.onResume();
        CardJudoModel model = spHelper.getCardJudoModel();
        if (model != null && !model.getLastFour().equals("")) {
            cashsubtxt.setVisibility(View.GONE);
            cashsubtxt.setVisibility(View.GONE);
            cardsubtxt.setVisibility(View.GONE);
            cardcarsubtxt.setVisibility(View.GONE);
            accsubtxt.setVisibility(View.GONE);
        }
        spHelper.getCardModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.payment_activity, container, false);
        cash_lyt = (LinearLayout) v.findViewById(R.id.layout_cash);
        cashSeprater = v.findViewById(R.id.cashSeprater);
        // Must be created before the selection styling below, which reads stored card models
        // through it.
        spHelper = new SharedPrefrenceHelper(getActivity());
        card_lyt = (LinearLayout) v.findViewById(R.id.layout_phone);
        cardInCar = (LinearLayout) v.findViewById(R.id.layout_cardCar);
        CardJudoDetailsLyt = (LinearLayout) v.findViewById(R.id.cardJudoDetailsLyt);
        removeCard = (TextView) v.findViewById(R.id.removeCard);
        acc_lyt = (LinearLayout) v.findViewById(R.id.layout_acc);
        cardManage = (TextView) v.findViewById(R.id.cardManage);
        accManage = (TextView) v.findViewById(R.id.accManage);

        cashsubtxt = (TextView) v.findViewById(R.id.cashTxtdetails);
        cardsubtxt = (TextView) v.findViewById(R.id.cardTxtdetails);
        cardcarsubtxt = (TextView) v.findViewById(R.id.cardCarTxtdetails);
        accsubtxt = (TextView) v.findViewById(R.id.accTxtdetails);
        cardNo = (TextView) v.findViewById(R.id.cardNo);
        cardExp = (TextView) v.findViewById(R.id.cardExp);
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing gateway gives "", so every Judo check is false and the card row follows the
        // non-Judo paths.
        GateWay = sp.getString("Gateway", "").toLowerCase();

        // "PaymentTypes" holds comma-separated codes: 1 is cash, 2 is account, 3 is card and 4 is
        // card in car. For example, "1,3" shows the cash and card rows. Codes are compared
        // exactly, so an unknown code or one with a space such as " 3" shows nothing.
        if (!sp.getString("PaymentTypes", "").equals("")) {
            String[] paymentTypes = sp.getString("PaymentTypes", "").split(",");
            for (int i = 0; i < paymentTypes.length; i++) {
                if (paymentTypes[i].equals("1")) {
                    cash_lyt.setVisibility(View.VISIBLE);
                    cashSeprater.setVisibility(View.VISIBLE);
                } else if (paymentTypes[i].equals("2")) {
                    acc_lyt.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.accountSeprater).setVisibility(View.VISIBLE);
                } else if (paymentTypes[i].equals("3")) {
                    // With a Judo gateway the card row appears only when a JudoId is stored,
                    // because registration builds its request from that id.
                    if (GateWay.toLowerCase().contains("judo")) {
                        if (!sp.getString("JudoId", "").equals("")) {
                            card_lyt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        card_lyt.setVisibility(View.VISIBLE);
                    }
                } else if (paymentTypes[i].equals("4")) {
                    cardInCar.setVisibility(View.VISIBLE);
                    v.findViewById(R.id.cardcarSeprater).setVisibility(View.VISIBLE);
                }
            }
        } else {
            // When no types are configured, cash, account and card in car are shown, and the card
            // row keeps whatever visibility the layout gives it.
            cash_lyt.setVisibility(View.VISIBLE);
            acc_lyt.setVisibility(View.VISIBLE);
            cardInCar.setVisibility(View.VISIBLE);
        }

        v.findViewById(R.id.layout_phone).setOnClickListener(this);
        v.findViewById(R.id.layout_cash).setOnClickListener(this);
        v.findViewById(R.id.layout_cardCar).setOnClickListener(this);
        v.findViewById(R.id.imgBack).setOnClickListener(this);
        v.findViewById(R.id.layout_acc).setOnClickListener(this);
        v.findViewById(R.id.accManage).setOnClickListener(this);
        v.findViewById(R.id.cardManage).setOnClickListener(this);
        v.findViewById(R.id.btnDone).setOnClickListener(this);
        v.findViewById(R.id.removeCard).setOnClickListener(this);
        // Copied into the static fields here so that getJudo has credentials when the manage link
        // later starts registration.
        judoId = sp.getString("JudoId", "");
        judoSecret = sp.getString("JudoSecret", "");
        judoToken = sp.getString("JudoToken", "");

        // The default "cash" applies when nothing has been chosen yet. The comparisons are
        // lowercase, so "Card In Car" as saved by onClick matches "card in car" below.
        if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("account")) {

            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                cardManage.setVisibility(View.GONE);
                accManage.setVisibility(View.VISIBLE);
            } catch (Exception ex) {

            }

        }
        // This chain picks the highlighted row from the stored choice; any value not matched here,
        // including the default "cash", falls to the final branch, which highlights cash.
        if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("card in car")) {

            try {

                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cardManage.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
            } catch (Exception ex) {

            }

        } else if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("credit card")) {
            try {
                card_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                accManage.setVisibility(View.GONE);
                // For these two gateways the manage link is hidden because no stored card is shown
                // for them.
                if (GateWay.equals("worldpay") || GateWay.equals("stripe")) {
                    cardManage.setVisibility(View.GONE);
                } else {
                    cardManage.setVisibility(View.VISIBLE);
                    CardDetailsModel cardModel = spHelper.getCardModel();
                    CardJudoModel judoModel = spHelper.getCardJudoModel();
                    // With a Judo id configured, a stored Judo card is shown as, for example,
                    // "**** **** **** 1234" with its expiry and the manage link hidden; without a
                    // stored card the manage link stays visible so one can be registered.
                    if (GateWay.contains("judo") && !sp.getString("JudoId", "").equals("")) {
                        cashsubtxt.setVisibility(View.GONE);
                        cardsubtxt.setVisibility(View.GONE);
                        cardcarsubtxt.setVisibility(View.GONE);
                        accsubtxt.setVisibility(View.GONE);
                        if (judoModel != null) {
                            cardNo.setText("**** **** **** " + judoModel.getLastFour());
                            cardExp.setText("Exp : " + judoModel.getEndDate());
                            CardJudoDetailsLyt.setVisibility(View.VISIBLE);
                            cardManage.setVisibility(View.GONE);
                        } else {
                            cardManage.setVisibility(View.VISIBLE);
                        }
                    } else if (cardModel.getCardNumber() != null && !cardModel.getCardNumber().equals("")) {
                        cardManage.setVisibility(View.VISIBLE);
                        cashsubtxt.setVisibility(View.GONE);
                        cardsubtxt.setVisibility(View.VISIBLE);
                        cardcarsubtxt.setVisibility(View.GONE);
                        accsubtxt.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            }
        } else if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("account")) {
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                accManage.setVisibility(View.VISIBLE);
                cardManage.setVisibility(View.GONE);
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        } else {
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                cardManage.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
            } catch (Exception ex) {

            }
        }


        // Consume all touches on the root so they don't pass through to views underneath.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as handled by the root view.
                return true;
            }
        });
        return v;
    }

    @Override
    public void onClick(View v) {
        // One editor serves every branch; each branch commits synchronously, so a later tap on
        // Done reads the new value at once.
        final SharedPreferences.Editor editor = sp.edit();
        // Card row: highlights it and shows either the stored Judo card, the manage link or the
        // stored card text, using the same rules as the initial styling in onCreateView.
        if (v.getId() == R.id.layout_phone) {
            try {
                card_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
                if (GateWay.equals("worldpay") || GateWay.equals("stripe")) {
                    cardManage.setVisibility(View.GONE);
                } else {
                    cardManage.setVisibility(View.VISIBLE);
                    CardDetailsModel cardModel = spHelper.getCardModel();
                    CardJudoModel judoModel = spHelper.getCardJudoModel();
                    if (GateWay.contains("judo") && !sp.getString("JudoId", "").equals("")) {
                        cashsubtxt.setVisibility(View.GONE);
                        cardsubtxt.setVisibility(View.GONE);
                        cardcarsubtxt.setVisibility(View.GONE);
                        accsubtxt.setVisibility(View.GONE);
                        if (judoModel != null) {
                            cardNo.setText("**** **** **** " + judoModel.getLastFour());
                            cardExp.setText("Exp : " + judoModel.getEndDate());
                            CardJudoDetailsLyt.setVisibility(View.VISIBLE);
                            cardManage.setVisibility(View.GONE);
                        } else {
                            cardManage.setVisibility(View.VISIBLE);
                        }
                    } else if (cardModel.getCardNumber() != null && !cardModel.getCardNumber().equals("")) {
                        cardManage.setVisibility(View.VISIBLE);
                        cashsubtxt.setVisibility(View.GONE);
                        cardsubtxt.setVisibility(View.VISIBLE);
                        cardcarsubtxt.setVisibility(View.GONE);
                        accsubtxt.setVisibility(View.GONE);

                    }
                }
            } catch (Exception ex) {
                Log.d("TAG", "onClick: " + ex.getMessage());
            }

            // Saved outside the try block, so the choice is stored even if the styling above
            // throws.
            editor.putString("selectedPaymentType", "credit card");
            editor.commit();

        } else if (v.getId() == R.id.imgBack) {
            ((MainActivityNew) getActivity()).toggleDrawer();
            getFragmentManager().popBackStack();
        }else if (v.getId() == R.id.removeCard) {
            // Asks for confirmation before removal. On "Yes" the currently stored Judo model is
            // sent with SaveCardReciept(false); if none is stored, the task ends with the
            // connectivity warning.
            new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Remove Card Details")
                    .setContentText("Do you want to delete card details?")
                    .setCancelText("No")
                    .setConfirmText("Yes")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            new SaveCardReciept(false).execute(spHelper.getCardJudoModel());
                        }

                        @Override
                        public void onClick(SweetAlertDialog sDialog, String value) {
                        }
                    })
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }

                        @Override
                        public void onClick(SweetAlertDialog sDialog, String value) {
                        }
                    }).show();

        } else if (v.getId() == R.id.layout_acc) {
            // Account row: highlights it, saves "account" and hides the Judo card details and the
            // card manage link.
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cardInCar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                editor.putString("selectedPaymentType", "account");
                editor.commit();
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                accManage.setVisibility(View.VISIBLE);
                cardManage.setVisibility(View.GONE);
                CardJudoDetailsLyt.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
        } else if (v.getId() == R.id.layout_cash) {
            // Cash row: highlights it and hides both manage links and the Judo card details before
            // saving "cash".
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                CardJudoDetailsLyt.setVisibility(View.GONE);
                cardManage.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            editor.putString("selectedPaymentType", "cash");
            editor.commit();
        } else if (v.getId() == R.id.accManage) {
            // Account manage link: selects the account row, saves "account" and opens LoginMember
            // so the user can sign in.
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                editor.putString("selectedPaymentType", "account");
                editor.commit();
                Intent intent = new Intent(getActivity(), LoginMember.class);
                getActivity().startActivity(intent);
            } catch (Exception ex) {
            }
        } else if (v.getId() == R.id.layout_cardCar) {
            try {
                card_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cardManage.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                CardJudoDetailsLyt.setVisibility(View.GONE);
                // Saved in mixed case; every reader lowercases it before comparing, so it still
                // matches "card in car".
                editor.putString("selectedPaymentType", "Card In Car");
                editor.commit();
            } catch (Exception ex) {
            }
        }
        else if (v.getId() == R.id.cardManage) {
            try {
                spHelper.getCardModel();
                // Non-Judo gateways open AddCard. If the link text reads "manage" in any case, the
                // password must be entered first; otherwise AddCard opens directly. Judo gateways
                // start registration, and its result arrives in onActivityResult.
                if (!GateWay.contains("judo")) {
                    if (cardManage.getText().toString().toLowerCase().equals("manage")) {

                        // Type 6 dialog asks for the password before opening card management.
                        new SweetAlertDialog(getActivity(), 6)
                                .setTitleText("Confirm Your Password")
                                .setContentText("You want to delete your work location!")
                                .setConfirmText("Done").showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog, String value) {
                                        sDialog.dismissWithAnimation();
                                        // The input is compared exactly with the password from the
                                        // settings model; on a mismatch only an error toast is
                                        // shown and AddCard is not opened.
                                        if (spHelper.getSettingModel().getPassword().equals(value)) {
                                            startActivity(new Intent(getActivity(), AddCard.class).putExtra("payment", true));
                                        } else {
                                            FBToast.errorToast(getActivity(), "Invalid Password!", FBToast.LENGTH_SHORT);
                                        }
                                    }
                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog, String value) {


                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                            }
                        }).show();
                    } else {
                        startActivity(new Intent(getActivity(), AddCard.class).putExtra("payment", true));
                    }
                } else {
                    performRegisterCard();
                }
                // The card row is highlighted right after the other screen is launched, without
                // waiting for its result.
                card_lyt.setBackground(getActivity().getResources().getDrawable(R.drawable.rounded_corners_phone));
                cash_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                acc_lyt.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cardInCar.setBackgroundColor(getActivity().getResources().getColor(R.color.app_white));
                cashsubtxt.setVisibility(View.GONE);
                cardsubtxt.setVisibility(View.GONE);
                cardcarsubtxt.setVisibility(View.GONE);
                accsubtxt.setVisibility(View.GONE);
                accManage.setVisibility(View.GONE);
            } catch (Exception ex) {
            }
            editor.putString("selectedPaymentType", "credit card");
            editor.commit();
        } else if (v.getId() == R.id.btnDone) {
            // Done proceeds through onItemClick with 99 only when the chosen method is usable.
            // Account needs "IsMemberUserlogin" to be true; card needs a stored Judo card with a
            // last four on Judo, nothing on the two named gateways, and a stored card number
            // otherwise. Cash and card in car always proceed.
            if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("account")) {
                if (sp.getBoolean("IsMemberUserlogin", false)) {
                    ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);
                } else {
                    FBToast.errorToast(getActivity(), "Account details not found", FBToast.LENGTH_SHORT);
                }
            } else if (sp.getString("selectedPaymentType", "cash").toLowerCase().equals("credit card")) {
                if (GateWay.contains("judo")) {
                    // The Judo model is read twice; a stored model with an empty last four counts
                    // as no card.
                    if (spHelper.getCardJudoModel() != null && !spHelper.getCardJudoModel().getLastFour().equals("")) {
                        try {
                            ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        FBToast.errorToast(getActivity(), "Card details not found", FBToast.LENGTH_SHORT);
                    }
                } else if (GateWay.contains("worldpay") || GateWay.equals("stripe")) {
                    ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);

                } else if (spHelper.getCardModel() != null && !spHelper.getCardModel().getCardNumber().equals("")) {
                    try {
                        ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    FBToast.errorToast(getActivity(), "Card details not found", FBToast.LENGTH_SHORT);
                }


            } else {
                ((MainActivityNew) getActivity()).onItemClick(null, null, 99, 0);
            }
        }
    }

    /**
     * Saves a registered card to the server (addToken true) or removes it (false). onPreExecute
     * shows a progress dialog, doInBackground builds the JSON and calls the SOAP method, and
     * onPostExecute reads the JSON reply's "HasError" and "Message", updates local storage and the
     * view, and then dismisses the dialog.
     */
    class SaveCardReciept extends AsyncTask<CardJudoModel, Void, String> {
        private SweetAlertDialog mDialog;
        /**
         * Set in doInBackground and checked in onPostExecute; a null value there skips straight to
         * the connectivity warning.
         */
        CardJudoModel receipt;
        boolean isAddToken;

        SaveCardReciept(boolean addToken) {
            isAddToken = addToken;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
                if (isAddToken) {
                    mDialog.setTitleText("Saving Card Details");
                } else {
                    mDialog.setTitleText("Removing Card Details");

                }
                mDialog.setContentText("Please Wait");
                // Not cancelable, so the user waits until onPostExecute dismisses it.
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(CardJudoModel... params) {
            SharedPrefrenceHelper helper = new SharedPrefrenceHelper(getActivity());
            // The password and email from the settings model identify the user in the request.
            SettingsModel model = helper.getSettingModel();
            receipt = params[0];
            // Removal started with no stored Judo model has no card to send: null ends it, and
            // onPostExecute shows that as the connectivity warning.
            if (receipt == null) {
                return null;
            }
            // Joins the card fields as "key|value" pairs separated by "<<<". For example, a last
            // four of 1234 adds "<<<lastfour|1234". The 3DS flag is not part of this string.
            String cardDetails = "Token|" + receipt.getToken() +
                    "<<<consumer|" + receipt.getConsumerReference() +
                    "<<<consumertoken|" + receipt.getConsumerToken() +
                    "<<<lastfour|" + receipt.getLastFour() +
                    "<<<enddate|" + receipt.getEndDate() +
                    "<<<type|" + receipt.getType();
            String jsonData;
            try {
                // JSONObject quotes the password and email, so any character in them stays inside
                // its value.
                JSONObject json = new JSONObject();
                json.put("PhoneNo", "");
                json.put("UserName", "");
                json.put("Passwrd", model.getPassword());
                json.put("Email", model.getEmail().trim());
                // Removal sends the same request with "TokenDetails" set to "".
                json.put("TokenDetails", isAddToken ? cardDetails : "");
                json.put("PickDetails", "yes");
                jsonData = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON build failure returns null, which onPostExecute reports as the
                // connectivity warning.
                return null;
            }
            // The "uniqueValue" property is the client id followed by a fixed suffix.
            SoapHelper.Builder request = new SoapHelper.Builder(2, getActivity())
                    .setMethodName("UpdateAppUser", true)
                    .addProperty("defaultClientId", CommonVariables.clientid, PropertyInfo.LONG_CLASS)
                    .addProperty("jsonString", jsonData, PropertyInfo.STRING_CLASS)
                    .addProperty("uniqueValue", CommonVariables.clientid + "4321orue", PropertyInfo.STRING_CLASS);
            try {
                // Any exception from the call is printed and turns into a null result.
                return request.getResponse();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A result is processed only when a reply came back and a card was given; the reply
            // must be JSON with a boolean "HasError".
            if (result != null && receipt != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On a server error the message is shown in a dialog and the local card
                    // storage is left unchanged.
                    if (object.getBoolean("HasError")) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error!")
                                .setContentText(object.getString("Message"))
                                .setConfirmText("OK").showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }

                                    @Override
                                    public void onClick(SweetAlertDialog sDialog, String value) {
                                    }
                                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog, String value) {


                            }

                            @Override
                            public void onClick(SweetAlertDialog sDialog) {

                                sDialog.cancel();
                            }
                        }).show();
                    } else {
                        // On success, adding copies the receipt into a new model including the 3DS
                        // flag, saves it and shows the masked number. A non-empty
                        // "RegisterCardMessage" opens CardSuccess instead of showing the toast.
                        if (isAddToken) {
                            CardJudoModel model = new CardJudoModel();
                            model.setToken(receipt.getToken());
                            model.setLastFour(receipt.getLastFour());
                            model.setEndDate(receipt.getEndDate());
                            model.setConsumerReference(receipt.getConsumerReference());
                            model.setConsumerToken(receipt.getConsumerToken());
                            model.setType(receipt.getType());
                            model.set3DS(receipt.get3ds());
                            spHelper.saveCardJudoModel(model);
                            cardNo.setText("**** **** **** " + receipt.getLastFour());
                            cardExp.setText("Exp : " + receipt.getEndDate());
                            CardJudoDetailsLyt.setVisibility(View.VISIBLE);
                            cardManage.setVisibility(View.GONE);
                            if (!sp.getString("RegisterCardMessage", "").equals("")) {
                                startActivity(new Intent(getActivity(), CardSuccess.class));
                            } else {
                                FBToast.successToast(getActivity(), "Card Added Successfully!", FBToast.LENGTH_SHORT);
                            }
                        } else {
                            // Removal deletes the stored receipt locally, hides the card details
                            // and shows the manage link again so that a new card can be
                            // registered.
                            spHelper.removeLastReciept();
                            CardJudoDetailsLyt.setVisibility(View.GONE);
                            cardManage.setVisibility(View.VISIBLE);
                            FBToast.successToast(getActivity(), object.getString("Message"), FBToast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception ex) {
                    // Malformed JSON or a missing "HasError" or "Message" key lands here and shows
                    // the same warning as a failed call.
                    FBToast.warningToast(getActivity(), "Please check your internet connection", FBToast.LENGTH_SHORT);
                }
            } else {
                FBToast.warningToast(getActivity(), "Please check your internet connection", FBToast.LENGTH_SHORT);
            }

            // Dismissed after whichever feedback was shown; it is null only if building the
            // progress dialog failed.
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }

    public Judo getJudo() {
        // Builds the registration request from the static credentials and REFERENCE, with a fixed
        // amount and currency, environment 0, and Maestro and Amex enabled. Before onCreateView
        // has run, the credentials are empty strings.
        return new Judo.Builder()
                .setJudoId(judoId)
                .setApiToken(judoToken)
                .setApiSecret(judoSecret)
                .setEnvironment(0)
                .setAmount("1.01")
                .setCurrency("GBP")
                .setConsumerReference(REFERENCE)
                .setMaestroEnabled(true)
                .setAmexEnabled(true)
                .build();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 301, started by performRegisterCard, is handled; other request codes are
        // ignored.
        if (requestCode == 301) {
            handleRegisterCardResult(resultCode, data);
        }
    }

    public void performRegisterCard() {
        Intent intent = new Intent(getActivity(), RegisterCardActivity.class);
        intent.putExtra("Judo", getJudo());
        // Request code 301 must match the check in onActivityResult, or the registration result is
        // dropped.
        startActivityForResult(intent, 301);
    }

    // Result codes from the card registration screen: -1 success, 1 error, 2 declined.
    private void handleRegisterCardResult(final int resultCode, final Intent data) {
        switch (resultCode) {
            case 1: {
                FBToast.errorToast(getActivity(), "Invalid Card Details", FBToast.LENGTH_SHORT);
            }
            break;

            case Judo.RESULT_DECLINED: {
                FBToast.errorToast(getActivity(), "Card Declined!", FBToast.LENGTH_SHORT);
            }
            break;

            case Activity.RESULT_OK: {
                // On success the receipt from the "JudoReceipt" extra is mapped field by field
                // into a CardJudoModel and sent through SaveCardReciept(true); local storage
                // happens only after the server accepts it. Result codes not listed in this
                // switch, such as a cancel, show nothing.
                Receipt receipt = data.getParcelableExtra("JudoReceipt");
                CardJudoModel model = new CardJudoModel();
                model.setToken(receipt.getCardDetails().getToken());
                model.setEndDate(receipt.getCardDetails().getFormattedEndDate());
                model.setLastFour(receipt.getCardDetails().getLastFour());
                model.setConsumerToken(receipt.getConsumer().getConsumerToken());
                model.setConsumerReference(receipt.getConsumer().getYourConsumerReference());
                model.setType(receipt.getCardDetails().getType());
                model.set3DS(receipt.is3dSecureRequired());
                new SaveCardReciept(true).execute(model);
            }
            break;
        }
    }


}
