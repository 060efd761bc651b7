/*
 * Keeps app-wide settings in four places: a synchronized in-memory Hashtable for values that last
 * only as long as the process (device ID, app version name, custom-host SSL flag), the
 * application's SharedPreferences for values that survive restarts, the application's secure
 * preferences for the password, and static boolean flags. There is one shared instance:
 * getInstance creates it on first use, and the constructor registers whichever instance was built
 * last. The push token is stored together with the version code that was current when it was
 * saved, and getPushToken compares the two. So setAppVersionCode should run before setPushToken,
 * or the token is tied to an old code.
 */
package com.drabevia.android.sedanmagicpresto;

import android.content.SharedPreferences;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import java.io.File;
import java.util.Hashtable;

public class AppProperties {
    /**
     * Set only by the constructor, so after the first construction getInstance keeps returning the
     * same object until another AppProperties is created.
     */
    private static AppProperties instance;
    /**
     * Exists only in memory and is empty after a process restart. Every access locks on the table
     * itself, so the read-then-check in getAppProperty(key, default) cannot interleave with a put.
     */
    private Hashtable<String, Object> appProperties = new Hashtable<String, Object>();

    private static String TAG = AppProperties.class.getCanonicalName();

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String SERVER_URL_KEY = "SERVER_URL";
    public static final String USER_PASSWORD_KEY = "USER_PASSWORD_KEY";
    public static final String DEBUG_LATITUDE_KEY = "DEBUG_LATITUDE";
    public static final String DEBUG_LONGITUDE_KEY = "DEBUG_LONGITUDE";
    public static final String DEBUG_ACCURACY_key = "DEBUG_ACCURACY";

    public static final String DEVICE_ID_KEY = "DEVICE_ID";
    public static final String APP_VERSION_CODE_KEY = "APP_VERSION_CODE";
    public static final String ACTIVE_USER_KEY = "ACTIVE_USER";

    private static final String APP_VERSION_KEY = "APP_VERSION";
    /**
     * Used by getServerURL whenever no SERVER_URL value has been stored.
     */
    private static final String DEFAULT_SERVER = "https://clientapi.carservice.example";
    private static final String CUSTOM_HOST_ENABLE_SSL_KEY = "CUSTOM_HOST_ENABLE_SSL";
    private static final String DEBUG_MODE_KEY = "DEBUG_MODE";
    private static final String GCM_METADATA_KEY = "GCM_METADATA";

    /**
     * Static flags are process-wide and not persisted, so each process start begins with these
     * initial values.
     */
    public static boolean DEBUG_LOG = false;
    public static boolean SHOW_SERVER_ERRORS = false;

    public static boolean CRASH_REPORTING = true;
    public static boolean NR_REPORTING = false;
    public static boolean ANALYTICS_REPORTING = true;

    /**
     * Assigns the static instance, so a second call to new makes that object the shared one, and
     * values in the earlier object's table are no longer reachable through getInstance.
     */
    public AppProperties() {
        this.instance = this;
    }

    public static AppProperties getInstance() {
        return instance == null ? new AppProperties() : instance;
    }

    public static boolean isCrashReporting() {
        return CRASH_REPORTING;
    }

    public static void setCrashReporting(boolean crashReporting) {
        AppProperties.CRASH_REPORTING = crashReporting;
    }

    public static void setAnalyticsReporting(boolean analyticsReporting) {
        AppProperties.ANALYTICS_REPORTING = analyticsReporting;
    }

    public static boolean isAnalyticsReporting() {
        return ANALYTICS_REPORTING;
    }

    public static boolean isShowServerErrors() {
        return SHOW_SERVER_ERRORS;
    }

    public static void setShowServerErrors(boolean showServerErrors) {
        AppProperties.SHOW_SERVER_ERRORS = showServerErrors;
    }

    public static boolean isDebugLog() {
        return DEBUG_LOG;
    }

    public static void setDebugLog(boolean debugLog) {
        AppProperties.DEBUG_LOG = debugLog;
    }

    public Object getAppProperty(String key) {
        synchronized (this.appProperties) {
            return this.appProperties.get(key);
        }
    }

