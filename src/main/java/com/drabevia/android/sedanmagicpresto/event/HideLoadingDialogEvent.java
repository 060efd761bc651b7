/*
 * An empty class; instances differ only by identity, never by data.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class HideLoadingDialogEvent {
}
