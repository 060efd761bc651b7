package com.drabevia.android.sedanmagicpresto.event;

/**
 * Posted by BookingCriterionJob: true once the criteria are stored in AppState, false when the job
 * gave up.
 */
public class BookingCriterionRetrievedEvent {

    private boolean success;

    public BookingCriterionRetrievedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
