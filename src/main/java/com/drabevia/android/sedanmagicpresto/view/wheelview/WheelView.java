package com.drabevia.android.sedanmagicpresto.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.drabevia.android.sedanmagicpresto.view.wheelview.adapters.ArrayWheelAdapter;

/**
 * A vertical picker showing the current item in the middle with its neighbours above and below.
 * Dragging up moves to the following items, dragging down to the previous ones, one item per row
 * height dragged.
 */
public class WheelView extends LinearLayout {

    private static final float DIMMED_ALPHA = 0.4f;

    private ArrayWheelAdapter<?> adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Number of rows shown; an odd number keeps the current item in the middle.
     */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        adapter = viewAdapter;
        currentItem = 0;
        rebuild();
    }

    /**
     * Selects the item at index, limited to the adapter's range.
     */
    public void setCurrentItem(int index) {
        int max = adapter != null ? adapter.getItemsCount() - 1 : 0;
        currentItem = Math.max(0, Math.min(index, max));
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Fills the rows from the adapter around the current item, reusing the existing row views.
     */
    private void rebuild() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
        int first = currentItem - visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            View cached = row < getChildCount() ? getChildAt(row) : null;
            View item = adapter.getItem(first + row, cached, this);
            item.setAlpha(first + row == currentItem ? 1f : DIMMED_ALPHA);
            if (item != cached) {
                if (cached != null) {
                    removeViewAt(row);
                }
                addView(item, row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += lastY - event.getY();
                lastY = event.getY();
                float rowHeight = Math.max(1f, (float) getHeight() / visibleItems);
                int steps = (int) (dragged / rowHeight);
                if (steps != 0) {
                    dragged -= steps * rowHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
