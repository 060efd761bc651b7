/*
 * Lets an implementer supply an android.location.Geocoder instance for address lookups.
 */
package com.drabevia.android.sedanmagicpresto.interfaces;

import android.location.Geocoder;

public interface GeocoderListener {

    public Geocoder getGeocoder();
}
