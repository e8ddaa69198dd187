/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera. */
public final class CameraUpdate {
    static final int NEW_POSITION = 0;
    static final int NEW_LATLNG = 1;
    static final int NEW_LATLNG_ZOOM = 2;
    static final int ZOOM_TO = 3;
    static final int NEW_LATLNG_BOUNDS = 4;

    /** Tiles are 256 dp wide: the world is 256 * 2^zoom dp wide at a given zoom. */
    private static final double TILE_DP = 256.0;

    private final int kind;
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(int kind, CameraPosition position, LatLng target, float zoom,
                 LatLngBounds bounds, int padding) {
        this.kind = kind;
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * The camera after this update, from the current one and the map's size in dp (padding is in
     * pixels, as in the SDK, hence the density).
     */
    CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density) {
        switch (kind) {
            case NEW_POSITION:
                return position;
            case NEW_LATLNG:
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            case NEW_LATLNG_ZOOM:
                return new CameraPosition(target, zoom, current.tilt, current.bearing);
            case ZOOM_TO:
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            default:
                float pad = density > 0 ? padding / density : padding;
                return new CameraPosition(bounds.getCenter(),
                        fitZoom(bounds, widthDp - 2 * pad, heightDp - 2 * pad), 0f, 0f);
        }
    }

    /** Largest zoom at which the box fits into width x height dp (Web Mercator). */
    private static float fitZoom(LatLngBounds b, float widthDp, float heightDp) {
        double w = Math.max(1.0, widthDp);
        double h = Math.max(1.0, heightDp);
        // A box that crosses the 180th meridian, with its southwest longitude above its northeast
        // one, gives a negative span here and is treated as having no width, so only its height
        // sets the zoom. The SDK fits such boxes across the meridian.
        double fracX = (b.northeast.longitude - b.southwest.longitude) / 360.0;
        double fracY = (mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude)) / (2 * Math.PI);
        double zoomX = fracX > 0 ? log2(w / (TILE_DP * fracX)) : Double.MAX_VALUE;
        double zoomY = fracY > 0 ? log2(h / (TILE_DP * fracY)) : Double.MAX_VALUE;
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
