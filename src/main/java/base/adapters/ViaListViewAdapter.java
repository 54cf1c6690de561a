package base.adapters;

import android.location.Address;

/**
 * Address helpers for via points.
 */
public class ViaListViewAdapter {

    /**
     * The address lines joined with ", " on one line.
     */
    public static String getAddressAsString(Address address) {
        StringBuilder builder = new StringBuilder();
        // The bound is inclusive; getMaxAddressLineIndex is -1 when there are no lines, and the
        // result is then "".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(address.getAddressLine(i));
        }
        return builder.toString();
    }
}
