/*
 * Shows order records in a RecyclerView, one order_history_item row per OrderDataModel, and opens
 * an order-details screen when a row's button is tapped. The list passed to the constructor is
 * kept by reference, so the owner can append records and then call a notify method, while clear
 * and removeItem change that same list and update the RecyclerView. onBindViewHolder fills a row
 * and maps the raw status to a localized label and color. Its click handler puts the order id in a
 * Bundle and hands it to goToScreen, which needs the context to be an AppCompatActivity.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {

    String device_id, user_id;
    SharedPreferences sharedPrefs;

    private Context mContext;
    /**
     * Shared with the caller rather than copied, so records the owner adds show up here once it
     * notifies the adapter.
     */
    private List<OrderDataModel> list;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Empties the shared list, so the owner's list is emptied too, and then redraws every row.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_row;
        TextView tv_date, tv_order_status, tv_order_number, tv_total_order;
        Button btn_view_details;

        View v;

        public MyViewHolder(View itemView) {
            super(itemView);
            ll_row = itemView.findViewById(R.id.ll_row);
            btn_view_details = itemView.findViewById(R.id.btn_view_details);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_order_number = itemView.findViewById(R.id.tv_order_number);
            tv_order_status = itemView.findViewById(R.id.tv_order_status);
            tv_total_order = itemView.findViewById(R.id.tv_total_order);
            v = itemView;
        }
    }


    public OrderHistoryAdapter(Context mContext, List<OrderDataModel> list, OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_history_item, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final OrderDataModel record = list.get(position);
        // Capitalized once here and then compared ignoring case below; for example, a server value
        // "pending" matches R.string.pending and is shown in the order_state_new color.
        String status = AppHelper.capitalize(record.getOrder_status());

        holder.tv_date.setText(record.getCreated_at());
        holder.tv_order_status.setText(status);
        holder.tv_order_number.setText(record.getOrder_id());
        AppHelper.setTextWithCurrency(mContext, holder.tv_total_order, record.getTotal_amount());

        // Both the localized strings and the English literals are accepted, so an English status
        // still matches when the app runs in another language. The shown text is then replaced by
        // the localized label, and new_order is also shown as pending. A status matching none of
        // the branches keeps the capitalized text set above, in the layout's dark grey.
        if (status.equalsIgnoreCase(mContext.getResources().getString(R.string.new_order)) ||
                status.equalsIgnoreCase(mContext.getResources().getString(R.string.pending)) || status.equalsIgnoreCase("Pending")) {
            holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.order_state_new));
            holder.tv_order_status.setText(mContext.getString(R.string.pending));
        } else if (status.equalsIgnoreCase(mContext.getResources().getString(R.string.completed)) ||
                status.equalsIgnoreCase("Completed")) {
            holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.order_state_delivered));
            holder.tv_order_status.setText(mContext.getString(R.string.completed));
        } else if (status.equalsIgnoreCase(mContext.getResources().getString(R.string.canceled)) ||
                status.equalsIgnoreCase("Canceled")) {
            holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.tag_outofstock));
            holder.tv_order_status.setText(mContext.getString(R.string.canceled));
        } else {
            holder.tv_order_status.setTextColor(mContext.getResources().getColor(R.color.darkgray));
        }

        // When AppHelper.isAr reports Arabic, the status is right-aligned for right-to-left
        // reading.
        if (AppHelper.isAr(mContext)) {
            holder.tv_order_status.setGravity(Gravity.RIGHT);
        }
        holder.btn_view_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record is final, so each listener captures its own row's order;
                // OrderDetailsFragment receives the id under the "order_id" argument key.
                Bundle bundle = new Bundle();
                bundle.putString("order_id", record.getOrder_id());
                goToScreen(new OrderDetailsFragment(), bundle);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void removeItem(int position) {
        list.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
        // After the removal the list is one shorter, so getItemCount() - position covers every row
        // from the removed slot to the end. For example, with 5 rows and position 1 removed, rows
        // 1 to 3 are rebound.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * The cast requires an activity context. The fragment is added on top of content_container
     * instead of replacing it, and the change goes on the back stack so Back removes it and shows
     * the list again; the four animations are enter, exit, pop-enter and pop-exit.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {

        FragmentManager fragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null)
            fragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position, CategoryProduct obj);
    }

}
