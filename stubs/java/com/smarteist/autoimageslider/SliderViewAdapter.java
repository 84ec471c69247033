/* Stand-in for the Android Image Slider library (com.smarteist:autoimageslider), which no
 * registry serves: the adapter that a SliderView shows, one view holder per page. */
package com.smarteist.autoimageslider;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {

    /** The slider views showing this adapter; each adapts it to its own PagerAdapter. */
    final DataSetObservable observers = new DataSetObservable();

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        observers.notifyChanged();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
