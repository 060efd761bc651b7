/*
 * Lists past reservations as rows that show the pickup and drop-off addresses, with one click
 * listener shared by every row. Each row keeps its views in a holder and its position in a second
 * keyed tag. The listener reads that tag to find the reservation in getReservations.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import java.util.List;

public class PreviousReservationListAdapter extends BaseAdapter {
	private Context context;
	private List<Reservation> reservations;
	private LayoutInflater inflater;
	View.OnClickListener clickListener;

	public PreviousReservationListAdapter(Context context, List<Reservation> reservations, View.OnClickListener listener) {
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
			row = inflater.inflate(R.layout.previous_reservation_row, parent, false);

			holder = new ReservationViewHolder();
			holder.pickupAddress = (TextViewPlus) row.findViewById(R.id.reservation_row_pickup);
			holder.dropOffAddress = (TextViewPlus) row.findViewById(R.id.reservation_row_dropoff);
			// The holder is kept under a resource-id key rather than the plain tag, and it is read
			// back with the same key for recycled rows.
			row.setTag(R.string.reservation_holder_key, holder);
		} else {
			holder = (ReservationViewHolder) row.getTag(R.string.reservation_holder_key);
		}

		Reservation reservation = reservations.get(position);
		holder.pickupAddress.setText(reservation.getPickup().displayString());
		holder.dropOffAddress.setText(reservation.getDropoff().displayString());
		// The position is refreshed on every bind, since a recycled row would otherwise report the
		// position it had before.
		row.setTag(R.string.reservation_row_key, position);
		row.setOnClickListener(clickListener);

		return row;
	}

	static class ReservationViewHolder {
		TextViewPlus pickupAddress;
		TextViewPlus dropOffAddress;
	}
}
