/*
 * Wraps map content in a FrameLayout that sees every touch before its children do. It keeps a flag
 * that says whether a press is in progress, and it tells an optional drag listener when a press
 * starts and when it ends. It only observes the events and never takes them over, so the children
 * still get the full gesture.
 */
package com.renrirex.transportateperu.cliente.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapContainer extends FrameLayout {

    /**
     * True from a press until its release, as last seen by onInterceptTouchEvent.
     */
    public boolean ismMapIsTouched() {
        return mMapIsTouched;
    }

    private boolean mMapIsTouched;
    private onMapDragLister OMDL;

    public MapContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapContainer(Context context) {
        super(context);
    }

    /**
     * Interfaz para determinar si se esta dragueando el mapa
     * @param omdl
     */
    public void setOnMapDragListener(onMapDragLister omdl) {
        this.OMDL = omdl;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
                if (OMDL != null) {
                    OMDL.onDragStart();
                }
                break;

            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
                if (OMDL != null) {
                    OMDL.onDragStop();
                }
                break;
        }
        // Returning the superclass result leaves event routing unchanged, so the map still
        // receives the drag.
        return super.onInterceptTouchEvent(ev);
    }

    public interface onMapDragLister {
        public void onDragStart();

        public void onDragStop();
    }
}
