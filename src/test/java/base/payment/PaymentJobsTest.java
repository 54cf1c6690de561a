/*
 * Drives the payment screens end to end under Robolectric against a DispatchStandIn service that
 * is started before each test and stopped after it. Each test signs a customer in through
 * AppHarness, then either opens Payment from the drawer or launches the first-run Default_Payment
 * choice directly, taps options and buttons, and checks toasts, dialogs, the next started screen,
 * SharedPreferences, the SharedPrefrenceHelper models and the requests the service recorded. Judo
 * card registration is driven by queuing a receipt with RegisterCardActivity.answerWith before the
 * tap, then handing the Judo screen's result back through registerWithJudo. That static answer is
 * cleared around every test, and the private helpers at the bottom hold the repeated tap
 * sequences.
 */
package base.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import base.AppHarness;
import base.mainactivities.MainActivityNew;
import base.mainactivities.PaymentActivity;
import base.miscactivities.CardSuccess;
import base.miscutilities.CardJudoModel;
import base.newui.AddCard;
import base.newui.Default_Payment;
import base.newui.HomeFragment;
import base.signup.LoginMember;

import com.eurosofttech.kingscars.R;
import com.judopay.RegisterCardActivity;
import com.judopay.model.CardDetails;
import com.judopay.model.Consumer;
import com.judopay.model.Receipt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import standin.DispatchStandIn;

