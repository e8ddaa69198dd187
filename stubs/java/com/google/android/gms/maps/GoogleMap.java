/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a SupportMapFragment. No tiles are drawn: it keeps its markers, polylines,
 * circles, camera, map type and traffic flag, and calls the app's listeners. An open info window
 * is a real view placed over the map's (blank) view; tapping it calls OnInfoWindowClickListener,
 * tapping the map view is a map click at the camera target, and long-pressing it is a map long
 * click there.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        /** @return true when handled; false lets the map centre the marker and open its window */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    /** Told after every camera move, from the main thread's queue, never from inside the move. */
    @Deprecated
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        /** The whole window, or null to use the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The inside of the default frame, or null for the default title/snippet contents. */
        View getInfoContents(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnCameraChangeListener onCameraChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    /** The fragment's view, while it exists. */
    private FrameLayout mapView;
    /** The marker whose info window is open, and the window's view. */
    private Marker infoWindowMarker;
    private View infoWindowView;
    private InfoWindowFrame infoWindowFrame;

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void removeMarker(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
            markers.remove(marker);
        }

        @Override
        public void showInfoWindow(Marker marker) {
            openInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };

    GoogleMap() {
    }

    // ---------------------------------------------------------------- SDK members used by the app

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        this.onMapLongClickListener = listener;
    }

    @Deprecated
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    /**
     * Any thread may call this and the other map methods here. The SDK throws
     * IllegalStateException when they are called off the main thread.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /** Removes every marker, polyline and circle (and closes the info window). */
    public void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
        circles.clear();
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
    }

    /** There is no animation here: the camera lands at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        applyCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    // ------------------------------------------------ the stand-in's own members (not in the SDK)
    // With no tiles there is nothing to tap, so these let tests read what is on the map and act
    // like a user's tap on it.

    /** Stand-in's own: the markers on the map, oldest first (read-only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Stand-in's own: the polylines on the map, oldest first (read-only). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
    }

    /** Stand-in's own: the circles on the map, oldest first (read-only). */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<Circle>(circles));
    }

    /**
     * Stand-in's own: a tap on a marker. The OnMarkerClickListener runs; unless it returns true,
     * the camera centres on the marker and its info window opens, as the SDK does.
     */
    public void performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        boolean handled = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        if (!handled && markers.contains(marker)) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            marker.showInfoWindow();
        }
    }

    /** Stand-in's own: a tap on the map at point; it closes an open info window first. */
    public void performMapClick(LatLng point) {
        closeInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** Stand-in's own: a long press on the map at point. */
    public void performMapLongClick(LatLng point) {
        if (onMapLongClickListener != null) {
            onMapLongClickListener.onMapLongClick(point);
        }
    }

    /** Stand-in's own: a tap on the open info window; false when no window is open. */
    public boolean performInfoWindowClick() {
        if (infoWindowMarker == null) {
            return false;
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
        return true;
    }

    // ------------------------------------------------------------------------------- internals

    /** Called by SupportMapFragment when its view is created (view) or destroyed (null). */
    void setMapView(FrameLayout view) {
        if (mapView != null && infoWindowFrame != null) {
            mapView.removeView(infoWindowFrame);
        }
        infoWindowFrame = null;
        mapView = view;
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performMapClick(cameraPosition.target);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                performMapLongClick(cameraPosition.target);
                return true;
            }
        });
        if (infoWindowView != null) {
            placeInfoWindow();
        }
    }

    private void applyCamera(CameraUpdate update) {
        DisplayMetrics metrics = mapView != null
                ? mapView.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        float density = metrics.density > 0 ? metrics.density : 1f;
        // Before layout, the screen's size stands in for the map's, so newLatLngBounds still moves
        // the camera. The SDK throws IllegalStateException for that call while the map has no
        // size.
        int widthPx = mapView != null && mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
        int heightPx = mapView != null && mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
        CameraPosition next = update.apply(cameraPosition, widthPx / density, heightPx / density, density);
        // Zoom is held to the same fixed limits for every place and map type, whereas the SDK's
        // limits depend on both.
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        LatLng target = next.target != null ? next.target : cameraPosition.target;
        final CameraPosition moved = new CameraPosition(target, zoom, next.tilt, next.bearing);
        cameraPosition = moved;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    private void openInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        closeInfoWindow();
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                View contents = infoWindowAdapter.getInfoContents(marker);
                if (contents != null) {
                    window = defaultFrame(contents);
                }
            }
        }
        if (window == null && marker.getTitle() != null) {
            View contents = defaultContents(marker);
            if (contents != null) {
                window = defaultFrame(contents);
            }
        }
        if (window == null) {
            return; // nothing to show, as for a marker without a title
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        if (mapView != null) {
            placeInfoWindow();
        }
    }

    private void closeInfoWindow() {
        if (infoWindowFrame != null) {
            infoWindowFrame.removeAllViews();
            ViewParent parent = infoWindowFrame.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(infoWindowFrame);
            }
        }
        infoWindowFrame = null;
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** Puts the window's view over the centre of the map view. */
    private void placeInfoWindow() {
        ViewParent parent = infoWindowView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(infoWindowView);
        }
        infoWindowFrame = new InfoWindowFrame(mapView.getContext());
        infoWindowFrame.addView(infoWindowView);
        infoWindowFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performInfoWindowClick();
            }
        });
        mapView.addView(infoWindowFrame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private View defaultFrame(View contents) {
        Context context = contents.getContext();
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        frame.setPadding(pad, pad, pad, pad);
        ViewParent parent = contents.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(contents);
        }
        frame.addView(contents);
        return frame;
    }

    private View defaultContents(Marker marker) {
        Context context = mapView != null ? mapView.getContext() : null;
        if (context == null) {
            return null;
        }
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        box.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            box.addView(snippet);
        }
        return box;
    }

    /** Holds an open info window. Like the SDK's (a picture of the view), its inner views get no touches: a tap on it is an info-window click. */
    private static final class InfoWindowFrame extends FrameLayout {
        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }
    }
}
