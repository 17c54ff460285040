/*
 * Stand-in for the fuzzproductions RatingBar widget (not served here): a row of "max" star slots,
 * drawn as circles, filled up to the rating.
 */
package com.fuzzproductions.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RatingBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float slotSize = 16 * getResources().getDisplayMetrics().density;
    private int max = 5;
    private float rating;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = Math.max(0, max);
        this.rating = Math.min(rating, this.max);
        requestLayout();
        invalidate();
    }

    /** The rating is kept between 0 and the maximum. */
    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(rating, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (max * slotSize) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) slotSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = slotSize * 0.4f;
        float y = getPaddingTop() + slotSize / 2;
        for (int i = 0; i < max; i++) {
            float x = getPaddingLeft() + i * slotSize + slotSize / 2;
            paint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, paint);
            float filled = Math.min(1, rating - i);
            if (filled > 0) {
                // A part-filled slot is cut off at its share of the width.
                canvas.save();
                canvas.clipRect(x - radius, y - radius, x - radius + 2 * radius * filled, y + radius);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x, y, radius, paint);
                canvas.restore();
            }
        }
    }
}
