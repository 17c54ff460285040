/*
 * The home screen: a navigation drawer plus a bar of tabs that pick pages of a view pager that
 * cannot be swiped. onCreate sets up the drawer, which takes the preferences session and cache
 * database from the application object. It then builds the tabs, configures the Freshchat SDK,
 * opens any notification target passed in the "bundle" extra, and runs a force-update check.
 * appContext, drawerLayout, tabLayout and userSession are static, so the static helpers
 * openWebview, openUserMessage and updateFreshchatUser only work once setupDrawer has run on a
 * live instance. Drawer actions run 250 ms after the drawer starts closing. Results from the
 * login, currency and nationality screens come back through onActivityResult under request codes
 * 100, 101 and 102.
 */
package com.elvirel.Activity.Home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvirel.Activity.Auth.AuthTabActivity;
import com.elvirel.Activity.Auth.ChangePasswordActivity;
import com.elvirel.Activity.Auth.UserProfileActivity;
import com.elvirel.Activity.Common.WebviewActivity;
import com.elvirel.Activity.Help.ContactUsActivity;
import com.elvirel.Activity.Setting.CurrencyActivity;
import com.elvirel.Activity.Setting.NationalityActivity;
import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.Activity.Trips.UserMessageActivity;
import com.elvirel.Decorations.LogoLoader;
import com.elvirel.Decorations.SpringInterpolator;
import com.elvirel.Model.Auth.ResponseProfile;
import com.elvirel.R;
import com.elvirel.Services.sync.AppInitializer;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.LoadingDialog;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.activities.search.ActivitiesSearchFragment;
import com.elvirel.fragment.MilesFragment;
import com.elvirel.miles.pager.MilesTabsPagerAdapter;
import com.elvirel.trips.TripsFragment;
import com.elvirel.users.UsersFragment;
import com.designtool.viewpager.CustomViewPager;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;

import java.util.List;

