package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.event.ReservationCallbackEvent;
import com.drabevia.android.sedanmagicpresto.event.UpdateActiveRideFromPushNotificationEvent;
import com.drabevia.android.sedanmagicpresto.event.VehiclePositionEvent;
import com.drabevia.android.sedanmagicpresto.job.GetReservationCallbackJob;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.VehiclePosition;
import com.drabevia.android.sedanmagicpresto.service.VehiclePositionService;
import com.drabevia.android.sedanmagicpresto.util.GoogleMapCameraHelper;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.maps.ActiveRideWindowAdapter;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Shows one active ride on a MapView: a pickup pin and a vehicle marker, with the camera fitted
 * around both. The ride comes either from the "ride_id" argument (vendor confirmation number) or
 * from push notification metadata JSON. Positions arrive as VehiclePositionEvent only while the
 * fragment is registered, between onResume and onPause.
 */
public class ActiveRideFragment extends Fragment implements
        GoogleMap.OnMarkerClickListener {
    /**
     * This is the refresh interval from within the map itself.
     */
    private static final int REFRESH_MS = 10000;

    /**
     * The initial refresh interval from when the fragment first shows.
     */
    private static final int INITIAL_REFRESH_MS = 1000;

    /**
     * The currently active ride.
     */
    private Reservation reservation;

    /**
     * The vendor confirmation number.
     */
    private String vendorConfirmationNumber;

    /**
     * Information from a push notification metadata. This is only populated if
     * the user hits a push notification for their ride.
     */
    private String pushNotificationMetadata;

    /**
     * The map view.
     */
    private MapView mapView;

    /**
     * The map.
     */
    private GoogleMap map;

    /**
     * The vehicle position marker.
     */
    private Marker vehiclePositionMarker;

    /**
     * Marker for the pickup location.
     */
    private Marker pickupMarker;

    /**
     * The window adapter used for all INFO windows in the map.
     */
    private ActiveRideWindowAdapter infoWindowAdapter;

    /**
     * The last bounds.
     */
    private LatLngBounds lastBounds;

    /**
     * An intent used for the vehicle position service.
     */
    private Intent vehiclePositionServiceIntent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Create the view layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View viewRoot = inflater.inflate(R.layout.fragment_active_ride,
                container, false);

        // Check the arguments (either a vendor confirmation ID, or push
        // notification metadata).
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The confirmation number takes precedence. Push metadata is read only when "ride_id"
            // is missing or empty.
            vendorConfirmationNumber = bundle.getString("ride_id");
            if (!Utils.isEmpty(vendorConfirmationNumber)) {
                
                // Retrieve the reservation object based on the vendor confirmation number.
                reservation = AppState.getInstance().getReservationHistory()
                        .findRide(vendorConfirmationNumber);
            } else {
                
                // Attempt to retrieve the push notification metadata.
                pushNotificationMetadata = bundle
                        .getString("push_notification_metadata");
            }
        }

        // The map view.
        mapView = (MapView) viewRoot.findViewById(R.id.active_ride_map_view);

        // Initialize the map.
        mapView.onCreate(savedInstanceState);
        // The MapView must receive onCreate before getMap is used. Tapping anywhere on the map
        // reopens the vehicle info window once the vehicle marker exists.
        // Without a map yet (maps services missing or starting), as in setupGoogleMap, there is no
        // listener to set.
        if (mapView.getMap() != null) {
            mapView.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng point) {
                    if (vehiclePositionMarker != null) {
                        // Show the info window if the vehicle position marker has
                        // been set.
                        vehiclePositionMarker.showInfoWindow();
                    }
                }
            });
        }

        // Initialize the window adapter.
        infoWindowAdapter = new ActiveRideWindowAdapter(this);

        // infoWindowAdapter is created here, before onResume calls setupGoogleMap, which installs
        // it on the map.
        return viewRoot;
    }

    /**
     * Retries map setup in case the map was not available at resume. animateZoom is true only when
     * a previous position was already stored. So the first position jumps the camera and later
     * ones may animate. The position is then saved into the reservation and the history, so that
     * onResume can redraw the vehicle before the next update arrives.
     */
    public void onEventMainThread(VehiclePositionEvent vehiclePositionEvent) {

        // Make sure the Google map has been set up.
        if (map == null) {
            setupGoogleMap();
        }

        if (map != null) {
            // Set up the current position. If the vehicle position marker is
            // not set yet, add it to the map.
            LatLng newPosition = new LatLng(vehiclePositionEvent
                    .getVehiclePosition().getLatitude(), vehiclePositionEvent
                    .getVehiclePosition().getLongitude());
            // There is only ever one vehicle marker. updateMap also creates it when missing, and
            // both paths share this field.
            if (vehiclePositionMarker == null) {
                vehiclePositionMarker = map.addMarker(new MarkerOptions()
                        .position(newPosition).icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.map_car)));
            } else {
                // Otherwise, just update the position of that existing marker.
                vehiclePositionMarker.setPosition(newPosition);
            }

            // Update the vehicle position.
            updateVehiclePosition(vehiclePositionEvent.getVehiclePosition(),
                    (reservation.getLastVehiclePosition() != null));

            // Update the reservation history.
            reservation.setLastVehiclePosition(vehiclePositionEvent
                    .getVehiclePosition());
            AppState.getInstance().getReservationHistory()
                    .updateReservation(reservation);
        }
    }

    /**
     * Updates the vehicle position and displays up to date information in the
     * info window of the vehicle marker.
     * 
     * @param position
     *            The vehicle position.
     * @param animateZoom
     *            Animates the zoom if the bounds has actually changed.
     */
    private void updateVehiclePosition(VehiclePosition position,
            boolean animateZoom) {
        // Update the info window, then force show the window.
        String car = position.getProvider_vehicle_id();
        String name = position.getDriver_first_name() + " "
                + position.getDriver_last_name();
        String confirmationNum = reservation.getVendor_confirmation_no();
        // The adapter must hold the new ride info before showInfoWindow, because the window
        // content is taken from it when shown.
        infoWindowAdapter.setRideInfo(car, name, confirmationNum);

        // Update the map to show the pickup location and vehicle location.
        updateMap(reservation.getPickup().getLatitude(), reservation
                .getPickup().getLongitude(), position.getLatitude(),
                position.getLongitude(), animateZoom);
        // updateMap has made the vehicle marker if there was none.
        vehiclePositionMarker.showInfoWindow();
    }

    /**
     * Result of the GetReservationCallbackJob queued from the push metadata. A result without a
     * reservation is ignored. The service is stopped, then started, so it polls with the new
     * ride_id. Starting happens only when the confirmation number is non-empty.
     */
    public void onEventMainThread(
            ReservationCallbackEvent reservationCallbackEvent) {
        
        // Retrieve the new reservation details.
        if (reservationCallbackEvent.getReservationResult().getReservation() != null) {
            reservation = reservationCallbackEvent.getReservationResult().getReservation();
            vendorConfirmationNumber = reservation.getVendor_confirmation_no();

            // Stop the vehicle position service, then start it up again. This
            // re-initializes it and starts it from the beginning.
            stopVehiclePositionService();
            startVehiclePositionService();
        }
    }

    public void onEventMainThread(
            UpdateActiveRideFromPushNotificationEvent updateActiveRideFromPushNotificationEvent) {

        // Handle the event.
        pushNotificationMetadata = updateActiveRideFromPushNotificationEvent
                .getMetadata();
        // Runs once per metadata value, because populateFromPushNotificationMetadata clears the
        // field after using it.
        populateFromPushNotificationMetadata();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration is paired with unregister in onPause. It happens before the service starts,
        // so no position event is delivered while unregistered.
        EventBus.getDefault().register(this);
        mapView.onResume();
        // Called on every resume. The listeners and initial camera are set only the first time a
        // map is obtained.
        setupGoogleMap();

        // Start the refreshing again.
        startVehiclePositionService();

        // Refresh the vehicle position if it exists.
        if (reservation != null && reservation.getLastVehiclePosition() != null) {
            // No animation here, so the camera jumps straight to the stored position when the
            // screen returns.
            updateVehiclePosition(reservation.getLastVehiclePosition(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
        mapView.onPause();
        // The service runs only while the fragment is resumed. onResume starts it again.
        stopVehiclePositionService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // MapView has no lifecycle of its own. Each fragment callback, including state saving and
        // low memory, is forwarded to it.
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        mapView.onLowMemory();
    }

    /**
     * Initializes the map without the use of the SupportMapFragment class.
     */
    private void setupGoogleMap() {
        // Check if we have received a map. If we load for the first time, we
        // must dynamically show our position.
        MapsInitializer.initialize(getActivity());
        // True only until the first non-null map. Later calls just refresh the field and skip the
        // one-time setup. MapsInitializer runs first so BitmapDescriptorFactory can be used for
        // marker icons.
        boolean setupMap = (map == null);
        map = mapView.getMap();
        if (map != null && setupMap) {
            // Enable my location and disable rotate gestures.
            map.setMyLocationEnabled(true);
            map.setOnMarkerClickListener(this);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.setInfoWindowAdapter(infoWindowAdapter);
            map.getUiSettings().setCompassEnabled(false);

            // With a confirmation number, the camera centres on the pickup only, and the vehicle
            // appears with the first position event. Otherwise the push metadata path fits both
            // points and starts the reservation download.
            if (!Utils.isEmpty(vendorConfirmationNumber)) {
                
                // If there is a vendor confirmation ID, just zoom to the pickup
                // position.
                LatLng pickupLatLng = new LatLng(reservation.getPickup()
                        .getLatitude(), reservation.getPickup().getLongitude());
                
                // Adjust the camera.
                GoogleMapCameraHelper.moveOrAnimateToPoint(getActivity(), map, 
                        pickupLatLng.latitude, pickupLatLng.longitude);
            } else {
                // Otherwise, attempt to zoom to the pickup and vehicle
                // locations.
                if (!Utils.isEmpty(pushNotificationMetadata)) {
                    // Runs only on first setup. Later metadata arrives through
                    // UpdateActiveRideFromPushNotificationEvent.
                    populateFromPushNotificationMetadata();
                }
            }
        }
    }

    /**
     * Takes the push notification metadata and converts it to a map, starts a
     * callback job for the reservation and zooms to the pickup and vehicle
     * locations from the metadata.
     */
    private void populateFromPushNotificationMetadata() {
        // Convert the metadata to a map.
        Map<String, String> receiptMetaDataMap = Utils
                .generateMapFromJson(pushNotificationMetadata);
        // Execute the job that downloads the reservation from the callback URI.
        SedanMagicPrestoApplication
                .getInstance()
                .getJobManager()
                .addJobInBackground(
                        new GetReservationCallbackJob(receiptMetaDataMap
                                .get("URI")));

        // Now zoom to the pickup and vehicle locations, if possible.
        updateMapFromMetadata();

        // Make sure we clear the meta data.
        pushNotificationMetadata = null;
    }

    /**
     * Tap the vehicle marker to display the active ride info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        
        // Show the info window if the vehicle position marker has been set.
        if ((vehiclePositionMarker != null)
                && !Utils.isEmpty(vendorConfirmationNumber)) {
            // Only the vehicle info window is shown, and only when a confirmation number is known.
            vehiclePositionMarker.showInfoWindow();
        }

        // Returning true consumes the click, so the map's default of centring on the tapped marker
        // and opening its window does not run.
        return true;
    }

    /**
     * Updates map from the push notification metadata, which contains the
     * pickup and vehicle locations.
     */
    private void updateMapFromMetadata() {
        // Does nothing when metadata is null. It expects the keys p_lat, p_long, v_lat and v_long.
        // A missing key reaches parseDouble as null and throws, and non-numeric text throws
        // NumberFormatException.
        if (pushNotificationMetadata != null) {
            // Create a map from the metadata JSON.
            Map<String, String> receiptMetaDataMap = Utils
                    .generateMapFromJson(pushNotificationMetadata);

            // Extract the locations for the pickup and vehicle.
            double pickupLat = Double.parseDouble(receiptMetaDataMap
                    .get("p_lat"));
            double pickupLong = Double.parseDouble(receiptMetaDataMap
                    .get("p_long"));
            double vehicleLat = Double.parseDouble(receiptMetaDataMap
                    .get("v_lat"));
            double vehicleLong = Double.parseDouble(receiptMetaDataMap
                    .get("v_long"));
            
            // Update the map.
            updateMap(pickupLat, pickupLong, vehicleLat, vehicleLong, false);
        }
    }

    /**
     * Updates the map, with animation zoom on.
     * 
     * @param pickupLatitude
     *            The latitude of the pick up position.
     * @param pickupLongitude
     *            The longitude of the pickup position.
     * @param vehicleLatitude
     *            The latitude of the vehicle position.
     * @param vehicleLongitude
     *            The longitude of the vehicle position.
     */
    private void updateMap(double pickupLatitude, double pickupLongitude,
            double vehicleLatitude, double vehicleLongitude) {
        // Same as the five-argument form, with animation requested.
        updateMap(pickupLatitude, pickupLongitude, vehicleLatitude,
                vehicleLongitude, true);
    }

    /**
     * Updates the map.
     * 
     * @param pickupLatitude
     *            The latitude of the pick up position.
     * @param pickupLongitude
     *            The longitude of the pickup position.
     * @param vehicleLatitude
     *            The latitude of the vehicle position.
     * @param vehicleLongitude
     *            The longitude of the vehicle position.
     * @param animateZoom
     *            Animates the zoom if the bounds has actually changed.
     */
    private void updateMap(double pickupLatitude, double pickupLongitude,
            double vehicleLatitude, double vehicleLongitude, boolean animateZoom) {
        // Does nothing until the map exists, and lastBounds is left unchanged in that case.
        if (map != null) {
            // Create a latlng bounds so we can show the pickup and vehicle
            // position within that area.
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();

            LatLng pickupLocation = new LatLng(pickupLatitude, pickupLongitude);
            // Bounds built from two points. If pickup and vehicle coincide, the bounds shrink to
            // that single point.
            bounds.include(pickupLocation);

            LatLng vehicleLocation = new LatLng(vehicleLatitude,
                    vehicleLongitude);
            bounds.include(vehicleLocation);

            // Set up the pickup position. If the pickup marker is not set yet,
            // add it to the map.
            if (pickupMarker == null) {
                // Markers are created once, then only moved, so repeated updates never stack pins.
                pickupMarker = map.addMarker(new MarkerOptions()
                        .position(pickupLocation).icon(
                                BitmapDescriptorFactory
                                        .fromResource(R.drawable.location_pin_pickup)));
            } else {
                pickupMarker.setPosition(pickupLocation);
            }

            // Set up the current position. If the vehicle position marker is
            // not set yet, add it to the map.
            if (vehiclePositionMarker == null) {
                vehiclePositionMarker = map.addMarker(new MarkerOptions()
                        .position(vehicleLocation).icon(
                                BitmapDescriptorFactory
                                        .fromResource(R.drawable.map_car)));
            } else {
                vehiclePositionMarker.setPosition(vehicleLocation);
            }

            // Compare the current bounds with the last bounds. Only update them
            // if there was an actual change in position.
            final LatLngBounds currentBounds = bounds.build();
            // The camera moves only if some corner changed, as judged by Utils.doubleEqual. For
            // example, a vehicle standing still between updates leaves the camera where the user
            // put it. lastBounds is replaced on every call, whether or not the camera moved.
            if (lastBounds == null
                    || !Utils.doubleEqual(currentBounds.northeast.latitude,
                            lastBounds.northeast.latitude)
                    || !Utils.doubleEqual(currentBounds.northeast.longitude,
                            lastBounds.northeast.longitude)
                    || !Utils.doubleEqual(currentBounds.southwest.latitude,
                            lastBounds.southwest.latitude)
                    || !Utils.doubleEqual(currentBounds.southwest.longitude,
                            lastBounds.southwest.longitude)) {
                
                // Adjust the camera.
                if (animateZoom) {
                    // Animation is only requested. GoogleMapCameraHelper decides between moving
                    // and animating.
                    GoogleMapCameraHelper.moveOrAnimateToBounds(getActivity(), map, currentBounds);
                } else {
                    GoogleMapCameraHelper.moveToBounds(getActivity(), map, currentBounds);
                }
            }

            // Store the current bounds as the last.
            lastBounds = currentBounds;
        }
    }

    /**
     * Start vehicle position service.
     */
    private void startVehiclePositionService() {
        // Start the service.
        if (!Utils.isEmpty(vendorConfirmationNumber)) {
            // The intent is kept so stopVehiclePositionService can stop the same service. The ride
            // is passed as the "ride_id" extra.
            vehiclePositionServiceIntent = new Intent(getActivity(),
                    VehiclePositionService.class);
            Bundle bundle = new Bundle();
            bundle.putString("ride_id", vendorConfirmationNumber);
            vehiclePositionServiceIntent.putExtras(bundle);
            VehiclePositionService.setEnabled(true);
            getActivity().startService(vehiclePositionServiceIntent);
        }
    }

    /**
     * Stops the vehicle position service.
     */
    private void stopVehiclePositionService() {
        // Stop any past running service.
        if (vehiclePositionServiceIntent != null) {
            // The service's static enabled flag is cleared before stopping. Nulling the intent
            // makes a second stop call a no-op.
            VehiclePositionService.setEnabled(false);
            getActivity().stopService(vehiclePositionServiceIntent);
            vehiclePositionServiceIntent = null;
        }
    }
}
