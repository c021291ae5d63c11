// A stand-in for Google's map add-on ItemizedOverlay, so the project's code runs here.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Items with one marker each; the subclass supplies them through size() and createItem(i). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds so the drawable's bottom-centre is at 0,0. */
    protected static Drawable boundCenterBottom(Drawable d) {
        int w = Math.max(0, d.getIntrinsicWidth());
        int h = Math.max(0, d.getIntrinsicHeight());
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    /** Sets the bounds so the drawable's centre is at 0,0. */
    protected static Drawable boundCenter(Drawable d) {
        int w = Math.max(0, d.getIntrinsicWidth());
        int h = Math.max(0, d.getIntrinsicHeight());
        d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
        return d;
    }

    /** Reads createItem(i) for every i below size(). Call after the items change. */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Called with the index of a tapped item; returns true when handled. */
    protected boolean onTap(int index) {
        return false;
    }

    /** Draws the marker (at its current bounds) at each item's point, in the normal pass. */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point p = new Point();
        for (Item item : items) {
            mapView.getProjection().toPixels(item.getPoint(), p);
            canvas.save();
            canvas.translate(p.x, p.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /** Finds the topmost item whose marker covers the tapped pixel and calls onTap(index). */
    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        Point p = new Point();
        Rect r = defaultMarker.getBounds();
        for (int i = items.size() - 1; i >= 0; i--) {
            mapView.getProjection().toPixels(items.get(i).getPoint(), p);
            int x = tap.x - p.x;
            int y = tap.y - p.y;
            if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
                return onTap(i);
            }
        }
        return false;
    }
}
