/*
 * Shows the reservation history reduced to one entry per pickup/dropoff pair, newest pickup first,
 * and lets a row be reused as the next booking. Each onResume calls refreshReservationList. It
 * rebuilds the list from AppState's history, binds it through a new adapter and passes this
 * fragment as the row click listener. onClick reads the row index from the clicked view's tag. It
 * builds a new Reservation from that entry, prepares it for reuse, stores it as AppState's
 * unbooked reservation and posts PreviousLocationSelectedEvent. onCreateView must have run before
 * a refresh, because the refresh writes to the list view.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.adapter.PreviousReservationListAdapter;
import com.drabevia.android.sedanmagicpresto.event.PreviousLocationSelectedEvent;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists distinct pickup/dropoff pairs from the reservation history so one can be reused.
 */
public class PreviousLocationsFragment extends Fragment
    implements AdapterView.OnItemClickListener,
    View.OnClickListener {

    /**
     * This takes ReservationFragment's canonical name, so log lines from this fragment are tagged
     * with that class.
     */
    private static String TAG = ReservationFragment.class.getCanonicalName();

    /**
     * Created once and reused: each refresh clears and refills it, and it is the list handed to
     * the adapter.
     */
    private ArrayList<Reservation> reservations;

    private ListView reservationListView;

    private PreviousReservationListAdapter adapter;

    /**
     * Captured in onAttach and used as the adapter's context.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_previous_locations, container, false);
        reservationListView = (ListView) view.findViewById(R.id.previous_reservation_list);
        reservationListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up history changes made while another screen was
        // showing.
        refreshReservationList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Callers may invoke this directly; it does nothing until the fragment is attached.
     */
    public void refreshReservationList() {

        // The adapter needs the activity captured in onAttach, so the refresh is skipped while the
        // fragment is detached.
        if (!isAdded()) {
            return;
        }

        if (reservations == null) {
            reservations = new ArrayList<Reservation>();
        }
        reservations.clear();

        // Removes duplicates with a linear scan, keeping the first reservation met in history
        // order for each pair. For history A(X→Y, 9:00), B(X→Y, 10:00), C(X→Z), the list keeps A
        // and C and drops B, even though B is later.
        if (AppState.getInstance().getReservationHistory().getReservations().size() > 0) {
            for (Reservation pastReservation : AppState.getInstance().getReservationHistory().getReservations()) {
                boolean locationPairExists = false;
                for (Reservation displayedReservation : reservations) {
                    if (displayedReservation.getPickup().equals(pastReservation.getPickup())
                            && displayedReservation.getDropoff().equals(pastReservation.getDropoff())) {
                        locationPairExists = true;
                        break;
                    }
                }
                if (!locationPairExists) {
                    reservations.add(pastReservation);
                }
            }

            // Most recent pickup first
            Collections.sort(reservations, new Comparator<Reservation>() {
                @Override
                public int compare(Reservation o1, Reservation o2) {
                    // Comparing o2 to o1 reverses the natural order, so a 10:00 pickup sorts
                    // before a 9:00 one.
                    return o2.getPickupTime()
                        .compareTo(
                            o1.getPickupTime());
                }
            });
        }

        // Rows get this fragment as their listener, so their clicks reach onClick below with the
        // index stored in the tag.
        adapter = new PreviousReservationListAdapter(activity, reservations, this);
        reservationListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Changes the text only when the list has an empty view and that view is a TextView; otherwise
     * the call has no effect.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = reservationListView.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    /**
     * List item clicks are ignored; selection goes through onClick on the row views.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Get the stored index
        Integer index = (Integer) v.getTag(R.string.reservation_row_key);
        // A view without the tag leaves all state unchanged.
        if (index == null) {
            SmpLogger.e(TAG, "Could not retrieve index from tag");
            return;
        }

        // The index points into the adapter's sorted, deduplicated list, not into the raw history.
        Reservation reservation = adapter.getReservations().get(index);
        // setupForReuse runs on a new Reservation built from the selected entry, not on the
        // history entry itself.
        Reservation newReservation = new Reservation(reservation);
        newReservation.setupForReuse();
        AppState.getInstance().setUnbookedReservation(newReservation);
        // The unbooked reservation is stored before the event is posted, so subscribers that read
        // AppState see the new one.
        EventBus.getDefault().post(new PreviousLocationSelectedEvent());
    }
}
