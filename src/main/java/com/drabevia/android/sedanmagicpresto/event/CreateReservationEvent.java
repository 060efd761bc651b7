/*
 * CreateReservationJob posts this with the new reservation's vendor confirmation number and the
 * call's error. The job sets the number only when the error is null, so an event with a non-null
 * error arrives with a null number. The setter lets a holder replace the number after
 * construction.
 */
package com.drabevia.android.sedanmagicpresto.event;

import retrofit.RetrofitError;

/**
 * Denotes completion of CreateReservationJob
 */
public class CreateReservationEvent extends RetrofitResponseEvent {
    private String vendorConfirmationNumber;

    public CreateReservationEvent(String vendorConfirmationNumber, RetrofitError error) {
        super(error);
        this.vendorConfirmationNumber = vendorConfirmationNumber;
    }

    public String getVendorConfirmationNumber() {
        return vendorConfirmationNumber;
    }

    public void setVendorConfirmationNumber(String vendorConfirmationNumber) {
        this.vendorConfirmationNumber = vendorConfirmationNumber;
    }
}
