/*
 * Extends the base fragment activity with a Google Play services location listener field; onCreate
 * only defers to the base class.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.location.LocationListener;

public class GpsActivity extends BaseFragmentActivity {

    private final LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
