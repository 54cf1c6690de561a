/*
 * Reads the airport list from a JSON array in the app's raw resources, parsing it with Gson on
 * every call, and filters it by name. Nothing is cached, so each search parses the file again.
 */
package base.databaseoperations;

import android.content.Context;

import base.miscutilities.LocAndField;

import com.eurosofttech.kingscars.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The airports shipped with the app (res/raw/airports.json), used when the server's list is
 * not available.
 */
public class AddressesDatabase {
    /**
     * Used only to reach the app's resources.
     */
    private Context context;

    public AddressesDatabase(Context context) {
        this.context = context;
    }

    /**
     * A new ArrayList on every call.
     */
    public List<LocAndField> getAirports() {
        ArrayList<LocAndField> list = new ArrayList<>();
        // try-with-resources closes the reader and its resource stream even when parsing fails.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.airports), StandardCharsets.UTF_8)) {
            LocAndField[] airports = new Gson().fromJson(reader, LocAndField[].class);
            // Gson returns null for an empty document, which leaves the list empty.
            if (airports != null) {
                list.addAll(Arrays.asList(airports));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The airports whose name contains the text, ignoring case.
     */
    public List<LocAndField> SearchAirports(String text) {
        ArrayList<LocAndField> list = new ArrayList<>();
        // Locale.ROOT keeps the lowering the same in every device language. An empty text matches
        // every airport, since every string contains "".
        String lower = text.toLowerCase(Locale.ROOT);
        for (LocAndField lf : getAirports()) {
            if (lf.getField().toLowerCase(Locale.ROOT).contains(lower)) {
                list.add(lf);
            }
        }
        return list;
    }
}
