/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle living on a GoogleMap. Only GoogleMap.addCircle creates these. */
public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private final double radius;

    /** Stand-in internals: called by GoogleMap.addCircle with the map's circle list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    /** In metres. */
    public double getRadius() {
        return radius;
    }

    public void remove() {
        owner.remove(this);
    }
}
