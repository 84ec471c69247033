/*
 * Pages of a product section slider (Home sections with flag "home", related products of
 * ProductDetails with flag "related"). Each page shows up to three products: image, title,
 * retail and old price, and a tag (out of stock, or the caption on its colour). A tap on a
 * product opens ProductDetails with the flag as "context"; placeholder products (empty id) stay
 * blank and open nothing.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a SliderViewAdapter one page per AutoImageSliderSectionItem, and each page view has three
 * fixed ProductCell slots that are filled from that page's products.
 */
public class AutoImageSliderSectionAdapter extends SliderViewAdapter<AutoImageSliderSectionAdapter.PageVH> {

    /**
     * This must equal the number of cells PageVH looks up (product_1 to product_3); a larger value
     * would leave the extra array slots null when onBindViewHolder indexes them.
     */
    private static final int PRODUCTS_PER_PAGE = 3;

    private Context ctx;
    /**
     * The flag is passed to ProductDetails as "context" and compared with "related" to decide
     * whether the out-of-stock tag may show.
     */
    private String flag;
    /**
     * Pages are kept in slider order, and the list only grows through addItem.
     */
    private List<AutoImageSliderSectionItem> pages = new ArrayList<>();

    public AutoImageSliderSectionAdapter(Context ctx, String flag) {
        this.ctx = ctx;
        this.flag = flag;
    }

    public void addItem(AutoImageSliderSectionItem page) {
        pages.add(page);
        // The adapter is refreshed after every single add, so adding N pages causes N refreshes,
        // and getCount always matches the list.
        notifyDataSetChanged();
    }

    @Override
    public PageVH onCreateViewHolder(ViewGroup parent) {
        View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_slider_item, parent, false);
        return new PageVH(page);
    }

    @Override
    public void onBindViewHolder(PageVH viewHolder, int position) {
        // Example: a page with 2 products makes cells 0 and 1 VISIBLE and cell 2 INVISIBLE.
        // INVISIBLE keeps the empty slot's space, so the two products keep their place and width.
        // The explicit VISIBLE is needed because a recycled page may have hidden that cell before.
        ArrayList<SectionDataModel.SectionItem> items = pages.get(position).getItems();
        for (int i = 0; i < PRODUCTS_PER_PAGE; i++) {
            if (i < items.size()) {
                viewHolder.cells[i].itemView.setVisibility(View.VISIBLE);
                bindProduct(viewHolder.cells[i], items.get(i));
            } else {
                viewHolder.cells[i].itemView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    private void bindProduct(ProductCell cell, final SectionDataModel.SectionItem item) {
        // Glide.with(view) ties the load to that view's lifecycle, and into() replaces any earlier
        // load on this recycled ImageView.
        Glide.with(cell.itemView)
                .load(item.getImage())
                .into(cell.iv_image);
        cell.tv_title.setText(item.getTitle());

        String retail_price = item.getRetail_price();
        String old_price = item.getOld_price();
        // The text is cleared on purpose, because the cell is reused across pages and would
        // otherwise keep the previous product's price.
        if (AppHelper.isEmptyString(retail_price)) {
            cell.tv_retail_price.setText("");
        } else {
            AppHelper.setTextWithCurrency(ctx, cell.tv_retail_price, retail_price);
        }
        // An empty or "0" old price hides the field. Example: "0" gives GONE, while "120" is shown
        // with the currency and struck through. OR-ing the flag keeps the existing paint flags,
        // and repeating it on rebind changes nothing.
        if (AppHelper.isEmptyString(old_price) || old_price.equalsIgnoreCase("0")) {
            cell.tv_old_price.setVisibility(View.GONE);
        } else {
            cell.tv_old_price.setVisibility(View.VISIBLE);
            AppHelper.setTextWithCurrency(ctx, cell.tv_old_price, old_price);
            cell.tv_old_price.setPaintFlags(cell.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Related products carry no stock value (ProductDetails fills is_stock with "0" for all of
        // them), so only the other sections show the out-of-stock tag.
        boolean outOfStock = "0".equals(item.getIs_stock()) && !"related".equalsIgnoreCase(flag);
        String caption_title = item.getCaption_title();
        String caption_color = item.getCaption_color();
        // Out of stock takes priority: a product with is_stock "0" and a caption shows only the
        // out-of-stock tag.
        if (outOfStock) {
            cell.tv_tag.setVisibility(View.VISIBLE);
            cell.tv_tag.setText(ctx.getString(R.string.out_of_stock));
            cell.tv_tag.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
        } else if (!AppHelper.isEmptyString(caption_title) && !AppHelper.isEmptyString(caption_color)) {
            cell.tv_tag.setVisibility(View.VISIBLE);
            cell.tv_tag.setText(caption_title);
            cell.tv_tag.setBackgroundColor(android.graphics.Color.parseColor(caption_color));
        } else {
            cell.tv_tag.setVisibility(View.GONE);
        }

        // Both steps are needed for a placeholder, since a recycled cell may still carry the
        // listener of an earlier product.
        if (AppHelper.isEmptyString(item.getId())) {
            cell.itemView.setOnClickListener(null);
            cell.itemView.setClickable(false);
            return;
        }
        // The listener captures the final item, so each cell opens its own product, and setting a
        // listener makes the view clickable again after a placeholder.
        cell.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listing's fields are handed over under these keys, and the caption title
                // travels as "caption".
                Bundle args = new Bundle();
                args.putString("context", flag);
                args.putString("id", item.getId());
                args.putString("title", item.getTitle());
                args.putString("image", item.getImage());
                args.putString("retail_price", item.getRetail_price());
                args.putString("old_price", item.getOld_price());
                args.putString("caption", item.getCaption_title());
                args.putString("caption_color", item.getCaption_color());
                AppHelper.openScreen(ctx, new ProductDetails(), args);
            }
        });
    }

    static class PageVH extends SliderViewAdapter.ViewHolder {

        /**
         * Index i holds the i-th product view, so item i of a page always lands in cell i.
         */
        final ProductCell[] cells = new ProductCell[PRODUCTS_PER_PAGE];

        PageVH(View itemView) {
            super(itemView);
            // The cells are looked up once per holder, so binding a page does not search the view
            // tree again.
            cells[0] = new ProductCell(itemView.findViewById(R.id.product_1));
            cells[1] = new ProductCell(itemView.findViewById(R.id.product_2));
            cells[2] = new ProductCell(itemView.findViewById(R.id.product_3));
        }
    }

    /**
     * The views of one product on a page (layout section_slider_product).
     */
    static class ProductCell {

        final View itemView;
        final ImageView iv_image;
        final TextView tv_tag, tv_title, tv_retail_price, tv_old_price;

        /**
         * findViewById runs once per product view, and the cell then holds direct references for
         * every later bind.
         */
        ProductCell(View itemView) {
            this.itemView = itemView;
            iv_image = itemView.findViewById(R.id.iv_image);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_retail_price = itemView.findViewById(R.id.tv_retail_price);
            tv_old_price = itemView.findViewById(R.id.tv_old_price);
        }
    }
}
