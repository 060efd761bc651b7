package com.drabevia.android.sedanmagicpresto.event;

import com.drabevia.android.sedanmagicpresto.model.VehiclePosition;

/**
 * Posted by VehiclePositionJob with the position fetched for the active ride.
 */
public class VehiclePositionEvent {

    private VehiclePosition vehiclePosition;

    public VehiclePositionEvent(VehiclePosition vehiclePosition) {
        this.vehiclePosition = vehiclePosition;
    }

    public VehiclePosition getVehiclePosition() {
        return vehiclePosition;
    }
}
