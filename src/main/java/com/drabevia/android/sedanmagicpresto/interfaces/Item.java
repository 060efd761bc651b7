package com.drabevia.android.sedanmagicpresto.interfaces;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A list entry that can build its own view.
 */
public interface Item {
    public int getViewType();
    /**
     * convertView may be null or a recycled view of the same view type.
     */
    public View getView(LayoutInflater inflater, View convertView);
}
