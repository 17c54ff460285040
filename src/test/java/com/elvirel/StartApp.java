/*
 * Boots the app in-process under Robolectric for a smoke run. main runs the start test through
 * JUnitCore and exits with 0 or 1. The test starts the local backend, drives the splash until it
 * starts Home, prints every visible non-empty text with indentation by depth, and draws the window
 * into a PNG. The main looper does not run by itself, so launchHome and the package's test helpers
 * advance it through idle, which moves the looper clock in steps and sleeps between them so
 * replies from network threads can be posted.
 */
package com.elvirel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.Activity.Home.HomeTabsActivity;
import com.elvirel.Activity.SplashScreen.SplashScreenActivity;
import com.elvirel.backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app without a device: the backend stand-in on 127.0.0.1, then the launcher's
 * SplashScreenActivity under Robolectric until Home shows; prints the visible texts and saves
 * target/screenshots/home.png. Run with `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println(result.wasSuccessful() ? "app started OK" : "app start FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // The backend has to be listening before the splash makes its first request.
        BackendServer.startDefault();
        HomeTabsActivity home = launchHome();
        View root = home.getWindow().getDecorView();
        printTexts(root, "");
        // At 2x (xhdpi) density the 360x640 dp qualifier gives a 720x1280 pixel screen, and the
        // bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /** Launches the splash, runs the main looper until it starts Home, and shows Home from that intent. */
    public static HomeTabsActivity launchHome() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // Up to 600 polls of 50 ms looper time each give the splash about 30 s of simulated time,
        // plus the real sleeps, to start its next screen.
        for (int i = 0; i < 600 && next == null; i++) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Fails when nothing was started or the splash opened a different screen; the message
        // carries the intent, or null.
        if (next == null || !HomeTabsActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("the splash did not open Home: " + next);
        // Building Home from the captured intent hands it the same extras the splash put there.
        HomeTabsActivity home = Robolectric.buildActivity(HomeTabsActivity.class, next).setup().get();
        // Extra looper time lets Home's first requests get their answers before the caller reads
        // its views.
        idle(1500);
        return home;
    }

    /** Runs the main looper (its clock too) for about this many milliseconds while answers arrive. */
    public static void idle(long millis) {
        // Steps are 25 ms, so a time that is not a multiple rounds up: for 60 ms the loop runs at
        // 0, 25 and 50, three steps or 75 ms.
        for (long waited = 0; waited < millis; waited += 25) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                // idleFor only moves the looper's own clock; the real sleep gives network threads
                // time to post their replies onto the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and carries on looping instead of stopping early.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void printTexts(View v, String indent) {
        // A hidden view, or one with no area on screen, is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
