/* Stand-in for the Android Image Slider library (com.smarteist:autoimageslider), which no
 * registry serves: a row of dots, one per page, the current page's dot white. */
package com.smarteist.autoimageslider.IndicatorView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius, gap;
    private int count, selection, strokeWidth;

    public PageIndicatorView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 8 * density;
        int pad = (int) (4 * density);
        setPadding(pad, pad, pad, pad);
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        invalidate();
    }

    /** Draws the dots of the other pages as rings of this width; 0 draws them filled. */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getPaddingLeft() + radius, y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += 2 * radius + gap) {
            boolean current = i == selection;
            // The current dot is white ringed with grey, so it shows on light and dark pictures.
            paint.setStyle(current || strokeWidth <= 0 ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
            if (current) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(Math.max(1, strokeWidth));
                paint.setColor(Color.GRAY);
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
