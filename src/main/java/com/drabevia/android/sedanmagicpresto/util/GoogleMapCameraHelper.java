package com.drabevia.android.sedanmagicpresto.util;

import android.app.Activity;
import android.location.Location;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Static helpers that choose between animating and jumping the map camera by distance, then cap
 * the resulting zoom.
 */
public class GoogleMapCameraHelper {

	public static final float DEFAULT_ZOOM_LEVEL = 15.0f;
	/**
	 * Camera tilt in degrees applied to every point move.
	 */
	public static final int DEFAULT_TILT = 30;
    public static final float MAX_ZOOM_LEVEL = 10.0f;
    /**
     * adjustZoomIfTooHigh caps the camera at this zoom, so a request at DEFAULT_ZOOM_LEVEL 15 ends
     * at 14.
     */
    public static final float MIN_ZOOM_LEVEL = 14.0f;

	/* Padding in pixels applied around bounds when moving the camera. */
	private static final int DEFAULT_PADDING = 270;

    /**
     * At or beyond this distance the camera jumps instead of animating.
     */
    private static final double MAX_ANIMATE_TO_DISTANCE_METERS = 50000.0;
    /**
     * Targets closer than this are ignored, and the method returns before the zoom cap is applied.
     */
    private static final double MIN_CAMERA_HAS_MOVED_DISTANCE_METERS = 1.0;


    private static final String TAG = GoogleMapCameraHelper.class.getSimpleName();

    /**
	 * Helper function to move or animate to a point based on how far away the
	 * given lat, lng are from the current camera position's lat, lng.
	 *
	 * @param context
	 * @param gooMap
	 * @param newLat
	 * @param newLon
	 */
	public static void moveOrAnimateToPoint(Activity context, GoogleMap gooMap,
			double newLat, double newLon) {
		moveOrAnimateToPoint(context, gooMap, newLat, newLon, DEFAULT_ZOOM_LEVEL);
	}

