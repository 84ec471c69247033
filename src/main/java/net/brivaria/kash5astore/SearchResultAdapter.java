/*
 * Binds search rows for SearchFragment's RecyclerView from a list it shares with the fragment.
 * Position 0 is a summary header and every later position is a product. The header hides the image
 * and passes the product count and SearchFragment.search_keywords to AppHelper.colorize_text.
 * Product rows load their image with Glide and open ProductDetails through AppHelper.openScreen,
 * with the row's fields in a bundle. clear empties the shared list itself, so the fragment's
 * data_list is emptied too.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MyViewHolder> {

    /**
     * Held by reference, so the owner's changes appear here after a notify call.
     */
    private List<CategoryProduct> list;
    private Context mContext;
    SharedPreferences sharedPrefs;
    String user_id, device_id;

    ArrayList<LinearLayout> all_ll_selects = new ArrayList<LinearLayout>();
    ArrayList<ImageView> all_iv_selects = new ArrayList<ImageView>();
    ArrayList<TextView> all_tv_selects = new ArrayList<TextView>();
    private OnSearchItemClickListener mOnItemClickListener;

    private RecyclerView rv;

    public SearchResultAdapter(Context mContext, List<CategoryProduct> list,
                               OnSearchItemClickListener mOnItemClickListener) {
        this.mContext = mContext;
        this.list = list;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Clears the caller's list and redraws; SearchFragment calls this on every query change and
     * when the close button is tapped.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_search_img;
        LinearLayout ll_row;
        TextView tv_search_title;
        View v;

        public MyViewHolder(View view) {
            super(view);

            iv_search_img = view.findViewById(R.id.iv_search_img);
            ll_row = view.findViewById(R.id.ll_row);
            tv_search_title = view.findViewById(R.id.tv_search_title);

            v = view;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_result_item, parent, false);

        final MyViewHolder viewHolder = new MyViewHolder(itemView);

        // Set once per holder and reads getAdapterPosition at click time, so a recycled holder
        // reports the row it currently shows.
        viewHolder.ll_row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Between a list change and the next layout the holder has no position.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                mOnItemClickListener.onItemClick(view, viewHolder.getAdapterPosition(), list.get(viewHolder.getAdapterPosition()));
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final CategoryProduct record = list.get(position);
        holder.tv_search_title.setText(record.getTitle());

        // The header must be the first item; SearchFragment adds it before any products.
        if (position == 0) {
            holder.iv_search_img.setVisibility(View.GONE);

            // The count is the list size minus the header row, so four rows give '3 products'.
            // That text and the current query are both passed to colorize_text with the accent
            // colour.
            AppHelper.colorize_text(holder.tv_search_title, (list.size() - 1) + " products", mContext.getResources().getColor(R.color.colorAccent));
            AppHelper.colorize_text(holder.tv_search_title, SearchFragment.search_keywords, mContext.getResources().getColor(R.color.colorAccent));

            // Holders are recycled, so the listener is removed; otherwise a holder that earlier
            // showed a product would still open that product's details.
            holder.v.setOnClickListener(null);
        } else {
            holder.iv_search_img.setVisibility(View.VISIBLE);
            Glide.with(holder.v).load(record.getImage()).into(holder.iv_search_img);

            holder.v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The retail_price and old_price keys are filled from getOffer_price and
                    // getPrice. The bundle is set on the fragment and also passed to openScreen.
                    ProductDetails productDetails = new ProductDetails();
                    Bundle bundle = new Bundle();
                    bundle.putString("context", "search");
                    bundle.putString("id", record.getId());
                    bundle.putString("image", record.getImage());
                    bundle.putString("title", record.getTitle());
                    bundle.putString("retail_price", record.getOffer_price());
                    bundle.putString("old_price", record.getPrice());

                    productDetails.setArguments(bundle);
                    AppHelper.openScreen(mContext, productDetails, bundle);
                }
            });
        }
    }

    public void switchScreen(CategoryProduct record) {

        ((AppCompatActivity) mContext).getSupportFragmentManager();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Implemented by SearchFragment and called from the ll_row click with the row's position and
     * its item.
     */
    public interface OnSearchItemClickListener {
        void onItemClick(View view, int position, CategoryProduct obj);
    }
}
