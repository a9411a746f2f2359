// Stand-in for Google Maps (a map renderer, not rebuilt here): keeps the markers and the camera it is
// given and shows them as plain text in the map fragment's view.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;
    TextView view;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    void show() {
        if (view == null) return;
        StringBuilder text = new StringBuilder();
        if (camera != null) text.append("Map at ").append(camera.target).append(", zoom ").append(camera.zoom);
        for (MarkerOptions marker : markers) text.append("\nMarker: ").append(marker);
        view.setText(text);
    }
}
