package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.mainactivities.MainActivityNew;
import base.mainactivities.SplashActivity;
import base.miscutilities.SettingsModel;
import base.miscutilities.SharedPrefrenceHelper;
import base.signup.AuthorizeCode;
import base.signup.CreatAccount;
import base.signup.Login;
import base.signup.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.DispatchStandIn;

import static base.AppHarness.db;
import static base.AppHarness.prefs;
import static base.AppHarness.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start job: the splash syncs with the dispatch stand-in, stores what it answers and
 * routes on by goAhead's rules; when the sync fails it offers Retry/Exit, or parks that dialog
 * while the splash is in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * The message the tests expect when the sync answers with no vehicles, both in the shown
     * dialog and in the parked pendingMessage field.
     */
    private static final String FAILED = "Failed to sync data from server!";

    /**
     * Started afresh before each test and stopped after it, so settings or failures set on it in
     * one test do not carry into the next.
     */
    private DispatchStandIn standIn;

    @Before
    public void startStandIn() {
        standIn = AppHarness.startStandIn();
        // A fresh process: the statics the sync fills start empty.
        CommonVariables.GOOGLE_API_KEY = "";
        CommonVariables.Clientip = "";
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    // ---------------------------------------------------------------- the start job

    @Test
    public void guestStart_storesVehiclesAndSettings_opensWelcome_whoseButtonsOpenLoginAndSignUp() {
        // A null intent and no stored user make this a guest cold start.
        Activity splash = AppHarness.launch(SplashActivity.class, null);
        Activity start = AppHarness.follow(20000);
        assertTrue("reached " + start, start instanceof Start);
        assertTrue(splash.isFinishing());
        // With no stored user the request's CustomerId is empty; the logged-in test reads the id
        // under the key customerId instead.
        assertEquals("", standIn.lastRequest("GetInitialDetailsFromDispatch").get("CustomerId"));

        // The vehicle table in sort order, without the shopping collection; the first image saved.
        assertArrayEquals(new String[]{"Saloon", "Estate", "8 Seater/Minibus"}, db().getAllVehiclesNames());
        // Only the first vehicle's image is checked, saved by name in the app's files directory.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "saloon.png").exists());
        SharedPreferences sp = prefs();
        // The sync writes each setting into shared preferences, and the maps key and client ip
        // also into CommonVariables statics; both copies are checked.
        assertEquals("standin-maps-key", sp.getString("googlemapkey", ""));
        assertEquals("standin-maps-key", CommonVariables.GOOGLE_API_KEY);
        assertEquals(standIn.host(), sp.getString("Clientip", ""));
        assertEquals(standIn.host(), CommonVariables.Clientip);
        assertEquals("1,2,3", sp.getString("PaymentTypes", ""));
        assertEquals("1", sp.getString("enableSignup", ""));
        assertEquals("Fare on meter", sp.getString("ZeroFareText", ""));

        // Both buttons must appear in the collected screen text before one of them is clicked.
        String text = AppHarness.screenText(start);
        assertTrue(text, text.contains("Log in") && text.contains("Sign up"));
        AppHarness.findText(start.getWindow().getDecorView(), "Log in").performClick();
        assertTrue("Log in opened no Login", AppHarness.follow(5000) instanceof Login);
        assertTrue(start.isFinishing());

        // Opening Login finished the welcome screen, so a second Start is launched directly to
        // test the Sign up button.
        Activity again = AppHarness.launch(Start.class, null);
        AppHarness.findText(again.getWindow().getDecorView(), "Sign up").performClick();
        assertTrue("Sign up opened no CreatAccount", AppHarness.follow(5000) instanceof CreatAccount);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- goAhead's routing rules

    @Test
    public void codePending_opensAuthorizeCodeWithTheStoredUser() {
        SettingsModel user = new SettingsModel();
        user.setName("Priya Raman");
        user.setEmail("priya.raman@example.com");
        user.setMobile("07700900789");
        user.setPhone("01632 960123");
        user.setAddress("4 Mill Lane");
        user.setPassword("lantern7");
        new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).putSettingModel(user);
        // A stored user with ISAuthorized "0" and no login flag is the state the splash routes to
        // AuthorizeCode; each stored field comes back as an extra of that intent.
        prefs().edit().putString("ISAuthorized", "0").commit();

        Activity splash = AppHarness.launch(SplashActivity.class, null);
        // routed() returns the started intent without following it, so its extras are checked
        // before AuthorizeCode is launched by hand with the same intent.
        Intent next = routed();
        assertEquals(AuthorizeCode.class.getName(), next.getComponent().getClassName());
        assertEquals("07700900789", next.getStringExtra("MobileNo"));
        assertEquals("Priya Raman", next.getStringExtra("Name"));
        assertEquals("priya.raman@example.com", next.getStringExtra("Email"));
        assertEquals("4 Mill Lane", next.getStringExtra("address"));
        assertEquals("01632 960123", next.getStringExtra("telno"));
        assertEquals("lantern7", next.getStringExtra("Password"));
        assertEquals(standIn.host(), next.getStringExtra("ip"));
        assertTrue(splash.isFinishing());
        Activity authorize = AppHarness.launch(AuthorizeCode.class, next);
        assertTrue(AppHarness.screenText(authorize).contains("sent by sms to 07700900789"));
    }

    @Test
    public void loggedIn_sendsItsCustomerId_andOpensMainScreen() {
        SettingsModel user = new SettingsModel();
        user.setUserServerID("1");
        new SharedPrefrenceHelper(RuntimeEnvironment.getApplication()).putSettingModel(user);
        // A stored server id plus IsUserlogin true marks a logged-in user, whose id the sync then
        // sends.
        prefs().edit().putBoolean("IsUserlogin", true).commit();

        Activity splash = AppHarness.launch(SplashActivity.class, null);
        assertEquals(MainActivityNew.class.getName(), routed().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Here the id is read under the key customerId, not CustomerId as in the guest test.
        assertEquals("1", standIn.lastRequest("GetInitialDetailsFromDispatch").get("customerId"));
    }

    @Test
    public void signUpDisabled_guestGoesStraightToMainScreen() {
        // With sign up turned off in the settings the sync returns, a guest skips the welcome
        // screen; the stored enableSignup shows the setting was saved before routing.
        standIn.setSetting("enableSignup", "0");

        Activity splash = AppHarness.launch(SplashActivity.class, null);
        assertEquals(MainActivityNew.class.getName(), routed().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("0", prefs().getString("enableSignup", ""));
    }

    // ---------------------------------------------------------------- a failed sync

    @Test
    public void serviceError_showsTryAgainWithItsMessage_retryWhenHealthyRoutesOn() {
        // Makes the initial details call fail with this message, which the dialog shows in place
        // of FAILED.
        standIn.failInitialDetails("The booking service is closed for maintenance");

        Activity splash = AppHarness.launch(SplashActivity.class, null);
        Dialog d = waitForDialog("The booking service is closed for maintenance");
        assertTrue(texts(d).contains("Try Again"));
        // The splash started no screen while the sync stood failed.
        assertNull("routed on a failed sync", AppHarness.nextStarted());
        // The dialog with the message is still the latest shown, so nothing was stacked over it.
        assertSame("a second dialog showed over the error", d, AppHarness.dialog());

        // Clearing the failure before Retry lets the retried sync succeed, so it routes to Start
        // and stores the three vehicles.
        standIn.failInitialDetails(null);
        press(d, "Retry");
        assertFalse(d.isShowing());
        assertEquals(Start.class.getName(), routed().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(3, db().getAllVehiclesNames().length);
    }

    @Test
    public void noVehicles_showsFailedToSync_exitClosesTheSplash() {
        // An empty vehicle list gives the failed-sync dialog even though the call itself answers.
        standIn.clearVehicles();

        Activity splash = AppHarness.launch(SplashActivity.class, null);
        Dialog d = waitForDialog(FAILED);
        assertTrue(texts(d).contains("Try Again"));
        assertNull(AppHarness.nextStarted());

        // Exit finishes the splash and, unlike Retry, starts nothing.
        press(d, "Exit!");
        assertTrue("Exit left the splash open", splash.isFinishing());
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void failureWhileInBackground_isParked_andShownOnResume() {
        standIn.clearVehicles();
        // Holds the sync until the splash has gone to the background.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask submitted is stored in held instead of run, so the sync cannot finish
        // while the splash is still resumed.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        controller.pause();
        // Exactly one task was held: the sync that setup() started.
        assertEquals(1, held.size());
        // Restores the normal executor before the held sync runs, so later tasks are not held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held sync runs on its own thread while the splash is paused, so its failure finds
        // the splash in the background.
        new Thread(held.get(0)).start();

        // isDialogueInPending, pendingTitle and pendingMessage hold the parked dialog until the
        // splash resumes.
        assertTrue(AppHarness.waitFor(20000, () -> splash.isDialogueInPending));
        assertEquals("Try Again", splash.pendingTitle);
        assertEquals(FAILED, splash.pendingMessage);
        assertNull("a dialog showed in the background", AppHarness.dialog());

        // Resuming shows the parked dialog and clears the pending flag.
        controller.resume();
        Dialog d = AppHarness.dialog();
        assertNotNull("the parked dialog did not show", d);
        assertTrue(texts(d).contains("Try Again") && texts(d).contains(FAILED));
        assertFalse(splash.isDialogueInPending);
    }

    // ---------------------------------------------------------------- helpers

    /** Waits for the splash to start the next screen; its intent. */
    private static Intent routed() {
        // A one-element array lets the lambda keep the intent it found; the first non-null
        // nextStarted ends the wait and is returned.
        Intent[] next = new Intent[1];
        assertTrue("the splash routed nowhere", AppHarness.waitFor(20000, () -> (next[0] = AppHarness.nextStarted()) != null));
        return next[0];
    }

    /** Waits for a showing dialog with this text. */
    private static Dialog waitForDialog(String text) {
        Dialog[] found = new Dialog[1];
        // The waitFor result is ignored; the assertNotNull below reports a missing dialog with its
        // text instead.
        AppHarness.waitFor(20000, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs count, so a dismissed earlier dialog with the same text
                // does not match.
                if (d.isShowing() && texts(d).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        assertNotNull("no dialog showing " + text, found[0]);
        return found[0];
    }

    /**
     * Joins a dialog's visible texts with newlines, so callers can match title, message or button
     * labels by substring.
     */
    private static String texts(Dialog d) {
        List<String> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), out);
        return String.join("\n", out);
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped with all its children, so text inside a hidden branch never
        // counts.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Children are visited in order, depth first, so the joined text follows the layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
