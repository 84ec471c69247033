/*
 * Binds NotificationRecord items to notification_row rows showing the title, message, a
 * reformatted creation date and an optional image. The adapter holds the caller's list as passed,
 * so changes the owner makes appear after it notifies the adapter. Rows have no click handling.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static String user_id = null;
    SharedPreferences sharedPrefs;
    String device_id = "";
    View v;
    String json_url;
    ProgressDialog pd;
    private Context ctx;
    private List<NotificationRecord> notificationRecordList;

    public NotificationAdapter(Context contx, List<NotificationRecord> data_list) {
        this.ctx = contx;
        this.notificationRecordList = data_list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final NotificationRecord record = notificationRecordList.get(position);

        holder.tv_title.setText(record.getTitle());
        holder.tv_message.setText(record.getMessage());

        // Only the part of created before the first "T" is kept, so a value like "<date>T<time>"
        // becomes "<date>", which AppHelper then converts for display. A value without a "T" is
        // passed through whole, and a null created throws NullPointerException.
        String date = AppHelper.parseDateToAnotherFormat(record.getCreated().split("T")[0]);
        holder.tv_date.setText(date);

        String img = record.getImage();
        // With an image, Glide loads it into the row, whose image view may have been hidden by an
        // earlier record. Without one, both the spinner and the image view are hidden, so the row
        // shows only text.
        if (!AppHelper.isEmptyString(img)) {
            holder.iv_image.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView).load(img).into(holder.iv_image);
        } else {
            holder.pb_spinner.setVisibility(View.GONE);
            holder.iv_image.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return notificationRecordList.size();
    }


    /**
     * Looks up the row's child views once per holder, so each bind only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar pb_spinner;
        LinearLayout ll_root;
        ImageView iv_image;
        TextView tv_date, tv_message, tv_title;
        public MyViewHolder(View itemView) {
            super(itemView);
            pb_spinner = itemView.findViewById(R.id.pb_spinner);
            ll_root = itemView.findViewById(R.id.ll_root);
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }
}
