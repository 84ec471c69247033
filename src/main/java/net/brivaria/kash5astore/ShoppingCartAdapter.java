/*
 * Binds a list of order entries to shopping-cart rows, each showing name, image, unit price, a
 * quantity field and a subtotal. The increase and decrease buttons change the quantity shown in
 * the row and recompute that row's subtotal in place; they do not write back to the
 * OrderDataModel. The list passed to the constructor is held by reference, so clear and removeItem
 * change the caller's list and then notify the RecyclerView so the rows match it. The cancel icon
 * on each row goes through removeItem.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.MyViewHolder> {
	private Context mContext;
	private List<OrderDataModel> list;
	private OnShoppingCartItemClickListener mOnItemClickListener;
	String user_id;
	String device_id;
	SharedPreferences sharedPrefs;
	ArrayList<LinearLayout>all_ll_selects=new ArrayList<>();
	ArrayList<ImageView>all_iv_selects=new ArrayList<>();
	ArrayList<TextView>all_tv_selects=new ArrayList<>();

	/**
	 * The list is stored as given, not copied, so later changes made through this adapter are
	 * visible to whoever owns the list.
	 */
	public ShoppingCartAdapter(Context mContext,List<OrderDataModel> list, final OnShoppingCartItemClickListener mOnItemClickListener) {
		this.mContext = mContext;
		this.list = list;
		this.mOnItemClickListener = mOnItemClickListener;

	}
	/**
	 * Empties the shared backing list and redraws every row, leaving the cart with zero items.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
	/**
	 * Holds the views of one inflated row, looked up once here so binding a recycled row does not
	 * search the layout again.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {
		View v;
		ImageView iv_product_img;
		TextView tv_product_title_val;
		TextView tv_size_val;
		TextView tv_color_val;
		TextView tv_price_val;
		TextView tv_subtotal_val;
		ImageView iv_cancel;
		EditText et_qty;
		Button btn_decrease,btn_increase;
		LinearLayout ll_quantity;


		public MyViewHolder(View v) {
			super(v);

			btn_decrease = v.findViewById(R.id.btn_decrease);
			btn_increase = v.findViewById(R.id.btn_increase);
			et_qty = v.findViewById(R.id.et_qty);
			iv_cancel = v.findViewById(R.id.iv_cancel);
			iv_product_img = v.findViewById(R.id.iv_product_img);
			ll_quantity = v.findViewById(R.id.ll_quantity);
			tv_color_val = v.findViewById(R.id.tv_color_val);
			tv_price_val = v.findViewById(R.id.tv_price_val);
			tv_product_title_val = v.findViewById(R.id.tv_product_title_val);
			tv_size_val = v.findViewById(R.id.tv_size_val);
			tv_subtotal_val = v.findViewById(R.id.tv_subtotal_val);

			// Kept so Glide can tie the image load to this row's view and its lifecycle.
			this.v=v;
		}
		}

	public interface OnShoppingCartItemClickListener {
		void onItemClick(View view, int position, CategoryProduct categoryProduct);
	}


	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because the RecyclerView attaches the row itself when it lays it
		// out.
		View v = inflater.inflate(R.layout.shopping_cart_item, parent, false);
		MyViewHolder vh = new MyViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		final OrderDataModel productDataModel = list.get(position);

        final String finalPrice = productDataModel.getUnitprice();
        final String quantity = productDataModel.getQuantity();

        holder.et_qty.setText(quantity);
        holder.tv_price_val.setText(finalPrice+" KD");

        // Subtotal is quantity times unit price, so "3" and "2.5" give 7.5 KD. For an empty or "0"
        // quantity the subtotal text is cleared, so a recycled row keeps no earlier entry's.
        if (!AppHelper.isEmptyString(quantity) && !quantity.equalsIgnoreCase("0")){

            Float subtotal = AppHelper.round(Float.parseFloat(quantity) *Float.parseFloat(finalPrice), 3);

            holder.tv_subtotal_val.setText(subtotal+" KD");
        } else {
            holder.tv_subtotal_val.setText("");
        }
		holder.tv_product_title_val.setText(productDataModel.getName());


		// Loads the product image from its URL into the row asynchronously.
		Glide.with(holder.v)
				.load(productDataModel.getImageUrl())
				.into(holder.iv_product_img);

		holder.btn_decrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Lowers the field by one only while it holds a positive number, so 3 becomes 2
				// and the subtotal becomes 2 × price. An empty or zero field is reset to "0" with
				// a zero subtotal, so the shown quantity never goes below 0.
				if (!holder.et_qty.getText().toString().equals("") && Integer.parseInt(holder.et_qty.getText().toString()) > 0){

                    int quantity_value = Integer.parseInt(holder.et_qty.getText().toString()) - 1;

                    holder.et_qty.setText(String.valueOf(quantity_value));

                    Float subtotal = AppHelper.round(Float.parseFloat(String.valueOf(quantity_value)) * Float.parseFloat(finalPrice), 3);

                    holder.tv_subtotal_val.setText(String.valueOf(subtotal)+" KD");

                }else{
                    holder.et_qty.setText("0");
                    Float subtotal = Float.parseFloat(String.valueOf(0)) * Float.parseFloat(finalPrice);
                    holder.tv_subtotal_val.setText(String.valueOf(subtotal)+" KD");
                }
			}
		});

		holder.btn_increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Empty starts at 1, and values under 100 go up by one. Anything at or above 100
				// is clamped to 100, so 99 becomes 100 and 100 stays 100.
				if (holder.et_qty.getText().toString().equals("")){

					holder.et_qty.setText("1");
                    Float subtotal = Float.parseFloat(String.valueOf(1)) * Float.parseFloat(finalPrice);
                    holder.tv_subtotal_val.setText(String.valueOf(subtotal)+" KD");

				}else if (Integer.parseInt(holder.et_qty.getText().toString()) < 100){

					int quantity_value = Integer.parseInt(holder.et_qty.getText().toString()) + 1;
					holder.et_qty.setText(String.valueOf(quantity_value));

                    Float subtotal = AppHelper.round(Float.parseFloat(String.valueOf(quantity_value)) * Float.parseFloat(finalPrice), 3);
                    holder.tv_subtotal_val.setText(String.valueOf(subtotal)+" KD");

				}else{
					holder.et_qty.setText("100");
                    Float subtotal = AppHelper.round(Float.parseFloat(String.valueOf(100)) * Float.parseFloat(finalPrice), 3);
                    holder.tv_subtotal_val.setText(String.valueOf(subtotal)+" KD");
				}
			}
		});

        // Cancel removes the entry at the position this row was bound with.
        holder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });

	}

	@Override
	public int getItemCount() {
		return list.size();
	}

    /**
     * Removes the entry, animates its removal, then rebinds every row after it so their positions
     * shift down. Removing index 1 of 5 leaves 4 items, so it refreshes 3 rows starting at index
     * 1.
     */
    public void removeItem(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }
}
