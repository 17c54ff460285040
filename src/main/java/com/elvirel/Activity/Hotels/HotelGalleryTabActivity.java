/*
 * Shows a hotel's images in a swipeable pager, with one tab per room, using an array passed in the
 * launching intent. onCreate inflates the layout and calls initToolbar. initToolbar sets up a
 * transparent toolbar with an up arrow, then calls loadIntentData. loadIntentData reads the
 * "Images" and "Title" extras and passes the array to setupTabsAndPager. The pager first shows
 * entry 0's paths, and choosing a tab swaps in that entry's list.
 */
package com.elvirel.Activity.Hotels;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.elvirel.Model.Hotels.ResponseHotelImages;
import com.elvirel.R;
import com.elvirel.adapter.ImagePagerAdapter;
import com.designtool.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class HotelGalleryTabActivity extends AppCompatActivity
{

	private void initToolbar()
	{
		try
		{
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setBackgroundColor(Color.TRANSPARENT);
			// Runs after setSupportActionBar, so the title set in loadIntentData goes to this
			// toolbar.
			loadIntentData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setupTabsAndPager(final ResponseHotelImages[] hotelImages)
	{
		/*TAB SETUP*/
		final TabLayout layout = (TabLayout) findViewById(R.id.tab_hotelgallerytabs_layout);
		for (int i = 0; i < hotelImages.length; i++)
		{
			layout.addTab(layout.newTab().setText(hotelImages[i].getRoomName().trim()));
		}

		/*VIEW PAGER SETUP*/
		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator_hotelgallerytabs_viewpager);
		final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_hotelgallerytabs);
		List<String> imagePathList = new ArrayList<>();
		// Entry 0 fills the pager first because it matches the tab TabLayout selects by default.
		// An empty array throws here, and the catch in loadIntentData swallows the exception.
		imagePathList = hotelImages[0].getImagePathList();
		final ImagePagerAdapter adapter = new ImagePagerAdapter(HotelGalleryTabActivity.this, imagePathList, false, "", "", Color.BLACK, 0);
		viewPager.setAdapter(adapter);
		circleIndicator.setViewPager(viewPager);

		// HIDE TABLAYOUT IF THERE IS ONLY ONE TAB AVAILABLE
		if (hotelImages.length == 1)
		{
			// The pager and indicator stay visible, so a single room still shows its images, just
			// without a tab strip.
			layout.setVisibility(View.GONE);
		}

		layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(final TabLayout.Tab tab)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Detaching the adapter before changing its list, then reattaching it,
						// makes the pager rebuild every page from position zero. Without this,
						// cached pages from the previous room could stay on screen.
						viewPager.setAdapter(null);
						adapter.imageUrls = hotelImages[tab.getPosition()].getImagePathList();
						adapter.notifyDataSetChanged();
						viewPager.setAdapter(adapter);
					}
				});
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		// Stretch the tabs to full width when they don't fill the screen
		layout.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted so it runs after layout, when getWidth holds the measured width. For
				// example, two tabs measuring 400px on a 1080px screen switch to fixed mode and
				// match the parent's width, so they share the full row.
				int tabLayoutWidth = layout.getWidth();
				int screenWidth = getResources().getDisplayMetrics().widthPixels;

				if (tabLayoutWidth < screenWidth)
				{
					layout.setTabMode(TabLayout.MODE_FIXED);
					ViewGroup.LayoutParams layoutparams = layout.getLayoutParams();
					layoutparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					layout.setLayoutParams(layoutparams);
				}
			}
		});
	}

	private void loadIntentData()
	{
		try
		{
			Intent intentget = getIntent();
			if (intentget != null)
			{
				ResponseHotelImages[] hotelImages = (ResponseHotelImages[]) intentget.getSerializableExtra("Images");
				setTitle(intentget.getStringExtra("Title"));

				setupTabsAndPager(hotelImages);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
		// Plays the custom exit animation and closes this screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_gallery_tab_details);
		initToolbar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId()==android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
