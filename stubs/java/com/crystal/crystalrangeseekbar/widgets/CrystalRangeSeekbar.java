/* Stand-in for the CrystalRangeSeekbar library, which no registry serves: a bar with two thumbs
 * that pick a range between a minimum and a maximum value. Values are reported as whole numbers
 * (Long). */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

/**
 * Draws a grey bar with an accent range between two round thumbs, moved by touch or set by apply()
 * after the setters; thumb places are kept as fractions from 0 to 1 and turned into rounded Long
 * values for the listeners.
 */
public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int accent;
    private float minValue = 0, maxValue = 100, minStart = Float.NaN, maxStart = Float.NaN;
    /** Thumb places as fractions of the bar, so a new minimum or maximum moves their values. */
    private float left = 0, right = 1;
    private boolean draggingLeft;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library, whose constructor reads its XML attributes such as the minimum, maximum
     * and colours, this stub reads none of them; values come only from the setters.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * context.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        accent = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : Color.rgb(0, 120, 200);
    }

    public CrystalRangeSeekbar setMinValue(float value) {
        minValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float value) {
        maxValue = value;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float value) {
        minStart = value;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float value) {
        maxStart = value;
        return this;
    }

    /** Puts the thumbs on the start values (the ends where none was set) and reports them. */
    public void apply() {
        left = Float.isNaN(minStart) ? 0 : fraction(minStart);
        right = Math.max(left, Float.isNaN(maxStart) ? 1 : fraction(maxStart));
        invalidate();
        if (changeListener != null) changeListener.valueChanged(value(left), value(right));
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private float fraction(float value) {
        float span = maxValue - minValue;
        return span <= 0 ? 0 : Math.max(0, Math.min(1, (value - minValue) / span));
    }

    private Long value(float fraction) {
        return Math.round((double) minValue + fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(h, heightSpec));
    }

    private float barStart() {
        return getPaddingLeft() + radius;
    }

    private float barWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = barStart(), x1 = x0 + left * barWidth(), x2 = x0 + right * barWidth();
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(x0, y, x0 + barWidth(), y, paint);
        paint.setColor(accent);
        canvas.drawLine(x1, y, x2, y, paint);
        canvas.drawCircle(x1, y, radius, paint);
        canvas.drawCircle(x2, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float f = Math.max(0, Math.min(1, (event.getX() - barStart()) / barWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb follows the finger; when they meet, the side of the touch picks.
                draggingLeft = Math.abs(f - left) < Math.abs(f - right) || (left == right && f < left);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) left = Math.min(f, right);
                else right = Math.max(f, left);
                invalidate();
                if (changeListener != null) changeListener.valueChanged(value(left), value(right));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                if (finalValueListener != null) finalValueListener.finalValue(value(left), value(right));
                return true;
            default:
                return true;
        }
    }
}
