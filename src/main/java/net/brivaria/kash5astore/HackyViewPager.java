/*
 * ViewPager for the full-screen PhotoView gallery of ProductDetails (id vp_slider). A pinch zoom
 * can make ViewPager's touch interception throw IllegalArgumentException (pointer index out of
 * range); the event is then simply not intercepted.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
