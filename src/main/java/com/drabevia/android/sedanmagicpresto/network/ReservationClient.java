/*
 * Wraps the reservation REST endpoints in static, blocking calls that list, book, edit, cancel and
 * look up rides, and read or update booking criteria. Every call builds a fresh adapter through
 * SedanMagicClient, so the current user's credentials are read anew each time. Most calls fill the
 * URL path either from the current user's ids or from the ids on the reservation passed in.
 * Booking, editing and cancelling also write the server's reply into the local database. Request
 * failures come back as a RetrofitError, either inside a small result holder or as the return
 * value, where null means no failure.
 */
package com.drabevia.android.sedanmagicpresto.network;

import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedPath;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ReservationClient extends SedanMagicClient {
    private static final String TAG = ReservationClient.class.getCanonicalName();

    /**
     * Retrofit interface whose methods block until the server replies and throw RetrofitError on a
     * network failure or an unsuccessful response. Callers pass the provider and account ids
     * through String.valueOf, and the subaccount and profile ids as the strings they already hold.
     */
    interface ReservationInterface {
        @PUT("/reservation/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{vendor_confirmation_no}")
        Reservation editReservation(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id,
                                    @Path("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id, @Path("vendor_confirmation_no") String confirmation_num, @Body TypedInput reservation);

        @POST("/reservation/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}")
        Reservation createReservation(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id,
                                      @Path("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id, @Body TypedInput reservation);

        @GET("/reservation/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}")
        List<Reservation> getReservations(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id,
                                          @Path("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id);

        @GET("/accountuserbookingcriterion/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}")
        List<BookingCriterion> getBookingCriterion(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id,
                                                   @Path("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id);

        @DELETE("/reservation/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}/{vendor_confirmation_no}")
        Reservation cancelReservation(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id, @Path
                ("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id, @Path("vendor_confirmation_no") String confirmation_num);

        @PUT("/accountuserbookingcriterion/{provider_id}/{provider_account_id}/{provider_subaccount_id}/{profile_id}")
        List<BookingCriterion> updateBookingCriterion(@Path("provider_id") String provider_id, @Path("provider_account_id") String provider_account_id,
                                                      @Path("provider_subaccount_id") String provider_subaccount_id, @Path("profile_id") String profile_id, @Body TypedInput criterionString);

        /**
         * Because the segment is an encoded path, its value is inserted without escaping: a uri
         * such as "abc/status" yields /reservation/abc/status rather than one escaped segment.
         */
        @GET("/reservation/{uri}")
        Reservation getReservationCallback(@EncodedPath("uri") String uri);
    }

    /**
     * Fetches every ride for the current user. On failure the result carries the error and a null
     * list; only RetrofitError is caught here.
     */
    public static ReservationListResult getReservations() {
        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        ReservationListResult result = new ReservationListResult();
        try {
            User currentUser = AppState.getInstance().getCurrentUser();
            List<Reservation> reservations = reservationInterface.getReservations(String.valueOf(currentUser.getProvider_id()), String.valueOf(currentUser.getProvider_account_id()), currentUser.getProvider_subaccount_id(), currentUser.getProfile_id());
            result.setReservations(reservations);
            // The debug loop walks the returned list, so it runs only after a successful request.
            if(AppProperties.isDebugLog()){
                SmpLogger.i(TAG, "Retrieved Rides: ");
                for (Reservation r : reservations) {
                    SmpLogger.i(TAG, "Ride: " + r.toString());
                }
            }

        } catch (RetrofitError error) {
            result.setError(error);
        }

        return result;
    }

    /**
     * Requests a reservation at a path the caller supplies and wraps either the reservation or the
     * error.
     */
    public static ReservationResult getReservationCallback(String uri){
        ReservationResult result = new ReservationResult();
        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        try {
            Reservation rez = reservationInterface.getReservationCallback(uri);
            result.setReservation(rez);
        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            result.setError(e);
        }
        return result;

    }
    /**
     * Books the pending reservation taken from AppState. The current user's four ids are stamped
     * onto it and a stale pickup time is moved up before it is serialized and posted. The server's
     * copy, not the local object, is then saved to the database and returned.
     */
    public static ReservationResult createReservation() {
        ReservationResult result = new ReservationResult();
        Reservation reservation = AppState.getInstance().getUnbookedReservation();
        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        try {
            User currentUser = AppState.getInstance().getCurrentUser();
            reservation.setProvider_id(currentUser.getProvider_id());
            reservation.setProvider_account_id(currentUser.getProvider_account_id());
            reservation.setProvider_subaccount_id(currentUser.getProvider_subaccount_id());
            reservation.setProfile_id(currentUser.getProfile_id());
            //The time may have changed or been default set. If the selected time is in the past
            //or too close to now, use the current time.
            setPickupTimeIfInPast(reservation);

            // The dropoff's pickup point is cleared before serializing, so the request body does
            // not carry it.
            reservation.getDropoff().setPickup_point(null);
            TypedInput typedRezBody = createReservationBody(reservation);
            // The local variable now points at the server's reply, so the insert and the result
            // below use the booked copy as the server returned it.
            reservation = reservationInterface.createReservation(String.valueOf(currentUser.getProvider_id()), String.valueOf(currentUser.getProvider_account_id()), currentUser.getProvider_subaccount_id(), currentUser.getProfile_id(), typedRezBody);
            SmpLogger.i(TAG, "Booked reservation: " + reservation.toString());
            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().insertReservation(reservation);
            result.setReservation(reservation);

        } catch (RetrofitError error) {
            SmpLogger.e(TAG, error);
            result.setError(error);
        }

        return result;
    }

    /**
     * Sends the edit under the reservation's own ids and confirmation number rather than the
     * current user's, then overwrites the matching local row. Returns null on success or the
     * caught RetrofitError.
     */
    public static RetrofitError editReservation(Reservation reservation) {
        RetrofitError error = null;
        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        try {
            setPickupTimeIfInPast(reservation);
            reservation.getDropoff().setPickup_point(null);
            // Keep the local database row so the edited copy replaces it
            long original_database_index = reservation.getSqlitePrimaryKey();
            TypedInput typedRezBody = createReservationBody(reservation);
            Reservation r = reservationInterface.editReservation(String.valueOf(reservation.getProvider_id()), String.valueOf
                    (reservation.getProvider_account_id()), reservation.getProvider_subaccount_id(), reservation.getProfile_id(),
                    reservation.getVendor_confirmation_no(), typedRezBody);
            SmpLogger.i(TAG, "Edited reservation: " + r.toString());
            // The saved index is copied onto the reply, so updateReservation receives the same key
            // as the row being replaced.
            r.setSqlitePrimaryKey(original_database_index);
            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().updateReservation(r);

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
        }
        return error;
    }

    /**
     * Replaces a missing pickup time, or one earlier than five minutes from now, with the current
     * time. Example: at 10:00 a pickup of 10:03 is before 10:05 and becomes 10:00, while 10:06 is
     * kept. The replacement is now itself, not now plus five minutes.
     */
    private static void setPickupTimeIfInPast(Reservation reservation) {
        Calendar currentCalendarPlus5Minutes = Calendar.getInstance();
        currentCalendarPlus5Minutes.add(Calendar.MINUTE, 5);
        if (reservation.getPickupTime() == null || reservation.getPickupTime().before(currentCalendarPlus5Minutes)) {
            reservation.setPickupTime(Calendar.getInstance());
        }
    }

    /**
     * Cancels on the server using the reservation's own ids and confirmation number, then stores
     * the server's copy over the local row. Returns null on success or the caught RetrofitError.
     */
    public static RetrofitError cancelReservation(Reservation reservation) {
        RetrofitError error = null;
        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        try {
            Reservation r = reservationInterface.cancelReservation(String.valueOf(reservation.getProvider_id()), String.valueOf
                    (reservation.getProvider_account_id()), reservation.getProvider_subaccount_id(), reservation.getProfile_id(),
                    reservation.getVendor_confirmation_no());
            SmpLogger.i(TAG, "Canceled reservation: " + r.toString());
            // The server's copy has no local key, which the stored status messages and criteria are kept under.
            r.setSqlitePrimaryKey(reservation.getSqlitePrimaryKey());
            SedanMagicPrestoApplication.getInstance().getDatabaseHelper().updateReservation(r);
            // The cancel time is copied back onto the caller's object, so code still holding it
            // sees the ride as cancelled without reloading.
            reservation.setCancelled_timestamp(r.getCancelled_timestamp());

        } catch (RetrofitError e) {
            SmpLogger.e(TAG, e);
            error = e;
        }
        return error;
    }

    /**
     * Reads the current user's booking criteria. Here the adapter is built inside the try. The
     * logging after it is guarded on a non-null list, so it is skipped when the request failed.
     */
    public static BookingCriterionResult getBookingCriterion() {
        BookingCriterionResult result = new BookingCriterionResult();
        try {
            RestAdapter restAdapter = createRestAdapter();
            ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
            User currentUser = AppState.getInstance().getCurrentUser();
            List<BookingCriterion> bookingCriteria = reservationInterface.getBookingCriterion(String.valueOf(currentUser.getProvider_id()), String.valueOf
                            (currentUser.getProvider_account_id()), currentUser.getProvider_subaccount_id(), currentUser.getProfile_id()
            );
            result.setBookingCriteria(bookingCriteria);
        } catch (RetrofitError error) {
            result.setError(error);
        }
        if (AppProperties.isDebugLog() && result.getBookingCriteria() != null) {
            SmpLogger.i(TAG, "Retrieved Required Booking Criterion (with defaults): ");
            for (BookingCriterion bc : result.getBookingCriteria()) {
                SmpLogger.i(TAG, "Booking Criterion: " + bc.toString());
            }
        }
        return result;
    }

    /**
     * Puts the reservation's booking criteria to the server for the current user. An empty list
     * sends nothing and returns null, the same value as success. The server's reply is only
     * logged, never returned or stored.
     */
    public static RetrofitError updateBookingCriterion(Reservation reservation) {
        RetrofitError error = null;
        if (reservation.getBooking_criteria().size() == 0) {
            return null;
        }

        RestAdapter restAdapter = createRestAdapter();
        ReservationInterface reservationInterface = restAdapter.create(ReservationInterface.class);
        List<BookingCriterion> bookingCriteria = null;
        // The body comes from the reservation's JSON array, while the URL below uses the current
        // user's ids, not the reservation's.
        JSONArray bookingCriteriaJSON = reservation.getBookingCriteriaJsonArray();
        TypedInput typedBookingCriteria = null;
        try {
            typedBookingCriteria = new TypedByteArray("application/json", bookingCriteriaJSON.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SmpLogger.e(TAG, e);
        }
        User currentUser = AppState.getInstance().getCurrentUser();
        try {
            bookingCriteria = reservationInterface.updateBookingCriterion(String.valueOf(currentUser.getProvider_id()), String.valueOf
                    (currentUser.getProvider_account_id()), currentUser.getProvider_subaccount_id(), currentUser.getProfile_id(),
                    typedBookingCriteria);
        } catch (RetrofitError e) {
            error = e;
        }
        if (AppProperties.isDebugLog() && bookingCriteria != null) {
            SmpLogger.i(TAG, "Updated Booking Criterion: ");
            for (BookingCriterion bc : bookingCriteria) {
                SmpLogger.i(TAG, "Booking Criterion: " + bc.toString());
            }
        }

        return error;

    }


    /**
     * Serializes through toJson and wraps the UTF-8 bytes as an application/json body. If encoding
     * throws, the exception is logged and null is returned.
     */
    private static TypedInput createReservationBody(Reservation reservation) {
        // Send the reservation as a raw JSON body
        TypedInput typedRezBody = null;

        try {
            typedRezBody = new TypedByteArray("application/json", reservation.toJson().toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            SmpLogger.e(TAG, e);
        }
        return typedRezBody;
    }

    /**
     * Outcome of a single-reservation call. The reservation is set only after a successful
     * request; on failure only the error is set and the reservation stays null.
     */
    public static class ReservationResult {
        private Reservation reservation;
        private RetrofitError error;

        public Reservation getReservation() {
            return reservation;
        }

        public void setReservation(Reservation reservation) {
            this.reservation = reservation;
        }

        public RetrofitError getError() {
            return error;
        }

        public void setError(RetrofitError error) {
            this.error = error;
        }
    }

    /**
     * List counterpart filled by getReservations. The list is set only after a successful request;
     * otherwise only the error is set.
     */
    public static class ReservationListResult {
        private List<Reservation> reservations;
        private RetrofitError error;

        public List<Reservation> getReservations() {
            return reservations;
        }

        public void setReservations(List<Reservation> reservations) {
            this.reservations = reservations;
        }

        public RetrofitError getError() {
            return error;
        }

        public void setError(RetrofitError error) {
            this.error = error;
        }
    }

    /**
     * Outcome of getBookingCriterion, where a null list together with a set error means the
     * request failed.
     */
    public static class BookingCriterionResult {
        private List<BookingCriterion> bookingCriteria;
        private RetrofitError error;

        public RetrofitError getError() {
            return error;
        }

        public void setError(RetrofitError error) {
            this.error = error;
        }

        public List<BookingCriterion> getBookingCriteria() {
            return bookingCriteria;
        }

        public void setBookingCriteria(List<BookingCriterion> bookingCriteria) {
            this.bookingCriteria = bookingCriteria;
        }
    }
}
