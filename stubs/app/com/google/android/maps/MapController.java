// A stand-in for Google's map add-on MapController, so the project's code runs here.
package com.google.android.maps;

public class MapController {

    public static final int MIN_ZOOM = 1;
    public static final int MAX_ZOOM = 21;

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Sets the zoom, clamped to 1..21, and returns the new zoom. */
    public int setZoom(int zoom) {
        mapView.setZoom(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        return mapView.getZoomLevel();
    }

    /** Moves the centre to the point at once (no animation). */
    public void animateTo(GeoPoint point) {
        mapView.setCenter(point);
    }
}
