package com.elvirel.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvirel.StartApp;
import com.elvirel.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Follows the flights screens as a person does: the screen a tap opened, and its answer back. */
final class Screens {

    private Screens() {
    }

    /** The screen that the last tap on this one opened, shown. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the answer of a closed screen to the one that opened it. */
    static void answer(Activity closed, Activity opener) {
        shadowOf(opener).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        StartApp.idle(300);
    }

    /** Waits for the list to show rows, then lays them all out. */
    static RecyclerView rows(Activity screen, int listId) throws InterruptedException {
        RecyclerView list = screen.findViewById(listId);
        TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 15_000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The text of one view in each row of the list, top to bottom. */
    static List<String> column(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        return texts;
    }

    /** The first view under the root that shows this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the view, then waits until the list shows this text in each row, top to bottom. */
    static void tapShows(View tab, RecyclerView list, int textId, String... texts) throws InterruptedException {
        tab.performClick();
        List<String> expected = java.util.Arrays.asList(texts);
        TestSupport.idleUntil(() -> column(list, textId).equals(expected), 5_000);
        assertEquals(expected, column(list, textId));
    }
}
