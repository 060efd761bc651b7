/*
 * GetReservationCallbackJob posts this with the whole ReservationResult, after any returned
 * reservation has been written to the database. That job throws results that carry an error
 * instead of posting them, so from that path the error is null, though the reservation itself may
 * be null.
 */
package com.drabevia.android.sedanmagicpresto.event;

import com.drabevia.android.sedanmagicpresto.network.ReservationClient;

public class ReservationCallbackEvent {
    private ReservationClient.ReservationResult reservationResult;

    public ReservationCallbackEvent(ReservationClient.ReservationResult reservationResult) {
        this.reservationResult = reservationResult;
    }

    public ReservationClient.ReservationResult getReservationResult() {
        return reservationResult;
    }
}
