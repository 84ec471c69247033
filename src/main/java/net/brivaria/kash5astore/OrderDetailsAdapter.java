/*
 * Ordered lines of the order details screen: image, item name, size, colour, chosen options,
 * unit price, quantity and subtotal of each CategoryProduct. The list is kept by reference, so
 * lines the fragment adds show after notifyDataSetChanged; a tap on a line goes to the listener.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.MyViewHolder> {

    private Context ctx;
    /**
     * The caller's own list object, so lines added to it show only after notifyDataSetChanged;
     * until then getItemCount and the views can disagree.
     */
    private List<CategoryProduct> list;
    /**
     * Must not be null: every row's click calls it without a check.
     */
    private OnItemClickListener listener;

    public OrderDetailsAdapter(Context ctx, List<CategoryProduct> list, OnItemClickListener listener) {
        this.ctx = ctx;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_details_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CategoryProduct record = list.get(position);

        // Loading into a recycled row's ImageView replaces that view's earlier Glide request, so a
        // scrolled row does not end up with the image of the line it showed before.
        Glide.with(holder.itemView)
                .load(record.getImage())
                .into(holder.iv_image);
        holder.tv_item_name.setText(record.getItem_name());
        // Rows are recycled, so setOptional sets the visibility in both cases; a row hidden for a
        // line without size must be shown again for the next line that has one.
        setOptional(holder.tv_size_name, record.getSize_name());
        setOptional(holder.tv_color_name, record.getColor_name());

        // Each chosen option as "name: values", the options joined with commas.
        StringBuilder options = new StringBuilder();
        HashMap<String, String> other_options = record.getOther_options();
        // A null or empty map gives an empty string, which hides the options view. Example: {Gift
        // wrap=Yes, Engraving=AB} gives "Gift wrap: Yes, Engraving: AB", in the map's iteration
        // order, which a HashMap does not fix.
        if (other_options != null) {
            for (Map.Entry<String, String> option : other_options.entrySet()) {
                if (options.length() > 0) {
                    options.append(", ");
                }
                options.append(option.getKey()).append(": ").append(option.getValue());
            }
        }
        setOptional(holder.tv_other_options, options.toString());

        AppHelper.setTextWithCurrency(ctx, holder.tv_unit_price, record.getUnit_price());
        // Quantity is shown as given, not parsed; "3" gives "x 3".
        holder.tv_quantity.setText("x " + record.getQuantity());
        AppHelper.setTextWithCurrency(ctx, holder.tv_sub_total, record.getSub_total());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it follows moves since binding and can be
                // -1 while the row is being removed; record is the line captured when the row was
                // bound.
                listener.onItemClick(v, holder.getAdapterPosition(), record);
            }
        });
    }

    /**
     * Shows the text, or hides the view when there is none (a line without size or colour).
     */
    private void setOptional(TextView tv, String text) {
        if (AppHelper.isEmptyString(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it follows the caller's additions.
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image;
        TextView tv_item_name, tv_size_name, tv_color_name, tv_other_options,
                tv_unit_price, tv_quantity, tv_sub_total;

        /**
         * Each view is looked up once per holder and reused on every bind of that row.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_item_name = itemView.findViewById(R.id.tv_item_name);
            tv_size_name = itemView.findViewById(R.id.tv_size_name);
            tv_color_name = itemView.findViewById(R.id.tv_color_name);
            tv_other_options = itemView.findViewById(R.id.tv_other_options);
            tv_unit_price = itemView.findViewById(R.id.tv_unit_price);
            tv_quantity = itemView.findViewById(R.id.tv_quantity);
            tv_sub_total = itemView.findViewById(R.id.tv_sub_total);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CategoryProduct category);
    }
}
