package base.newui;

import androidx.fragment.app.Fragment;

/**
 * Map picker fragment; holds the rule that splits an address into its two display lines.
 */
public class HomeFragment2 extends Fragment {

    public HomeFragment2() {
    }

    /**
     * Splits at the first comma into [main line, rest]; without a comma the rest is "".
     */
    public static String[] getFilteredAddress(String address) {
        // Limit 2 keeps later commas in the rest: "1 High St, Town, AB1" gives "1 High St" and
        // "Town, AB1".
        if (address != null && address.contains(",")) {
            String[] split = address.split(",", 2);
            return new String[]{split[0], split[1].trim()};
        }
        // A null address comes back as [null, ""].
        return new String[]{address, ""};
    }
}
