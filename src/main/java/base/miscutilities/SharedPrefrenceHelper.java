/*
 * Wraps one private preferences file. Whole models go through Gson to and from a JSON string under
 * fixed keys. Addresses are written by hand as a small JSON object under a key the caller chooses,
 * and plain values go under caller keys. Every write uses commit, which blocks the calling thread
 * until the value is stored. Helpers created with any Context share the same file and see each
 * other's writes.
 */
package base.miscutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Keeps the user's profile, saved places, saved cards and per-booking values in a preferences
 * file of its own; models are stored as JSON.
 */
public class SharedPrefrenceHelper {
    private static final String PREFS_NAME = "AppHelperPrefs";
    private static final String KEY_SETTINGS = "key_settings_model";
    private static final String KEY_CARD_JUDO = "key_card_judo_model";
    private static final String KEY_CARD = "key_card_model";

    private SharedPreferences sp;
    private Gson gson = new Gson();

    public SharedPrefrenceHelper(Context context) {
        sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null: a new model with its defaults when nothing is stored.
     */
    public SettingsModel getSettingModel() {
        // Gson builds the model with its no-argument constructor, so any field missing from the
        // stored JSON keeps its default from SettingsModel.
        SettingsModel model = gson.fromJson(sp.getString(KEY_SETTINGS, ""), SettingsModel.class);
        return model != null ? model : new SettingsModel();
    }

    public void putSettingModel(SettingsModel model) {
        sp.edit().putString(KEY_SETTINGS, gson.toJson(model)).commit();
    }

    /**
     * The Address itself is not stored: its line, latitude and longitude are, and it is rebuilt
     * on read. Null when nothing is stored under the key.
     */
    public AddressModel getAddressModel(String key) {
        String json = sp.getString(key, "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, object.optString("address"));
            // optDouble gives NaN when lat or lon is absent or not a number, so such an entry
            // comes back with NaN coordinates, not 0.
            address.setLatitude(object.optDouble("lat"));
            address.setLongitude(object.optDouble("lon"));
            AddressModel model = new AddressModel(address, object.optString("doorNo"), object.optString("flightNo"), object.optString("type"));
            // optString returns "" for a missing key, so doorNo, flightNo, type and comingfrom are
            // never null after a read, even when they were null when put.
            model.comingfrom = object.optString("comingfrom");
            return model;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void putAddressModel(String key, AddressModel model) {
        try {
            JSONObject object = new JSONObject();
            // model and model.address must be non-null; a NullPointerException here is not caught.
            // A null address line or field drops its key from the object.
            object.put("address", model.address.getAddressLine(0));
            // A NaN or infinite coordinate makes put throw JSONException, which is caught, so
            // nothing is saved under the key.
            object.put("lat", model.address.getLatitude());
            object.put("lon", model.address.getLongitude());
            object.put("doorNo", model.doorNo);
            object.put("flightNo", model.flightNo);
            object.put("type", model.type);
            object.put("comingfrom", model.comingfrom);
            sp.edit().putString(key, object.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeAddressModel(String key) {
        sp.edit().remove(key).commit();
    }

    /**
     * Null when no Judo card is saved.
     */
    public CardJudoModel getCardJudoModel() {
        return gson.fromJson(sp.getString(KEY_CARD_JUDO, ""), CardJudoModel.class);
    }

    public void saveCardJudoModel(CardJudoModel model) {
        sp.edit().putString(KEY_CARD_JUDO, gson.toJson(model)).commit();
    }

    /**
     * Removes the stored card-service model, after which getCardJudoModel returns null.
     */
    public void removeLastReciept() {
        sp.edit().remove(KEY_CARD_JUDO).commit();
    }

    /**
     * An empty model (card number "") when no card is saved.
     */
    public CardDetailsModel getCardModel() {
        // Same fallback as for settings: missing fields keep CardDetailsModel's empty defaults.
        CardDetailsModel model = gson.fromJson(sp.getString(KEY_CARD, ""), CardDetailsModel.class);
        return model != null ? model : new CardDetailsModel();
    }

    public void putCardModel(CardDetailsModel model) {
        sp.edit().putString(KEY_CARD, gson.toJson(model)).commit();
    }

    /**
     * A missing key reads as "", so callers cannot tell an absent value from one stored as "".
     */
    public String getVal(String key) {
        return sp.getString(key, "");
    }

    public void putVal(String key, String val) {
        sp.edit().putString(key, val).commit();
    }

    /**
     * Stored as an int. Preferences keep the type, so reading this key through getVal throws
     * ClassCastException.
     */
    public void putIntVal(String key, int val) {
        sp.edit().putInt(key, val).commit();
    }

    public boolean getBoolVal(String key) {
        // A missing key reads as false; for example, the service's running flag reads false until
        // NotifyStatus_Service first sets it.
        return sp.getBoolean(key, false);
    }

    public void putBoolVal(String key, boolean val) {
        sp.edit().putBoolean(key, val).commit();
    }
}
