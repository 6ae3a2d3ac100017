// Stand-in for com.amap.api.maps.AMap of the AMap map SDK (its renderer is native OpenGL and cannot run here).
// The map draws nothing: it keeps its markers, circles, lines, camera (target and zoom), the user's position
// from its LocationSource and its listeners as state. The camera uses Web Mercator with 256-pixel tiles, so
// bounds are fitted into the map view's size and a tap on a marker's icon reaches the marker-click listener.
// A new map looks at Beijing (39.90923, 116.397428) at zoom 10.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final double TILE_SIZE = 256.0;
    /** Hit box of a marker whose icon size is unknown (a resource icon, or none). */
    private static final int DEFAULT_ICON_DP = 32;
    private static final String STATE_CAMERA = "amap.camera";

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private int markerCount;
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;
    private int centerX = -1;
    private int centerY = -1;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean loaded;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener locationListener = location -> myLocation = location;

    AMap(View view) {
        this.view = view;
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, "Marker" + ++markerCount, options);
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, circle and line. */
    public void clear() {
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update);
            return;
        }
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = clampZoom(update.zoom);
    }

    /** Nothing is drawn, so the animation ends at once where moveCamera would put it. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The screen point (in the map view's pixels) where the camera target is shown; the view's centre by default. */
    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The map counts as loaded once its view is attached; a listener set after that is called at once (posted). */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) view.post(listener::onMapLoaded);
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) locationSource.deactivate();
        locationSource = source;
        if (myLocationEnabled && source != null) source.activate(locationListener);
    }

    /** Switching the location layer on activates the LocationSource, switching it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(locationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        if (myLocationStyle == null) myLocationStyle = new MyLocationStyle();
        return myLocationStyle;
    }

    /** The last position the LocationSource reported, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    void onLoaded() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    void saveState(Bundle outState) {
        outState.putDoubleArray(STATE_CAMERA, new double[]{target.latitude, target.longitude, zoom});
    }

    void restoreState(Bundle savedState) {
        double[] camera = savedState == null ? null : savedState.getDoubleArray(STATE_CAMERA);
        if (camera == null) return;
        target = new LatLng(camera[0], camera[1]);
        zoom = (float) camera[2];
    }

    void destroy() {
        setMyLocationEnabled(false);
        clear();
    }

    /** A tap at (x, y) in view pixels: the topmost marker whose icon covers it gets the click. */
    boolean onTap(float x, float y) {
        float defaultSize = DEFAULT_ICON_DP * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) continue;
            List<BitmapDescriptor> icons = marker.getIcons();
            float width = icons.isEmpty() || icons.get(0).getWidth() == 0 ? defaultSize : icons.get(0).getWidth();
            float height = icons.isEmpty() || icons.get(0).getHeight() == 0 ? defaultSize : icons.get(0).getHeight();
            Point point = toScreenLocation(marker.getPosition());
            float left = point.x - marker.getAnchorU() * width;
            float top = point.y - marker.getAnchorV() * height;
            if (x >= left && x <= left + width && y >= top && y <= top + height) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                return true;
            }
        }
        return false;
    }

    Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, zoom);
        return new Point(
                (int) Math.round(centerX() + (worldX(point.longitude) - worldX(target.longitude)) * scale),
                (int) Math.round(centerY() + (worldY(point.latitude) - worldY(target.latitude)) * scale));
    }

    /** Fits the bounds into the view less its paddings, at the largest zoom that shows all of them. */
    private void fitBounds(CameraUpdate update) {
        double west = worldX(update.bounds.southwest.longitude);
        double east = worldX(update.bounds.northeast.longitude);
        double north = worldY(update.bounds.northeast.latitude);
        double south = worldY(update.bounds.southwest.latitude);
        int width = view.getWidth() - update.paddingLeft - update.paddingRight;
        int height = view.getHeight() - update.paddingTop - update.paddingBottom;
        if (width <= 0 || height <= 0) {
            // A view that is not laid out has no area to fit into: only the centre moves.
            target = fromWorld((west + east) / 2, (north + south) / 2);
            return;
        }
        double fit = Math.min(width / Math.max(east - west, 1e-9), height / Math.max(south - north, 1e-9));
        zoom = clampZoom((float) (Math.log(fit) / Math.log(2)));
        double scale = Math.pow(2, zoom);
        // The bounds' centre lands in the middle of the padded area, not on the camera's screen point.
        double areaX = update.paddingLeft + width / 2.0;
        double areaY = update.paddingTop + height / 2.0;
        target = fromWorld((west + east) / 2 + (centerX() - areaX) / scale, (north + south) / 2 + (centerY() - areaY) / scale);
    }

    private int centerX() {
        return centerX >= 0 ? centerX : view.getWidth() / 2;
    }

    private int centerY() {
        return centerY >= 0 ? centerY : view.getHeight() / 2;
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE_SIZE;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE;
    }

    private static LatLng fromWorld(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE_SIZE))));
        return new LatLng(latitude, x / TILE_SIZE * 360.0 - 180.0);
    }
}
