/*
 * Wraps the registration endpoints: login, account creation and update, resending the activation
 * email, and uploading the push token. Four of the five calls build their Retrofit adapter from
 * the user's email and password, joined by a colon and Base64-encoded. Every call addresses the
 * server by the user's provider, account, subaccount and profile ids, and all but the activation
 * call add the device id from AppProperties. After a successful response, login, registerAccount
 * and updateAccount store the password, make the returned user current in AppState and save it
 * locally. The four credentialed methods return null on success and the caught RetrofitError on
 * failure; sendPushToken throws instead.
 */
package com.drabevia.android.sedanmagicpresto.network;

import android.util.Base64;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.io.UnsupportedEncodingException;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class RegistrationClient extends SedanMagicClient {

    private static final String TAG = RegistrationClient.class.getCanonicalName();

    /**
     * Each path segment maps to a String argument, so callers convert the int ids before calling.
     */
    interface RegistrationInterface {

        @GET("/registration/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{device_token}")
        User login(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                   @Path("profile_id") String profileId, @Path("device_token") String device_token
        );

        @POST("/registration/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{device_token}")
        User registerAccount(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                             @Path("profile_id") String profileId, @Path("device_token") String device_token, @Body TypedInput body

        );

        @POST("/registrationverification/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}")
        Response resendActivationEmail(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                                       @Path("profile_id") String profileId
        );

        @PUT("/registration/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{device_token}")
        User updateAccount(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                           @Path("profile_id") String profileId, @Path("device_token") String device_token, @Body TypedInput body

        );

        /**
         * The push token is sent as the raw request body, and the device id is sent as a path
         * segment.
         */
        @PUT("/pushnotification/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{device_token}")
        Response sendPushToken(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                               @Path("profile_id") String profileId, @Path("device_token") String device_token, @Body String push_token
        );
    }

    /**
     * Returns null when login succeeds; otherwise it returns the error after logging it.
     */
    public static RetrofitError login(String email, String password) {

        RetrofitError error = null;

        String userAndPass = email + ":" + password;
        // NO_WRAP keeps the encoded value on one line with no trailing newline. For example, "a:b"
        // encodes to "YTpi".
        String encodedUserNameAndPass = Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);

        RestAdapter restAdapter = createRestAdapter(encodedUserNameAndPass);

        RegistrationInterface registrationInterface = restAdapter.create(RegistrationInterface.class);

        try {
            // The ids needed for the request path come only from the locally stored user. A device
            // with no stored record fails here with an unexpectedError before any network call;
            // the catch below logs and returns it.
            User dbUser = SedanMagicPrestoApplication.getInstance().getDatabaseHelper().getUser(email);

            if (dbUser == null) {
                throw RetrofitError.unexpectedError(null, new Throwable("This device is not registered to use the app. New installs require registering the device prior to use. Existing users must use the previous credentials including password."));
            }

            // The server's User has no provider code or active flag taken from the local record,
            // so both are copied onto it next.
            User user = registrationInterface.login(String.valueOf(dbUser.getProvider_id()), String.valueOf(dbUser.getProvider_account_id()), dbUser.getProvider_subaccount_id(),
                    dbUser.getProfile_id(), AppProperties.getInstance().getDeviceID());

            user.setProviderCode(dbUser.getProviderCode());
            // The password is saved only after the server accepts the credentials.
            AppProperties.getInstance().setPassword(password);

            user.setIs_active(dbUser.getIs_active());
            AppState.getInstance().setCurrentUser(user);

            // An existing row is updated, unlike registerAccount, which inserts a new one.
            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertOrUpdateUser(user);

            SmpLogger.i("Successfully logged in with user: ", String.valueOf(user.getEmail_address()));

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
        }

        return error;
    }

    /**
     * Like login, this returns null on success and the caught error on failure. Here the path ids
     * come from the passed user rather than from the database.
     */
    public static RetrofitError registerAccount(User user) {

        RetrofitError error = null;

        String userAndPass = user.getEmail_address() + ":" + user.getPassword();
        String encodedUserNameAndPass = Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);

        RestAdapter restAdapter = createRestAdapter(encodedUserNameAndPass);

        RegistrationInterface registrationInterface = restAdapter.create(RegistrationInterface.class);

        try {
            TypedInput input = createRegistrationBody(user);

            User registeredUser = registrationInterface.registerAccount(String.valueOf(user.getProvider_id()), String.valueOf(user.getProvider_account_id()), user.getProvider_subaccount_id(),
                    user.getProfile_id(), AppProperties.getInstance().getDeviceID(), input);

            // The phone number and provider code are taken from the submitted user, because the
            // registered user is rebuilt from the response.
            registeredUser.setProviderCode(user.getProviderCode());
            registeredUser.setPhone_number(user.getPhone_number());

            AppProperties.getInstance().setPassword(user.getPassword());
            AppState.getInstance().setCurrentUser(registeredUser);

            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertUser(registeredUser);

            SmpLogger.i("Successfully logged in with user: ", String.valueOf(user.getEmail_address()));

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
        }

        return error;
    }

    public static RetrofitError updateAccount(User user) {

        return updateAccount(user, null);
    }

    /**
     * A null or empty newPassword, as judged by Utils.isEmpty, keeps the current password.
     */
    public static RetrofitError updateAccount(User user, String newPassword) {

        RetrofitError error = null;

        String userAndPass = user.getEmail_address() + ":" + user.getPassword();
        // The credentials are encoded before the password is replaced below, so the server
        // authenticates with the old password while the JSON body carries the new one.
        String encodedUserNameAndPass = Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);

        RestAdapter restAdapter = createRestAdapter(encodedUserNameAndPass);

        RegistrationInterface registrationInterface = restAdapter.create(RegistrationInterface.class);
        // This value is restored on the passed user if the request fails, so a rejected change
        // does not leave the new password on the caller's object.
        String oldPassword = user.getPassword();

        try {

            if (!Utils.isEmpty(newPassword)) {
                user.setPassword(newPassword);
            }

            TypedInput input = createRegistrationBody(user);

            User updatedUser = registrationInterface.updateAccount(String.valueOf(user.getProvider_id()), String.valueOf(user.getProvider_account_id()), user.getProvider_subaccount_id(),
                    user.getProfile_id(), AppProperties.getInstance().getDeviceID(), input);

            updatedUser.setProviderCode(user.getProviderCode());
            updatedUser.setPhone_number(user.getPhone_number());

            SmpLogger.i("Updated user: ", String.valueOf(user.getEmail_address()));

            if (!Utils.isEmpty(newPassword)) {
                AppProperties.getInstance().setPassword(newPassword);
            } else {
                // With no new password, user.getPassword() is still the old password, so the
                // stored value does not change.
                AppProperties.getInstance().setPassword(user.getPassword());
            }

            AppState.getInstance().setCurrentUser(updatedUser);

            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertOrUpdateUser(updatedUser);

            SmpLogger.i("Successfully updated user: ", String.valueOf(user.getEmail_address()));

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
            // Restore the previous password when the update fails
            user.setPassword(oldPassword);
        }

        return error;

    }

    /**
     * The activation request only sends ids. On success the response is ignored and nothing local
     * changes.
     */
    public static RetrofitError resendActivationEmail(User user) {

        RetrofitError error = null;

        String userAndPass = user.getEmail_address() + ":" + user.getPassword();
        String encodedUserNameAndPass = Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);

        RestAdapter restAdapter = createRestAdapter(encodedUserNameAndPass);

        RegistrationInterface registrationInterface = restAdapter.create(RegistrationInterface.class);

        try {

            registrationInterface.resendActivationEmail(String.valueOf(user.getProvider_id()), String.valueOf(user.getProvider_account_id()), user.getProvider_subaccount_id(),
                    user.getProfile_id());

            SmpLogger.i("Resent activation email for user: ", String.valueOf(user.getEmail_address()));

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
        }

        return error;

    }

    /**
     * Unlike the other methods, this one throws rather than returning the error. It needs a
     * current user in AppState, and it sends no credentials.
     */
    public static void sendPushToken() {

        User user = AppState.getInstance().getCurrentUser();

        RestAdapter restAdapter = createRestAdapter();

        RegistrationInterface registrationInterface = restAdapter.create(RegistrationInterface.class);

        Response response = registrationInterface.sendPushToken(String.valueOf(user.getProvider_id()), String.valueOf(user.getProvider_account_id()), user.getProvider_subaccount_id(),
                user.getProfile_id(), AppProperties.getInstance().getDeviceID(), AppProperties.getInstance().getPushToken());

        // Retrofit 1 already throws for statuses outside 2xx, so this check also turns other
        // success codes, such as 204, into a failure that carries the URL and reason.
        if (response.getStatus() != 200) {
            throw RetrofitError.unexpectedError(response.getUrl(), new Throwable(response.getReason()));
        } else {
            SmpLogger.i("Sent push token: ", AppProperties.getInstance().getPushToken());
        }
    }

    /**
     * Serializes the user's JSON as UTF-8 bytes tagged application/json. If the encoding throws,
     * it logs the error and returns null.
     */
    private static TypedInput createRegistrationBody(User user) {

        TypedInput typedInput = null;

        try {
            typedInput = new TypedByteArray("application/json", user.toJson().toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SmpLogger.e(TAG, e);
        }

        return typedInput;
    }
}
