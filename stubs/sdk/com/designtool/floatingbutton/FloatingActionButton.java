/*
 * Stand-in for the designtool FloatingActionButton widget (not served here): an image button that
 * hides while an attached list scrolls down and shows again when it scrolls up. The app calls
 * attaching by three names; attaching the same list again changes nothing.
 */
package com.designtool.floatingbutton;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionButton extends ImageButton {

    private final List<RecyclerView> attachedLists = new ArrayList<>();

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (attachedLists.contains(recyclerView)) {
            return;
        }
        attachedLists.add(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                if (dy > 0) {
                    b();
                } else if (dy < 0) {
                    a();
                }
            }
        });
    }

    /** Attaches the list (the name the app calls). */
    public void a(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    /** Attaches the list, once, when it starts or stops scrolling (the name the app calls). */
    public void updateForScroll(RecyclerView recyclerView) {
        attachToRecyclerView(recyclerView);
    }

    /** Shows the button. */
    public void a() {
        setVisibility(View.VISIBLE);
    }

    /** Hides the button. */
    public void b() {
        setVisibility(View.INVISIBLE);
    }
}
