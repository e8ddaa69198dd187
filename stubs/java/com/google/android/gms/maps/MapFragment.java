/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps;

/**
 * The platform-fragment map host. The app only declares a field of this type and never uses it,
 * so it is an empty class here; SupportMapFragment is the one that works.
 */
@SuppressWarnings("deprecation")
public class MapFragment extends android.app.Fragment {
    public MapFragment() {
    }
}
