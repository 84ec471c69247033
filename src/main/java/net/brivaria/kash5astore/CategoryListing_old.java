/*
 * Shows the products of one store section or category as a two-column grid that can switch to a
 * single column, loading them over HTTP with Volley. onCreateView reads the saved token and the
 * arguments, then initViews builds the RecyclerView. Through setupGridRecyclerView it picks one of
 * two POST endpoints from the "context" argument. Each response is parsed into Product objects and
 * appended to data_list, which the adapter shares; the section endpoint follows next_page_url by
 * issuing its next request from inside the response listener. The activity's toolbar is reset by
 * onResume and by a back-stack listener, while the search and sort buttons stack new fragments
 * over this one.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the listing state across Android callbacks: data_list is filled by the response listeners
 * and drawn by the adapter, and the activity toolbar views are looked up in onResume before
 * toggleToolbarCtrlsVisibility uses them.
 */
public class CategoryListing_old extends Fragment {

    View rootView;

    /**
     * Loading dialog opened only by a first-page request; the response and error listeners of both
     * API methods dismiss this single shared instance.
     */
    SweetAlertDialog sweetAlertDialog;
    ProgressDialog pd;

    private RecyclerView recyclerView;
    private List<Product> data_list;
    private CategoryListingAdapter adapter;
    GridLayoutManager mLayoutManager;
    /**
     * Set to the hosting activity in onCreateView; request headers, dialogs and resource lookups
     * all read it, so no request can be built before onCreateView has run.
     */
    Context ctx;
    FragmentManager fragmentManager;
    /**
     * Caller tag from the arguments; "MenuFragment" in any letter case selects the category
     * endpoint, and any other value selects the section endpoint.
     */
    String context = "";
    /**
     * 0 means grid mode with two spans and 1 means list mode with one span; each icon listener
     * acts only when the mode actually changes.
     */
    int flag_toggle_grid_list = 0;
    TextView tv_products_count, tv_product_details_title;
    Button btn_sortBy;
    TextView toolbarTextView;
    TextView tv_content;
    ImageView iv_grid, iv_list;
    FrameLayout fl_content_container, fl_back, fl_drawer, fl_search, fl_share, fl_shoppingcart;

    /**
     * Height in dp that showAppBar reserves above content_container.
     */
    final int sizeInDP = 50;
    /**
     * Pixel form of sizeInDP, computed in initViews from the display metrics.
     */
    int marginInPx = 0;

    /**
     * Id taken from the arguments; it is sent as "secid" to the section endpoint and as "catid" to
     * the category endpoint.
     */
    String secid = "";
    String section_title = "";
    String api_token = "";
    String language, title, content, json_url;

    // DECLARE PREFS VALUES.
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    /**
     * Pager-style hosts call this when the page's visibility changes. Forwarding to onResume when
     * the page becomes visible while already resumed makes the toolbar reset run on every page
     * switch, not only on a lifecycle resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    /**
     * Returns early while hidden, so a resumed but off-screen page never rewrites the shared
     * activity toolbar. The lookups here must come before toggleToolbarCtrlsVisibility, which uses
     * every one of these views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        tv_product_details_title = getActivity().findViewById(R.id.tv_product_details_title);

        toggleToolbarCtrlsVisibility();
    }

    /**
     * The arguments are read before initViews because setupGridRecyclerView chooses the endpoint
     * from context and posts secid right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.category_listing_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        // Read once here; every request this fragment builds sends it in a bearer Authorization
        // header.
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // When arguments exist, Bundle.getString returns null for any missing key, so an absent
        // key replaces that field's empty default with null.
        if (getArguments() != null) {

            context = getArguments().getString("context");
            secid = getArguments().getString("secid");
            section_title = getArguments().getString("section_title");

            Log.d("DEBUGAPI", "context  >>> " + context);
            Log.d("DEBUGAPI", "secid  >>> " + secid);
            Log.d("DEBUGAPI", "section_title  >>> " + section_title);
        }

        initViews();

        // Looked up in the activity after initViews; toggleToolbarCtrlsVisibility also relies on
        // this field being set first.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(section_title);

        return rootView;
    }

    /**
     * Puts the shared activity toolbar into listing mode. It hides share, back and the detail
     * title, shows drawer, search and cart, and restores the section title. It depends on the
     * lookups from onResume and on toolbarTextView from onCreateView.
     */
    private void toggleToolbarCtrlsVisibility() {

        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);

