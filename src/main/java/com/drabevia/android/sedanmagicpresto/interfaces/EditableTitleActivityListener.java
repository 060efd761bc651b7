package com.drabevia.android.sedanmagicpresto.interfaces;

/**
 * This interface allows the ActionBar to be set from within a Fragment
 */
public interface EditableTitleActivityListener {

    /**
     * Called from a Fragment; the implementing host owns the ActionBar itself.
     */
    public void setActionBarTitle(String title);
}
