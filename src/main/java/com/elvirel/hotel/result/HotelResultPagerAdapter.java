/*
 * Supplies the hotel search result pages to a view pager: position 0 builds the list fragment,
 * position 1 builds the map fragment, and any other position returns null. Each getItem call
 * creates a new fragment, and the page count is taken from the constructor and reported unchanged.
 */
package com.elvirel.hotel.result;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvirel.hotel.search.HotelSearchListFragment;
import com.elvirel.hotel.search.HotelSearchMapFragment;

public class HotelResultPagerAdapter extends FragmentStatePagerAdapter {

    private int pageCount;

    public HotelResultPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public Fragment getItem(int position) {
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
    public int getCount() {
        // Reports the constructor's count, however many positions getItem() can fill.
        return pageCount;
    }
}
