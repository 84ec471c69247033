/*
 * Shows a product's sizes as a list of titled rows with single selection. onBindViewHolder puts
 * each Product.Size's English title on its row and records the row's border frame in fl_borders.
 * Tapping a row sends its position and size to CatAdapterListener, sets every recorded border to
 * transparent and gives the tapped row the red selected drawable.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CatsSizesAdapter extends RecyclerView.Adapter<CatsSizesAdapter.MyViewHolder> {

    private Context ctx;
    private List<Product.Size> list;
    /**
     * Static, so every CatsSizesAdapter instance shares one listener, and the last
     * setOnItemClickListener call wins.
     */
    private static ClickListener clickListener;
    private String context;
    private CatAdapterListener listener;
    /**
     * Border frames in the order their rows were bound; each bind of a recycled holder appends it
     * again.
     */
    ArrayList<FrameLayout> fl_borders = new ArrayList<FrameLayout>();
    /**
     * The size tapped last; a bind gives its row the selected border, whichever holder shows it.
     */
    private Product.Size selected_size;

    public CatsSizesAdapter(Context ctx, List<Product.Size> list, String context, CatAdapterListener listener) {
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
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Product.Size size = list.get(position);

        fl_borders.add(holder.fl_border);
        // Set on every bind, so a recycled holder does not keep the ring of the size it showed.
        if (size == selected_size) {
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
        } else {
            holder.fl_border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }

        // Always the English title; this adapter has no locale branch.
        holder.tv_title.setText(size.getTitle_en());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_title;
        FrameLayout fl_border;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            fl_border = itemView.findViewById(R.id.fl_border);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets both the current adapter position and the item at that
                    // position.
                    listener.onCatSelected(getAdapterPosition(), list.get(getAdapterPosition()));
                    selected_size = list.get(getAdapterPosition());

                    // Unlike the color adapter there is no "#ffffff" special case; every recorded
                    // border goes transparent.
                    for (int i = 0; i < fl_borders.size(); i++) {
                        fl_borders.get(i).setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                    }

                    // Set after the reset loop so the loop does not clear the tapped border.
                    fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
                }
            });
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    public void setOnItemClickListener(CatsSizesAdapter.ClickListener clickListener) {
        CatsSizesAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public interface CatAdapterListener {
        /**
         * position is the value from getAdapterPosition at tap time.
         */
        void onCatSelected(int position, Product.Size size);
    }
}
