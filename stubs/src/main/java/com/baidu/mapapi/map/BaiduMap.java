// Stand-in for the Baidu map SDK: keeps what the app sets on the map (status, location data,
// overlays, touch listener).
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    float zoom = 12f;
    LatLng target = null;
    boolean myLocationEnabled = false;
    MyLocationData myLocationData = null;
    OnMapTouchListener touchListener = null;
    final ArrayList<Overlay> overlays = new ArrayList<Overlay>();

    /**
     * Applies the zoom or centre at once, with no animation, unlike the SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) zoom = update.zoom;
        if (update.target != null) target = update.target;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void clear() {
        overlays.clear();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    public float getZoom() {
        return zoom;
    }

    public LatLng getTarget() {
        return target;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
