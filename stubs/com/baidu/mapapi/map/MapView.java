/*
 * Stand-in for the Baidu map SDK's MapView (it stands in for the map renderer): a plain View
 * that draws its BaiduMap's markers, the device location and the info window on a blank
 * background. A tap hits the info window (its view is clicked), else the topmost marker (the
 * marker click listener), else the map (the map click listener); a drag moves the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

    private static final int BACKGROUND_COLOR = 0xFFF2EFE9;
    private static final int LOCATION_COLOR = 0xFF3385FF;

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;
    private boolean paused;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new BaiduMap(this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only stores the flag: the stub draws no zoom buttons or scale bar whether shown or not,
     * while the SDK's MapView shows or hides them.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    /** The map is no longer drawn once its screen is destroyed. */
    public void onDestroy() {
        // Sets the same flag as onPause, so a later onResume draws the map again; the SDK's
        // onDestroy releases the map, which is not used after.
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        if (paused || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Projection projection = map.getProjection();
        for (Marker marker : map.markersInDrawOrder()) {
            Rect bounds = markerBounds(projection, marker);
            Bitmap bitmap = marker.icon != null ? marker.icon.getBitmap() : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2f, paint);
            }
        }
        MyLocationData location = map.shownLocation();
        if (location != null) {
            Point p = projection.toScreenLocation(new LatLng(location.latitude, location.longitude));
            float density = getResources().getDisplayMetrics().density;
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 9 * density, paint);
            paint.setColor(LOCATION_COLOR);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
        InfoWindow window = map.infoWindow();
        if (window != null) {
            Rect bounds = infoWindowBounds(projection, window);
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            window.view.draw(canvas);
            canvas.restore();
        }
    }

    /** A marker's icon stands on its point, centred (bottom-centre anchor). */
    private Rect markerBounds(Projection projection, Marker marker) {
        Point p = projection.toScreenLocation(marker.position);
        Bitmap bitmap = marker.icon != null ? marker.icon.getBitmap() : null;
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int width = bitmap != null ? bitmap.getWidth() : size;
        int height = bitmap != null ? bitmap.getHeight() : size;
        return new Rect(p.x - width / 2, p.y - height, p.x - width / 2 + width, p.y);
    }

    /** The info window's view is laid out at its own size, centred above its point. */
    private Rect infoWindowBounds(Projection projection, InfoWindow window) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        window.view.measure(unspecified, unspecified);
        int width = window.view.getMeasuredWidth();
        int height = window.view.getMeasuredHeight();
        window.view.layout(0, 0, width, height);
        Point p = projection.toScreenLocation(window.position);
        int left = p.x - width / 2;
        int top = p.y - window.yOffset - height;
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        float x = event.getX();
        float y = event.getY();
        // Only one-finger gestures are handled: there is no pinch, double-tap or rotate zoom as in
        // the SDK, so zoom changes only through setMapStatus or animateMapStatus.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    map.dragStarted();
                }
                if (dragging) {
                    map.dragBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                } else {
                    tap(Math.round(x), Math.round(y));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    map.dragFinished();
                }
                return true;
        }
        return true;
    }

    private void tap(int x, int y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Projection projection = map.getProjection();
        InfoWindow window = map.infoWindow();
        if (window != null && infoWindowBounds(projection, window).contains(x, y)) {
            window.view.performClick();
            return;
        }
        List<Marker> markers = map.markersInDrawOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (markerBounds(projection, marker).contains(x, y)) {
                map.dispatchMarkerClick(marker);
                return;
            }
        }
        map.dispatchMapClick(new Point(x, y));
    }
}
