/*
 * Slider that, when inflated from XML, looks through its own children for the page indicator and
 * sets its stroke width to 1. The constructor without attributes skips that step.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.util.AttributeSet;

import com.smarteist.autoimageslider.IndicatorView.PageIndicatorView;
import com.smarteist.autoimageslider.SliderView;

public class CustomSliderView extends SliderView {
    PageIndicatorView mPagerIndicatorView;

    public CustomSliderView(Context context) {
        super(context);
    }

    public CustomSliderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // the slider adds its indicator as one of its own children
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof PageIndicatorView) mPagerIndicatorView = (PageIndicatorView) getChildAt(i);
        // The stroke is set only if the scan found an indicator; with several matches, the last
        // one found is used.
        if (mPagerIndicatorView != null) mPagerIndicatorView.setStrokeWidth(1);

    }



}
