/*
 * Maps a User onto a user row. COLUMNS gives the projection, UserColumns the names, and
 * getContentValues copies all fifteen non-key fields, so the map covers every column but _id. Each
 * value is put unconditionally, so a null object field is written as SQL NULL on update and does
 * not leave the stored value in place. Reservation rows are built differently and leave their
 * pickup columns out when there is no pickup.
 */
package com.drabevia.android.sedanmagicpresto.persistence;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.drabevia.android.sedanmagicpresto.model.User;

public class UserTable implements BaseColumns {
    public static final String[] COLUMNS = {
            _ID,
            UserColumns.PROVIDER_ID,
            UserColumns.PROVIDER_CODE,
            UserColumns.PROVIDER_ACCOUNT_ID,
            UserColumns.PROVIDER_SUBACCOUNT_ID,
            UserColumns.PROFILE_ID,
            UserColumns.USERNAME,
            UserColumns.EMAIL_ADDRESS,
            UserColumns.FIRST_NAME,
            UserColumns.LAST_NAME,
            UserColumns.DEVICE_TOKEN,
            UserColumns.PHONE_NUMBER,
            UserColumns.PLATFORM_NAME,
            UserColumns.PLATFORM_VERSION,
            UserColumns.ENVIRONMENT_ID,
            UserColumns.IS_ACTIVE,
    };

    /**
     * provider_id, provider_account_id, provider_subaccount_id, profile_id and environment_id
     * share names with ReservationTable columns, so a join of the two tables must qualify them.
     */
    public interface UserColumns {
        String PROVIDER_ID = "provider_id";
        String PROVIDER_CODE = "provider_code";
        String PROVIDER_ACCOUNT_ID = "provider_account_id";
        String PROVIDER_SUBACCOUNT_ID = "provider_subaccount_id";
        String PROFILE_ID = "profile_id";
        String USERNAME = "username";
        String EMAIL_ADDRESS = "email_address";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
        String DEVICE_TOKEN = "device_token";
        String PHONE_NUMBER = "phone_number";
        String PLATFORM_NAME = "platform_name";
        String PLATFORM_VERSION = "platform_version";
        String ENVIRONMENT_ID = "environment_id";
        String IS_ACTIVE = "is_active";
    }

    public static ContentValues getContentValues(User user) {
        ContentValues map = new ContentValues();
        map.put(UserColumns.PROVIDER_ID, user.getProvider_id());
        map.put(UserColumns.PROVIDER_CODE, user.getProviderCode());
        map.put(UserColumns.PROVIDER_ACCOUNT_ID, user.getProvider_account_id());
        map.put(UserColumns.PROVIDER_SUBACCOUNT_ID, user.getProvider_subaccount_id());
        map.put(UserColumns.PROFILE_ID, user.getProfile_id());
        map.put(UserColumns.USERNAME, user.getUsername());
        map.put(UserColumns.EMAIL_ADDRESS, user.getEmail_address());
        map.put(UserColumns.FIRST_NAME, user.getFirst_name());
        map.put(UserColumns.LAST_NAME, user.getLast_name());
        map.put(UserColumns.DEVICE_TOKEN, user.getDevice_token());
        map.put(UserColumns.PHONE_NUMBER, user.getPhone_number());
        map.put(UserColumns.PLATFORM_NAME, user.getPlatform_name());
        map.put(UserColumns.PLATFORM_VERSION, user.getPlatform_version());
        map.put(UserColumns.ENVIRONMENT_ID, user.getEnvironmentId());
        map.put(UserColumns.IS_ACTIVE, user.getIs_active());
        return map;
    }
}
