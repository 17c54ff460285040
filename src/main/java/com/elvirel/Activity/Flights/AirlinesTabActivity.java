/*
 * Shows four alliance tabs, each hosting a new AirlinesFragment, and opens on the tab named by the
 * SelectedTab extra. The current tab is kept in the public static selectedTab as a 1-based string.
 * It is set before each fragment swap and cleared when the user leaves by back. The tab listener
 * drives the swap, so the first fragment appears when setupTabs selects the starting tab.
 */
package com.elvirel.Activity.Flights;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.elvirel.Fragment.Alliance.AirlinesFragment;
import com.elvirel.R;

public class AirlinesTabActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this instance and can be read anywhere in the process; an empty
     * string means no tab is current.
     */
    public static String selectedTab = "";

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Frequent Flyer Alliance");
    }

    private void setupTabs(final int firstTab) {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_alliancetabs_layout);

        // Tabs are added unselected, so no selection fires before the listener exists.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_alliance_tab1)), false);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_alliance_tab2)), false);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_alliance_tab3)), false);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_alliance_tab4)), false);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showAllianceFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting here, after the listener is set, shows the first fragment.
        tabLayout.getTabAt(firstTab).select();

        // Posted so the strip scrolls to this tab after the current setup has run and the tabs
        // have been sized.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setScrollPosition(firstTab, 0f, true);
            }
        });
    }

    // Opens the tab that the alliance's 1-based code names: "1" the first, "4" the last
    private void readSelectedTab() {
        Intent dataIntent = getIntent();
        if (dataIntent != null) {
            selectedTab = dataIntent.getStringExtra("SelectedTab");

            // A missing or non-numeric extra makes parseInt throw. A value outside 1..4 gives an
            // index with no tab, and getTabAt returns null for it.
            setupTabs(Integer.parseInt(selectedTab) - 1);
        }
    }

    private void showAllianceFragment(int selectedTabValue) {
        // Updated before the replace, so it already names the new tab when the fragment is added;
        // position 2 stores "3".
        selectedTab = String.valueOf(selectedTabValue + 1);

        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();

        fragmentManager.replace(R.id.frame_alliancetabs_container, new AirlinesFragment());
        fragmentManager.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        // Cleared so that later code does not see this tab as current after the screen closes.
        selectedTab = "";
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights_airlines_tabs);

        setupToolbar();
        readSelectedTab();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
