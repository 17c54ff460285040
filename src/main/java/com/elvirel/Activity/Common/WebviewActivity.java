/*
 * Shows a web page whose title and address come from the launching intent, together with a
 * simulated progress bar. onCreate inflates the layout, and initViews reads the extras and starts
 * the load. The WebView client then drives the bar: it calls startProgressAnimation when a page
 * starts and finishProgress when the page finishes or fails. Those two methods share the volatile
 * fields progress and loading between a worker thread and the UI thread, and bar updates are
 * posted back through handler. Load errors are also shown in an alert dialog.
 */
package com.elvirel.Activity.Common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elvirel.R;
import com.elvirel.Util.Common.CommonUtils;

import java.util.Timer;
import java.util.TimerTask;

public class WebviewActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Written by the worker thread and by finishProgress; volatile so each thread sees the other's
     * writes.
     */
    private volatile int progress = 0;
    /**
     * Cleared by finishProgress so the worker loop stops at its next check.
     */
    private volatile boolean loading = true;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * This method initialise views.
     */
    private void initViews() {
        // Any exception during setup is printed and swallowed, leaving the screen open without a
        // page.
        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);
            Intent intent = getIntent();
            if (intent != null) {
                setTitle(intent.getStringExtra("WebviewTitle"));
                loadPage(intent.getStringExtra("WebviewUrl"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method loads web page.
     */
    private void loadPage(String webUrl) {
        // Cookies are cleared before every load, so each page opens without cookies left by
        // earlier visits.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebViewClient(new PageViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        // The initial scale is a percentage, so 70 shows the page at 70% zoom.
        webview.setInitialScale(70);
        webview.loadUrl(webUrl);
    }

    /**
     * This method start progress indicator.
     */
    private void startProgressAnimation() {
        loading = true;
        progress = 0;
        new Thread(new Runnable() {
            public void run() {
                // Adds 1 every 150 ms and stops at 90. Without a finish call, the bar creeps to
                // 90% in about 13.5 seconds (90 × 150 ms), and the last 10% is left for
                // finishProgress.
                while (progress < 90 && loading) {
                    progress = progress + 1;
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The bar is a view, so each update is posted through handler to the UI thread
                    // instead of being set from this worker thread.
                    handler.post(new Runnable() {
                        public void run() {
                            if (progressBar.getVisibility() != View.VISIBLE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This method stop progress indicator.
     */
    private void finishProgress() {
        loading = false;
        // Jumps to 100 at once, then hides the bar 600 ms later so the full bar stays briefly
        // visible.
        progress = 100;
        progressBar.setProgress(progress);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so hiding the view goes through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        // Cancelling the timer also ends its thread.
                        timer.cancel();
                    }
                });
            }
        };
        timer.schedule(task, 600);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }

    private class PageViewClient extends WebViewClient {

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView
         *
         * @param view - WebView
         * @param url  - Current URL
         * @return If return false the WebView will load url otherwise WebView won't load url
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each page-start callback starts a new worker thread and resets progress to 0.
            startProgressAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            finishProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The bar is finished before the alert so it stops climbing behind the dialog.
            finishProgress();
            CommonUtils.showAlertDialog(WebviewActivity.this, description, true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, including the exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
