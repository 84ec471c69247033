/*
 * Feeds product detail images into an auto image slider: it holds a list of HomeTopSliderItem,
 * binds each item's image into a view holder with Glide and reports taps to the
 * ItemAdapterListener given at construction. renewItems, addItem and deleteItem change the list
 * and then call notifyDataSetChanged so the slider redraws.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailsTopSliderAdapter extends SliderViewAdapter<SliderAdapterVH> {

    private Context context;
    private List<HomeTopSliderItem> mSliderItems = new ArrayList<>();
    private ItemAdapterListener listener;

    public ProductDetailsTopSliderAdapter(Context context, ItemAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addItem and deleteItem calls
     * change that same list.
     */
    public void renewItems(List<HomeTopSliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * position must lie between 0 and getCount() minus 1, or List.remove throws
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(HomeTopSliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_details_top_slider_layout_item, null);
        return new SliderAdapterVH(itemView);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final HomeTopSliderItem sliderItem = mSliderItems.get(position);

        Glide.with(viewHolder.itemView)
                .load(sliderItem.getImage())
                .into(viewHolder.iv_image);

        // The listener receives the item and the position captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(sliderItem, position);
            }
        });

    }

    @Override
    public int getCount() {
        //slider view count could be dynamic size
        return mSliderItems.size();
    }

    public interface ItemAdapterListener {
        void onItemSelected(HomeTopSliderItem sliderItem, int pos);
    }
}
