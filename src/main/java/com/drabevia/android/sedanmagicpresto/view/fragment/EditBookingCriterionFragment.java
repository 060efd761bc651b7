/*
 * Shows the active reservation's booking criteria in an editable list and saves the edited values
 * back to the reservation. If the application reports that criteria have not yet been received, it
 * queues BookingCriterionJob and posts a loading-dialog event. No rules are registered on the
 * validator in this fragment; instead it is handed to each new BookingCriterionListAdapter. When
 * validation passes, the adapter's items replace the reservation's criteria and
 * BookingCriterionSavedEvent is posted.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.adapter.BookingCriterionListAdapter;
import com.drabevia.android.sedanmagicpresto.event.BookingCriterionSavedEvent;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.interfaces.EditableTitleActivityListener;
import com.drabevia.android.sedanmagicpresto.job.BookingCriterionJob;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.view.control.ButtonPlus;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EditBookingCriterionFragment extends EditableReservationFragment implements View.OnClickListener {

	ButtonPlus saveBookingCriterion;
	TextViewPlus bookingCriterionLabelTextView;

	ListView bookingCriterionListView;
	List<BookingCriterion> bookingCriterionList;
	BookingCriterionListAdapter adapter;
	Validator validator;
	private EditableTitleActivityListener listener;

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
		View viewRoot = inflater.inflate(R.layout.fragment_edit_booking_criterion, container, false);

		setEditFlag();

		saveBookingCriterion = (ButtonPlus) viewRoot.findViewById(R.id.edit_booking_criterion_save_button);
		saveBookingCriterion.setOnClickListener(this);

		bookingCriterionLabelTextView = (TextViewPlus) viewRoot.findViewById(R.id.edit_booking_criterion_label);

		bookingCriterionListView = (ListView) viewRoot.findViewById(R.id.edit_booking_criterion_list);

		// Created in onCreateView, before onResume builds the adapter, because the adapter
		// receives this validator.
		validator = new Validator(this);
		validator.setValidationListener(validationListener);

		// The fetch is queued only when the application reports that criteria have not been
		// received, so reopening the screen after that does not refetch.
		if (!SedanMagicPrestoApplication.getInstance().hasReceivedBookingCriteria()) {
			SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new BookingCriterionJob());
			EventBus.getDefault().post(new ShowLoadingDialogEvent());
		}

		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshBookingCriterionList();

		listener.setActionBarTitle(getString(R.string.title_company_requirements));
	}

	public void refreshBookingCriterionList() {

		// Skips the rebuild while the fragment is detached, so getActivity and the list view are
		// only used when it is attached.
		if (isAdded()) {

			refreshReservationBookingCriteria();

			bookingCriterionList = getActiveReservation().getBooking_criteria();
			// A new adapter is built on every refresh from the reservation's current criteria
			// list.
			adapter = new BookingCriterionListAdapter(getActivity(), bookingCriterionList, validator, true);
			bookingCriterionListView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	Validator.ValidationListener validationListener = new Validator.ValidationListener() {

		@Override
		public void onValidationSucceeded() {
			// Replaces the reservation's criteria with the adapter's items, and then announces the
			// save.
			getActiveReservation().setBooking_criteria(adapter.getItems());
			EventBus.getDefault().post(new BookingCriterionSavedEvent());
		}

		@Override
		public void onValidationFailed(View failedView, Rule<?> failedRule) {
			String message = failedRule.getFailureMessage();

			// Focus and the error message are applied only when the failing view is an EditText.
			if (failedView instanceof EditText) {
				failedView.requestFocus();
				((EditText) failedView).setError(message);
			}

		}
	};

	@Override
	public void onClick(View v) {

		// Only the save button is handled, and any other id does nothing.
		switch (v.getId()) {

			case R.id.edit_booking_criterion_save_button:
				validator.validate();
				break;
			default:
		}

	}

}
