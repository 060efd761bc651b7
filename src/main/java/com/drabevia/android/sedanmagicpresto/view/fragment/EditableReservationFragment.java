/*
 * Base for fragments that edit a reservation. An edit_ride argument decides whether they work on
 * the reservation being edited or the unbooked one in AppState, and booking criteria can be
 * rebuilt against the global list.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class EditableReservationFragment extends Fragment {

	// Booking a new reservation by default
	protected boolean isReservationEdit = false;

	/**
	 * Must be called before getActiveReservation; without arguments the flag stays false.
	 */
	public void setEditFlag()
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			isReservationEdit = bundle.getBoolean("edit_ride", false);
		}
	}

	protected Reservation getActiveReservation() {
		return isReservationEdit ? AppState.getInstance().getEditReservation() : AppState.getInstance().getUnbookedReservation();
	}

	/**
	 * Builds one criterion per global entry, using the reservation's own value for that name when
	 * present and the default otherwise, then sorts by name. Criteria on the reservation that are
	 * not in the global list are dropped.
	 */
	protected void refreshReservationBookingCriteria() {
		if (isAdded()) {
			Reservation current = getActiveReservation();
			List<BookingCriterion> bookingCriteria = new ArrayList<BookingCriterion>();

			for (BookingCriterion bc : AppState.getInstance().getBookingCriterionList()) {
				BookingCriterion criterion = current.getBookingCriterionByKey(bc.getBooking_criterion_name());
				if (criterion != null) {
					bookingCriteria.add(criterion);
				} else {
					// Add the default BC
					bookingCriteria.add(bc);
				}
			}
			Collections.sort(bookingCriteria, new Comparator<BookingCriterion>() {

				@Override
				public int compare(BookingCriterion lhs, BookingCriterion rhs) {
					return lhs.getBooking_criterion_name().compareTo(rhs.getBooking_criterion_name());
				}
			});
			current.setBooking_criteria(bookingCriteria);
		}
	}

}
