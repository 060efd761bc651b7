/*
 * Lets the user choose a pickup or dropoff location for the active reservation by panning a map.
 * After the camera settles, the map center is reverse-geocoded on a background task, and the
 * result becomes the selected location shown in the center marker's info window. A collapsible
 * search field in the action bar shows a list with the current or selected location and recent
 * locations, filtered as the user types; keyboard search and voice input feed the same search
 * path. Tapping the info window or a list row commits the choice through selectLocation. That
 * method may first ask for a street number within an address range, then writes the location into
 * the reservation, sets a result code and finishes. Flags such as touchedUp, useCurrentLocation,
 * searchMode and keyboardShowing coordinate the map callbacks, async tasks and list.
 */
package com.drabevia.android.sedanmagicpresto.view.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnActionExpandListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.adapter.AutocompleteListItem;
import com.drabevia.android.sedanmagicpresto.adapter.HeaderItem;
import com.drabevia.android.sedanmagicpresto.adapter.LocationAdapter;
import com.drabevia.android.sedanmagicpresto.adapter.LocationItem;
import com.drabevia.android.sedanmagicpresto.dialog.SmpAlertDialog;
import com.drabevia.android.sedanmagicpresto.interfaces.Item;
import com.drabevia.android.sedanmagicpresto.interfaces.MapViewAddressChangeListener;
import com.drabevia.android.sedanmagicpresto.model.AutocompleteLocation;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogHelper;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.Constants;
import com.drabevia.android.sedanmagicpresto.util.GoogleMapCameraHelper;
import com.drabevia.android.sedanmagicpresto.util.LocationHelper;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;
import com.drabevia.android.sedanmagicpresto.view.maps.SelectLocationWindowAdapter;
import com.drabevia.android.sedanmagicpresto.view.maps.TouchableWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the listener for map touches, list clicks, editor actions, camera changes,
 * marker clicks and info window clicks, so every event updates this one instance's fields on the
 * main thread.
 */
