/*
 * Maps app models to and from the tables DatabaseHelper creates, with one group of methods per
 * table. Each call takes the helper's writable database and runs one query, insert, update or
 * delete; reads turn each cursor row into a new model and close the cursor in a finally block.
 * Reads come back in insertion (rowid) order, except recent locations, which are newest first, and
 * vehicles, which follow their sort order. Bookings are split into active and history by their
 * status text, compared in lower case against a fixed list passed as bound arguments. Bulk inserts
 * of bookings, airports and stations run in one transaction.
 */
package base.databaseoperations;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import base.miscutilities.BookingDetailsModel;
import base.miscutilities.LocAndField;
import base.miscutilities.PromoModel;
import base.miscutilities.VehicleModel;
import base.signup.UserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the tables of DatabaseHelper.
 */
public class DatabaseOperations {

    /**
     * The statuses (compared in lower case) that end a booking. A booking with one of them is
     * history; every other booking, including one with no status, is active.
     */
    private static final String[] FINISHED_STATUSES = {"completed", "cancelled", "canceled", "declined", "rejected", "noshow", "no show"};
    /**
     * One placeholder per finished status, bound from FINISHED_STATUSES at query time; LOWER makes
     * "Completed" and "COMPLETED" both count as finished.
     */
    private static final String FINISHED_WHERE = "LOWER(status) IN (" + placeholders(FINISHED_STATUSES.length) + ")";
    /**
     * The IS NULL test is needed because LOWER(NULL) NOT IN (...) yields NULL, not true, so
     * without it a booking with no status would appear in neither list.
     */
    private static final String ACTIVE_WHERE = "(status IS NULL OR LOWER(status) NOT IN (" + placeholders(FINISHED_STATUSES.length) + "))";

    /**
     * The helper owns the open database; this class only borrows it per call.
     */
    private DatabaseHelper helper;

    public DatabaseOperations(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds the ? list for an IN clause: 3 gives "?,?,?", and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * SQLiteOpenHelper keeps the database open and returns the same instance on later calls, so
     * calling this per operation does not reopen the file; the first call runs onCreate when the
     * tables do not exist yet.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---------------------------------------------------------------- vehicles

    public void deleteVehicle() {
        // A null where clause removes every vehicle row.
        db().delete(DatabaseHelper.TABLE_VEHICLES, null, null);
    }

    public void insertVehicle(int id, String name, String totalPassengers, String totalHandLuggages, String totalLuggages, String sortOrderNo) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("totalPassengers", totalPassengers);
        values.put("totalHandLuggages", totalHandLuggages);
        values.put("totalLuggages", totalLuggages);
        values.put("sortOrderNo", sortOrderNo);
        // A plain insert: the table has no unique key, so inserting the same vehicle twice gives
        // two rows.
        db().insert(DatabaseHelper.TABLE_VEHICLES, null, values);
    }

