/*
 * Shows payment records in a RecyclerView, one payment_history_item row per PaymentDataModel from
 * the list given to the constructor. Each row shows the track id, payment id, amount with currency
 * and creation time, plus a result label. The label reads captured in green when the result equals
 * CAPTURED ignoring case, and not captured in red otherwise.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.MyViewHolder> {
    View v;
    String json_url;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;

    String userid;
    private static final String USER_ID = "USER_ID";

    private Context ctx;
    private RecyclerView rv;
    private List<PaymentDataModel> data_list;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_trackid, tv_payid, tv_amount, tv_created, tv_result;
        public MyViewHolder(View v) {
            super(v);
            tv_trackid = v.findViewById(R.id.tv_trackid);
            tv_payid = v.findViewById(R.id.tv_payid);
            tv_result = v.findViewById(R.id.tv_result);
            tv_amount = v.findViewById(R.id.tv_amount);
            tv_created = v.findViewById(R.id.tv_created);

        }
    }

    /**
     * The list is kept by reference, so the owner adds records to it and then notifies this
     * adapter.
     */
    public PaymentHistoryAdapter(Context context, List<PaymentDataModel> list) {
        ctx = context;
        data_list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_history_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PaymentDataModel pdm = data_list.get(position);
        holder.tv_trackid.setText(pdm.getTrackid());
        holder.tv_payid.setText(pdm.getPayment_id());
        // Every result value other than CAPTURED, whatever it is, falls into the not-captured
        // branch.
        if(pdm.getPresult().equalsIgnoreCase("CAPTURED")){
        holder.tv_result.setText(ctx.getString(R.string.captured));
        holder.tv_result.setTextColor(Color.parseColor("#009900"));
        }
        else{
            holder.tv_result.setText(ctx.getString(R.string.not_captured));
            holder.tv_result.setTextColor(Color.parseColor("#ff0000"));
        }
        // Formatting the amount with its currency is left to AppHelper.setTextWithCurrency.
        AppHelper.setTextWithCurrency(ctx, holder.tv_amount, pdm.getAmount());
        holder.tv_created.setText(pdm.getCreated_at());
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }

}