public class SelectLocationActivity extends EditableReservationActivity implements
        MapViewAddressChangeListener, AdapterView.OnItemClickListener,
        OnEditorActionListener, OnCameraChangeListener, OnMarkerClickListener,
        OnInfoWindowClickListener {

    /**
     * Tag for the verbose log lines written in onCameraChange and checkLocationDisabled.
     */
    private static final String TAG = SelectLocationActivity.class
            .getCanonicalName();

    /**
     * Last-resort coordinates for setMapLocation, used when neither the reservation nor
     * LocationHelper supplies a position.
     */
    private static final double DEFAULT_LATITUDE = 40.7056308;

    private static final double DEFAULT_LONGITUDE = -73.9780035;

    /**
     * Distance in meters; mapCenterChanged treats a map center within this radius of
     * currentLocation as the current location.
     */
    private final float CURRENT_LOCATION_RADIUS = 50;

    /**
     * Meters; getMoveThreshold uses it to convert between a pixel threshold and world pixel
     * widths, and the value cancels out of its final result.
     */
    private final int EARTH_DIAMETER = 12756200; // in meters

    /**
     * Request code for the speech recognizer started from the voice button; onActivityResult
     * matches on it.
     */
    private final int REQUEST_CODE = 1001;

    /**
     * Read from the "address_type" extra, defaulting to pickup. It picks the title, which
     * reservation field is read and written, and which result code is set.
     */
    private int addressType;
    
    /**
     * Set on every marker click; mapCenterChanged clears it before deciding whether to show the
     * info window.
     */
    private boolean markerClick;

    /**
     * Last camera position handled by onCameraChange while touchedUp was true; it is used to skip
     * geocoding for moves of one meter or less.
     */
    private CameraPosition prevPosition;

    /**
     * Kept in step by showSoftKeyboard and hideSoftKeyboard so mapMoved only hides the keyboard
     * when it is up.
     */
    private boolean keyboardShowing;

    /**
     * Marker with a transparent icon that is kept at the map center. It exists to carry the info
     * window that shows the selected address, and a click on that window commits the selection.
     */
    private Marker centerAddressMarker;

    /**
     * Geocoded start position from decodeLocation. It provides the "Current Location" list row and
     * the reference point for the CURRENT_LOCATION_RADIUS check.
     */
    private SmpLocation currentLocation;

    /**
     * Latest geocoded map center, or the location chosen from the list. Outside code reads it
     * through getSelectedLocation and getLocationForMarker.
     */
    private SmpLocation selectedLocation;

    private MapFragment mapFragment;

    private GoogleMap gooMap;

    private EditText currentSearchView;

    private MenuItem currentSearchActionItem;

    private SelectLocationWindowAdapter infoWindowAdapter;

    private RelativeLayout mapContainer;

    private ImageView centerMapPin;

    private View googleFooter;

    private Geocoder geocoder;

    /**
     * True when the map center counts as the current location. It decides which location heads the
     * list and which one getLocations uses.
     */
    private boolean useCurrentLocation;

    /**
     * Measured in onPrepareOptionsMenu and used to pad the map and push the map container below
     * the overlaid action bar.
     */
    int actionBarHeight;

    /**
     * Set once a typed or spoken search runs; after that, getLocations no longer reopens the
     * recents list.
     */
    private boolean searchMode;

    private ListView recentsList;

    private ImageView recentsAndFavoritesSpinner;

    private TextViewPlus noGpsMessageTextView;

    /**
     * Zoom level captured when the start location is decoded; getMoveThreshold scales its
     * threshold relative to this zoom.
     */
    private float originalZoomLevel = 15;

    /**
     * Camera position at the previous mapMoved call, or after decodeLocation; mapMoved measures
     * drag distance from it.
     */
    private CameraPosition lastMovePosition;

    /**
     * Name to put on the next geocoded map center, so a chosen place keeps its name instead of the
     * bare street address. mapCenterChanged uses it once and then clears it.
     */
    private String selectedPoiName;

	/**
	 * View around the map whose init call hands it this activity, which implements the
	 * MapViewAddressChangeListener touch callbacks.
	 */
	private TouchableWrapper wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay feature must be requested before setContentView. Because the map then lies
        // under the action bar, onPrepareOptionsMenu offsets it by the bar's height.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_select_address);

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(
                R.id.mapFragment);

        infoWindowAdapter = new SelectLocationWindowAdapter(this);

        geocoder = new Geocoder(this, Locale.getDefault());
        currentLocation = new SmpLocation();

        keyboardShowing = false;
        useCurrentLocation = true;

        Intent intent = getIntent();
        addressType = intent.getIntExtra("address_type", Constants.ADDRESS_TYPE_PICKUP);
        isReservationEdit = intent.getBooleanExtra("edit_ride", false);
        
        wrapper = (TouchableWrapper) findViewById(R.id.pickupWrapper);
        wrapper.init(this);

        centerMapPin = (ImageView) findViewById(R.id.center_map_pin);
        // Shifts the drawn pin right by one drawable width and up by one drawable height through a
        // negative top padding, relative to its layout position.
        centerMapPin.setPadding(centerMapPin.getDrawable().getIntrinsicWidth(),
                -centerMapPin.getDrawable().getIntrinsicHeight(), 0, 0);
        
        mapContainer = (RelativeLayout) findViewById(R.id.select_address_map_container);
        recentsAndFavoritesSpinner = (ImageView) findViewById(R.id.select_address_recents_and_favorites_spinner);
        noGpsMessageTextView = (TextViewPlus) findViewById(R.id.no_gps);
        recentsList = (ListView) findViewById(R.id.recents_list);
        recentsList.setOnItemClickListener(this);

        // Runs last because it needs mapFragment, found above.
        setupGoogleMap();
    }       
        
    private void setupGoogleMap() {
        // getDimension returns the resource in pixels; getMoveThreshold scales this value by zoom.
        mMoveThreshold = getResources()
                .getDimension(R.dimen.move_threshold);
    	// The maps library must be initialized before BitmapDescriptorFactory is used for the
    	// marker icon below.
    	MapsInitializer.initialize(this);
        // Captured before reassignment so that listeners and the center marker are only set up the
        // first time a map is obtained.
        boolean isNewMap = gooMap == null;
        gooMap = mapFragment.getMap();
        if (gooMap != null && isNewMap) {
            gooMap.setMyLocationEnabled(true);
            gooMap.setOnCameraChangeListener(this);
            gooMap.setOnInfoWindowClickListener(this);
            gooMap.setOnMarkerClickListener(this);
            gooMap.getUiSettings().setRotateGesturesEnabled(false);
            gooMap.setInfoWindowAdapter(infoWindowAdapter);
            gooMap.getUiSettings().setCompassEnabled(false);

            // The icon is transparent because the separate centerMapPin image draws the visible
            // pin; this marker only anchors the info window at the camera target.
            centerAddressMarker = gooMap
                    .addMarker(new MarkerOptions()
                            .position(gooMap.getCameraPosition().target)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.transparent_marker)));
        }
    } 

	@Override
    public void onResume() {
        super.onResume();

        // Besides the title, this reads the saved location's name into selectedPoiName, so the
        // first geocoded center after resume is labelled with it.
        if (addressType == Constants.ADDRESS_TYPE_PICKUP) {
            setupActionBar(getString(R.string.select_address_pickup_title));
            if (getActiveReservation().getPickup() != null) {
                selectedPoiName = getActiveReservation().getPickup().getName();
            }
        } else if (addressType == Constants.ADDRESS_TYPE_DROPOFF) {
            setupActionBar(getString(R.string.select_address_dropoff_title));
            if (getActiveReservation().getDropoff() != null) {
                selectedPoiName = getActiveReservation().getDropoff().getName();
            }
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Re-centers the map on every resume, not only on first creation.
        setMapLocation();
    }

    /**
     * Picks the start point in priority order: the reservation's location if Utils.isValidLocation
     * accepts it, then the last known device location, then the fixed defaults.
     */
    private void setMapLocation() {
        SmpLocation activeLocation;
        if (addressType == Constants.ADDRESS_TYPE_PICKUP) {
            activeLocation = getActiveReservation().getPickup();
        } else {
            activeLocation = getActiveReservation().getDropoff();
        }
        Double latitude = null;
        Double longitude = null;

         if (activeLocation != null
                && Utils.isValidLocation(activeLocation.getLatitude(),
                        activeLocation.getLongitude())) {
            // First use the selected location
            latitude = activeLocation.getLatitude();
            longitude = activeLocation.getLongitude();
        } else {
            // Use the current lat/long if it exists
            Location loc = LocationHelper.getInstance().getLastLocation();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            } else {
                // If all else fails set the default to New York
                latitude = DEFAULT_LATITUDE;
                longitude = DEFAULT_LONGITUDE;
            }
        }

        // A coordinate that is null or exactly 0.0 counts as missing, and no decode happens.
        if (!Utils.checkIfNullOrZero(latitude)
                && !Utils.checkIfNullOrZero(longitude)) {
        	decodeLocation(latitude, longitude);
        }
    }

	private void decodeLocation(final Double latitude,
			final Double longitude) {
		// Makes onCameraChange ignore the programmatic camera move below; onPostExecute sets the
		// flag back to true.
		touchedUp = false;
		GoogleMapCameraHelper.moveOrAnimateToPoint(this, gooMap,
		        latitude, longitude);
		// Geocoder lookups block, so they run on a background thread, and the result is applied on
		// the main thread in onPostExecute.
		new AsyncTask<Void, Void, Address>() {
		    
		    @Override
		    protected Address doInBackground(Void... params) {
		        return Utils.addressFromPoint(new LatLng(
		                latitude, longitude), geocoder);
		    }
		    
		    @Override
		    protected void onPostExecute(Address address) {
		        
		        touchedUp = true;
		        
		        SmpLocation marker = new SmpLocation(address);
		        // Re-anchors the center marker to wherever the camera is when geocoding finishes.
		        centerAddressMarker.setPosition(gooMap.getCameraPosition().target);
		        
                // These become the baselines for mapMoved's drag distance and getMoveThreshold's
                // zoom scaling.
                lastMovePosition = gooMap.getCameraPosition();
                originalZoomLevel = gooMap.getCameraPosition().zoom;
                
		        useCurrentLocation = true;
		        // Both fields now refer to the same object, so an edit made through one field is
		        // seen through the other.
		        currentLocation = selectedLocation = marker;
		        // An adapter that already exists gets the new reference location so its rows can
		        // refresh.
		        if (recentsList != null) {
                    LocationAdapter adapter = getLocationAdapter(recentsList.getAdapter());
                    if (adapter != null) {
                        adapter.setLocation(selectedLocation);
                        adapter.notifyDataSetChanged();
                    }
                }
		        
		        // With no recent locations stored, this builds an empty-list adapter anchored on
		        // the decoded point.
		        if (AppState.getInstance().getRecentLocations().isEmpty()) {
	                getLocations(marker.getLatitude(), marker.getLongitude());
		        }
		    }
		}.execute(null, null, null);
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Adjusts a menu item in the superclass menu setup.
        setHackModeMenuItemVisibilty(menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        if (null == searchItem) {
            // Returning false keeps the menu from being shown.
            return false;
        }

        searchItem.setActionView(R.layout.collapsible_search);
        final View actionView = searchItem.getActionView();
        final EditText searchView = (EditText) actionView
                .findViewById(R.id.ab_Search);
        
        // With no usable GPS fix, the search opens at once. The expand listener is only attached
        // further down, so this expansion does not itself call showRecentsList.
        if (shouldShowNoGpsMessage()) {
            searchItem.expandActionView();
        }

        // Stored for later use by mapMoved, hideRecentsList, onItemClick and onActivityResult.
        currentSearchView = searchView;

        // Expanding the search field shows the recents list and collapsing it hides the list;
        // returning true lets each change go ahead.
        searchItem.setOnActionExpandListener(new OnActionExpandListener() {
            
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                showRecentsList();
                return true;
            }
            
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                hideRecentsList();
                return true;
            }
        });

        View voiceButton = actionView.findViewById(R.id.voice_image);
        voiceButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts free-form speech recognition; the spoken text comes back in
                // onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(
                        RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        getClass().getPackage().getName());
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                try {
                    startActivityForResult(intent, REQUEST_CODE);
                    searchView.setText("");
                } catch (ActivityNotFoundException a) {
                    Toast t = Toast.makeText(getApplicationContext(),
                            "Your device doesn't support Speech to Text",
                            Toast.LENGTH_SHORT);
                    t.show();
                }
            }
        });

        // Only the icon's intrinsic width is used, to size the tap area at the right edge of the
        // field.
        final Drawable cancelIcon = getResources().getDrawable(
                R.drawable.cancel_white);

        searchView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A lift inside the icon strip counts as a cancel tap. For example, with width
                // 400, right padding 10 and icon width 40, any x above 350 qualifies.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && event.getX() > searchView.getWidth()
                                - searchView.getPaddingRight()
                                - cancelIcon.getIntrinsicWidth()) {
                    // User touched the cancelIcon, so clear the text
                    if (searchView.getText() != null
                            && searchView.getText().length() > 0) {
                        // The first cancel tap clears the text; a tap on an already empty field
                        // hides the keyboard and collapses the search.
                        searchView.setText("");
                    } else {
                        // This will handle cleaning up the keyboard
                        hideSoftKeyboard(searchView);
                        searchItem.collapseActionView();
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Each keystroke filters the list adapter, unwrapped from a HeaderViewListAdapter
                // if needed; with no LocationAdapter present nothing is filtered.
                LocationAdapter adapter = getLocationAdapter(recentsList
                        .getAdapter());
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The search key and Enter go to onEditorAction.
        searchView.setOnEditorActionListener(this);

        currentSearchActionItem = searchItem;
        return true;

    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        
        // Before layout the bar height is 0, so no offset is applied yet. With a height of 112,
        // the map padding becomes left 50, top 112, right 0 and bottom 112.
        actionBarHeight = getActionBar().getHeight();
        if (gooMap != null) {
        	gooMap.setPadding(50,(int)(actionBarHeight*1.0 ),0,actionBarHeight);
        }
        RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) mapContainer
                .getLayoutParams();
        // Pushes the map container down by the bar height so it starts below the overlaid action
        // bar.
        headParams.setMargins(0, actionBarHeight, 0, 0);
        mapContainer.setLayoutParams(headParams);
        
        return true;
    }

    public SmpLocation getSelectedLocation() {
        return selectedLocation;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up/Home closes the screen without setting a result or changing the reservation.
                this.finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
	public void onInfoWindowClick(Marker marker) {
        // Finishes only when selectLocation commits. If a range prompt opens instead, the dialog's
        // Continue button finishes later.
        if (selectedLocation != null && selectLocation(selectedLocation)) {
            finish();
        }
    }

    /**
     * 
     * @param loc the location to select
     * @return true if the address was selected
     */
    private boolean selectLocation(SmpLocation loc) {
        boolean result = false;
        // Returns false while the prompt is open; the prompt's Continue handler calls back in with
        // the street number filled in.
        if (loc.shouldShowRangePrompt()) {
            showRangePrompt(loc);
        } else if (loc.isValid()) {
            // A known airport name is swapped for a copy of its canonical entry before being stored.
            SmpLocation airport = SmpLocation.AIRPORT_MAP.get(loc.getName());
            if (airport != null) {
                // The JSON round trip gives selectedLocation its own object, so later edits leave
                // the shared AIRPORT_MAP entry as it was.
                selectedLocation = new Gson().fromJson(new Gson().toJson(airport), SmpLocation.class);
            } else {
                selectedLocation = loc;
            }
            
            // Stores the location in the reservation field that matches addressType and sets the
            // matching result code. Any other addressType stores nothing but still returns true.
            if (addressType == Constants.ADDRESS_TYPE_PICKUP) {
                getActiveReservation().setPickup(selectedLocation);
                setResult(Constants.RESULT_CODE_PICKUP_SET);
            } else if (addressType == Constants.ADDRESS_TYPE_DROPOFF) {
                getActiveReservation().setDropoff(selectedLocation);
                setResult(Constants.RESULT_CODE_DROPOFF_SET);
            }
            result = true;
        }
        return result;
    }

    public SmpLocation getLocationForMarker() {
        // Works on selectedLocation itself, not a copy, so the normalization below is kept in the
        // field.
        SmpLocation loc = selectedLocation;
        if (loc != null && loc.getName() != null) {
            // Line1, city and zip are dereferenced without null checks here, so they must be set
            // whenever the name is. Only a matching city and zip code rewrite line1, coordinates
            // and name to fixed values.
            if (loc.getName().equals("Los Angeles International Airport")
                    || loc.getLine1().contains(
                            "Los Angeles International Airport")
                    || loc.getLine1().contains("World Way")) {
                if (loc.getCity().equals("Los Angeles") && loc.getZip_code().equals("90045")) {                
                    loc.setLine1("1 World Way");
                    loc.setLatitude(33.9446);
                    loc.setLongitude(-118.408);
                    loc.setName("Los Angeles International Airport");
                }
            }
        }
        
        return loc;
    }
    
    @Override
    public boolean onMarkerClick(Marker m) {

    	// mapCenterChanged clears this flag again on the next geocoded center.
    	markerClick = true;
    	
        // For the center marker, returning false keeps the map's default click behavior; clicks on
        // any other marker are consumed by returning true.
        if (centerAddressMarker.equals(m)) {

            centerAddressMarker.showInfoWindow();
            return false;
        }

        return true;
    }
    
    
    private void handleAutoCompleteListAdapterClick(AutocompleteLocation acl) {
        currentSearchView.setText("");
        // Collapsing the search fires the collapse listener, which hides the recents list before
        // the detail lookup starts.
        currentSearchActionItem.collapseActionView();
        new HandleAutoCompleteListAdapterClickTask().execute(acl);
    }

    /**
     * Shows a dialog asking for a street number when line1 starts with a range. For example,
     * "120-130 Main St" gives start "120" and end "130". A Queens range such as "31-10-31-20 Main
     * St" must have exactly three dashes in line1; the second dash splits it into "31-10" and
     * "31-20".
     */
    private void showRangePrompt(final SmpLocation location) {
        String title = getString(R.string.address_not_confirmed);
        String msg = getString(R.string.select_street_number);
        
        SmpAlertDialog dialog = new SmpAlertDialog(this, title, null);
        String startAddress = null;
        String endAddress = null;
        final boolean isQueensAddress = location.isInQueens();
        final String line1 = location.getLine1();
        // With no space, or a space at position 0, there is no street number to split and no
        // dialog appears.
        final int sp = line1.indexOf(" ");
        if (sp > 0) {
            String streetNumber = line1.substring(0, sp);
            // Detect if the address has a "-" in it for queens dashed
            // addresses.
            ArrayList<Integer> dashIndexes = new ArrayList<Integer>();
            // Dash positions are counted across the whole of line1 but used as indexes into
            // streetNumber, so a range is expected only in the leading token.
            for (int i = 0; i < line1.length(); i++) {
                if (line1.charAt(i) == '-') {
                    dashIndexes.add(i);
                }
            }
            
            // a valid queens range has exactly three dashes
            if (dashIndexes.size() > 0 && (!isQueensAddress || dashIndexes.size() == 3)) {
                int dash;
                if (isQueensAddress) {
                    dash = dashIndexes.get(1);
                } else {
                    dash = dashIndexes.get(0);
                }

                startAddress = streetNumber.substring(0, dash);
                endAddress = streetNumber.substring(dash+1);
            }
            
            // With no range found, nothing is shown and the location stays unselected.
            if (startAddress != null) {
                LinearLayout promptLayout = new LinearLayout(this);
                promptLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText input = new EditText(this); 
                
                if (isQueensAddress) {
                    
                    // Drops every typed character that is not a digit or a dash, so "31a-1"
                    // becomes "31-1".
                    InputFilter filter = new InputFilter() { 
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
                            String retVal = "";
                            //only allow digits and dashes
                            for(int i = start; i < end; i++ ) {
                                if(Character.isDigit(source.charAt(i)) || source.charAt(i) == '-') {
                                    retVal += source.charAt(i);
                                }
                            }
                            return retVal;
                        } 
                    }; 
                    input.setFilters(new InputFilter[]{filter}); 
                    // The phone keypad lets the user type the dash that a Queens number needs.
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    
                } else {
                    input.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                
                TextView tv = new TextView(this);
                // The message names both ends of the range, for example "... 120 and 130".
                AlertDialogHelper.styleDialog(tv, msg + "\n" + startAddress + " and " + endAddress);
                promptLayout.addView(tv);
                promptLayout.addView(input);
                dialog.setView(promptLayout);

                final String start = startAddress;
                final String end = endAddress;
                dialog.setButton(Dialog.BUTTON_POSITIVE, getString(R.string.continue_string),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Empty input commits nothing; the dialog is just closed below.
                                if (input.getText().length() > 0) {
                                    String value = input.getText().toString();
                                    String finalStart = start;
                                    //non queens should be digits only, queens should be of format int-int
                                    boolean isValid = value != null && ((!isQueensAddress && value.matches("^[0-9]*$")) || (isQueensAddress && value.matches("^[0-9]+(-[0-9]+)$")));

                                    // Pads the start's second part with zeros to the end's second
                                    // part length so both compare at the same width. For example,
                                    // start "31-5" with end "31-20" becomes "31-05".
                                    if (isQueensAddress && start.length() != end.length()) {
                                        String[] splitStart = finalStart.split("-");
                                        String[] splitEnd = end.split("-");
                                        finalStart = splitStart[0] + "-";
                                        int leadingZeros = splitEnd[1].length()
                                                - splitStart[1].length();
                                        for (int i = 0; i < leadingZeros; i++) {
                                            finalStart += "0";
                                        }
                                        finalStart += splitStart[1];
                                    }

                                    // These are String comparisons, checked character by
                                    // character. For example, "125" passes because it sorts at or
                                    // after "120" and at or before "130".
                                    if (isValid && value.compareTo(finalStart) >= 0
                                            && value.compareTo(end) <= 0) {
                                        // Replaces the street number before the first space with
                                        // the entered value and keeps the rest of line1.
                                        location.setLine1(value + " " + line1.substring(sp + 1));
                                        location.setInternationalStreetNumber(value + "");
                                        // Runs the selection again on the edited location and
                                        // finishes the screen if it commits.
                                        if (selectLocation(location)) {
                                            finish();
                                        }
                                    } else {
                                        Toast.makeText(SelectLocationActivity.this,
                                                getString(R.string.range_error), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                                
                                // Both buttons hide the keyboard and tell AlertDialogManager that
                                // the dialog is done, so the manager's dialog bookkeeping stays in
                                // step.
                                hideSoftKeyboard(input);
                                AlertDialogManager.getInstance().finishInProgressDialog();
                            }
                        });

                dialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Canceled.
                                hideSoftKeyboard(input);
                                AlertDialogManager.getInstance().finishInProgressDialog();
                            }
                        });

                // The keyboard is requested after the dialog is shown so the number field can take
                // input straight away.
                AlertDialogManager.getInstance().showAlertDialog(dialog);
                showSoftKeyboard(input);
            }
        }
    }

    private void showAddressErrorToast() {
        Toast.makeText(this, getString(R.string.intersection_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * keyboardShowing mirrors the request made here, not the keyboard's real state.
     */
    protected void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        keyboardShowing = false;
    }

    protected void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        keyboardShowing = true;
    }
    
    /**
     * The result works out to mMoveThreshold × 2^(originalZoomLevel − zoom) and is compared
     * against meters. For example, with a threshold of 20, zooming in from 15 to 16 gives 10, and
     * zooming out to 14 gives 40.
     */
    private int getMoveThreshold() {
        
        float orig_zoom = originalZoomLevel;
        float zoom = gooMap.getCameraPosition().zoom;
        
        // Map tiles are 256 pixels, so the world is 256·2^zoom pixels wide. From zoom 23 up this
        // exceeds the int range, and the cast yields Integer.MAX_VALUE.
        int orig_pixel_distance = (int) (256 * Math.pow(2, orig_zoom));
        int curr_pixel_distance = (int) (256 * Math.pow(2, zoom));
        double move_pixels = 1.0 * mMoveThreshold / EARTH_DIAMETER * orig_pixel_distance;
        return (int) (move_pixels / curr_pixel_distance * EARTH_DIAMETER);
    }
    
    /**
     * False while a finger is on the map or a decodeLocation move is pending; onCameraChange
     * ignores camera changes while it is false.
     */
    private boolean touchedUp = true;
    private float mMoveThreshold;
    
	@Override
	public void mapTouchedUp() {
		touchedUp = true;
	}
    
    @Override
    public void mapTouched() {
    	touchedUp = false;
    }

    /**
     * Any map drag closes the search UI and the keyboard. The recents list is only hidden when a
     * last location is known, so users without a fix keep it.
     */
    @Override
    public void mapMoved() {
        if (currentSearchActionItem != null && currentSearchActionItem.isActionViewExpanded()) {
            currentSearchActionItem.collapseActionView();
        }
        if (keyboardShowing) {
            hideSoftKeyboard(currentSearchView);
        }
        if (recentsList.getVisibility() == View.VISIBLE
                && LocationHelper.getInstance().getLastLocation() != null) {
            hideRecentsList();
        }

        // Hides the info window once the center has moved further in meters than the zoom-scaled
        // threshold.
        if (lastMovePosition != null) {
            float[] results = new float[1];
            CameraPosition curr = gooMap.getCameraPosition();
            Location.distanceBetween(lastMovePosition.target.latitude,
                    lastMovePosition.target.longitude, curr.target.latitude,
                    curr.target.longitude, results);
            if (results[0] > getMoveThreshold()) {
                centerAddressMarker.hideInfoWindow();
            }
        }
        // Updated on every call, so each check measures one step of the drag rather than the
        // distance from where the gesture began.
        lastMovePosition = gooMap.getCameraPosition();
    }

    /**
     * Turns a geocoded map center into the selected location. It applies a pending POI name once
     * and swaps known airports for their AIRPORT_MAP entry.
     */
    public void mapCenterChanged(Address address) {
        SmpLocation location = new SmpLocation(address);
        if (!Utils.isEmpty(selectedPoiName)) {
            location.setName(selectedPoiName);
            selectedPoiName = null;
        }
        
        if (location.isAddressTypeAirport()) {
            SmpLocation airport = SmpLocation.AIRPORT_MAP.get(location
                    .getName());
            if (airport != null) {
                // Here location refers to the shared map entry itself; selectLocation makes a
                // separate copy before storing it.
                location = airport;
            } else {
                // This is just here in case a new airport is shown
                location.setAddress_type("Airport");
            }
        }

        //take the center location and find the difference between the center and the current location 
        float[] results = new float[1];
        // Measures the center's distance from currentLocation to decide which of the two leads the
        // recents list.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                currentLocation.getLatitude(),
                currentLocation.getLongitude(), results);
        
        // within 50 meters of the current location counts as the current location
        if (results[0] <= CURRENT_LOCATION_RADIUS) {
            useCurrentLocation = true;
        } else {
            useCurrentLocation = false;
        }

        markerClick = false;
        
        results[0] = 0;
        if (selectedLocation != null) {
            Location.distanceBetween(location.getLatitude(),
                    location.getLongitude(), selectedLocation.getLatitude(),
                    selectedLocation.getLongitude(), results);
        }

        selectedLocation = location;
        
        if (!markerClick) {
        	centerAddressMarker.showInfoWindow();	
        }
    }

    /*
     * Handles cases where the user clicks on a location in the list
     */
    private void handleLocationItemClick(LocationAdapter adapter, int pos) {
        if (adapter.getItem(pos) instanceof AutocompleteListItem) {
            AutocompleteListItem aci = (AutocompleteListItem) adapter
                    .getItem(pos);
            handleAutoCompleteListAdapterClick(aci.aLoc);

        } else if (adapter.getItem(pos) instanceof LocationItem) {
            SmpLocation loc = ((LocationItem) adapter.getItem(pos))
                    .getLocation();
            String line1 = loc.getLine1();

            Map<String, String> attributes = new HashMap<String, String>();
            
            if (selectLocation(loc)) {
                // Desired location was selected. Finish this activity and return.
                finish();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        
        boolean result = true;
        // The keyboard's search action comes without a KeyEvent. Other actions without one return
        // false and fall through to default handling; of key events only ACTION_DOWN is handled.
        if (event == null && actionId != EditorInfo.IME_ACTION_SEARCH) {
            result = false;
        } else if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            // The search action, or Enter on key-down, submits the field's text.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                String address = Utils.checkEmpty(v.getText().toString());
                if (address.length() == 0) {
                    // An empty entry shows an alert and refreshes the no-GPS message, which stays
                    // hidden when the list adapter has more than one row. Focus returns to the
                    // field.
                    displayAlert(R.string.enter_valid_pickup_location);
                    setNoGpsMessageVisibility(shouldShowNoGpsMessage() && 
                            !(recentsList.getAdapter() != null && recentsList.getAdapter().getCount() > 1));
                    v.requestFocus();
                } else {
                    hideSoftKeyboard(v);
                    // Marks that a search is running, so getLocations stops reopening the recents
                    // list.
                    searchMode = true;
                    keyboardShowing = false;

                    searchForLocation(address, null);
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Without a reference location, it builds one from the last known device location. Geocode
     * formatting only runs when both coordinates are non-zero.
     */
    private void searchForLocation(String address, SmpLocation refLocation) {

        if (refLocation == null) {
            refLocation = new SmpLocation();
            Location lastLoc = LocationHelper.getInstance().getLastLocation();
            if (lastLoc != null) {
                double lat = lastLoc.getLatitude();
                double lon = lastLoc.getLongitude();
                refLocation.setLatitude(lat);
                refLocation.setLongitude(lon);
            }
        }
        
        if (!Utils.doubleEqual(refLocation.getLatitude(), 0.0)
                && !Utils.doubleEqual(refLocation.getLongitude(), 0.0)) {
            refLocation.getFormattedGeocode();                
        }
    }

    // Handles a click on a list item; hides the keyboard first.
    @Override
    public void onItemClick(AdapterView<?> lv, View v, int pos, long id) {
        hideSoftKeyboard(currentSearchView);

        // The list may wrap its LocationAdapter in a header adapter; getLocationAdapter unwraps
        // it.
        LocationAdapter adapter = getLocationAdapter(lv.getAdapter());
        if (adapter != null) {
            handleLocationItemClick(adapter, pos);
        }
    }

    /**
     * Returns the LocationAdapter directly or from inside a HeaderViewListAdapter, and null for
     * any other adapter.
     */
    private LocationAdapter getLocationAdapter(Adapter adapter) {
        LocationAdapter result = null;
        if (adapter instanceof HeaderViewListAdapter) {
            Adapter wAdapter = ((HeaderViewListAdapter) adapter)
                    .getWrappedAdapter();
            result = wAdapter instanceof LocationAdapter ? (LocationAdapter) wAdapter
                    : null;
        } else if (adapter instanceof LocationAdapter) {
            result = (LocationAdapter) adapter;
        }
        return result;
    }

    /**
     * Fetches the full details for an autocomplete choice off the main thread, then moves the map
     * to it on the main thread.
     */
    private class HandleAutoCompleteListAdapterClickTask extends
            AsyncTask<AutocompleteLocation, Integer, Long> {

        SmpLocation loc = null;

        @Override
        protected Long doInBackground(AutocompleteLocation... params) {
            // The result is kept in a field because onPostExecute needs the location, not the
            // unused Long.
            loc = Utils.getFullLocationDetails(params[0]);

            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);

            loc.getFormattedGeocode();

            centerAddressMarker.hideInfoWindow();
            // The next geocoded center, produced by the camera move below, will carry this place's
            // name.
            selectedPoiName = loc.getName();
            GoogleMapCameraHelper.moveOrAnimateToPoint(
                    SelectLocationActivity.this, gooMap, loc.getLatitude(),
                    loc.getLongitude());
            // Range addresses get the street-number prompt at once, without waiting for an info
            // window tap.
            if (loc.shouldShowRangePrompt()) {
                showRangePrompt(loc);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cp) {
        SmpLogger.v(TAG, "Current zoom level " + cp.zoom);
        
        // Skips changes made while the user's finger is down or while decodeLocation's move is in
        // progress; prevPosition is left as it was.
        if (!touchedUp) {
        	return;
        }
        
        float moveThresholdMeters = 1f;        
        float[] results = new float[1];
        if (prevPosition != null) {            
            Location.distanceBetween(prevPosition.target.latitude,
            		prevPosition.target.longitude, cp.target.latitude,
            		cp.target.longitude, results);
        }
        // The first change always geocodes; after that, only moves of more than one meter do,
        // which avoids repeat lookups for small drift.
        if (prevPosition == null || results[0] > moveThresholdMeters) {
            LatLng center = gooMap.getCameraPosition().target;
            centerAddressMarker.setPosition(center);
            new OnCameraChangeTask().execute(new LatLng[] {center});
        }
        prevPosition = cp;
    }

    private class OnCameraChangeTask extends
            AsyncTask<LatLng, Integer, Long> {

        /**
         * Holds the background lookup result for onPostExecute on the main thread.
         */
        Address address;

        @Override
        protected Long doInBackground(LatLng... params) {
            address = Utils.addressFromPoint(params[0], geocoder);
            return null;
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            
            mapCenterChanged(address);
        }
    }

    /**
     * True when there is no fix or when either coordinate of the fix is exactly 0.0.
     */
    private boolean shouldShowNoGpsMessage() {
        return LocationHelper.getInstance().getLastLocation() == null
                || Utils.doubleEqual(LocationHelper.getInstance()
                        .getLastLocation().getLatitude(), 0.0)
                || Utils.doubleEqual(LocationHelper.getInstance()
                        .getLastLocation().getLongitude(), 0.0);
    }

    /**
     * Shows the spinner with a looping rotation, or hides it and stops the animation.
     */
    private void setRecentsAndFavoritesSpinnerVisible(boolean isVisible) {
        if (isVisible) {
            recentsAndFavoritesSpinner.setVisibility(View.VISIBLE);
            Animation rotate = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_forever);
            recentsAndFavoritesSpinner.startAnimation(rotate);
        } else {
            recentsAndFavoritesSpinner.setVisibility(View.GONE);
            recentsAndFavoritesSpinner.clearAnimation();
        }
    }

    private void hideRecentsList() {
        // Clearing the text also fires the TextWatcher, which resets the list filter to empty.
        currentSearchView.setText("");
        recentsList.setVisibility(View.GONE);
        setRecentsAndFavoritesSpinnerVisible(false);
        // Once the list is gone, the no-GPS message appears again if there is still no usable fix.
        setNoGpsMessageVisibility(shouldShowNoGpsMessage());
    }

    /**
     * LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list; null or blank means no
     * provider is enabled.
     */
    protected boolean checkLocationDisabled() {
        String providers = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        SmpLogger.v(TAG, " Location providers: '" + providers + "'");
        return providers == null || providers.trim().length() == 0;
    }

    protected boolean checkGpsOnlyLocation() {
        String providers = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // True only when the provider list is exactly "gps", ignoring case.
        return providers != null && providers.trim().equalsIgnoreCase("gps");
    }

    private void setNoGpsMessageVisibility(boolean visible) {
        noGpsMessageTextView.setVisibility((visible ? View.VISIBLE
                : View.GONE));
        // Checks in order: location disabled, then GPS only, then a generic no-fix message.
        if (visible) {
            if (checkLocationDisabled()) {
                noGpsMessageTextView
                        .setText(getString(R.string.location_not_enabled));
            } else if (checkGpsOnlyLocation()) {
                noGpsMessageTextView
                        .setText(getString(R.string.only_gps_enabled));
            } else {
                noGpsMessageTextView
                        .setText(getString(R.string.select_pickup_no_gps));
            }
        }
    }

    private void getLocations() {

        // Try to get some more detail first from the selected location
        // Try the current location as backup
        SmpLocation loc;
        // Prefers the selected location only when it is away from the current location; otherwise
        // the current location is used.
        if ((selectedLocation != null) && !useCurrentLocation) {
            loc = selectedLocation;
        } else {
            loc = currentLocation;

        }

        // Coordinates that are missing or zero are replaced by the last known fix. Without one,
        // nothing is loaded.
        if (loc != null) {
            Location lastLoc = LocationHelper.getInstance().getLastLocation();

            // If they don't exist fill in with current location
            if (Utils.checkIfNullOrZero(loc.getLatitude())
                    || Utils.checkIfNullOrZero(loc.getLongitude())) {
                if (lastLoc != null) {
                    getLocations(lastLoc.getLatitude(), lastLoc.getLongitude());
                }

            } else {
                getLocations(loc.getLatitude(), loc.getLongitude());
            }
        }
    }

    /**
     * Only checks its arguments for null; the adapter is built around the selected or current
     * location chosen the same way as in getLocations().
     */
    private void getLocations(Double latitude, Double longitude) {
        if (latitude == null || longitude == null) {
            return;
        }

        SmpLocation loc;

        if ((selectedLocation != null) && !useCurrentLocation) {
            loc = selectedLocation;
        } else {
            loc = currentLocation;
        }

        // Fill in missing coordinates from the last known location
        Location lastLoc = LocationHelper.getInstance().getLastLocation();
        // Fills in missing coordinates on the chosen object itself. Because decodeLocation can
        // leave currentLocation and selectedLocation sharing one object, both can change.
        if (Utils.checkIfNullOrZero(loc.getLatitude())
                || Utils.checkIfNullOrZero(loc.getLongitude())) {
            if (lastLoc != null) {
                loc.setLatitude(lastLoc.getLatitude());
                loc.setLongitude(lastLoc.getLongitude());
            }
        }
        LocationAdapter adapter = new LocationAdapter(this,
                new ArrayList<Item>(), loc);
        recentsList.setAdapter(adapter);

        // If the list is open, no search has run and the field is empty, showRecentsList replaces
        // the empty adapter with real rows.
        if ((recentsList.getVisibility() == View.VISIBLE) && !searchMode
                && currentSearchView.getText().length() == 0) {
            showRecentsList();
        }

        if (noGpsMessageTextView.getVisibility() == View.VISIBLE) {
            setNoGpsMessageVisibility(false);
        }
    }

    /**
     * Builds the list: one lead row, then, if any recent locations exist, a header and at most the
     * first four of them.
     */
    private void showRecentsList() {
        recentsList.setVisibility(View.VISIBLE);
        
        /*
         * Display current location and recent locations. 
         */
        List<Item> items = new ArrayList<Item>();
        
        if (useCurrentLocation) {
            items.add(new LocationItem(currentLocation, "Current Location"));
        } else {
            items.add(new LocationItem(selectedLocation, "Selected Location"));
        }
        
        // Recent locations
        if (AppState.getInstance().getRecentLocations().size() > 0) {
            items.add(new HeaderItem(getString(R.string.recent_locations_header)));

            List<SmpLocation> recentLocations = AppState.getInstance().getRecentLocations();
            // This local variable hides the currentLocation field; it is the device's last fix,
            // used for distances on recent rows and set to 0 when there is no fix.
            Location currentLocation = LocationHelper.getInstance().getLastLocation();
            Double currentLat = currentLocation != null? currentLocation.getLatitude() : 0;
            Double currentLon = currentLocation != null ?currentLocation.getLongitude() : 0;
            
            for (int i = 0; i < 4; i++) {
                if (i < AppState.getInstance().getRecentLocations().size()) {

                    SmpLocation loc = recentLocations.get(i);
                    items.add(new LocationItem(loc, Utils.checkEmpty(loc.getName()), 
                            currentLat, currentLon));
                }
            }
        }

        // Only show the no GPS message when there are no recent locations
        setNoGpsMessageVisibility(shouldShowNoGpsMessage() && items.size() <= 1);
        recentsList.setAdapter(new LocationAdapter(this, items, selectedLocation));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> matches = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition match is used; an empty result list shows the same
                // alert as an empty typed search.
                if (matches.size() == 0) {
                    displayAlert(R.string.enter_valid_pickup_location);
                } else {
                    String address = matches.get(0);

                    hideSoftKeyboard(currentSearchView);
                    currentSearchView.setText(address);

                    searchMode = true;
                    keyboardShowing = false;

                    // Shows the superclass's progress dialog while the spoken address is searched.
                    showServerThinkingDialog();

                    searchForLocation(address, null);
                }
            }
        } else {
            // Any other request code is passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
