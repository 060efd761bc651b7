/*
 * Keeps one shared Play Services location client and hands out locations from it. getLastLocation
 * prefers a debug location from AppProperties, otherwise asks the client, and starts a new
 * connection when no client exists and the last attempt is over a minute old. Connect and
 * disconnect share a lazily created lock; the callbacks set the connected flag and post
 * GpsLockEvent once a fix exists.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.drabevia.android.sedanmagicpresto.AppProperties;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.GpsLockEvent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocationHelper implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private static LocationHelper instance = new LocationHelper();

	public static LocationHelper getInstance() {
		return instance;
	}

	public LocationHelper() {
		lastConnectionAttempt = 0L;
	}

	/**
	 * Milliseconds that getLastLocation waits after the last connect attempt before it creates a
	 * new client.
	 */
	private static long CONNECTING_TIMEOUT_MS = 60000;

	private Location debugLoc;

	private final String LOCK = "";
	private static String TAG = LocationHelper.class.getCanonicalName();

	private LocationClient locationClient;
	private Boolean connected;
	
	private Lock lock;
	
	/**
	 * Returns null when debug location is off; otherwise reuses one Location object, overwriting
	 * its coordinates, accuracy and time on each call, so an earlier result held by a caller
	 * changes too.
	 */
	public Location getDebugLocation() {
		
		if(AppProperties.getInstance().usingDebugLocation()) {
			
			if (debugLoc == null) {
				debugLoc = new Location("debug_loc");
			}
			
			debugLoc.setLatitude(AppProperties.getInstance()
					.getDebugLatitude());
			debugLoc.setLongitude(AppProperties.getInstance()
					.getDebugLongitude());
			debugLoc.setAccuracy(AppProperties.getInstance()
					.getDebugAccuracy());
			debugLoc.setTime(System.currentTimeMillis());
			
			Log.i(TAG, "Using debug location:" + debugLoc.getLatitude() + "," + debugLoc.getLongitude());

			return debugLoc;
		}

		return null;
	}
	

	public Location getLastLocation() {
		Location loc = null;

		loc = getDebugLocation();
		if(loc != null) return loc;

		// On the first call lastConnectionAttempt is 0, so now minus 0 exceeds 60000 and a connect
		// starts; this call still returns null because loc is not set on this branch.
		if (locationClient == null
				&& System.currentTimeMillis() - lastConnectionAttempt > CONNECTING_TIMEOUT_MS) {
			// try reconnecting once we are past the timeout
			connectLocationClient(SedanMagicPrestoApplication.getInstance().getApplicationContext());
		} else {
			// Reached with a null client inside the timeout or with a live client; a null client
			// or a null fix throws here, is caught and logged, and null is returned.
			try {
				loc = locationClient.getLastLocation();
				SmpLogger.i(TAG, "Last known location:" + loc.getLatitude() + "," + loc.getLongitude());
			} catch (Exception e) {
				SmpLogger.w(TAG, "Attempting to use locationClient when it's null!");
			}
		}

		return loc;
	}

	private Long lastConnectionAttempt;

	/**
	 * Connects to Google Play Services (the new Location APIs) for obtaining
	 * location data.
	 * 
	 * @param context
	 *            The context used to create the location client.
	 */
	public void connectLocationClient(Context context) {
		
		// Holding the lock makes the null check and creation one step, so concurrent callers
		// create at most one client; the attempt time is stamped only when a client is created.
		lock = getLock();
		lock.lock();
		try {
			if (locationClient == null) {
				locationClient = new LocationClient(context, this, // connection
						// callbacks
						this); // connection failed callbacks
				// Connect the client.
				locationClient.connect();

				lastConnectionAttempt = System.currentTimeMillis();
			}
		} finally {
			lock.unlock();
		}

	}

	public void disconnectLocationClient() {
		
		lock = getLock();
		lock.lock();
		try {
			if (locationClient != null) {
				locationClient.disconnect();
			}

			// release the client altogether
			locationClient = null;

			// Cleared even if no client existed, so isConnected reports false until a later
			// onConnected finds a fix.
			connected = false;
		} finally {
			lock.unlock();
		}

	}

	@Override
	public void onConnected(Bundle bundle) {
		
		if (locationClient == null) { 
			SmpLogger.w(TAG, "onConnected: GPS LocationClient is null!");
		} else {
			Location loc = locationClient.getLastLocation();
			// connected is set and GpsLockEvent posted only when the client already has a fix;
			// connecting without one leaves connected as it was.
			if (loc != null) {
				SmpLogger.i(TAG, "onConnected: GPS LocationClient connected with location [" + loc.toString() +"]");
				EventBus.getDefault().post(new GpsLockEvent());
				connected = true;
			} else {
				SmpLogger.w(TAG, "onConnected: GPS LocationClient.getLastLocation returned null after connecting!");
			}
		}

	}

	@Override
	public void onDisconnected() {
		SmpLogger.i(TAG, "SmpLocation client disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		SmpLogger.e(TAG, "SmpLocation client connection failed!");
		// Released, so that getLastLocation's timed reconnect makes a new client.
		disconnectLocationClient();
	}
	
	public boolean isConnected() {
		// connected starts as null, and Boolean.TRUE.equals treats null as false.
		return locationClient != null && Boolean.TRUE.equals(connected);
	}
	
	/**
	 * Synchronized so two first callers cannot each create a different lock.
	 */
	private synchronized Lock getLock() {
		
		if (lock == null)
			lock = new ReentrantLock();
		
		return lock;
	}

}
