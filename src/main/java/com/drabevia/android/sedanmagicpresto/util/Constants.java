/*
 * Holds app-wide keys and values: preference and intent-extra names, activity result codes,
 * saved-state keys, push-notification settings, per-environment server base URLs, address types
 * and time-unit conversions.
 */
package com.drabevia.android.sedanmagicpresto.util;

public interface Constants {
    /** Preference Constants **/
    public static final String PRIVATE_PREFS = "private_prefs";
    public static final String CUSTOM_HOST_ENABLE_SSL = "CUSTOM_HOST_ENABLE_SSL";
    public static final String PACKAGE_NAME = "com.drabevia.android.sedanmagicpresto";
    public static final String INTENT_EXTRA_EDIT_RESERVATION = "edit_ride";
    /**
     * The key is "ride_id" even though it carries a vendor confirmation number;
     * VehiclePositionService reads the number under this constant.
     */
    public static final String INTENT_EXTRA_VENDOR_CONFIRMATION_NUMBER = "ride_id";

    /**
     * Codes 1 to 7 are distinct and avoid Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so one
     * onActivityResult can tell every outcome apart.
     */
    public static final int RESULT_CODE_LOGIN_SUCCESSFUL = 1;
    public static final int RESULT_CODE_LOGOUT = 2;
    public static final int RESULT_CODE_PICKUP_SET = 3;
    public static final int RESULT_CODE_DROPOFF_SET = 4;
    public static final int RESULT_CODE_RIDE_BOOKED = 5;
    public static final int RESULT_CODE_RIDE_UPDATED = 6;
    public static final int RESULT_CODE_RIDE_CANCELED = 7;

    public static final String SAVE_STATE_REGISTRATION_TAB_SELECTED = "save_state_registration_tab_selected";
    public static final String SAVE_STATE_MAIN_TAB_SELECTED = "save_state_main_tab_selected";

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final boolean FLASH_MESSAGE_ENABLED = false;
    public static final String INTENT_HANDLE_PUSH_NOTIFICATION = "HANDLE_PUSH_NOTIFICATION";
    public static final String INTENT_EXTRA_PUSH_NOTIFICATION_MESSAGE = "push_notification_message";
    public static final String INTENT_EXTRA_PUSH_NOTIFICATION_METADATA = "push_notification_metadata";
    /**
     * The two ids are distinct, so a message notification does not replace the default one;
     * posting again with the same id replaces that earlier notification.
     */
    public static final Integer NOTIFICATION_ID_MESSAGE = 200;
    public static final Integer NOTIFICATION_ID_DEFAULT = 100;

    public static final String URL_DEV = "https://dev-clientapi.service.example";
    public static final String URL_QA1 = "https://qa1-clientapi.service.example";
    public static final String URL_PROD = "https://clientapi.service.example";
    public static final String URL_LOCAL = "http://192.168.1.13/presto";

    public static final int ADDRESS_TYPE_PICKUP = 0;
    public static final int ADDRESS_TYPE_DROPOFF = 1;
    public static final String INTENT_EXTRA_ADDRESS_TYPE = "address_type";

    public static final int secondsInMinute = 60;
    public static final int secondsInHour = 3600;
    public static final int secondsInDay = 86400;
    /**
     * 86,400 × 1,000 = 86,400,000 fits in an int, but int arithmetic that multiplies it by 25 or
     * more overflows past 2,147,483,647.
     */
    public static final int millisecondsInDay = 86400000;
    public static final int minutesInHour = 60;
    public static final int hoursInDay = 24;


}
