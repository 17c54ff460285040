/*
 * Stand-in for Google Maps' BitmapDescriptor (the map renderer is not served here): the image of a
 * marker.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    // transient: app models that keep a Marker are read with Gson, which cannot reflect a Bitmap.
    transient final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
