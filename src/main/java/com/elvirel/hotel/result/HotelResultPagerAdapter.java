package com.elvirel.hotel.result;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.s;

import com.elvirel.hotel.search.HotelSearchListFragment;
import com.elvirel.hotel.search.HotelSearchMapFragment;

public class HotelResultPagerAdapter extends s {

    private int pageCount;

    public HotelResultPagerAdapter(n fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public i a(int position) {
        // Only positions 0 (list) and 1 (map) produce a fragment; any other position returns null,
        // so the page count should stay at 2 or less.
        switch (position) {
            case 0:
                return new HotelSearchListFragment();
            case 1:
                return new HotelSearchMapFragment();
            default:
                return null;
        }
    }

    @Override
    public int b() {
        // Reports the constructor's count, however many positions a() can fill.
        return pageCount;
    }
}
