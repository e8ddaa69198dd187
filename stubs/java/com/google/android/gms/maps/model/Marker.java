/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

/**
 * A marker living on a GoogleMap. Only GoogleMap.addMarker creates these. equals/hashCode are
 * Object's (identity).
 */
public final class Marker {

    /**
     * Stand-in internals: the map that owns the marker. Implemented by GoogleMap; not for app use.
     */
    public interface Host {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private boolean visible = true;

    /** Stand-in internals: called by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options, Host host) {
        // Only position and icon are taken from options; the anchors the options hold are never
        // read, whereas the SDK draws the marker and its info window at them.
        this.host = host;
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in's own accessor (not in the real SDK), so tests can tell which icon is shown. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    /** A hidden marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            host.hideInfoWindow(this);
        }
    }

    /** Opens this marker's info window (closing any other); the map's InfoWindowAdapter supplies the view. */
    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    /** Takes the marker off its map; later calls on it do nothing. */
    public void remove() {
        host.removeMarker(this);
    }
}
