/*
 * Builds the info window for the select-location map marker. Its only text is a title taken from
 * the location the activity currently holds. One window_layout view is inflated in the constructor
 * and reused. getInfoWindow refills its title on each call and ignores which marker asked.
 */
package com.drabevia.android.sedanmagicpresto.view.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.view.activity.SelectLocationActivity;

/**
 * Custom info window adapter for the select location map marker
 */
public class SelectLocationWindowAdapter implements GoogleMap.InfoWindowAdapter {


    SelectLocationActivity addressActivity;
    TextView titleView;
    View currView;

    /**
     * Constructor
     */
    public SelectLocationWindowAdapter(SelectLocationActivity saa) {
        this.addressActivity = saa;

        currView = addressActivity.getLayoutInflater().inflate(R.layout.window_layout, null);

        this.titleView = ((TextView)currView.findViewById(R.id.pickup_title));


    }

    @Override
    public View getInfoContents(Marker m) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker m) {

        // Title choice: no location gives an empty title. A valid location shows its
        // point-of-interest name, or line1 when the name is null or empty. An invalid location
        // shows map_location_not_found_title.
        String title = "";

        SmpLocation loc = addressActivity.getLocationForMarker();
        if (loc != null) {
            String line1 = loc.getLine1();
            String poiName = loc.getName();

            if (loc.isValid()) {
                if (poiName != null && !poiName.equals("")) {
                    title = poiName;
                } else {
                    title = line1;
                }
            }
            else {
                title = addressActivity.getString(R.string.map_location_not_found_title);
            }
        }

        titleView.setText(title);
        return currView;
    }

}
