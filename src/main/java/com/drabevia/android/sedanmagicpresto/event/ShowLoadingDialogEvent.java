package com.drabevia.android.sedanmagicpresto.event;

/**
 * This event class is a marker class that signals that a loading dialog should be shown.
 */
public class ShowLoadingDialogEvent {
}
