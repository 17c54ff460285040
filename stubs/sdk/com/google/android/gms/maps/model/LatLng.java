/*
 * Stand-in for Google Maps' LatLng (the map renderer is not served here): a point on the earth in
 * degrees; the latitude is kept within -90..90 and the longitude within -180..180.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        double lng = ((longitude + 180) % 360 + 360) % 360 - 180;
        this.longitude = (lng == -180 && longitude > 0) ? 180 : lng;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
