// Stand-in for the map renderer: draws nothing, keeps map type, markers and the last camera so they can be read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mMapType = MAP_TYPE_NORMAL;
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private CameraUpdate mCamera;

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Ignored here, while the real map shows the my-location layer and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public MarkerOptions addMarker(MarkerOptions options) {
        mMarkers.add(options);
        return options;
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }
}
