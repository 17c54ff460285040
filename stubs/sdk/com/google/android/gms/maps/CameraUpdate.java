/*
 * Stand-in for Google Maps' CameraUpdate (the map renderer is not served here): a move of the
 * camera to a point, a zoom, or a box that must fit the map view.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target or a NaN zoom keeps the camera's own. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height, float density) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            double spanX = Projection.x(bounds.northeast.longitude) - Projection.x(bounds.southwest.longitude);
            double spanY = Projection.y(bounds.southwest.latitude) - Projection.y(bounds.northeast.latitude);
            int freeWidth = width - 2 * padding;
            int freeHeight = height - 2 * padding;
            // An unmeasured view keeps the zoom; a single point zooms in as far as possible.
            if (freeWidth > 0 && freeHeight > 0) {
                double fit = Math.min(freeWidth / Math.max(spanX, 1e-12), freeHeight / Math.max(spanY, 1e-12));
                newZoom = (float) (Math.log(fit / Projection.worldSize(0, density)) / Math.log(2));
            }
        }
        newZoom = Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, newZoom));
        return new CameraPosition(newTarget, newZoom);
    }
}
