// A stand-in for Google's map add-on Projection, so the project's code runs here.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Web Mercator with 256-pixel tiles at the map's zoom (world size 256 << zoom); the map's centre
 * is at the middle of the view.
 */
public class Projection {

    private static final double MAX_LAT = 85.05112878;

    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public GeoPoint fromPixels(int x, int y) {
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        double wx = worldX(c, world) + x - mapView.getWidth() / 2.0;
        double wy = worldY(c, world) + y - mapView.getHeight() / 2.0;
        double lon = wx / world * 360.0 - 180.0;
        lon = lon - 360.0 * Math.floor((lon + 180.0) / 360.0);
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / world))));
        return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
    }

    public Point toPixels(GeoPoint point, Point out) {
        if (out == null) {
            out = new Point();
        }
        double world = worldSize(mapView.getZoomLevel());
        GeoPoint c = mapView.getMapCenter();
        double dx = worldX(point, world) - worldX(c, world);
        // Take the copy of the world nearest to the centre.
        dx = dx - world * Math.floor(dx / world + 0.5);
        double dy = worldY(point, world) - worldY(c, world);
        out.x = (int) Math.round(dx + mapView.getWidth() / 2.0);
        out.y = (int) Math.round(dy + mapView.getHeight() / 2.0);
        return out;
    }

    static double worldSize(int zoom) {
        return 256.0 * (1L << zoom);
    }

    static double worldX(GeoPoint p, double world) {
        return (p.getLongitudeE6() / 1e6 + 180.0) / 360.0 * world;
    }

    static double worldY(GeoPoint p, double world) {
        double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getLatitudeE6() / 1e6));
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
    }
}
