/*
 * Fragment whose view is only the inflated place layout, with no logic of its own.
 */
package base.mainactivities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.eurosofttech.kingscars.R;

/**
 * Fragment that only inflates the place layout; its constants are not used.
 */
public class Serachfragment extends Fragment {

    private static final String TAG = "";
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.place, container, false);
    }


}
