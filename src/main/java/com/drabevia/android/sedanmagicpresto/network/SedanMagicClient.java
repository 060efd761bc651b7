/*
 * Builds the Retrofit adapters the API clients use, pointed at the configured server URL. An
 * interceptor stamps Basic credentials, the API key and JSON content headers onto every request.
 * The no-argument form derives the credentials from the current user's email and the stored
 * password.
 */
package com.drabevia.android.sedanmagicpresto.network;

import android.util.Base64;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Class for interacting with the Sedan Magic Rest API.
 *
 */
public abstract class SedanMagicClient {
    private static final String TAG = SedanMagicClient.class.getCanonicalName();
    protected static final String API_KEY = "YOUR_API_KEY";

    public static RestAdapter createRestAdapter() {
        String encodedUserAndPass = getEncodedCurrentUserAndPass();
        return createRestAdapter(encodedUserAndPass);
    }

    /**
     * The encoded credentials are captured when the adapter is built, so a later change of user or
     * password needs a new adapter.
     */
    public static RestAdapter createRestAdapter(String encodedUserNameAndPass) {
        final String encodedUserAndPass = encodedUserNameAndPass;
        RestAdapter.Builder builder = new RestAdapter.Builder().setRequestInterceptor(new RequestInterceptor() {
            public void intercept(RequestFacade request) {
                addRequestHeaders(request, encodedUserAndPass);
            }
        });

        return builder.setEndpoint(AppProperties.getInstance().getServerURL()).build();
    }

    protected static void addRequestHeaders(RequestInterceptor.RequestFacade request, String encodedUserNameAndPass) {
        request.addHeader("Accept", "text/json");
        request.addHeader("Content-Type", "application/json; charset=utf-8");
        request.addHeader("Authorization", "Basic " + encodedUserNameAndPass);
        request.addHeader("Api-Key", API_KEY);
    }

    protected static String getEncodedCurrentUserAndPass() {
        // Email and password are joined with a colon and Base64-encoded with NO_WRAP, so no line
        // break ends up inside the Authorization header value.
        String userAndPass = AppState.getInstance().getCurrentUser().getEmail_address() + ":" + AppProperties.getInstance().getPassword();
        return Base64.encodeToString(userAndPass.getBytes(), Base64.NO_WRAP);

    }

}
