package com.drabevia.android.sedanmagicpresto.interfaces;

/**
 * This interface allows the MainActivity to invalidate the ActionBar menu options from within
 * a Fragment.
 */
public interface InvalidateMenuOptionsInterface {

    /**
     * Call this after any state change that alters which ActionBar menu items apply.
     */
    void invalidateMenuOptions();
}
