/*
 * Holds no token or other field; only the type itself is distinguishable.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class PushTokenReceivedEvent {
}
