/*
 * The ViewPager of the sign-in / sign-up tabs (signin_signup_viewpager_screen, id viewpager).
 * It pages like a plain ViewPager; the class gives the layout its own view type.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
