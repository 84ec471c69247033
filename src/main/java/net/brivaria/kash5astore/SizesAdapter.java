/*
 * Horizontal chips of a product's sizes on the product details screen (layout size_item). One
 * size can be selected: its chip gets the red selected border, the others none, and a tap hands
 * the position and the Size to the CatAdapterListener.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class SizesAdapter extends RecyclerView.Adapter<SizesAdapter.MyViewHolder> {

    private Context ctx;
    private List<Size> list;
    private String context;
    private CatAdapterListener listener;
    /**
     * Starts at NO_POSITION, so no chip shows the selected border until the first tap; only the
     * click handler below changes it.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public SizesAdapter(Context ctx, List<Size> list, String context, CatAdapterListener listener) {
        this.ctx = ctx;
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.size_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.tv_title.setText(list.get(position).getSize_name());
        // The else branch resets the border explicitly because a recycled holder can still carry
        // the selected background from the position it showed before.
        if (position == selectedPosition) {
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
        } else {
            holder.fl_border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_title;
        FrameLayout fl_border;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            fl_border = itemView.findViewById(R.id.fl_border);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition gives NO_POSITION while the holder is being removed or
                    // the data has changed but not yet been laid out; such a tap is ignored
                    // instead of reading a wrong list entry.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    selectedPosition = position;
                    // Rebinds every chip so the old selection loses its border and the new one
                    // gains it, e.g. tapping position 2 after position 0 redraws both.
                    notifyDataSetChanged();
                    // The listener gets the new position and the Size at that position, after the
                    // selection state is already updated.
                    listener.onCatSelected(position, list.get(position));
                }
            });
        }
    }

    /**
     * Callback the owning screen supplies to learn which size was tapped.
     */
    public interface CatAdapterListener {
        void onCatSelected(int position, Size size);
    }
}
