/*
 * Wraps one autocomplete result as a row for LocationAdapter. It reports the AUTOCOMPLETE_ITEM
 * view type and fills the autocomplete_list_item layout with the result's description.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.interfaces.Item;
import com.drabevia.android.sedanmagicpresto.model.AutocompleteLocation;
import com.drabevia.android.sedanmagicpresto.view.control.TextViewPlus;

public class AutocompleteListItem implements Item {

    public AutocompleteLocation aLoc;

    public AutocompleteListItem(AutocompleteLocation acl) {

        this.aLoc = acl;
    }

    @Override
    public int getViewType() {
        return LocationAdapter.RowType.AUTOCOMPLETE_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // The adapter reports this row's view type, so a recycled view handed here was inflated
        // from the same layout and still has the autocomplete_title field.
        if (convertView == null) {

            view = inflater.inflate(R.layout.autocomplete_list_item, null);
        } else {
            view = convertView;
        }

        TextViewPlus txtTitle = (TextViewPlus) view
                .findViewById(R.id.autocomplete_title);

        txtTitle.setText(this.aLoc.description);

        return view;
    }

}
