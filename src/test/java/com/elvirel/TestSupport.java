package com.elvirel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Helpers the tests of every area share: running the paused main looper until a condition holds
 * (network answers arrive on other threads), following the screens a tap opens and their answers
 * back, finding a view by its text, and recording the paths the backend stand-in serves.
 */
public final class TestSupport {

    /** The paths the backend stand-in served since the last recordServed(), from its log lines. */
    public static final List<String> served = Collections.synchronizedList(new ArrayList<String>());
    private static PrintStream console;

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The intent that the last tap on {@code from} started, checked to open a screen of this type. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened no screen", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Shows the screen of a started intent and runs the main looper a little; its controller, to destroy it later. */
    public static <T extends Activity> ActivityController<T> showing(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        StartApp.idle(300);
        return screen;
    }

    /** Shows the screen of a started intent. */
    public static <T extends Activity> T show(Class<T> type, Intent intent) {
        return showing(type, intent).get();
    }

    /** The screen that the last tap on {@code from} opened, shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return show(type, started(from, type));
    }

    /** Hands the answer of a closed screen to the one that opened it. */
    public static void answer(Activity closed, Activity opener) {
        assertTrue(closed.getClass().getSimpleName() + " is not closing", closed.isFinishing());
        shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        StartApp.idle(300);
    }

    /** The first view (depth first, the root too) that is a TextView showing the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Empties {@link #served} and records there each path the stand-in serves (System.out is wrapped once). */
    public static void recordServed() {
        if (console == null) {
            console = System.out;
            System.setOut(new PrintStream(console, true) {
                @Override
                public void println(String line) {
                    if (line != null && line.startsWith("[backend] POST /")) served.add(line.substring(16, line.indexOf(' ', 16)));
                    super.println(line);
                }
            });
        }
        served.clear();
    }
}
