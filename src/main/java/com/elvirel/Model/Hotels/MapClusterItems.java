/*
 * Wraps one map point, its minimum-price text and a list index so the Google Maps clustering
 * library can place it. It also keeps the marker drawn for the point and a highlight flag that
 * callers toggle.
 */
package com.elvirel.Model.Hotels;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;

public class MapClusterItems implements ClusterItem
{

    private int mIndex;
    /**
     * Final, so the position can't change after construction; the clustering library reads it
     * through getPosition.
     */
    private final LatLng mPosition;
    private String mPrice;
    /**
     * Null until setMarker is called.
     */
    private Marker marker;
    private boolean isHighlighted;



    public MapClusterItems(LatLng position, String Minprice,int index) {
        mPosition = position;
        mPrice = Minprice;
        mIndex = index;
    }
    public int getIndex()
    {
        return mIndex;
    }

    public Marker getMarker()
    {
        return marker;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    public String getPrice()
    {
        return mPrice;
    }

    @Override
    public String getSnippet() {
        // Returns null, so the item gives the clustering library no snippet; getTitle does the
        // same.
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    public boolean isHighlighted()
    {
        return isHighlighted;
    }

    public  void setIsHighlighted(boolean highlighted)
    {
        isHighlighted = highlighted;
    }

    public void setMarker(Marker markers) {
        marker =markers;
    }

}
