/*
 * Shows one saved location as a list row with a title, an address subtitle and, when the
 * coordinates allow, its distance in miles. The title falls back from the given title to the
 * location's name, and then to its first address line. The subtitle repeats the first line only
 * when a title exists.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.interfaces.Item;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

public class LocationItem implements Item {

	private SmpLocation location;

	private Double currentLat;
	private Double currentLon;
	private String title;
	private Location currentLocation;

	/**
	 * Both coordinates stay null, and getView passes those nulls to Utils.isValidLocation.
	 */
	public LocationItem(SmpLocation location, String title) {
		this.title = title;
		this.location = location;
        this.currentLon = null;
        this.currentLat = null;
		

		if (Utils.isEmpty(this.title)) {
			this.title = location.getName();
		}

	}

	public LocationItem(SmpLocation location, String title, Double currentLat,
			Double currentLon) {
		this.location = location;
		this.title = title;
		this.currentLat = currentLat;
		this.currentLon = currentLon;

		if (Utils.isEmpty(this.title)) {
			this.title = location.getName();
		}
	}

	private String getTitle() {

		return Utils.isEmpty(this.title) ? location.getLine1() : this.title;
	}

	private String getSubtitle() {
		// For the title "Home" and the address 5 Elm St, Austin, TX 78701, this yields "5 Elm St
		// Austin, TX 78701"; without a title it yields "Austin, TX 78701".
		return Utils.isEmpty(this.title) ? location.getCity() + ", "
				+ location.getState() + " " + location.getZip_code()
				: location.getLine1() + " " + location.getCity() + ", "
						+ location.getState() + " " + location.getZip_code();

	}

	@Override
	public int getViewType() {
		return LocationAdapter.RowType.LIST_ITEM.ordinal();
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		View view;
		if (convertView == null) {

			view = inflater.inflate(R.layout.location_item, null);
		} else {
			view = convertView;
		}

		TextViewPlus txtTitle = (TextViewPlus) view
				.findViewById(R.id.location_title);

		txtTitle.setText(this.getTitle());

		TextViewPlus txtSubTitle = (TextViewPlus) view
				.findViewById(R.id.location_subtitle);

		txtSubTitle.setText(this.getSubtitle());

		if (Utils.isValidLocation(currentLat, currentLon)) {

			Double dist = location.getDistanceFromPointInMiles(currentLat,
					currentLon);
			// A null or zero distance hides the field, as does failing the coordinate check; every
			// branch sets the visibility, so a recycled row never shows an old distance.
			if (dist != null && dist > 0) {
				TextViewPlus txtDistance = (TextViewPlus) view
						.findViewById(R.id.location_distance);
				txtDistance.setText(dist.toString());
				txtDistance.setVisibility(View.VISIBLE);
			} else {

				TextViewPlus txtDistance = (TextViewPlus) view
						.findViewById(R.id.location_distance);
				txtDistance.setVisibility(View.GONE);
			}
		} else {
			view.findViewById(R.id.location_distance).setVisibility(View.GONE);
		}

		// With empty address fields the subtitle trims to a lone comma, and the line is hidden
		// rather than showing it.
		view.findViewById(R.id.location_subtitle).setVisibility(
				this.getSubtitle().trim().equals(",") ? View.GONE
						: View.VISIBLE);

		return view;
	}

	public SmpLocation getLocation() {
		return location;
	}
}
