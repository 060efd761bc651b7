package com.drabevia.android.sedanmagicpresto.model;

import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;

import java.util.HashSet;

/**
 * Representation of user's ride history on a particular device. Use this class
 * to interact with a Set of {@code Reservation} objects.
 * 
 * 
 */
public class ReservationHistory {
	@SuppressWarnings("unused")
	private static final String TAG = ReservationHistory.class.getSimpleName();

	/**
	 * Membership depends on Reservation.hashCode() and equals(). Remove a reservation before
	 * changing it, then add it back.
	 */
	private HashSet<Reservation> reservations = new HashSet<Reservation>();

	/**
	 * Constructor.
	 */
	public ReservationHistory() {
	}
	
	/**
	 * Loads the user's ride history from the local database.
	 */
	public void loadRideHistory() {
		SedanMagicPrestoApplication app = SedanMagicPrestoApplication.getInstance();
		// Duplicate rows are removed in the database before the set is rebuilt. The set is
		// replaced rather than refilled, so references from an earlier getReservations() keep the
		// old contents.
		app.getDatabaseHelper().cleanupDuplicateReservations();
		reservations = new HashSet<Reservation>(SedanMagicPrestoApplication.getInstance().getDatabaseHelper()
				.getReservations());
	}
	
	/**
	 * Clears the user's ride history.
	 */
	public void clear(){
		synchronized (this) {
			reservations.clear();
		}
	}

	/**
	 * Returns the set of reservations.
	 */
	public HashSet<Reservation> getReservations() {
		return reservations;
	}

	/**
	 * Finds a ride with the specified confirmation number.
	 * @param vendorConfirmationNumber
	 */
	public Reservation findRide(String vendorConfirmationNumber){
		for (Reservation reservation : reservations) {
			// Every stored reservation must have a non-null confirmation number. Matching ignores
			// case.
			if(reservation.getVendor_confirmation_no().equalsIgnoreCase(vendorConfirmationNumber)){
				return reservation;
			}
		}
		return null;
	}
	
	/**
	 * Adds the ride to the user's ride history.
	 * @param reservation
	 */
	public void addRide(Reservation reservation){
		reservations.add(reservation);
	}
	
	/**
	 * Updates a Reservation. Because ReservationHistory is backed by a Set
	 * (not a List), the entry with the same confirmation number is removed and
	 * the updated one is added.
	 * 
	 * @param itemToUpdate
	 */
	public void updateReservation(Reservation itemToUpdate) {
		Reservation itemResident = null;
		for (Reservation reservation : reservations) {
			if (reservation.getVendor_confirmation_no().equalsIgnoreCase(itemToUpdate.getVendor_confirmation_no())) {
				itemResident = reservation;
				break;
			}
		}
		// If no entry matches, remove(null) removes nothing and the item is simply added.
		reservations.remove(itemResident);
		reservations.add(itemToUpdate);
	}
}
