/*
 * Lists reservations with their confirmation number, addresses, pickup time and ride status, plus
 * four action buttons whose presence depends on the reservation's state. Rows reuse a holder kept
 * under a keyed tag. Every bind resets text, colors, tags and visibility, so a recycled row
 * carries nothing from its earlier reservation. All four buttons share one click listener and
 * carry their row position as a keyed tag, so the listener can tell the buttons apart by the view
 * it receives and find the reservation through getReservations.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import java.util.List;

public class ReservationListAdapter extends BaseAdapter {
	private Context context;
	private List<Reservation> reservations;
	private LayoutInflater inflater;
	View.OnClickListener clickListener;

	public ReservationListAdapter(Context context,
			List<Reservation> reservations, View.OnClickListener listener, boolean _editable) {
		this.context = context;
		this.reservations = reservations;
		inflater = LayoutInflater.from(context);
		clickListener = listener;
	}

	public List<Reservation> getReservations() {
		return reservations;
	}

	/**
	 * Swapping the list does not notify the adapter; the rows change only after
	 * notifyDataSetChanged is called.
	 */
	public void setReservations(List<Reservation> reservations) {
		this.reservations = reservations;
	}

	@Override
	public int getCount() {
		return reservations.size();
	}

	@Override
	public Object getItem(int position) {
		return reservations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ReservationViewHolder holder;
		if (row == null) {
			row = inflater.inflate(R.layout.reservation_row, parent, false);

			holder = new ReservationViewHolder();
			holder.confirmationNumber = (TextViewPlus) row
					.findViewById(R.id.reservation_row_vendor_conf_no);
			holder.pickupAddress = (TextViewPlus) row
					.findViewById(R.id.reservation_row_pickup);
			holder.dropOffAddress = (TextViewPlus) row
					.findViewById(R.id.reservation_row_dropoff);
			holder.pickupTime = (TextViewPlus) row
					.findViewById(R.id.reservation_row_pickup_time);
			holder.currentStatus = (TextViewPlus) row
					.findViewById(R.id.reservation_row_current_status);
			holder.edit = (ImageButton) row
					.findViewById(R.id.reservation_row_edit);
			holder.map = (ImageButton) row
					.findViewById(R.id.reservation_row_map);
			holder.info = (ImageButton) row
					.findViewById(R.id.reservation_row_info);
			holder.delete = (ImageButton) row
					.findViewById(R.id.reservation_row_delete);

			// The holder lives under a resource-id key, and the branch below reads it with the
			// same key; a plain getTag would not find it.
			row.setTag(R.string.reservation_holder_key, holder);
		} else {
			holder = (ReservationViewHolder) row
					.getTag(R.string.reservation_holder_key);
		}

		Reservation reservation = reservations.get(position);
		holder.confirmationNumber.setText(reservation
				.getVendor_confirmation_no());
		holder.pickupAddress.setText(reservation.getPickup().displayString());
		holder.dropOffAddress.setText(reservation.getDropoff().displayString());
		// The pickup time is turned into display text from its epoch milliseconds by
		// Utils.formatTimeToDisplayString.
		holder.pickupTime.setText(Utils.formatTimeToDisplayString(reservation
				.getPickupTime().getTimeInMillis()));

		String rideStatusDisplayString = reservation.getCurrentStatusDisplayString();
		holder.currentStatus.setText(rideStatusDisplayString);
		// An empty status string hides its field instead of leaving a blank line in the row.
		holder.currentStatus.setVisibility(Utils.isEmpty(rideStatusDisplayString) ? View.GONE : View.VISIBLE);

		// Cancelled reservations get the cancelled text color in all five fields; the else branch
		// sets white again, so a recycled row that showed a cancelled reservation does not keep
		// that color.
		if (reservation.isCancelled()) {
			holder.confirmationNumber
					.setTextColor(context.getResources().getColor(
							R.color.cancelled_reservation_text_color));
			holder.pickupAddress
					.setTextColor(context.getResources().getColor(
							R.color.cancelled_reservation_text_color));
			holder.dropOffAddress
					.setTextColor(context.getResources().getColor(
							R.color.cancelled_reservation_text_color));
			holder.pickupTime
					.setTextColor(context.getResources().getColor(
							R.color.cancelled_reservation_text_color));
			holder.currentStatus
					.setTextColor(context.getResources().getColor(
							R.color.cancelled_reservation_text_color));
		} else {
			holder.confirmationNumber.setTextColor(context.getResources()
					.getColor(R.color.white));
			holder.pickupAddress.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.dropOffAddress.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.pickupTime.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.currentStatus.setTextColor(context.getResources().getColor(
					R.color.white));
		}

		// Each button carries the row position under the same key, so the shared listener gets the
		// reservation from whichever button was tapped.
		holder.edit.setTag(R.string.reservation_row_key, position);
		holder.map.setTag(R.string.reservation_row_key, position);
		holder.info.setTag(R.string.reservation_row_key, position);
		holder.delete.setTag(R.string.reservation_row_key, position);

		holder.edit.setOnClickListener(clickListener);
		holder.map.setOnClickListener(clickListener);
		holder.info.setOnClickListener(clickListener);
		holder.delete.setOnClickListener(clickListener);
		
		
		// Delete appears only for a cancelable reservation, and edit only for an active one.
		holder.delete.setVisibility(reservation.isCancelable() ? View.VISIBLE : View.GONE);
		holder.edit.setVisibility(reservation.isActive() ? View.VISIBLE : View.GONE);
		
		// Info and map share one condition: the reservation has status messages and one of them
		// matches its current ride status.
		boolean shouldShowInfoButton = (reservation.getStatus_messages().size()  > 0 && reservation.findStatusMessage(reservation.getCurrentRideStatus()) != null);
		holder.info.setVisibility(shouldShowInfoButton ? View.VISIBLE : View.GONE);
		holder.map.setVisibility(shouldShowInfoButton ? View.VISIBLE : View.GONE);
		
		
		return row;
	}

	static class ReservationViewHolder {
		TextViewPlus confirmationNumber;
		TextViewPlus pickupAddress;
		TextViewPlus dropOffAddress;
		TextViewPlus pickupTime;
		TextViewPlus currentStatus;
		ImageButton edit;
		ImageButton map;
		ImageButton info;
		ImageButton delete;
	}
}
