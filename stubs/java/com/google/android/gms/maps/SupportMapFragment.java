/*
 * Stand-in for the Google Maps SDK class of the same name (play-services-maps). The real SDK
 * draws only through Google Play services, which the app's hosts here lack, so this plain
 * version keeps only what the app's code uses. Written from the app's callers.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The map fragment, declared in layouts as
 * {@code <fragment android:id="@+id/map" android:name="com.google.android.gms.maps.SupportMapFragment"/>}.
 * Its view is a plain blank FrameLayout (no tiles) that the GoogleMap uses for info windows and
 * taps. The GoogleMap lives as long as the fragment.
 */
public class SupportMapFragment extends Fragment {
    private static final int MAP_BACKGROUND = 0xFFE8E4DC;

    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        if (map == null) {
            map = new GoogleMap();
        }
        map.setMapView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverWaiting();
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.setMapView(null);
        }
        super.onDestroyView();
    }

    /**
     * Hands the GoogleMap to callback.onMapReady on the main thread, once this fragment's view
     * exists. As with the SDK the call is never made from inside getMapAsync: it is posted, so
     * the caller's onCreate finishes first (the app's onCreate methods set up fields that their
     * onMapReady uses after calling getMapAsync).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Nothing checks the thread here, unlike the SDK, which throws IllegalStateException when
        // getMapAsync is called off the main thread.
        waiting.add(callback);
        if (getView() != null) {
            deliverWaiting();
        }
    }

    private void deliverWaiting() {
        for (final OnMapReadyCallback callback : waiting) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (map != null) {
                        callback.onMapReady(map);
                    }
                }
            });
        }
        waiting.clear();
    }
}
