/*
 * Decides at launch whether to run full startup or, for a push notification that arrives while the
 * home screen is already running, hand the notification to it and close. Full startup sets the
 * splash layout, takes the database, cache and preference helpers from the application, then loads
 * reference data and device details on a background task. When that task finishes it starts the
 * login sync and device registration, then opens the home screen, holding the splash for two
 * seconds if loading was quick. A notification launch also reports the notification's analytics id
 * to a tracking endpoint.
 */
package com.elvirel.Activity.SplashScreen;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Model.Common.ResponseDefault;
import com.elvirel.R;
import com.elvirel.Services.auth.AuthService;
import com.elvirel.Services.network.ApiRequest;
import com.elvirel.Services.network.DeviceInfo;
import com.elvirel.Services.sync.AppInitializer;
import com.elvirel.Services.sync.ReferenceDataLoader;
import com.elvirel.Util.Common.ElvirelApplication;
import com.elvirel.Util.Common.AppPreferences;
import com.elvirel.Util.Common.CommonUtils;
import com.elvirel.Util.Common.DatabaseHelper;
import com.elvirel.Util.Common.RequestManager;
import com.elvirel.listeners.ApiCallback;

import java.util.List;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = "SplashScreenActivity";
    private RequestManager appDeviceInfo;
    /**
     * Holds the "bundle" extra of a notification launch; it is null otherwise and is passed
     * unchanged to the home screen.
     */
    private Bundle notificationBundle = null;
    private String notificationTitle = "";
    private DatabaseHelper sessionInfo;
    private AppPreferences userSettings;

    /**
     * Elapsed time is counted in whole seconds, so home opens at once only after 2000 ms or more.
     * For example, 1500 ms gives 1, which is not above 1, so home opens after a further 2000 ms,
     * while 2300 ms gives 2 and opens at once.
     */
    private void navigateAfterDelay(long startTime) {
        // Keep the splash visible for a while when loading finished quickly
        if ((System.currentTimeMillis() - startTime) / 1000 > 1) {
            openHome();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SplashScreenActivity.this.openHome();
                }
            }, 2000);
        }
    }

    private void trackNotification(Bundle bundle) {
        // The helpers come from the application: on the route into a running home,
        // setupApplication never ran and the fields are still null.
        ElvirelApplication application = (ElvirelApplication) getApplication();
        this.userSettings = application.getPreferences();
        this.appDeviceInfo = application.getCacheDatabase();
        String body = "";
        // Any failure while building the JSON is logged, and the request is then sent with an
        // empty body.
        try {
            JSONObject json = new JSONObject();
            json.put("AnalyticsId", bundle.getString("analytics_id"));
            json.put("DeviceType", "1");
            json.put("ImeiNumber", new DeviceInfo(this).getDeviceId(this.userSettings));
            json.put("DeviceRegId", new DeviceInfo(this).getPushToken(this.userSettings));
            body = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks are empty, so the outcome of the tracking call has no effect on
        // navigation.
        new ApiRequest("api/InsertNotificationTracking", this.userSettings.getUserAuthToken(), body, this.appDeviceInfo, TAG, ResponseDefault.class, new ApiCallback() {
            @Override
            public void onError(CommonUtils.ResultStatus status) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    private void handleNotification() {
        this.notificationBundle = getIntent().getBundleExtra("bundle");
        if (this.notificationBundle != null) {
            // Checked once and reused by each branch below.
            boolean isHomeTabsRunning = isHomeTabsRunning();
            this.notificationTitle = this.notificationBundle.getString("title");
            // Offers and messages go straight to the running home screen; any other title only
            // closes the splash. Without a running home, each case falls back to full startup.
            if (this.notificationTitle.equals(getResources().getString(R.string.notify_key_offers))) {
                if (isHomeTabsRunning) {
                    HomeTabsActivity.openWebview(this.notificationBundle.getString("header"), this.notificationBundle.getString("url"), true);
                    finish();
                } else {
                    setupApplication();
                }
            } else if (this.notificationTitle.equals(getResources().getString(R.string.notify_key_message))) {
                if (isHomeTabsRunning) {
                    HomeTabsActivity.openUserMessage(this.notificationBundle);
                    finish();
                } else {
                    setupApplication();
                }
            } else if (isHomeTabsRunning) {
                finish();
            } else {
                setupApplication();
            }
            // Runs on every notification path, after the branch above has chosen between full
            // startup and finishing.
            trackNotification(this.notificationBundle);
            return;
        }
        setupApplication();
    }

    private boolean isHomeTabsRunning() {
        // Reports true when any task's base activity is HomeTabsActivity, matching on its fully
        // qualified class name.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) getSystemService("activity")).getRunningTasks(Integer.MAX_VALUE);
        boolean isRunning = false;
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).baseActivity.getClassName().equals(HomeTabsActivity.class.getCanonicalName())) {
                return true;
            }
        }
        return isRunning;
    }

    private void setupApplication() {
        try {
            // The layout is set only here, so a notification routed into the running home closes
            // without showing the splash.
            setContentView(R.layout.activity_splash_screen);
            ElvirelApplication elvirelApplication = (ElvirelApplication) getApplication();
            elvirelApplication.registerCrashHandler();
            this.sessionInfo = elvirelApplication.getDatabase();
            this.appDeviceInfo = elvirelApplication.getCacheDatabase();
            this.userSettings = elvirelApplication.getPreferences();
            // The helper fields must be set before the background task starts, since the task
            // reads them.
            loadInitialData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInitialData() {
        final long startTime = System.currentTimeMillis();
        // doInBackground and onPostExecute delegate to loadInBackground and handleResult, and
        // popularAirports carries data from the background step to the post-execute step.
        AsyncTask<String, String, String> loadTask = new AsyncTask() {
            List<String> popularAirports = null;

            protected String loadInBackground(String... urls) {
                try {
                    // When the stored currency matches the INR resource string, the stored country
                    // code, country and nationality are cleared before the reference data loads.
                    if (SplashScreenActivity.this.userSettings.getUserCurrency().equals(SplashScreenActivity.this.getResources().getString(R.string.currency_INR))) {
                        SplashScreenActivity.this.userSettings.setUserCountryCode("");
                        SplashScreenActivity.this.userSettings.setUserCountry("");
                        SplashScreenActivity.this.userSettings.setUserNationality("");
                    }
                    ReferenceDataLoader referenceDataLoader = new ReferenceDataLoader(SplashScreenActivity.this);
                    this.popularAirports = referenceDataLoader.loadPopularAirports(SplashScreenActivity.this.userSettings);
                    referenceDataLoader.syncMilesPrograms(SplashScreenActivity.this.userSettings, SplashScreenActivity.this.sessionInfo);
                    referenceDataLoader.loadCountryCode(SplashScreenActivity.this.userSettings);
                    String currencySymbol = SplashScreenActivity.this.userSettings.getUserCurrencySymbol();
                    // The symbol is derived from the currency only when none is stored, so an
                    // existing symbol is kept.
                    if (currencySymbol == null || currencySymbol.isEmpty()) {
                        SplashScreenActivity.this.userSettings.setUserCurrencySymbol(CommonUtils.getCurrencySymbol(SplashScreenActivity.this, SplashScreenActivity.this.userSettings.getUserCurrency()));
                    }
                    DeviceInfo deviceInfo = new DeviceInfo(SplashScreenActivity.this);
                    deviceInfo.getDeviceId(SplashScreenActivity.this.userSettings);
                    deviceInfo.getPushToken(SplashScreenActivity.this.userSettings);
                    deviceInfo.getVersionCode(SplashScreenActivity.this.userSettings);
                } catch (Exception ex) {
                    // Failures are logged and the task still returns null, so handleResult runs
                    // and navigation proceeds. popularAirports stays null if the failure came
                    // before it was set.
                    ex.printStackTrace();

                }
                return null;
            }

            protected void handleResult(String result) {
                super.onPostExecute(result);
                // Runs on the UI thread after loading; the login sync and device registration
                // start before navigation is scheduled.
                SplashScreenActivity.this.syncData();
                new AppInitializer(SplashScreenActivity.this).registerDevice(SplashScreenActivity.this.appDeviceInfo, SplashScreenActivity.this.userSettings, this.popularAirports, SplashScreenActivity.TAG);
                SplashScreenActivity.this.navigateAfterDelay(startTime);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadInBackground((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object obj) {
                handleResult((String) obj);
            }
        };
        // From API 11 the task runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks on the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            loadTask.execute(new String[0]);
        }
    }

    private void syncData() {
        try {
            if (this.userSettings.isUserLoggedIn()) {
                // A logged-in user with a non-empty stored user name or password is logged in
                // again with them. Otherwise login runs with empty credentials and the opposite
                // pair of flags.
                if (!this.userSettings.getUserName().isEmpty() || !this.userSettings.getUserPassword().isEmpty()) {
                    new AuthService(this, this.userSettings, this.appDeviceInfo, null, this.sessionInfo).login(this.userSettings.getUserName(), this.userSettings.getUserPassword(), false, true);
                    return;
                }
            }
            new AuthService(this, this.userSettings, this.appDeviceInfo, null, this.sessionInfo).login("", "", true, false);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeTabsActivity.class);
        // A null bundle is forwarded as is when the app was not opened from a notification.
        intent.putExtra("bundle", this.notificationBundle);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routing happens before any layout is set, and setupApplication sets the layout only when
        // startup continues.
        handleNotification();
    }
}
