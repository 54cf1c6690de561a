/*
 * Defines the schema of the app's single SQLite file and how it is created and upgraded.
 * SQLiteOpenHelper calls onCreate the first time the database is opened and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in the file. DatabaseOperations reaches the
 * tables through the package-private name constants, so a table renamed here is renamed for its
 * queries too. The bookings and favourite bookings tables share one column list, which lets one
 * pair of mapping methods serve both.
 */
package base.databaseoperations;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: vehicles, bookings and favourite bookings, favourite addresses,
 * recent locations, airports, stations, stores, promotions, company info and local users.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "taxiapp.db";
    /**
     * Raising this makes the next open run onUpgrade, which drops every table and loses all stored
     * rows.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-private so DatabaseOperations uses the same names in its queries.
     */
    static final String TABLE_VEHICLES = "vehicles";
    static final String TABLE_BOOKINGS = "bookings";
    static final String TABLE_FAV_BOOKINGS = "favourite_bookings";
    static final String TABLE_FAV_ADDRESSES = "favourite_addresses";
    static final String TABLE_RECENT = "recent_locations";
    static final String TABLE_AIRPORTS = "airports";
    static final String TABLE_STATIONS = "stations";
    static final String TABLE_STORES = "stores";
    static final String TABLE_PROMOTIONS = "promotions";
    static final String TABLE_INFO = "info";
    static final String TABLE_USERS = "users";

    // Bookings and favourite bookings share these columns.
    private static final String BOOKING_COLUMNS = "(refNo TEXT UNIQUE, pickupDate TEXT, pickupTime TEXT, journeyType INTEGER, "
            + "fromAddress TEXT, toAddress TEXT, fromDoorNo TEXT, toDoorNo TEXT, fromType TEXT, toType TEXT, "
            + "pickupLat TEXT, pickupLon TEXT, dropLat TEXT, dropLon TEXT, vias TEXT, car TEXT, oneWayFare TEXT, returnFare TEXT, "
            + "passengers TEXT, luggages TEXT, handLuggages TEXT, customerName TEXT, customerMobile TEXT, customerEmail TEXT, "
            + "paymentType TEXT, specialNotes TEXT, flightNo TEXT, miles TEXT, status TEXT)";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Apart from the vehicle id and the booking journeyType, every column is TEXT, so numbers
        // and coordinates are stored and read back as strings.
        db.execSQL("CREATE TABLE " + TABLE_VEHICLES + " (id INTEGER, name TEXT, totalPassengers TEXT, totalHandLuggages TEXT, totalLuggages TEXT, sortOrderNo TEXT)");
        // The UNIQUE refNo is what lets a replace overwrite a booking with the same reference
        // instead of adding a second row; SQLite still allows many rows whose refNo is NULL.
        db.execSQL("CREATE TABLE " + TABLE_BOOKINGS + " " + BOOKING_COLUMNS);
        // The same columns as bookings, so bookingValues and bookingFromCursor work for either
        // table.
        db.execSQL("CREATE TABLE " + TABLE_FAV_BOOKINGS + " " + BOOKING_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_FAV_ADDRESSES + " (address TEXT, doorNo TEXT, lat TEXT, lon TEXT, userId TEXT)");
        // The UNIQUE address keeps one row per recent address; a replace deletes the old row and
        // inserts a new one with a higher rowid.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (address TEXT UNIQUE, doorNo TEXT, lat TEXT, lon TEXT, addressType TEXT)");
        // Airports and stations have the same columns, so one reader and one writer serve both.
        db.execSQL("CREATE TABLE " + TABLE_AIRPORTS + " (field TEXT, lat TEXT, lon TEXT, subAddress TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STATIONS + " (field TEXT, lat TEXT, lon TEXT, subAddress TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_STORES + " (address TEXT, postcode TEXT, lat TEXT, lon TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PROMOTIONS + " (code TEXT, title TEXT, message TEXT, startDateTime TEXT, endDateTime TEXT, "
                + "discountTypeId TEXT, charges TEXT, promotionId TEXT, totalJourney TEXT, used TEXT, promotionTypeId TEXT, "
                + "maximumDiscount TEXT, minimumFare TEXT)");
        // Holds at most one row, because inserInfo deletes before inserting.
        db.execSQL("CREATE TABLE " + TABLE_INFO + " (phone TEXT, email TEXT, website TEXT, poweredBy TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (name TEXT, isVerified TEXT, validationCode TEXT, ip TEXT, email TEXT, mobile TEXT, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Must list every table onCreate creates: a table left out here would still exist, and
        // onCreate would then fail creating it again.
        String[] tables = {TABLE_VEHICLES, TABLE_BOOKINGS, TABLE_FAV_BOOKINGS, TABLE_FAV_ADDRESSES, TABLE_RECENT, TABLE_AIRPORTS,
                TABLE_STATIONS, TABLE_STORES, TABLE_PROMOTIONS, TABLE_INFO, TABLE_USERS};
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        // Rebuilds every table, empty, with the current schema.
        onCreate(db);
    }
}
