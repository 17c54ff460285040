package com.elvirel.flights;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elvirel.TestSupport;

import java.util.ArrayList;
import java.util.List;

/** Reads the flights screens' result lists as a person does: their rows, a column of texts, a tap that reorders them. */
final class Screens {

    private Screens() {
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

    /** Taps the view, then waits until the list shows this text in each row, top to bottom. */
    static void tapShows(View tab, RecyclerView list, int textId, String... texts) throws InterruptedException {
        tab.performClick();
        List<String> expected = java.util.Arrays.asList(texts);
        TestSupport.idleUntil(() -> column(list, textId).equals(expected), 5_000);
        assertEquals(expected, column(list, textId));
    }
}
