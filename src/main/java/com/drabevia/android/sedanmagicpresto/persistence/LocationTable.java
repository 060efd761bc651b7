/*
 * Maps an SmpLocation onto a location row. COLUMNS gives the projection in a fixed order, and
 * getContentValues copies the twelve address and coordinate fields but never _id, so the row key
 * comes from the database on insert. Reservation rows point at these rows through pickup_id and
 * dropoff_id, so one query can join this table twice; getColumnsWithAliasPrefix qualifies each
 * copy's columns by its alias.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.drabevia.android.sedanmagicpresto.model.SmpLocation;

public class LocationTable implements BaseColumns {
    public static final String[] COLUMNS = {
            _ID,
            LocationColumns.NAME,
            LocationColumns.STREET_NO,
            LocationColumns.STREET_NAME,
            LocationColumns.CITY,
            LocationColumns.STATE,
            LocationColumns.ZIP_CODE,
            LocationColumns.COUNTRY,
            LocationColumns.AUTO_COMPLETE,
            LocationColumns.ADDRESS_TYPE,
            LocationColumns.AIRPORT_CODE,
            LocationColumns.LATITUDE,
            LocationColumns.LONGITUDE,
    };

    public interface LocationColumns {
        String NAME = "name";
        String STREET_NO = "street_no";
        String STREET_NAME = "street_name";
        String CITY = "city";
        String STATE = "state";
        String ZIP_CODE = "zip_code";
        String COUNTRY = "country";
        String AUTO_COMPLETE = "auto_complete";
        String ADDRESS_TYPE = "address_type";
        String AIRPORT_CODE = "airport_code";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
    }

    /**
     * Returns a new array with the same length and order as COLUMNS, each name prefixed by the
     * alias; for alias "p" it gives "p._id", "p.name" and so on. It reads no instance state, yet
     * it must be called on an instance.
     */
    public String[] getColumnsWithAliasPrefix(String alias) {
        String[] columns = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            columns[i] = alias + "." + COLUMNS[i];
        }
        return columns;
    }

    public static ContentValues getContentValues(SmpLocation location) {
        ContentValues map = new ContentValues();
        map.put(LocationColumns.NAME, location.getName());
        map.put(LocationColumns.STREET_NO, location.getStreet_no());
        map.put(LocationColumns.STREET_NAME, location.getStreet_name());
        map.put(LocationColumns.CITY, location.getCity());
        map.put(LocationColumns.STATE, location.getState());
        map.put(LocationColumns.ZIP_CODE, location.getZip_code());
        map.put(LocationColumns.COUNTRY, location.getCountry());
        map.put(LocationColumns.AUTO_COMPLETE, location.getAuto_complete());
        map.put(LocationColumns.ADDRESS_TYPE, location.getAddress_type());
        map.put(LocationColumns.AIRPORT_CODE, location.getAirport_code());
        map.put(LocationColumns.LATITUDE, location.getLatitude());
        map.put(LocationColumns.LONGITUDE, location.getLongitude());
        return map;
    }
}
