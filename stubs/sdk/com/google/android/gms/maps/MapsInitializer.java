/*
 * Stand-in for Google Maps' MapsInitializer (the map renderer is not served here): the in-memory
 * map needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
