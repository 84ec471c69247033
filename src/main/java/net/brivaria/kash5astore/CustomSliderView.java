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

    /**
     * The two constructors differ: only the attribute constructor sets the indicator stroke width.
     * That constructor is the one used when the view is inflated from a layout.
     */
    public CustomSliderView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mPagerIndicatorView.setStrokeWidth(1);

    }



}
