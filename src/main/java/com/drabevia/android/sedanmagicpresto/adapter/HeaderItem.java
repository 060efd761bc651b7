/*
 * Builds one fixed-title row for a list. The adapter asks getViewType for the row kind, then calls
 * getView. getView inflates header_item only when no view is offered for reuse, then writes this
 * item's title into it.
 */
package com.drabevia.android.sedanmagicpresto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drabevia.android.sedanmagicpresto.R;
import com.drabevia.android.sedanmagicpresto.interfaces.Item;

/**
 * Section title row in the location list. It holds no location, so a click on it selects nothing.
 */
public class HeaderItem implements Item {

    private final String title;

    public HeaderItem(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        // This is the enum position of HEADER_ITEM, so reordering RowType changes the number this
        // returns.
        return LocationAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            // With no parent passed, the root's layout attributes from header_item are not applied
            // against a container.
            view = inflater.inflate(R.layout.header_item, null);
        } else {
            view = convertView;
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.header_title);
        txtTitle.setText(this.title);

        return view;
    }
}
