/*
 * Empty type with no members, so it carries no location data itself.
 */
package com.drabevia.android.sedanmagicpresto.event;

public class PreviousLocationSelectedEvent {
}
