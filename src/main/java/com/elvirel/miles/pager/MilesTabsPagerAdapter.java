/*
 * Supplies the pages of a tabbed pager: positions 0 to 5 each build a new fragment of a fixed
 * type, and the page count is the tab count given to the constructor. FragmentStatePagerAdapter
 * calls getItem when it needs to create a page, so every call returns a fresh instance.
 */
package com.elvirel.miles.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvirel.activities.search.ActivitiesSearchFragment;
import com.elvirel.Fragment.Alliance.FlightsFragment;
import com.elvirel.hotel.search.HotelSearchFragment;
import com.elvirel.fragment.MilesFragment;
import com.elvirel.trips.TripsFragment;
import com.elvirel.users.UsersFragment;

public class MilesTabsPagerAdapter extends FragmentStatePagerAdapter {

    private int mTabCount;

    /**
     * tabCount is fixed here; getCount returns it unchanged.
     */
    public MilesTabsPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.mTabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FlightsFragment();
            case 1:
                return new MilesFragment();
            case 2:
                return new ActivitiesSearchFragment();
            case 3:
                return new HotelSearchFragment();
            case 4:
                return new TripsFragment();
            case 5:
                return new UsersFragment();
            // Positions above 5 return null, so the tab count must not exceed 6.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mTabCount;
    }
}
