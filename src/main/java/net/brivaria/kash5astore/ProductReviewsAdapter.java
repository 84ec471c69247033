/*
 * Shows product reviews in a RecyclerView: each row, inflated from review_card, gets the
 * reviewer's name, a profile picture loaded by Glide, a star rating and the review text from one
 * ReviewDataModel. The adapter reads the list passed to its constructor on every bind and count,
 * so changes to that list appear once the caller notifies the adapter.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProductReviewsAdapter extends RecyclerView.Adapter<ProductReviewsAdapter.MyViewHolder> {

    private static final String TAG = "DEBUGAPI";
    String json_url;
    View v;
    private Context ctx;
    private List<ReviewDataModel> data_list;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private OnItemClickListener mOnItemClickListener;
    SharedPreferences sharedPrefs;

    private static final String USER_ID = "USER_ID";
    private static String user_id;
    ProgressDialog pd;

    String device_id = "";


    /**
     * Stores the list by reference; getItemCount and onBindViewHolder read it directly, so it must
     * not be null.
     */
    public ProductReviewsAdapter(Context ctx, List<ReviewDataModel> data_list, OnItemClickListener mOnItemClickListener) {
        this.ctx = ctx;
        this.data_list = data_list;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView iv_profile;
        RatingBar rb_rating;
        TextView tv_review, tv_name;
        LinearLayout ll_root;

        public MyViewHolder(View view) {
            super(view);
            iv_profile = itemView.findViewById(R.id.iv_profile);
            rb_rating = itemView.findViewById(R.id.rb_rating);
            tv_review = itemView.findViewById(R.id.tv_review);
            tv_name = itemView.findViewById(R.id.tv_name);

        }
    }

    @Override
    public ProductReviewsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        // Inflating with the parent and false lets the row take layout params from the
        // RecyclerView without being attached to it here.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_card, parent, false);
        return new ProductReviewsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReviewDataModel review_data = data_list.get(position);
        if ( AppHelper.isAr(ctx)) {
            holder.tv_name.setText(review_data.getName());
        } else {
            holder.tv_name.setText(review_data.getName());
        }
        // The picture is loaded only when AppHelper.isEmptyString reports the URL as non-empty;
        // otherwise the row's Glide request is cleared and the layout's placeholder shown again.
        String image = review_data.getImage();
        if (!AppHelper.isEmptyString(image)) {

            Glide.with(holder.itemView)
                    .load(image)
                    .into(holder.iv_profile);

        } else {
            Glide.with(holder.itemView).clear(holder.iv_profile);
            holder.iv_profile.setImageResource(R.drawable.profile_image_placeholder_2);
        }

        // The rating arrives as a string and is parsed on each bind: a null value throws
        // NullPointerException and non-numeric text throws NumberFormatException, both from
        // Float.parseFloat.
        holder.rb_rating.setRating(Float.parseFloat(review_data.getRatings()));

        // A row bound with an empty message shows no text.
        if (!AppHelper.isEmptyString(review_data.getMessage()))
            holder.tv_review.setText(review_data.getMessage());
        else
            holder.tv_review.setText("");

    }

    private void goToScreen(Fragment newFragment, Bundle bundle) {
        AppCompatActivity activity = (AppCompatActivity) ctx;
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (bundle != null)
            newFragment.setArguments(bundle);

        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.add(R.id.content_container, newFragment).addToBackStack(null).commit();
    }


    /**
     * Row count follows the live size of data_list.
     */
    @Override
    public int getItemCount() {
        return data_list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ReviewDataModel obj);
    }

}