    /**
     * Helper function to move or animate to a point based on how far away the
     * given lat, lng are from the current camera position's lat, lng.
     *
     * @param context
     * @param gooMap
     * @param newLat
     * @param newLon
     * @param zoom
     */
    public static void moveOrAnimateToPoint(Activity context, GoogleMap gooMap,
			double newLat, double newLon, float zoom) {
		try {

			CameraPosition cp = new CameraPosition.Builder()
					.target(new LatLng(newLat, newLon)).zoom(zoom).tilt(DEFAULT_TILT)
					.build();


            // Distance is measured from the current camera target, not the device location.
            Location currentLoc = new Location("CameraLoc");
            currentLoc.setLatitude(gooMap.getCameraPosition().target.latitude);
            currentLoc.setLongitude(gooMap.getCameraPosition().target.longitude);

            Location newLoc = new Location("SmpLocation");
            newLoc.setLatitude(newLat);
            newLoc.setLongitude(newLon);
            double distance = currentLoc.distanceTo(newLoc);

            if (distance < MIN_CAMERA_HAS_MOVED_DISTANCE_METERS) {
                // less than a meter away, nothing to do
                return;
            } else if (distance < MAX_ANIMATE_TO_DISTANCE_METERS) {
                // less than 50k meters then animate
                // but more than 1 meter
                gooMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp), capZoomWhenDone(gooMap));
                return;
            } else {
                // more than 50 km move instead of animate
                gooMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            }

		} catch (Exception e) {
			// Fallback if reading or moving the camera throws. It fits a one-point bounds using
			// the screen size, and the requested zoom is not used.
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(newLat, newLon));

			// get the display metrics
			DisplayMetrics metrics = new DisplayMetrics();
			// newLatLngBounds with explicit width and height can be used before the map has been
			// laid out, unlike the padding-only form.
			context.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			gooMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder
					.build(), metrics.widthPixels, metrics.heightPixels,
					DEFAULT_PADDING));

		}

		adjustZoomIfTooHigh(gooMap);
	}

	/**
	 * Moves to the given LatLngBounds.
	 * @param context
	 * @param gooMap
	 * @param bounds	LatLngBounds to show on the map, with a default padding applied
	 */
	public static void moveToBounds(Activity context, GoogleMap gooMap,
			LatLngBounds bounds) {
		{

            // Identical corners describe a zero-size area. The camera is left where it is.
            if (bounds.northeast.equals(bounds.southwest)) {
                /**
                 * This is a special case where the bounds would contain zero points, which is not valid.
                 * Log a warning and leave the camera where it is.
                 */

                SmpLogger.w(TAG, String.format("Tried to move to position with 0 size bounds!  Bounds NE [%s, %s] SW [%s, %s]", bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude));
            } else {
                // Uses the padding-only form, which needs the map to be laid out already. Any
                // exception reaches the caller, with no fallback here.
                gooMap.moveCamera(CameraUpdateFactory
                                .newLatLngBounds(bounds, DEFAULT_PADDING)
                );
            }
        }

	}

    /**
     * Moves or animates based on the size of the given LatLngBounds
     *
     * @param context
     * @param gooMap
     * @param bounds
     * @see {@link #moveToBounds(android.app.Activity, com.google.android.gms.maps.GoogleMap, com.google.android.gms.maps.model.LatLngBounds)}
     */
    public static void moveOrAnimateToBounds(Activity context, GoogleMap gooMap,
			LatLngBounds bounds) {
		{
			boolean failed = false;
			try {
                if (bounds.northeast.equals(bounds.southwest)) {
                    /**
                     * This is a special case where the bounds would contain zero points, which is not valid.
                     * Log a warning and leave the camera where it is.
                     */
                    SmpLogger.w(TAG, String.format("Tried to move to position with 0 size bounds!  Bounds NE [%s, %s] SW [%s, %s]", bounds.northeast.latitude, bounds.northeast.longitude, bounds.southwest.latitude, bounds.southwest.longitude));
                    // Returns early, so the zoom cap is not applied on this path.
                    return;
                } else {

                    Location currentLoc = new Location("CameraLoc");
                    currentLoc.setLatitude(gooMap.getCameraPosition().target.latitude);
                    currentLoc.setLongitude(gooMap.getCameraPosition().target.longitude);

                    Location newLoc = new Location("SmpLocation");
                    // Midpoint latitude, e.g. SW 40.0 and NE 42.0 give 41.0.
                    newLoc.setLatitude(bounds.southwest.latitude
                            + (bounds.northeast.latitude - bounds.southwest.latitude)
                            * .5);
                    // Same midpoint taken from the NE side, e.g. NE -73.0 and SW -75.0 give -74.0.
                    newLoc.setLongitude(bounds.northeast.longitude
                            + (bounds.southwest.longitude - bounds.northeast.longitude)
                            * .5);

                    // The bounds centre decides between animating and jumping, using the same 50
                    // km threshold as point moves.
                    if (currentLoc.distanceTo(newLoc) < MAX_ANIMATE_TO_DISTANCE_METERS) {
                        // less than 50km then animate
                        gooMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DEFAULT_PADDING), capZoomWhenDone(gooMap));
                        return;
                    } else {
                        // more than 50km move instead of animate
                        gooMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DEFAULT_PADDING));
                    }
                }
			} catch (Exception e) {
				failed = true;
			}

			if(failed) {
				try {
					// get the display metrics
					DisplayMetrics metrics = new DisplayMetrics();
					context.getWindowManager().getDefaultDisplay()
							.getMetrics(metrics);
					// Retried with explicit screen dimensions, which work before layout.
					gooMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, metrics.widthPixels, metrics.heightPixels, DEFAULT_PADDING));
					failed = false;
				} catch(Exception e2) {
					// If the retry also fails, the camera is untouched and the zoom cap is
					// skipped.
					return;
				}
			}
		}

		adjustZoomIfTooHigh(gooMap);
	}


	/**
	 * Caps the zoom when an animation ends; capping as it starts would cancel it.
	 */
	private static GoogleMap.CancelableCallback capZoomWhenDone(final GoogleMap gooMap) {
		return new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
				adjustZoomIfTooHigh(gooMap);
			}

			@Override
			public void onCancel() {
			}
		};
	}

	/**
	 * Force the max zoom on a map camera if it is too high.
	 * Useful during animation sequences where app enforced steps are applied but map defaults do not.
	 * Note: this method does nothing if map zoom is <= MIN_ZOOM_LEVEL
	 * @param gooMap
	 */
	public static void adjustZoomIfTooHigh(GoogleMap gooMap) {
		// Any zoom above MIN_ZOOM_LEVEL is clamped down to it immediately, without animation.
		float currentZoom = gooMap.getCameraPosition().zoom;
		if (currentZoom > MIN_ZOOM_LEVEL) {
			gooMap.moveCamera(CameraUpdateFactory.zoomTo(MIN_ZOOM_LEVEL));
		}
	}

}
