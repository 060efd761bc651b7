/*
 * Binds a list of booking criteria to rows that either show each value as a label or let the user
 * type it, depending on the editable flag. Each row keeps its views in a holder stored as the
 * view's tag. A text watcher per row writes typed text straight back into the bound criterion, so
 * the list returned by getItems holds the entered values. When editable, each bound field is also
 * registered with the shared Validator under a rule that requires non-empty text.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.EditTextWithDeleteButton;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import java.util.List;

public class BookingCriterionListAdapter extends BaseAdapter {
	private Context context;
	private List<BookingCriterion> bookingCriterionList;
	private Validator validator;
	private boolean editable;
	private LayoutInflater inflater;
	EditTextWithDeleteButton.TextChangedListener listener;

	public BookingCriterionListAdapter(Context context,
			List<BookingCriterion> bookingCriterionList, Validator validator, boolean editable) {
		this.bookingCriterionList = bookingCriterionList;
		this.validator = validator;
		this.context = context;
		this.editable = editable;
		inflater = LayoutInflater.from(context);
	}
	
	public List<BookingCriterion> getItems(){
		return bookingCriterionList;
	}

	@Override
	public int getCount() {
		return bookingCriterionList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookingCriterionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		BookingCriterionHolder holder;
		// A new row is inflated only when no recycled view is offered, and the holder spares the
		// three view lookups on later binds.
		if (row == null) {
			row = inflater.inflate(R.layout.booking_criterion_row, parent, false);

			holder = new BookingCriterionHolder();
			holder.criterionName = (TextViewPlus) row
					.findViewById(R.id.booking_criterion_name);
			holder.criterionValueLabel = (TextViewPlus) row
					.findViewById(R.id.booking_criterion_value_textview);
			holder.criterionValueEdit = (EditTextWithDeleteButton) row
					.findViewById(R.id.booking_criterion_value_edittext);

			row.setTag(holder);
		} else {
			holder = (BookingCriterionHolder) row.getTag();
		}

		final BookingCriterion bookingCriterion = (BookingCriterion) this.getItem(position);
		
		// A recycled row still carries the watcher for the criterion it showed before; without
		// removing it, typing would also overwrite that other criterion.
		if (holder.textWatcher != null) {
			holder.criterionValueEdit.getEditText().removeTextChangedListener(
					holder.textWatcher);
		}
		
		// The watcher captures the final criterion for this position, so each edit updates only
		// the row's current item.
		holder.textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				bookingCriterion.setBooking_criterion_value(s.toString());
			}
		};
		
		holder.criterionValueEdit.getEditText().addTextChangedListener(holder.textWatcher);
		

		holder.criterionName.setText(bookingCriterion
				.getBooking_criterion_name());
		
		if (!Utils.isEmpty(bookingCriterion.getBooking_criterion_value())){
			holder.criterionValueLabel.setText(bookingCriterion.getBooking_criterion_value());
			holder.criterionValueEdit.setText(bookingCriterion.getBooking_criterion_value());
		} else {
			// A recycled row must not keep the text of the criterion it showed before.
			holder.criterionValueLabel.setText("");
			holder.criterionValueEdit.setText("");
		}
		

		// Only one of the label and the edit field is shown: the edit field in editable mode, the
		// label otherwise.
		holder.criterionValueLabel.setVisibility(editable ? View.GONE
				: View.VISIBLE);
		holder.criterionValueEdit.setVisibility(editable ? View.VISIBLE
				: View.GONE);
		// The position sits under a resource-id key so it does not replace the holder kept as the
		// plain tag.
		row.setTag(R.string.booking_criterion_row_key, position);

		// The rule rejects empty text and uses the required-criterion string as its message; it is
		// registered again on every bind of the row.
		if (editable) {
			Rule<EditText> criterionRule = new Rule<EditText>(context
					.getResources().getString(
							R.string.confirm_reservation_booking_criterion_required)) {
				
				@Override
				public boolean isValid(EditText view) {
					return !Utils.isEmpty(view.getText().toString());
				}
			};
			
		
			
			validator.put(holder.criterionValueEdit.getEditText(), criterionRule);
		}

		return row;
	}

	static class BookingCriterionHolder {
		TextViewPlus criterionName;
		TextViewPlus criterionValueLabel;
		EditTextWithDeleteButton criterionValueEdit;
		TextWatcher textWatcher;

	}

}
