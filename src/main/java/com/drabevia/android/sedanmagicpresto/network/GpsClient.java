/*
 * Fetches the current position of the vehicle for one reservation, identified by its vendor
 * confirmation number, on behalf of the signed-in user. The provider, account, subaccount and
 * profile ids of the current user from AppState fill the request path. The call runs synchronously
 * on the calling thread, and the parsed VehiclePosition is logged and returned.
 */
package com.drabevia.android.sedanmagicpresto.network;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.model.VehiclePosition;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Path;

public class GpsClient extends SedanMagicClient {

    private static final String TAG = GpsClient.class.getCanonicalName();

    interface GpsInterface {
        @GET("/gps/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{vendor_confirmation_no}")
        VehiclePosition getVehicleLocation(@Path("provider_id") String providerId, @Path("provider_account_id") String providerAccountId, @Path("provider_subaccount_id") String providerSubaccountId,
                                           @Path("profile_id") String profileId, @Path("vendor_confirmation_no") String vendorConfirmationNo
        );
    }

    public static VehiclePosition getVehiclePosition(String vendorConfirmationNumber) {

        // Uses the adapter without credentials, unlike the registration calls, which pass encoded
        // email and password.
        RestAdapter restAdapter = createRestAdapter();

        GpsInterface gpsAdapter = restAdapter.create(GpsInterface.class);

        User user = AppState.getInstance().getCurrentUser();

        // A current user must already be set in AppState. The int ids become path segments through
        // String.valueOf, so a provider id of 7 becomes the segment "7".
        VehiclePosition vehiclePosition = gpsAdapter.getVehicleLocation(String.valueOf(user.getProvider_id()), String.valueOf(user.getProvider_account_id()), user.getProvider_subaccount_id(),user.getProfile_id(), vendorConfirmationNumber);

        SmpLogger.i(TAG, "GPS: " + vehiclePosition.toString());

        return vehiclePosition;
    }
}
