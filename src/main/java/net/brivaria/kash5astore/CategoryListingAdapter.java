/*
 * Binds Product records into grid cells showing title, currency prices, a stock or caption tag, an
 * image, an action button and a wishlist icon. The action button's label and click target both
 * come from is_attribute and is_stock: a details screen, an inquiry screen, or a direct
 * add-to-cart POST. onCreateViewHolder loads the shared preferences, editor and API token, and the
 * click handlers rely on them. A wishlist click marks the record and posts its id with a bearer
 * token. Add-to-cart posts product, price, quantity 1 and a temporary unique id; on success it
 * stores cart totals in preferences and refreshes the activity's cart badge, and on failure it
 * shows a server message.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListingAdapter extends RecyclerView.Adapter<CategoryListingAdapter.MyViewHolder> {

    private Context mContext;
    private List<Product> list;
    /**
     * Read on every bind for its span count, so cells already bound keep their image height until
     * they are rebound after the span count changes.
     */
    private GridLayoutManager gridLayoutManager;
    private String notification;

    // shared preferences and their keys
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    private static final String USER_ID = "USER_ID";
    private static final String LOGGED_IN_STATUS = "LOGGED_IN_STATUS";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    String user_id, device_id;

    // Api Token, read from the shared preferences
    String api_token = "";
    /**
     * Holds the loading dialog of the latest add-to-cart call; both of that request's callbacks
     * dismiss whatever this field holds when they run.
     */
    SweetAlertDialog sweetAlertDialog;

    // takes the context, the list of products and the grid layout manager of the list
    public CategoryListingAdapter(Context mContext, List<Product> list, GridLayoutManager gridLayoutManager){
        this.mContext = mContext;
        this.list = list;
        this.gridLayoutManager = gridLayoutManager;
    }

    // interface object
    private OnCategoryProductClickListener listener;

    // callback method
    public void setListener(OnCategoryProductClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_product_item, parent, false);
        // Preferences and the token are loaded here, and re-read for each new holder. Every click
        // handler belongs to a holder created by this method, so they are set before any click can
        // run.
        sharedPrefs = mContext.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        api_token = sharedPrefs.getString("API_TOKEN", null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // The position indexes list directly, so the list must not change without a matching
        // notify call.
        final Product record = list.get(position);
        holder.tv_product_title.setText(record.getTitle());
        String caption_title = record.getCaption_title();
        holder.tv_product_title.setSelected(true);
        String retail_price = record.getRetail_price();
        String old_price = record.getOld_price();
        // The quantity must be a decimal integer string; an empty or non-numeric value throws
        // NumberFormatException during binding.
        int quantity = Integer.parseInt(record.getQuantity());
        String caption_color = record.getCaption_color();
        // The offer price shows retail_price, and the struck-through price shows old_price.
        AppHelper.setTextWithCurrency(mContext, holder.tv_offer_price, retail_price);
        AppHelper.setTextWithCurrency(mContext, holder.tv_price, old_price);

        // if quantity is zero, consider that the item is out of stock. If caption title and caption color is available, show that. please note that caption calling is only possible if quantity is greater than zero
        if(quantity == 0){
            holder.tv_tag.setText(mContext.getString(R.string.out_of_stock));
            holder.tv_tag.setBackgroundColor(mContext.getResources().getColor(R.color.tag_outofstock));
        }else if(!AppHelper.isEmptyString(caption_title) && !AppHelper.isEmptyString(caption_color)){
            holder.tv_tag.setText(caption_title);
            holder.tv_tag.setBackgroundColor(Color.parseColor(caption_color));
        }else{
            // Holders are recycled, so the tag must be reset explicitly or it would keep the
            // previous item's caption and color.
            holder.tv_tag.setText("");
            holder.tv_tag.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        // if old price is empty or zero, hide it in GONE mode
        if(AppHelper.isEmptyString(old_price) || old_price.equalsIgnoreCase("0")){
            holder.tv_price.setVisibility(View.GONE);
        }else{
            holder.tv_price.setVisibility(View.VISIBLE);
        }

        //	if either old price or retail price is available then put strike on old price
        if (!AppHelper.isEmptyString(old_price) || !AppHelper.isEmptyString(retail_price)) {
            // OR-ing keeps the view's other paint flags. The strike-through flag is only ever
            // added in this adapter, never cleared.
            holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // if Grid layout is in single column mode, then let the image wrap its content
        if(gridLayoutManager.getSpanCount() == 1){
            holder.iv_product.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }else{ // else show smaller image with 170dp height
            holder.iv_product.getLayoutParams().height = AppHelper.dpToPx(170);
        }

        // here we are using Glide library for loading an image. The image is coming from Api
        Glide
                .with(holder.v)
                .load(record.getImage())
                .into(holder.iv_product);


        // here we setup the action button according to the product
        if(record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) > 0){
            holder.btn_action.setText(mContext.getString(R.string.view_details));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.orange));
        }else if(record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) == 0){
            holder.btn_action.setText(mContext.getString(R.string.post_inquiry));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        }else if(record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) == 0){
            holder.btn_action.setText(mContext.getString(R.string.post_inquiry));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
        }else if(record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) > 0){
            holder.btn_action.setText(mContext.getString(R.string.add_to_cart));
            holder.btn_action.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        }

        // in this method we handle the click for the action button
        setupClickHandler(holder.btn_action, record);

        // here we consider that the item view is clicked
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProductDetails productDetails = new ProductDetails();
                Bundle args = new Bundle();
                args.putString("context", "ProductDetails");
                args.putString("product_id", record.getId());
                args.putString("id", record.getId());
                args.putString("title", record.getTitle());
                args.putString("is_attribute", record.getIs_attribute());
                args.putString("is_stock", record.getIs_stock());
                args.putString("sku_no", record.getSku_no());
                args.putString("item_code", record.getItem_code());
                args.putString("details_en", record.getDetails_en());
                args.putString("details_ar", record.getDetails_ar());
                args.putString("retail_price", record.getRetail_price());
                args.putString("old_price", record.getOld_price());
                args.putString("quantity", record.getQuantity());
                args.putString("image", record.getImage());
                args.putString("rollover_image", record.getRollover_image());
                args.putString("countdown_datetime", record.getCountdown_datetime());
                args.putString("countdown_price", record.getCountdown_price());
                args.putString("caption", record.getCaption_title());
                args.putString("caption_color", record.getCaption_color());
                args.putString("is_wish_item", record.getIs_wish_item());
                productDetails.setArguments(args);
                // transfer the control to the next screen with all parameters
                AppHelper.openScreen(mContext, new ProductDetails(), args);
            }
        });

        // here we handle the Wishlist icon for which the Api Service "saveWishItem" is called
        if(record.getIs_saved_to_wishlist() == 1 || record.getIs_wish_item().equalsIgnoreCase("1")){
            holder.iv_fav.setVisibility(View.GONE);
            holder.ll_fav.setOnClickListener(null);
        }else{
            holder.iv_fav.setVisibility(View.VISIBLE);
            holder.ll_fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The record is updated before the request, so a later rebind keeps the icon
                    // hidden; the response is not awaited and does not change this.
                    record.setIs_saved_to_wishlist(1);
                    holder.iv_fav.setVisibility(View.GONE);
                    AppHelper.showSnackBar((AppCompatActivity) mContext, mContext.getString(R.string.item_is_added_to_your_wishlist));
                    try {
                        call_api_saveWishItem(record.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    // this method sets the click event for the action button.
    // the condition depends upon the item
    private void setupClickHandler(Button button, final Product record){
        // Set again on every bind, so the listener always captures the record now shown in this
        // holder.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int flag_add_to_cart = 0;
                Fragment fragment = null;
                // Uses the same four conditions as onBindViewHolder, so the button does what its
                // label says.
                if(record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) > 0){
                    fragment = new ProductDetails();
                    flag_add_to_cart = 0;
                }else if(record.is_attribute.equalsIgnoreCase("1") && Integer.parseInt(record.is_stock) == 0){
                    fragment = new PostInquiryFragment();
                    flag_add_to_cart = 0;
                }else if(record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) == 0){
                    fragment = new PostInquiryFragment();
                    flag_add_to_cart = 0;
                }else if(record.is_attribute.equalsIgnoreCase("0") && Integer.parseInt(record.is_stock) > 0){
                    // flag_add_to_cart 1 marks the add-to-cart path, which stays on this screen; only 0
                    // opens a fragment, and fragment is always non-null there.
                    flag_add_to_cart = 1;
                    try {
                        call_api_addtocart(record);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The bundle is built on every path, including add-to-cart, but it is only handed
                // on when flag_add_to_cart is 0.
                Bundle args = new Bundle();
                args.putString("context", "ProductDetails");
                args.putString("id", record.getId());
                args.putString("product_id", record.getId());
                args.putString("title", record.getTitle());
                args.putString("is_attribute", record.getIs_attribute());
                args.putString("is_stock", record.getIs_stock());
                args.putString("sku_no", record.getSku_no());
                args.putString("item_code", record.getItem_code());
                args.putString("details_en", record.getDetails_en());
                args.putString("details_ar", record.getDetails_ar());
                args.putString("retail_price", record.getRetail_price());
                args.putString("old_price", record.getOld_price());
                args.putString("quantity", record.getQuantity());
                args.putString("image", record.getImage());
                args.putString("rollover_image", record.getRollover_image());
                args.putString("countdown_datetime", record.getCountdown_datetime());
                args.putString("countdown_price", record.getCountdown_price());
                args.putString("caption", record.getCaption_title());
                args.putString("caption_color", record.getCaption_color());
                args.putString("is_wish_item", record.getIs_wish_item());
                if(flag_add_to_cart == 0){
                    fragment.setArguments(args);
                    AppHelper.openScreenUp(mContext, fragment, args);
                }
            }
        });
    }

    /**
     * Adds the fragment over content_container and pushes the transaction onto the back stack, so
     * back returns to this list. Arguments are attached only when a bundle is given.
     */
    private void goToScreen(Fragment fragment, Bundle bundle){
        FragmentManager fragmentManager =  ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if(bundle != null)
            fragment.setArguments(bundle);

        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    public void switchScreen(CategoryProduct categoryProduct){
        FragmentManager fragmentManager =  ((AppCompatActivity) mContext).getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the cell's views once per inflated layout so binding does not repeat findViewById.
     * v keeps the root view for the cell click and for Glide.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_product, iv_fav;
        TextView tv_product_title, tv_price, tv_offer_price, tv_tag;
        Button btn_action;
        LinearLayout ll_fav;
        View v;

        public MyViewHolder(View view) {
            super(view);
            btn_action = view.findViewById(R.id.btn_action);
            iv_product = view.findViewById(R.id.iv_product);
            tv_offer_price = view.findViewById(R.id.tv_offer_price);
            tv_price = view.findViewById(R.id.tv_price);
            tv_product_title = view.findViewById(R.id.tv_product_title);
            tv_tag = view.findViewById(R.id.tv_tag);
            ll_fav = view.findViewById(R.id.ll_fav);
            iv_fav = view.findViewById(R.id.iv_fav);
            v = view;
        }
    }

    // call the Api service for saving the "Wish Item" against the product_id, provided the API_TOKEN
    private void call_api_saveWishItem(final String product_id) throws JSONException {
        // The body is a single-key JSON object such as {"product_id":"42"}, sent as UTF-8.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("product_id", product_id);
        final String requestBody = jsonBody.toString();
        String API_URL = "https://www.market.example/api/saveWishItem";
        final StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "saveWishItem API" + response);
                        // response
                        try {
                            final JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.get("data") instanceof String) {
                                String data = (String) jsonObj.get("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                final JSONObject jsonObj = new JSONObject(responseBody);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
                return body;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                String auth = "Bearer " + api_token;
                headers.put("Authorization", auth);
                return headers;
            }
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // A 20-second timeout with zero retries, so a POST that times out is not sent a second
        // time.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Disables Volley's response cache for this request.
        postRequest.setShouldCache(false);
        MySingleton.getInstance(mContext).addToRequestque(postRequest);
    }

    /**
     * Empties the list passed to the constructor, which the caller also holds, then redraws every
     * row.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    // ------------------- VOLLEY PROCESSING
    String languageToLoad;
    Locale locale;
    Configuration config;
    private void call_api_addtocart(final Product product) throws JSONException {
        // The dialog is shown before the request is queued, and both the success and error
        // listeners dismiss it.
        sweetAlertDialog = AppHelper.showLoadingProgress(mContext);

        JSONObject jsonBody = new JSONObject();
        Log.d("DEBUGAPI", "LOGGING PARAMS INSIDE API CALL  >>> ------------------");
        Log.d("DEBUGAPI", "temp_unqiueid" + " >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "product_id" + " >>> " + product.id);
        Log.d("DEBUGAPI", "quantity" + " >>> " + "1");
        jsonBody.put("product_id", product.id);
        String price = "";
        // Price choice: retail "9.99" gives "9.99"; retail "0" with old "12.5" gives "12.5"; both
        // "0" gives "". Float.parseFloat throws NumberFormatException on a non-empty, non-numeric
        // price.
        if(!AppHelper.isEmptyString(product.retail_price) && Float.parseFloat(product.retail_price) > 0) {
            price = product.retail_price;
            // use this price
        }else if (!AppHelper.isEmptyString(product.old_price) && Float.parseFloat(product.old_price) > 0){
            price = product.old_price;
            // use this price
        }
        jsonBody.put("price", price);
        Log.d("DEBUGAPI", "price" + " >>> " + price);
        jsonBody.put("quantity", "1"); // default quantity is selected
        // This request overrides no getHeaders, so unlike saveWishItem it carries no Authorization
        // header; temp_uniqueid is the only caller identifier in it.
        jsonBody.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        final String requestBody = jsonBody.toString();

        String API_URL = "https://www.market.example/api/addtocart";
        final StringRequest postRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "addtocart API" + " >>> " + response);
                        // The dialog is dismissed before parsing, so it closes even when the
                        // response cannot be read.
                        sweetAlertDialog.dismiss();
                        // response
                        try {
                            final JSONObject jsonObj = new JSONObject(response);
                            // Only an object under "data" updates the cart; a string or any other
                            // value stores nothing and shows no snackbar.
                            if (!(jsonObj.get("data") instanceof String) && jsonObj.get("data") instanceof JSONObject) {
                                JSONObject dataObj = (JSONObject) jsonObj.get("data");
                                String total_amount = dataObj.getString("total_amount");
                                String items_in_cart = dataObj.getString("items_in_cart");
                                // These results are discarded, but getString still throws
                                // JSONException when cart_text or message is missing, which skips
                                // saving the totals.
                                dataObj.getString("cart_text");
                                dataObj.getString("message");

                                // storing these details into Shared Preferences
                                editor.putString("TOTAL_AMOUNT", total_amount);
                                editor.putString("ITEMS_IN_CART", items_in_cart);
                                // commit writes synchronously, and toggle_CartCount_Visibility
                                // reads ITEMS_IN_CART back from sharedPrefs on the next line.
                                editor.commit();
                                toggle_CartCount_Visibility();
                                AppHelper.showSnackBar((AppCompatActivity) mContext, mContext.getString(R.string.item_is_added_to_your_shopping_cart));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.e("VOLLEY", error.toString());
                        // The dialog is dismissed on the error path too, so a failed request does
                        // not leave it spinning.
                        sweetAlertDialog.dismiss();
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                final JSONObject jsonObj = new JSONObject(responseBody);

                                // Builds the alert text in the order message, name, email, using
                                // the first entry of each array. For example,
                                // {"inquiry_name":["Name required"],"inquiry_email":["Bad email"]}
                                // gives "Name required<br>Bad email<br>". A string under "data" is
                                // used as is. A missing "data" key throws JSONException, so no
                                // alert appears.
                                Object dataObj = jsonObj.get("data");
                                String errorMessage = "";
                                if (dataObj != null && dataObj instanceof JSONObject) {
                                    JSONObject dataJson = (JSONObject) dataObj;
                                    if (dataJson.has("inquiry_message")) {
                                        JSONArray message_array = dataJson.getJSONArray("inquiry_message");
                                        String inquiry_message = message_array.getString(0);
                                        errorMessage = errorMessage + inquiry_message + "<br>";
                                    }
                                    if (dataJson.has("inquiry_name")) {
                                        JSONArray inquiry_name_array = dataJson.getJSONArray("inquiry_name");
                                        String inquiry_name = inquiry_name_array.getString(0);
                                        errorMessage = errorMessage + inquiry_name + "<br>";
                                    }
                                    if (dataJson.has("inquiry_email")) {
                                        JSONArray inquiry_email_array = dataJson.getJSONArray("inquiry_email");
                                        String inquiry_email = inquiry_email_array.getString(0);
                                        errorMessage = errorMessage + inquiry_email + "<br>";
                                    }
                                } else if (dataObj != null && dataObj instanceof String) {
                                    errorMessage = (String) dataObj;
                                }
                                // Shown even when errorMessage is still empty, which happens when
                                // "data" is neither an object nor a string.
                                AppHelper.showErrorAlertDialog(mContext, errorMessage);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                byte[] body = null;
                try {
                    body = requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setShouldCache(false);
        MySingleton.getInstance(mContext).addToRequestque(postRequest);
    }

    /**
     * Shows or hides the activity's cart badge from the stored ITEMS_IN_CART. "0" or a missing key
     * hides it, and "3" shows it with the text "3". mContext must be an AppCompatActivity whose
     * layout contains these views.
     */
    private void toggle_CartCount_Visibility() {
        FrameLayout fl_count = ((AppCompatActivity) mContext).findViewById(R.id.fl_cart_count);
        TextView tv_itemcount = ((AppCompatActivity) mContext).findViewById(R.id.tv_cart_count);
        String itemcount = sharedPrefs.getString("ITEMS_IN_CART", "0");
        if (itemcount.equalsIgnoreCase("0")) {
            fl_count.setVisibility(View.GONE);
        } else {
            fl_count.setVisibility(View.VISIBLE);
            tv_itemcount.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }
    }

}
