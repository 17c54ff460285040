package com.elvirel.Adapter.Signup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elvirel.Fragments.Signup.LoginFragment;
import com.elvirel.Fragments.Signup.SignupFragment;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {

	private int tabCount;

	public FragmentTabsAdapter(FragmentManager fm, int tabCountLength) {
		super(fm);
		tabCount = tabCountLength;
	}

	// Returns total number of pages
	@Override
	public int getCount() {
		// The page count comes from the constructor and is independent of the two cases in
		// getItem.
		return tabCount;
	}

	// Returns the fragment to display for that page
	@Override
	public Fragment getItem(int position) {
		// Only positions 0 and 1 have a fragment. If tabCount is above 2, every further page
		// reaches the default branch and gets null.
		switch (position) {
		case 0: // Fragment # 0 - This will show Sign In
			return new LoginFragment();

		case 1: // Fragment # 1 - This will show Sign Up
			return new SignupFragment();
		
		default: 
			return null;
		}
	}
}
