/*
 * Wraps the map view in a FrameLayout that reports raw touch gestures to a
 * MapViewAddressChangeListener before passing each event on. init must be called with the
 * listener; until then no callbacks fire. A press calls mapTouched, a move more than SCROLL_TIME
 * after the press calls mapMoved, and a release calls mapTouchedUp.
 */
package com.drabevia.android.sedanmagicpresto.view.maps;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.drabevia.android.sedanmagicpresto.interfaces.MapViewAddressChangeListener;

/**
 * A wrapper around the google map object that broadcasts touch events.
 */
public class TouchableWrapper extends FrameLayout {

    /**
     * Milliseconds a finger must have been down before move events count as map movement.
     */
    private static final long SCROLL_TIME = 100L;

    /**
     * Uptime of the last ACTION_DOWN, used to measure that delay.
     */
    private long lastTouched = 0;

    MapViewAddressChangeListener addressChangeListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(MapViewAddressChangeListener _addressChangeListener)
    {
        addressChangeListener = _addressChangeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(addressChangeListener != null)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    addressChangeListener.mapTouched();
                    lastTouched = SystemClock.uptimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    long now = SystemClock.uptimeMillis();
                    // Moves within SCROLL_TIME of the press are not reported: a move 80 ms after
                    // ACTION_DOWN is ignored, while one at 150 ms calls mapMoved.
                    if(now - lastTouched > SCROLL_TIME)
                    {
                        addressChangeListener.mapMoved();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    addressChangeListener.mapTouchedUp();
                    break;
            }
        }
        // The event is always passed on, so the wrapped map still receives every touch whether or
        // not a listener is set.
        return super.dispatchTouchEvent(event);
    }
}
