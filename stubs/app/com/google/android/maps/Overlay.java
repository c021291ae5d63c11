// A stand-in for Google's map add-on Overlay, so the project's code runs here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map; MapView calls draw twice per frame (shadow pass, then normal). */
public abstract class Overlay {

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true to consume the event. */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return false;
    }

    /** Returns true when this overlay handled the tap. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
