/*
 * Wraps child views in a FrameLayout that watches touches on their way down to those children. It
 * keeps a flag for whether a press is in progress and tells an optional onMapDragLister when that
 * press starts and ends.
 */
package com.renrirex.apptaxi.cliente.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapContainer extends FrameLayout {

    public MapContainer(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MapContainer(final Context context) {
        super(context);
    }

    private boolean mMapIsTouched;

	private onMapDragLister OMDL;
	public void setOnMapDragListener(onMapDragLister onmdl) {
		OMDL = onmdl;
	}

	public interface onMapDragLister {
		void onDragStart();
		void onDragStop();
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN and ACTION_UP change state; a cancelled gesture falls to default, which
        // leaves the flag true and sends no onDragStop.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mMapIsTouched = true;
				if(OMDL != null)OMDL.onDragStart();
                break;

            case MotionEvent.ACTION_UP:
                mMapIsTouched = false;
				if(OMDL != null)OMDL.onDragStop();
                break;

            default:
                break;
        }

        // Passing super's answer through keeps FrameLayout's own interception decision, so the
        // child still handles the gesture.
        return super.onInterceptTouchEvent(ev);
    }

    public boolean ismMapIsTouched() {
        return mMapIsTouched;
    }

}
