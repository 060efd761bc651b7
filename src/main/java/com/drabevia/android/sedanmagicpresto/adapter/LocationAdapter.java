/*
 * Feeds a location picker list with a mix of row types, and each Item draws its own view. Its
 * LocationFilter first matches the typed text against the app's recent locations. Only when none
 * match does it ask Utils.autocompleteSearch for suggestions, passing the location set through the
 * constructor or setLocation. Filtering builds the new list off the UI thread, and publishResults
 * swaps it into the adapter's contents.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.interfaces.Item;
import com.drabevia.android.sedanmagicpresto.model.AutocompleteLocation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.util.LocationHelper;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends ArrayAdapter<Item> {

	private Activity context;
	private LayoutInflater inflater;

	private Filter filter;
	private SmpLocation currentLoc;
	private String TAG = LocationAdapter.class.getSimpleName();

	public LocationAdapter(Activity context, List<Item> locations,
			SmpLocation loc) {
		// The layout id 0 is never used, because getView delegates each row to its Item.
		super(context, 0, locations);
		this.context = context;
        this.filter = new LocationFilter();
		inflater = LayoutInflater.from(this.context);
		this.currentLoc = loc;
	}

	public void setLocation(SmpLocation loc) {
		this.currentLoc = loc;

	}

	@Override
	public android.widget.Filter getFilter() {
		return filter;
	}

	@Override
	public int getViewTypeCount() {
		// There is one row type per RowType constant, so ListView keeps a separate recycle pool
		// for each and an Item never receives a view inflated by another type.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		return item.getView(inflater, convertView);
	}

	public class LocationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults Result = new FilterResults();
			final List<Item> filteredItems = new ArrayList<Item>();
			Location currentLocation = LocationHelper.getInstance()
					.getLastLocation();
			// Without a fix, distances are measured from 0,0, as in the select screen's own list.
			if (currentLocation == null) {
				currentLocation = new Location("");
			}
			// An empty constraint lists every recent location without a title, each built with the
			// current latitude and longitude for its distance.
			if (constraint.length() == 0) {
				// if no filter constraint is given, return the full results

				List<SmpLocation> recentLocations = AppState.getInstance()
						.getRecentLocations();
				for (SmpLocation loc : recentLocations) {
					LocationItem locItem = new LocationItem(loc, "",
							currentLocation.getLatitude(),
							currentLocation.getLongitude());
					filteredItems.add(locItem);

				}
			} else {
				// Matching is a case-insensitive substring search: the text is lowered here, and
				// each field is lowered before contains.
				String filterString = constraint.toString().toLowerCase();

				List<SmpLocation> recentLocations = AppState.getInstance()
						.getRecentLocations();

				for (SmpLocation loc : recentLocations) {
					// The checks run in the order line1, city, state, zip and stop at the first
					// hit, so a location is added once; for "main", a location with line1 "12 Main
					// St" matches on line1 and its city is never checked.
					if (loc.getLine1() != null
							&& loc.getLine1().toLowerCase()
									.contains(filterString)) {
						LocationItem locItem = new LocationItem(loc, "",
								currentLocation.getLatitude(),
								currentLocation.getLongitude());

						filteredItems.add(locItem);
					} else if (loc.getCity() != null
							&& loc.getCity().toLowerCase()
									.contains(filterString)) {
						LocationItem locItem = new LocationItem(loc, "",
								currentLocation.getLatitude(),
								currentLocation.getLongitude());

						filteredItems.add(locItem);
					} else if (loc.getState() != null
							&& loc.getState().toLowerCase()
									.contains(filterString)) {
						LocationItem locItem = new LocationItem(loc, "",
								currentLocation.getLatitude(),
								currentLocation.getLongitude());

						filteredItems.add(locItem);
					} else if (loc.getZip_code() != null
							&& loc.getZip_code().toLowerCase()
									.contains(filterString)) {
						LocationItem locItem = new LocationItem(loc, "",
								currentLocation.getLatitude(),
								currentLocation.getLongitude());

						filteredItems.add(locItem);
					}
				}
				// Remote suggestions are fetched only when no recent location matched, and they
				// arrive as AutocompleteListItem rows.
				if (filteredItems.size() == 0) {
					final List<AutocompleteLocation> results = Utils.autocompleteSearch(
							filterString.toLowerCase(), currentLoc);

					
					// Added here, before the count is taken; publishResults hands them to the UI thread.
					if (results != null && results.size() > 0 && LocationAdapter.this.context != null){
						for(AutocompleteLocation acl : results){
							filteredItems.add(new AutocompleteListItem(acl));
						}
					}

					
				}
			}
			Result.values = filteredItems;
			SmpLogger.v("", "Filtered Locations count " + filteredItems.size());
			Result.count = filteredItems.size();
			return Result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Clearing and re-adding act on the list given to the constructor; if the cast or the
			// loop throws, the error is logged and the adapter may be left empty or partly filled.
			LocationAdapter.this.clear();
			try {
				@SuppressWarnings("unchecked")
				List<Item> locationResults = (List<Item>) results.values;
				for (Item item : locationResults) {
					LocationAdapter.this.add(item);
				}
				LocationAdapter.this.notifyDataSetChanged();
			} catch (Exception e) {
				SmpLogger.e(TAG, e.toString());
			}

		}

	}

	/**
	 * Ordinals serve as view type ids, so each must stay within 0 to values().length - 1, the
	 * count that getViewTypeCount reports.
	 */
	public enum RowType {
		LIST_ITEM, HEADER_ITEM, AUTOCOMPLETE_ITEM
	}

}
