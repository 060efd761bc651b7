/*
 * Fetches the current vehicle position for a reservation, identified by its vendor confirmation
 * number, from GpsClient and posts it in a VehiclePositionEvent. It is queued at priority 2, a
 * higher value than the priority-1 jobs here, needs network and is persisted.
 */
package com.drabevia.android.sedanmagicpresto.job;

import com.path.android.jobqueue.Params;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.event.VehiclePositionEvent;
import com.drabevia.android.sedanmagicpresto.model.VehiclePosition;
import com.drabevia.android.sedanmagicpresto.network.GpsClient;

import de.greenrobot.event.EventBus;

public class VehiclePositionJob extends BaseJob {
    private static final int PRIORITY = 2;
    private String vendorConfirmationNumber;

    public VehiclePositionJob(String vendorConfirmationNumber) {
        super(new Params(PRIORITY).requireNetwork().persist());
        this.vendorConfirmationNumber = vendorConfirmationNumber;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        AppState.getInstance().getReservationHistory().findRide(vendorConfirmationNumber);

        VehiclePosition vehiclePosition = GpsClient.getVehiclePosition(vendorConfirmationNumber);

        VehiclePositionEvent event = new VehiclePositionEvent(vehiclePosition);

        EventBus.getDefault().post(event);
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Returning false drops a failed fetch instead of rerunning it, so no event is posted for
        // that run.
        return false;
    }
}
