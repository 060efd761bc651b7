/*
 * Queues alert dialogs so that only one shows at a time, with the first element of the
 * insertion-ordered set as the active dialog. showAlertDialog drops dialogs whose context differs
 * from the new alert's, appends the alert and shows the head if needed. finishInProgressDialog
 * dismisses the head and shows the next dialog. The set has no locking.
 */
package com.drabevia.android.sedanmagicpresto.util;

import android.content.Context;

import com.drabevia.android.sedanmagicpresto.dialog.SmpAlertDialog;

import java.util.Iterator;
import java.util.LinkedHashSet;

public final class AlertDialogManager {

    private static AlertDialogManager instance = new AlertDialogManager();

    /**
     * Insertion order is display order; adding a dialog that is already present leaves it in its
     * current position.
     */
    private LinkedHashSet<SmpAlertDialog> activeDialogs = new LinkedHashSet<>();

    public static AlertDialogManager getInstance(){
        return instance;
    }

    public void showAlertDialog(SmpAlertDialog alert){
        // Example: A from activity X is showing when B from Y arrives; A is dismissed and removed,
        // so B is added and shown. If C from Y then arrives while B is showing, nothing is removed
        // and C waits behind B.
        boolean show = clearOutOfContextDialogs(alert.getContext());
        activeDialogs.add(alert);
        if(show) {
            showNextDialog();
        }
    }

    public void finishInProgressDialog(){
        if(!activeDialogs.isEmpty()) {
            Iterator<SmpAlertDialog> iter = activeDialogs.iterator();
            SmpAlertDialog active = iter.next();

            if(active.isShowing()){
                try {
                    active.dismiss();
                }catch(Exception e) {
                    SmpLogger.e("AlertDialogManager", e);
                }
            }

            activeDialogs.remove(active);
        }

        //Display next dialog if there is one
        showNextDialog();
    }

    public boolean isDialogShowing(){
        return !activeDialogs.isEmpty();
    }

    public void clearAllDialogs(){
        if(!activeDialogs.isEmpty()){
            // Only the head is dismissed, because this manager never shows the dialogs queued
            // behind it.
            SmpAlertDialog active = activeDialogs.iterator().next();
            active.dismiss();
            activeDialogs.clear();
        }
    }

    public SmpAlertDialog getActiveAlertDialog(){
        return activeDialogs.isEmpty() ? null : activeDialogs.iterator().next();
    }

    private void showNextDialog(){
        //Display next dialog if there is one
        if(!activeDialogs.isEmpty()){
            Iterator<SmpAlertDialog> iter = activeDialogs.iterator();
            SmpAlertDialog active = iter.next();
            active.show();
        }
    }

    private boolean clearOutOfContextDialogs(Context currentContext){
        boolean started = false;
        Iterator<SmpAlertDialog> mgmt = activeDialogs.iterator();

        while(mgmt.hasNext()){
            SmpAlertDialog dialog = mgmt.next();
            if(!dialog.getContext().equals(currentContext)){

                if(dialog.isShowing()) {

                    try {
                        dialog.dismiss();
                    } catch (Exception e){
                        SmpLogger.e("AlertDialogManager", e);
                    }
                    started = true;
                }

                mgmt.remove();
            }
        }

        // True when a showing dialog was dismissed or the set is now empty; either way the
        // caller's alert becomes the head and should be shown.
        return (started || activeDialogs.isEmpty());
    }

    /**
     * Removes every dialog of the given context, whether it is showing or queued, but does not
     * show the next remaining dialog.
     */
    public void dismissShownDialogs(Context currentContext) {
        Iterator<SmpAlertDialog> iter = activeDialogs.iterator();
        while(iter.hasNext()) {
            SmpAlertDialog dialog = iter.next();
            if(dialog.getContext().equals(currentContext)) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                iter.remove();
            }
        }
    }
}
