// A stand-in for Google's map add-on MapView (no renderer, no map service), so the project's
// code runs here.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a centre and a zoom, draws a plain background and then its overlays, places children at
 * their GeoPoints, pans on a drag and hands a tap to the overlays.
 */
public class MapView extends ViewGroup {

    /** Child layout: the child is placed at a map point. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** The child's centre is at the point. Any other alignment puts its top-left there. */
        public static final int CENTER = 17;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xDC);

    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoom = 1;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    /** The stand-in has no built-in zoom controls. */
    public void setBuiltInZoomControls(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    void setCenter(GeoPoint point) {
        center = point;
        requestLayout();
        invalidate();
    }

    void setZoom(int zoom) {
        this.zoom = zoom;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.point != null) {
                    projection.toPixels(lp.point, p);
                    x = p.x;
                    y = p.y;
                }
                if (lp.alignment == LayoutParams.CENTER) {
                    x -= w / 2;
                    y -= h / 2;
                }
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only this flat colour lies beneath the overlays, whereas Google's MapView draws map
        // tiles at this point.
        canvas.drawColor(BACKGROUND);
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            o.draw(canvas, this, true);
            o.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (Overlay o : new ArrayList<Overlay>(overlays)) {
            if (o.onTouchEvent(event, this)) {
                return true;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    panBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    GeoPoint point = projection.fromPixels((int) x, (int) y);
                    for (Overlay o : new ArrayList<Overlay>(overlays)) {
                        if (o.onTap(point, this)) {
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Moves the map with the finger: the content moves by (dx, dy) pixels. */
    private void panBy(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return;
        }
        setCenter(projection.fromPixels(Math.round(getWidth() / 2f - dx),
                Math.round(getHeight() / 2f - dy)));
    }
}
