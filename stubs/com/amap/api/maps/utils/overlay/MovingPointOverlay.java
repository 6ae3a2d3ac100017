// Stand-in for com.amap.api.maps.utils.overlay.MovingPointOverlay of the AMap map SDK (native renderer, cannot
// run here): moves a marker along a list of points at an even speed over the total duration (seconds), in
// steps of 100 ms posted to the main looper. After each step the move listener gets the distance left, in
// metres (0 at the end).
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long STEP_MILLIS = 100;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private long durationMillis = 10_000;
    private long startTime;
    private MoveListener moveListener;
    private final Runnable step = this::step;

    public interface MoveListener {
        void move(double distance);
    }

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    /** The marker is put on the first point. */
    public void setPoints(List<LatLng> points) {
        handler.removeCallbacks(step);
        this.points.clear();
        this.points.addAll(points);
        if (!points.isEmpty() && marker != null) marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        durationMillis = seconds * 1000L;
    }

    public void setMoveListener(MoveListener listener) {
        moveListener = listener;
    }

    public void startSmoothMove() {
        if (points.size() < 2) return;
        handler.removeCallbacks(step);
        startTime = SystemClock.uptimeMillis();
        handler.post(step);
    }

    public void destroy() {
        handler.removeCallbacks(step);
        moveListener = null;
    }

    private void step() {
        double fraction = durationMillis <= 0 ? 1.0
                : Math.min(1.0, (SystemClock.uptimeMillis() - startTime) / (double) durationMillis);
        double total = 0;
        for (int i = 1; i < points.size(); i++) total += length(i);
        double travelled = total * fraction;
        // Walk the segments to the one the marker is on, then interpolate inside it.
        int segment = 1;
        while (segment < points.size() - 1 && travelled > length(segment)) {
            travelled -= length(segment);
            segment++;
        }
        LatLng from = points.get(segment - 1);
        LatLng to = points.get(segment);
        double part = length(segment) == 0 ? 1.0 : Math.min(1.0, travelled / length(segment));
        if (marker != null) {
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * part,
                    from.longitude + (to.longitude - from.longitude) * part));
        }
        if (fraction < 1.0) handler.postDelayed(step, STEP_MILLIS);
        if (moveListener != null) moveListener.move(total * (1.0 - fraction));
    }

    private double length(int segment) {
        return AMapUtils.calculateLineDistance(points.get(segment - 1), points.get(segment));
    }
}
