/*
 * Singleton around the system LocationManager that subscribes itself to the GPS and network
 * providers while any first-fix or update listener is registered. startUsingGPS adds the listeners
 * and, if it is not already listening, resets the first-fix flag and requests updates from
 * whichever providers exist. stopUsingGPS removes them and unsubscribes once both lists are empty.
 * Each delivered location is stored, passed to every update listener, and the first one after a
 * fresh start also fires onFirstFixChanged(true). getLocation falls back to the providers' last
 * known positions until something has arrived.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to the device's GPS and network location providers. The first location after
 * startUsingGPS is reported as the first fix, and every location goes to the update listeners.
 * The providers are listened to only while some listener is registered.
 */
public class GPSListener implements LocationListener {
    private static final String TAG = GPSListener.class.getSimpleName();

    /**
     * At most one update per second, with no minimum distance, so a device standing still keeps
     * getting updates.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    /**
     * Built from the application context in getInstance, so the singleton holds no activity.
     */
    private static GPSListener instance;

    private final LocationManager locationManager;
    /**
     * Copy-on-write lists let onLocationChanged, which takes no lock, iterate while the
     * synchronized start and stop methods change them.
     */
    private final List<FirstFixListener> firstFixListeners = new CopyOnWriteArrayList<FirstFixListener>();
    private final List<LocationUpdateListener> updateListeners = new CopyOnWriteArrayList<LocationUpdateListener>();
    /**
     * True only when at least one provider request succeeded; it decides both whether a start
     * subscribes and whether a stop unsubscribes.
     */
    private boolean listening;
    /**
     * Reset only when a start actually subscribes, so a listener added while already listening
     * after a fix gets no first-fix call.
     */
    private boolean hasFix;
    /**
     * Kept across stop and start; it is overwritten only by a new update or filled by getLocation.
     */
    private Location location;

    /**
     * Told once whether a fix was obtained.
     */
    public interface FirstFixListener {
        void onFirstFixChanged(boolean hasGPSfix);
    }

    /**
     * Told about every new location.
     */
    public interface LocationUpdateListener {
        void onLocationChanged(Location location);
    }

    public static synchronized GPSListener getInstance(Context context) {
        if (instance == null) {
            instance = new GPSListener(context.getApplicationContext());
        }
        return instance;
    }

    private GPSListener(Context context) {
        // The null checks on locationManager below cover a context that returns no location
        // service.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers the listeners (either may be null) and starts listening to the providers.
     */
    public synchronized void startUsingGPS(FirstFixListener firstFixListener, LocationUpdateListener updateListener) {
        // The contains check keeps a listener from being notified twice, and lets a single stop
        // call remove it.
        if (firstFixListener != null && !firstFixListeners.contains(firstFixListener)) {
            firstFixListeners.add(firstFixListener);
        }
        if (updateListener != null && !updateListeners.contains(updateListener)) {
            updateListeners.add(updateListener);
        }
        if (!listening && locationManager != null) {
            hasFix = false;
            // The non-short-circuit | requests both providers even when GPS succeeds; for example,
            // no GPS and a working network give false | true = true.
            listening = requestUpdates(LocationManager.GPS_PROVIDER) | requestUpdates(LocationManager.NETWORK_PROVIDER);
        }
    }

    /**
     * Unregisters the listeners; the providers are released when no listener is left.
     */
    public synchronized void stopUsingGPS(FirstFixListener firstFixListener, LocationUpdateListener updateListener) {
        // A null or unregistered listener is simply not found, so either argument may be null.
        firstFixListeners.remove(firstFixListener);
        updateListeners.remove(updateListener);
        if (listening && firstFixListeners.isEmpty() && updateListeners.isEmpty()) {
            // listening can only have become true with a non-null manager, so this call needs no
            // null check.
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    /**
     * The latest location received, or the providers' last known one. Null if there is none.
     */
    public Location getLocation() {
        // Providers are queried only while nothing is stored, and the result is cached, so a
        // last-known value is returned until a real update replaces it.
        if (location == null && locationManager != null) {
            location = lastKnown(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lastKnown(LocationManager.NETWORK_PROVIDER);
            }
        }
        return location;
    }

    private boolean requestUpdates(String provider) {
        try {
            // A provider missing from the device returns false without raising an exception.
            if (locationManager.getAllProviders().contains(provider)) {
                // Passing the main looper delivers the callbacks on the main thread, whatever
                // thread called startUsingGPS.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                return true;
            }
        } catch (SecurityException e) {
            // A missing permission is logged and treated like an absent provider, so the caller
            // just sees false.
            SmpLogger.e(TAG, "No permission for location provider " + provider, e);
        } catch (IllegalArgumentException e) {
            SmpLogger.e(TAG, "Location provider " + provider + " not available", e);
        }
        return false;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            SmpLogger.e(TAG, "No permission for location provider " + provider, e);
        } catch (IllegalArgumentException e) {
            SmpLogger.e(TAG, "Location provider " + provider + " not available", e);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Stored before notifying, so a listener calling getLocation sees the new value.
        location = newLocation;
        for (LocationUpdateListener listener : updateListeners) {
            listener.onLocationChanged(newLocation);
        }
        // First-fix listeners run after the update listeners, once per subscription.
        if (!hasFix) {
            hasFix = true;
            for (FirstFixListener listener : firstFixListeners) {
                listener.onFirstFixChanged(true);
            }
        }
    }

    /**
     * Status and enable or disable changes are ignored, and no provider is re-requested.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
