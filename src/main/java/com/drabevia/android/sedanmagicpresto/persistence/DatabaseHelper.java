package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.ReservationHistory;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.model.StatusMessage;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * DatabaseHelper does all DB operations logic.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getCanonicalName();

    private interface Versions {
         int VER_0_1_0 = 200;
         int VER_0_1_1 = 201;
         int VER_0_1_2 = 202;
         int VER_0_1_3 = 203;

         /**
          * SQLite stores this as the database version, and it must only increase. Lowering it
          * below an installed database's version makes SQLiteOpenHelper's default onDowngrade
          * throw.
          */
         int CURRENT_VERSION = Versions.VER_0_1_3;
    }

    // Keep all table names here. Use this over String literals directly in code (i.e., USER instead of a magic string!)
    public interface Tables {
        /**
         * These must match the names hard-coded in the CREATE statements below.
         */
        String USER = "user";
        String LOCATION = "location";
        String RESERVATION = "reservation";
        String BOOKING_CRITERION = "booking_criterion";
        String STATUS_MESSAGE = "status_message";
        String ENVIRONMENT = "environment";
    }

    /**
     * SQLite does not check that a referenced table exists when a table is created, so this can
     * name environment before version 202 creates it. ON CONFLICT IGNORE turns a duplicate insert
     * into a silent no-op.
     */
    public static final String CREATE_USER_TABLE = "CREATE TABLE user ( _id INTEGER PRIMARY KEY, provider_id INTEGER NOT NULL, provider_code INTEGER NOT NULL, provider_account_id TEXT NOT NULL, provider_subaccount_id TEXT NOT NULL, profile_id TEXT, username TEXT NOT NULL, email_address TEXT NOT NULL, first_name TEXT NOT NULL, last_name TEXT NOT NULL, device_token TEXT NOT NULL, phone_number TEXT NOT NULL, platform_name TEXT NOT NULL, platform_version TEXT NOT NULL, environment_id INTEGER NOT NULL, is_active INTEGER NOT NULL, FOREIGN KEY (environment_id) REFERENCES environment(_id), UNIQUE (provider_id, provider_account_id, provider_subaccount_id, profile_id, username, environment_id) ON CONFLICT IGNORE)";

    /**
     * A location's identity is the seven address columns. Coordinates, auto_complete, address_type
     * and airport_code are not part of it. SQLite treats NULLs as distinct in UNIQUE, so rows with
     * a null name never conflict.
     */
    private static final String CREATE_LOCATION_TABLE = "CREATE TABLE location ( _id INTEGER PRIMARY KEY, name TEXT, street_no TEXT NOT NULL, street_name TEXT NOT NULL, city TEXT NOT NULL, state TEXT NOT NULL, zip_code TEXT NOT NULL, country TEXT NOT NULL, auto_complete TEXT NOT NULL, address_type TEXT NOT NULL, airport_code TEXT, latitude REAL NOT NULL, longitude REAL NOT NULL, UNIQUE (name, street_no, street_name, city, state, zip_code, country) ON CONFLICT IGNORE)";

    private static final String CREATE_RESERVATION_TABLE = "CREATE TABLE reservation ( _id INTEGER PRIMARY KEY, provider_id INTEGER NOT NULL, provider_account_id TEXT NOT NULL, provider_subaccount_id TEXT NOT NULL, profile_id TEXT NOT NULL, vendor_confirmation_no TEXT, requested_datetime TEXT, cancelled_timestamp TEXT, payment_method_id INTEGER NOT NULL, special_instructions TEXT, pickup_point TEXT, airline TEXT, flight_number TEXT, airport_pickup_point TEXT, pickup_id INTEGER NOT NULL, dropoff_id INTEGER NOT NULL, user_id INTEGER NOT NULL, environment_id INTEGER NOT NULL, FOREIGN KEY (environment_id) REFERENCES environment(_id), FOREIGN KEY (user_id) REFERENCES user(_id), FOREIGN KEY (pickup_id) REFERENCES location(_id), FOREIGN KEY (dropoff_id) REFERENCES location(_id), UNIQUE (provider_id, provider_account_id, provider_subaccount_id, profile_id, user_id, vendor_confirmation_no, environment_id, pickup_point, airline, flight_number, airport_pickup_point) ON CONFLICT IGNORE)";

    private static final String CREATE_BOOKING_CRITERION_TABLE = "CREATE TABLE booking_criterion ( _id INTEGER PRIMARY KEY, booking_criterion_name TEXT NOT NULL, booking_criterion_value TEXT, ride_id INTEGER NOT NULL, FOREIGN KEY (ride_id) REFERENCES reservation(_id), UNIQUE (booking_criterion_name, booking_criterion_value, ride_id) ON CONFLICT IGNORE)";

    private static final String CREATE_STATUS_MESSAGE_TABLE = "CREATE TABLE status_message ( _id INTEGER PRIMARY KEY, status_message_type TEXT NOT NULL, message_datetime TEXT NOT NULL, message TEXT, ride_id INTEGER NOT NULL, FOREIGN KEY (ride_id) REFERENCES reservation(_id), UNIQUE (status_message_type, message_datetime, ride_id) ON CONFLICT IGNORE)";

    public static final String CREATE_ENVIRONMENT_TABLE = "CREATE TABLE environment ( _id INTEGER PRIMARY KEY, environment_url TEXT NOT NULL, UNIQUE (environment_url) ON CONFLICT IGNORE)";

    private static final String DB_NAME = "sedanmagicpresto.db";
    private static final int DB_VERSION = Versions.CURRENT_VERSION;

    // Pool the DBs
    private SQLiteDatabase readableDatabase = null;
    private SQLiteDatabase writableDatabase = null;

    private boolean cleanupDuplicateReservations = false;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install runs every step from 200 up, including 203, so new databases also get
        // the cleanup flag.
        runMigrations(db, Versions.VER_0_1_0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run from the one after the installed version. Example: upgrading from 201 runs
        // only 202 (environment table) and 203 (cleanup flag).
        runMigrations(db, oldVersion + 1);

        SmpLogger.d(TAG, "DB AT VERSION " + newVersion);
    }

    /**
     * Runs sequential database migrations, from parameter startVersion to Versions.CURRENT_VERSION.
     *
     * @param db
     * @param startVersion Version number to start at
     */
    private void runMigrations(SQLiteDatabase db, int startVersion) {
        // Every version number in the range is visited. A number without its own case is simply
        // passed over by default.
        for (int version = startVersion; version <= Versions.CURRENT_VERSION; version++) {
            switch (version) {
                case Versions.VER_0_1_0:
                    dbMigration_0_1_0(db);
                    break;
                case Versions.VER_0_1_1:
                    dbMigration_0_1_1(db);
                    break;
                case Versions.VER_0_1_2:
                    dbMigration_0_1_2(db);
                    break;
                case Versions.VER_0_1_3:
                    // Version 203 changes no schema. It only marks this instance so that
                    // cleanupDuplicateReservations() does its work once. It falls through to
                    // default, which only breaks, so any case inserted between the two would also
                    // run whenever 203 is reached.
                    cleanupDuplicateReservations = true;
                default:
                    break;
            }
        }
    }

    /**
     * Version 200. Basic starting point for schema.
     *
     * @param db
     */
    private void dbMigration_0_1_0(SQLiteDatabase db) {
        db.execSQL(CREATE_USER_TABLE);

        db.execSQL(CREATE_LOCATION_TABLE);

        db.execSQL(CREATE_RESERVATION_TABLE);
    }

    /**
     * Version 201. Add booking_criterion table and status_message with relationship to reservation.
     *
     * @param db
     */
    private void dbMigration_0_1_1(SQLiteDatabase db) {
        db.execSQL(CREATE_BOOKING_CRITERION_TABLE);

        db.execSQL(CREATE_STATUS_MESSAGE_TABLE);
    }

    /**
     * Version 202. Add environment table.
     *
     * @param db
     */
    private void dbMigration_0_1_2(SQLiteDatabase db) {
        db.execSQL(CREATE_ENVIRONMENT_TABLE);
    }

    /**
     * Gets the environment ID from SQLite. Creates and inserts environment if not in SQLite yet.
     *
     * @return
     */
    public long getEnvironmentId() {
        /* If it is in database, retrieve from there or insert into there and retrieve PK. */
        SQLiteDatabase db = getReadableDb();

        // Environments are keyed by the exact server URL string. Any change in that string yields
        // a new environment row, and users and reservations are filtered by its id.
        Cursor cursor = db.query(Tables.ENVIRONMENT, EnvironmentTable.COLUMNS, "environment_url = ?", new String[] { AppProperties.getInstance().getServerURL() }, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        long environmentId = -1;
        // When the URL is not found, the current URL is inserted and its new key returned, or -1
        // if the insert stores nothing.
        if (cursor == null || cursor.getCount() == 0) {
            // Insert new, and then assign this to the environment.
            environmentId = insertEnvironmentId();

            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Column 0 of EnvironmentTable.COLUMNS is taken as the key.
            environmentId = Long.parseLong(cursor.getString(0));

            SmpLogger.i(TAG, "Retrieved environment from SQLite db: id [%s] url [%s] " + AppProperties.getInstance().getServerURL());

            cursor.close();
        }

        return environmentId;
    }

    /**
     * Inserts current environment into SQLite. Does not check if already in there. (Use getEnvironmentId instead.)
     *
     * @return
     */
    private long insertEnvironmentId() {
        SQLiteDatabase db = getWritableDb();

        ContentValues contentValues = EnvironmentTable.getContentValues(AppProperties.getInstance().getServerURL());

        return db.insert(Tables.ENVIRONMENT, null, contentValues);
    }

    /**
     * Gets the active user from SQLite, if it is cached.
     *
     * @return
     */
    public User getActiveUser() {
        User u;

        // With no stored active email there is no active user, and no query is made.
        String activeUserEmail = AppProperties.getInstance().getActiveUserEmail();

        if (activeUserEmail != null) {
            u = getUser(activeUserEmail);
        } else {
            u = null;
        }

        return u;
    }

    /**
     * Gets the user object from SQLite, if it is cached, for the current environment.
     *
     * @param emailAddress
     * @return User if found, null if not.
     */
    public User getUser(String emailAddress) {
        SQLiteDatabase db = getReadableDb();

        String whereClause = String.format("%s = ? AND %s = ?", "email_address", "environment_id");

        // Also filtered by environment, so the same email in another environment is not returned.
        Cursor cursor = db.query(Tables.USER, UserTable.COLUMNS, whereClause, new String[] { emailAddress, String.valueOf(getEnvironmentId()) }, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        User user = null;
        if (cursor != null && cursor.getCount() != 0) {
            user = extractUser(cursor);
            SmpLogger.i(TAG, "Retrieved user from SQLite db: " + user.getEmail_address());

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    /**
     * Gets number of users cached in this environment.
     *
     * @return Number of users cached for the current environment.
     */
    public int getCachedUserCount() {
        SQLiteDatabase db = getReadableDb();

        String query = String.format("SELECT count(*) FROM %s WHERE %s = ?", Tables.USER, "environment_id");
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(getEnvironmentId()) });

        // count(*) always yields exactly one row, so reading column 0 needs no empty check.
        cursor.moveToFirst();

        int count = cursor.getInt(0);

        cursor.close();

        return count;
    }

    /**
     * Converts data in the cursor into a User object.
     *
     * @param cursor
     * @return
     */
    private User extractUser(Cursor cursor) {
        User u = new User();

        int i = 0;
        // Fields are read in UserTable.COLUMNS order; reordering that array shifts every field.
        u.setSqlitePrimaryKey(Long.parseLong(cursor.getString(i++)));

        u.setProvider_id(Integer.parseInt(cursor.getString(i++)));
        u.setProviderCode(cursor.getString(i++));
        u.setProvider_account_id(cursor.getString(i++));
        u.setProvider_subaccount_id(cursor.getString(i++));
        u.setProfile_id(cursor.getString(i++));
        u.setUsername(cursor.getString(i++));
        u.setEmail_address(cursor.getString(i++));
        u.setFirst_name(cursor.getString(i++));
        u.setLast_name(cursor.getString(i++));
        u.setDevice_token(cursor.getString(i++));
        u.setPhone_number(cursor.getString(i++));
        u.setPlatform_name(cursor.getString(i++));
        u.setPlatform_version(cursor.getString(i++));
        u.setEnvironmentId(Long.parseLong(cursor.getString(i++)));

        // is_active is stored as an integer, and only "1" reads as true.
        u.setIs_active(cursor.getString(i++).equals("1"));

        return u;
    }

    /**
     * Inserts passed User into DB.
     * Note that users are NOT currently cached.
     *
     * @param user
     */
    public void insertUser(User user) {
        SQLiteDatabase db = getWritableDb();

        // Set environment to verify that it is set into DB.
        if (user.getEnvironmentId() <= 0) {
            // A key of 0 or less counts as unset, and environment_id is NOT NULL.
            user.setEnvironmentId(getEnvironmentId());
        }

        ContentValues contentValues = UserTable.getContentValues(user);

        long primaryKey = db.insert(Tables.USER, null, contentValues);

        user.setSqlitePrimaryKey(primaryKey);
    }

    /**
     * Inserts or updates the user into SQLite DB.
     *
     * @param user
     */
    public void insertOrUpdateUser(User user) {
        // The lookup is limited to the current environment, and so is updateUser's match on
        // email.
        User u = getUser(user.getEmail_address());

        if (u == null) {
            insertUser(user);
        } else {
            // The server's copy has no key; rides are stored under the stored row's.
            user.setSqlitePrimaryKey(u.getSqlitePrimaryKey());
            updateUser(user);
        }
    }

    /**
     * Updates passed User into DB.
     * Note that users are NOT currently cached.
     *
     * @param user
     */
    public int updateUser(User user) {
        SQLiteDatabase db = getWritableDb();

        // Set environment to verify that it is set into DB.
        if (user.getEnvironmentId() <= 0) {
            user.setEnvironmentId(getEnvironmentId());
        }

        ContentValues contentValues = UserTable.getContentValues(user);

        return db.update(Tables.USER, contentValues, "email_address = ? AND environment_id = ?", new String[]{ user.getEmail_address(), String.valueOf(user.getEnvironmentId()) });
    }

    /**
     * Deletes the User. Basically just gets rid of any cached users.
     */
    public void deleteUser() {
        SQLiteDatabase db = getWritableDb();

        String sql = "DELETE FROM " + Tables.USER;

        // Removes users in every environment. Rows in other tables are left as they are.
        db.execSQL(sql);
    }

    /**
     * Gets all locations in this SQLite DB.
     *
     * @return List if found, null if not.
     */
    public List<SmpLocation> getAllLocations() {
        SQLiteDatabase db = getReadableDb();

        List<SmpLocation> locations = new ArrayList<SmpLocation>();

        Cursor cursor = db.query(Tables.LOCATION, LocationTable.COLUMNS, null, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        if (cursor == null || cursor.getCount() == 0) {
            // Returns null rather than an empty list when the table is empty, so callers need a
            // null check.
            locations = null;
        } else {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                SmpLocation l = extractLocation(cursor);
                locations.add(l);

                SmpLogger.i(TAG, "Retrieved location from SQLite db: " + l.getFormattedGeocode());

                cursor.moveToNext();
            }

            cursor.close();
        }

        return locations;
    }

    /**
     * Gets a specific location in this SQLite DB.
     *
     * @param primaryKey
     * @return SmpLocation if found, null if not.
     */
    public SmpLocation getLocation(long primaryKey) {
        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(Tables.LOCATION, LocationTable.COLUMNS, "_id = ?", new String[] { String.valueOf(primaryKey) }, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        SmpLocation location = null;
        if (cursor != null && cursor.getCount() != 0) {
            // Retrieved from db, use the data!
            location = extractLocation(cursor);

            cursor.close();

            SmpLogger.i(TAG, "Retrieved location from SQLite db: " + location.getFormattedGeocode());
        }

        return location;
    }

    /**
     * Gets a specific location in this SQLite DB.
     *
     * @param name
     * @param streetNo
     * @param streetName
     * @param city
     * @param state
     * @param zipCode
     * @param country
     * @return SmpLocation if found, null if not.
     */
    public SmpLocation getLocation(String name, String streetNo, String streetName, String city, String state, String zipCode, String country) {
        SQLiteDatabase db = getReadableDb();

        // name = ? never matches NULL in SQL, so a null name is matched with IS NULL and left out
        // of the bound arguments, which then number six instead of seven.
        String whereClause = (name != null ? "name = ?" : "name IS NULL") + " AND " + "street_no" + " = ? AND " + "street_name" + " = ? AND " + "city" + " = ? AND " + "state" + " = ? AND " + "zip_code" + " = ? AND " + "country" + " = ?";

        SmpLocation location = null;
        if (db != null) {
            String[] args = null;
            if (name != null) {
                args = new String[] { name, streetNo, streetName, city, state, zipCode, country };
            } else {
                args = new String[] { streetNo, streetName, city, state, zipCode, country };
            }

            Cursor cursor = db.query(Tables.LOCATION, LocationTable.COLUMNS, whereClause, args, null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
            }

            if (cursor == null || cursor.getCount() == 0) {
                location = null;

                if (cursor != null) {
                    cursor.close();
                }
            } else {
                // Retrieved from db, use the data!
                location = extractLocation(cursor);

                SmpLogger.i(TAG, "Retrieved location from SQLite db: " + location.getFormattedGeocode());

                cursor.close();
            }
        }

        return location;
    }

    /**
     * Converts data in the cursor into a SmpLocation object.
     *
     * @param cursor
     * @return
     */
    private SmpLocation extractLocation(Cursor cursor) {
        return extractLocation(cursor, 0);
    }

    /**
     * Converts data in the cursor into a SmpLocation object.
     *
     * @param cursor
     * @return
     */
    private SmpLocation extractLocation(Cursor cursor, int indexStart) {
        SmpLocation location = new SmpLocation();

        int i = indexStart;

        location.setSqlitePrimaryKey(Long.parseLong(cursor.getString(i++)));

        location.setName(cursor.getString(i++));
        location.setStreet_no(cursor.getString(i++));
        location.setStreet_name(cursor.getString(i++));
        location.setCity(cursor.getString(i++));
        location.setState(cursor.getString(i++));
        location.setZip_code(cursor.getString(i++));
        location.setCountry(cursor.getString(i++));
        location.setAuto_complete(cursor.getString(i++));
        location.setAddress_type(cursor.getString(i++));
        location.setAirport_code(cursor.getString(i++));
        location.setLatitude(cursor.getDouble(i++));
        location.setLongitude(cursor.getDouble(i++));

        return location;
    }

    /**
     * Inserts passed SmpLocation into the DB. Does not cache locations.
     * Note: If the insert failed because location already exists, this looks up the existing primary key.
     * @param location
     * @return PrimaryKey, whether we inserted or not. It is also set on the passed location object.
     */
    public long insertLocation(SmpLocation location) {
        SQLiteDatabase db = getWritableDb();

        // auto_complete is NOT NULL, so an empty value is replaced with toString() before the
        // insert.
        if (Utils.isEmpty(location.getAuto_complete())) {
            // Need to populate auto_complete with something. Fill with the toString()
            location.setAuto_complete(location.toString());
        }

        ContentValues contentValues = LocationTable.getContentValues(location);

        long primaryKey = db.insert(Tables.LOCATION, null, contentValues);

        // -1 when the location table's ON CONFLICT IGNORE skipped the insert, whether or not the
        // object already has a key. The existing key then comes from the AppState cache or from a
        // lookup on the same seven columns as the UNIQUE clause.
        if (primaryKey == -1) {
            // Did not insert because row exists. Gets the location if it is in our cache. If not, just query SQLite for it.
            SmpLocation cachedLocation = AppState.getInstance().findLocation(location);

            if (cachedLocation != null) {
                primaryKey = cachedLocation.getSqlitePrimaryKey();
            } else {
                // No stored row when the insert failed for another reason; the key stays -1.
                SmpLocation storedLocation = getLocation(location.getName(), location.getStreet_no(), location.getStreet_name(), location.getCity(), location.getState(), location.getZip_code(), location.getCountry());
                if (storedLocation != null) {
                    primaryKey = storedLocation.getSqlitePrimaryKey();
                }
            }
        }
        // Inserted or found, the location carries its key.
        location.setSqlitePrimaryKey(primaryKey);

        return primaryKey;
    }

    /**
     * Updates passed SmpLocation into DB.
     * Note that location are NOT currently cached.
     *
     * @param location
     */
    public int updateLocation(SmpLocation location) {
        SQLiteDatabase db = getWritableDb();

        ContentValues contentValues = LocationTable.getContentValues(location);

        return db.update(Tables.LOCATION, contentValues, "_id = ?", new String[] { String.valueOf(location.getSqlitePrimaryKey()) });
    }

    /**
     * Deletes the passed location.
     *
     * @param location
     */
    public void deleteLocation(SmpLocation location) {
        SQLiteDatabase db = getWritableDb();

        String sql = "DELETE FROM " + Tables.LOCATION + " WHERE _id = " + location.getSqlitePrimaryKey();

        db.execSQL(sql);
    }

    /**
     * Deletes all duplicates, if this is a new database version.
     */
    public void cleanupDuplicateReservations() {
        // The flag is set only while this same helper opens the database and runs a migration. If
        // the database was not yet opened through this instance, this returns without doing
        // anything. Because the flag lives in memory, the cleanup happens only in the process that
        // performed the upgrade.
        if (cleanupDuplicateReservations) {
            // Only the current user's reservations in the current environment are scanned, since
            // getReservations filters on both.
            List<Reservation> reservationList = getReservations();

            List<Long> itemsToDelete = new ArrayList<Long>();

            // Loop through and collect reservations sharing a confirmation number.
            for (int i = (reservationList.size() - 1); i >= 0; i--) {
                Reservation r = reservationList.get(i);

                if (!itemsToDelete.contains(r.getSqlitePrimaryKey())) {
                    // Skip reservations already marked for deletion.
                    boolean master = true;
                    // The outer loop runs from the end, so within a group the reservation with the
                    // highest list index takes the master slot (its own match comes first) and
                    // every other match is marked. Example: indices 0, 2 and 5 share a
                    // confirmation number. At i = 5, indices 2 and 0 are marked, and later passes
                    // skip them.
                    for (int j = (reservationList.size() - 1); j >= 0; j--) {
                        Reservation r2 = reservationList.get(j);

                        // Confirmation numbers are compared ignoring case, so values that differ
                        // only in case count as duplicates.
                        if (r.getVendor_confirmation_no().equalsIgnoreCase(r2.getVendor_confirmation_no())) {
                            if (master) {
                                master = false;
                            } else {
                                // Duplicate found. Keep the first one.
                                itemsToDelete.add(r2.getSqlitePrimaryKey());
                            }
                        }
                    }
                }
            }

            // Now delete the duplicates and reset the flag.
            this.deleteReservations(itemsToDelete);
            // Cleared after one pass so that later calls in this process skip the scan.
            cleanupDuplicateReservations = false;
        }
    }

    /**
     * Gets all reservations in this SQLite DB for the current active user and environment.
     *
     * @return List of reservations, empty if none found.
     */
    public List<Reservation> getReservations() {
        SQLiteDatabase db = getReadableDb();

        List<Reservation> reservationList = new ArrayList<Reservation>();

        String sColumns = "";
        int i = 0;
        for (i = 0; i < ReservationTable.COLUMNS.length; i++) {
            sColumns += "r." + ReservationTable.COLUMNS[i] + ", ";
        }

        for (i = 0; i < LocationTable.COLUMNS.length; i++) {
            sColumns += "pickup." + LocationTable.COLUMNS[i] + ", ";
        }

        for (i = 0; i < LocationTable.COLUMNS.length; i++) {
            sColumns += "dropoff." + LocationTable.COLUMNS[i] + ", ";
        }

        // Drops the trailing ", " left after the last dropoff column.
        sColumns = sColumns.substring(0, sColumns.length() - 2);

        String sWhere = String.format("r.%s = ? AND r.%s = ?", "user_id", "environment_id");

        // These are inner joins, so a reservation whose pickup_id or dropoff_id has no matching
        // location row is left out. Location columns are selected once per alias, which gives the
        // two location blocks read per row.
        String sFinal = String.format("SELECT %s FROM %s AS r INNER JOIN %s AS pickup ON r.%s = pickup.%s INNER JOIN %s AS dropoff ON r.%s = dropoff.%s WHERE %s", sColumns, Tables.RESERVATION, Tables.LOCATION, "pickup_id", "_id", Tables.LOCATION, "dropoff_id", "_id", sWhere);

        // Requires a current user in AppState. Rows are scoped to that user's SQLite key and to
        // the current environment.
        Cursor cursor = db.rawQuery(sFinal, new String[] {  String.valueOf(AppState.getInstance().getCurrentUser().getSqlitePrimaryKey()), String.valueOf(getEnvironmentId()) });

        // Returns an empty list, never null, when nothing matches.
        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Reservation r = extractReservationAndSubObjects(cursor);

                reservationList.add(r);

                SmpLogger.i(TAG, "Retrieved ride from SQLite db: " + r.toString());

                cursor.moveToNext();
            }

            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return reservationList;
    }

    /**
     * Converts data in the cursor into a Reservation object, and it's nested objects (BookingCriterion, StatusMessage, and the pickup and dropoff locations)
     *
     * @param cursor
     * @return
     */
    private Reservation extractReservationAndSubObjects(Cursor cursor) {
        // The reservation is built first because both sub-object lookups below filter on the _id
        // it reads.
        Reservation r = extractReservation(cursor);

        // Parse it and make sure to increment columns each time. Don't change order of these columns!
        r.setPickup(extractLocation(cursor, ReservationTable.COLUMNS.length));

        // Runs after setPickup so that it works on the location just read from the cursor.
        r.populateMetaDataToPickup();

        // Location blocks start at ReservationTable.COLUMNS.length, so reservation columns not
        // read by extractReservation are skipped rather than shifting these reads. Example: with
        // 18 reservation and 13 location columns, pickup starts at index 18 and dropoff at 31.
        r.setDropoff(extractLocation(cursor, ReservationTable.COLUMNS.length + LocationTable.COLUMNS.length));

        // Final booking criteria and status messages
        r.setBooking_criteria(getBookingCriterion(r));
        r.setStatus_messages(getStatusMessages(r));

        return r;
    }

    /**
     * Converts data in the cursor into a Reservation object. (Does not do sub objects like BookingCriterion.)
     *
     * @param cursor
     * @return
     */
    private Reservation extractReservation(Cursor cursor) {
        Reservation r = new Reservation();

        // Parse it and make sure to increment columns each time. Don't change order of these columns!
        int i = 0;
        // Columns are read by position. The reads assume user_id and environment_id come right
        // after special_instructions, which is not the CREATE TABLE order, so any change to
        // ReservationTable.COLUMNS has to be mirrored here.
        r.setSqlitePrimaryKey(cursor.getLong(i++));

        r.setProvider_id(Integer.parseInt(cursor.getString(i++)));
        r.setProvider_account_id(cursor.getString(i++));
        r.setProvider_subaccount_id(cursor.getString(i++));
        r.setProfile_id(cursor.getString(i++));
        r.setVendor_confirmation_no(cursor.getString(i++));
        r.setRequested_datetime(cursor.getString(i++));
        r.setCancelled_timestamp(cursor.getString(i++));
        r.setPayment_method_id(Integer.parseInt(cursor.getString(i++)));
        r.setSpecial_instructions(cursor.getString(i++));

        r.setUserId(cursor.getLong(i++));
        r.setEnvironmentId(cursor.getLong(i++));

        r.setPickup_point(cursor.getString(i++));
        r.setAirline(cursor.getString(i++));
        r.setFlight_number(cursor.getString(i++));
        r.setAirport_pickup_point(cursor.getString(i++));

        return r;
    }

    /**
     * Inserts passed Reservation into DB, or if already there, updates into DB.
     *
     * @param reservation
     */
    public void insertOrUpdateReservation(Reservation reservation) {
        ReservationHistory rh = AppState.getInstance().getReservationHistory();

        // The lookup goes to the in-memory ReservationHistory by confirmation number, not to
        // SQLite. A ride missing from that cache is inserted, and an equal ride causes no write at
        // all.
        Reservation r = rh.findRide(reservation.getVendor_confirmation_no());

        if (r == null) {
            // Reservation not found! INSERT IT!
            insertReservation(reservation);
        } else if (!r.equals(reservation)) {
            // Reservation is different than DB. UPDATE IT!
            // Make sure to copy primary key so update works...
            reservation.setSqlitePrimaryKey(r.getSqlitePrimaryKey());

            // updateReservation clears and reinserts booking criteria and status messages under
            // this copied key, while it matches the reservation row itself by confirmation number.
            updateReservation(reservation);
        }
    }

    /**
     * Inserts passed Reservation into DB.
     *
     * @param reservation
     */
    public void insertReservation(Reservation reservation) {
        // Need to set pickup and dropoff meta data.
        reservation.populateMetaDataFromPickup();

        // Locations go in first so that pickup and dropoff carry SQLite keys before the
        // reservation's values are built.
        insertLocationsIfNotInDb(reservation);

        SQLiteDatabase db = getWritableDb();

        // Set environment to verify that it is set into DB.
        reservation.setUserId(AppState.getInstance().getCurrentUser().getSqlitePrimaryKey());
        // User and environment are always taken from current state, whatever the caller set.
        reservation.setEnvironmentId(getEnvironmentId());

        ContentValues contentValues = ReservationTable.getContentValues(reservation);

        long primaryKey = db.insert(Tables.RESERVATION, null, contentValues);

        // -1 means nothing was stored, including when ON CONFLICT IGNORE skipped a duplicate. In
        // that case no sub-objects are written and the cache is left unchanged.
        if (primaryKey != -1) {
            reservation.setSqlitePrimaryKey(primaryKey);

            // Insert all sub objects that are in database
            insertStatusMessagesIfNotInDb(reservation);
            // Sub-objects are written only now because they are keyed by the new reservation _id.
            insertBookingCriterionIfNotInDb(reservation);

            // Add to global cache of rides
            AppState.getInstance().getReservationHistory().addRide(reservation);
        } else {
            SmpLogger.e(TAG, "Failed to insert reservation: " + reservation.toJson().toString());
        }
    }

    /**
     * Updates passed Reservation into DB.
     *
     * @param reservation
     */
    public int updateReservation(Reservation reservation) {
        // Need to set pickup and dropoff meta data.
        reservation.populateMetaDataFromPickup();

        insertLocationsIfNotInDb(reservation);
        // Sub-objects are replaced under the reservation's existing key, so that key must already
        // be set.
        insertStatusMessagesIfNotInDb(reservation);
        insertBookingCriterionIfNotInDb(reservation);

        SQLiteDatabase db = getWritableDb();

        // Set environment to verify that it is set into DB.
        reservation.setUserId(AppState.getInstance().getCurrentUser().getSqlitePrimaryKey());
        reservation.setEnvironmentId(getEnvironmentId());

        ContentValues contentValues = ReservationTable.getContentValues(reservation);

        // The row is matched by confirmation number only, not by _id, user or environment.
        int retVal = db.update(Tables.RESERVATION, contentValues, "vendor_confirmation_no = ?", new String[] { reservation.getVendor_confirmation_no() });

        AppState.getInstance().getReservationHistory().updateReservation(reservation);

        return retVal;
    }

    /**
     * Fill in the airport name if this is an airport and there is no name set.
     *
     * @param location
     */
    private void fillInAirportName(SmpLocation location) {
        // Only airport-type locations with an empty name are changed.
        if ((location.isAddressTypeAirport()) && (Utils.isEmpty(location.getName()))) {
            // Need to fill in the name of this airport.
            for (String name : SmpLocation.AIRPORT_MAP.keySet()) {
                SmpLocation airport = SmpLocation.AIRPORT_MAP.get(name);

                // Airport codes are compared ignoring case, and the first matching map entry
                // supplies the name.
                if (airport.getAirport_code().toUpperCase().equals(location.getAirport_code().toUpperCase())) {
                    location.setName(name);
                    break;
                }
            }
        }
    }

    /**
     * Checks to see if a location is in the db. If not, inserts it.
     * Note that location are NOT currently cached.
     *
     * @param reservation
     */
    private void insertLocationsIfNotInDb(Reservation reservation) {
        SmpLocation serverLocation = null;
        SmpLocation sqliteLocation = null;

        // Check the pickup
        serverLocation = reservation.getPickup();

        // Country and name are filled in before the lookup because both are part of the location
        // key.
        handleNullCountry(serverLocation);
        fillInAirportName(serverLocation);

        sqliteLocation = getLocation(serverLocation.getName(), serverLocation.getStreet_no(), serverLocation.getStreet_name(), serverLocation.getCity(), serverLocation.getState(), serverLocation.getZip_code(), serverLocation.getCountry());

        // A stored row with equal key columns but different other fields also goes to
        // insertLocation. The UNIQUE clause ignores that insert, so the stored row keeps its old
        // non-key values, and the location takes that row's key.
        if (sqliteLocation == null || !sqliteLocation.equals(serverLocation)) {
            // Not in database. Insert it!
            insertLocation(serverLocation);
        } else {
            // Get ID of what is already in DB.
            sqliteLocation.copyMetaData(serverLocation);
            // Only the pickup branch calls copyMetaData before the stored row is swapped in. The
            // dropoff is swapped in as read.
            reservation.setPickup(sqliteLocation);
        }

        // Check the dropoff
        serverLocation = reservation.getDropoff();

        handleNullCountry(serverLocation);
        fillInAirportName(serverLocation);

        sqliteLocation = getLocation(serverLocation.getName(), serverLocation.getStreet_no(), serverLocation.getStreet_name(), serverLocation.getCity(), serverLocation.getState(), serverLocation.getZip_code(), serverLocation.getCountry());

        if (sqliteLocation == null || !sqliteLocation.equals(serverLocation)) {
            // Not in database. Insert it!
            insertLocation(serverLocation);
        } else {
            // Get ID of what is already in DB.
            reservation.setDropoff(sqliteLocation);
        }
    }

    /**
     * Handle case where there is no country set. Set to USA.
     *
     * @param location
     */
    private void handleNullCountry(SmpLocation location) {
        if (Utils.isEmpty(location.getCountry())) {
            // country is NOT NULL and part of the location key, so an empty value is stored as
            // "USA".
            location.setCountry("USA");
        }
    }

    /**
     * Replaces the booking criteria in the database for this reservation.
     *
     * @param r
     */
    private void insertBookingCriterionIfNotInDb(Reservation r) {
        // Get rid of all in DB.
        clearBookingCriteria(r.getSqlitePrimaryKey());

        // Insert updated and current.
        for (BookingCriterion bc : r.getBooking_criteria()) {
            // Everything for this ride was deleted above, so criteria dropped from the object
            // disappear from the database. Each one is tied to the reservation's key before it is
            // inserted.
            bc.setRideId(r.getSqlitePrimaryKey());
            insertOrUpdateBookingCriterion(bc);
        }
    }

    /**
     * Replaces the status messages in the database for this reservation.
     *
     * @param r
     */
    private void insertStatusMessagesIfNotInDb(Reservation r) {
        // Get rid of all in DB.
        clearStatusMessages(r.getSqlitePrimaryKey());

        // Insert updated and current.
        for (StatusMessage sm : r.getStatus_messages()) {
            // Same replace-all rule as for booking criteria. Messages removed from the object are
            // gone from the database after this loop.
            sm.setRideId(r.getSqlitePrimaryKey());
            insertOrUpdateStatusMessage(sm);
        }
    }

    /**
     * Clears all booking criterion in the database for this reservation.
     *
     * @param rideId
     */
    private void clearBookingCriteria(long rideId) {
        SQLiteDatabase db = getWritableDb();

        String whereClause = "ride_id = ?";
        db.delete(Tables.BOOKING_CRITERION, whereClause, new String[] { String.valueOf(rideId) });
    }

    /**
     * Clears all status messages in the database for this reservation.
     *
     * @param rideId
     */
    private void clearStatusMessages(long rideId) {
        SQLiteDatabase db = getWritableDb();

        String whereClause = "ride_id = ?";
        db.delete(Tables.STATUS_MESSAGE, whereClause, new String[] { String.valueOf(rideId) });
    }

    /**
     * Deletes the reservations and it's sub objects (booking criterion and status messages).
     *
     * @param reservationPks Primary keys
     */
    public void deleteReservations(List<Long> reservationPks) {
        StringBuilder idList = new StringBuilder();
        for (Long pk : reservationPks) {
            if (idList.length() > 0) {
                idList.append(", ");
            }

            idList.append(pk);
        }

        SQLiteDatabase db = getWritableDb();

        // Child rows are deleted before the reservations they point to. Keys are joined into an IN
        // list; for example, keys 3 and 7 become "3, 7".
        String sql = "DELETE FROM " + Tables.STATUS_MESSAGE + " WHERE ride_id in (" + idList.toString() + ")";
        db.execSQL(sql);

        sql = "DELETE FROM " + Tables.BOOKING_CRITERION + " WHERE ride_id in (" + idList.toString() + ")";
        db.execSQL(sql);

        sql = "DELETE FROM " + Tables.RESERVATION + " WHERE _id in (" + idList.toString() + ")";
        db.execSQL(sql);
    }

    /* *************************************************** */
    /* BookingCriterion related methods below this comment */
    /* *************************************************** */

    /**
     * Gets booking criteria for a specific reservation, if they are in the db.
     *
     * @param r
     * @return List of BookingCriterion, empty if none found.
     */
    public List<BookingCriterion> getBookingCriterion(Reservation r) {
        List<BookingCriterion> bcList = new ArrayList<BookingCriterion>();

        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(Tables.BOOKING_CRITERION, BookingCriterionTable.COLUMNS, "ride_id = ?", new String[] { String.valueOf(r.getSqlitePrimaryKey()) }, null, null, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Retrieved from db, use the data!
                BookingCriterion bc = extractBookingCriterion(cursor);
                bcList.add(bc);

                SmpLogger.i(TAG, "Retrieved BookingCriterion from SQLite db: " + bc.toString());

                cursor.moveToNext();
            }

            cursor.close();
        }

        return bcList;
    }

    /**
     * Gets a specific booking criterion in this SQLite DB.
     *
     * @param primaryKey
     * @return BookingCrierion if found, null if not.
     */
    public BookingCriterion getBookingCriterion(long primaryKey) {
        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(Tables.BOOKING_CRITERION, BookingCriterionTable.COLUMNS, "_id = ?", new String[] { String.valueOf(primaryKey) }, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        BookingCriterion bc = null;
        if (cursor != null && cursor.getCount() != 0) {
            // Retrieved from db, use the data!
            bc = extractBookingCriterion(cursor);

            cursor.close();

            SmpLogger.i(TAG, "Retrieved BookingCriterion from SQLite db: " + bc.toString());
        }

        return bc;
    }

    /**
     * Gets a specific BookingCriterion in this SQLite DB.
     *
     * @param name
     * @param value
     * @param rideId
     * @return BookingCriterion if found, null if not.
     */
    public BookingCriterion getBookingCriterion(String name, String value, long rideId) {
        SQLiteDatabase db = getReadableDb();

        String whereClause = "booking_criterion_name = ? AND booking_criterion_value = ? AND ride_id = ?";

        Cursor cursor = db.query(Tables.BOOKING_CRITERION, BookingCriterionTable.COLUMNS, whereClause, new String[] { name, value, String.valueOf(rideId) }, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        BookingCriterion bc = null;
        if ((cursor != null) && (cursor.getCount() != 0)) {
            // Retrieved from db, use the data!
            bc = extractBookingCriterion(cursor);

            cursor.close();

            SmpLogger.i(TAG, "Retrieved BookingCriterion from SQLite db: " + bc.toString());
        } else if (cursor != null) {
            cursor.close();
        }

        return bc;
    }

    /**
     * Gets BookingCriterion if it is in the db, or else inserts it into db.
     *
     * @param bc
     * @return BookingCriterion currently in DB.
     */
    public BookingCriterion insertOrUpdateBookingCriterion(BookingCriterion bc) {
        BookingCriterion bcDb = getBookingCriterion(bc.getBooking_criterion_name(), bc.getBooking_criterion_value(), bc.getRideId());

        // An existing match is returned as it is, and nothing is updated.
        if (bcDb == null) {
            // Not in DB, so insert it.
            insertBookingCriterion(bc);
            // The passed object is returned carrying its new key, or -1 if nothing was stored.
            bcDb = bc;
        }

        return bcDb;
    }

    /**
     * Converts data in the cursor into a BookingCriterion object.
     *
     * @param cursor
     * @return
     */
    private BookingCriterion extractBookingCriterion(Cursor cursor) {
        return extractBookingCriterion(cursor, 0);
    }

    /**
     * Converts data in the cursor into a BookingCriterion object.
     *
     * @param cursor
     * @return
     */
    private BookingCriterion extractBookingCriterion(Cursor cursor, int indexStart) {
        BookingCriterion bc = new BookingCriterion();

        int i = indexStart;

        // ride_id is not read back, so the returned criterion has no ride key set here.
        bc.setSqlitePrimaryKey(Long.parseLong(cursor.getString(i++)));

        bc.setBooking_criterion_name(cursor.getString(i++));
        bc.setBooking_criterion_value(cursor.getString(i++));

        return bc;
    }

    /**
     * Inserts BookingCriterion into db.
     *
     * @param bc
     */
    public long insertBookingCriterion(BookingCriterion bc) {
        SQLiteDatabase db = getWritableDb();

        ContentValues contentValues = BookingCriterionTable.getContentValues(bc);

        long primaryKey = db.insert(Tables.BOOKING_CRITERION, null, contentValues);

        bc.setSqlitePrimaryKey(primaryKey);

        return primaryKey;
    }

    /* ****************************************************** */
    /* StatusMessage related methods below this comment */
    /* ****************************************************** */

    /**
     * Gets status messages for a specific reservation, if they are in the db.
     *
     * @param r
     * @return List of StatusMessage, empty if none found.
     */
    public List<StatusMessage> getStatusMessages(Reservation r) {
        List<StatusMessage> smList = new ArrayList<StatusMessage>();

        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(Tables.STATUS_MESSAGE, StatusMessageTable.COLUMNS, "ride_id = ?", new String[] { String.valueOf(r.getSqlitePrimaryKey()) }, null, null, null);

        if ((cursor != null) && (cursor.getCount() != 0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Retrieved from db, use the data!
                StatusMessage sm = extractStatusMessage(cursor);
                smList.add(sm);

                SmpLogger.i(TAG, "Retrieved StatusMessage from SQLite db: " + sm.toString());

                cursor.moveToNext();
            }

            cursor.close();
        }

        return smList;
    }

    /**
     * Gets a specific status message in this SQLite DB.
     *
     * @param primaryKey
     * @return StatusMessage if found, null if not.
     */
    public StatusMessage getStatusMessage(long primaryKey) {
        SQLiteDatabase db = getReadableDb();

        Cursor cursor = db.query(Tables.STATUS_MESSAGE, StatusMessageTable.COLUMNS, "_id = ?", new String[] { String.valueOf(primaryKey) }, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        StatusMessage sm = null;
        if (cursor != null && cursor.getCount() != 0) {
            // Retrieved from db, use the data!
            sm = extractStatusMessage(cursor);

            cursor.close();

            SmpLogger.i(TAG, "Retrieved StatusMessage from SQLite db: " + sm.toString());
        }

        return sm;
    }

    /**
     * Gets a specific StatusMessage in this SQLite DB.
     *
     * @param message_type
     * @param message_datetime
     * @param rideId
     * @return StatusMessage if found, null if not.
     */
    public StatusMessage getStatusMessage(String message_type, String message_datetime, long rideId) {
        SQLiteDatabase db = getReadableDb();

        String whereClause = "status_message_type = ? AND message_datetime = ? AND ride_id = ?";

        Cursor cursor = db.query(Tables.STATUS_MESSAGE, StatusMessageTable.COLUMNS, whereClause, new String[] { message_type, message_datetime, String.valueOf(rideId) }, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        StatusMessage sm = null;
        if ((cursor != null) && (cursor.getCount() != 0)) {
            // Retrieved from db, use the data!
            sm = extractStatusMessage(cursor);

            cursor.close();

            SmpLogger.i(TAG, "Retrieved StatusMessage from SQLite db: " + sm.toString());
        } else if (cursor != null) {
            cursor.close();
        }

        return sm;
    }

    /**
     * Gets StatusMessage if it is in the db, or else inserts it into db.
     *
     * @param sm
     * @return StatusMessage currently in DB.
     */
    public StatusMessage insertOrUpdateStatusMessage(StatusMessage sm) {
        StatusMessage smDb = getStatusMessage(sm.getStatus_message_type(), sm.getMessage_datetime(), sm.getRideId());

        if (smDb == null) {
            // Not in DB, so insert it.
            insertStatusMessage(sm);
            smDb = sm;
        }

        return smDb;
    }

    /**
     * Converts data in the cursor into a StatusMessage object.
     *
     * @param cursor
     * @return
     */
    private StatusMessage extractStatusMessage(Cursor cursor) {
        return extractStatusMessage(cursor, 0);
    }

    /**
     * Converts data in the cursor into a StatusMessage object.
     *
     * @param cursor
     * @return
     */
    private StatusMessage extractStatusMessage(Cursor cursor, int indexStart) {
        StatusMessage sm = new StatusMessage();

        int i = indexStart;

        // ride_id is not read back, so the returned message has no ride key set here.
        sm.setSqlitePrimaryKey(Long.parseLong(cursor.getString(i++)));

        sm.setStatus_message_type(cursor.getString(i++));
        sm.setMessage_datetime(cursor.getString(i++));
        sm.setMessage(cursor.getString(i++));

        return sm;
    }

    /**
     * Inserts StatusMessage into db.
     *
     * @param sm
     */
    public long insertStatusMessage(StatusMessage sm) {
        SQLiteDatabase db = getWritableDb();

        ContentValues contentValues = StatusMessageTable.getContentValues(sm);

        long primaryKey = db.insert(Tables.STATUS_MESSAGE, null, contentValues);

        sm.setSqlitePrimaryKey(primaryKey);

        return primaryKey;
    }

    /**
     * Gets readable DB.
     * @return readable SQLiteDatabase
     */
    private SQLiteDatabase getReadableDb() {
        // Opened once and kept. The first open of either handle may run onCreate or onUpgrade,
        // which is where the cleanup flag gets set.
        if (readableDatabase == null) {
            readableDatabase = getReadableDatabase();
        }

        return readableDatabase;
    }

    /**
     * Gets writable DB.
     * @return writable SQLiteDatabase
     */
    private SQLiteDatabase getWritableDb() {
        // Cached the same way as the readable handle. Neither handle is closed in this class.
        if (writableDatabase == null) {
            writableDatabase = getWritableDatabase();
        }

        return writableDatabase;
    }
}