    public List<VehicleModel> getAllVehicles() {
        ArrayList<VehicleModel> list = new ArrayList<>();
        // The CAST sorts "10" after "2" as numbers rather than as text; in SQLite a value that is
        // not a number casts to 0 and sorts first, and ties keep insertion order through rowid.
        Cursor c = db().query(DatabaseHelper.TABLE_VEHICLES, null, null, null, null, null, "CAST(sortOrderNo AS INTEGER), rowid");
        try {
            while (c.moveToNext()) {
                VehicleModel model = new VehicleModel();
                // Only the name is copied into the model; the id and capacity columns are stored
                // but not read here.
                model.setName(c.getString(c.getColumnIndex("name")));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public String[] getAllVehiclesNames() {
        List<VehicleModel> vehicles = getAllVehicles();
        // The names come in the same order as getAllVehicles.
        String[] names = new String[vehicles.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = vehicles.get(i).getName();
        }
        return names;
    }

    // ---------------------------------------------------------------- bookings

    private ContentValues bookingValues(BookingDetailsModel model) {
        // The keys must match the column names in DatabaseHelper's booking column list.
        ContentValues values = new ContentValues();
        values.put("refNo", model.getRefrenceNo());
        values.put("pickupDate", model.getPickUpDate());
        values.put("pickupTime", model.getPickUpTime());
        values.put("journeyType", model.getJournyType());
        values.put("fromAddress", model.getFromAddress());
        values.put("toAddress", model.gettoAddress());
        values.put("fromDoorNo", model.getFromAddressDoorNO());
        values.put("toDoorNo", model.gettoAddressDoorNO());
        values.put("fromType", model.getFromAddressType());
        values.put("toType", model.gettoAddressType());
        values.put("pickupLat", model.getPickupLat());
        values.put("pickupLon", model.getPickupLon());
        values.put("dropLat", model.getDropLat());
        values.put("dropLon", model.getDropLon());
        // Via points are stored as one string joined by ">>", e.g. [A, B] becomes "A>>B"; a null
        // list is stored as "" so it reads back as an empty list.
        values.put("vias", model.getViaPoints() == null ? "" : TextUtils.join(">>", model.getViaPoints()));
        values.put("car", model.getCar());
        values.put("oneWayFare", model.getOneWayFare());
        values.put("returnFare", model.getReturnFare());
        values.put("passengers", model.getPassengers());
        values.put("luggages", model.getluggages());
        values.put("handLuggages", model.getHandluggages());
        values.put("customerName", model.getCusomerName());
        values.put("customerMobile", model.getCusomerMobile());
        values.put("customerEmail", model.getCusomerEmail());
        values.put("paymentType", model.getPaymentType());
        values.put("specialNotes", model.getSpecialNotes());
        values.put("flightNo", model.getFlightNo());
        values.put("miles", model.getMiles());
        values.put("status", model.getStatus());
        return values;
    }

    private BookingDetailsModel bookingFromCursor(Cursor c) {
        BookingDetailsModel model = new BookingDetailsModel();
        // Columns are found by name, so the table's column order does not matter.
        model.setRefrenceNo(c.getString(c.getColumnIndex("refNo")));
        model.setPickUpDate(c.getString(c.getColumnIndex("pickupDate")));
        model.setPickUpTime(c.getString(c.getColumnIndex("pickupTime")));
        // getInt reads a NULL journeyType as 0.
        model.setJournyType(c.getInt(c.getColumnIndex("journeyType")));
        model.setFromAddress(c.getString(c.getColumnIndex("fromAddress")));
        model.settoAddress(c.getString(c.getColumnIndex("toAddress")));
        model.setFromAddressDoorNO(c.getString(c.getColumnIndex("fromDoorNo")));
        model.settoAddressDoorNO(c.getString(c.getColumnIndex("toDoorNo")));
        model.setFromAddressType(c.getString(c.getColumnIndex("fromType")));
        model.settoAddressType(c.getString(c.getColumnIndex("toType")));
        model.setPickupLat(c.getString(c.getColumnIndex("pickupLat")));
        model.setPickupLon(c.getString(c.getColumnIndex("pickupLon")));
        model.setDropLat(c.getString(c.getColumnIndex("dropLat")));
        model.setDropLon(c.getString(c.getColumnIndex("dropLon")));
        String vias = c.getString(c.getColumnIndex("vias"));
        ArrayList<String> viaPoints = new ArrayList<>();
        // The split undoes bookingValues' join only when no via point itself contains ">>"; split
        // also drops trailing empty parts, and null or "" gives an empty list.
        if (vias != null && !vias.isEmpty()) {
            viaPoints.addAll(Arrays.asList(vias.split(">>")));
        }
        model.setViaPoints(viaPoints);
        model.setCar(c.getString(c.getColumnIndex("car")));
        model.setOneWayFare(c.getString(c.getColumnIndex("oneWayFare")));
        model.setReturnFare(c.getString(c.getColumnIndex("returnFare")));
        model.setPassengers(c.getString(c.getColumnIndex("passengers")));
        model.setluggages(c.getString(c.getColumnIndex("luggages")));
        model.setHandluggages(c.getString(c.getColumnIndex("handLuggages")));
        model.setCusomerName(c.getString(c.getColumnIndex("customerName")));
        model.setCusomerMobile(c.getString(c.getColumnIndex("customerMobile")));
        model.setCusomerEmail(c.getString(c.getColumnIndex("customerEmail")));
        model.setPaymentType(c.getString(c.getColumnIndex("paymentType")));
        model.setSpecialNotes(c.getString(c.getColumnIndex("specialNotes")));
        model.setFlightNo(c.getString(c.getColumnIndex("flightNo")));
        model.setMiles(c.getString(c.getColumnIndex("miles")));
        model.setStatus(c.getString(c.getColumnIndex("status")));
        return model;
    }

    private ArrayList<BookingDetailsModel> queryBookings(String table, String selection, String[] selectionArgs) {
        ArrayList<BookingDetailsModel> list = new ArrayList<>();
        // A null column list selects every column, so each name bookingFromCursor asks for is
        // present.
        Cursor c = db().query(table, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                list.add(bookingFromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void DeleteAllBooking() {
        // Only the bookings table is cleared; favourite bookings are kept in their own table.
        db().delete(DatabaseHelper.TABLE_BOOKINGS, null, null);
    }

    public void insertBulkBookings(List<BookingDetailsModel> bookings) {
        SQLiteDatabase db = db();
        // One transaction makes the batch all-or-nothing and commits once rather than once per
        // row.
        db.beginTransaction();
        try {
            for (BookingDetailsModel model : bookings) {
                // REPLACE on the unique refNo deletes the old row and inserts the new one, so a
                // booking sent again is updated and moves to the end of rowid order.
                db.insertWithOnConflict(DatabaseHelper.TABLE_BOOKINGS, null, bookingValues(model), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction rolls back every insert of the batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A booking the user has just made, kept for My Bookings.
     */
    public void insertBooking(BookingDetailsModel model) {
        // Runs outside any transaction, so it is committed as soon as the insert returns.
        db().insertWithOnConflict(DatabaseHelper.TABLE_BOOKINGS, null, bookingValues(model), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Copies the pickup and drop-off of every stored booking into the recent locations.
     */
    public void swapAddressToRecent() {
        // Reads every stored booking, active and history, in insertion order.
        ArrayList<BookingDetailsModel> bookings = queryBookings(DatabaseHelper.TABLE_BOOKINGS, null, null);
        SQLiteDatabase db = db();
        for (BookingDetailsModel model : bookings) {
            // The pickup is written before the drop-off, so with newest-first reading the last
            // booking's drop-off ends up at the top of the recent list.
            insertRecent(db, model.getFromAddress(), model.getFromAddressDoorNO(), model.getPickupLat(), model.getPickupLon(), model.getFromAddressType());
            insertRecent(db, model.gettoAddress(), model.gettoAddressDoorNO(), model.getDropLat(), model.getDropLon(), model.gettoAddressType());
        }
    }

    private void insertRecent(SQLiteDatabase db, String address, String doorNo, String lat, String lon, String addressType) {
        // Blank addresses are skipped because the address is the row's unique key.
        if (address == null || address.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("doorNo", doorNo);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("addressType", addressType);
        // An address already present is deleted and inserted again, which makes it the newest
        // entry in getRecentLocation.
        db.insertWithOnConflict(DatabaseHelper.TABLE_RECENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void UpdateBookingStatus(String status, String refNo) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Updates every row with that reference; an unknown reference changes nothing. A status
        // moving to or from a finished one moves the booking between the active and history lists.
        db().update(DatabaseHelper.TABLE_BOOKINGS, values, "refNo = ?", new String[]{refNo});
    }

    public void UpdateBookingFares(String fare, String refNo) {
        ContentValues values = new ContentValues();
        // Only the one-way fare is changed; the return fare stays as stored.
        values.put("oneWayFare", fare);
        db().update(DatabaseHelper.TABLE_BOOKINGS, values, "refNo = ?", new String[]{refNo});
    }

    public ArrayList<BookingDetailsModel> getActiveBookings() {
        // FINISHED_STATUSES supplies the bound values for the placeholders in ACTIVE_WHERE, one
        // per status.
        return queryBookings(DatabaseHelper.TABLE_BOOKINGS, ACTIVE_WHERE, FINISHED_STATUSES);
    }

    public int getActiveBookingsCount() {
        // Counts with the same where clause and arguments as getActiveBookings, so the number
        // equals that list's size.
        return (int) DatabaseUtils.queryNumEntries(db(), DatabaseHelper.TABLE_BOOKINGS, ACTIVE_WHERE, FINISHED_STATUSES);
    }

    public ArrayList<BookingDetailsModel> getHistoryBookings() {
        return queryBookings(DatabaseHelper.TABLE_BOOKINGS, FINISHED_WHERE, FINISHED_STATUSES);
    }

    /**
     * The history bookings with every column (coordinates, door numbers, address types), for
     * the recent locations lists.
     */
    public ArrayList<BookingDetailsModel> getHistoryBookingsDetails() {
        // bookingFromCursor already fills every column, so this returns the same rows as
        // getHistoryBookings.
        return getHistoryBookings();
    }

    public ArrayList<BookingDetailsModel> getCompletedBookings() {
        // Only "completed" matches; the other finished statuses such as "cancelled" are history
        // but are not returned here.
        return queryBookings(DatabaseHelper.TABLE_BOOKINGS, "LOWER(status) = ?", new String[]{"completed"});
    }

    public void insertFavouriteBooking(BookingDetailsModel model) {
        // Keyed on refNo like bookings, so saving the same favourite again replaces it.
        db().insertWithOnConflict(DatabaseHelper.TABLE_FAV_BOOKINGS, null, bookingValues(model), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<BookingDetailsModel> getFavouriteBookings() {
        return queryBookings(DatabaseHelper.TABLE_FAV_BOOKINGS, null, null);
    }

    public void DeleteFavouriteBooking(String refNo) {
        // Removes only the favourite copy; the booking stays in the bookings table.
        db().delete(DatabaseHelper.TABLE_FAV_BOOKINGS, "refNo = ?", new String[]{refNo});
    }

    // ---------------------------------------------------------------- favourite addresses

    public void insertFavAdress(String address, String doorNo, String lat, String lon, String userId) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("doorNo", doorNo);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("userId", userId);
        // No unique key here, so the same address can be saved more than once; userId is stored
        // but no read filters on it.
        db().insert(DatabaseHelper.TABLE_FAV_ADDRESSES, null, values);
    }

    private ArrayList<LocAndField> queryFavourites(String selection, String[] selectionArgs) {
        ArrayList<LocAndField> list = new ArrayList<>();
        // The userId column is not read into the model.
        Cursor c = db().query(DatabaseHelper.TABLE_FAV_ADDRESSES, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                LocAndField lf = new LocAndField();
                lf.setField(c.getString(c.getColumnIndex("address")));
                lf.setDoorNo(c.getString(c.getColumnIndex("doorNo")));
                lf.setLat(c.getString(c.getColumnIndex("lat")));
                lf.setLon(c.getString(c.getColumnIndex("lon")));
                list.add(lf);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The favourite addresses are one set on the device (log out clears them): every caller,
     * whatever id it passes, gets the same rows in the same order.
     */
    public ArrayList<LocAndField> getFavAdress(String userId) {
        return queryFavourites(null, null);
    }

    /**
     * Every favourite's address, in the order of getFavAdress.
     */
    public ArrayList<String> getFavAdressNames() {
        ArrayList<String> names = new ArrayList<>();
        // Runs the same query as getFavAdress, so the names line up index for index with its rows.
        for (LocAndField lf : queryFavourites(null, null)) {
            names.add(lf.getField());
        }
        return names;
    }

    public void DeleteFavouriteADD(String address) {
        // Removes every favourite with exactly this address, duplicates included.
        db().delete(DatabaseHelper.TABLE_FAV_ADDRESSES, "address = ?", new String[]{address});
    }

    public List<LocAndField> searchFav(String text) {
        // LIKE with % on both sides matches the text anywhere in the address; SQLite's LIKE
        // ignores case only for ASCII letters, and a % or _ inside the text acts as a wildcard.
        return queryFavourites("address LIKE ?", new String[]{"%" + text + "%"});
    }

    public List<LocAndField> searchFav(String text, String userId) {
        // Delegates to the one-argument search, so the userId does not change the result.
        return searchFav(text);
    }

    // ---------------------------------------------------------------- recent locations

    public List<LocAndField> getRecentLocation() {
        ArrayList<LocAndField> list = new ArrayList<>();
        // rowid DESC lists the most recently inserted or replaced address first.
        Cursor c = db().query(DatabaseHelper.TABLE_RECENT, null, null, null, null, null, "rowid DESC");
        try {
            while (c.moveToNext()) {
                LocAndField lf = new LocAndField();
                lf.setField(c.getString(c.getColumnIndex("address")));
                lf.setDoorNo(c.getString(c.getColumnIndex("doorNo")));
                lf.setLat(c.getString(c.getColumnIndex("lat")));
                lf.setLon(c.getString(c.getColumnIndex("lon")));
                lf.setAddressType(c.getString(c.getColumnIndex("addressType")));
                list.add(lf);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- airports, stations, stores

    private ArrayList<LocAndField> queryPlaces(String table, String selection, String[] selectionArgs) {
        ArrayList<LocAndField> list = new ArrayList<>();
        Cursor c = db().query(table, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                LocAndField lf = new LocAndField();
                lf.setField(c.getString(c.getColumnIndex("field")));
                lf.setLat(c.getString(c.getColumnIndex("lat")));
                lf.setLon(c.getString(c.getColumnIndex("lon")));
                // The sub-address is what the list rows show as their second line when it is set.
                lf.setSubAddress(c.getString(c.getColumnIndex("subAddress")));
                list.add(lf);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private void insertPlaces(String table, List<LocAndField> places) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        // If any insert throws, setTransactionSuccessful is skipped and none of the batch is kept.
        try {
            for (LocAndField lf : places) {
                ContentValues values = new ContentValues();
                values.put("field", lf.getField());
                values.put("lat", lf.getLat());
                values.put("lon", lf.getLon());
                values.put("subAddress", lf.getSubAddress());
                // A plain insert with no key, so inserting the same list twice without removing it
                // first doubles every row.
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<LocAndField> getAirports() {
        return queryPlaces(DatabaseHelper.TABLE_AIRPORTS, null, null);
    }

    public void removeAirports() {
        db().delete(DatabaseHelper.TABLE_AIRPORTS, null, null);
    }

    public void insertAirports(List<LocAndField> airports) {
        insertPlaces(DatabaseHelper.TABLE_AIRPORTS, airports);
    }

    public List<LocAndField> SearchAirports(String text) {
        return queryPlaces(DatabaseHelper.TABLE_AIRPORTS, "field LIKE ?", new String[]{"%" + text + "%"});
    }

    public List<LocAndField> getStations() {
        return queryPlaces(DatabaseHelper.TABLE_STATIONS, null, null);
    }

    public void removeStations() {
        db().delete(DatabaseHelper.TABLE_STATIONS, null, null);
    }

    public void insertStations(List<LocAndField> stations) {
        insertPlaces(DatabaseHelper.TABLE_STATIONS, stations);
    }

    public List<LocAndField> SearchStations(String text) {
        return queryPlaces(DatabaseHelper.TABLE_STATIONS, "field LIKE ?", new String[]{"%" + text + "%"});
    }

    private ArrayList<LocAndField> queryStores(String selection, String[] selectionArgs) {
        ArrayList<LocAndField> list = new ArrayList<>();
        // The postcode column is stored but not copied into the model.
        Cursor c = db().query(DatabaseHelper.TABLE_STORES, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                LocAndField lf = new LocAndField();
                lf.setField(c.getString(c.getColumnIndex("address")));
                lf.setLat(c.getString(c.getColumnIndex("lat")));
                lf.setLon(c.getString(c.getColumnIndex("lon")));
                list.add(lf);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public List<LocAndField> getStores() {
        return queryStores(null, null);
    }

    public void removeStores() {
        db().delete(DatabaseHelper.TABLE_STORES, null, null);
    }

    public void insertStores(String address, String postcode, float lat, float lon) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("postcode", postcode);
        // Floats are stored as their decimal text, e.g. 51.5f becomes "51.5", like the coordinates
        // in the other tables.
        values.put("lat", String.valueOf(lat));
        values.put("lon", String.valueOf(lon));
        db().insert(DatabaseHelper.TABLE_STORES, null, values);
    }

    /**
     * Searches the stores.
     */
    public List<LocAndField> SearchStops(String text) {
        // Matches the stored address only, not the postcode.
        return queryStores("address LIKE ?", new String[]{"%" + text + "%"});
    }

    // ---------------------------------------------------------------- promotions

    public void deletePromo() {
        db().delete(DatabaseHelper.TABLE_PROMOTIONS, null, null);
    }

    public void insertPromoCode(String code, String title, String message, String startDateTime, String endDateTime, String discountTypeId,
                                String charges, String promotionId, String totalJourney, String used, String promotionTypeId,
                                String maximumDiscount, String minimumFare) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("title", title);
        values.put("message", message);
        values.put("startDateTime", startDateTime);
        values.put("endDateTime", endDateTime);
        values.put("discountTypeId", discountTypeId);
        values.put("charges", charges);
        values.put("promotionId", promotionId);
        values.put("totalJourney", totalJourney);
        values.put("used", used);
        values.put("promotionTypeId", promotionTypeId);
        values.put("maximumDiscount", maximumDiscount);
        values.put("minimumFare", minimumFare);
        // A plain insert, so the same code can be stored twice.
        db().insert(DatabaseHelper.TABLE_PROMOTIONS, null, values);
    }

    public ArrayList<PromoModel> getPromoDetails() {
        ArrayList<PromoModel> list = new ArrayList<>();
        Cursor c = db().query(DatabaseHelper.TABLE_PROMOTIONS, null, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                PromoModel model = new PromoModel();
                // Column and setter names differ: charges goes to setPromoValue, discountTypeId to
                // setPromType, promotionId to setPromoServerId and totalJourney to setTotal.
                model.setPromoCode(c.getString(c.getColumnIndex("code")));
                model.setTitle(c.getString(c.getColumnIndex("title")));
                model.setMsg(c.getString(c.getColumnIndex("message")));
                model.setStrtDate(c.getString(c.getColumnIndex("startDateTime")));
                model.setEndDate(c.getString(c.getColumnIndex("endDateTime")));
                model.setPromType(c.getString(c.getColumnIndex("discountTypeId")));
                model.setPromoValue(c.getString(c.getColumnIndex("charges")));
                model.setPromoServerId(c.getString(c.getColumnIndex("promotionId")));
                model.setTotal(c.getString(c.getColumnIndex("totalJourney")));
                model.setUsed(c.getString(c.getColumnIndex("used")));
                model.setPROMOTIONTYPEID(c.getString(c.getColumnIndex("promotionTypeId")));
                model.setMaxDiscount(c.getString(c.getColumnIndex("maximumDiscount")));
                model.setMinFares(c.getString(c.getColumnIndex("minimumFare")));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- company info

    public void inserInfo(String phone, String email, String website, String poweredBy) {
        SQLiteDatabase db = db();
        // Deleting first keeps a single row, so getInfoValues always reads the values last passed
        // here.
        db.delete(DatabaseHelper.TABLE_INFO, null, null);
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("email", email);
        values.put("website", website);
        values.put("poweredBy", poweredBy);
        db.insert(DatabaseHelper.TABLE_INFO, null, values);
    }

    /**
     * [phone, email, website, poweredBy], or null when nothing is stored.
     */
    public String[] getInfoValues() {
        // The explicit column list fixes the indexes 0 to 3 used below.
        Cursor c = db().query(DatabaseHelper.TABLE_INFO, new String[]{"phone", "email", "website", "poweredBy"}, null, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                return new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
            }
            return null;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- local users

    public void INSERTAccount(String name, String isVerified, String validationCode, String ip, String email, String mobile, String password) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("isVerified", isVerified);
        values.put("validationCode", validationCode);
        values.put("ip", ip);
        values.put("email", email);
        values.put("mobile", mobile);
        values.put("password", password);
        // A plain insert: nothing stops two accounts sharing a name or e-mail.
        db().insert(DatabaseHelper.TABLE_USERS, null, values);
    }

    private ArrayList<UserModel> queryUsers(String selection, String[] selectionArgs) {
        ArrayList<UserModel> list = new ArrayList<>();
        Cursor c = db().query(DatabaseHelper.TABLE_USERS, null, selection, selectionArgs, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                UserModel model = new UserModel();
                // Only name, mobile, ip and e-mail are copied; password, isVerified and
                // validationCode stay in the table.
                model.setname(c.getString(c.getColumnIndex("name")));
                model.setmobileno(c.getString(c.getColumnIndex("mobile")));
                model.setip(c.getString(c.getColumnIndex("ip")));
                model.setEmail(c.getString(c.getColumnIndex("email")));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<UserModel> getUsers() {
        return queryUsers(null, null);
    }

    /**
     * The users whose name or e-mail is the given name and whose password matches.
     */
    public ArrayList<UserModel> LoginUser(String name, String password) {
        // The name is bound twice so one value can match either column, and the password must
        // match the stored text exactly.
        return queryUsers("(name = ? OR email = ?) AND password = ?", new String[]{name, name, password});
    }

    /**
     * The mobile number of the matching user, or "" when there is none.
     */
    public String getPhoneNoByUser(String name, String password) {
        ArrayList<UserModel> users = LoginUser(name, password);
        // The first match in insertion order; the result is null when that user was stored with a
        // null mobile.
        return users.size() > 0 ? users.get(0).getmobileno() : "";
    }

    /**
     * [name, email, mobile] of the user whose name or e-mail is the given name; empty when none.
     */
    public ArrayList<String> getUser(String name) {
        ArrayList<String> data = new ArrayList<>();
        // No password check here, unlike LoginUser.
        ArrayList<UserModel> users = queryUsers("name = ? OR email = ?", new String[]{name, name});
        if (users.size() > 0) {
            // Only the first match is used when several users share the name or e-mail.
            data.add(users.get(0).getname());
            data.add(users.get(0).getEmail());
            data.add(users.get(0).getmobileno());
        }
        return data;
    }
}
