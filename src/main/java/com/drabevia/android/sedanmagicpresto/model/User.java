/*
 * Holds one account as plain fields with getters and setters, plus client-side bookkeeping that
 * sits beside the profile. Nothing is validated or derived: callers fill the fields and read them
 * back. toJson copies the profile fields and password into a JSON body, leaving the bookkeeping
 * fields and is_active out.
 */
package com.drabevia.android.sedanmagicpresto.model;

import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMP User Java Bean. Field names are the JSON keys of the registration calls and, except for
 * providerCode, sqlitePrimaryKey, environmentId and password (client-side only), the user table's
 * columns.
 */
public class User {
    /**
     * Tag used when logging a failed JSON put in toJson.
     */
    private static final String TAG = User.class.getCanonicalName();

    // Client-side only
    private long sqlitePrimaryKey = -1;
    private String providerCode;
    /**
     * Starts at 0, so a fresh User reads as unset under the rule on getEnvironmentId until a
     * setter runs.
     */
    private long environmentId;
    /**
     * Kept in memory as given, with no hashing or clearing here, and written into toJson under
     * "password".
     */
    private String password;

    /**
     * A primitive int, so it is 0 when never set rather than null.
     */
    private int provider_id;
    private String provider_account_id;
    private String provider_subaccount_id;
    private String profile_id;
    private String username;
    private String email_address;
    private String first_name;
    private String last_name;
    private String device_token;
    private String phone_number;
    private String platform_name;
    private String platform_version;
    /**
     * Never written by toJson; it is only read and set through its accessors.
     */
    private boolean is_active;

    /**
     * Empty constructor.
     */
    public User() {
    }

    /**
     * Body of the registration calls. Carries the password (the new one on a password change) and
     * the ids and profile fields. Null fields are omitted.
     */
    public JSONObject toJson() {
        // sqlitePrimaryKey, providerCode, environmentId and is_active are not put, so this body
        // never carries them.
        JSONObject json = new JSONObject();
        try {
            // Unlike the String fields, provider_id is always present in the output, as 0 when it
            // was never set.
            json.put("provider_id", provider_id);
            json.put("provider_account_id", provider_account_id);
            json.put("provider_subaccount_id", provider_subaccount_id);
            json.put("profile_id", profile_id);
            json.put("username", username);
            json.put("email_address", email_address);
            json.put("password", password);
            json.put("first_name", first_name);
            json.put("last_name", last_name);
            json.put("phone_number", phone_number);
            json.put("device_token", device_token);
            json.put("platform_name", platform_name);
            json.put("platform_version", platform_version);
        } catch (JSONException e) {
            // Any JSONException is only logged, and the object built so far is still returned, so
            // callers get no error signal.
            SmpLogger.e(TAG, e);
        }
        return json;
    }

    public long getSqlitePrimaryKey() {
        // Reads -1 until a row key is set.
        return sqlitePrimaryKey;
    }

    public void setSqlitePrimaryKey(long sqlitePrimaryKey) {
        this.sqlitePrimaryKey = sqlitePrimaryKey;
    }

    public String getProviderCode() {
        return providerCode;
    }

    public void setProviderCode(String providerCode) {
        this.providerCode = providerCode;
    }

    /**
     * A value of 0 or less means unset.
     */
    public long getEnvironmentId() {
        // The unset test is left to callers; this returns the stored value unchanged.
        return environmentId;
    }

    public void setEnvironmentId(long environmentId) {
        this.environmentId = environmentId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(int provider_id) {
        this.provider_id = provider_id;
    }

    public String getProvider_account_id() {
        return provider_account_id;
    }

    public void setProvider_account_id(String provider_account_id) {
        this.provider_account_id = provider_account_id;
    }

    public String getProvider_subaccount_id() {
        return provider_subaccount_id;
    }

    public void setProvider_subaccount_id(String provider_subaccount_id) {
        this.provider_subaccount_id = provider_subaccount_id;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        // Sent in toJson as "device_token"; this setter is the only place the field changes.
        this.device_token = device_token;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPlatform_name() {
        return platform_name;
    }

    public void setPlatform_name(String platform_name) {
        this.platform_name = platform_name;
    }

    public String getPlatform_version() {
        return platform_version;
    }

    public void setPlatform_version(String platform_version) {
        this.platform_version = platform_version;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        // Changes only the object; the flag never reaches toJson.
        this.is_active = is_active;
    }
}
