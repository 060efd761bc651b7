/*
 * Shows a summary of the active reservation (pickup, drop-off and pickup time) and its booking
 * criteria, then creates or updates the reservation once every criterion has a value. The criteria
 * rule is attached to a hidden-purpose EditText so that the Validator has a view on which to show
 * its error, while the rule itself checks bookingCriterionList. onResume sets the action-bar title
 * through the host activity and rebuilds the criteria list each time the fragment returns. Tapping
 * a list item or the criteria container posts ShowEditBookingCriterionEvent. The send button runs
 * the validator, and on success the fragment posts a loading-dialog event and queues
 * EditReservationJob or CreateReservationJob according to isReservationEdit.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.adapter.BookingCriterionListAdapter;
import com.drabevia.android.sedanmagicpresto.event.ShowEditBookingCriterionEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.EditableTitleActivityListener;
import com.drabevia.android.sedanmagicpresto.job.CreateReservationJob;
import com.drabevia.android.sedanmagicpresto.job.EditReservationJob;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConfirmReservationFragment extends EditableReservationFragment implements View.OnClickListener {

	TextViewPlus pickupAddress, dropOffAddress, pickupTime;
	ButtonPlus confirmBookSendReservation, submitReservationButton;
	EditText bookingCriterionErrorContainer;
	ListView bookingCriterionListView;
	List<BookingCriterion> bookingCriterionList;
	BookingCriterionListAdapter adapter;
	Validator createValidator;
	private EditableTitleActivityListener listener;
	RelativeLayout bookingCriterionContainer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement EditableTitleActivityListener, or this cast throws
		// ClassCastException.
		listener = (EditableTitleActivityListener) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View viewRoot = inflater.inflate(R.layout.fragment_confirm_reservation, container, false);

		// Called before isReservationEdit is read for the button label below.
		setEditFlag();
		Reservation reservation = getActiveReservation();

		pickupAddress = (TextViewPlus) viewRoot.findViewById(R.id.confirm_reservation_pickup_address);
		dropOffAddress = (TextViewPlus) viewRoot.findViewById(R.id.confirm_reservation_dropoff_address);
		pickupTime = (TextViewPlus) viewRoot.findViewById(R.id.confirm_reservation_pickup_time);

		// This EditText is only an anchor for the criteria rule, so a failure sets its error and
		// requests focus on it.
		bookingCriterionErrorContainer = (EditText) viewRoot.findViewById(R.id.confirm_reservation_booking_criterion_error_container);

		confirmBookSendReservation = (ButtonPlus) viewRoot.findViewById(R.id.confirm_reservation_send_reservation);
		confirmBookSendReservation.setOnClickListener(this);

		bookingCriterionContainer = (RelativeLayout) viewRoot.findViewById(R.id.confirm_booking_criterion_container);
		bookingCriterionContainer.setOnClickListener(this);

		bookingCriterionListView = (ListView) viewRoot.findViewById(R.id.confirm_reservation_booking_criterion_list);
		bookingCriterionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventBus.getDefault().post(new ShowEditBookingCriterionEvent());
			}
		});

		// The active reservation is expected to have pickup, drop-off and pickup time set at this
		// point.
		pickupAddress.setText(reservation.getPickup().displayString());
		dropOffAddress.setText(reservation.getDropoff().displayString());
		pickupTime.setText(Utils.formatTimeToDisplayString(reservation.getPickupTime().getTimeInMillis()));

		confirmBookSendReservation.setText(isReservationEdit ? getString(R.string.confirm_book_update_reservation)
				: getString(R.string.confirm_book_send_reservation));

		// The rule ignores the view it is given and scans bookingCriterionList, as last set by
		// refreshBookingCriterionList. It stops at the first value that Utils.isEmpty reports
		// empty: for values ["2", ""] it returns false at index 1. An empty list passes.
		Rule<TextView> criterionRule = new Rule<TextView>(getResources().getString(R.string.confirm_reservation_booking_criterion_required)) {

			@Override
			public boolean isValid(TextView view) {
				boolean criterionValid = true;

				for (int i = 0; i < bookingCriterionList.size(); i++) {

					if (Utils.isEmpty(bookingCriterionList.get(i).getBooking_criterion_value())) {
						criterionValid = false;
						break;
					}
				}
				return criterionValid;
			}

		};

		// Created here in onCreateView, before onResume runs refreshBookingCriterionList, because
		// that method passes createValidator into the new adapter.
		createValidator = new Validator(this);
		createValidator.put(bookingCriterionErrorContainer, criterionRule);
		createValidator.setValidationListener(createValidationListener);

		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		listener.setActionBarTitle(isReservationEdit ? getString(R.string.title_activity_confirm_reservation_edit)
				: getString(R.string.title_activity_confirm_reservation));

		refreshBookingCriterionList();
	}

	public void refreshBookingCriterionList() {

		// This public method does nothing while the fragment is detached, so getActivity and the
		// views are only used when it is attached.
		if (isAdded()) {

			// Runs before the list is read, so the adapter is built from the criteria as
			// refreshed.
			refreshReservationBookingCriteria();

			bookingCriterionList = getActiveReservation().getBooking_criteria();
			adapter = new BookingCriterionListAdapter(getActivity(), bookingCriterionList, createValidator, false);
			bookingCriterionListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			// Hides the whole criteria section when the reservation has no criteria (size 0 gives
			// GONE) and shows it otherwise.
			bookingCriterionContainer
					.setVisibility(getActiveReservation().getBooking_criteria().size() == 0 ? View.GONE : View.VISIBLE);

		}
	}

	Validator.ValidationListener createValidationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
			// The loading dialog is requested before the job is queued.
			EventBus.getDefault().post(new ShowLoadingDialogEvent());
			createOrUpdateReservation();
		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();

			// EditText extends TextView, so this check also covers the anchor EditText.
			if (failedView instanceof TextView) {
				failedView.requestFocus();
				((TextView) failedView).setError(message);

			}

		}
	};

	private void createOrUpdateReservation() {

		// Neither job takes arguments; the same flag that chose the button label picks which job
		// runs.
		if (isReservationEdit) {
			SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new EditReservationJob());
		}
		else {
			SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new CreateReservationJob());
		}

	}

	@Override
	public void onClick(View v) {

		// Two views share this handler: the send button validates, and the criteria container
		// opens the editor.
		switch (v.getId()) {
			case R.id.confirm_reservation_send_reservation:

				createValidator.validate();
				break;

			case R.id.confirm_booking_criterion_container:

				EventBus.getDefault().post(new ShowEditBookingCriterionEvent());
				break;
			default:
		}

	}

}
