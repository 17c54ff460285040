/*
 * Stand-in for the designtool calendar's day-view maker (not served here; the class keeps the
 * obfuscated name the app uses): makes the plain text cell of one day, coloured by its state
 * (selected, not selectable, selectable).
 */
package com.designtool.timessquare;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.TextView;

public class c {

    public TextView makeCellView(Context context) {
        TextView cell = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, padding, 0, padding);
        cell.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_enabled}, {}},
                new int[]{Color.WHITE, Color.LTGRAY, Color.DKGRAY}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Color.rgb(0xDF, 0x78, 0x85)));
        cell.setBackground(background);
        return cell;
    }
}
