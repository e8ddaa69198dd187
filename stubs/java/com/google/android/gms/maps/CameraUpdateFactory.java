/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * These work before any map exists, unlike the SDK's factory, which throws until Maps has been
 * initialized.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(CameraUpdate.NEW_POSITION, cameraPosition, null, 0f, null, 0);
    }

    /** Moves the target and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(CameraUpdate.NEW_LATLNG, null, latLng, 0f, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.NEW_LATLNG_ZOOM, null, latLng, zoom, null, 0);
    }

    /** Keeps the target and sets the zoom. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(CameraUpdate.ZOOM_TO, null, null, zoom, null, 0);
    }

    /** Centres on the box with the largest zoom that shows all of it inside padding pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(CameraUpdate.NEW_LATLNG_BOUNDS, null, null, 0f, bounds, padding);
    }
}
