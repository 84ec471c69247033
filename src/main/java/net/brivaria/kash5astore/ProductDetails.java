/*
 * Shows one store product and lets the user add it to the cart or wishlist. Launch arguments fill
 * the screen at once, and a product-details POST request then refreshes it with the gallery, size
 * and color pickers, radio, checkbox and select option cards, reviews, related products and an
 * optional video. Each option choice updates the shared running `price` and `added_price`, and
 * records the chosen value ids in `hashMap_options_per_option`. The add-to-cart handler checks
 * that map and the selected size and color against the parsed required flags before posting
 * everything to the cart endpoint. Toolbar controls that belong to the host activity are switched
 * by `flag_screen` on resume, pause, back presses and back-stack changes.
 */
package net.brivaria.kash5astore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyhope.showmoretextview.ShowMoreTextView;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetails extends Fragment implements SizesAdapter.CatAdapterListener,
        ColorsAdapter.CatAdapterListener,
        ProductDetailsTopSliderAdapter.ItemAdapterListener {

    /**
     * Root view inflated in onCreateView. initViews and every card and panel helper look up their
     * widgets through it, so none of them may run before onCreateView returns.
     */
    View v;
    Context ctx;
    FragmentManager fragmentManager;
    /** Added with each view in initViews and removed with it in onDestroyView. */
    FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * The "context" launch argument, which names the screen that opened this product. It is
     * separate from `ctx`. It decides whether stock styling is applied and which toolbar mode the
     * back key restores. The back-stack listener sets it to "home" after a review is posted.
     */
    String context = "";
    TextView tv_tag, tv_title, tv_price, tv_add_to_cart, tv_add_to_wishlist, tv_overview;
    ShowMoreTextView smtv_overview;
    TextView tv_qty_note, tv_lbl_overview, tv_product_code, tv_lbl_sizes, tv_color_name;
    TextView tv_lbl_colors, tv_size_price, tv_color_price, tv_lbl_quantity, tv_checkbox_price, tv_radio_price;
    TextView tv_lbl_related_products, tv_offer_price, toolbarTextView, tv_product_details_title, tv_selection_price, tv_review_instruction;
    TextView tv_cart_count;
    FrameLayout fl_cart_count, fl_back, fl_close_left, fl_drawer, fl_shoppingcart, fl_content_container, fl_search, fl_share;
    EditText et_qty;
    LinearLayout ll_increase, ll_decrease, ll_quantity_root, ll_add_to_cart, ll_add_to_wishlist;
    LinearLayout ll_root, ll_lbl_sizes, ll_lbl_colors, ll_quantity, ll_youtube, ll_related_products, ll_search;
    LinearLayout ll_options_container, ll_reviews_container, ll_fav;
    RelativeLayout rl_full_screen, rl_bottom_bar;
    ImageView iv_add_to_cart, iv_add_to_wishlist, iv_close, iv_fav;
    RatingBar rb_rating;
    Button btn_write_review, btn_post_inquiry, btn_read_more;
    RecyclerView rv_sizes, rv_colors;
    private RecyclerView rv_reviewsList;
    private List<Size> sizeList = new ArrayList<>();
    private List<Product.Color> colorList = new ArrayList<>();
    private SizesAdapter adapter_sizes;
    private ColorsAdapter adapter_colors;
    private ProductReviewsAdapter adapter_reviews;

    ProductDetailsTopSliderAdapter adapter;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    SliderView topSliderView;
    /**
     * `price` is the running price sent to the cart endpoint. setPrice and the option handlers
     * overwrite it. `is_favourite` holds "1" once the product has been added to the wishlist in
     * this screen, and anything else means not added.
     */
    String price, old_price, id, image, rollover_image, user_id = "", is_favourite = "0", title_en, title_ar, device_token = "";
    String countdown_datetime, countdown_price, content, details_en, details_ar, caption_en, caption_ar;
    String caption, is_attribute, is_stock, quantity, caption_color, retail_price, title, item_code, sku_no;
    String is_wish_item, calc_price;
    /**
     * The price and old price that the chosen size set as base, before the option extras; null
     * before a size is chosen.
     */
    String size_price, size_old_price;
    Bitmap bitmap_product;
    /**
     * `qty` is the stock count parsed from `quantity`; zero switches the cart button into inquiry
     * mode. `flag_context_share` is set to 1 only by the share button, so the onPause that follows
     * the share chooser leaves the toolbar alone. onResume resets it to 0.
     */
    int qty, marginInPx, logged_in_status, flag_context_share;
    /**
     * Sum of the amounts that radio, checkbox and select options have added to the price. Size and
     * color prices are base prices, so they are added to this sum rather than to the current
     * price.
     */
    float added_price;
    String openDialog; // dialog_add_to_wishlist, dialog_add_to_cart
    HackyViewPager pager;
    String flag_screen = "ProductDetails";
    final int sizeInDP = 50;
    FirebaseAnalytics analytics;
    /**
     * Image URLs collected from the response in slider order. The full-screen pager reads the
     * large list by position, so slider position n and pager page n show the same image.
     */
    ArrayList<String> arrayList_gallery_large = new ArrayList<>(), arrayList_gallery_small = new ArrayList<>();
    ArrayList<Color> arrayList_colors = new ArrayList<Color>();
    ArrayList<Size> arrayList_sizes = new ArrayList<Size>();
    /**
     * Accumulator for groups of related products. setupRelatedProductSlider fills it and replaces
     * it with a fresh list after each group is handed to the slider.
     */
    ArrayList<SectionDataModel.SectionItem> subset = new ArrayList<SectionDataModel.SectionItem>();
    private List<ReviewDataModel> arrayList_reviews = new ArrayList<>();
    /**
     * An empty string means nothing is chosen. The add-to-cart check reads these ids, and
     * call_api_addtocart sends them only when they are non-empty.
     */
    String api_token = "", selected_color_id = "", selected_size_id = "";
    /**
     * `is_add_to_cart` is 0 while the button adds to the cart and 1 once setQuantity has switched
     * it to posting an inquiry. onCatSelected(Size) writes the field `color_validation_lock`. The
     * add-to-cart handler declares a local variable with the same name, and its checks read that
     * local.
     */
    int is_add_to_cart = 0, color_validation_lock = 0;
    Dialog dialog_add_to_cart, dialog_add_to_wishlist;
    SweetAlertDialog sweetAlertDialog;

    /**
     * Radio state kept by the last radio change. `option_id` is that card's option id and
     * `child_option` is the id of the checked button.
     */
    String option_id = "", child_option = "";

    List<String> child_options = new ArrayList<>();
    /**
     * Id of the last size, color or size-color option met while parsing options.
     * call_api_addtocart only logs it.
     */
    String option_sc = "";

    /**
     * Filled in server order, one entry per option: the required flag as an integer and the option
     * type, with size and color ids mapped to "size", "color" or "size_color". The add-to-cart
     * check pairs the two lists by index.
     */
    ArrayList<Integer> arr_is_required = new ArrayList<>();
    ArrayList<String> arr_option_type = new ArrayList<>();

    /**
     * Selected values per option card, keyed "option-", "checkbox-" or "select-" followed by
     * product id and option id. Each value is a list of child ids: one id for radio and select,
     * and any number for checkbox. Lists left empty stay in the map.
     */
    HashMap<String, ArrayList<String>> hashMap_options_per_option = new HashMap<>();

    /**
     * Display name per option type, used in the missing-option warning. A later option of the same
     * type overwrites the earlier name.
     */
    HashMap<String, String> hashMap_option_name = new HashMap<>();

    public ProductDetails() {
    } // constructor

    @Override
    public void onResume() {
        // The toolbar views belong to the activity and are shared with other screens, so they are
        // looked up again on every resume and then set to this screen's mode.
        super.onResume();
        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        ll_search = getActivity().findViewById(R.id.ll_search);
        toggleToolbarCtrlsVisibility();
        toggle_CartCount_Visibility();

        // init toolbar text view
        AppCompatActivity act = ((AppCompatActivity) getActivity());
        // The generic toolbar title is hidden while the product title is shown and marqueed
        // through setSelected. onPause swaps the two back.
        toolbarTextView = act.findViewById(R.id.toolbar_title);
        toolbarTextView.setVisibility(View.GONE);
        tv_product_details_title = act.findViewById(R.id.tv_product_details_title);
        tv_product_details_title.setText(title);
        tv_product_details_title.setSelected(true);
        tv_product_details_title.setVisibility(View.VISIBLE);

        // Cleared on every resume, so a share started earlier no longer stops onPause from
        // restoring the toolbar.
        flag_context_share = 0;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The analytics instance is created here because onCreateView, which runs after onAttach,
        // logs the product view with it.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skipped while the share chooser is covering the screen, so the product toolbar is still
        // there when the user comes back. Any other pause hands the toolbar back to the generic
        // title without share and back buttons.
        if (flag_context_share == 0) {
            tv_product_details_title.setVisibility(View.GONE);
            toolbarTextView.setVisibility(View.VISIBLE);

            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
        }

        Log.d("DEBUGAPI", "context >> " + context);

        Log.d("DEBUGAPI", "onPause TRIGGERED >> ");
    }

    @Override
    public void onDestroyView() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation only. Widget binding waits for onViewCreated, so onCreateView fills fields
        // from preferences and arguments and does not touch any widgets.
        v = inflater.inflate(R.layout.product_details_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Session values come from the app's private preferences. `api_token` may stay null and is
        // sent as the wishlist Bearer token. `user_id` and `logged_in_status` keep their defaults
        // when their keys are missing, so a missing status reads as signed out.
        device_token = sharedPrefs.getString("DEVICE_TOKEN", "");
        api_token = sharedPrefs.getString("API_TOKEN", null);
        if (sharedPrefs.contains("USER_ID")) {
            user_id = sharedPrefs.getString("USER_ID", null);
        }
        if (sharedPrefs.contains("LOGGED_IN_STATUS")) {
            logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        }

        // Retrieve the arguments
        if (getArguments() != null) {

            // All launch values are copied into fields, so the screen can show title, price and
            // description before the details request answers.
            context = getArguments().getString("context"); // screen this product was opened from

            Log.d("DEBUGAPI", "context inside getArguments()  >>> " + context);

            id = getArguments().getString("id");
            Log.d("DEBUGAPI", "product_id inside details >>> " + id);
            title = getArguments().getString("title");
            title_en = getArguments().getString("title_en");
            title_ar = getArguments().getString("title_ar");
            sku_no = getArguments().getString("sku_no");
            item_code = getArguments().getString("item_code");
            details_en = getArguments().getString("details_en");
            details_ar = getArguments().getString("details_ar");
            retail_price = getArguments().getString("retail_price");
            old_price = getArguments().getString("old_price");
            is_attribute = getArguments().getString("is_attribute");
            is_stock = getArguments().getString("is_stock");

            quantity = getArguments().getString("quantity");

            image = getArguments().getString("image");
            rollover_image = getArguments().getString("rollover_image");
            countdown_datetime = getArguments().getString("countdown_datetime");
            countdown_price = getArguments().getString("countdown_price");
            caption = getArguments().getString("caption");
            caption_en = getArguments().getString("caption_en");
            caption_ar = getArguments().getString("caption_ar");
            caption_color = getArguments().getString("caption_color");
            is_wish_item = getArguments().getString("is_wish_item");
            Log.d("DEBUGAPI", "is_wish_item  >>> " + is_wish_item);
            Log.d("DEBUGAPI", "is_attribute  >>> " + is_attribute);
            Log.d("DEBUGAPI", "is_stock  >>> " + is_stock);
            Log.d("DEBUGAPI", "retail_price  >>> " + retail_price);

            // The main image is fetched as a bitmap for sharing only. `bitmap_product` stays null
            // until Glide delivers it, or stays null for good when no image URL was passed.
            if (!AppHelper.isEmptyString(image)) {
                Glide.with(ctx)
                        .asBitmap()
                        .load(image)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                bitmap_product = resource;
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }

            // Integer.parseInt throws on a value that is not a whole number. An empty or missing
            // quantity leaves `qty` at 0.
            if (!AppHelper.isEmptyString(quantity)) {
                qty = Integer.parseInt(quantity);
            }

            Log.d("DEBUGAPI", "quantity inside getArguments >>> " + quantity);

            // An Arabic or English title and caption replace the generic ones only when they are
            // non-empty. The description is taken from the language's details field even when it
            // is empty, and setOverviewContent then leaves the overview blank.
            if (AppHelper.isAr(ctx)) {
                if (!AppHelper.isEmptyString(title_ar)) {
                    title = title_ar;
                }
                if (!AppHelper.isEmptyString(caption_ar)) {
                    caption = caption_ar;
                }
                content = details_ar;
            } else {
                if (!AppHelper.isEmptyString(title_en)) {
                    title = title_en;
                }
                if (!AppHelper.isEmptyString(caption_en)) {
                    caption = caption_en;
                }
                content = details_en;
            }

            Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors);
        }

        // log the product view event
        Bundle bundle = new Bundle();
        // The product_view event records the product id and English title for every open. It is
        // logged before any network data arrives.
        bundle.putString("id", id);
        bundle.putString("product_title", title_en);
        bundle.putString("device_type", "android");
        analytics.logEvent("product_view", bundle);

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews needs `v` to be attached to this fragment, so it runs here rather than in
        // onCreateView.
        initViews();
    }

    /**
     * Sets the activity toolbar for one of four modes chosen by `flag_screen`. "ProductDetails"
     * shows share, back and cart. "home" shows drawer and cart with the app title. "search" shows
     * back and the search bar. Any other value, including "", shows drawer and cart. The cart
     * badge is refreshed first in every mode.
     */
    private void toggleToolbarCtrlsVisibility() {
        toggle_CartCount_Visibility();
        Log.d("DEBUGAPI", "context  >>> " + context);
        if (!AppHelper.isEmptyString(flag_screen) && flag_screen.equalsIgnoreCase("ProductDetails")) {
            fl_close_left.setVisibility(View.GONE);
            ll_search.setVisibility(View.GONE);
            fl_drawer.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);

            // The click listener is attached again on each call. The share text contains the
            // current title, so it follows titles loaded later.
            fl_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before the chooser opens so the pause it causes keeps the product
                    // toolbar.
                    flag_context_share = 1;
                    String share_body = "Check Example Store product below"
                            + System.getProperty("line.separator")
                            + System.getProperty("line.separator")
                            + title
                            + System.getProperty("line.separator")
                            + System.getProperty("line.separator")
                            + "Install Example Store app Android version below"
                            + System.getProperty("line.separator")
                            + System.getProperty("line.separator")
                            + "https://play.google.com/store/apps/details?id=net.brivaria.kash5astore";
                    initShare(share_body);
                }
            });

        } else if (flag_screen.equalsIgnoreCase("home")) {

            fl_drawer.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);

            fl_back.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            toolbarTextView.setText(ctx.getString(R.string.main_app_title));

        } else if (flag_screen.equalsIgnoreCase("search")) {
            fl_back.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.GONE);

        } else {

            fl_drawer.setVisibility(View.VISIBLE);

            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {

        // A view rebuilt on coming back after a replace() shows nothing chosen, so the choices,
        // the parsed options and the gallery of the old view are dropped before the request.
        arr_is_required.clear();
        arr_option_type.clear();
        hashMap_option_name.clear();
        hashMap_options_per_option.clear();
        arrayList_gallery_large.clear();
        arrayList_gallery_small.clear();
        selected_size_id = "";
        selected_color_id = "";
        size_price = null;
        added_price = 0;

        // These views are bound before the pickers and the request. The color adapter takes
        // `tv_color_name`, and the response callback writes into the size and color labels, the
        // options container and the related section.
        tv_color_name = v.findViewById(R.id.tv_color_name);
        tv_color_price = v.findViewById(R.id.tv_color_price);
        tv_size_price = v.findViewById(R.id.tv_size_price);
        tv_review_instruction = v.findViewById(R.id.tv_review_instruction);
        ll_reviews_container = v.findViewById(R.id.ll_reviews_container);
        ll_lbl_sizes = v.findViewById(R.id.ll_lbl_sizes);
        ll_lbl_colors = v.findViewById(R.id.ll_lbl_colors);
        ll_related_products = v.findViewById(R.id.ll_related_products);
        ll_options_container = v.findViewById(R.id.ll_options_container);

        setupSizeHorizontalRecyclerView();
        setupColorHorizontalRecyclerView();
        setupTopSlider();

        // The request starts here, and its callback writes into widgets bound further down in this
        // method. It therefore relies on the response arriving after initViews returns. A
        // JSONException here can only come from building the request body.
        try {
            call_api_getProductDetails();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        fl_back = getActivity().findViewById(R.id.fl_back);
        ll_decrease = v.findViewById(R.id.ll_decrease);
        ll_increase = v.findViewById(R.id.ll_increase);
        ll_youtube = v.findViewById(R.id.ll_youtube);
        et_qty = v.findViewById(R.id.et_qty);
        iv_add_to_cart = v.findViewById(R.id.iv_add_to_cart);
        iv_add_to_wishlist = v.findViewById(R.id.iv_add_to_wishlist);
        iv_close = v.findViewById(R.id.iv_close);
        iv_fav = v.findViewById(R.id.iv_fav);
        ll_fav = v.findViewById(R.id.ll_fav);
        ll_add_to_cart = v.findViewById(R.id.ll_add_to_cart);
        ll_add_to_wishlist = v.findViewById(R.id.ll_add_to_wishlist);
        rl_full_screen = v.findViewById(R.id.rl_full_screen);
        ll_quantity_root = v.findViewById(R.id.ll_quantity_root);
        ll_quantity = v.findViewById(R.id.ll_quantity);

        ll_root = v.findViewById(R.id.ll_root);
        tv_add_to_cart = v.findViewById(R.id.tv_add_to_cart);
        tv_add_to_wishlist = v.findViewById(R.id.tv_add_to_wishlist);
        tv_lbl_colors = v.findViewById(R.id.tv_lbl_colors);
        tv_lbl_overview = v.findViewById(R.id.tv_lbl_overview);
        tv_lbl_quantity = v.findViewById(R.id.tv_lbl_quantity);
        tv_lbl_related_products = v.findViewById(R.id.tv_lbl_related_products);
        tv_lbl_sizes = v.findViewById(R.id.tv_lbl_sizes);
        tv_offer_price = v.findViewById(R.id.tv_offer_price);
        smtv_overview = v.findViewById(R.id.smtv_overview);
        tv_price = v.findViewById(R.id.tv_price);
        tv_product_code = v.findViewById(R.id.tv_product_code);
        tv_tag = v.findViewById(R.id.tv_tag);
        tv_title = v.findViewById(R.id.tv_title);
        tv_qty_note = v.findViewById(R.id.tv_qty_note);

        rb_rating = v.findViewById(R.id.rb_rating);
        btn_write_review = v.findViewById(R.id.btn_write_review);
        btn_post_inquiry = v.findViewById(R.id.btn_post_inquiry);

        // First price display from the launch arguments. The response calls setPrice again with
        // server values.
        setPrice(retail_price, old_price);

        if (!AppHelper.isEmptyString(item_code)) {
            tv_product_code.setText(item_code);
        }
        tv_title.setText(title);

        setOverviewContent(content);
        // Stock styling from the arguments is skipped for search, related and home launches. The
        // response applies it later for them as well.
        if (!AppHelper.isEmptyString(context)) {
            if (!context.equalsIgnoreCase("search") && !context.equalsIgnoreCase("related") && !context.equalsIgnoreCase("home")) {
                setQuantity();
            }
        }

        fl_content_container = getActivity().findViewById(R.id.content_container);
        rl_bottom_bar = v.findViewById(R.id.rl_bottom_bar);
        // 50dp converted to pixels. It becomes the top margin of the content container again
        // whenever the full-screen zoom panel closes or the app bar is restored.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, this.getResources().getDisplayMetrics());

        ll_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quantity never goes below zero. For example "3" becomes "2", while "0", an empty
                // field or a negative number all become "0".
                if (!et_qty.getText().toString().equals("") && Integer.parseInt(et_qty.getText().toString()) > 0) {
                    int quantity = Integer.parseInt(et_qty.getText().toString()) - 1;
                    et_qty.setText(String.valueOf(quantity));
                } else {
                    et_qty.setText("0");
                }
            }
        });

        ll_increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // `qty` is the stock count, so nothing happens when stock is 0. An empty field
                // becomes "1". A value below stock goes up by one, and a value at or above stock
                // is set to the stock figure with a red note. For example, with stock 5 and "5"
                // entered, the field stays "5" and the note shows the limit.
                if (et_qty.getText().toString().equals("") && qty > 0) {
                    et_qty.setText("1");
                } else if (qty > 0) {
                    if (qty > 0 && Integer.parseInt(et_qty.getText().toString()) < qty) {
                        int quantity = Integer.parseInt(et_qty.getText().toString()) + 1;
                        et_qty.setText(String.valueOf(quantity));
                    } else {
                        et_qty.setText(String.valueOf(qty));
                        // The "xx" placeholder in the localized note is replaced with the raw
                        // stock string from the arguments or the response.
                        tv_qty_note.setText(ctx.getString(R.string.max_quantity_available_in_stock_is_x).replace("xx", ProductDetails.this.quantity));
                        tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                    }
                }
            }
        });

        btn_write_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // go to write review screen
                Bundle args = new Bundle();
                // openScreen adds the review screen on top of this one. When it is popped, the
                // back-stack listener reads the stored review from preferences and inserts it at
                // the top.
                args.putString("product_id", id);
                args.putString("image", image);
                args.putString("title", title);
                openScreen(new WriteReviewFragment(), args);
            }
        });

        ll_add_to_cart.setOnClickListener(v -> {

            if (is_add_to_cart == 0) { // Add to cart

                int is_size_selected = 0, is_color_selected = 0;
                // Every check starts disabled (lock 1). A required size or color enables its check
                // (lock 0); a required radio, checkbox or select option makes its kind unsatisfied
                // (lock 0) until a non-empty selection of that kind is found (lock 1).
                int size_validation_lock = 1, color_validation_lock = 1, radio_lock = 1, select_lock = 1, checkbox_lock = 1;
                String validation_msg = ctx.getString(R.string.following_required) + "<br>";

                // Each required flag checks only the option type at the same index. For example,
                // required flags [1, 0] for size and color make size mandatory and color optional.
                for (int i = 0; i < arr_is_required.size(); i++) {

                    if (arr_is_required.get(i) == 1) {

                        for (String option_type : arr_option_type.subList(i, i + 1)) { // arr_option_type holds option type e.g. "size", "color", "size_color" ... etc.

                            // Validate size
                            if ((option_type.contains("size"))) {
                                if (AppHelper.isEmptyString(selected_size_id)) {
                                    is_size_selected = 0;
                                } else {
                                    is_size_selected = 1;
                                }
                                size_validation_lock = 0;
                            }

                            // Validate color
                            if ((option_type.contains("color"))) {
                                if (AppHelper.isEmptyString(selected_color_id)) {
                                    is_color_selected = 0;
                                } else {
                                    is_color_selected = 1;
                                }
                                color_validation_lock = 0;
                            }

                            // Validate radio, checkbox and select
                            if (option_type.equalsIgnoreCase("radio") || option_type.equalsIgnoreCase("checkbox")
                                    || option_type.equalsIgnoreCase("select")) {

                                radio_lock = option_type.equalsIgnoreCase("radio") ? 0 : radio_lock;
                                checkbox_lock = option_type.equalsIgnoreCase("checkbox") ? 0 : checkbox_lock;
                                select_lock = option_type.equalsIgnoreCase("select") ? 0 : select_lock;
                                // Only the map prefix that matches the type being checked raises
                                // its lock. A radio option needs a non-empty "option-" entry, a
                                // checkbox option a "checkbox-" entry, and a select option a
                                // "select-" entry.
                                for (Map.Entry<String, ArrayList<String>> entry : hashMap_options_per_option.entrySet()) {

                                    Log.d("DEBUGAPI", "key  >>> " + entry.getKey());
                                    Log.d("DEBUGAPI", "value  >>> " + Arrays.asList(entry.getValue()));

                                    if (entry.getKey().contains("option")
                                            && !entry.getValue().isEmpty()
                                            && option_type.equalsIgnoreCase("radio")) {
                                        radio_lock = 1;
                                    } else if (entry.getKey().contains("checkbox")
                                            && !entry.getValue().isEmpty()
                                            && option_type.equalsIgnoreCase("checkbox")) {
                                        checkbox_lock = 1;
                                    } else if (entry.getKey().contains("select")
                                            && !entry.getValue().isEmpty()
                                            && option_type.equalsIgnoreCase("select")) {
                                        select_lock = 1;
                                    }
                                }
                            }
                        }
                    }
                }

                Log.d("DEBUGAPI", "is_color_selected  >>> " + is_color_selected);

                // Radio, checkbox and select groups block adding only when a required one of
                // that kind has no selection.
                if ((is_size_selected == 0 && size_validation_lock == 0) || (is_color_selected == 0 && color_validation_lock == 0)
                        || radio_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("radio"))
                        || checkbox_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("checkbox"))
                        || select_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("select"))) {


                    // The warning is built as HTML: a heading, then one red line for each missing
                    // item, in the order size, color, radio, checkbox, select, quantity.
                    if (is_size_selected == 0 && size_validation_lock == 0) {
                        validation_msg = validation_msg + "<font color='red'>" + ctx.getResources().getString(R.string.size) + "</font><br>";
                    }

                    if (is_color_selected == 0 && color_validation_lock == 0) {
                        validation_msg = validation_msg + "<font color='red'>" + ctx.getResources().getString(R.string.color) + "</font><br>";
                    }

                    if (radio_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("radio"))) {
                        validation_msg = validation_msg + "<font color='red'>" + hashMap_option_name.get("radio") + "</font><br>";
                    }

                    if (checkbox_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("checkbox"))) {
                        validation_msg = validation_msg + "<font color='red'>" + hashMap_option_name.get("checkbox") + "</font><br>";
                    }
                    if (select_lock == 0 && !AppHelper.isEmptyString(hashMap_option_name.get("select"))) {
                        validation_msg = validation_msg + "<font color='red'>" + hashMap_option_name.get("select") + "</font><br>";
                    }

                    if (AppHelper.isEmpty(et_qty)) {
                        validation_msg = validation_msg + "<font color='red'>" + ctx.getResources().getString(R.string.quantity) + "</font><br>";
                    }

                    SweetAlertDialog pDialog = new SweetAlertDialog(
                            ctx, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(validation_msg);
                    pDialog.show();

                } else if (AppHelper.isEmpty(et_qty)) {

                    validation_msg = validation_msg + "<font color='red'>" + ctx.getResources().getString(R.string.quantity) + "</font><br>";

                    SweetAlertDialog pDialog = new SweetAlertDialog(
                            ctx, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(validation_msg);
                    pDialog.show();

                } else {

                    // The cart_button event is logged before the request and does not depend on
                    // its outcome.
                    Bundle bundle = new Bundle();
                    bundle.putString("cart", "Cart Button");
                    bundle.putString("device_type", "android");
                    analytics.logEvent("cart_button", bundle);

                    try {
                        call_api_addtocart();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else { // Post inquiry

                // go to post an inquiry screen
                Bundle args = new Bundle();
                args.putString("product_id", id);
                args.putString("image", image);
                args.putString("title", title);
                openScreen(new PostInquiryFragment(), args);
            }

        });

        ll_add_to_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only adds to the wishlist. When the product is already marked, a click does
                // nothing. The heart icon and dialog appear before the request answers, and no
                // failure path resets them.
                if (logged_in_status == 1) {
                    if (!isFavorite()) {
                        is_favourite = "1";
                        iv_fav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorate_selected));
                        openAddToWishlistDialog();
                        // api call can run after
                        try {
                            call_api_saveWishItem(id); // add new items only
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Sign-in is reached through goToScreen, which replaces this screen. The
                    // product id and "ProductDetails" context are passed so the sign-in screen can
                    // come back to this product.
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_sign_in_first), Toast.LENGTH_SHORT).show();

                    Bundle args = new Bundle();
                    args.putString("context", "ProductDetails");
                    args.putString("product_id", id);
                    goToScreen(new SignInSignUpTabLayout(), args);
                }
            }
        });

        ll_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the wishlist button above, but it confirms with a snackbar instead
                // of the full-screen dialog, so the user stays on the product.
                if (logged_in_status == 1) {
                    if (!isFavorite()) {
                        is_favourite = "1";
                        iv_fav.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_favorate_selected));

                        AppHelper.showSnackBar(getActivity(), ctx.getString(R.string.item_is_added_to_your_wishlist));

                        // api call can run after
                        try {
                            call_api_saveWishItem(id); // add new items only
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(ctx, ctx.getResources().getString(R.string.please_sign_in_first), Toast.LENGTH_SHORT).show();

                    Bundle args = new Bundle();
                    args.putString("context", "ProductDetails");
                    args.putString("product_id", id);
                    goToScreen(new SignInSignUpTabLayout(), args);
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeZoomInOutPanel();
            }
        });

        // The listener and key handler are installed on every view creation. The key handler has
        // to come last because it requests focus for the root view.
        setupOnBackStackChangedListener();
        onBackPressed();
    }

    private void setQuantity() {

        Log.d("DEBUGAPI", "inside setQuantity  >>> ");
        Log.d("DEBUGAPI", "qty inside api call  >>> " + qty);
        // No stock hides the quantity controls and turns the cart button into a blue inquiry
        // button (`is_add_to_cart` = 1). Otherwise a caption tag appears only when both caption
        // and color are set. android.graphics.Color.parseColor throws on a color string it cannot
        // read.
        if (qty == 0) { // Product is out of stock
            tv_tag.setText(ctx.getString(R.string.out_of_stock));
            tv_tag.setBackgroundColor(ctx.getResources().getColor(R.color.tag_outofstock));
            tv_qty_note.setText(ctx.getString(R.string.out_of_stock));
            tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
            ll_quantity_root.setVisibility(View.GONE);

            ll_add_to_cart.setBackgroundColor(ctx.getResources().getColor(R.color.blue));
            iv_add_to_cart.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_backorder_white));
            tv_add_to_cart.setText(ctx.getResources().getString(R.string.post_inquiry));
            is_add_to_cart = 1;

        } else if (!AppHelper.isEmptyString(caption) && !AppHelper.isEmptyString(caption_color)) {
            tv_tag.setText(caption);
            tv_tag.setBackgroundColor(android.graphics.Color.parseColor(caption_color));
        } else {
            tv_tag.setVisibility(View.GONE);
        }

        // Any stock resets the button to cart mode and the quantity to "1". This call also runs
        // when the response arrives, so a quantity typed earlier is overwritten.
        if (qty > 0) {
            ll_add_to_cart.setBackgroundColor(ctx.getResources().getColor(R.color.colorAccent));
            iv_add_to_cart.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_shoppingcart_white));
            tv_add_to_cart.setText(ctx.getResources().getString(R.string.add_to_basket));
            is_add_to_cart = 0;
            et_qty.setText("1");
        }

        // Low stock means 1 to 10 items. String.replace swaps every "x" in the localized text for
        // the stock string, not just a single placeholder.
        if (qty > 0 && qty <= 10) {
            tv_qty_note.setText(ctx.getString(R.string.order_now_only_x_left).replace("x", quantity));
            tv_qty_note.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
        }
    }

    private void setOverviewContent(String overview) {

        if (!AppHelper.isEmptyString(overview)) {
            // The description is HTML. Android N and later use the flagged fromHtml with compact
            // mode, and older releases use the single-argument form. An empty overview leaves the
            // current text untouched, so a blank refresh does not erase text from the arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                smtv_overview.setText(Html.fromHtml(overview, Html.FROM_HTML_MODE_COMPACT));
            } else {
                smtv_overview.setText(Html.fromHtml(overview));
            }

            smtv_overview.setShowingLine(7); // show at most 7 lines before the read more toggle
            smtv_overview.addShowMoreText(ctx.getResources().getString(R.string.read_more));
            smtv_overview.addShowLessText(ctx.getResources().getString(R.string.read_less));
            smtv_overview.setShowMoreColor(ctx.getResources().getColor(R.color.colorAccent));
            smtv_overview.setShowLessTextColor(ctx.getResources().getColor(R.color.colorAccent));

        }
    }

    private void setupOnBackStackChangedListener() {
        // restore the toolbar and add a freshly written review when coming back to this screen
        getFragmentManager().addOnBackStackChangedListener(backStackListener =
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        // Runs on every back-stack change, but acts only when the fragment now
                        // shown in content_container is this product, that is, when the user has
                        // come back to it.
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                            Fragment f = getFragmentManager().findFragmentById(R.id.content_container);
                            if (f == ProductDetails.this) {
                                Log.d("DEBUGAPI", "onBackStackChanged one>>>>");

                                // Coming back restores the product toolbar and the app bar margin
                                // that the zoom panel or other screens may have changed.
                                flag_screen = "ProductDetails";
                                toggleToolbarCtrlsVisibility();

                                // init toolbar text view
                                AppCompatActivity act = ((AppCompatActivity) getActivity());
                                toolbarTextView = act.findViewById(R.id.toolbar_title);
                                toolbarTextView.setVisibility(View.GONE);
                                tv_product_details_title.setVisibility(View.VISIBLE);

                                showAppBar();

                                // A review just posted is passed through preferences under the
                                // "context" marker. It is inserted as the first card with today's
                                // date, and the keys are removed right after so the same review is
                                // not added again on the next back-stack change.
                                if (sharedPrefs.getString("context", "").equalsIgnoreCase("WriteReviewFagment")) {
                                    tv_review_instruction.setVisibility(View.GONE);
                                    ll_reviews_container.setVisibility(View.VISIBLE);
                                    // Switching to "home" makes a later back press return in home
                                    // toolbar mode.
                                    context = "home";
                                    String name = sharedPrefs.getString("name", "");
                                    String ratings = sharedPrefs.getString("ratings", "");
                                    String message = sharedPrefs.getString("message", "");

                                    add_review_card(-1, name, message, ratings, "");

                                    editor.remove("name");
                                    editor.remove("ratings");
                                    editor.remove("message");
                                    editor.remove("context");
                                    editor.commit();
                                }
                            }
                        }
                    }
                });
    }

    private boolean isFavorite() {
        if (!AppHelper.isEmptyString(is_favourite) && is_favourite.equalsIgnoreCase("1")) {
            return true;
        }
        return false;
    }

    private void showAppBar() {
        // Puts back the top margin that displayZoomInOutPanel set to zero.
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    private void closeZoomInOutPanel() {
        // Reverses displayZoomInOutPanel in the opposite order: margin, then zoom panel hidden,
        // then bottom bar shown.
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
        rl_full_screen.setVisibility(View.GONE);
        rl_bottom_bar.setVisibility(View.VISIBLE);
    }

    private void setupTopSlider() {
        topSliderView = v.findViewById(R.id.aisv_top_slider);

        // The slider starts empty and is filled from the response gallery. This fragment is its
        // item listener, so tapping a slide calls onItemSelected, which opens the zoom panel.
        adapter = new ProductDetailsTopSliderAdapter(ctx, this);
        topSliderView.setSliderAdapter(adapter);
        topSliderView.setIndicatorAnimation(IndicatorAnimationType.DROP);
        topSliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        topSliderView.setScrollTimeInSec(4); //set scroll delay in seconds
    }

    private void setupSizeHorizontalRecyclerView() {
        rv_sizes = v.findViewById(R.id.rv_sizes);

        // add items
        adapter_sizes = new SizesAdapter(getActivity(), arrayList_sizes, context, this);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_sizes.setLayoutManager(horizontalLayoutManagaer);
        rv_sizes.setItemAnimator(new DefaultItemAnimator());
        rv_sizes.setAdapter(adapter_sizes);
    }

    private void setupColorHorizontalRecyclerView() {
        rv_colors = v.findViewById(R.id.rv_colors);

        // add items
        adapter_colors = new ColorsAdapter(getActivity(), arrayList_colors, context, this, tv_color_name);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_colors.setLayoutManager(horizontalLayoutManagaer);
        rv_colors.setItemAnimator(new DefaultItemAnimator());
        rv_colors.setAdapter(adapter_colors);
    }

    @Override
    public void onCatSelected(int position, Size size) {

        Log.d("DEBUGAPI", "index >>" + position);
        Log.d("DEBUGAPI", "onCatSelected Size >>" + size.getSize_name());
        selected_size_id = size.getSize_id();
        Log.d("DEBUGAPI", "selected_size_id >>" + selected_size_id);

        // The size's own colors replace the displayed list. An empty list hides the color picker,
        // and the earlier color choice is then kept.
        arrayList_colors = size.getColors(); // get colors of that specific size selected

        if (arrayList_colors.size() > 0) {
            ll_lbl_colors.setVisibility(View.VISIBLE);
            rv_colors.setVisibility(View.VISIBLE);

            setupColorHorizontalRecyclerView();

            // reset selected color when you choose a different size
            selected_color_id = "";
            tv_color_name.setText("");
            color_validation_lock = 0;

        } else {
            ll_lbl_colors.setVisibility(View.GONE);
            rv_colors.setVisibility(View.GONE);
        }

        // A non-zero size price becomes the new base; a missing or "0" size price goes back to the
        // product's own price. The new price is the base plus the option extras, rounded to 3
        // places. For example, size "5.5" with `added_price` 1.25 gives "6.75".
        boolean own_price = !AppHelper.isEmptyString(size.retail_price) && !size.retail_price.equalsIgnoreCase("0");
        size_price = own_price ? size.retail_price : retail_price;
        size_old_price = own_price ? size.old_price : old_price;
        if (!AppHelper.isEmptyString(size_price)) {
            String current_price = price;
            price = String.valueOf(AppHelper.round(Float.valueOf(size_price) + added_price, 3));

            // The size badge is updated and animated only when the value really changed. The other
            // badges are cleared first so only the newest change is shown.
            if (Float.parseFloat(price) != Float.parseFloat(current_price)) {

                switchNewPriceDisplay();

                AppHelper.setTextWithCurrency(ctx, tv_size_price, price);

                tv_size_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0);

                // play animation
                AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_size_price);
            }

            setPrice(price, size_old_price);
        }
    }

    @Override
    public void onCatSelected(Color color) {

        Log.d("DEBUGAPI", "onCatSelected Color >>" + color.getColor_code());

        selected_color_id = color.getColor_id();
        Log.d("DEBUGAPI", "selected_color_id >>" + selected_color_id);

        // A color price also replaces the base instead of adding to the size price. For example, a
        // size at 6 and a color at 7 with no extras gives 7. A missing or "0" color price goes back
        // to the chosen size's base, or to the product's own price when no size was chosen.
        boolean own_price = !AppHelper.isEmptyString(color.retail_price) && !color.retail_price.equalsIgnoreCase("0");
        String base_price = own_price ? color.retail_price : size_price != null ? size_price : retail_price;
        String base_old_price = own_price ? color.old_price : size_price != null ? size_old_price : old_price;
        if (!AppHelper.isEmptyString(base_price)) {
            String current_price = price;
            price = String.valueOf(AppHelper.round(Float.valueOf(base_price) + added_price, 3));

            if (Float.parseFloat(price) != Float.parseFloat(current_price)) {

                switchNewPriceDisplay();

                AppHelper.setTextWithCurrency(ctx, tv_color_price, price);

                tv_color_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0);

                // play animation
                AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_color_price);
            }
            setPrice(price, base_old_price);
        }
    }

    private void openAddToCartDialog() {

        // `openDialog` records which confirmation is open.
        openDialog = "dialog_add_to_cart";

        dialog_add_to_cart = new Dialog(ctx);
        dialog_add_to_cart.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add_to_cart.setContentView(R.layout.dialog_add_to_cart);
        dialog_add_to_cart.setCancelable(true);
        // A transparent window background and a full-screen layout let the dialog layout draw its
        // own overlay.
        dialog_add_to_cart.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_add_to_cart.show();
        dialog_add_to_cart.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView tv_msg = dialog_add_to_cart.findViewById(R.id.tv_msg);
        String msg = tv_msg.getText().toString();
        // The layout text carries an "XXX" placeholder. It is replaced with the product title, and
        // colorized then styles the title part.
        msg = msg.replace("XXX", title);
        tv_msg.setText(AppHelper.colorized(msg, title, ctx.getResources().getColor(R.color.darkgray)));

        Button btn_continue_shopping = dialog_add_to_cart.findViewById(R.id.btn_continue_shopping);
        Button btn_goto_shoppingcart = dialog_add_to_cart.findViewById(R.id.btn_goto_shoppingcart);


        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_add_to_cart.dismiss();
                // go back 1 screen
                fragmentManager.popBackStack();
                flag_screen = "";
                toggleToolbarCtrlsVisibility();
            }
        });

        btn_goto_shoppingcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_add_to_cart.dismiss();
                AppHelper.openScreenUp(ctx, new ShoppingCart(), null);
            }
        });
    }

    private void openAddToWishlistDialog() {

        openDialog = "dialog_add_to_wishlist";

        dialog_add_to_wishlist = new Dialog(ctx);
        dialog_add_to_wishlist.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_add_to_wishlist.setContentView(R.layout.dialog_add_to_wishlist);
        dialog_add_to_wishlist.setCancelable(true);
        dialog_add_to_wishlist.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog_add_to_wishlist.show();
        dialog_add_to_wishlist.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView tv_msg = dialog_add_to_wishlist.findViewById(R.id.tv_msg);
        String msg = tv_msg.getText().toString();
        msg = msg.replace("XXX", title);
        tv_msg.setText(AppHelper.colorized(msg, title, ctx.getResources().getColor(R.color.darkgray)));

        Button btn_continue_shopping = dialog_add_to_wishlist.findViewById(R.id.btn_continue_shopping);
        Button btn_goto_wishlist = dialog_add_to_wishlist.findViewById(R.id.btn_goto_wishlist);

        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_add_to_wishlist.dismiss();
                // go back 1 screen
                fragmentManager.popBackStack();
                flag_screen = "";
                toggleToolbarCtrlsVisibility();
            }
        });

        btn_goto_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_add_to_wishlist.dismiss();
                // The wishlist replaces this screen through goToScreen, and the dialog stays the
                // only confirmation.
                goToScreen(new WishListFragment(), null);
            }
        });
    }

    private void goToScreen(Fragment fragment, Bundle args) {

        // replace() removes this fragment's view, so returning through back rebuilds it and runs
        // the details request again. Arguments are attached only when a bundle is given.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (args != null) {
            fragment.setArguments(args);
        }

        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    public void initShare(String share_body) {

        Uri image_uri = AppHelper.getImageUri(ctx, bitmap_product);
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, share_body);
        share_intent.putExtra(Intent.EXTRA_STREAM, image_uri);
        share_intent.setType("image/*");
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (ctx != null && share_intent.resolveActivity(ctx.getPackageManager()) != null) {
            startActivity(Intent.createChooser(share_intent, getResources().getText(R.string.send_to)));
        }
    }

    public void displayZoomInOutPanel() {
        fl_content_container = getActivity().findViewById(R.id.content_container);

        // Zero margins let the zoom panel cover the app bar area, and the bottom bar is hidden
        // while the panel is open.
        setMargins(fl_content_container, 0, 0, 0, 0);

        rl_bottom_bar.setVisibility(View.GONE);
        rl_full_screen.setVisibility(View.VISIBLE);

        pager = v.findViewById(R.id.vp_slider);
        // A new pager adapter is set on every opening, so the pages always reflect the current
        // contents of `arrayList_gallery_large`.
        pager.setAdapter(new SamplePagerAdapter());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the pager scrolls, the top slider follows, so closing the panel leaves the
                // slider on the image that was last viewed.
                topSliderView.setCurrentPagePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int currentIndex) {
            }
        });
    }


    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Only parameters that support margins are changed. Other views keep their layout
        // unchanged. Cards added to the LinearLayout containers get LinearLayout parameters, which
        // support margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public void onItemSelected(HomeTopSliderItem item, int position) {
        Log.d("DEBUGAPI", "onItemSelected inside ProductDetails triggered");
        displayZoomInOutPanel();
        // The page is set after displayZoomInOutPanel, because that call creates the pager and its
        // adapter.
        pager.setCurrentItem(position);
    }

    private void onBackPressed() {
        // A key listener only receives keys while its view has focus, so the root view is made
        // focusable in touch mode and takes focus.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Only the down event acts, so one back press runs once. The listener returns
                    // true for every key it receives, including the up event and other keys.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (rl_full_screen.getVisibility() == View.VISIBLE) {
                            closeZoomInOutPanel();
                            return true;
                        } else {
                            // The toolbar mode is set from the opening screen, and then the
                            // activity's back control is clicked to leave.
                            if (context != null && context.equalsIgnoreCase("home")) {
                                flag_screen = "home";
                                toggleToolbarCtrlsVisibility();
                                fl_back.performClick();
                            } else if (context != null && context.equalsIgnoreCase("search")) {
                                flag_screen = "search";
                                toggleToolbarCtrlsVisibility();
                                fl_back.performClick();
                            } else {
                                flag_screen = "";
                                toggleToolbarCtrlsVisibility();
                                fl_back.performClick();
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    private void openScreen(Fragment fragment, Bundle args) {
        // add() keeps this fragment and its view under the new screen. When the new screen is
        // popped, this view reappears unchanged and the back-stack listener updates it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (args != null) {
            fragment.setArguments(args);
        }

        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up,
                R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }


    /*
     * ------------------------- API CALLS -------------------------
     * */

    // CALL API
    private void call_api_getProductDetails() throws JSONException {

        // The request body is just the product id. It carries no Authorization header, and the
        // reply language is chosen by the X-Localization header below.
        JSONObject jObj = new JSONObject();
        jObj.put("product_id", id);

        final String postData = jObj.toString();

        final String url = "https://www.store.example/api/getProductDetails";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("DEBUGAPI", "getProductDetails API >>> " + response);
                        // colors of a size; kept across sizes when a size has no "colors" entry
                        JSONArray jsonArray_size_colors = new JSONArray();

                        // convert string "response" to JSONObject
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(response);

                            // Every key read with getJSONObject, getJSONArray or getString must
                            // exist. The first missing key throws, the catch below stops the parse
                            // there, and the screen keeps whatever was already filled from the
                            // arguments or earlier steps.
                            JSONObject data = jsonObject1.getJSONObject("data");
                            JSONObject productDetails = data.getJSONObject("productDetails");
                            JSONArray related = data.getJSONArray("related");

                            // These calls discard their values but still make the parse fail when
                            // the key is absent.
                            productDetails.getString("id");
                            String item_code = productDetails.getString("item_code");
                            productDetails.getString("sku_no");
                            title = productDetails.getString("title");
                            String details = productDetails.getString("details");
                            String imageUrl_large = productDetails.getString("imageUrl_large");
                            String imageUrl_small = productDetails.getString("imageUrl_small");
                            String youtube_id = productDetails.getString("youtube_id");
                            productDetails.getString("caption_name");
                            productDetails.getString("caption_color");

                            quantity = productDetails.getString("quantity");
                            String product_retail_price = productDetails.getString("retail_price");
                            String product_old_price = productDetails.getString("old_price");
                            String ratings = productDetails.getString("ratings");

                            setupYoutubePlayer(youtube_id);

                            // The server quantity replaces the argument value. Stock styling is
                            // applied for every context, so it also covers the home, search and
                            // related launches that initViews skipped.
                            qty = Integer.parseInt(quantity);
                            Log.d("DEBUGAPI", "qty inside api call  >>> " + qty);
                            setQuantity();
                            if (!AppHelper.isEmptyString(context)) {
                                // if product details is triggered from scan QR code
                                if (context.equalsIgnoreCase("QRScanner")) {
                                    // For a product opened by QR scan, the main image becomes the
                                    // first slide. The gallery images are appended after it.
                                    arrayList_gallery_large.add(imageUrl_large);
                                    arrayList_gallery_small.add(imageUrl_small);
                                    HomeTopSliderItem item = new HomeTopSliderItem(imageUrl_large);
                                    adapter.addItem(item);
                                }
                            }


                            Log.d("DEBUGAPI", "retail_price inside api call  >>> " + product_retail_price);
                            setPrice(product_retail_price, product_old_price);
                            // kept as the product's own price, for a size or color without one
                            retail_price = product_retail_price;
                            old_price = product_old_price;

                            tv_product_details_title.setText(title);
                            tv_title.setText(title);
                            tv_product_code.setText(item_code);
                            setOverviewContent(details);
                            Log.d("DEBUGAPI", "quantity inside getProductDetails call >>> " + quantity);

                            // add top sliders
                            JSONArray gallery = productDetails.getJSONArray("gallery");

                            if (gallery != null && gallery.length() > 0) {

                                // Each image is appended to both URL lists and to the slider in
                                // the same order. Slider position and pager page therefore stay in
                                // step for the zoom panel.
                                for (int i = 0; i < gallery.length(); i++) {

                                    JSONObject jsonObject = gallery.getJSONObject(i);
                                    String large = jsonObject.getString("large");
                                    String small = jsonObject.getString("small");

                                    arrayList_gallery_large.add(large);
                                    arrayList_gallery_small.add(small);

                                    // add sliders
                                    HomeTopSliderItem item = new HomeTopSliderItem(large);
                                    adapter.addItem(item);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // add options to UI
                            JSONArray opt = productDetails.getJSONArray("options");

                            if (opt != null && opt.length() > 0) {

                                // These arrays are declared outside the option loop. Once one is
                                // set, every later option reloads sizes or colors, and because the
                                // lists are cleared first the displayed result is the same.
                                JSONArray jsonArray_sizes = null;
                                JSONArray jsonArray_colors = null;
                                String size_id = "";

                                for (int i = 0; i < opt.length(); i++) {

                                    ArrayList<Option.Child> childs = new ArrayList<>();

                                    JSONObject jsonObject = opt.getJSONObject(i);
                                    String product_id = jsonObject.getString("product_id");
                                    String option_id = jsonObject.getString("option_id");
                                    String option_name = jsonObject.getString("option_name");
                                    String option_type = jsonObject.getString("option_type");
                                    String is_required = jsonObject.getString("is_required");

                                    JSONObject child_options = jsonObject.getJSONObject("child_options");
                                    // save to an array list to validate if required e.g. size or color is not selected before added to cart
                                    arr_is_required.add(Integer.valueOf(is_required));

                                    // Option ids "1", "2" and "3" are recorded as size, color and
                                    // combined size-color. Other options are recorded under their
                                    // own type string.
                                    if (option_id.equalsIgnoreCase("1")) { // size
                                        arr_option_type.add("size");
                                        hashMap_option_name.put("size", option_name);
                                    } else if (option_id.equalsIgnoreCase("2")) { // color
                                        arr_option_type.add("color");
                                        hashMap_option_name.put("color", option_name);
                                    } else if (option_id.equalsIgnoreCase("3")) { // size / color
                                        arr_option_type.add("size_color");
                                        hashMap_option_name.put("size_color", option_name);
                                    } else {
                                        arr_option_type.add(option_type);
                                        hashMap_option_name.put(option_type, option_name);
                                    }

                                    if (option_id.equalsIgnoreCase("1")) { // size (sizes)

                                        option_sc = option_id;
                                        jsonArray_sizes = child_options.getJSONArray("sizes");
                                    }

                                    if (option_id.equalsIgnoreCase("2")) { // color (colors)
                                        option_sc = option_id;
                                        jsonArray_colors = child_options.getJSONArray("colors");
                                    }

                                    if (option_id.equalsIgnoreCase("3")) { // size_color (sizes, colors)
                                        option_sc = option_id;
                                        // A combined option carries both arrays inside
                                        // "sizes_colors".
                                        JSONObject size_colors = child_options.getJSONObject("sizes_colors");
                                        jsonArray_sizes = size_colors.getJSONArray("sizes");
                                        jsonArray_colors = size_colors.getJSONArray("colors");
                                    }

                                    // Load sizes e.g. M, L, XL then load colors
                                    if (jsonArray_sizes != null && jsonArray_sizes.length() > 0) {
                                        // The list is cleared in place, not replaced, because the
                                        // size adapter holds this list.
                                        arrayList_sizes.clear();
                                        ll_lbl_sizes.setVisibility(View.VISIBLE);
                                        rv_sizes.setVisibility(View.VISIBLE);

                                        for (int j = 0; j < jsonArray_sizes.length(); j++) {
                                            JSONObject size = jsonArray_sizes.getJSONObject(j);

                                            // save sizes and colors
                                            ArrayList<Color> colors = new ArrayList<>();

                                            // `size_id` is declared outside the loop, so a size
                                            // without an "id" key takes the id of the size before
                                            // it.
                                            if (size.has("id")) {
                                                size_id = size.getString("id");
                                            }
                                            String size_size_id = size.getString("size_id");
                                            String size_size_name = size.getString("size_name");
                                            String size_retail_price = size.getString("retail_price");
                                            String size_old_price = size.getString("old_price");

                                            // A size without a "colors" key reuses the colors read
                                            // for the previous size, because the array lives
                                            // outside this loop.
                                            if (size.has("colors")) {
                                                jsonArray_size_colors = size.getJSONArray("colors");
                                            }

                                            if (jsonArray_size_colors != null && jsonArray_size_colors.length() > 0) {

                                                // loop thru colors
                                                for (int z = 0; z < jsonArray_size_colors.length(); z++) {

                                                    JSONObject color = jsonArray_size_colors.getJSONObject(z);

                                                    String color_id = color.getString("id"); // important this is not "color_id"
                                                    String color_color_id = color.getString("color_id");
                                                    String color_color_name = color.getString("color_name");
                                                    String color_color_code = color.getString("color_code");
                                                    String color_color_image = color.getString("color_image");
                                                    String color_retail_price = color.getString("retail_price");
                                                    String color_old_price = color.getString("old_price");

                                                    colors.add(new Color(
                                                            color_id,
                                                            color_color_id,
                                                            color_color_name,
                                                            color_color_code,
                                                            color_color_image,
                                                            color_retail_price,
                                                            color_old_price
                                                    ));
                                                }
                                            }

                                            Size size_item = new Size(
                                                    size_id,
                                                    size_size_id,
                                                    size_size_name,
                                                    size_retail_price,
                                                    size_old_price,
                                                    colors
                                            );

                                            arrayList_sizes.add(size_item);
                                            adapter_sizes.notifyDataSetChanged();
                                        }
                                        Log.d("DEBUGAPI", "arrayList_sizes  >>> " + Arrays.asList(arrayList_sizes));
                                    }

                                    // The top-level colors are shown at once. When sizes are also
                                    // present, selecting a size replaces this list with that
                                    // size's colors.
                                    if (jsonArray_colors != null && jsonArray_colors.length() > 0) {

                                        arrayList_colors.clear();
                                        AppHelper.expand(ll_lbl_colors); // expand when loading fresh colors
                                        rv_colors.setVisibility(View.VISIBLE);

                                        // loop thru colors
                                        for (int j = 0; j < jsonArray_colors.length(); j++) {

                                            JSONObject color = jsonArray_colors.getJSONObject(j);

                                            String color_id = color.getString("id");
                                            String color_color_id = color.getString("color_id");
                                            String color_color_name = color.getString("color_name");
                                            String color_color_code = color.getString("color_code");
                                            String color_color_image = color.getString("color_image");
                                            String color_retail_price = color.getString("retail_price");
                                            String color_old_price = color.getString("old_price");

                                            Color color_params = new Color(
                                                    color_id,
                                                    color_color_id,
                                                    color_color_name,
                                                    color_color_code,
                                                    color_color_image,
                                                    color_retail_price,
                                                    color_old_price
                                            );

                                            arrayList_colors.add(color_params);

                                            Log.d("DEBUGAPI", "color_name  >>> " + color_color_name);
                                        }

                                        adapter_colors.notifyDataSetChanged();
                                    }

                                    // set checkbox, radio and select options
                                    if (option_type.equalsIgnoreCase("checkbox") || option_type.equalsIgnoreCase("radio")
                                            || option_type.contains("select") && Integer.parseInt(option_id) > 3) {
                                        // These option kinds must have an "others" array. Each
                                        // entry becomes a child carrying its id, localized names,
                                        // price and stock fields.
                                        JSONArray others = child_options.getJSONArray("others");

                                        // save others
                                        for (int z = 0; z < others.length(); z++) {
                                            JSONObject childs_options = others.getJSONObject(z);

                                            String id = childs_options.getString("id");
                                            String option_value_name_en = childs_options.getString("option_value_name_en");
                                            String option_value_name_ar = childs_options.getString("option_value_name_ar");
                                            String option_value_id = childs_options.getString("option_value_id");
                                            String weight = childs_options.getString("weight");
                                            String sku_no = childs_options.getString("sku_no");
                                            String quantity = childs_options.getString("quantity");
                                            String retail_price = childs_options.getString("retail_price");
                                            String is_price_add = childs_options.getString("is_price_add");
                                            String is_deduct = childs_options.getString("is_deduct");
                                            String custom_option_id = childs_options.getString("custom_option_id");

                                            childs.add(new Option.Child(
                                                    id,
                                                    option_value_name_en,
                                                    option_value_name_ar,
                                                    option_value_id,
                                                    weight,
                                                    sku_no,
                                                    quantity,
                                                    retail_price,
                                                    is_price_add,
                                                    is_deduct,
                                                    custom_option_id
                                            ));
                                        }

                                        Option option_record = new Option(
                                                product_id,
                                                option_id,
                                                option_name,
                                                option_type,
                                                is_required,
                                                childs

                                        );

                                        // add items
                                        if (option_type.equalsIgnoreCase("checkbox")) {
                                            // The option index `i` is passed on, and the card is
                                            // appended to `ll_options_container` in server order.
                                            add_checkbox_options_card(i, option_record);
                                        } else if (option_type.equalsIgnoreCase("radio")) {
                                            add_radio_options_card(i, option_record);
                                        } else if (option_type.equalsIgnoreCase("select")) {
                                            add_selection_options_card(i, option_record);
                                        }
                                    }
                                }
                            }

                            // Load up reviews
                            JSONArray reviews = productDetails.getJSONArray("reviews");

                            if (reviews != null && reviews.length() > 0) {

                                // The overall rating and the review list are shown only when at
                                // least one review exists. Otherwise the instruction text under
                                // the review button stays visible.
                                rb_rating.setRating(Float.parseFloat(ratings));
                                tv_review_instruction.setVisibility(View.GONE); // instruction written below reviews btn
                                ll_reviews_container.setVisibility(View.VISIBLE);

                                for (int i = 0; i < reviews.length(); i++) {

                                    JSONObject obj_review = reviews.getJSONObject(i);
                                    obj_review.getString("id");
                                    String name = obj_review.getString("name");
                                    obj_review.getString("email");
                                    String message = obj_review.getString("message");
                                    String ratings_per_review = obj_review.getString("ratings");
                                    String created_at = obj_review.getString("created_at");

                                    // Reviews are appended in server order. A non-negative index
                                    // means append, not insert at the top.
                                    add_review_card(i, name, message, ratings_per_review, created_at);
                                }
                            }

                            // Load "Related products" as sections
                            if (related != null && related.length() > 0) {

                                AppHelper.expand(ll_related_products); // expand section always if data is available

                                // Related items become slider entries, three per page, through
                                // setupRelatedProductSlider.
                                ArrayList<SectionDataModel.SectionItem> allSampleData = new ArrayList<SectionDataModel.SectionItem>();

                                for (int i = 0; i < related.length(); i++) {

                                    JSONObject jsonObject_sub = related.getJSONObject(i);
                                    String id = jsonObject_sub.getString("id");
                                    String title = jsonObject_sub.getString("title");
                                    String image = jsonObject_sub.getString("imageUrl_large");
                                    String small_image = jsonObject_sub.getString("imageUrl_small");
                                    String sub_category_name = jsonObject_sub.getString("caption_name");
                                    String sub_category_color = jsonObject_sub.getString("caption_color");
                                    String sub_category_retail_price = jsonObject_sub.getString("retail_price");
                                    String sub_category_old_price = jsonObject_sub.getString("old_price");
                                    allSampleData.add(new SectionDataModel.SectionItem(id, title, image, small_image, sub_category_name, sub_category_color, sub_category_retail_price, sub_category_old_price, "0"));

                                }

                                setupRelatedProductSlider(allSampleData);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());

                // A server error body is shown only if it is JSON with a string "data" field.
                // Network failures without a body are just logged.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);

                        new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error...")
                                .setContentText(data.getString("data"))
                                .show();

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes, matching the content type declared
                    // below.
                    return postData == null ? null : postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
            }

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();

                // The locale's display name, which depends on the device language, is compared
                // with two spellings of the Arabic language name. Any other locale asks for
                // English.
                if (
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                                ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {

                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Caching is off, so each opening fetches current price and stock.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    private void setupRelatedProductSlider(ArrayList<SectionDataModel.SectionItem> section_original_list) {

        // This local slider is the related-products one and hides the `topSliderView` field inside
        // this method.
        SliderView topSliderView = v.findViewById(R.id.aisv_related_products_slider);

        AutoImageSliderSectionAdapter adapter = new AutoImageSliderSectionAdapter(ctx, "related");
        topSliderView.setSliderAdapter(adapter);

        // Items are grouped in pages of three. A page is flushed when the running index reaches a
        // multiple of 3 or when no items are left. For example, 7 items give pages of 3, 3 and 1.
        int left = section_original_list.size();
        for (int index = 0; index < section_original_list.size(); ) {

            subset.add(section_original_list.get(index));
            left--;
            index++;

            if ((index % 3 == 0) || (left == 0)) { // if at 3rd index or there is nothing left to show
                adapter.addItem(new AutoImageSliderSectionItem(subset));
                adapter.notifyDataSetChanged();

                // A fresh list for each page, so pages already handed to the adapter are not
                // changed. The field ends the loop empty.
                subset = new ArrayList<SectionDataModel.SectionItem>();
            }
        }

        topSliderView.setInfiniteAdapterEnabled(true);
        topSliderView.setIndicatorAnimation(IndicatorAnimationType.SLIDE);
        topSliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        topSliderView.setScrollTimeInSec(4); //set scroll delay in seconds
        topSliderView.setCurrentPagePosition(0);
    }

    private void add_review_card(int count, String name, String message, String ratings, String created_at) {
        final View view = View.inflate(ctx, R.layout.review_card, null);
        // -1 puts a review just written above the loaded ones. Any other value appends.
        if (count == -1) { // add one as first child
            ll_reviews_container.addView(view, 0);
        } else { // add line by line
            ll_reviews_container.addView(view);
        }

        AppHelper.expand(view);
        // The top margin is set after addView, because the card's layout parameters come from the
        // container when it is added.
        setMargins(view, 0, AppHelper.dpToPx(10), 0, 0);

        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_date = view.findViewById(R.id.tv_date);
        TextView tv_review = view.findViewById(R.id.tv_review);
        RatingBar rb_rating = view.findViewById(R.id.rb_rating);

        tv_name.setText(name);
        if (!AppHelper.isEmptyString(message)) {
            tv_review.setText(message);
        }
        if (!AppHelper.isEmptyString(created_at)) {
            // Only the part before "T" of a timestamp is reformatted. An empty timestamp, as for a
            // review just posted, shows today's date.
            tv_date.setText(AppHelper.parseDateToAnotherFormat(created_at.split("T")[0]));
        } else {
            tv_date.setText(AppHelper.getTodayDate());
        }
        if (!AppHelper.isEmptyString(ratings)) {
            rb_rating.setRating(Float.parseFloat(ratings));
        }

        // align text in the direction of language
        if (AppHelper.isAr(ctx)) {
            tv_name.setGravity(Gravity.RIGHT);
            tv_review.setGravity(Gravity.RIGHT);
        }
    }

    private void call_api_saveWishItem(String product_id) throws JSONException {

        // Adds one product to the signed-in user's wishlist, using the Bearer token from
        // preferences. The response is parsed and then ignored, and the icon set before the call
        // is kept whatever the outcome.
        JSONObject jObj = new JSONObject();

        jObj.put("product_id", product_id);

        final String postData = jObj.toString();

        final String url = "https://www.store.example/api/saveWishItem";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "saveWishItem API" + response);

                        // convert string "response" to JSONObject
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(response);

                            Object data = jsonObject1.get("data");
                            if (data instanceof String) {
                                String data_str = (String) jsonObject1.get("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            // Passing some request headers
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + api_token);
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return postData == null ? null : postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // A 20-second timeout and no retries, so a slow add is not sent twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // quick timeout
                0, // if request times out, disable auto retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }

    /*
     * ------------------------------------------- CALL API "addtocart" -------------------------------------------
     * */

    private void call_api_addtocart() throws JSONException {

        // The keyboard is hidden and a loading dialog opened. Both the success listener and the
        // error listener dismiss that dialog.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jObj = new JSONObject();

        Log.d("DEBUGAPI", "LOGGING PARAMS INSIDE API CALL  >>> ------------------");
        Log.d("DEBUGAPI", "temp_unqiueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "product_id  >>> " + id);
        Log.d("DEBUGAPI", "quantity  >>> " + et_qty.getText().toString());
        jObj.put("product_id", id);

        // The running price, including option extras, is sent together with the quantity text and
        // the temporary unique id that identifies the cart.
        jObj.put("price", price);
        Log.d("DEBUGAPI", "price  >>> " + price);

        jObj.put("quantity", et_qty.getText().toString());

        jObj.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));

        Log.d("DEBUGAPI", "option_sc  >>> " + option_sc);

        if (!AppHelper.isEmptyString(selected_color_id)) {
            Log.d("DEBUGAPI", "color_attribute  >>> " + selected_color_id);
            jObj.put("color_attribute", selected_color_id);
        }

        if (!AppHelper.isEmptyString(selected_size_id)) {
            Log.d("DEBUGAPI", "size_attribute  >>> " + selected_size_id);
            jObj.put("size_attribute", selected_size_id);
        }

        // Each map entry is sent under its own key. Empty lists are skipped, so a checkbox group
        // with every box unchecked sends nothing.
        for (Map.Entry<String, ArrayList<String>> entry : hashMap_options_per_option.entrySet()) {

            // if "radio", only save selected "option" to API
            if (entry.getKey().contains("option")) {

                String[] array_selected = null;
                if (!entry.getValue().isEmpty()) {
                    array_selected = new String[entry.getValue().size()];
                    array_selected = entry.getValue().toArray(array_selected);
                    // Radio and select lists hold a single id. put() overwrites, so with more than
                    // one id only the last would be sent.
                    for (int i = 0; i < array_selected.length; i++) {
                        jObj.put(entry.getKey(), array_selected[i]);
                    }
                }
            }

            // if "checkbox", save all selected checkbox values to API
            if (entry.getKey().contains("checkbox")) {

                String[] array_selected = null;
                if (!entry.getValue().isEmpty()) {
                    array_selected = new String[entry.getValue().size()];
                    array_selected = entry.getValue().toArray(array_selected);
                    // All ticked checkbox ids are sent as one JSON array under the checkbox key.
                    jObj.put(entry.getKey(), new JSONArray(array_selected));
                }
            }

            // if "select", same as "radio", only save selected "option" to API
            if (entry.getKey().contains("select")) {

                String[] array_selected = null;
                if (!entry.getValue().isEmpty()) {
                    array_selected = new String[entry.getValue().size()];
                    array_selected = entry.getValue().toArray(array_selected);
                    for (int i = 0; i < array_selected.length; i++) {
                        jObj.put(entry.getKey(), array_selected[i]);
                    }
                }
            }
        }

        final String postData = jObj.toString();

        final String url = "https://www.store.example/api/addtocart";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "addtocart API >>> " + response);

                        sweetAlertDialog.dismiss();
                        // convert string "response" to JSONObject
                        JSONObject jsonObject1 = null;
                        try {
                            jsonObject1 = new JSONObject(response);

                            Object data = jsonObject1.get("data");

                            // Only an object reply counts as success. Its cart total and item
                            // count are stored for the badge before the confirmation dialog opens,
                            // and a plain string reply shows nothing.
                            if (data instanceof JSONObject) { // data_object

                                JSONObject data_object = (JSONObject) jsonObject1.get("data");
                                String total_amount = data_object.getString("total_amount");
                                String items_in_cart = data_object.getString("items_in_cart");
                                data_object.getString("cart_text");
                                data_object.getString("message");

                                editor.putString("TOTAL_AMOUNT", total_amount);
                                editor.putString("ITEMS_IN_CART", items_in_cart);
                                editor.commit();
                                toggle_CartCount_Visibility();

                                openAddToCartDialog();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();

                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject data = new JSONObject(responseBody);

                        // An object error is turned into HTML lines made from the first entry of
                        // its inquiry_message, inquiry_name and inquiry_email arrays. A string error is shown as it is.
                        Object content = data.get("data");
                        String error_message = "";

                        if (content != null && content instanceof JSONObject) {
                            JSONObject content_obj = (JSONObject) content;
                            String inquiry_message = "";

                            if (content_obj.has("inquiry_message")) {

                                String inquiry_message_arr_str = content_obj.getJSONArray("inquiry_message").getString(0);
                                inquiry_message = inquiry_message_arr_str + "<br>";
                            }

                            if (content_obj.has("inquiry_name")) {

                                String inquiry_name_arr_str = content_obj.getJSONArray("inquiry_name").getString(0);
                                inquiry_message = inquiry_message + inquiry_name_arr_str + "<br>";

                            }

                            if (content_obj.has("inquiry_email")) {
                                String inquiry_email_arr_str = content_obj.getJSONArray("inquiry_email").getString(0);
                                inquiry_message = inquiry_message + inquiry_email_arr_str + "<br>";
                            }

                            error_message = inquiry_message;

                        } else if (content != null && content instanceof String) {
                            error_message = (String) content;
                        }

                        AppHelper.showErrorAlertDialog(ctx, error_message);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return postData == null ? null : postData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", postData, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, // quick timeout
                0, // if request times out, disable auto retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Clears all five price badges, so only the badge of the option just changed shows the new
     * price. Each badge field points at the view of the most recently built card of its kind, and
     * fields never built are skipped.
     */
    private void switchNewPriceDisplay() {

        // if price exists
        if (tv_size_price != null) {
            tv_size_price.setText("");
            tv_size_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // if price exists
        if (tv_color_price != null) {
            tv_color_price.setText("");
            tv_color_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // if price exists
        if (tv_selection_price != null) {
            tv_selection_price.setText("");
            tv_selection_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // if price exists
        if (tv_checkbox_price != null) {
            tv_checkbox_price.setText("");
            tv_checkbox_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }

        // if price exists
        if (tv_radio_price != null) {
            tv_radio_price.setText("");
            tv_radio_price.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void setPrice(String current_price, String old_price) {

        Log.d("DEBUGAPI", "retail_price inside setPrice  >>> " + current_price);

        // The current price goes in the offer label. The old price goes in `tv_price` and is
        // hidden when it is empty or "0". Once hidden, nothing in this method shows it again.
        if (!AppHelper.isEmptyString(current_price)) {
            AppHelper.setTextWithCurrency(ctx, tv_offer_price, current_price);
        }

        if (!AppHelper.isEmptyString(old_price)) {
            AppHelper.setTextWithCurrency(ctx, tv_price, old_price);
        }

        if (AppHelper.isEmptyString(old_price)
                || old_price.equalsIgnoreCase("0")) {
            tv_price.setVisibility(View.GONE);
        }

        // Strike-through is added whenever either price is non-empty, so the old price always
        // appears crossed out.
        if (!AppHelper.isEmptyString(old_price)
                || !AppHelper.isEmptyString(current_price)) {

            tv_price.setPaintFlags(tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // use the current price if it is positive, otherwise the old price
        if (!AppHelper.isEmptyString(current_price) && Float.parseFloat(current_price) > 0) {
            price = current_price;
        } else if (!AppHelper.isEmptyString(old_price) && Float.parseFloat(old_price) > 0) {
            price = old_price;
        }

    }

    private void toggle_CartCount_Visibility() {

        tv_cart_count = getActivity().findViewById(R.id.tv_cart_count);

        // actual items in cart
        if (sharedPrefs.getString("ITEMS_IN_CART", "0").equalsIgnoreCase("0")) {
            fl_cart_count.setVisibility(View.GONE);
        } else {
            fl_cart_count.setVisibility(View.VISIBLE);
            tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
        }
    }

    private void setupYoutubePlayer(String youtube_id) {

        String videoID = getYouTubeId(youtube_id);

        if (!AppHelper.isEmptyString(videoID)) {

            // Called from the network callback, which may come after the fragment has been
            // detached. The player is added only while the fragment is attached, as a child
            // fragment inside `fl_youtube`.
            if (isAdded()) {
                ll_youtube.setVisibility(View.VISIBLE);
                YoutubeFragment yf = new YoutubeFragment();
                FragmentManager fm = getChildFragmentManager();
                Bundle args = new Bundle();
                args.putString("videoID", videoID);
                yf.setArguments(args);
                fm.beginTransaction().replace(R.id.fl_youtube, yf).commit();
            }
        }
    }

    private String youTubeLinkWithoutProtocolAndDomain(String url) {
        Pattern compiledPattern = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/");
        Matcher matcher = compiledPattern.matcher(url);

        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }

        return url;
    }

    private String getYouTubeId(String youTubeUrl) {
        String link = youTubeLinkWithoutProtocolAndDomain(youTubeUrl);
        // Patterns are tried in order and the first match wins. For example, "watch?v=abc&t=1"
        // gives "abc" from the query pattern, "embed/abc" gives "abc", and a bare "abc-123" falls
        // through to the last pattern. The last pattern also matches empty text, so only input
        // starting with another character reaches the null return.
        String[] videoIdRegex = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)"};

        for (String regex : videoIdRegex) {
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(link);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private void add_radio_options_card(int count, Option option_record) {

        final View view = View.inflate(ctx, R.layout.radio_options_item, null);
        ll_options_container.addView(view);

        setMargins(view, 0, AppHelper.dpToPx(10), 0, 0);
        TextView tv_options_title = view.findViewById(R.id.tv_options_title);
        // The radio price badge field is reassigned for each radio card, so it always points at
        // the newest card's badge.
        tv_radio_price = view.findViewById(R.id.tv_radio_price);
        RadioGroup rg_options = view.findViewById(R.id.rg_options);

        tv_options_title.setText(option_record.option_name);

        RadioButton rb[] = new RadioButton[option_record.childs.size()];
        for (int i = 0; i < option_record.childs.size(); i++) {

            rb[i] = new RadioButton(ctx);

            rb[i].setText(
                    Html.fromHtml(
                            (AppHelper.isAr(ctx) ? option_record.childs.get(i).option_value_name_ar : option_record.childs.get(i).option_value_name_en) +
                                    "  " +
                                    "<font" + " color='red'>( + " + option_record.childs.get(i).retail_price + " )</font>"));

            // Each button uses the child's server id as its view id, so the checked id passed to
            // the listener can be looked up within the group. Integer.parseInt throws on an id
            // that is not a number.
            rb[i].setId(Integer.parseInt(option_record.childs.get(i).id));
            rg_options.addView(rb[i]);
        }

        // amount this option last added to the price
        float last_added_amount[] = {0};

        rg_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                rg_options.getCheckedRadioButtonId();

                // This will get the radiobutton in the radiogroup that is checked
                RadioButton checkedRadioButton = rg_options.findViewById(checkedId);
                int checked_index = rg_options.indexOfChild(checkedRadioButton);

                option_id = option_record.option_id;
                Log.d("DEBUGAPI", "product_id  >>> " + option_record.product_id);
                Log.d("DEBUGAPI", "option_id  >>> " + option_record.option_id);
                String current_price = price;
                // The previous choice's amount is removed and the new one added. For example, a
                // base of 10 with 2 chosen gives 12, and switching to 3 gives 3 + 12 − 2 = 13.
                // `added_price` moves by the same difference.
                price = String.valueOf(
                        AppHelper.round(
                                Float.parseFloat(option_record.childs.get(checked_index).retail_price) +
                                        Float.parseFloat(price) -
                                        last_added_amount[0], 3));

                added_price = (added_price + (Float.parseFloat(option_record.childs.get(checked_index).retail_price) - last_added_amount[0]));

                last_added_amount[0] = Float.parseFloat(option_record.childs.get(checked_index).retail_price);

                if (Float.parseFloat(price) != Float.parseFloat(current_price)) {

                    switchNewPriceDisplay();
                    AppHelper.setTextWithCurrency(ctx, tv_radio_price, price);
                    tv_radio_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0);

                    // play animation
                    AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_radio_price);
                }

                setPrice(price, old_price);

                Log.d("DEBUGAPI", "added_price  >>> " + added_price);

                child_option = String.valueOf(checkedId);
                Log.d("DEBUGAPI", "child_option  >>> " + child_option);

                Log.d("DEBUGAPI", "option_value_id  >>> " + option_record.childs.get(checked_index).option_value_id);

                // Radio keys start with "option". The value list is replaced on each change, so it
                // always holds only the checked child's id.
                String key = "option" + "-" + option_record.product_id + "-" + option_record.option_id;
                Log.d("DEBUGAPI", "option-productid-optionid  >>> " + key);
                String value = (option_record.childs.get(checked_index).id) + "";
                Log.d("DEBUGAPI", "option-value  >>> " + value);
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add(value);
                hashMap_options_per_option.put(key, arrayList);
            }
        });
    }

    private void add_checkbox_options_card(int count, Option option_record) {


        final View view = View.inflate(ctx, R.layout.checkbox_options_item, null);

        ll_options_container.addView(view);
        setMargins(view, 0, AppHelper.dpToPx(10), 0, 0);

        TextView tv_options_title = view.findViewById(R.id.tv_options_title);
        tv_checkbox_price = view.findViewById(R.id.tv_checkbox_price);
        LinearLayout ll_checkbox_options = view.findViewById(R.id.ll_checkbox_options);

        tv_options_title.setText(option_record.option_name);

        // One list shared by every checkbox in this card, and stored as the map value. Ticking and
        // unticking edit it in place.
        ArrayList<String> arrayList = new ArrayList<>();

        for (int counter = 0; counter < option_record.childs.size(); counter++) {

            int finalCounter = counter;
            CheckBox checkBox = new CheckBox(ctx);
            checkBox.setText(
                    Html.fromHtml(
                            (AppHelper.isAr(ctx) ? option_record.childs.get(finalCounter).option_value_name_ar : option_record.childs.get(finalCounter).option_value_name_en) +
                                    "  " +
                                    "<font" + " color='red'>( + " + option_record.childs.get(finalCounter).retail_price + " )</font>"));

            checkBox.setId(Integer.parseInt(option_record.childs.get(finalCounter).id));

            ll_checkbox_options.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    String key = "checkbox" + "-" + option_record.product_id + "-" + option_record.option_id;
                    Log.d("DEBUGAPI", "checkbox-productid-optionid  >>> " + key);
                    String value = checkBox.getId() + "";
                    Log.d("DEBUGAPI", "checkbox-value  >>> " + value);


                    String current_price = price;
                    // Ticking adds the child's price and unticking subtracts it. For example, a
                    // base of 10 with 1.5 and 2 ticked gives 13.5, and unticking 1.5 leaves 12.
                    // `added_price` follows the same steps.
                    if (isChecked) {
                        added_price = (added_price + Float.parseFloat(option_record.childs.get(finalCounter).retail_price));
                        price = String.valueOf(AppHelper.round(
                                Float.parseFloat(option_record.childs.get(finalCounter).retail_price) +
                                        Float.parseFloat(price), 3));
                        arrayList.add(value);
                        hashMap_options_per_option.put(key, arrayList);

                        Log.d("DEBUGAPI", "arrayList  >>> " + Arrays.asList(arrayList));

                        Log.d("DEBUGAPI", "counter  >>> " + finalCounter);
                    } else {
                        added_price = (added_price - Float.parseFloat(option_record.childs.get(finalCounter).retail_price));
                        price = String.valueOf(AppHelper.round(
                                Float.parseFloat(price) -
                                        Float.parseFloat(option_record.childs.get(finalCounter).retail_price), 3));
                        // remove(Object) drops the first matching id string. The entry stays in
                        // the map even when the list becomes empty.
                        arrayList.remove(value);
                        hashMap_options_per_option.put(key, arrayList);
                        Log.d("DEBUGAPI", "arrayList  >>> " + Arrays.asList(arrayList));
                        Log.d("DEBUGAPI", "counter  >>> " + finalCounter);
                    }
                    Log.d("DEBUGAPI", "added_price  >>> " + AppHelper.round(added_price, 3));

                    if (Float.parseFloat(price) != Float.parseFloat(current_price)) {

                        switchNewPriceDisplay();

                        AppHelper.setTextWithCurrency(ctx, tv_checkbox_price, price);
                        tv_checkbox_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0);

                        // play animation
                        AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_checkbox_price);
                    }

                    setPrice(price, old_price);
                }
            });
        }
    }

    private void add_selection_options_card(int count, Option option_record) {

        final View view = View.inflate(ctx, R.layout.selection_options_item, null);
        ll_options_container.addView(view);
        setMargins(view, 0, AppHelper.dpToPx(10), 0, 0);
        Spinner sp_selection = view.findViewById(R.id.sp_selection);
        TextView tv_selection_title = view.findViewById(R.id.tv_selection_title);
        tv_selection_price = view.findViewById(R.id.tv_selection_price);

        tv_selection_title.setText(option_record.option_name);
        ArrayList<Option.Child> child = option_record.getChilds();

        // One slot more than the children, because index 0 is the hint row. That slot stays null,
        // and getCustomView draws the option name there instead.
        String[] arr_options = new String[child.size() + 1];

        int counter = 1; // skip first index, it is used as the hint row

        for (Option.Child individual_child : child) {

            arr_options[counter] = ((AppHelper.isAr(ctx) ? individual_child.option_value_name_ar : individual_child.option_value_name_en)
                    + "  " +
                    "<font" + " color='red'>( + " + individual_child.retail_price + " )</font>");
            counter++;
        }


        // amount this option last added to the price
        float last_added_amount[] = {0};

        sp_selection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {

                // Choosing the hint row, including the spinner's initial selection, changes
                // nothing. Child n is at spinner position n + 1.
                if (position > 0) { // skip the first one, it is the hint
                    String current_price = price;
                    // Same replace-not-stack arithmetic as the radio card. The last chosen amount
                    // is subtracted before the new one is added.
                    price = String.valueOf(
                            AppHelper.round(
                                    Float.parseFloat(option_record.childs.get(position - 1).retail_price) +
                                            Float.parseFloat(price) -
                                            last_added_amount[0], 3));

                    added_price = (added_price + (Float.parseFloat(option_record.childs.get(position - 1).retail_price) - last_added_amount[0]));

                    last_added_amount[0] = Float.parseFloat(option_record.childs.get(position - 1).retail_price);

                    if (Float.parseFloat(price) != Float.parseFloat(current_price)) {

                        switchNewPriceDisplay();
                        AppHelper.setTextWithCurrency(ctx, tv_selection_price, price);
                        tv_selection_price.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_price_update, 0, 0, 0);

                        // play animation
                        AppHelper.yoyo(Techniques.FadeInRight, 300, 0, tv_selection_price);
                    }

                    setPrice(price, old_price);


                    // Select keys start with "select", and each choice replaces the list with a
                    // single child id.
                    String key = "select" + "-" + option_record.product_id + "-" + option_record.option_id;
                    Log.d("DEBUGAPI", "select-productid-optionid  >>> " + key);
                    String value = (option_record.childs.get(position - 1).id) + "";
                    Log.d("DEBUGAPI", "select-value  >>> " + value);
                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.add(value);
                    hashMap_options_per_option.put(key, arrayList);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before the adapter. The same custom row builder draws both the
        // closed spinner and its dropdown.
        sp_selection.setAdapter(new ArrayAdapter<String>(ctx, R.layout.custom_spinner_layout_closed, R.id.title, arr_options) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View convertView, ViewGroup parent) {

                if (arr_options.length > position) {
                    View row;

                    // Row 0 shows the option name as a hint with the sorting icon. isEnabled below
                    // keeps it from being picked in the dropdown.
                    if (position == 0) {
                        row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView label = row.findViewById(R.id.title);
                        label.setText(option_record.option_name);

                        label.setTextColor(ctx.getResources().getColor(R.color.input_foreground));

                        ImageView icon = row.findViewById(R.id.icon);
                        if (arr_options.length > position) {
                            icon.setImageResource(R.drawable.ic_sorting);
                        }

                        return row;
                    }
                    row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);

                    TextView label = row.findViewById(R.id.title);
                    // Option rows are HTML, so the price is shown in red, and their icon is
                    // hidden.
                    label.setText(Html.fromHtml(arr_options[position]));

                    ImageView icon = row.findViewById(R.id.icon);
                    if (arr_options.length > position) {
                        Glide.with(v).load(R.drawable.ic_sorting).into(icon);
                    }
                    icon.setVisibility(View.GONE);

                    return row;
                }
                return null;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

        });
    }

    /**
     * Pages of the full-screen zoom panel, one zoomable PhotoView per large gallery URL, in the
     * same order as the top slider.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is read from the shared list at call time. Images appended after the
            // adapter was set are counted, but PagerAdapter needs notifyDataSetChanged to see the
            // change.
            return arrayList_gallery_large.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            Glide.with(v).load(arrayList_gallery_large.get(position)).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so a page matches its key by identity.
            return view == object;
        }
    }
}
