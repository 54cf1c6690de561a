/*
 * Drives sign-up, log-in, forgotten and changed passwords through the real screens under
 * Robolectric against a DispatchStandIn service that is started and stopped around each test.
 * Tests reach screens either from the welcome screen through tap, or by launching one directly
 * with AppHarness.launch or an ActivityController. They then type into fields, press buttons and
 * dialog choices, and wait up to ten or fifteen seconds for the asynchronous answer. Checks cover
 * toasts, dialogs, the next started activity, SharedPreferences, the settings and card models, the
 * local database and the service's recorded requests, whose JSON bodies are read with json. The
 * later tests cover the verification-code type, resending a code, terms text, and dialogs across
 * activity stops and destroys.
 */
package base.signup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import base.AppHarness;
import base.mainactivities.MainActivityNew;
import base.miscutilities.CardJudoModel;
import base.miscutilities.PromoModel;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.newui.Default_Payment;

import com.eurosofttech.kingscars.R;

import net.rimoto.intlphoneinput.IntlPhoneInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.DispatchStandIn;

import static base.AppHarness.db;
import static base.AppHarness.next;
import static base.AppHarness.prefs;
import static base.AppHarness.press;
import static base.AppHarness.show;
import static base.AppHarness.startUntil;
import static base.AppHarness.text;
import static base.AppHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs (sign up with a code, log in, forgot password, change password) run through
 * the real screens against the dispatch stand-in, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Two existing customers known to the service, used for log-in, password and profile checks.
     */
    private static final String HANNAH = "hannah.whitcombe@example.com", OWEN = "owen.pritchard@example.com";

    private DispatchStandIn standIn;

    @Before
    public void startStandIn() {
        // A fresh service for every test, so lastRequest and lastCode only ever reflect the
        // current test.
        standIn = AppHarness.startStandIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void signUp_fromWelcomeWithSmsCode_storesUserAndOpensDefaultPayment() {
        // Sign-up starts from the welcome screen's XML-wired handler, as a user's tap would.
        Activity create = tap(startUntil(Start.class), "btnsignup");
        assertTrue(create instanceof CreatAccount);
        // Submitting an empty form shows the email error text and makes the name error visible,
        // without any request.
        create.findViewById(R.id.bottomLyt).performClick();
        assertEquals("Email required", text(create, R.id.errEmail_));
        assertEquals(View.VISIBLE, create.findViewById(R.id.errName).getVisibility());
        type(create, R.id.edFullName, "Priya");
        type(create, R.id.edLastName, "Raman");
        type(create, R.id.edEmail, HANNAH);
        // The password contains a double quote, so the checks below show it reaches the service's
        // JSON intact.
        type(create, R.id.edSetPassword, "lantern\"7");
        type(create, R.id.edConfirmPassword, "lantern\"7");
        create.findViewById(R.id.bottomLyt).performClick();
        // A taken email is refused by the service's ValidateAppUser. The request still carried the
        // typed password and an empty PhoneNo, because the mobile number is asked for later.
        assertTrue(AppHarness.waitFor(10000, () -> "Email already exists".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("lantern\"7", json(standIn.lastRequest("ValidateAppUser").get("jsonString"), "Passwrd"));
        assertEquals("", json(standIn.lastRequest("ValidateAppUser").get("jsonString"), "PhoneNo"));
        type(create, R.id.edEmail, "priya.raman@example.com");
        create.findViewById(R.id.bottomLyt).performClick();
        // A free email passes validation and opens EnterMobile; next waits up to fifteen seconds
        // for the asynchronous start.
        Activity enter = next(15000);
        assertTrue(enter instanceof EnterMobile);
        assertEquals("priya.raman@example.com", json(standIn.lastRequest("ValidateAppUser").get("jsonString"), "Email"));

        ((IntlPhoneInput) enter.findViewById(R.id.my_phone_input)).getInputText().setText("07700 900789");
        // The number is confirmed in a dialog with its space removed, "07700 900789" becoming
        // "07700900789", before any code is sent.
        enter.findViewById(R.id.btnok).performClick();
        show("EnterMobile + Verification dialog", enter);
        assertTrue(AppHarness.screenText(enter).contains("07700900789 is your correct mobile number?"));
        press("Yes");

        Activity authorize = next(15000);
        assertTrue(authorize instanceof AuthorizeCode);
        show("AuthorizeCode", authorize);
        assertTrue(AppHarness.screenText(authorize).contains("sent by sms to 07700900789"));
        // The code the service sent to that number is read back from it and typed in, so the test
        // never needs to know it ahead of time.
        type(authorize, R.id.edCode, standIn.lastCode("07700900789"));
        authorize.findViewById(R.id.btnVerify).performClick();

        Activity payment = next(15000);
        assertTrue(payment instanceof Default_Payment);
        show("Default_Payment", payment);
        SharedPreferences sp = prefs();
        // After verification the user counts as logged in, Userlogin holds the full name (first
        // and last joined by a space) and the ISAuthorized marker is gone.
        assertTrue(sp.getBoolean("IsUserlogin", false));
        assertEquals("Priya Raman", sp.getString("Userlogin", ""));
        assertFalse(sp.contains("ISAuthorized"));
        // Exactly one local user matches the new email and password, holding the name, the
        // normalised mobile number and the service host as its ip.
        ArrayList<UserModel> users = db().LoginUser("priya.raman@example.com", "lantern\"7");
        assertEquals(1, users.size());
        assertEquals("Priya Raman", users.get(0).getname());
        assertEquals("07700900789", users.get(0).getmobileno());
        assertEquals(standIn.host(), users.get(0).getip());
    }

    @Test
    public void logIn_emptyFieldAndWrongPasswordAreRefused_rightPasswordOpensMainScreen() {
        Activity login = tap(startUntil(Start.class), "btnLogin");
        assertTrue(login instanceof Login);
        // With nothing typed, the email is checked first and refused by toast before any request.
        login.findViewById(R.id.login).performClick();
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edEmail, OWEN);
        type(login, R.id.edSetPassword, "sparrow");
        login.findViewById(R.id.login).performClick();
        // The wrong password is refused by the service, so the test waits for the failure dialog
        // before reading its message.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.dialog() != null && AppHarness.screenText(login).contains("Login Failed!")));
        show("Login, wrong password", login);
        assertTrue(AppHarness.screenText(login).contains("Invalid email or password"));
        press("OK");

        type(login, R.id.edSetPassword, "heron41");
        login.findViewById(R.id.login).performClick();
        Activity main = next(15000);
        assertTrue(main instanceof MainActivityNew);
        assertTrue(prefs().getBoolean("IsUserlogin", false));
        // After a normal log-in Userlogin holds the email address, whereas sign-up stores the full
        // name there.
        assertEquals(OWEN, prefs().getString("Userlogin", ""));
    }

    @Test
    public void forgotPassword_knownEmailGetsTheServiceText_unknownIsUnregistered() {
        Activity login = AppHarness.launch(Login.class, null);
        login.findViewById(R.id.forgetPass).performClick();
        Activity forgot = next(15000);
        assertTrue(forgot instanceof ForgotPassword);

        // Text without a valid email form is refused locally with a toast.
        type(forgot, R.id.edEmail, "owen.pritchard");
        forgot.findViewById(R.id.forgotBtn).performClick();
        assertEquals("Please Enter Email.", ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.edEmail, OWEN);
        forgot.findViewById(R.id.forgotBtn).performClick();
        // A known address gets the service's confirmation toast, and the field is emptied for the
        // next entry.
        assertTrue(AppHarness.waitFor(10000, () -> ("A new password has been sent to " + OWEN).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", text(forgot, R.id.edEmail));

        type(forgot, R.id.edEmail, "nobody@example.com");
        forgot.findViewById(R.id.forgotBtn).performClick();
        // An unknown address brings up an error dialog with the service's message instead of a
        // toast.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.screenText(forgot).contains("Unable to get details")));
        show("ForgotPassword, unknown e-mail", forgot);
        assertTrue(AppHarness.screenText(forgot).contains("Unregistered email address"));
    }

    @Test
    public void changePassword_mismatchRefused_rightOldPasswordChangesItAtTheService() {
        // Logs in first so ResetPassword has a current user to change.
        logIn(OWEN, "heron41");
        Activity reset = AppHarness.launch(ResetPassword.class, null);
        type(reset, R.id.edSetOldPassword, "heron41");
        type(reset, R.id.edSetPassword, "kestrel9");
        type(reset, R.id.edConfirmPassword, "kestrel8");
        reset.findViewById(R.id.forgotBtn).performClick();
        // A mismatched new password is refused on the device, and no ChangePasswordAppUser request
        // is sent.
        assertEquals("Password not matched!", ShadowToast.getTextOfLatestToast());
        assertNull(standIn.lastRequest("ChangePasswordAppUser"));

        type(reset, R.id.edSetOldPassword, "heron14");
        type(reset, R.id.edSetPassword, "kestrel\"9");
        type(reset, R.id.edConfirmPassword, "kestrel\"9");
        reset.findViewById(R.id.forgotBtn).performClick();
        // A wrong old password reaches the service and comes back as an error dialog, which has to
        // be dismissed before the next try.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.screenText(reset).contains("Your old password is incorrect")));
        press("OK");

        type(reset, R.id.edSetOldPassword, "heron41");
        reset.findViewById(R.id.forgotBtn).performClick();
        // The right old password brings a Success dialog; pressing its OK finishes ResetPassword.
        assertTrue(AppHarness.waitFor(10000, () -> AppHarness.screenText(reset).contains("Success")));
        show("ResetPassword, changed", reset);
        assertTrue(AppHarness.screenText(reset).contains("Password changed Successfully"));
        press("OK");
        assertTrue(reset.isFinishing());

        // The new password, double quote included, then works for a fresh log-in.
        assertTrue(logIn(OWEN, "kestrel\"9") instanceof MainActivityNew);
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void login_trueAnswer_fillsProfilePromotionAndSavedCard() {
        // A successful log-in copies the profile from the service's answer into the settings
        // model, including the typed password and the user's server id.
        assertTrue(logIn(HANNAH, "willow14") instanceof MainActivityNew);
        SettingsModel model = new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).getSettingModel();
        assertEquals("Hannah Whitcombe", model.getName());
        assertEquals("07700900123", model.getMobile());
        assertEquals("01632 960123", model.getPhone());
        assertEquals("5012", model.getUserServerID());
        assertEquals("willow14", model.getPassword());

        // When the service's answer holds a saved card, its token, consumer reference and token,
        // last four, expiry, type and 3-D Secure flag are all stored.
        CardJudoModel card = new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).getCardJudoModel();
        assertEquals("tok_standin_4f1c", card.getToken());
        assertEquals("cons-5012", card.getConsumerReference());
        assertEquals("ctok_9a8b", card.getConsumerToken());
        assertEquals("1111", card.getLastFour());
        assertEquals("12/27", card.getEndDate());
        assertEquals(1, card.getType());
        assertFalse(card.get3ds());

        // Promotions in the answer are written to the local database; this customer has exactly
        // one.
        ArrayList<PromoModel> promos = db().getPromoDetails();
        assertEquals(1, promos.size());
        assertEquals("WELCOME10", promos.get(0).getPromoCode());

        // A customer without a saved card: none is stored
        new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).removeLastReciept();
        // The earlier card is cleared first, so a null card after this log-in shows that nothing
        // was stored for a customer without one; the server id changes to this customer's.
        assertTrue(logIn(OWEN, "heron41") instanceof MainActivityNew);
        assertNull(new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).getCardJudoModel());
        assertEquals("5013", new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).getSettingModel().getUserServerID());
    }

    @Test
    public void verificationType_1AsksEmailThenMobile_otherAsksMobileThenEmailWithoutValidating() {
        // With verificationCodeType "1", sign-up asks for the email on its own form and
        // EnterMobile then asks for the mobile number.
        prefs().edit().putString("verificationCodeType", "1").commit();
        Activity create = AppHarness.launch(CreatAccount.class, null);
        assertEquals(View.VISIBLE, create.findViewById(R.id.emaillyt).getVisibility());
        assertEquals(View.GONE, create.findViewById(R.id.mobileLyt).getVisibility());
        Activity enter = AppHarness.launch(EnterMobile.class, new Intent());
        assertEquals("Enter Mobile No", text(enter, R.id.txtTitle));
        assertEquals(View.VISIBLE, enter.findViewById(R.id.mobileLyt).getVisibility());

        // With "2" the order flips: the form takes the mobile number, and submitting goes to
        // EnterMobile without any ValidateAppUser request.
        prefs().edit().putString("verificationCodeType", "2").commit();
        create = AppHarness.launch(CreatAccount.class, null);
        assertEquals(View.GONE, create.findViewById(R.id.emaillyt).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.mobileLyt).getVisibility());
        type(create, R.id.edFullName, "Tomas");
        type(create, R.id.edLastName, "Berg");
        ((IntlPhoneInput) create.findViewById(R.id.my_phone_input)).getInputText().setText("07700900321");
        type(create, R.id.edSetPassword, "quarry5");
        create.findViewById(R.id.bottomLyt).performClick();
        enter = next(15000);
        assertTrue(enter instanceof EnterMobile);
        assertNull(standIn.lastRequest("ValidateAppUser"));
        show("EnterMobile, e-mail mode", enter);
        // In this mode EnterMobile asks for the email address instead of the number.
        assertEquals("Enter Email Address", text(enter, R.id.txtTitle));
        assertEquals(View.VISIBLE, enter.findViewById(R.id.emaillyt).getVisibility());

        // A doubled dot in the domain is refused with a toast, and a well-formed address brings up
        // a confirmation dialog naming it.
        type(enter, R.id.edEmail, "tomas.berg@example..com");
        enter.findViewById(R.id.btnok).performClick();
        assertEquals("Invalid Email Address", ShadowToast.getTextOfLatestToast());
        type(enter, R.id.edEmail, "tomas.berg@example.com");
        enter.findViewById(R.id.btnok).performClick();
        assertTrue(AppHarness.screenText(enter).contains("tomas.berg@example.com is your correct email address?"));
    }

    @Test
    public void authorizeCode_wrongCodeRefused_resendThenNewCodeAfterRestart() {
        // EnterMobile is launched directly here, so the service host is written into Clientip by
        // the test.
        prefs().edit().putString("Clientip", standIn.host()).commit();
        // The ANDROID_ID written here is expected back unchanged as UniqueId in the SignupAppUser
        // request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity enter = AppHarness.launch(EnterMobile.class, new Intent()
                .putExtra("MobileNo", "").putExtra("Name", "Priya").putExtra("LName", "Raman")
                .putExtra("Email", "priya.raman@example.com").putExtra("Password", "lantern\"7").putExtra("ip", ""));
        ((IntlPhoneInput) enter.findViewById(R.id.my_phone_input)).getInputText().setText("07700900789");
        enter.findViewById(R.id.btnok).performClick();
        press("Yes");
        assertTrue(next(15000) instanceof AuthorizeCode);
        String request = standIn.lastRequest("SignupAppUser").get("jsonString");
        assertEquals("lantern\"7", json(request, "Passwrd"));
        assertEquals("a1b2c3d4e5f60718", json(request, "UniqueId"));
        // ISAuthorized is "0" while the sent code waits to be verified, and it is removed once
        // verification succeeds.
        assertEquals("0", prefs().getString("ISAuthorized", ""));

        // The app is started again before the code is entered: the start-up sync resumes here.
        Activity authorize = startUntil(AuthorizeCode.class);
        // The code last sent is read, and the other of "1234" and "4321" is typed, so the entry is
        // wrong whatever the real code is.
        String first = standIn.lastCode("07700900789");
        type(authorize, R.id.edCode, first.equals("1234") ? "4321" : "1234");
        authorize.findViewById(R.id.btnVerify).performClick();
        // A wrong code is refused with a toast telling the user to resend.
        assertTrue(AppHarness.waitFor(10000, () -> "Please Resend Verification Code".equals(ShadowToast.getTextOfLatestToast())));
        show("AuthorizeCode, wrong code", authorize);

        // Resending sends a code again. If the new code differs, the first one is now refused too;
        // if it happens to be the same, that check is skipped.
        authorize.findViewById(R.id.btnResendCode).performClick();
        assertTrue(AppHarness.waitFor(10000, () -> "Code sent successfully".equals(ShadowToast.getTextOfLatestToast())));
        String second = standIn.lastCode("07700900789");
        type(authorize, R.id.edCode, first);
        if (!first.equals(second)) {
            authorize.findViewById(R.id.btnVerify).performClick();
            assertTrue(AppHarness.waitFor(10000, () -> "Please Resend Verification Code".equals(ShadowToast.getTextOfLatestToast())));
        }
        // The latest code succeeds: the first-run payment choice opens, the local user holds the
        // full name, and the pending marker is cleared.
        type(authorize, R.id.edCode, second);
        authorize.findViewById(R.id.btnVerify).performClick();
        assertTrue(next(15000) instanceof Default_Payment);
        assertEquals("Priya Raman", db().getUsers().get(0).getname());
        assertFalse(prefs().contains("ISAuthorized"));
    }

    @Test
    public void enterMobile_stoppedWhileSigningUp_closesTheProgressAndShowsItAgainOnReturn() {
        prefs().edit().putString("Clientip", standIn.host()).commit();
        // The controller drives the lifecycle by hand, so the test can stop and restart the screen
        // while the code request is in flight.
        ActivityController<EnterMobile> controller = Robolectric.buildActivity(EnterMobile.class, new Intent()
                .putExtra("MobileNo", "").putExtra("Name", "Priya").putExtra("LName", "Raman")
                .putExtra("Email", "priya.raman@example.com").putExtra("Password", "lantern7").putExtra("ip", "")).setup();
        ((IntlPhoneInput) controller.get().findViewById(R.id.my_phone_input)).getInputText().setText("07700900789");
        controller.get().findViewById(R.id.btnok).performClick();
        // Yes is clicked on the confirmation dialog's own view; after that, the topmost dialog is
        // the progress one.
        AppHarness.findText(AppHarness.dialog().getWindow().getDecorView(), "Yes").performClick();
        Dialog progress = AppHarness.dialog();
        assertTrue(AppHarness.screenText(controller.get()).contains("Sending verification code..."));
        // Stopping the screen hides the progress dialog, and restarting it shows the same dialog
        // again until AuthorizeCode opens and it closes.
        controller.pause().stop();
        assertFalse(progress.isShowing());
        controller.restart().resume();
        assertTrue(progress.isShowing());
        assertTrue(next(15000) instanceof AuthorizeCode);
        assertFalse(progress.isShowing());
    }

    @Test
    public void createAccount_termsLinkWithBracketsOrNotInTheText_showsTheTerms() {
        // TermsAndConditions holds the full text, the link text and the link address, separated by
        // "|". When the link text occurs inside the full text, it is shown on its own view between
        // the parts before and after it, even with brackets in it.
        prefs().edit().putString("TermsAndConditions", "I agree to the Terms (UK) of travel|Terms (UK)|http://example.com/terms").commit();
        Activity create = AppHarness.launch(CreatAccount.class, null);
        assertEquals("I agree to the ", text(create, R.id.terms));
        assertEquals("Terms (UK)", text(create, R.id.termsCond));
        assertEquals(" of travel", text(create, R.id.termsCond1));

        // When the link text does not occur in the full text, the whole text stays in the first
        // view and the link text goes to the link view.
        prefs().edit().putString("TermsAndConditions", "I agree to the terms of travel|Terms of Use|http://example.com/terms").commit();
        create = AppHarness.launch(CreatAccount.class, null);
        assertEquals("I agree to the terms of travel", text(create, R.id.terms));
        assertEquals("Terms of Use", text(create, R.id.termsCond));
    }

    @Test
    public void forgotPassword_leftWhileSending_leavesNoDialogBehind() {
        ActivityController<ForgotPassword> controller = Robolectric.buildActivity(ForgotPassword.class).setup();
        type(controller.get(), R.id.edEmail, "nobody@example.com");
        controller.get().findViewById(R.id.forgotBtn).performClick();
        Dialog progress = AppHarness.dialog();
        // Destroying the screen while the request runs dismisses the progress dialog at once.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // The request still reaches the service, and after a second of settling its late answer
        // leaves no dialog showing.
        assertTrue(AppHarness.waitFor(10000, () -> standIn.lastRequest("ForgetPasswordAppUser") != null));
        AppHarness.settle(1000);
        assertNull(AppHarness.dialog());
    }

    // ---------------------------------------------------------------- helpers

    /** Taps one of the welcome screen's buttons (wired from XML) and opens the screen it starts. */
    private static Activity tap(Activity start, String handler) {
        // Start's handlers are wired from XML, so they are called directly. btnLogin is given its
        // button view, while btnsignup is passed null.
        if (handler.equals("btnLogin")) {
            ((Start) start).btnLogin(start.findViewById(R.id.btnlogin));
        } else {
            ((Start) start).btnsignup(null);
        }
        // Returns the screen the handler started, waiting up to fifteen seconds.
        return next(15000);
    }

    private static Activity logIn(String email, String password) {
        // Logs in through AppHarness and returns whatever screen that opened, so callers can check
        // it is the main screen.
        AppHarness.logIn(email, password);
        return next(15000);
    }

    private static String json(String s, String key) {
        try {
            // getString fails on a missing key as well as on bad JSON, and both cases are turned
            // into an AssertionError so the test fails on them.
            return new org.json.JSONObject(s).getString(key);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
