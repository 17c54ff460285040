/*
 * Hosts the login and sign-up screens as two swipeable tabs and keeps static state that those tab
 * screens and other code reach without holding a reference to the activity. onCreate builds the
 * toolbar, which also publishes the static activity and loading dialog, then links the TabLayout
 * and ViewPager so each follows the other, then fills the static country name and code lists from
 * a bundled JSON resource. When authentication succeeds, finishWithSuccess hands RESULT_OK back to
 * the caller and tells whichever miles, trips and users fragments are currently alive to refresh.
 * onDestroy drops the static references only while they still point at this instance.
 */
package com.elvirel.Activity.Auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.elvirel.Adapter.Signup.FragmentTabsAdapter;
import com.elvirel.Model.Auth.ResponseCountryCode;
import com.elvirel.R;
import com.elvirel.Services.network.RawResourceReader;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.fragment.MilesFragment;
import com.elvirel.trips.TripsFragment;
import com.elvirel.users.UsersFragment;
import com.facebook.Session;
import com.google.gson.Gson;

import java.util.ArrayList;

public class AuthTabActivity extends AppCompatActivity {
    /**
     * Set in setupToolbar and cleared in onDestroy. It is static so finishWithSuccess can reach
     * the running instance, and typed as Context, so it is cast back to Activity where an Activity
     * is needed.
     */
    public static Context activity;
    public static LoadingDialog progressDialog;
    /**
     * Parallel lists filled by loadCountryCodes: entry i of countryNames belongs to entry i of
     * countryCodes, so they must always be added to and cleared together.
     */
    public static ArrayList<String> countryNames;
    public static ArrayList<String> countryCodes;

    /**
     * Static so it can be called without an activity reference. If no instance is alive the result
     * step is skipped, but the fragments are still notified.
     */
    public static void finishWithSuccess() {

        // Finish
        Activity activity = (Activity) AuthTabActivity.activity;
        if (activity != null) {
            Intent intent = activity.getIntent();
            // Returns the intent that started this activity with RESULT_OK so the caller's
            // onActivityResult sees success; onBackPressed then closes the screen with the custom
            // transition.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.onBackPressed();
        }

        // Each fragment is notified only when its static instance is set; the string tag tells
        // that fragment which refresh it is receiving.
        if (MilesFragment.current != null)
            MilesFragment.current.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "MilesUpdate", null);

        if (TripsFragment.activeFragment != null)
            TripsFragment.activeFragment.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "TripsUpdate", null);

        if (UsersFragment.current != null)
            UsersFragment.current.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "UsersUpdate", null);
    }

    private void setupToolbar() {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Account");

        // Publishes this instance and its dialog for static access. The dialog is non-cancelable,
        // so the back key can't dismiss it and it stays until code closes it.
        activity = AuthTabActivity.this;
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);

    }

    private void loadCountryCodes() {

        countryNames = new ArrayList<String>();
        countryCodes = new ArrayList<String>();

        Gson gson = new Gson();
        // Reads the raw country_code resource as text and maps it with Gson. If parsing yields
        // null, the lists stay empty instead of null.
        ResponseCountryCode countryData = gson.fromJson(new RawResourceReader().readRawResource(this, R.raw.country_code), ResponseCountryCode.class);
        if (countryData != null) {
            for (int i = 0; i < countryData.getdata().size(); i++) {
                countryNames.add(countryData.getdata().get(i).getCountry());
                countryCodes.add(countryData.getdata().get(i).getCountryCode());
            }
        }
    }

    private void setupTabs() {

        // Tabs Layout
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_authtabs_layout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_auth_login)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.tab_auth_signup)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // View Pager
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_authtabs);
        // The adapter gets the tab count, two here, so the pager has one page per tab.
        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Two-way link: swiping the pager selects the matching tab here, and picking a tab moves
        // the pager in onTabSelected below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook SDK's active Session, whatever the request
        // code, so its login flow can complete.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Swaps the default exit animation for the app's own before finishing.
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_tabs);

        setupToolbar();
        setupTabs();
        loadCountryCodes();

    }

    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clears the statics only if they still point at this instance, so a newer instance that
        // has already replaced them keeps its own.
        if (activity == this) {
            activity = null;
            progressDialog = null;
        }

        countryNames.clear();
        countryCodes.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
