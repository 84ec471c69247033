/* Stand-in for the PhotoView library (com.github.chrisbanes:PhotoView), which no registry
 * serves: an ImageView whose picture can be zoomed by pinching or double-tapping and then
 * panned. */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 5f, DOUBLE_TAP_SCALE = 2.5f;

    /** Zoom and pan laid over the fitted picture. */
    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.min(detector.getScaleFactor(), MAX_SCALE / scale());
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                settle();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale() > 1f) zoom.reset();
                else zoom.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                settle();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                settle();
                return true;
            }
        });
    }

    private float scale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoom at least 1 and the view filled by the zoomed area, then redraws. */
    private void settle() {
        if (scale() <= 1f) {
            zoom.reset();
        } else {
            float s = values[Matrix.MSCALE_X], x = values[Matrix.MTRANS_X], y = values[Matrix.MTRANS_Y];
            float minX = getWidth() * (1 - s), minY = getHeight() * (1 - s);
            zoom.postTranslate(Math.max(minX, Math.min(0, x)) - x, Math.max(minY, Math.min(0, y)) - y);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a swipe pans the picture instead of turning the pager's page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale() > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
