/*
 * Declares just an empty constructor; the class holds no state.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class ShowSettingsUpdateProfileEvent {
    public ShowSettingsUpdateProfileEvent() {
    }
}
