/*
 * Holds the in-memory session state: the signed-in user, the reservation being drafted and the one
 * being edited, ride history, booking criteria, recent locations and the current country code. It
 * uses the same shared-instance pattern as AppProperties, with the constructor registering itself.
 * init loads ride history and recent locations from the database, then queues background jobs that
 * refresh booking criteria and ride history. Whether the user counts as logged in depends on both
 * the user object and the password held by AppProperties, and logout clears both.
 */
package com.drabevia.android.sedanmagicpresto;

import com.drabevia.android.sedanmagicpresto.job.BookingCriterionJob;
import com.drabevia.android.sedanmagicpresto.job.RideHistoryJob;
import com.drabevia.android.sedanmagicpresto.model.BookingCriterion;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.ReservationHistory;
import com.drabevia.android.sedanmagicpresto.model.SmpLocation;
import com.drabevia.android.sedanmagicpresto.model.User;
import com.drabevia.android.sedanmagicpresto.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppState {
    private static AppState instance;
    private Reservation unbookedReservation = null;
    private Reservation editReservation = null;
    private User currentUser = null;
    private ReservationHistory reservationHistory = null;
    private List<BookingCriterion> bookingCriterionList;
    /**
     * Public and can be set directly; the getter replaces null with "US".
     */
    public String currentLocationCountryCode;

    /**
     * The list reference can be swapped for one loaded from the database, so callers keep a list
     * they fetched earlier will not see a later replacement.
     */
    private List<SmpLocation> recentLocations;

    public AppState() {
        this.bookingCriterionList = new ArrayList<BookingCriterion>();

        instance = this;
        recentLocations = new ArrayList<SmpLocation>();

        reservationHistory = new ReservationHistory();
    }

    public static AppState getInstance() {
        return instance == null ? new AppState() : instance;
    }

    public void init() {
        // Loads the history already held locally before the background job fetches a fresh one.
        getInstance().loadRideHistory();
        // A null result from the database clears the current list instead of storing null.
        setRecentLocations(SedanMagicPrestoApplication.getInstance().getDatabaseHelper().getAllLocations());

        // Check which booking criterion fields we must collect
        SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new BookingCriterionJob());

        // Load ride history
        SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new RideHistoryJob());
    }

    public boolean isUserLoggedIn() {
        // All three must hold: a user object, a non-empty stored password and an active flag on
        // the user.
        return this.currentUser != null
                && !Utils.isEmpty(AppProperties.getInstance().getPassword())
                && this.currentUser.getIs_active();
    }

    public Reservation getUnbookedReservation() {
        // Created lazily, so callers never get null. After setUnbookedReservation(null), the next
        // call starts a fresh empty reservation.
        if(this.unbookedReservation == null){
            this.unbookedReservation = new Reservation();
        }

        return this.unbookedReservation;
    }

    public void setUnbookedReservation(Reservation reservation) {
        unbookedReservation = reservation;
    }

    public User getCurrentUser() {
        // Loads the active user from the database on first use. On every call, the password from
        // secure preferences is copied onto the user object when one is stored.
        if (currentUser == null) {
            currentUser = SedanMagicPrestoApplication.getInstance().getDatabaseHelper().getActiveUser();
        }
        if (currentUser != null && !Utils.isEmpty(AppProperties.getInstance().getPassword())) {
            currentUser.setPassword(AppProperties.getInstance().getPassword());
        }
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
        // Persists the email as the active user, or clears it when the user is null.
        if (user != null) {
            AppProperties.getInstance().setActiveUserEmail(user.getEmail_address());
        } else {
            AppProperties.getInstance().setActiveUserEmail(null);
        }
    }

    public void addRecentLocation(SmpLocation location) {
        synchronized (this) {
            // Relies on SmpLocation.equals, so a location equal to one already present is skipped.
            if (!recentLocations.contains(location)) {
                recentLocations.add(location);
            }
        }
    }

    public void loadRecentLocations() {
        // Replaces the list reference without taking the lock used by addRecentLocation.
        recentLocations = SedanMagicPrestoApplication.getInstance().getDatabaseHelper().getAllLocations();
    }

    public SmpLocation findLocation(SmpLocation location) {
        // A linear scan that returns the stored equal instance, not the argument, or null when
        // none matches. A null argument throws NullPointerException when equals is called on it.
        Iterator<SmpLocation> iter = recentLocations.iterator();
        while (iter.hasNext()) {
            SmpLocation recentLocation = iter.next();
            if (location.equals(recentLocation)) {
                return recentLocation;
            }
        }
        return null;
    }

    public List<SmpLocation> getRecentLocations()
    {
        return recentLocations;
    }

    public void clearRecentAndFavoriteLocations() {
        synchronized (this) {
            // Clears the list in place, so anyone holding this same list also sees it empty.
            recentLocations.clear();
        }
    }

    public ReservationHistory getReservationHistory() {
        return reservationHistory;
    }

    public void loadRideHistory() {
        reservationHistory.loadRideHistory();
    }

    public String getCurrentLocationCountryCode()
    {
        // Default to US.
        if(currentLocationCountryCode == null)
            currentLocationCountryCode = "US";

        return currentLocationCountryCode;
    }

    public void logout() {
        // Clears history, user, stored email and password, after which isUserLoggedIn is false.
        // Recent locations and the unbooked reservation are left as they are.
        getInstance().getReservationHistory().clear();
        currentUser = null;
        AppProperties.getInstance().setActiveUserEmail(null);
        AppProperties.getInstance().setPassword(null);
    }

    public void setRecentLocations(List<SmpLocation> recentLocations) {
        // A null argument empties the existing list instead of storing null, so this path never
        // leaves recentLocations null.
        if (recentLocations == null) {
            this.recentLocations.clear();
        } else {
            this.recentLocations = recentLocations;
        }
    }

    public Reservation getEditReservation() {
        return editReservation;
    }

    public void setEditReservation(Reservation editReservation) {
        this.editReservation = editReservation;
    }

    public List<BookingCriterion> getBookingCriterionList() {
        // Returns the live list, not a copy.
        return bookingCriterionList;
    }

    public void setBookingCriterionList(List<BookingCriterion> bookingCriterionList) {
        this.bookingCriterionList = bookingCriterionList;
    }
}
