package base;

import android.app.Activity;
import android.widget.EditText;

import base.signup.Login;
import base.signup.Start;

import com.eurosofttech.kingscars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.DispatchStandIn;

/**
 * The start command (see README): starts the stand-ins on this machine, launches the manifest's
 * launcher activity, follows the screens it opens until the app settles, then prints the texts of
 * the screen it reached and writes target/start.png. With -Dstart.login=email:password it first
 * logs in through the welcome and login screens, then starts the app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        DispatchStandIn standIn = AppHarness.startStandIn();
        try {
            Activity screen = launch();
            String login = System.getProperty("start.login");
            // Logging in applies only when the launch reached the welcome screen; any other screen
            // is shown as it is.
            if (login != null && screen instanceof Start) {
                show(screen);
                ((Start) screen).btnLogin(null);
                // The login value splits at the first colon only, so the password may hold colons;
                // a value without a colon throws before anything is typed.
                Activity loginScreen = AppHarness.follow(5000);
                ((EditText) loginScreen.findViewById(R.id.edEmail)).setText(login.split(":", 2)[0]);
                ((EditText) loginScreen.findViewById(R.id.edSetPassword)).setText(login.split(":", 2)[1]);
                loginScreen.findViewById(R.id.login).performClick();
                Activity next = AppHarness.follow(15000);
                // follow gives null when no screen opens within the wait, and then the login
                // screen is shown.
                show(next != null ? next : loginScreen);
                System.out.println("== starting the app again");
                // A second launch shows where the stored login now routes the splash.
                screen = launch();
            }
            show(screen);
            AppHarness.screenshot(screen, new File("target/start.png"));
            System.out.println("== screenshot: target/start.png");
        } finally {
            standIn.stop();
        }
    }

    /** Launches the splash and follows each screen it opens until none opens for a while. */
    private static Activity launch() {
        Activity screen = AppHarness.startUntilQuiet(3000);
        AppHarness.settle(500);
        return screen;
    }

    private static void show(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getSimpleName());
        System.out.println(AppHarness.screenText(screen));
    }
}
