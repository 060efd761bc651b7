/*
 * Shows the stored reservation history as a list filtered by ride state and ordered by pickup
 * time, newest first. refreshReservationList rebuilds the shown list from AppState on every resume
 * and whenever the filter dialog is confirmed. The options-menu refresh queues a history download,
 * and its result appears through a later rebuild. filterOptionMap records which states are shown
 * and is read by both the rebuild and the filter dialog. Row buttons call onClick, which reads the
 * row index from the button's tag and acts on that entry of the adapter's list: edit it, open the
 * map, show a status message, or confirm a cancellation.
 */
package com.drabevia.android.sedanmagicpresto.view.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabevia.android.sedanmagicpresto.AppState;
import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.SedanMagicPrestoApplication;
import com.drabevia.android.sedanmagicpresto.adapter.ReservationListAdapter;
import com.drabevia.android.sedanmagicpresto.event.ShowLoadingDialogEvent;
import com.drabevia.android.sedanmagicpresto.job.CancelReservationJob;
import com.drabevia.android.sedanmagicpresto.job.RideHistoryJob;
import com.drabevia.android.sedanmagicpresto.model.Reservation;
import com.drabevia.android.sedanmagicpresto.model.StatusMessage;
import com.drabevia.android.sedanmagicpresto.util.AlertDialogManager;
import com.drabevia.android.sedanmagicpresto.util.SmpLogger;
import com.drabevia.android.sedanmagicpresto.util.Utils;
import com.drabevia.android.sedanmagicpresto.view.activity.ActiveRideActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.BaseFragmentActivity;
import com.drabevia.android.sedanmagicpresto.view.activity.EditReservationActivity;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ReservationFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Tag for SmpLogger messages from this class.
     */
    private static String TAG = ReservationFragment.class.getCanonicalName();


    private ListView reservationListView;
    private TextViewPlus emptyTextView;
    private ReservationListAdapter adapter;
    /**
     * Maps each filter option label from the reservation_filter_options array to whether
     * reservations in that state are shown; it is created once per fragment instance.
     */
    private HashMap<String,Boolean> filterOptionMap;

    /**
     * Filtered and sorted copy of the history that backs the adapter; it is reused and cleared on
     * each rebuild.
     */
    private ArrayList<Reservation> reservations;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate( R.layout.fragment_reservation, container, false );

        emptyTextView = (TextViewPlus) view.findViewById(R.id.reservation_empty_textview);

        reservationListView = (ListView) view.findViewById(R.id.reservation_list);
        reservationListView.setOnItemClickListener(this);
        // With the empty view set, the list shows reservation_empty_textview whenever the adapter
        // has no rows.
        reservationListView.setEmptyView(emptyTextView);

        // The null check keeps the user's filter choices when the view is recreated for the same
        // fragment instance. Only the option whose label equals filter_active starts checked, so
        // by default only active reservations are listed.
        if (filterOptionMap == null) {
            filterOptionMap = new HashMap<String,Boolean>();
            String filterOptions[] = getResources().getStringArray(R.array.reservation_filter_options);
            for (String filterOption:filterOptions) {
                filterOptionMap.put(filterOption,filterOption.equals(getString(R.string.filter_active)));
            }

        }

        // Needed for onCreateOptionsMenu to be called, which makes the filter and refresh items
        // visible.
        setHasOptionsMenu(true);

        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        MenuItem filter = menu.findItem(R.id.action_filter);
        filter.setVisible(true);
        filter.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                showFilterDialog();
                return true;
            }
        });

        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(true);
        refresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The job runs in the background and this handler does not touch the list, which
                // changes only when refreshReservationList runs again.
                SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new RideHistoryJob());
                return true;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding here brings the list up to date each time the fragment returns, for example
        // after the edit or map screen started from a row.
        refreshReservationList();

    }

    /**
     * Refresh the reservation list
     */
    public void refreshReservationList() {

        // getString, getActivity and the list view need the fragment to be attached. Because the
        // method is public it can be called while detached, and in that case it does nothing.
        if (isAdded()) {
            if (reservations == null) {
                reservations = new ArrayList<Reservation>();
            }

            // When the history is empty, the existing list and adapter are left as they were.
            if (AppState.getInstance().getReservationHistory().getReservations().size() > 0) {
                reservations.clear();

                String activeFilter = getString(R.string.filter_active);
                String completedFilter = getString(R.string.filter_completed);
                String cancelledFilter = getString(R.string.filter_canceled);

                for (Reservation r:AppState.getInstance().getReservationHistory().getReservations()) {
                    // A reservation is kept when a state it reports has its filter checked. The
                    // else chain tests active, then completed, then cancelled, so each reservation
                    // is added at most once.
                    if (r.isActive() && filterOptionMap.get(activeFilter)) {
                        reservations.add(r);
                    }
                    else if (r.isCompleted() && filterOptionMap.get(completedFilter)) {
                        reservations.add(r);
                    }
                    else if (r.isCancelled() && filterOptionMap.get(cancelledFilter)) {
                        reservations.add(r);
                    }
                }

                // Sorts by descending pickup time: given pickups at 9:00 and 11:00, the 11:00
                // reservation comes first.
                Collections.sort(reservations, new Comparator<Reservation>() {
                    @Override
                    public int compare(final Reservation r1, final Reservation r2) {
                        return r2.getPickupTime().compareTo(r1.getPickupTime());
                    }
                });

                // A new adapter is made on each rebuild, so the row indexes read in onClick always
                // refer to this sorted, filtered list.
                adapter = new ReservationListAdapter(getActivity(), reservations,this,false);
                reservationListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }
        }
    }

    /**
     * Rows act only through their buttons, which call onClick.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        //Do nothing for item click
    }

    @Override
    public void onClick(View v) {
        Integer rowIndex = new Integer(0);

        switch (v.getId()) {

            case R.id.reservation_row_edit:

                //Edit the reservation
                Intent intent = new Intent(getActivity(),EditReservationActivity.class);

                // The row index is stored in the button's tag under reservation_row_key; if it is
                // missing, the click is logged and ignored.
                rowIndex = (Integer)v.getTag(R.string.reservation_row_key);
                if (rowIndex == null) {
                    SmpLogger.e(TAG, "Could not retrieve index from tag");
                    return;
                }

                Reservation r = adapter.getReservations().get(rowIndex);

                // The edit screen reads the reservation to edit from AppState, so a Reservation
                // built from the selected row is stored there before the activity starts.
                AppState.getInstance().setEditReservation(new Reservation(r));

                // Started through the activity, so the result with request code 0 goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent, 0);

                break;

            case R.id.reservation_row_map:

                intent = new Intent(getActivity(), ActiveRideActivity.class);

                rowIndex = (Integer)v.getTag(R.string.reservation_row_key);
                if (rowIndex == null) {
                    SmpLogger.e(TAG, "Could not retrieve index from tag");
                    return;
                }

                // The map screen receives the row's vendor confirmation number under the "ride_id"
                // extra.
                intent.putExtra("ride_id",adapter.getReservations().get(rowIndex).getVendor_confirmation_no());

                getActivity().startActivityForResult(intent,0);

                break;

            case R.id.reservation_row_info:

                rowIndex = (Integer)v.getTag(R.string.reservation_row_key);
                if (rowIndex == null) {
                    SmpLogger.e(TAG, "Could not retrieve index from tag");
                    return;
                }

                Reservation reservation = adapter.getReservations().get(rowIndex);

                // Looks up the status message matching the ride's current status and shows it only
                // when one exists with non-empty text.
                StatusMessage sm = reservation.findStatusMessage(reservation.getCurrentRideStatus());
                if (sm != null && !Utils.isEmpty(sm.getMessage())) {
                    ((BaseFragmentActivity) getActivity()).displayAlert(null, sm.getMessage());
                }

                break;

            case R.id.reservation_row_delete:

                rowIndex = (Integer)v.getTag(R.string.reservation_row_key);
                if (rowIndex == null) {
                    SmpLogger.e(TAG, "Could not retrieve index from tag");
                    return;
                }

                Reservation rez = adapter.getReservations().get(rowIndex);

                // Held in a final local so the yes listener below can use it when the user
                // confirms.
                final String vendorConfNumber = rez.getVendor_confirmation_no();

                // The reservation_delete_messsage format takes four values in order: confirmation
                // number, pickup and dropoff display strings, and the formatted pickup time.
                String formattedMessage = String.format(getString(R.string.reservation_delete_messsage), rez.getVendor_confirmation_no(),rez.getPickup().displayString(),rez.getDropoff().displayString(), Utils.formatTimeToDisplayString(rez.getPickupTime().getTimeInMillis()));

                View.OnClickListener yesOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // On confirm, a loading dialog is requested over EventBus, the
                        // cancellation job is queued with the confirmation number, and then
                        // AlertDialogManager.finishInProgressDialog is called.
                        EventBus.getDefault().post(
                                new ShowLoadingDialogEvent());

                        SedanMagicPrestoApplication.getInstance().getJobManager().addJobInBackground(new CancelReservationJob(vendorConfNumber));

                        AlertDialogManager.getInstance().finishInProgressDialog();
                    }

                };

                // The confirmation is shown only when the host is a BaseFragmentActivity;
                // otherwise the click does nothing. The cancel button gets no listener.
                if (getActivity() != null &&
                        BaseFragmentActivity.class.isAssignableFrom(getActivity().getClass())) {
                    ((BaseFragmentActivity)getActivity()).displayYesNoAlert(getString(R.string.reservation_delete_title),false, formattedMessage, true,getString(R.string.ok),yesOnClickListener,getString(R.string.cancel),null);
                }

                break;

        }

    }

    private void showFilterDialog() {
        AlertDialog.Builder dailogBuilder = new AlertDialog.Builder(getActivity());
        dailogBuilder.setTitle(getString(R.string.reservation_filter_message));

        // Options are sorted alphabetically so the dialog shows them in a stable order, and
        // checkedItems is filled at the matching positions from filterOptionMap.
        ArrayList<String> filterOptions = new ArrayList<String>(filterOptionMap.keySet());
        Collections.sort(filterOptions);

        boolean [] checkedItems = new boolean[filterOptions.size()];
        for (int i = 0;i < filterOptions.size();i++) {
            checkedItems[i] = filterOptionMap.get(filterOptions.get(i));
        }

        final String[] filterOptionsArray = filterOptions.toArray(new String[filterOptions.size()]);

        dailogBuilder.setMultiChoiceItems(
                filterOptionsArray,
                checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        // Each tick updates filterOptionMap at once, but the list is rebuilt only
                        // on OK. Changes made before the dialog is closed some other way appear at
                        // the next rebuild.
                        filterOptionMap.put(filterOptionsArray[which],isChecked);
                    }
                });
        dailogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                // Applies the new filter choices to the list.
                refreshReservationList();
                dialog.dismiss();
            }
        });

        dailogBuilder.show();
    }
}
