package com.obdeza.driver.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.MapView;

/**
 * A MapView that keeps the touch while it is dragged, so the map pans inside a scrolling parent
 * instead of the parent scrolling.
 */
public class MapViewScrollable extends MapView {

    public MapViewScrollable(Context context) {
        super(context);
    }

    public MapViewScrollable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
