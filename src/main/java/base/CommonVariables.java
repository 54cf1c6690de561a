package base;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import base.mainactivities.MainActivityNew;

import com.eurosofttech.kingscars.R;

/**
 * App-wide values shared by every screen: the client ids sent to the dispatch service, the
 * values the start-up sync fills in, the running main activity, and the base URLs of the image
 * and Google web services (system properties whose defaults point at this machine).
 */
public class CommonVariables {

    public static long clientid = 33;
    public static int localid = 33;
    public static String Clientip = "";
    public static String GOOGLE_API_KEY = "";
    public static MainActivityNew AppMainActivity;

    /**
     * Both URL properties are read once, when the class is first loaded; a later
     * System.setProperty has no effect unless the field is reassigned.
     */
    public static String IMAGES_URL = System.getProperty("images.url", "http://127.0.0.1:8086/images/");
    public static String GOOGLE_URL = System.getProperty("google.url", "https://127.0.0.1:8443/maps/api/");

    public enum FontType {
        Bold
    }

    /**
     * 1 = date, 2 = date and time (the booking PickupDateTime), anything else = time.
     */
    public static String getDateFormat(int type) {
        // The patterns are day first, so "03/04/2024" parses as 3 April; the time is 24-hour, with
        // no seconds.
        switch (type) {
            case 1:
                return "dd/MM/yyyy";
            case 2:
                return "dd/MM/yyyy HH:mm";
            default:
                return "HH:mm";
        }
    }

    public static void setFont(Context context, TextView textView, FontType fontType) {
        // Any other font type leaves the text view's typeface as it is.
        if (fontType == FontType.Bold) {
            textView.setTypeface(ResourcesCompat.getFont(context, R.font.seguisb));
        }
    }
}
