/*
 * View holder of one top-slider page (product_details_top_slider_layout_item): the page view and
 * the ImageView that ProductDetailsTopSliderAdapter loads the slide image into.
 */
package net.brivaria.kash5astore;

import android.view.View;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;

public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

    ImageView iv_image;

    public SliderAdapterVH(View itemView) {
        super(itemView);
        iv_image = itemView.findViewById(R.id.iv_image);
    }
}
