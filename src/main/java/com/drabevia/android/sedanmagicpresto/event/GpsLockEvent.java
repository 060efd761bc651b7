/*
 * Has no fields or methods; an instance conveys nothing beyond its class.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class GpsLockEvent {
}