import static base.AppHarness.content;
import static base.AppHarness.drawer;
import static base.AppHarness.helper;
import static base.AppHarness.next;
import static base.AppHarness.prefs;
import static base.AppHarness.press;
import static base.AppHarness.show;
import static base.AppHarness.signedIn;
import static base.AppHarness.text;
import static base.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The payment jobs (payment methods and cards, the first-run payment choice, the corporate
 * account) run through the real screens against the dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * NEXT_YEAR is one more than the clock's current year, so every expiry typed into AddCard
     * stays in the future whenever the suite runs.
     */
    private static final String OWEN = "owen.pritchard@example.com", NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    /**
     * Replaced in every setup, so each test talks to a fresh service and sees only its own
     * recorded requests and codes.
     */
    private DispatchStandIn standIn;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
        // answerWith is static and so outlives a test; it is cleared here and again in teardown so
        // a receipt queued by one test cannot leak into the next. With no answer queued, the card
        // path in the first-run test expects "Card Declined!".
        RegisterCardActivity.answerWith(null);
    }

    @After
    public void stopStandIn() {
        RegisterCardActivity.answerWith(null);
        // Stopped after the answer is cleared; this mirrors the setup order.
        standIn.stop();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void paymentMethods_eachChoiceIsStored_doneReportsWhatIsMissing() {
        // Set at the service before sign-in, so the customer's settings arrive with all four
        // payment types enabled.
        standIn.setSetting("PaymentTypes", "1,2,3,4");
        MainActivityNew main = signedIn(OWEN, "heron41");
        openPayment(main);
        show("Payment", main);
        // Payment lists the option names in fixed order cash, acc, card, cardCar, and all four
        // show for "1,2,3,4".
        assertEquals("cash acc card cardCar", options(main));

        // Choosing account with no corporate login stores "account" but Done refuses it with a
        // toast and stays on Payment; card with no saved card is refused the same way.
        assertDone(main, R.id.layout_acc, "account", "Account details not found");
        assertDone(main, R.id.layout_phone, "credit card", "Card details not found");
        // Written with commit so it is on disk before the screen is rebuilt; with this Gateway
        // value, Done on credit card passes without any saved card.
        prefs().edit().putString("Gateway", "stripe").commit();
        openPayment(main);
        assertDone(main, R.id.layout_phone, "credit card", null);
        // assertDone returns home on success and then reopens Payment itself, so these success
        // cases can run one after another.
        assertDone(main, R.id.layout_cardCar, "Card In Car", null);
        openPayment(main);
        assertDone(main, R.id.layout_cash, "cash", null);
    }

    @Test
    public void addCard_otherGateway_cardEnteredIsSeenAndDonePasses() {
        // This Gateway value routes card management to the app's own AddCard screen instead of
        // Judo's.
        standIn.setSetting("Gateway", "barclay");
        MainActivityNew main = signedIn(OWEN, "heron41");
        openPayment(main);
        main.findViewById(R.id.layout_phone).performClick();
        main.findViewById(R.id.cardManage).performClick();
        show("Manage card", main);
        // Card management is guarded by the account password: a wrong one only shows a toast and
        // opens nothing, and only the right one starts AddCard.
        typeInDialog("lantern");
        assertEquals("Invalid Password!", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.cardManage).performClick();
        typeInDialog("heron41");

        Activity addCard = next();
        assertTrue(addCard instanceof AddCard);
        // Every field but the name is filled, and one empty field is enough for Save to refuse
        // with a toast.
        assertSaveSays(addCard, "4111 1111 1111 1111", "9", NEXT_YEAR, "123", "", "Please fill in all card details");
        enterCard(addCard, "4111 1111 1111 1111", "9", NEXT_YEAR, "123", "Owen Pritchard");
        // After a valid save AddCard finishes and stores the number with its spaces removed.
        // Because it was not opened with the startup extra, nothing else is started, unlike the
        // first-run path where the main screen follows.
        assertTrue(addCard.isFinishing());
        assertEquals("4111111111111111", helper().getCardModel().getCardNumber());
        assertNull(AppHarness.nextStarted());

        main.findViewById(R.id.cardManage).performClick();
        typeInDialog("heron41");
        Activity again = next();
        show("AddCard with a saved card", again);
        // The saved card is shown masked to its last four digits, with the month as typed
        // (unpadded "9") and the full year.
        assertEquals("Saved card: **** **** **** 1111  Exp : 9/" + NEXT_YEAR, text(again, R.id.txtSavedCard));
        assertDone(main, R.id.layout_phone, "credit card", null);
    }

    @Test
    public void firstRunChoice_confirmRoutesCashAccountAndCard() {
        // Default_Payment is launched by hand after sign-in, which stands in for arriving from
        // sign-up.
        signedIn(OWEN, "heron41");
        Activity choice = AppHarness.launch(Default_Payment.class, null);
        show("Default_Payment", choice);
        assertEquals("Setup Card", text(choice, R.id.cardtxt));
        // Cash is stored both in the preferences and in the settings model, and Confirm goes
        // straight on to the main screen.
        confirm(choice, R.id.cashlyt);
        assertEquals("cash", prefs().getString("selectedPaymentType", ""));
        assertEquals("cash", helper().getSettingModel().getPaymentType());
        assertTrue(next() instanceof MainActivityNew);

        choice = AppHarness.launch(Default_Payment.class, null);
        // Account opens the member login. Backing out of it brings the choice screen up again, and
        // only a successful member login carries on to the main screen.
        confirm(choice, R.id.acclyt);
        Activity member = next();
        assertTrue(member instanceof LoginMember);
        member.onBackPressed();
        choice = next();
        assertTrue(choice instanceof Default_Payment);
        confirm(choice, R.id.acclyt);
        member = next();
        memberLogIn(member, "ACC1002", "mghbook", "care789");
        assertTrue(next() instanceof MainActivityNew);

        choice = AppHarness.launch(Default_Payment.class, null);
        confirm(choice, R.id.cardlyt);
        // With the default judo gateway the card choice opens Judo's register screen. No answer is
        // queued, so the toast reads "Card Declined!" and the choice screen stays open for another
        // try.
        registerWithJudo(choice);
        assertEquals("Card Declined!", ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isFinishing());

        // With this gateway the card choice opens AddCard with the "startup" extra set, and a
        // valid save then moves on to the main screen.
        prefs().edit().putString("Gateway", "barclay").commit();
        choice = AppHarness.launch(Default_Payment.class, null);
        confirm(choice, R.id.cardlyt);
        Activity addCard = next();
        assertTrue(addCard.getIntent().getBooleanExtra("startup", false));
        enterCard(addCard, "5555555555554444", "12", NEXT_YEAR, "321", "Owen Pritchard");
        assertTrue(next() instanceof MainActivityNew);
    }

    @Test
    public void corporateAccount_logsInAndOut_wrongOneIsRefused() {
        MainActivityNew main = signedIn(OWEN, "heron41");
        openPayment(main);
        main.findViewById(R.id.layout_acc).performClick();
        main.findViewById(R.id.accManage).performClick();
        Activity member = next();
        assertTrue(member instanceof LoginMember);

        // Logging in with all three fields empty flags each one with its own error, and nothing is
        // sent.
        member.findViewById(R.id.login).performClick();
        assertEquals("Please enter account id", ((EditText) member.findViewById(R.id.edEmail)).getError().toString());
        assertEquals("Please enter login id", ((EditText) member.findViewById(R.id.edLoginId)).getError().toString());
        assertEquals("Please enter password", ((EditText) member.findViewById(R.id.edSetPassword)).getError().toString());

        memberLogIn(member, "ACC1001", "bwadmin", "wrong");
        // The check goes to the service, so the test polls for up to ten seconds for the failure
        // dialog before reading its message and dismissing it.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.screenText(member).contains("Login Failed!")));
        show("LoginMember, wrong password", member);
        assertTrue(AppHarness.screenText(member).contains("Invalid Account Number, Login Id or Password"));
        press("OK");

        memberLogIn(member, "ACC1001", "bwadmin", "bw2024");
        // A verified account shows its name and sets IsMemberUserlogin. It also puts the account
        // number in the settings model; the service's GetWebAccountDetails request carried that
        // same number, and from then on Done accepts the account option.
        assertTrue(AppHarness.waitFor(10000, () -> "Account Verified".equals(ShadowToast.getTextOfLatestToast())));
        show("LoginMember, logged in", member);
        assertEquals("Brightwater Engineering Ltd", text(member, R.id.accname));
        assertTrue(prefs().getBoolean("IsMemberUserlogin", false));
        assertEquals("ACC1001", helper().getSettingModel().getAccountNo());
        assertEquals("ACC1001", standIn.lastRequest("GetWebAccountDetails").get("accountNumber"));
        assertDone(main, R.id.layout_acc, "account", null);

        member.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first. Yes clears the member flag, falls the stored payment
        // type back to cash and shows the login form again.
        assertTrue(AppHarness.screenText(member).contains("Are You Sure You want to logout?"));
        press("Yes");
        assertFalse(prefs().getBoolean("IsMemberUserlogin", true));
        assertEquals("cash", prefs().getString("selectedPaymentType", ""));
        assertEquals(View.VISIBLE, member.findViewById(R.id.loginLyt).getVisibility());

        // Opened with isBooking, the member screen returns instead of staying: after a good login
        // it finishes with RESULT_OK for its caller.
        Activity booking = AppHarness.launch(LoginMember.class, new Intent(member, LoginMember.class).putExtra("isBooking", true));
        memberLogIn(booking, "ACC1002", "mghbook", "care789");
        assertTrue(AppHarness.waitFor(10000, booking::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
    }

    // ---------------------------------------------------------------- the rules

    @Test
    public void paymentTypesSetting_decidesWhichOptionsShow() {
        MainActivityNew main = signedIn(OWEN, "heron41");
        // Each line writes PaymentTypes, Gateway and JudoId and reads back the visible options.
        // "1,2,3" with a Judo id gives cash acc card, while "1, 2" gives only cash, because the
        // space before 2 stops the account option from showing.
        assertEquals("cash acc card", options(main, "1,2,3", "judo", "100200300"));
        assertEquals("cash", options(main, "1, 2", "judo", "100200300"));
        // An empty PaymentTypes shows cash, acc and cardCar. "3" with an empty JudoId under judo
        // hides the card option and leaves nothing. Under another gateway "3,4,9" shows card and
        // cardCar, and the 9 adds nothing.
        assertEquals("cash acc cardCar", options(main, "", "judo", "100200300"));
        assertEquals("", options(main, "3", "judo", ""));
        assertEquals("card cardCar", options(main, "3,4,9", "barclay", ""));

        // The first-run choice reads the same preferences, so after the last "3,4,9" setting it
        // shows card and card-in-car and hides cash.
        Activity choice = AppHarness.launch(Default_Payment.class, null);
        assertEquals(View.VISIBLE, choice.findViewById(R.id.cardlyt).getVisibility());
        assertEquals(View.VISIBLE, choice.findViewById(R.id.cardcarlyt).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.cashlyt).getVisibility());
    }

    @Test
    public void judoReceipt_isSavedThroughUpdateAppUser_andRemoveClearsIt() {
        MainActivityNew main = signedIn(OWEN, "heron41");
        openPayment(main);
        main.findViewById(R.id.layout_phone).performClick();
        // The receipt must be queued before the tap that opens Judo's screen, since that screen
        // hands back whatever was queued when Register is pressed.
        RegisterCardActivity.answerWith(receipt("4242"));
        main.findViewById(R.id.cardManage).performClick();
        registerWithJudo(main);
        // The last four digits of the receipt appear masked on Payment once the card has been sent
        // to the service.
        assertTrue(AppHarness.waitFor(10000, () -> "**** **** **** 4242".equals(text(main, R.id.cardNo))));
        // The card goes to the service inside UpdateAppUser's jsonString as a TokenDetails field
        // of key|value pairs joined by "<<<", and the same card is kept locally through
        // SharedPrefrenceHelper.
        assertTrue(AppHarness.json(standIn.lastRequest("UpdateAppUser").get("jsonString")).optString("TokenDetails").contains("lastfour|4242<<<enddate|09/29<<<type|1"));
        assertEquals("4242", helper().getCardJudoModel().getLastFour());
        Activity success = next();
        assertTrue(success instanceof CardSuccess);
        show("CardSuccess", success);
        // CardSuccess shows the RegisterCardMessage preference. Its OK only finishes it when it
        // was reached from Payment, with nothing started after it.
        assertEquals(prefs().getString("RegisterCardMessage", "-"), text(success, R.id.txtCardSuccessMsg));
        success.findViewById(R.id.btnCardSuccessOk).performClick();
        assertTrue(success.isFinishing());
        assertNull(AppHarness.nextStarted());
        assertDone(main, R.id.layout_phone, "credit card", null);

        // Removal asks first. Confirming sends UpdateAppUser with an empty TokenDetails and drops
        // the local card, and the manage button shows again.
        main.findViewById(R.id.removeCard).performClick();
        assertTrue(AppHarness.screenText(main).contains("Do you want to delete card details?"));
        press("Yes");
        assertTrue(AppHarness.waitFor(10000, () -> "Card removed successfully".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", AppHarness.json(standIn.lastRequest("UpdateAppUser").get("jsonString")).optString("TokenDetails", "-"));
        assertNull(helper().getCardJudoModel());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardManage).getVisibility());

        // With RegisterCardMessage empty, registering from Payment ends in a toast instead of the
        // CardSuccess screen.
        prefs().edit().putString("RegisterCardMessage", "").commit();
        RegisterCardActivity.answerWith(receipt("0005"));
        main.findViewById(R.id.cardManage).performClick();
        registerWithJudo(main);
        assertTrue(AppHarness.waitFor(10000, () -> "Card Added Successfully!".equals(ShadowToast.getTextOfLatestToast())));
        show("Payment, card added", main);

        // From the first-run choice, CardSuccess shows the configured message, and its OK carries
        // on to the main screen instead of just closing.
        prefs().edit().putString("RegisterCardMessage", "Card registered.").commit();
        Activity choice = AppHarness.launch(Default_Payment.class, null);
        RegisterCardActivity.answerWith(receipt("1881"));
        confirm(choice, R.id.cardlyt);
        registerWithJudo(choice);
        success = next();
        assertTrue(success instanceof CardSuccess);
        assertEquals("Card registered.", text(success, R.id.txtCardSuccessMsg));
        assertEquals("1881", helper().getCardJudoModel().getLastFour());
        success.findViewById(R.id.btnCardSuccessOk).performClick();
        assertTrue(next() instanceof MainActivityNew);
    }

    @Test
    public void removeCard_confirmedTwice_theSecondFindsNoCardAndSaysSo() {
        MainActivityNew main = signedIn(OWEN, "heron41");
        // The card is saved straight into the preferences, so Payment shows it without any
        // registration.
        CardJudoModel card = new CardJudoModel();
        card.setToken("tok_4242");
        card.setLastFour("4242");
        card.setEndDate("09/29");
        helper().saveCardJudoModel(card);
        openPayment(main);
        main.findViewById(R.id.layout_phone).performClick();
        assertEquals("**** **** **** 4242", text(main, R.id.cardNo));
        main.findViewById(R.id.removeCard).performClick();
        // Two removal dialogs are opened, and the first is kept aside before the second one is
        // raised.
        Dialog first = AppHarness.dialog();
        main.findViewById(R.id.removeCard).performClick();
        // The later dialog is confirmed first and removes the card. The earlier dialog is
        // confirmed afterwards, finds no card and shows the connection toast, and the local card
        // stays null.
        press("Yes");
        assertTrue(AppHarness.waitFor(10000, () -> "Card removed successfully".equals(ShadowToast.getTextOfLatestToast())));
        press(first, "Yes");
        assertTrue(AppHarness.waitFor(10000, () -> "Please check your internet connection".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(helper().getCardJudoModel());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps Payment in the drawer. */
    private static void openPayment(MainActivityNew main) {
        // Item 4 of the drawer is expected to be Payment, and the content check fails at once if
        // the drawer order changes.
        drawer(main, 4);
        assertTrue(content(main) instanceof PaymentActivity);
    }

    /** The options the Payment screen shows with these settings. */
    private static String options(MainActivityNew main, String types, String gateway, String judoId) {
        // All three preferences are committed together before Payment is reopened, because a
        // rebuilt screen reads them when it opens.
        prefs().edit().putString("PaymentTypes", types).putString("Gateway", gateway).putString("JudoId", judoId).commit();
        openPayment(main);
        return options(main);
    }

    /**
     * Returns the names of the visible options, space-separated in fixed order, or an empty string
     * when none show; for example, visible cash and card give "cash card".
     */
    private static String options(MainActivityNew main) {
        StringBuilder shown = new StringBuilder();
        int[] ids = {R.id.layout_cash, R.id.layout_acc, R.id.layout_phone, R.id.layout_cardCar};
        String[] names = {"cash", "acc", "card", "cardCar"};
        for (int i = 0; i < ids.length; i++) {
            if (main.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                shown.append(shown.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return shown.toString();
    }

    /** Taps an option, checks what it stores, then Done: the error shown, or home when null. */
    private static void assertDone(MainActivityNew main, int option, String stored, String error) {
        // The last toast is cleared first, so an error toast left by an earlier step cannot
        // satisfy the check below.
        ShadowToast.reset();
        main.findViewById(option).performClick();
        // Tapping an option stores selectedPaymentType at once, before Done is pressed.
        assertEquals(stored, prefs().getString("selectedPaymentType", ""));
        main.findViewById(R.id.btnDone).performClick();
        // Gives work posted by Done time to run before the shown content is checked.
        AppHarness.settle(50);
        if (error == null) {
            assertTrue(content(main) instanceof HomeFragment);
            // After success Payment is opened again, so the caller is back on that screen for its
            // next step.
            openPayment(main);
        } else {
            assertEquals(error, ShadowToast.getTextOfLatestToast());
            assertTrue(content(main) instanceof PaymentActivity);
        }
    }

    /** Taps an option of the first-run choice and Confirm. */
    private static void confirm(Activity choice, int option) {
        // The option must be tapped before Confirm, since Confirm acts on whichever option was
        // last chosen.
        choice.findViewById(option).performClick();
        choice.findViewById(R.id.btnConfirm).performClick();
    }

    /** Opens Judo's screen, presses Register and hands its answer back to the screen that asked. */
    private static void registerWithJudo(Activity caller) {
        // The Judo screen must be the next started activity. Pressing its Register button sets a
        // result, which is then delivered to the caller's onActivityResult with the Judo intent
        // standing as the request.
        Activity judo = next();
        assertTrue(judo instanceof RegisterCardActivity);
        judo.findViewById(com.judopay.R.id.judo_register_button).performClick();
        shadowOf(caller).receiveResult(judo.getIntent(), shadowOf(judo).getResultCode(), shadowOf(judo).getResultIntent());
        // Lets the caller's handling of the result, such as toasts, requests and new screens, run
        // before the test reads it.
        AppHarness.settle(50);
    }

    private static Receipt receipt(String lastFour) {
        // Builds a receipt keyed on the given digits: receipt("4242") gives card token "tok_4242",
        // last four "4242" and consumer token "ctok_4242", with PaymentActivity.REFERENCE as the
        // consumer reference.
        return new Receipt(new CardDetails("tok_" + lastFour, lastFour, "09/29", 1), new Consumer("ctok_" + lastFour, PaymentActivity.REFERENCE), false);
    }

    /**
     * Fills number, month, year, CVV and name in that order, then presses Save; the outcome is
     * left for the caller to check.
     */
    private static void enterCard(Activity addCard, String number, String month, String year, String cvv, String name) {
        type(addCard, R.id.edtCardNumber, number);
        type(addCard, R.id.edtMonth, month);
        type(addCard, R.id.edtYear, year);
        type(addCard, R.id.edtCvv, cvv);
        type(addCard, R.id.edtName, name);
        addCard.findViewById(R.id.btnSave).performClick();
    }

    /**
     * Goes through the same steps as enterCard and then expects the latest toast to be the given
     * message.
     */
    private static void assertSaveSays(Activity addCard, String number, String month, String year, String cvv, String name, String message) {
        enterCard(addCard, number, month, year, cvv, name);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Types account id, login id and password into the member form and presses Login. The answer
     * comes back later, so callers wait for it.
     */
    private static void memberLogIn(Activity member, String account, String loginId, String password) {
        type(member, R.id.edEmail, account);
        type(member, R.id.edLoginId, loginId);
        type(member, R.id.edSetPassword, password);
        member.findViewById(R.id.login).performClick();
    }

    /** Types into the password dialog on top and presses its Done. */
    private static void typeInDialog(String text) {
        // Takes the topmost dialog, which must be the password prompt, and fails with "no dialog"
        // when none is showing.
        Dialog d = AppHarness.dialog();
        assertNotNull("no dialog", d);
        ((EditText) d.findViewById(cn.pedant.SweetAlert.R.id.sweet_input)).setText(text);
        // Presses Done on the prompt that was just filled, which sends the typed text on to be
        // checked.
        press("Done");
    }
}
