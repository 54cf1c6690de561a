/*
 * Shows an estimated journey summary taken from a sentence passed in the arguments under
 * KEY_MILAGE_TEXT. onCreate pulls the mile figure out of that sentence and hands it to
 * MainActivityNew.setMiles. onCreateView must run after onCreate, because it builds a single
 * "Journey Time … | Journey Distance … miles." line from the stored text and miles.
 */
package base.newui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import base.mainactivities.MainActivityNew;

import com.eurosofttech.kingscars.R;

public class MilageFragment extends Fragment {
    public static final String KEY_MILAGE_TEXT = "keyMilageText";
    public static final String TAG = MilageFragment.class.getCanonicalName();
    /**
     * Stays null when no text argument was given.
     */
    public String miles;
    String[] parts;
    private String mMilageText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String result = getArguments().getString(KEY_MILAGE_TEXT);
            if (result != null) {
                // Every comma becomes a dot, so "12,5" reads as "12.5".
                result = result.replace(",", ".");
                // the distance in miles follows "distance is " in the text
                this.parts = result.split("distance is ");
                // For "… 1 hour and distance is 12.5 miles." this gives "12.5 miles.", which
                // becomes "12.5" on the next line.
                this.miles = this.parts[1];
                this.miles = this.miles.replace(" miles.", "");
                MainActivityNew.setMiles("KEY_Miles", this.miles, getActivity());
                this.mMilageText = result;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv = (TextView) inflater.inflate(R.layout.estimated_journey, container, false);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Journey Time ");
        // This takes the text before the first "and" and strips the prefix, e.g. "1 hour " becomes
        // "1 hr ". The split matches "and" anywhere, including inside other words.
        stringBuilder.append(this.mMilageText.split("and")[0].replace("Your estimated journey time is ", "").replace("hour", "hr").replace("hours", "hrs"));
        stringBuilder.append(" | ");
        stringBuilder.append("Journey Distance ");
        stringBuilder.append(this.miles);
        stringBuilder.append(" miles.");
        tv.setText(stringBuilder.toString());
        return tv;
    }
}
