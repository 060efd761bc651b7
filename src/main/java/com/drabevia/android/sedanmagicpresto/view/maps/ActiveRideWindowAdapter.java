/*
 * Supplies the info window for markers on the active ride map. The constructor inflates a single
 * info_window_active_ride view and keeps its three text views. getInfoWindow returns that same
 * view for every marker, and setRideInfo fills it with the car number, driver name and
 * confirmation number. The fragment must be attached when the adapter is built, because the
 * inflater comes from its activity.
 */
package com.drabevia.android.sedanmagicpresto.view.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.view.fragment.ActiveRideFragment;

/**
 * Adapter for the information window displayed by a map marker on the active ride map
 */
public class ActiveRideWindowAdapter implements GoogleMap.InfoWindowAdapter {

    ActiveRideFragment activeRideFragment;
    View currView;
    TextView carNumberView,driverNameView,confirmationNumberView;

    /**
     * Constructor
     */
    public ActiveRideWindowAdapter(ActiveRideFragment arf) {
        this.activeRideFragment = arf;

        currView = activeRideFragment.getActivity().getLayoutInflater().inflate(R.layout.info_window_active_ride, null);

        carNumberView = (TextView)currView.findViewById(R.id.info_window_active_ride_car_number);
        driverNameView = (TextView)currView.findViewById(R.id.info_window_active_ride_driver_name);
        confirmationNumberView = (TextView)currView.findViewById(R.id.info_window_active_ride_confirmation_number);
    }

    @Override
    public View getInfoContents(Marker m) {
        // Not consulted while getInfoWindow returns a view, which it always does here.
        return null;
    }

    @Override
    public View getInfoWindow(Marker m) {

        // The map draws this view as a snapshot when the window opens, so text set later by
        // setRideInfo appears the next time the info window is shown.
        return currView;

    }

    /**
     * Set the contents of the view with information about the current active ride
     */
    public void setRideInfo(String carNumber,String driverName,String confirmationNumber) {
        // Each line is the label string, a space, then the value, e.g. the car number label
        // followed by " " and the car number.
        carNumberView.setText(activeRideFragment.getString(R.string.active_ride_car_number) + " " + carNumber);
        driverNameView.setText(activeRideFragment.getString(R.string.active_ride_driver_name) + " " + driverName);
        confirmationNumberView.setText(activeRideFragment.getString(R.string.active_ride_confirmation_number) + " " + confirmationNumber);
    }

}