        tv_product_details_title.setVisibility(View.GONE);
        fl_drawer.setVisibility(View.VISIBLE);
        fl_search.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.VISIBLE);
        toolbarTextView.setText(section_title);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Creates the list and its first request, then wires the grid and list toggles, search, sort
     * and the back-stack listener. The request is started by setupGridRecyclerView before any
     * listener below exists.
     */
    private void initViews() {

        setupGridRecyclerView();

        iv_grid = rootView.findViewById(R.id.iv_grid);
        iv_list = rootView.findViewById(R.id.iv_list);
        btn_sortBy = rootView.findViewById(R.id.btn_sortBy);
        tv_products_count = rootView.findViewById(R.id.tv_products_count);

        fl_content_container = getActivity().findViewById(R.id.content_container);

        // Converts dp to pixels for the current screen; for example, 50 dp at density 3.0 gives
        // 150 px.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeInDP, getResources().getDisplayMetrics());

        // Switches back to two columns, but only from list mode. The icons swap to their
        // grid-selected pair, and notifyDataSetChanged rebinds the visible items after the span
        // count changes.
        iv_grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("DEBUGAPI", "GRID STATE CLICKED!!!");
                if (flag_toggle_grid_list == 1) {

                    iv_list.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_list));
                    iv_grid.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_grid));

                    flag_toggle_grid_list = 0;
                    mLayoutManager.setSpanCount(2);
                    adapter.notifyDataSetChanged();

                }
            }
        });

        // Switches to one column, but only from grid mode, and swaps the icons to their
        // list-selected pair before the items are rebound.
        iv_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (flag_toggle_grid_list == 0) {

                    iv_list.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_list_selected));
                    iv_grid.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_grid_notselected));

                    flag_toggle_grid_list = 1;
                    mLayoutManager.setSpanCount(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Looked up here as well because onResume, which also sets this field, has not yet run
        // when onCreateView calls initViews.
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new SearchFragment(), null);
            }
        });

        // Opens the filter screen over this listing; openScreen adds it on top rather than
        // replacing this fragment.
        btn_sortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new FilterFragment(), null);
            }
        });

        // Runs on every back-stack change in this manager, pushes included. It acts only when the
        // fragment now in content_container is this listing, for example after search or filter is
        // popped, and then restores the toolbar controls and the top margin. The null check covers
        // callbacks that arrive once the fragment is detached.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {

                    Fragment fragment = getFragmentManager().findFragmentById(R.id.content_container);

                    if (fragment != null && fragment instanceof CategoryListing_old) {
                        Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                        toggleToolbarCtrlsVisibility();
                        showAppBar();
                    }

                }
            }
        });

    }

    /**
     * Pushes content_container down by marginInPx so the content sits below the app bar;
     * hideAppBar sets the margin back to zero.
     */
    private void showAppBar() {
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    public void hideAppBar() {
        setMargins(fl_content_container, 0, 0, 0, 0);
    }

    /**
     * Only a view whose layout params support margins is changed; any other view is left as it is.
     * requestLayout is needed because editing the params in place does not trigger a new layout
     * pass.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * data_list is created here and passed by reference to the adapter. The response listeners
     * append to this same list, so it must stay the same object for the adapter to see new
     * products.
     */
    private void setupGridRecyclerView() {

        recyclerView = rootView.findViewById(R.id.recycler_view);
        data_list = new ArrayList<>();

        mLayoutManager = new GridLayoutManager(getActivity(), 2);

        adapter = new CategoryListingAdapter(ctx, data_list, mLayoutManager);

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // For example, a context of "menufragment" calls getProducts; an empty value or any other
        // tag calls getSectionsProducts. Both calls pass null, which marks a first-page load.
        if (!AppHelper.isEmptyString(context) && context.equalsIgnoreCase("MenuFragment")) {
            try {

                call_api_getProducts(null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {

                call_api_getSectionsProducts(null);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Adds the fragment on top of content_container instead of replacing it, so this listing keeps
     * its view and loaded data underneath. addToBackStack lets Back pop to it. The arguments are
     * applied only when non-null.
     */
    private void openScreen(Fragment fragment, Bundle arguments) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (arguments != null) {
            fragment.setArguments(arguments);

        }

        // The same slide-up pair serves enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);

        transaction.add(R.id.content_container, fragment)
                .addToBackStack(null)
                .commit();

    }

    /**
     * Loads one page of a section's products. An empty page means a first call: it opens the
     * loading dialog and uses the base endpoint. Otherwise page is the full next-page URL from the
     * previous response, and no dialog is opened. Every page posts the same secid body.
     */
    private void call_api_getSectionsProducts(final String page) throws JSONException {

        String url;

        if (AppHelper.isEmptyString(page)) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

            url = "https://api.store.example/api/getSectionsProducts";
        } else {
            url = page;
            Log.d("DEBUGAPI", "second case >>>");
        }

        JSONObject jsonParams = new JSONObject();

        Log.d("DEBUGAPI", "secid  >>> " + secid);
        jsonParams.put("secid", secid);

        // Kept final so the anonymous request's getBody can capture it.
        final String requestBody;
        requestBody = jsonParams.toString();


        StringRequest strReq = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Only the first page opened the dialog, so only its response closes it.
                        if (AppHelper.isEmptyString(page)) {
                            sweetAlertDialog.dismiss();
                        }

                        Log.d("DEBUGAPI", "getSectionsProducts API >>> " + response);

                        List<String> items = new ArrayList<>();
                        List<String> itemKeys = new ArrayList<>();

                        try {
                            // A missing key or a wrong type anywhere below throws JSONException.
                            // That skips the rest of this page and stops any further pages, while
                            // products already appended stay in the list.
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject data = responseObject.getJSONObject("data");

                            JSONObject productLists = data.getJSONObject("productLists");
                            JSONObject sectionDetails = data.getJSONObject("sectionDetails");

                            JSONArray productCategoriesLists = data.getJSONArray("productCategoriesLists");
                            JSONArray prodColors = data.getJSONArray("prodColors");
                            JSONArray prodSizes = data.getJSONArray("prodSizes");
                            JSONArray cattags = data.getJSONArray("cattags");

                            // All pagination keys must be present because getString throws on any
                            // one that is absent, though only total and next_page_url are used
                            // below.
                            String current_page = productLists.getString("current_page");
                            String first_page_url = productLists.getString("first_page_url");
                            String from = productLists.getString("from");
                            String last_page = productLists.getString("last_page");
                            String last_page_url = productLists.getString("last_page_url");
                            String next_page_url = productLists.getString("next_page_url");
                            String path = productLists.getString("path");
                            String per_page = productLists.getString("per_page");
                            String prev_page_url = productLists.getString("prev_page_url");
                            String to = productLists.getString("to");
                            String total = productLists.getString("total");

                            JSONArray productLists_data = productLists.getJSONArray("data");

                            // For example, a total of "37" shows "37 " followed by the localized
                            // products word; every page writes the same server total again.
                            tv_products_count.setText(total + " " + ctx.getResources().getString(R.string.products));

                            // An empty product array skips the category, colour, size and tag
                            // handling and the next-page request, so the chain of pages ends here.
                            if ((productLists_data != null) && (productLists_data.length() > 0)) {

                                String id, title_en, title_ar, sku_no, item_code, details_en, details_ar, retail_price, old_price, is_attribute,
                                        quantity, image, rollover_image, countdown_datetime, countdown_price, caption_en, caption_ar,
                                        caption_color;

                                JSONObject product;

                                for (int i = 0; i < productLists_data.length(); i++) {

                                    product = productLists_data.getJSONObject(i);

                                    id = product.getString("id");
                                    title_en = product.getString("title_en");
                                    title_ar = product.getString("title_ar");
                                    sku_no = product.getString("sku_no");
                                    item_code = product.getString("item_code");
                                    details_en = product.getString("details_en");
                                    details_ar = product.getString("details_ar");
                                    retail_price = product.getString("retail_price");
                                    old_price = product.getString("old_price");
                                    is_attribute = product.getString("is_attribute");
                                    quantity = product.getString("quantity");
                                    // The response holds only the image file name, so it is joined
                                    // to the uploads path to form a full URL.
                                    image = "https://api.store.example/uploads/product/" + product.getString("image");
                                    rollover_image = product.getString("rollover_image");
                                    countdown_datetime = product.getString("countdown_datetime");
                                    countdown_price = product.getString("countdown_price");
                                    caption_en = product.getString("caption_en");
                                    caption_ar = product.getString("caption_ar");
                                    caption_color = product.getString("caption_color");


                                    Product product_data = new Product(id, title_en, title_ar, sku_no, item_code, details_en,
                                            details_ar, retail_price, old_price, is_attribute,
                                            quantity, image, rollover_image, countdown_datetime, countdown_price,
                                            caption_en, caption_ar, caption_color);

                                    // Products are appended, never replaced, so pages build up in
                                    // arrival order; the notify call after each product rebinds
                                    // the whole list.
                                    data_list.add(product_data);
                                    adapter.notifyDataSetChanged();

                                }

                                // The static lists on Product are emptied at the start of every
                                // page's processing, before this page's arrays are read.
                                Product.prodCategories.clear();
                                if ((productCategoriesLists != null) && (productCategoriesLists.length() > 0)) {
                                    String pid, homesection, category_id, product_id, name_en, name_ar;

                                    JSONObject category;

                                    for (int i = 0; i < productCategoriesLists.length(); i++) {

                                        category = productCategoriesLists.getJSONObject(i);

                                        pid = category.getString("pid");
                                        homesection = category.getString("homesection");
                                        category_id = category.getString("category_id");
                                        product_id = category.getString("product_id");
                                        name_en = category.getString("name_en");
                                        name_ar = category.getString("name_ar");

                                        Product.Category category_data = new Product.Category(pid, homesection, category_id,
                                                product_id, name_en, name_ar);

                                        Log.d("DEBUGAPI", "name_en_prodCats >>" + name_en);
                                    }

                                    Log.d("DEBUGAPI", "Product.prodCategories  >>> " + Product.prodCategories.size());

                                }

                                Product.prodColors.clear();
                                if ((prodColors != null) && (prodColors.length() > 0)) {
                                    String homesection, pid, product_id, color_id, color_code, is_active;

                                    JSONObject color;

                                    for (int i = 0; i < prodColors.length(); i++) {

                                        color = prodColors.getJSONObject(i);

                                        // Reuses the product loop's id and title variables; each
                                        // colour entry reassigns them before they are read.
                                        id = color.getString("id");
                                        homesection = color.getString("homesection");
                                        pid = color.getString("pid");
                                        product_id = color.getString("product_id");
                                        color_id = color.getString("color_id");
                                        title_en = color.getString("title_en");
                                        title_ar = color.getString("title_ar");
                                        color_code = color.getString("color_code");

                                        Log.d("DEBUGAPI", "title_en_prodColors >>" + title_en);

                                        is_active = color.getString("is_active");

                                        // The ninth argument is passed as an empty string because
                                        // no matching key is read from the colour entry.
                                        Product.Color colorObj = new Product.Color(id, homesection, pid, product_id, color_id,
                                                title_en, title_ar, color_code,"", is_active);


                                    }

                                }

                                Product.prodSizes.clear();
                                if ((prodSizes != null) && (prodSizes.length() > 0)) {
                                    String homesection, pid, size_id, product_id, is_active;

                                    JSONObject size;

                                    for (int i = 0; i < prodSizes.length(); i++) {

                                        size = prodSizes.getJSONObject(i);

                                        id = size.getString("id");
                                        homesection = size.getString("homesection");
                                        pid = size.getString("pid");
                                        size_id = size.getString("size_id");
                                        product_id = size.getString("product_id");
                                        is_active = size.getString("is_active");
                                        title_en = size.getString("title_en");

                                        Log.d("DEBUGAPI", "title_en Size >>" + title_en);

                                        Product.Size objSize = new Product.Size(id, homesection, pid, size_id, product_id,
                                                is_active, title_en);
                                    }

                                    Log.d("DEBUGAPI", "Product.prodSizes  >>> " + Product.prodSizes.size());

                                }

                                Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors.size());

                                Product.prodTags.clear();
                                if ((cattags != null) && (cattags.length() > 0)) {

                                    String tag;

                                    for (int i = 0; i < cattags.length(); i++) {
                                        // Each tag entry is read as a plain string rather than as
                                        // an object.
                                        tag = cattags.getString(i);

                                        Product.Tag label = new Product.Tag(tag);

                                    }

                                    Log.d("DEBUGAPI", "Product.prodTags  >>> " + Product.prodTags.size());

                                }

                                Log.d("DEBUGAPI", "next_page_url  >>> " + next_page_url);

                                // The next page is requested from inside this listener, after the
                                // current page is fully processed, so pages load strictly one
                                // after another. The chain stops once the server sends an empty
                                // next_page_url.
                                if (!AppHelper.isEmptyString(next_page_url)) {
                                    Log.d("DEBUGAPI", "next_page_url  >>> " + next_page_url);

                                    //connect next page.
                                    call_api_getSectionsProducts(next_page_url);

                                }


                            }


                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());

                // Closes the loading dialog whichever page failed.
                sweetAlertDialog.dismiss();

                // Only errors that carry a response body reach the dialog; a timeout or a lost
                // connection has no networkResponse and is only logged. The body is parsed as JSON
                // and its "data" string is shown. A non-JSON body or a missing key is logged
                // instead, and no dialog appears.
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
        })

        {
            // Declares the body as JSON so the server does not read it as Volley's default form
            // encoding.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON text as UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Every request carries the bearer token and a language header. The header is "ar"
            // when the locale's display name contains "Arabic" or its Arabic-script name, and "en"
            // otherwise; for example, "Arabic (Egypt)" gives "ar" and "English (United States)"
            // gives "en".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }

                return headers;
            }
        };

        // Volley will not cache this response, so each call goes to the network.
        strReq.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(strReq);
    }

    /**
     * Loads the products of one category. It differs from the section loader in four ways:
     * productLists is a flat array, no total is shown, next pages are never followed, and image
     * values are used as returned. The page parameter is handled the same way, but this class only
     * ever passes null.
     */
    private void call_api_getProducts(final String page) throws JSONException {

        String url;

        if (AppHelper.isEmptyString(page)) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

            url = "https://api.store.example/api/getProducts";
        } else {
            url = page;
            Log.d("DEBUGAPI", "second case >>>");
        }

        JSONObject jsonParams = new JSONObject();

        Log.d("DEBUGAPI", "catid  >>> " + secid);
        // Sends the same secid value, but under the "catid" key.
        jsonParams.put("catid", secid);

        final String requestBody;
        requestBody = jsonParams.toString();


        StringRequest strReq = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (AppHelper.isEmptyString(page)) {
                            sweetAlertDialog.dismiss();
                        }

                        Log.d("DEBUGAPI", "getProducts API >>> " + response);

                        List<String> items = new ArrayList<>();
                        List<String> itemKeys = new ArrayList<>();

                        try {
                            JSONObject responseObject = new JSONObject(response);
                            JSONObject data = responseObject.getJSONObject("data");

                            // Here productLists must be an array and cattags an object. A response
                            // in the section-endpoint shape makes these reads throw before any
                            // product is added.
                            JSONArray productLists = data.getJSONArray("productLists");
                            JSONArray productCategoriesLists = data.getJSONArray("productCategoriesLists");
                            JSONArray prodSizes = data.getJSONArray("prodSizes");
                            JSONArray prodColors = data.getJSONArray("prodColors");
                            JSONObject cattags = data.getJSONObject("cattags");


                            if ((productLists != null) && (productLists.length() > 0)) {

                                String id, title, is_attribute, is_stock, caption_title, caption_color, sku_no, quantity,
                                        item_code, retail_price, old_price, image, rolloverImage, is_wish_item;

                                JSONObject product;

                                for (int i = 0; i < productLists.length(); i++) {

                                    product = productLists.getJSONObject(i);

                                    id = product.getString("id");
                                    title = product.getString("title");
                                    is_attribute = product.getString("is_attribute");
                                    is_stock = product.getString("is_stock");
                                    caption_title = product.getString("caption_title");
                                    caption_color = product.getString("caption_color");
                                    sku_no = product.getString("sku_no");
                                    quantity = product.getString("quantity");
                                    item_code = product.getString("item_code");
                                    retail_price = product.getString("retail_price");
                                    old_price = product.getString("old_price");
                                    // Used exactly as the server returns it, with no uploads
                                    // prefix, unlike the section endpoint.
                                    image = product.getString("image");
                                    rolloverImage = product.getString("rolloverImage");
                                    is_wish_item = product.getString("is_wish_item");

                                    // Uses Product's 14-argument constructor, which differs from
                                    // the 18-argument one that the section endpoint calls.
                                    Product product_data = new Product(id, title, is_attribute, is_stock, caption_title,
                                            caption_color, sku_no, quantity, item_code, retail_price, old_price,
                                            image, rolloverImage, is_wish_item);

                                    data_list.add(product_data);
                                    adapter.notifyDataSetChanged();


                                }


                                // This endpoint neither clears nor fills the static Product lists,
                                // so these logs show whatever they currently hold.
                                Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors);

                                Log.d("DEBUGAPI", "Product.prodTags  >>> " + Product.prodTags.size());

                            }


                        } catch (JSONException e) {

                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());

                // Closes the loading dialog opened by the first-page call.
                sweetAlertDialog.dismiss();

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
        })

        {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Sends the JSON text as UTF-8 bytes.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sends the same bearer token and locale-based language header as the section
                // request.
                headers.put("Authorization", "Bearer " + api_token);

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }

                return headers;
            }
        };

        // Disables Volley's response cache so each category load goes to the network.
        strReq.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(strReq);
    }


}
