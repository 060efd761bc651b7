// Stand-in for Google Play services Maps' CameraUpdate (a renderer, not available here): turns a camera into the next one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    /** Width of the whole world in dp at zoom 0. */
    private static final double WORLD_DP = 256.0;

    private final CameraPosition position;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position, Float zoom, LatLngBounds bounds, int width, int height,
            int padding) {
        this.position = position;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update, for a map of the given size in pixels (used when the update
     * names no size of its own).
     */
    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight, float density) {
        if (position != null) {
            return position;
        }
        if (zoom != null) {
            return new CameraPosition.Builder().target(current.target).zoom(zoom)
                    .tilt(current.tilt).build();
        }
        int w = (width > 0 ? width : mapWidth) - 2 * padding;
        int h = (height > 0 ? height : mapHeight) - 2 * padding;
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        // Share of the world's width and (Mercator) height the bounds take up.
        double xShare = (ne.longitude - sw.longitude) / 360.0;
        double yShare = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
        double world = WORLD_DP * density;
        double fit = Math.min(log2(Math.max(1, w) / (world * xShare)),
                log2(Math.max(1, h) / (world * yShare)));
        float fitZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
        LatLng centre = new LatLng((ne.latitude + sw.latitude) / 2,
                (ne.longitude + sw.longitude) / 2);
        return new CameraPosition.Builder().target(centre).zoom(fitZoom).tilt(current.tilt)
                .build();
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
