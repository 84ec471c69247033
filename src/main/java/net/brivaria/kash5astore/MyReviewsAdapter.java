/*
 * Binds ReviewDataModel records to myreviews_card rows showing the title, product image, star
 * rating and review text. Each row has two click paths. The ll_root listener, set once per holder,
 * reports the row's current position and record to the supplied OnItemClickListener. The itemView
 * listener, set on every bind, opens ProductDetails with the record's id, title and image. The
 * adapter holds the caller's list as passed, so the owner adds records to that same list and then
 * notifies the adapter.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class MyReviewsAdapter extends RecyclerView.Adapter<MyReviewsAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String USER_ID = "USER_ID";
    private static String user_id = null;
    SharedPreferences sharedPrefs;
    String device_id = "";
    View v;
    String json_url;
    private Context ctx;
    private List<ReviewDataModel> data_list;
    ProgressDialog pd;
    private OnItemClickListener mOnItemClickListener;

    public MyReviewsAdapter(Context contx, List<ReviewDataModel> data_list, final OnItemClickListener onItemClickListener) {
        this.ctx = contx;
        this.data_list = data_list;
        mOnItemClickListener = onItemClickListener;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.myreviews_card, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(itemView);
        viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the holder is created,
                // because a holder is reused for different positions as rows scroll.
                mOnItemClickListener.onItemClick(v, viewHolder.getAdapterPosition(), data_list.get(viewHolder.getAdapterPosition()));
            }
        });
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ReviewDataModel record = data_list.get(position);

        if (AppHelper.isAr(ctx)) {
            holder.tv_title.setText(record.getProduct_title());
        } else {
            holder.tv_title.setText(record.getProduct_title());
        }

        String imagePath = record.getProduct_image();

        // Glide loads the image only when a path is present; otherwise the image view is cleared,
        // so a recycled row does not keep another product's image.
        if (!AppHelper.isEmptyString(imagePath)) {
            Glide.with(holder.itemView).load(imagePath).into(holder.iv_image);
        } else {
            Glide.with(holder.itemView).clear(holder.iv_image);
        }
        // Ratings arrive as text and are parsed to a float, so "4" shows four stars. Text that is
        // not a number makes parseFloat throw NumberFormatException.
        holder.rb_rating.setRating(Float.parseFloat(record.getRatings()));

        if (!AppHelper.isEmptyString(record.getMessage())) {
            holder.tv_review.setText(record.getMessage());
        } else {
            holder.tv_review.setText("");
        }

        // The listener is replaced on every bind so that the captured record always matches the
        // row currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id", record.getProduct_id());
                bundle.putString("title", record.getProduct_title());
                bundle.putString("image", record.getProduct_image());
                goToScreen(new ProductDetails(), bundle);
            }
        });


    }


    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, ReviewDataModel dataModel);
    }


    /**
     * ctx must be an AppCompatActivity for the cast to work. add, rather than replace, keeps the
     * current screen underneath the new fragment, and the back-stack entry lets Back remove it
     * again. The same slide animations are used for both entering and popping.
     */
    private void goToScreen(Fragment f, Bundle b) {
        FragmentManager fm = ((AppCompatActivity) ctx).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (b != null) {
            f.setArguments(b);
        }
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.add(R.id.content_container, f).addToBackStack(null).commit();
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }


    /**
     * Looks up the card's child views once, so binding a row doesn't have to search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_image;
        RatingBar rb_rating;
        TextView tv_review;
        TextView tv_title;

        LinearLayout ll_root;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_image = itemView.findViewById(R.id.iv_image);
            rb_rating = itemView.findViewById(R.id.rb_rating);
            tv_review = itemView.findViewById(R.id.tv_review);
            tv_title = itemView.findViewById(R.id.tv_title);
            ll_root = itemView.findViewById(R.id.ll_root);
        }
    }
}
