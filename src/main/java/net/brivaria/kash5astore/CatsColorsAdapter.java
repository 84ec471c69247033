/*
 * Shows a product's color swatches as a list and keeps track of which one is selected.
 * onBindViewHolder fills each swatch card from a hex color code or, if there is none, from an
 * image loaded with Glide. It also records the row's border frame in fl_borders. Tapping a row
 * sends the tapped Product.Color to CatAdapterListener, resets every recorded border and marks the
 * tapped one with the selected drawable. The same tap rewrites the caller-supplied tv_color_name
 * label with the localized color name, styled to match the swatch. Each recorded border carries
 * the Product.Color its row shows now as its tag.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CatsColorsAdapter extends RecyclerView.Adapter<CatsColorsAdapter.MyViewHolder> {
    private Context ctx;
    private List<Product.Color> list;
    /**
     * Static, so every CatsColorsAdapter instance shares one listener, and calling
     * setOnItemClickListener on any instance replaces it for all of them.
     */
    private static ClickListener clickListener;
    private String context;
    private CatAdapterListener listener;
    /**
     * The border frame of each holder, recorded once; its tag is the color the row shows now.
     */
    ArrayList<FrameLayout> fl_borders = new ArrayList<>();
    /**
     * The color tapped last; a bind gives its row the selected border, whichever holder shows it.
     */
    private Product.Color selected_color;
    /**
     * Supplied by the caller and not part of any row; only the click handler writes to it.
     */
    private TextView tv_color_name;

    public CatsColorsAdapter(Context ctx, List<Product.Color> list, String context, CatAdapterListener listener, TextView tv_color_name) {
        this.ctx = ctx;
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.tv_color_name = tv_color_name;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Product.Color color = list.get(position);

        String color_code = color.getColor_code();
        String colorImage = color.getColorImage();

        holder.fl_border.setTag(color);
        if (!fl_borders.contains(holder.fl_border))
            fl_borders.add(holder.fl_border);

        // A color code takes priority over an image. If both are empty, neither branch runs and
        // the card keeps whatever a recycled holder last showed.
        if (!AppHelper.isEmptyString(color_code)) {
            // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on other text.
            holder.cv_bg.setCardBackgroundColor(android.graphics.Color.parseColor(color_code));
            holder.iv_color_image.setVisibility(View.GONE);
        } else if (!AppHelper.isEmptyString(colorImage)) {
            holder.iv_color_image.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView).load(color.getColor_image()).into(holder.iv_color_image);
            // The card is made transparent so that only the loaded image shows.
            holder.cv_bg.setCardBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }

        // The tapped swatch gets the red ring, one whose code is "#ffffff" (case-insensitive) the
        // gray unselected ring, and every other swatch none, so a recycled holder keeps no old ring.
        if (color == selected_color) {
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
        } else if (color.getColor_code().equalsIgnoreCase("#ffffff")) {
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.gray_circle_unselected_state));
        } else {
            holder.fl_border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_color_image;
        CardView cv_bg;
        FrameLayout fl_border;

        public MyViewHolder(View itemView) {
            super(itemView);
            cv_bg = itemView.findViewById(R.id.cv_bg);
            fl_border = itemView.findViewById(R.id.fl_border);
            iv_color_image = itemView.findViewById(R.id.iv_color_image);
            // The whole row is the tap target; this anonymous listener does all selection
            // handling.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the holder's current position, so the listener gets
                    // the item under the row now, even after the list has moved.
                    listener.onCatSelected(list.get(getAdapterPosition()));
                    selected_color = list.get(getAdapterPosition());

                    // Clears every recorded border back to its unselected look: "#ffffff" swatches
                    // get the gray ring again and all others go transparent.
                    for (FrameLayout border : fl_borders) {
                        if (((Product.Color) border.getTag()).getColor_code().equalsIgnoreCase("#ffffff")) {
                            border.setBackground(ctx.getResources().getDrawable(R.drawable.gray_circle_unselected_state));
                        } else {
                            border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                        }

                    }

                    // Must come after the reset loop, because the tapped border is also in
                    // fl_borders and the loop would otherwise clear it.
                    fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
                    // The Arabic name when AppHelper.isAr reports an Arabic locale, otherwise the
                    // English name.
                    String color_name = "";

                    String color_code = list.get(getAdapterPosition()).getColor_code();

                    if (AppHelper.isAr(ctx)) {
                        color_name = list.get(getAdapterPosition()).getColor_name_ar();
                    } else {
                        color_name = list.get(getAdapterPosition()).getColor_name_en();
                    }

                    // The name is wrapped in spaced parentheses, so "Red" is shown as "( Red )".
                    tv_color_name.setText("( " + color_name + " )");

                    // A "#ffffff" swatch gets a midgray background with white text on the label;
                    // any other swatch gets a transparent background.
                    if (list.get(getAdapterPosition()).getColor_code().equalsIgnoreCase("#ffffff")) {
                        tv_color_name.setBackgroundColor(ctx.getResources().getColor(R.color.midgray));
                        tv_color_name.setTextColor(ctx.getResources().getColor(R.color.white));
                    } else {
                        tv_color_name.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));

                        // A non-empty code is used as the label's text color. An empty code (an
                        // image swatch) is instead colored character by character.
                        if (!AppHelper.isEmptyString(color_code)) {
                            tv_color_name.setTextColor(android.graphics.Color.parseColor(list.get(getAdapterPosition()).getColor_code()));
                        } else {
                            /** Text colored as rainbow **/
                            String[] rainbow = {"#9400D3", "#4B0082", "#0000FF", "#00FF00", "#FF7F00", "#FF7F00", "#FF0000", "#9400D3", "#4B0082", "#0000FF"};
                            for (int i = 0; i < Math.min(rainbow.length, color_name.length()); i++)
                                AppHelper.colorize_text(tv_color_name, String.valueOf(color_name.charAt(i)), android.graphics.Color.parseColor(rainbow[i]));
                        }

                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }
    }

    /**
     * Assigns the static field, so the listener is shared by every instance.
     */
    public void setOnItemClickListener(CatsColorsAdapter.ClickListener clickListener) {
        CatsColorsAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * Receives the Product.Color of the tapped row before the borders and label are updated.
     */
    public interface CatAdapterListener {
        void onCatSelected(Product.Color color);
    }
}
