package com.drabevia.android.sedanmagicpresto.view.wheelview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies a WheelView with one TextView per array element. Indexes outside the array give an
 * empty row of the same look, used to pad the wheel above the first and below the last item.
 */
public class ArrayWheelAdapter<T> {

    private final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items.length;
    }

    /**
     * Styles a row. Subclasses may change the text size or typeface after calling super.
     */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(18);
        view.setPadding(0, 4, 0, 4);
    }

    /**
     * Returns the row for index, reusing cachedView when it is a TextView.
     */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(view);
        view.setText(index >= 0 && index < items.length && items[index] != null ? items[index].toString() : "");
        return view;
    }
}
