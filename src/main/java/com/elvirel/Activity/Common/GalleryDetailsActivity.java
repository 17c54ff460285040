/*
 * Shows a list of image URLs as full-screen pages the user can swipe through, with a dot indicator
 * and the caller's title over a transparent toolbar. The caller supplies the title and the list of
 * URLs as intent extras.
 */
package com.elvirel.Activity.Common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.designtool.viewpagerindicator.CirclePageIndicator;
import com.elvirel.R;
import com.elvirel.adapter.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * Shows the images given in "Images" (a list of URLs) one per page, full screen, under the title
 * "Title".
 */
public class GalleryDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_details);
        // Any failure during setup, such as a missing extra, is only printed, and the screen keeps
        // whatever was set up before it.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(Color.TRANSPARENT);

            Intent intent = getIntent();
            setTitle(intent.getStringExtra("Title"));
            // The list must be passed as a serializable ArrayList of strings.
            ArrayList<String> images = (ArrayList<String>) intent.getSerializableExtra("Images");

            ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager_gallerydetails);
            viewPager.setAdapter(new ImagePagerAdapter(this, images, false, "", "", Color.BLACK, 0));
            ((CirclePageIndicator) findViewById(R.id.indicator_gallerydetails_viewpager)).setViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the reverse transition of the opening one, matching the other screens.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
