/*
 * Shows a list of color swatches and tracks the one the user picked. Each bind fills a swatch from
 * either a hex code (solid card background) or an image loaded with Glide, and records the
 * holder's border frame in fl_borders with its current Color as the tag. A tap reports the color
 * to the CatAdapterListener, stores it in selected_color, resets the ring on every recorded
 * border, rings the tapped one, and writes the color's name into the TextView given to the
 * constructor. Later binds read selected_color so rebound rows keep the right ring.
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

public class ColorsAdapter extends RecyclerView.Adapter<ColorsAdapter.MyViewHolder> {
    private Context ctx;
    /**
     * Read by position on every bind and tap; the adapter keeps the caller's reference, so the
     * caller's changes to it show up here.
     */
    private List<Color> list;
    private CatAdapterListener listener;
    /**
     * The border frame of each holder, recorded once; its tag is the color the row shows now.
     */
    ArrayList<FrameLayout> fl_borders = new ArrayList<>();
    /**
     * The color tapped last; a bind gives its row the selected border, whichever holder shows it.
     */
    private Color selected_color;
    private String context;
    /**
     * A view outside the list, supplied by the caller; each tap rewrites its text, background and
     * text color.
     */
    private TextView tv_color_name;

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        CardView cv_bg;
        FrameLayout fl_border;
        ImageView iv_color_image;

        public MyViewHolder(View itemView) {
            super(itemView);
            cv_bg = itemView.findViewById(R.id.cv_bg);
            fl_border = itemView.findViewById(R.id.fl_border);
            iv_color_image = itemView.findViewById(R.id.iv_color_image);


            itemView.setOnClickListener(new
                                                View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {

                                                        // The listener hears of the tap before the selection
                                                        // state and rings change; getAdapterPosition is read
                                                        // anew on each list.get call.
                                                        listener.onCatSelected(list.get(getAdapterPosition()));
                                                        selected_color = list.get(getAdapterPosition());
                                                        // Every border recorded so far is reset first: a
                                                        // white swatch goes back to the gray outline, any
                                                        // other to transparent. The cast needs the Color tag
                                                        // set in onBindViewHolder.
                                                        for (FrameLayout border : fl_borders) {


                                                            if (((Color) border.getTag()).color_code.equalsIgnoreCase("#ffffff")) {
                                                                border.setBackground(ctx.getResources().getDrawable(R.drawable.gray_circle_unselected_state));
                                                            } else {
                                                                border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
                                                            }

                                                        }
                                                        // Set after the reset loop, so the loop cannot clear
                                                        // the tapped row's ring.
                                                        fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
                                                        String color_name;
                                                        String color_code;

                                                        color_name = list.get(getAdapterPosition()).color_name;
                                                        color_code = list.get(getAdapterPosition()).color_code;


                                                        // The name is wrapped with spaces inside the
                                                        // brackets, so "Red" becomes "( Red )".
                                                        tv_color_name.setText("(" + " " + color_name + " " + ")");
                                                        // The match ignores case, so "#FFFFFF" also counts
                                                        // as white; a white swatch gets white text on a
                                                        // mid-gray fill rather than its own color as text.
                                                        if (color_code.equalsIgnoreCase("#ffffff")) {
                                                            tv_color_name.setBackgroundColor(ctx.getResources().getColor(R.color.midgray));
                                                            tv_color_name.setTextColor(ctx.getResources().getColor(R.color.white));
                                                        }
                                                        else {




                                                            tv_color_name.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));

                                                            if (!AppHelper.isEmptyString(color_code)) {
                                                                // Any other hex code colors the name in the swatch's
                                                                // own color; parseColor throws
                                                                // IllegalArgumentException on a code it cannot
                                                                // parse.
                                                                tv_color_name.setTextColor(android.graphics.Color.parseColor(color_code));
                                                            }
                                                            else {
                                                                // Image-based colors get their name painted letter by letter in rainbow colors
                                                                String[] rainbow = {"#9400D3", "#4B0082", "#0000FF", "#00FF00", "#FF7F00", "#FF7F00", "#FF0000", "#9400D3", "#4B0082", "#0000FF"};
                                                                // Only the first min(10, name length) letters are
                                                                // colored, one palette entry each; a four-letter
                                                                // name uses the first four entries.
                                                                for (int i = 0; i < Math.min(rainbow.length, color_name.length()); i++)
                                                                    AppHelper.colorize_text(tv_color_name,String.valueOf(color_name.charAt(i)),android.graphics.Color.parseColor(rainbow[i]));


                                                            }
                                                        }

                                                    }
                                                });


        }

        /**
         * Forwards the position and view to the static listener set through
         * setOnItemClickListener.
         */
        @Override
        public void onClick(View v) {


            clickListener.onItemClick(getAdapterPosition(), v);
        }



    }

    /**
     * Both listener and tv_color_name are used on the first tap, so they must be non-null by then.
     */
    public ColorsAdapter(Context ctx, List<Color> list, String context,CatAdapterListener listener,TextView tv_color_name) {
        this.ctx = ctx;
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.tv_color_name = tv_color_name;
    }

    @Override
    public ColorsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.color_item, parent, false);

        return new ColorsAdapter.MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ColorsAdapter.MyViewHolder holder, int position) {
        Color list_item = list.get(position);

        // The tag is reset on each bind so the click handler's reset loop reads the color the
        // holder shows now; the contains check keeps each frame in the list once, so it grows by
        // one per holder, not per bind.
        holder.fl_border.setTag(list_item);
        if (!fl_borders.contains(holder.fl_border))
            fl_borders.add(holder.fl_border);

        String color_code = list_item.getColor_code();
        String color_image = list_item.getColor_image();

        // A hex code wins over an image: when both are set, the image view is hidden. When neither
        // is set, the card and image view keep whatever the holder showed before.
        if (!AppHelper.isEmptyString(color_code)) {
            holder.cv_bg.setCardBackgroundColor(android.graphics.Color.parseColor(color_code));
            holder.iv_color_image.setVisibility(View.GONE);
        } else if (!AppHelper.isEmptyString(color_image)) {
            holder.iv_color_image.setVisibility(View.VISIBLE);
            Glide.with(holder.itemView)
                    .load(list_item.getColor_image())
                    .into(holder.iv_color_image);

            // The card goes transparent so the loaded image is the only visible fill.
            holder.cv_bg.setCardBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }

        // The border is set on every bind, so a recycled holder does not keep the ring of the
        // swatch it showed before. Unlike the branches above, this calls equalsIgnoreCase directly
        // on color_code. That requires a non-null code even for image-only swatches.
        if (list_item == selected_color) {
            // The test compares identity, so only the very Color object that was tapped matches;
            // an equal object from a new list gets no ring.
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.red_circle_selected_state));
        } else if (list_item.color_code.equalsIgnoreCase("#ffffff")) {
            holder.fl_border.setBackground(ctx.getResources().getDrawable(R.drawable.gray_circle_unselected_state));
        } else {
            holder.fl_border.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the list's size; changes to the list reach the screen only after a
        // notify call.
        return list.size();
    }

    /**
     * Called once per tap with the tapped Color, before selected_color changes.
     */
    public interface CatAdapterListener {
        void onCatSelected(Color color);
    }

    /**
     * Static, so all ColorsAdapter instances share one listener and a call on any adapter replaces
     * it for all of them.
     */
    private static ColorsAdapter.ClickListener clickListener;

    public interface ClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    public void setOnItemClickListener(ColorsAdapter.ClickListener clickListener) {
        ColorsAdapter.clickListener = clickListener;
    }
}