    /**
     * Falls back to defaultValue when the key is missing, when defaultValue is null (then the
     * result is always null), or when the stored value's class is not the default's class or a
     * subclass of it. Example: stored Integer 5 with default "x" gives
     * String.class.isAssignableFrom(Integer.class) false, so "x" is returned.
     */
    public Object getAppProperty(String key, Object defaultValue) {
        synchronized (this.appProperties) {
            Object val = this.appProperties.get(key);
            if (val == null || defaultValue == null ||
                    !defaultValue.getClass().isAssignableFrom(val.getClass())) {
                val = defaultValue;
            }
            return val;
        }
    }

    public Object setAppProperty(String key, Object object) {
        synchronized (this.appProperties) {
            // Returns the previous value, or null if there was none. Hashtable rejects a null key
            // or value with NullPointerException, so clearing a value must go through
            // removeAppProperty.
            return this.appProperties.put(key, object);
        }
    }

    public Object removeAppProperty(String key) {
        synchronized (this.appProperties) {
            return this.appProperties.remove(key);
        }
    }

    public String getServerURL() {
        return SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(SERVER_URL_KEY, DEFAULT_SERVER);
    }

    public void setServerURL(String serverUrl) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        prefsPrivateEditor.putString(SERVER_URL_KEY, serverUrl);
        // commit writes synchronously and returns a success flag, which is not checked here.
        prefsPrivateEditor.commit();
    }

    public String getForgotPasswordLink() {
        // Matches the exact stored string. Any other value, including the default server or a
        // variant with a trailing slash, falls through to the production link.
        switch (getServerURL()) {
            case "https://dev-clientapi.carservice.example":
                return SedanMagicPrestoApplication.getInstance()
                        .getApplicationContext().getString(R.string.forgot_password_dev);
            case "https://qa1-clientapi.carservice.example":
                return SedanMagicPrestoApplication.getInstance()
                        .getApplicationContext().getString(R.string.forgot_password_qa1);
            // default to prod
            default:
                return SedanMagicPrestoApplication.getInstance()
                        .getApplicationContext().getString(R.string.forgot_password_prod);

        }
    }

    public String getPassword() {
        // The password lives in the secure preferences, apart from the plain SharedPreferences
        // used for the other persisted values.
        return SedanMagicPrestoApplication.getInstance().getSecurePreferences().getString(USER_PASSWORD_KEY);
    }

    public void setPassword(String password) {
        SedanMagicPrestoApplication.getInstance().getSecurePreferences().put(USER_PASSWORD_KEY,password);
    }

    public boolean usingDebugLocation() {
        // Both coordinates must be stored. Accuracy is not part of this check.
        return getDebugLatitude() != null && getDebugLongitude() != null;
    }

    public Double getDebugLatitude() {
        String keyValue = SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(DEBUG_LATITUDE_KEY, null);
        // Values are stored as strings written by the setter with String.valueOf, so they parse
        // back. Any non-numeric text under this key makes parseDouble throw NumberFormatException.
        return keyValue != null ? Double.parseDouble(keyValue) : null;
    }

    public void setDebugLatitude(Double latitude) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        // Passing null removes the key, so the getter returns null and usingDebugLocation becomes
        // false.
        if (latitude != null) {
            prefsPrivateEditor.putString(DEBUG_LATITUDE_KEY, String.valueOf(latitude));
        } else {
            prefsPrivateEditor.remove(DEBUG_LATITUDE_KEY);
        }
        prefsPrivateEditor.commit();
    }

    public Double getDebugLongitude() {
        String keyValue = SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(DEBUG_LONGITUDE_KEY, null);
        return keyValue != null ? Double.parseDouble(keyValue) : null;
    }

    public void setDebugLongitude(Double longitude) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        if (longitude != null) {
            prefsPrivateEditor.putString(DEBUG_LONGITUDE_KEY, String.valueOf(longitude));
        } else {
            prefsPrivateEditor.remove(DEBUG_LONGITUDE_KEY);
        }
        prefsPrivateEditor.commit();
    }

    public Float getDebugAccuracy() {
        String keyValue = SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(DEBUG_ACCURACY_key, null);
        // Same string round-trip as the coordinates, parsed with Float.parseFloat.
        return keyValue != null ? Float.parseFloat(keyValue) : null;
    }

    public void setDebugAccuracy(Float accuracy) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        if (accuracy != null) {
            prefsPrivateEditor.putString(DEBUG_ACCURACY_key, String.valueOf(accuracy));
        } else {
            prefsPrivateEditor.remove(DEBUG_ACCURACY_key);
        }
        prefsPrivateEditor.commit();
    }

    public String getDeviceID() {
        // In-memory only, so this is null in a new process until setDeviceID has run.
        return (String)getAppProperty(DEVICE_ID_KEY);
    }

    public void setDeviceID(String deviceID) {
        setAppProperty(DEVICE_ID_KEY, deviceID);
    }

    public String getAppVersion() {
        return (String)getAppProperty(APP_VERSION_KEY);
    }

    public int getAppVersionCode() {
        // Persisted. Returns 0 if no code was ever saved.
        return SedanMagicPrestoApplication.getInstance().getSharedPreferences().getInt(APP_VERSION_CODE_KEY, 0);
    }

    public void setAppVersion(String appVersion) {
        setAppProperty(APP_VERSION_KEY, appVersion);
    }

    public void setAppVersionCode(int appVersionCode) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        prefsPrivateEditor.putInt(APP_VERSION_CODE_KEY, appVersionCode);
        prefsPrivateEditor.commit();
    }

    public boolean isCustomHostSSLEnabled() {
        // An unset key gives null, which counts as false.
        Boolean result = (Boolean)getAppProperty(CUSTOM_HOST_ENABLE_SSL_KEY);
        return result != null && result;
    }

    /**
     * Gets the stored push registration ID, if there is one.
     *
     * @return registration ID, or empty string if there is no stored
     *         registration ID or it was saved under another app version.
     */
    public String getPushToken() {
        final SharedPreferences prefs = SedanMagicPrestoApplication.getInstance().getSharedPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // No token stored at all, so the version check is skipped.
        if (registrationId.equals("")) {
            SmpLogger.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the stored registration ID is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersionCode();
        if (registeredVersion != currentVersion) {
            SmpLogger.i(TAG, "App version changed.");
            return "";
        } else {
            SmpLogger.i(TAG, "Cached registration_id found.");
        }
        return registrationId;
    }

    public void setPushToken(String regId) {
        final SharedPreferences prefs = SedanMagicPrestoApplication.getInstance().getSharedPreferences();
        // Stamps the token with the current version code, so getPushToken accepts it until the
        // stored version code changes.
        int appVersion = getAppVersionCode();
        SmpLogger.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Held only in memory, and null until setFileDir is called.
     */
    private File fileDir;

    public File getFileDir() {
        return fileDir;
    }

    public void setFileDir(File fileDir) {
        this.fileDir = fileDir;
    }

    public String getActiveUserEmail() {
        // Null when no active user has been recorded. setActiveUserEmail(null) stores a null
        // string, which reads back as null.
        return SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(ACTIVE_USER_KEY, null);
    }

    public void setActiveUserEmail(String activeUserEmail) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        prefsPrivateEditor.putString(ACTIVE_USER_KEY, activeUserEmail);
        prefsPrivateEditor.commit();
    }

    public boolean getDebugMode() {
        return SedanMagicPrestoApplication.getInstance().getSharedPreferences().getBoolean(DEBUG_MODE_KEY, false);
    }

    public void setDebugMode(boolean debugMode) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        prefsPrivateEditor.putBoolean(DEBUG_MODE_KEY, debugMode);
        // apply writes to disk asynchronously, unlike the commit calls elsewhere. The in-memory
        // SharedPreferences is updated at once, so an immediate getDebugMode already sees the new
        // value.
        prefsPrivateEditor.apply();
    }

    public String getGcmMetadata() {
        // Returns the empty string rather than null when nothing has been stored.
        return SedanMagicPrestoApplication.getInstance().getSharedPreferences().getString(GCM_METADATA_KEY, "");
    }

    public void setGcmMetadata(String gcmMetadata) {
        SharedPreferences.Editor prefsPrivateEditor = SedanMagicPrestoApplication.getInstance().getSharedPreferences().edit();
        prefsPrivateEditor.putString(GCM_METADATA_KEY, gcmMetadata);
        prefsPrivateEditor.apply();
    }
}