public class HomeTabsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Passed to the force-update check in registerDevice.
     */
    private static final String TAG = HomeTabsActivity.class.getSimpleName();

    /**
     * Set in setupDrawer and cleared in onDestroy; handleDrawerItem and onBackPressed look the
     * drawer up again by id instead of reading this field.
     */
    public static DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Static so onActivityResult can read the tab count to tell whether the corporate Users tab is
     * already present.
     */
    private static TabLayout tabLayout;
    /**
     * Holds this activity itself; the static helpers cast it to Activity, so they must run after
     * setupDrawer assigns it and before onDestroy clears it.
     */
    public static Context appContext;
    /**
     * Session preferences from the application object, read by the instance methods and by the
     * static updateFreshchatUser.
     */
    private static AppPreferences userSession;
    private RequestManager appData;
    /**
     * Id of the drawer item taken as currently checked, with -1 meaning none; handleDrawerItem
     * ignores a tap on this id, and onTabSelected unchecks it only while it is positive.
     */
    private int checkedMenuItemId = -1;

    /**
     * Builds a tab's custom view; the tab listener later finds the title and icon by these same
     * ids and toggles their selected state, which drives the selector drawables.
     */
    private View createTabView(Context context, String tabTitle, int tabIcon) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_txt_ic_control, null);
        ImageView icon = (ImageView) view.findViewById(R.id.img_tablayout_icon);
        TextView title = (TextView) view.findViewById(R.id.txt_tablayout_title);
        title.setText(tabTitle);
        icon.setImageResource(tabIcon);
        return view;
    }

    /**
     * method to update freshchat user from session data and show conversations
     */

    public static void updateFreshchatUser() {
        // Reads the SDK's current user, overwrites name and email from the session, writes the
        // user back, and then opens the conversation list; appContext must be non-null here.
        FreshchatUser user = Freshchat.getInstance(appContext.getApplicationContext()).getUser();
        if (userSession.isUserLoggedIn()) {
            user.setFirstName(userSession.getUserFirstName());
            user.setLastName(userSession.getUserLastName());
            user.setEmail(userSession.getUserEmail());
        } else {
            // Guest values are used when logged out; the email is set to empty so an earlier
            // user's address is not kept on the record.
            user.setFirstName("Guest");
            user.setLastName("User");
            user.setEmail("");
        }
        Freshchat.getInstance(appContext.getApplicationContext()).setUser(user);
        Freshchat.showConversations(appContext.getApplicationContext());

    }


    /**
     * method to handle drawer item click with a default action when item checked
     */
    private void handleDrawerItem(final int itemId) {
        // findItem returns null for ids that are not menu entries, such as the header image id;
        // the header branch below never touches item.
        final MenuItem item = navigationView.getMenu().findItem(itemId);
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_home_layout);
        // The drawer is closed at once, and the chosen action is posted 250 ms later so the drawer
        // can slide shut before a new screen or dialog appears.
        drawerLayout.closeDrawer(Gravity.START);
        // A tap on the item recorded as checked does nothing.
        if (checkedMenuItemId != itemId) {
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // HANDLE CLICK LISTENER FOR NAVIGATION ITEM SELECTED
                    if (itemId == R.id.nav_help_support) {
                        // Each menu branch unchecks its own item, because onNavigationItemSelected
                        // returns true and would otherwise leave it shown as selected after the
                        // action.
                        item.setChecked(false);
                        updateFreshchatUser();

                    } else if (itemId == R.id.nav_help_contactus) {
                        item.setChecked(false);
                        openContactUs();

                    } else if (itemId == R.id.nav_help_terms) {
                        item.setChecked(false);
                        openWebview("Terms & Conditions", "http://travel.example/Flights/About/Terms", false);

                    } else if (itemId == R.id.nav_help_privacy) {
                        item.setChecked(false);
                        openWebview("Privacy", "http://travel.example/Flights/About/Privacy", false);

                    } else if (itemId == R.id.nav_account_setting_currency) {
                        item.setChecked(false);
                        openCurrencySettings();

                    } else if (itemId == R.id.nav_account_setting_nationality) {
                        item.setChecked(false);
                        openNationalitySettings();

                    } else if (itemId == R.id.nav_account_change_passowrd) {
                        item.setChecked(false);
                        openChangePassword();

                    } else if (itemId == R.id.nav_account_logout) {
                        item.setChecked(false);
                        confirmLogout();

                    } else if (itemId == R.id.img_navdhome_bg) { // HANDLE CLICK LISTENER FOR NAVIGATION HEADER
                        // A logged-out user gets the login screen under request code 100, which
                        // onActivityResult uses to add the corporate Users tab; a logged-in user
                        // gets the profile screen, with no result expected.
                        if (!userSession.isUserLoggedIn()) { // OPEN LOGIN ACTIVITY IF USER NOT LOGGED IN
                            Intent intent = new Intent(HomeTabsActivity.this, AuthTabActivity.class);
                            startActivityForResult(intent, 100);
                        } else { // OPEN PROFILE ACTIVITY IF USER LOGGED IN
                            Intent intent = new Intent(HomeTabsActivity.this, UserProfileActivity.class);
                            startActivity(intent);
                        }
                        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    }
                }
            }, 250);
        }
    }

    /**
     * Copies the message notification's bundle keys into the extras UserMessageActivity reads,
     * with isSender false and an empty Title; a missing key becomes a null extra.
     */
    public static void openUserMessage(Bundle bundle){
        Intent intent = new Intent((Activity)appContext, UserMessageActivity.class);
        intent.putExtra("isSender", false);
        intent.putExtra("Flightno", bundle.getString("flight_number"));
        intent.putExtra("Title", "");
        intent.putExtra("Firstname", bundle.getString("from_firstName"));
        intent.putExtra("Lastname", bundle.getString("from_lastName"));
        intent.putExtra("Userid", bundle.getString("from_userId"));
        intent.putExtra("Seatno", bundle.getString("seat_number"));
        intent.putExtra("Message", bundle.getString("user_message"));
        ((Activity) appContext).startActivity(intent);
        ((Activity) appContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * method to open webview activity and show html content
     */
    public static void openWebview(String title, String Url, boolean fade) {
        // Uses the static appContext as both the Intent source and the activity that starts it, so
        // it only works while a home instance is alive.
        Intent intent = new Intent((Activity) appContext, WebviewActivity.class);
        intent.putExtra("WebviewTitle", title);
        intent.putExtra("WebviewUrl", Url);
        ((Activity) appContext).startActivity(intent);
        // handleIntentExtras passes true for offer notifications; the drawer's terms and privacy
        // items pass false.
        if (fade) { // OPEN WEBVIEW ACTIVITY WITH FADE ANIMATION DEPEND ON FADE PARAMETER VALUE
            ((Activity) appContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else { // OPEN WEBVIEW ACTIVITY WITH DEFAULT ANIMATION
            ((Activity) appContext).overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        }
    }

    /**
     * method to update user profile information in NAVIGATION HEADER
     */
    private void updateNavHeader(NavigationView navigationView) {
        // Index 0 is the drawer's only header, the same one whose image setupNavHeaderBackground
        // loads.
        View headerView = navigationView.getHeaderView(0);
        TextView userName = (TextView) headerView.findViewById(R.id.txt_navdhome_username);
        TextView userPoint = (TextView) headerView.findViewById(R.id.txt_navdhome_wallet);
        String walletBalance = "";
        // This branch only makes the change-password and logout items visible; nothing in this
        // method hides them again.
        if (userSession.isUserLoggedIn()) { // UPDATE USER INFORMATION IF USER HAS BEEN ALREADY LOGGED IN
            // UPDATE NAVIGATION MENU ITEM LIST DEPEND ON USER STATUS
            navigationView.getMenu().findItem(R.id.nav_account_change_passowrd).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_account_logout).setVisible(true);

            // UPDATE NAVIGATION HEADER USERNAME VIEW
            userName.setText(userSession.getUserFirstName() + " " + userSession.getUserLastName());

            /* UPDATE WALLET AMOUNT LABEL  */
            if ((userSession.getWallet() != null) && (userSession.getWallet().size() > 0)) {
                // Appends "<symbol><amount> | " for each wallet entry with a positive balance;
                // entries at zero or below are skipped.
                for (int i = 0; i < userSession.getWallet().size(); i++) {
                    if(userSession.getWallet().get(i).getBalanceAmount()> 0.0) {
                        walletBalance += CommonUtils.getCurrencySymbol(this, userSession.getWallet().get(i).getCurrencyAbbreviation())
                                + CommonUtils.formatAmount(String.valueOf(userSession.getWallet().get(i).getBalanceAmount())) + " | ";
                    }
                }
                // Cuts the string at the last bar and trims it. Example: entries A and B give "A |
                // B | ", then "A | B ", then "A | B". If every balance was zero the string is
                // still empty, so the user's currency symbol followed by "0" is shown.
                walletBalance = walletBalance.isEmpty() ? userSession.getUserCurrencySymbol() + "0" : walletBalance.substring(0, walletBalance.lastIndexOf("|"));
                walletBalance=walletBalance.trim();
            } else {
                // A null or empty wallet also shows zero in the user's own currency.
                walletBalance = userSession.getUserCurrencySymbol() + "0";
            }
        } else {
            userName.setText("Your Profile");
            // For guests the wallet label becomes a login prompt, and tapping the header opens the
            // login screen.
            walletBalance = "Login";
        }
        userPoint.setText(walletBalance);
    }

    private void bounceView(View view) {
        // Runs the bounce animation on a tab icon, with the spring interpolator applied on top; it
        // is called from onTabSelected.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce);
        anim.setInterpolator(new SpringInterpolator(0.2, 20));
        view.startAnimation(anim);
    }

    /**
     * method to load and set image header of navigationview
     */
    private void setupNavHeaderBackground(NavigationView navigationView) {
        // Clicks on the header image go to onClick, which routes them through handleDrawerItem
        // with this image's id.
        ImageView navHeaderImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.img_navdhome_bg);
        LogoLoader logoLoader = new LogoLoader(this);
        logoLoader.loadResourceLogo(navHeaderImage, R.drawable.image_nav_header, R.color.com_facebook_picker_search_bar_background);
        navHeaderImage.setOnClickListener(this);
    }

    /**
     * method to setup drawer layout for app navigation view
     */
    private void setupDrawer() {
        try {
            // These assignments must come first: updateNavHeader, setupTabs, registerDevice and
            // the static helpers all read appContext, userSession or appData. An exception
            // anywhere in this block is only logged, which leaves any later fields unset.
            appContext = this;
            ElvirelApplication application = (ElvirelApplication) getApplication();
            userSession = application.getPreferences();
            appData = application.getCacheDatabase();

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_home_layout);
            navigationView = (NavigationView) findViewById(R.id.nav_home_view);

            // The header is refreshed each time the drawer settles open, so login and wallet
            // changes made on other screens appear there.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    updateNavHeader(navigationView);
                }
                /** Called when a drawer has settled in a completely closed state. */
                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };

            drawerLayout.addDrawerListener(toggle);
            // Syncs the toggle's indicator with the drawer's current open or closed state.
            toggle.syncState();

            // SET UP NAVIGATION MENU LISTENER
            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list keeps the menu icons in their own colours instead of the default
            // tint.
            navigationView.setItemIconTintList(null);

            // SET USER CURRENCY AND NATIONALITY DEFAULT VALUE IN DRAWER MENU CONTROL
            navigationView.getMenu().findItem(R.id.nav_account_setting_currency).setTitle("Currency" + " - " + userSession.getUserCurrency());
            navigationView.getMenu().findItem(R.id.nav_account_setting_nationality).setTitle("Nationality" + " - " + userSession.getUserNationality());

            setupNavHeaderBackground(navigationView); // UPDATE NAVIGATION HEADER
            updateNavHeader(navigationView);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initFreshchat() {

        // The SDK is set up with the application context and allows camera and gallery attachments
        // in conversations.
        FreshchatConfig config = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        config.setCameraCaptureEnabled(true);
        config.setGallerySelectionEnabled(true);
        Freshchat.getInstance(getApplicationContext()).init(config);

        // Notifications from the SDK use the app logo, high priority, and SplashScreenActivity as
        // the activity to launch on finish.
        FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                .setSmallIcon(R.drawable.ic_action_applogo)
                .launchActivityOnFinish(SplashScreenActivity.class.getName())
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        Freshchat.getInstance(getApplicationContext()).setNotificationConfig(notificationConfig);

    }

    /**
     * method to setup tab layout for main menu items
     */
    private void setupTabs() {
        // Five tabs are always added, plus a sixth when the role contains "Corporate". Each is
        // added unselected so that selecting tab 0 at the end fires the listener; pager pages
        // follow tab positions in this order.
        tabLayout = (TabLayout) findViewById(R.id.tab_hometabs_layout);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_flights)
                , R.drawable.tab_ic_flights_selector)), false);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_miles)
                , R.drawable.tab_ic_miles_selector)), false);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_activities)
                , R.drawable.tab_ic_activities_selector)), false);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_hotels)
                , R.drawable.tab_ic_hotels_selector)), false);
        tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_trips)
                , R.drawable.tab_ic_trips_selector)), false);
        // Corporate accounts manage their sub-users in a sixth tab.
        if (userSession.getUserRole().contains("Corporate"))
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(this, getResources().getString(R.string.tab_home_user)
                    , R.drawable.tab_ic_users_selector)), false);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.viewpager_hometabs);
        // The adapter is told the tab count, 5 or 6, so the page count matches the tabs.
        MilesTabsPagerAdapter adapter = new MilesTabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With swiping off, pages change only through the tabs. An offscreen limit equal to the
        // tab count keeps every page alive while switching.
        viewPager.setEnabledSwipe(false);
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        // setOnTabSelectedListener replaces any earlier listener, so rebuilding the tabs in
        // onActivityResult does not stack listeners.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tv = (TextView) customView.findViewById(R.id.txt_tablayout_title);
                tv.setSelected(true);
                ImageView icon = (ImageView) customView.findViewById(R.id.img_tablayout_icon);
                icon.setSelected(true);
                int tabIndex = tab.getPosition();
                // Jumps straight to the page, without smooth scrolling.
                viewPager.setCurrentItem(tabIndex, false);
                bounceView(icon);

                // Switching tabs clears any drawer item still recorded as checked.
                if (checkedMenuItemId > 0) {
                    navigationView.getMenu().findItem(checkedMenuItemId).setChecked(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                TextView tv = (TextView) customView.findViewById(R.id.txt_tablayout_title);
                tv.setSelected(false);
                ImageView icon = (ImageView) customView.findViewById(R.id.img_tablayout_icon);
                icon.setSelected(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Runs after the listener is set, so tab 0 receives the selected styling, the bounce and
        // its page.
        tabLayout.getTabAt(0).select();
    }

    private void registerDevice() {
        // Uses appData and userSession set in setupDrawer, so this must run after it.
        new AppInitializer(this).checkForceUpdate(appData, userSession, TAG);
    }

    private void handleIntentExtras() {
        // A notification payload arrives under "bundle". Its "title" is compared with the offer
        // and message key strings and must be non-null; other titles are ignored.
        Bundle intentBundle = getIntent().getBundleExtra("bundle");
        if (intentBundle != null) {
            String title = intentBundle.getString("title");
            if (title.equals(getResources().getString(R.string.notify_key_offers))) { // OPEN PROMO ITEM WHEN OFFERS NOTIFICATION TAPPED
                openWebview(intentBundle.getString("header"), intentBundle.getString("url"), true);
            } else if(title.equals(getResources().getString(R.string.notify_key_message))) {
                openUserMessage(intentBundle);
            }
        }
    }

    /**
     * method to confirm user logout
     */
    private void confirmLogout() {
        // BUILD AND SHOW DIALOG
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Tapping outside or pressing back dismisses the dialog without logging out.
        dialog.setCancelable(true);
        dialog.setMessage(getResources().getString(R.string.message_logout));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.message_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.message_dialog_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int which) {
                dialog.dismiss();
                logout();
            }
        });
        // SHOW DIALOG
        dialog.show();
        // AlertDialog creates its buttons only when shown, so the colours can be set only after
        // show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * method to clear session data and perform user logout process
     */
    private void logout() {
        // The non-cancelable loading dialog stays up until onPostExecute swaps to the splash
        // screen.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // Clears every session field and resets the Freshchat user off the main thread.
        AsyncTask<String, String, String> logoutProcess = new AsyncTask<String, String, String>() {     /* START LOGOUT PROCESS */
            @Override
            protected String doInBackground(String... params) {
                /* CLEAR USER SESSION */
                userSession.setDemoLoggedIn(false);
                userSession.setUserLoggedIn(false);
                userSession.setSubuserExist(false);
                userSession.setUserPasswordSaved(true);
                userSession.setUserId("");
                userSession.setUserName("");
                userSession.setUserPassword("");
                userSession.setUserFirstName("");
                userSession.setUserLastName("");
                userSession.setUserEmail("");
                userSession.setUserPhoneNumber("");
                userSession.setUserAuthToken("");
                userSession.setUserRole(null);
                userSession.setWallet((List<ResponseProfile.WalletObj>)null);
                userSession.setCardDetails((List) null);
                /*FreshChat reset previous user*/
                Freshchat.resetUser(getApplicationContext());

                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread: it dismisses the loader and starts the
                // splash screen with CLEAR_TASK and NEW_TASK, which clears the existing task so
                // back cannot return to signed-in screens.
                loadingDialog.dismiss();
                // OPEN SPLASH ACTIVITY AFTER TASK DONE
                Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        };
        // From Honeycomb onward execute() runs tasks one at a time, so the thread pool executor is
        // chosen to let this task run alongside others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            logoutProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            logoutProcess.execute();
        }
    }

    /**
     * method to open change password activity to change current user password
     */
    private void openChangePassword() {
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        // false opens the change screen for an existing password.
        intent.putExtra("NewPassword", false);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * method to open currency settings activity to change current currency
     */
    private void openCurrencySettings() {
        Intent intent = new Intent(this, CurrencyActivity.class);
        // The chosen currency comes back under request code 101.
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * method to open nationality settings activity to change current nationality
     */
    private void openNationalitySettings() {
        Intent intent = new Intent(this, NationalityActivity.class);
        intent.putExtra("Title", "Enter Nationality");
        // The chosen country and nationality come back under request code 102.
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * method to open contact us activity
     */
    private void openContactUs() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
    }

    /**
     * method to control what happened when drawer menu item tapped
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true would show the item as selected; each menu branch in handleDrawerItem
        // unchecks it again.
        handleDrawerItem(item.getItemId());
        return true;
    }

    /**
     * method to receive result intent from other activity and update content depend on intent data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates the drawer title, the session currency and its symbol, then tells any live
        // activity search fragment to refresh so its prices use the new currency.
        if(resultCode == Activity.RESULT_OK && requestCode == 101){
            String currency = data.getStringExtra("Currency");
            navigationView.getMenu().findItem(R.id.nav_account_setting_currency).setTitle("Currency" + " - " + currency);
            userSession.setUserCurrency(currency);
            userSession.setUserCurrencySymbol(CommonUtils.getCurrencySymbol(this, currency));
            if (ActivitiesSearchFragment.activeInstance != null) { // UPDATE ACTIVITY SEARCH PRICES WHEN CHANGE CURRENCY
                ActivitiesSearchFragment.activeInstance.onResult(CommonUtils.ResultStatus.SUCCESS, 1, "Update", null);
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == 102){
            // The country code and the nationality name arrive as separate extras and are saved
            // separately.
            String countryCode = data.getStringExtra("Country");
            String nationality = data.getStringExtra("Nationality");
            navigationView.getMenu().findItem(R.id.nav_account_setting_nationality).setTitle("Nationality" + " - " + nationality);
            userSession.setUserCountry(countryCode);
            userSession.setUserNationality(nationality);
        }else if(resultCode == Activity.RESULT_OK && requestCode == 100 && userSession.getUserRole().contains("Corporate")
                && tabLayout.getTabCount() == 5){
            // A corporate login from the drawer brings the Users tab without a restart.
            tabLayout.removeAllTabs();
            // The check for exactly five tabs means the rebuild happens only once. setupTabs adds
            // the Users tab, installs a fresh adapter and selects tab 0.
            setupTabs();
        }
    }

    /**
     * method to control action when system back button pressed
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity is left only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_home_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * method to handle navigation header click or tap action
     */
    @Override
    public void onClick(View v) {
        // The header image is the only view this class registers with this listener, so every
        // click is handled as a header tap.
        handleDrawerItem(R.id.img_navdhome_bg);
    }

    /**
     * method to do the initial job of activity after being created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupDrawer must precede setupTabs, which reads the user role, and handleIntentExtras,
        // whose helpers need appContext.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_tabs);

        setupDrawer();
        setupTabs();

        initFreshchat();
        handleIntentExtras();

        registerDevice();
    }

    /**
     * method to do final clean when activity destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the static fragment references held by the hosted pages.
        MilesFragment.current = null;
        TripsFragment.activeFragment = null;
        UsersFragment.current = null;

        // Cleared only when a newer instance has not already replaced them.
        if (appContext == this) {
            // A newer instance sets these fields in its own setupDrawer, so they are cleared only
            // while they still belong to this one.
            appContext = null;
            drawerLayout = null;
            tabLayout = null;
        }
    }

}
