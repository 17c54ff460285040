/*
 * Gives every RecyclerView item the same fixed offsets on each side, resolved once from dimension
 * resources.
 */
package com.elvirel.Decorations;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int top, bottom, left, right;
    
    public SpacingItemDecoration(Context context, int left, int top, int right, int bottom) {

        // Each argument is a dimension resource id, not pixels. Passing 0 skips the lookup and
        // leaves that side's offset at 0.
        if (left != 0)
            this.left = context.getResources().getDimensionPixelSize(left);
        if (top != 0)
            this.top = context.getResources().getDimensionPixelSize(top);
        if (right != 0)
            this.right = context.getResources().getDimensionPixelSize(right);
        if (bottom != 0)
            this.bottom = context.getResources().getDimensionPixelSize(bottom);

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Overwrites whatever the superclass set, so the four sides are the same for every
        // position.
        outRect.set(left, top, right, bottom);

    }


}
