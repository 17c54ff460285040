/*
 * Supplies the fragments of the trip details pager. With a single tab, preferFirstTab picks
 * between the booking confirmation page and the traveller list. With more tabs, position 0 is the
 * booking confirmation and position 1 is the traveller list.
 */
package com.elvirel.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvirel.trips.BookingConfirmFragment;
import com.elvirel.trips.TravellerListFragment;

public class TripsPagerAdapter extends FragmentStatePagerAdapter {

        private boolean preferFirstTab;
        private int tabCount;

        public TripsPagerAdapter(FragmentManager fm, int tabCount, boolean preferFirstTab) {
            super(fm);
            this.tabCount = tabCount;
            this.preferFirstTab = preferFirstTab;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @Override
        public Fragment getItem(int position) {

            // With one tab the position is ignored and only preferFirstTab decides which page is
            // shown.
            if(tabCount == 1) {
                if(preferFirstTab)
                    return new BookingConfirmFragment();
                else
                    return new TravellerListFragment();
            }
            else {
                switch (position) {
                    case 0:
                        return new BookingConfirmFragment();

                    case 1:
                        return new TravellerListFragment();

                    // Positions above 1 get no fragment, so tabCount should not exceed 2.
                    default:
                        return null;
                }
            }
        }

    }
