package com.drabevia.android.sedanmagicpresto.view.activity;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.model.Reservation;

/**
 * Abstract class for creating or editing reservations
 */
public abstract class EditableReservationActivity extends MainMenuActivity {
    protected boolean isReservationEdit = false;


    /* get the reservation that is currently active */
    protected Reservation getActiveReservation() {
        // Edit mode works on AppState's edit reservation and creation mode on the unbooked one, so
        // subclasses must set isReservationEdit before calling this.
        return isReservationEdit ? AppState.getInstance().getEditReservation() :
                AppState.getInstance().getUnbookedReservation();
    }
}
