/*
 * Describes a one-column table of environment URLs and builds its row from a bare string; _id is
 * not put, so an insert lets the database assign it.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

public class EnvironmentTable implements BaseColumns {
    public static final String[] COLUMNS = {
            _ID,
            EnvironmentColumns.ENVIRONMENT_URL,
    };

    public interface EnvironmentColumns {
        String ENVIRONMENT_URL = "environment_url";
    }

    public static ContentValues getContentValues(String environment_url) {
        final ContentValues map = new ContentValues();
        map.put(EnvironmentColumns.ENVIRONMENT_URL, environment_url);
        return map;
    }
}
