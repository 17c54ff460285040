/*
 * Stand-in for the designtool RangeSeekBar widget (not served here): a bar with two thumbs that
 * select a range within set bounds. Values keep the number type of the bounds; the listener hears
 * of each change that the user makes by dragging a thumb.
 */
package com.designtool.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius = 10 * getResources().getDisplayMetrics().density;
    private T absoluteMin;
    private T absoluteMax;
    private T selectedMin;
    private T selectedMax;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the bounds and selects the whole range. */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMin = minValue;
        absoluteMax = maxValue;
        resetSelectedValues();
    }

    public void resetSelectedValues() {
        selectedMin = absoluteMin;
        selectedMax = absoluteMax;
        invalidate();
    }

    public T getSelectedMinValue() {
        return selectedMin;
    }

    public T getSelectedMaxValue() {
        return selectedMax;
    }

    /** The value is kept between the lower bound and the selected maximum. */
    public void setSelectedMinValue(T value) {
        selectedMin = absoluteMin == null ? value
                : typed(Math.max(absoluteMin.doubleValue(), Math.min(value.doubleValue(), selectedMax.doubleValue())));
        invalidate();
    }

    /** The value is kept between the selected minimum and the upper bound. */
    public void setSelectedMaxValue(T value) {
        selectedMax = absoluteMin == null ? value
                : typed(Math.min(absoluteMax.doubleValue(), Math.max(value.doubleValue(), selectedMin.doubleValue())));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /** The value in the number type of the bounds. */
    @SuppressWarnings("unchecked")
    private T typed(double value) {
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float fractionOf(T value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        return span <= 0 ? 0 : (float) ((value.doubleValue() - absoluteMin.doubleValue()) / span);
    }

    private float xOf(T value) {
        return thumbRadius + fractionOf(value) * (getWidth() - 2 * thumbRadius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null) {
            return false;
        }
        float width = getWidth() - 2 * thumbRadius;
        double fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (event.getX() - thumbRadius) / width));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumb nearer to the touch is dragged.
                draggingMin = Math.abs(event.getX() - xOf(selectedMin)) <= Math.abs(event.getX() - xOf(selectedMax));
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                T value = typed(absoluteMin.doubleValue() + fraction * (absoluteMax.doubleValue() - absoluteMin.doubleValue()));
                if (draggingMin) {
                    setSelectedMinValue(value);
                } else {
                    setSelectedMaxValue(value);
                }
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMin, selectedMax);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        if (absoluteMin == null) {
            return;
        }
        float minX = xOf(selectedMin);
        float maxX = xOf(selectedMax);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
