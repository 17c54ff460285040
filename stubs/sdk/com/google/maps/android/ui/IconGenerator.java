/*
 * Stand-in for the Google Maps Android utility library's IconGenerator (not served here): draws a
 * text label on a coloured box as a marker image, anchored at its bottom centre.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class IconGenerator {

    private final TextView label;
    private int color = Color.WHITE;

    public IconGenerator(Context context) {
        label = new TextView(context);
    }

    public void setTextAppearance(int resId) {
        label.setTextAppearance(resId);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        label.setPadding(left, top, right, bottom);
    }

    public Bitmap makeIcon(CharSequence text) {
        label.setText(text);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        label.measure(unspecified, unspecified);
        int width = Math.max(1, label.getMeasuredWidth());
        int height = Math.max(1, label.getMeasuredHeight());
        label.layout(0, 0, width, height);
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // The whole rectangular bitmap is filled with the colour in this stub, whereas the library
        // draws its bubble-shaped background tinted with that colour.
        canvas.drawColor(color);
        label.draw(canvas);
        return icon;
    }

    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1f;
    }
}
