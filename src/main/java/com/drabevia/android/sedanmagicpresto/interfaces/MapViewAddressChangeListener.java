/*
 * Three argument-free callbacks for map movement, touch-down and touch release.
 */
package com.drabevia.android.sedanmagicpresto.interfaces;

public interface MapViewAddressChangeListener {

    public void mapMoved();

    public void mapTouched();

    public void mapTouchedUp();

}
