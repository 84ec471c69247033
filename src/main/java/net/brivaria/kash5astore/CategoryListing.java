/*
 * Loads the products of one store section or category from a POST API and shows them in a
 * RecyclerView that switches between a two-column grid and a one-column list. Pages are fetched
 * one after another: each response appends its products, and while the server's totalItems is
 * larger than the count received, the next offset is requested. Two lists are kept:
 * master_data_list holds the whole listing, and data_list is what the adapter shows; a debounced
 * search replaces data_list with results from a search endpoint, and clearing the search copies
 * master_data_list back. Filters picked in FilterFragment arrive through its static fields, read
 * in a back-stack listener that empties both lists and reloads from offset 0. Toolbar controls in
 * the host activity swap between the normal bar and a search bar according to
 * flag_internal_context, and each response also refreshes static metadata on Product.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the arguments "context", "secid" and "section_title". onCreateView builds the views and
 * starts the first request; onResume then looks up the toolbar controls again and applies their
 * visibility. The views used by toggleToolbarCtrlsVisibility must all be assigned before it first
 * runs, which the onCreateView → onResume order provides.
 */
public class CategoryListing extends Fragment {

    /**
     * Static, so it is shared by every instance. onQueryTextChange sets it on each keystroke, and
     * call_api_getProducts in mode 1 sends it as "sq" when the debounced search fires.
     */
    public static String search_keywords = "";
    View v;
    /**
     * This same list object is handed to the adapter in setupGridRecyclerView. Later it is only
     * cleared and refilled in place and is never reassigned, so every change here has to be
     * followed by a notify call on the adapter.
     */
    private List<Product> data_list;
    /**
     * Holds every product of the section or category loaded so far, across all pages and filtered
     * reloads. Search results are not added here, so resetAdapterDataSetToMaster can use it to
     * bring back the full listing.
     */
    private List<Product> master_data_list = new ArrayList<>();
    private RecyclerView recyclerView;
    private CategoryListingAdapter adapter;
    FrameLayout fl_back, fl_close_left, fl_share, fl_drawer, fl_search, fl_shoppingcart, fl_content_container;
    SearchView searchView;
    AutoCompleteTextView searchView_actv;
    ImageView iv_list, iv_grid;
    Button btn_sortBy;
    TextView toolbarTextView, tv_product_details_title, tv_products_count;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    Context ctx;
    GridLayoutManager mLayoutManager;
    /**
     * 0 is grid mode (span count 2), 1 is list mode (span count 1). The icon click handlers only
     * act when this flag shows the other mode.
     */
    int flag_toggle_grid_list = 0;
    /**
     * Converted to pixels in initViews and used as the top margin of the content container by
     * showAppBar.
     */
    final int sizeInDP = 50;
    String title, content, language;

    /**
     * Compared case-insensitively with "MenuFragment": a match selects the category endpoint
     * (getProducts), while anything else, including the empty default, selects the section
     * endpoint.
     */
    String context = "";
    int marginInPx = 0;
    String secid = "", section_title = "";
    FragmentManager fragmentManager;
    /**
     * The field offset is only ever "0" and starts each fresh load. Follow-up pages pass
     * currentIndex as a string through the method parameter of the same name, which hides this
     * field inside both request methods.
     */
    String api_token = "", offset = "0";
    /**
     * Number of products received in the current paging run. Each request method sets it from its
     * offset, and each response adds that page's size to it. Both endpoints and the search share
     * it, and that works only because each next page is requested from inside the previous page's
     * response.
     */
    int currentIndex = 0;
    String product_sort_by = "";
    String product_per_page = "";
    String filter_by_color = "";
    String filter_by_size = "";
    String rangeprice = "";
    /**
     * Set to "category" or "section" in setupGridRecyclerView, following the endpoint chosen
     * there.
     */
    String filter_api = "";
    String json_url;
    TextView tv_content;
    /**
     * 0 shows the normal toolbar (drawer, search icon, cart), 1 shows the search bar with its
     * close button. It is set by the search and close clicks and reset to 0 in onPause.
     */
    int flag_internal_context = 0;
    /**
     * Progress indicator for searches, shown while a debounced search is pending or running.
     */
    ProgressBar pb_spinner;
    /**
     * Loading dialog of the first page. Both request methods assign and dismiss it.
     */
    SweetAlertDialog sweetAlertDialog;
    /**
     * Holds the latest request from call_api_getProducts, either listing or search, so that a new
     * keystroke can cancel it. Section requests are not stored here.
     */
    StringRequest productRequest;
    long delay = 1000; // 1 seconds after user stops typing
    /**
     * Time in milliseconds of the latest non-empty query change, compared in input_finish_checker.
     */
    long last_text_edit = 0;
    /**
     * The no-argument constructor ties this Handler to the Looper of the thread that creates the
     * fragment. It runs input_finish_checker after the typing delay.
     */
    Handler handler = new Handler();
    /**
     * Keeps the first-page loading dialog of getProducts mode 0 from being shown again while a
     * paging run is going on. It is set to 1 when the dialog opens and back to 0 when the last
     * page has arrived.
     */
    int init = 0;
    LinearLayout ll_search;
    /**
     * Stored so that onDestroyView can remove exactly the listener added for this view.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * The toolbar controls belong to the activity, so they are looked up again on each resume
     * before the visibility for the current flag_internal_context is applied.
     */
    @Override
    public void onResume() {

        super.onResume();

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        tv_product_details_title = getActivity().findViewById(R.id.tv_product_details_title);

        toggleToolbarCtrlsVisibility();

    }

    /**
     * The arguments are read before initViews because setupGridRecyclerView fires the first
     * request, which chooses its endpoint from context and sends secid.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.category_listing_screen, container, false);

        ctx = getActivity();
        // Preferences are read from a private file named after the app package. API_TOKEN comes
        // back null when it was never stored.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        api_token = sharedPrefs.getString("API_TOKEN", null);

        // Without arguments, context, secid and section_title keep their empty defaults, so the
        // section endpoint is called with an empty secid.
        if (getArguments() != null) {
            context = getArguments().getString("context");
            secid = getArguments().getString("secid");
            section_title = getArguments().getString("section_title");

            Log.d("DEBUGAPI", "context  >>> " + context);
            Log.d("DEBUGAPI", "secid  >>> " + secid);
            Log.d("DEBUGAPI", "section_title  >>> " + section_title);
        }

        initViews();

        // Assigned after initViews; toggleToolbarCtrlsVisibility, which first runs in onResume,
        // writes the title through it.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(section_title);

        return v;
    }

    /**
     * Switches between two toolbar states. In state 0 the search bar, close, share, back and
     * product-title controls are hidden, the drawer, search and cart buttons are shown, and the
     * section title is restored. In state 1 the drawer, cart and search buttons give way to the
     * close button and the search bar, and the title is left as it is.
     */
    private void toggleToolbarCtrlsVisibility() {

        if (flag_internal_context == 0) {
            ll_search.setVisibility(View.GONE);
            fl_close_left.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_back.setVisibility(View.GONE);
            tv_product_details_title.setVisibility(View.GONE);

            fl_drawer.setVisibility(View.VISIBLE);
            fl_search.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);

            toolbarTextView.setText(section_title);
        }
        else  {

            fl_drawer.setVisibility(View.GONE);
            fl_shoppingcart.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_close_left.setVisibility(View.VISIBLE);
            ll_search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * flag_internal_context is reset so the next resume starts with the normal toolbar, and the
     * search bar is hidden before another screen takes over. The search icon hidden here is shown
     * again by toggleToolbarCtrlsVisibility on resume.
     */
    @Override
    public void onPause() {

        flag_internal_context = 0;
        ll_search.setVisibility(View.GONE);
        fl_close_left.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);

        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.VISIBLE);


        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The listener is added again with each new view, so the one of this view goes with it.
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * ll_search, searchView and the content container come from the activity layout, and the rest
     * come from this fragment's inflated view v, which must already exist.
     */
    private void initViews() {

        fl_content_container = getActivity().findViewById(R.id.content_container);
        pb_spinner = v.findViewById(R.id.pb_spinner);
        ll_search = getActivity().findViewById(R.id.ll_search);
        searchView = getActivity().findViewById(R.id.searchView);
        iv_grid = v.findViewById(R.id.iv_grid);
        iv_list = v.findViewById(R.id.iv_list);
        btn_sortBy = v.findViewById(R.id.btn_sortBy);
        tv_products_count = v.findViewById(R.id.tv_products_count);

        // Shows the products in grid layout
        setupGridRecyclerView();

        // Clear Filter MAX_PRICE value
        FilterFragment.MAX_PRICE = 0;

        // Turns 50 dp into pixels for the current screen; at a density of 2.0, for example,
        // marginInPx becomes 100.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
                .getDisplayMetrics());

        // Acts only from list mode: it restores the grid icons, sets two columns and notifies the
        // adapter so every item is bound again under the new span count.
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

        // Acts only from grid mode: it marks the list icon as selected, sets one column and
        // rebinds all items.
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

        // Looked up here as well because onResume, which also assigns it, runs only after
        // onCreateView has finished and the click listener needs the view now.
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the toggle so the search bar appears. setupSearchView
                // runs on every click and attaches fresh listeners and a new suggestion adapter
                // each time.
                flag_internal_context = 1;
                toggleToolbarCtrlsVisibility();
                // Setup the SearchView
                setupSearchView();
            }
        });

        fl_close_left = getActivity().findViewById(R.id.fl_close_left);
        fl_close_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the toggle has put back the section title, the title becomes the
                // search-results text whenever the shown list differs in size from the master
                // list. For example, with 40 products loaded and 3 search hits still displayed,
                // the toolbar reads as search results.
                flag_internal_context = 0;
                toggleToolbarCtrlsVisibility();

                if (master_data_list.size() != data_list.size())
                    toolbarTextView.setText(ctx.getResources().getString(R.string.search_results));

            }
        });

        // The current context goes along so FilterFragment knows which listing it serves. Its
        // choices come back through the static fields read in the back-stack listener.
        btn_sortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle= new Bundle();
                bundle.putString("context", context);

                Log.d("DEBUGAPI", "context  >>> " + context);

                AppHelper.openScreenUp(ctx, new FilterFragment(), bundle);
            }
        });

        setupOnBackStackChangedListener();
    }

    private void setupSearchView() {

        // Expands the SearchView so the text field is open at once instead of showing only the
        // icon.
        searchView.setIconified(false);

        // The AutoCompleteTextView sits inside the SearchView's nested layouts
        searchView_actv = (AutoCompleteTextView) ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                .getChildAt(2)).getChildAt(1)).getChildAt(0);
        // TextView.setTextSize with a single float uses sp units, so this is 14 sp.
        searchView_actv.setTextSize(14);

        // The array is sized to the list, so toArray fills it and returns the same array as the
        // suggestions shown in the drop-down.
        String arr_countries[] = new String[MainActivity.arr_countries_names.size()];

        String[] item = MainActivity.arr_countries_names.toArray(arr_countries);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, item);
        searchView_actv.setAdapter(adapter);
        // Suggestions appear from the first typed character.
        searchView_actv.setThreshold(1);

        // Inside this lambda this is the fragment, so this.adapter is the product adapter and not
        // the local ArrayAdapter of suggestions. setQuery with submit true changes the text, which
        // reaches onQueryTextChange and starts a debounced search for the chosen suggestion.
        searchView_actv.setOnItemClickListener((parent, view, position, id) -> {
            this.adapter.clear();
            searchView.setQuery(parent.getItemAtPosition(position).toString(), true);
        });

        // search_src_text is the SearchView's inner text field, used here to set the colour and to
        // clear and refocus it from the close button.
        final EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.darkgray));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        // Replaces the default close action. Clearing the text also reaches onQueryTextChange with
        // an empty string, which restores the master list as well, so the full listing is back
        // either way.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CategoryListing.this.adapter.clear();
                editText.setText("");
                editText.requestFocus();

                // Zeroed first; resetAdapterDataSetToMaster then writes the master list's size.
                setProductTotalCountText(0);

                resetAdapterDataSetToMaster();

            }
        });

        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling, since
                // searching is driven by text changes alone.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                search_keywords = newText;
                // Every change drops the pending search, empties the shown list, cancels the
                // running request and zeroes the count, so results for older text cannot mix with
                // the new ones.
                handler.removeCallbacks(input_finish_checker);
                data_list.clear();
                CategoryListing.this.adapter.clear();

                // productRequest can also be a listing page from call_api_getProducts mode 0 that
                // is still loading, and that request is cancelled here as well.
                if (productRequest != null)
                    productRequest.cancel();

                setProductTotalCountText(0);

                // An empty query ends the search: the spinner is hidden and the full loaded
                // listing is shown again.
                if (AppHelper.isEmptyString(newText)) {
                    pb_spinner.setVisibility(View.GONE);
                    resetAdapterDataSetToMaster();
                } else {
                    pb_spinner.setVisibility(View.VISIBLE);
                    if (newText.length() > 0) {
                        // Debounce: each keystroke records its time and schedules the checker 1000
                        // ms later, after any earlier schedule was removed above. Typing at t=0,
                        // 300 and 600 ms leaves only the run at 1600 ms, which passes its time
                        // check and searches for the final text.
                        last_text_edit = System.currentTimeMillis();
                        handler.postDelayed(input_finish_checker, delay);
                    }
                }

                return true;
            }

        });

    }

    /**
     * The listener is called for every back-stack change in this FragmentManager. It acts only
     * while the back stack is not empty and this fragment is the one in content_container, which
     * is the case when a screen above it has just been popped.
     */
    private void setupOnBackStackChangedListener() {

        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

                // getFragmentManager returns null once the fragment is detached, and the listener
                // may still be called then.
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {

                    Fragment fragmentInContainer = getFragmentManager().findFragmentById(R.id.content_container);

                    if (fragmentInContainer == CategoryListing.this) {

                        Log.d("DEBUGAPI", "onBackStackChanged one>>>>");

                        // Returning from another screen brings back this screen's toolbar state
                        // and the app-bar top margin on the content container.
                        toggleToolbarCtrlsVisibility();
                        showAppBar();

                        // Filter_State 1 means FilterFragment applied new filters. It is set back
                        // to 0 at once so later back-stack changes do not reload the listing
                        // again.
                        if (FilterFragment.Filter_State == 1) {
                            FilterFragment.Filter_State = 0;

                            Log.d("DEBUGAPI", "FilterFragment.FilterState 1>>>>");

                            // These fields are added to the request body by both request methods
                            // whenever they are not empty.
                            product_sort_by = FilterFragment.Filter_Sort;
                            filter_by_color = FilterFragment.Filter_By_Color;
                            filter_by_size = FilterFragment.Filter_By_Size;
                            rangeprice = FilterFragment.Filter_By_RangePrice;

                            // Filtered results replace the whole listing, so both lists are
                            // emptied before the reload from offset "0".
                            data_list.clear();
                            master_data_list.clear();
                            adapter.notifyDataSetChanged();

                            setProductTotalCountText(0);

                            // The endpoint here follows FilterFragment.Filter_Context and not this
                            // fragment's own context field; null or any value other than
                            // "MenuFragment" selects the section endpoint.
                            if (FilterFragment.Filter_Context != null
                                    && FilterFragment.Filter_Context.equalsIgnoreCase("MenuFragment")) {
                                Log.d("DEBUGAPI", "FilterFragment.FilterState MenuFragment>>>>");
                                try {
                                    call_api_getProducts(offset, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    call_api_getSectionsProducts(offset);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("DEBUGAPI", "product_sort_by  >>> " + product_sort_by);
                            Log.d("DEBUGAPI", "filter_by_color  >>> " + filter_by_color);
                            Log.d("DEBUGAPI", "filter_by_size  >>> " + filter_by_size);
                            Log.d("DEBUGAPI", "rangeprice  >>> " + rangeprice);
                        }
                    }
                }
            }
        });
    }

    /**
     * Gives the content container a top margin of marginInPx, the 50 dp converted in initViews.
     */
    private void showAppBar() {

        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    /**
     * Does nothing when the view's layout params do not support margins. Otherwise it changes the
     * params and requests a layout so the new margins take effect.
     */
    private void setMargins(View v, int left, int top, int right, int bottom) {

        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            v.requestLayout();
        }

    }

    /**
     * Binds data_list to a two-column grid, matching flag_toggle_grid_list 0, and then starts the
     * first page request for the endpoint that context selects.
     */
    private void setupGridRecyclerView() {

        recyclerView = v.findViewById(R.id.recycler_view);
        data_list = new ArrayList<>();

        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        adapter = new CategoryListingAdapter(ctx, data_list, mLayoutManager);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // context is compared only when AppHelper.isEmptyString reports it as not empty.
        if (!AppHelper.isEmptyString(context) && (context.equalsIgnoreCase("MenuFragment"))) {
            filter_api = "category";
            try {
                call_api_getProducts(offset, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            filter_api = "section";
            try {
                call_api_getSectionsProducts(offset);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts {secid, offset} plus any non-empty sort and filter values to the section endpoint. The
     * response appends products to both lists, rebuilds the static metadata and, while products
     * remain, calls this method again with the new offset, so pages load one at a time and in
     * order.
     */
    private void call_api_getSectionsProducts(final String offset) throws JSONException {

        // offset must hold a decimal integer; parseInt throws NumberFormatException for anything
        // else, and that exception is not caught by this method's JSONException handling.
        currentIndex = Integer.parseInt(offset);

        String URL = "https://www.storefront.example/api/getSectionsProducts";

        // Only the first page opens the blocking loading dialog; later pages load behind the list
        // that is already shown.
        if (currentIndex == 0)
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonparams = new JSONObject();

        Log.d("DEBUGAPI", "secid  >>> " + secid);

        // With secid "7", offset "0" and only a sort value set, the body is
        // {"secid":"7","offset":"0","product_sort_by":<sort>}; filters left empty are omitted.
        jsonparams.put("secid", secid);
        jsonparams.put("offset", offset);
        if (!AppHelper.isEmptyString(product_sort_by)) {
            jsonparams.put("product_sort_by", product_sort_by);
            Log.d("DEBUGAPI", "product_sort_by  >>> " + product_sort_by);
        }
        if (!AppHelper.isEmptyString(filter_by_color)) {
            jsonparams.put("filter_by_color", filter_by_color);
            Log.d("DEBUGAPI", "filter_by_color  >>> " + filter_by_color);
        }
        if (!AppHelper.isEmptyString(filter_by_size)) {
            jsonparams.put("filter_by_size", filter_by_size);
            Log.d("DEBUGAPI", "filter_by_size  >>> " + filter_by_size);
        }
        if (!AppHelper.isEmptyString(rangeprice)) {
            jsonparams.put("rangeprice", rangeprice);
            Log.d("DEBUGAPI", "rangeprice  >>> " + rangeprice);
        }

        final String requestBody = jsonparams.toString();

        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // This reads the field and not the parameter. It still holds this request's offset
                // because the next page is only requested after this response has updated it.
                if (currentIndex == 0)
                    sweetAlertDialog.dismiss();

                Log.d("DEBUGAPI", "getSectionsProducts API >>> " + response);

                Product product;
                int i;
                try {

                    // The body must be {"data":{...}} holding productLists, sectionDetails,
                    // productCategoriesLists, prodColors, prodSizes, cattags, retailPriceRanges
                    // and totalItems. A missing key throws JSONException, and the whole page is
                    // dropped and only logged.
                    JSONObject jsonObjectMain = new JSONObject(response);
                    JSONObject jsonObject = jsonObjectMain.getJSONObject("data");

                    JSONArray jsonArray = jsonObject.getJSONArray("productLists");
                    JSONObject sectionDetails = jsonObject.getJSONObject("sectionDetails");
                    JSONArray productCategoriesLists = jsonObject.getJSONArray("productCategoriesLists");
                    JSONArray prodColors = jsonObject.getJSONArray("prodColors");
                    JSONArray prodSizes = jsonObject.getJSONArray("prodSizes");

                    JSONObject cattagsObject = null;
                    JSONArray cattagsArray = null;
                    // cattags may arrive as an object or as an array. An object goes to
                    // cattagsObject, and anything else is cast to JSONArray.
                    Object cattags = jsonObject.get("cattags");
                    if (jsonObject != null && cattags instanceof JSONObject)
                        cattagsObject = (JSONObject) cattags;
                    else
                        cattagsArray = (JSONArray) cattags;

                    String retailPriceRanges = jsonObject.getString("retailPriceRanges");
                    String totalItems = jsonObject.getString("totalItems");

                    // Overwritten with each page's value, so it holds the latest response.
                    Product.retailPriceRanges = retailPriceRanges;

                    Log.d("DEBUGAPI", "retailPriceRanges  >>> " + retailPriceRanges);

                    // Shows the server's total for the listing, not the number loaded so far.
                    tv_products_count.setText(totalItems + " " + ctx.getResources().getString(R.string.products));

                    // An empty page leaves currentIndex and the static metadata unchanged. On the
                    // first page currentIndex then stays 0, and the paging check below stops.
                    if (jsonArray != null && jsonArray.length() > 0) {

                        // For example, a request at offset 20 that returns 10 products moves
                        // currentIndex to 30.
                        currentIndex = currentIndex + jsonArray.length();

                        /** Looping through Products of a section and store in Product Object*/
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);

                            String id = job.getString("id");
                            String title = job.getString("title");
                            String isAttribute = job.getString("is_attribute");
                            String is_stock = job.getString("is_stock");
                            String captionTitle = job.getString("caption_title");
                            String captionColor = job.getString("caption_color");
                            String skuNo = job.getString("sku_no");
                            String quantity = job.getString("quantity");
                            String itemCode = job.getString("item_code");
                            String retailPrice = job.getString("retail_price");
                            String oldPrice = job.getString("old_price");
                            String image = job.getString("image");
                            String rolloverImage = job.getString("rolloverImage");
                            String isWishItem = job.getString("is_wish_item");

                            product = new Product(id, title, isAttribute, is_stock, captionTitle, captionColor, skuNo,
                                    quantity, itemCode, retailPrice, oldPrice, image, rolloverImage, isWishItem);
                            master_data_list.add(product);
                            data_list.add(product);

                            // Called once per added product, so the adapter is refreshed as each
                            // item is appended.
                            adapter.notifyDataSetChanged();
                        }

                        Product.Category category;

                        // Looping through Product Categories Lists and store in Product.Category Object
                        Product.prodCategories.clear();
                        // The static category list is emptied on every non-empty page before the
                        // Category objects for that page are built.
                        if (productCategoriesLists != null && productCategoriesLists.length() > 0) {
                            for (i = 0; i < productCategoriesLists.length(); i++) {

                                JSONObject job = productCategoriesLists.getJSONObject(i);

                                String id = job.getString("id");
                                String name_en = job.getString("name_en");
                                String name_ar = job.getString("name_ar");

                                category = new Product.Category(id, name_en, name_ar);

                                Log.d("DEBUGAPI", "name_en_prodCats  >>> " + name_en);
                            }

                            Log.d("DEBUGAPI", "Product.prodCategories  >>> " + Product.prodCategories.size());
                        }

                        // The section endpoint's size entries are read with six fields; the
                        // getProducts response carries an extra category_id.
                        Product.Size size;

                        Product.prodSizes.clear();
                        if (prodSizes != null && prodSizes.length() > 0) {
                            for (i = 0; i < prodSizes.length(); i++) {

                                JSONObject job = prodSizes.getJSONObject(i);

                                String id = job.getString("id");
                                String pid = job.getString("pid");
                                String size_id = job.getString("size_id");
                                String product_id = job.getString("product_id");
                                String is_active = job.getString("is_active");
                                String title_en = job.getString("title_en");

                                size = new Product.Size(id, pid, size_id, product_id, is_active, title_en);

                                Log.d("DEBUGAPI", "Product.prodSizes title_en  >>> " + title_en);
                            }

                        }

                        Log.d("DEBUGAPI", "Product.prodSizes  >>> " + Product.prodSizes.size());

                        Product.Color color;

                        Product.prodColors.clear();
                        if (prodColors != null && prodColors.length() > 0) {
                            for (i = 0; i < prodColors.length(); i++) {

                                JSONObject job = prodColors.getJSONObject(i);

                                String color_id = job.getString("id");
                                String color_name_en = job.getString("color_name_en");
                                String color_name_ar = job.getString("color_name_ar");
                                String colorcode = job.getString("color_code");
                                String imgUrl = job.getString("colorImage");

                                color = new Product.Color(color_id, color_name_en, color_name_ar, colorcode, imgUrl);
                            }

                        }

                        Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors.size());

                        Product.Tag tag;

                        Product.prodTags.clear();

                        // Array entries are each read as a tag id. For an object, only the values
                        // that are strings become tags, and others are skipped.
                        if (cattagsArray != null) {
                            if (cattagsArray != null && cattagsArray.length() > 0) {
                                for (i = 0; i < cattagsArray.length(); i++) {
                                    String tid = cattagsArray.getString(i);
                                    tag = new Product.Tag(tid);

                                    Log.d("DEBUGAPI", "Product.prodTags  >>> Array !");
                                    Log.d("DEBUGAPI", "Product.prodTags  >>> " + tid);
                                }
                            }
                        } else {

                            Iterator<String> keys = cattagsObject.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();

                                if (cattagsObject.get(key) instanceof String) {
                                    String tid = cattagsObject.getString(key);
                                    tag = new Product.Tag(tid);

                                    Log.d("DEBUGAPI", "Product.prodTags  >>> Object !");
                                    Log.d("DEBUGAPI", "Product.prodTags  >>> " + tid);
                                }
                            }
                        }

                        Log.d("DEBUGAPI", "Product.prodTags  >>> " + Product.prodTags.size());
                    }

                    Log.d("DEBUGAPI", "currentIndex  >>> " + currentIndex);

                    // Example: 45 items in total, 20 per page. After the first page currentIndex
                    // is 20 < 45, so offset "20" is requested; then 40 < 45 requests "40"; the
                    // last 5 bring it to 45 and paging stops.
                    if (currentIndex > 0 && (Integer.parseInt(totalItems) > currentIndex)) {
                        Log.d("DEBUGAPI", "currentIndex  >>> " + currentIndex);
                        call_api_getSectionsProducts(String.valueOf(currentIndex));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any failure dismisses the loading dialog, including failures of later pages when
                // the dialog has already been dismissed.
                Log.e("VOLLEY", error.toString());

                sweetAlertDialog.dismiss();

                // A dialog with the server's message appears only when the error body is JSON
                // carrying a "data" string; any other body is only printed.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject errorJSON = new JSONObject(responseBody);

                        SweetAlertDialog sweetAlertDialogErrorReq = new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialogErrorReq.setTitleText("Error...");
                        sweetAlertDialogErrorReq.setContentText(errorJSON.getString("data")).show();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }) {
            // Sends the JSON built before the request as UTF-8 bytes.
            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // X-Localization is "ar" when the display name of the configured locale contains
                // the word Arabic in English or in Arabic script, and "en" otherwise. The display
                // name is written in the device's default language, so both spellings are checked.
                HashMap<String, String> headers = new HashMap<>();

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
                    headers.put("X-Localization", "ar");
                else
                    headers.put("X-Localization", "en");
                // The signed-in user's token lets the server mark the products in the wish list.
                headers.put("Authorization", "Bearer " + api_token);

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Disables Volley's response cache for this request so each page comes from the server,
        // and the request then goes to the queue from MySingleton.
        request.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(request);

    }

    /**
     * mode 0 loads the category listing by catid, with filters, and adds products to both lists.
     * mode 1 runs a search by keyword and adds results only to data_list. In both modes further
     * pages follow from inside the response while products remain.
     */
    private void call_api_getProducts(final String offset, final int mode) throws JSONException {

        String URL;

        Log.d("DEBUGAPI", "inside call_api_getProducts  >>> ");
        Log.d("DEBUGAPI", "------------------------------- >>> ");

        currentIndex = Integer.parseInt(offset);

        // The loading dialog is shown only on the first page of a listing load, and only when no
        // paging run has already shown it; searches use pb_spinner instead.
        if (currentIndex == 0 && mode == 0) {
            if (init == 0) {
                sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
                init = 1;
            }
        }

        if (mode == 0)
            URL = "https://www.storefront.example/api/getProducts";
        else
            URL = "https://www.storefront.example/api/searchResults";

        JSONObject jsonparams = new JSONObject();

        if (mode == 0) {
            Log.d("DEBUGAPI", "catid  >>> " + secid);
            // The category id is sent under "catid" but taken from the same secid argument used by
            // the section endpoint.
            jsonparams.put("catid", secid);
            jsonparams.put("offset", offset);
            if (!AppHelper.isEmptyString(product_sort_by)) {
                jsonparams.put("product_sort_by", product_sort_by);
                Log.d("DEBUGAPI", "product_sort_by  >>> " + product_sort_by);
            }
            if (!AppHelper.isEmptyString(filter_by_color)) {
                jsonparams.put("filter_by_color", filter_by_color);
                Log.d("DEBUGAPI", "filter_by_color  >>> " + filter_by_color);
            }
            if (!AppHelper.isEmptyString(filter_by_size)) {
                jsonparams.put("filter_by_size", filter_by_size);
                Log.d("DEBUGAPI", "filter_by_size  >>> " + filter_by_size);
            }
            if (!AppHelper.isEmptyString(rangeprice)) {
                jsonparams.put("rangeprice", rangeprice);
                Log.d("DEBUGAPI", "rangeprice  >>> " + rangeprice);
            }
        } else {
            // A search sends only the keyword and offset; the current sort and filters are not
            // sent.
            jsonparams.put("sq", search_keywords);
            jsonparams.put("offset", offset);
        }

        final String requestBody = jsonparams.toString();

        // Kept in the field so that the next query change can cancel it.
        productRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // On the first page, a listing load closes its dialog and a search hides its
                // spinner.
                if (currentIndex == 0 && mode == 0)
                    sweetAlertDialog.dismiss();
                else if (currentIndex == 0 && mode == 1)
                    pb_spinner.setVisibility(View.GONE);

                if (mode == 0)
                    Log.d("DEBUGAPI", "getProducts API >>> " + response);
                else
                    Log.d("DEBUGAPI", "searchResults API >>> " + response);

                Product product;
                int i;
                try {

                    JSONObject jsonObjectMain = new JSONObject(response);
                    JSONObject jsonObject = jsonObjectMain.getJSONObject("data");

                    JSONArray jsonArray = jsonObject.getJSONArray("productLists");
                    JSONArray productCategoriesLists = jsonObject.getJSONArray("productCategoriesLists");
                    JSONArray prodSizes = jsonObject.getJSONArray("prodSizes");
                    JSONArray prodColors = jsonObject.getJSONArray("prodColors");

                    JSONObject cattagsObject = null;
                    JSONArray cattagsArray = null;
                    Object cattags = jsonObject.get("cattags");
                    if (jsonObject != null && cattags instanceof JSONObject)
                        cattagsObject = (JSONObject) cattags;
                    else
                        cattagsArray = (JSONArray) cattags;

                    String retailPriceRanges = jsonObject.getString("retailPriceRanges");
                    String totalItems = jsonObject.getString("totalItems");

                    Product.retailPriceRanges = retailPriceRanges;

                    Log.d("DEBUGAPI", "retailPriceRanges  >>> " + retailPriceRanges);

                    tv_products_count.setText(totalItems + " " + ctx.getResources().getString(R.string.products));

                    if (jsonArray != null && jsonArray.length() > 0) {

                        currentIndex = currentIndex + jsonArray.length();

                        /** Looping through Products and store in Product Object*/
                        for (i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);

                            String id = job.getString("id");
                            String title = job.getString("title");
                            String isAttribute = job.getString("is_attribute");
                            String is_stock = job.getString("is_stock");
                            String captionTitle = job.getString("caption_title");
                            String captionColor = job.getString("caption_color");
                            String skuNo = job.getString("sku_no");
                            String quantity = job.getString("quantity");
                            String itemCode = job.getString("item_code");
                            String retailPrice = job.getString("retail_price");
                            String oldPrice = job.getString("old_price");
                            String image = job.getString("image");
                            String rolloverImage = job.getString("rolloverImage");
                            String isWishItem = job.getString("is_wish_item");

                            product = new Product(id, title, isAttribute, is_stock, captionTitle, captionColor, skuNo,
                                    quantity, itemCode, retailPrice, oldPrice, image, rolloverImage, isWishItem);

                            // Only listing products go into master_data_list, which keeps search
                            // results out of the listing restored after a search ends.
                            if (mode == 0)
                                master_data_list.add(product);

                            data_list.add(product);

                            adapter.notifyDataSetChanged();
                        }

                        Product.Category category;

                        // Looping through Product Categories Lists and store in Product.Category Object
                        Product.prodCategories.clear();
                        if (productCategoriesLists != null && productCategoriesLists.length() > 0) {
                            for (i = 0; i < productCategoriesLists.length(); i++) {

                                JSONObject job = productCategoriesLists.getJSONObject(i);

                                String id = job.getString("id");
                                String name_en = job.getString("name_en");
                                String name_ar = job.getString("name_ar");

                                category = new Product.Category(id, name_en, name_ar);
                            }

                            Log.d("DEBUGAPI", "Product.prodCategories  >>> " + Product.prodCategories.size());
                        }

                        Product.Size size;

                        Product.prodSizes.clear();
                        if (prodSizes != null && prodSizes.length() > 0) {
                            for (i = 0; i < prodSizes.length(); i++) {

                                JSONObject job = prodSizes.getJSONObject(i);

                                String product_id = job.getString("product_id");
                                String category_id = job.getString("category_id");
                                String pid = job.getString("pid");
                                String size_id = job.getString("size_id");
                                String id = job.getString("id");
                                String is_active = job.getString("is_active");
                                String title_en = job.getString("title_en");

                                // Size entries from this endpoint carry category_id in addition to
                                // the fields read by the section endpoint.
                                size = new Product.Size(product_id, category_id, pid, size_id, id, is_active, title_en);
                            }

                            Log.d("DEBUGAPI", "Product.prodSizes  >>> " + Arrays.asList(Product.prodSizes));
                        }

                        Product.Color color;

                        Product.prodColors.clear();
                        if (prodColors != null && prodColors.length() > 0) {
                            for (i = 0; i < prodColors.length(); i++) {

                                JSONObject job = prodColors.getJSONObject(i);

                                String color_id = job.getString("id");
                                String color_name_en = job.getString("color_name_en");
                                String color_name_ar = job.getString("color_name_ar");
                                String colorcode = job.getString("color_code");
                                String imgUrl = job.getString("colorImage");

                                color = new Product.Color(color_id, color_name_en, color_name_ar, colorcode, imgUrl);
                            }

                        }

                        Product.Tag tag;

                        Product.prodTags.clear();

                        // Same tag handling as for sections: array entries are all taken, and
                        // object values only when they are strings.
                        if (cattagsArray != null) {
                            if (cattagsArray != null && cattagsArray.length() > 0) {
                                for (i = 0; i < cattagsArray.length(); i++) {
                                    String tid = cattagsArray.getString(i);
                                    tag = new Product.Tag(tid);
                                }
                            }
                        } else {

                            Iterator<String> keys = cattagsObject.keys();

                            while (keys.hasNext()) {
                                String key = keys.next();

                                if (cattagsObject.get(key) instanceof String) {
                                    String tid = cattagsObject.getString(key);
                                    tag = new Product.Tag(tid);
                                }
                            }

                        }

                    }

                    // Another page is requested, with the same mode, while the server total
                    // exceeds the count received. Filter_State is set to 0 each time, so a filter
                    // flagged while pages are still loading is not picked up by the back-stack
                    // listener.
                    if (currentIndex > 0 && (Integer.parseInt(totalItems) > currentIndex)) {
                        FilterFragment.Filter_State = 0;
                        call_api_getProducts(String.valueOf(currentIndex), mode);
                    } else
                        init = 0;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());

                // The loading dialog is dismissed in both modes; a search also hides its spinner.
                sweetAlertDialog.dismiss();
                if (mode == 1)
                    pb_spinner.setVisibility(View.GONE);

                // A body is shown only when the server sent JSON with a "data" message. Timeouts
                // and connection errors, which have no networkResponse, only close the dialog or
                // the search spinner.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject errorJSON = new JSONObject(responseBody);

                        SweetAlertDialog sweetAlertDialogErrorReq = new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE);
                        sweetAlertDialogErrorReq.setTitleText("Error...");
                        sweetAlertDialogErrorReq.setContentText(errorJSON.getString("data")).show();
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
                    headers.put("X-Localization", "ar");
                else
                    headers.put("X-Localization", "en");
                // The signed-in user's token lets the server mark the products in the wish list.
                headers.put("Authorization", "Bearer " + api_token);

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        productRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(productRequest);

    }

    /**
     * Runs delay ms after the latest keystroke and searches only if more than delay − 500 ms (500
     * ms) have passed since then. With the last edit at t=600, the run at t=1600 passes 1600 >
     * 1100. Each search starts from offset "0" in mode 1.
     */
    private Runnable input_finish_checker = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() > (last_text_edit + delay - 500)) {
                try {
                    call_api_getProducts("0", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows the full loaded listing again. The count then reads the number loaded, not the server
     * total; with 45 products loaded it shows 45.
     */
    private void resetAdapterDataSetToMaster() {

        data_list.clear();
        adapter.clear();

        data_list.addAll(master_data_list);

        adapter.notifyDataSetChanged();

        setProductTotalCountText(data_list.size());

    }

    /**
     * Writes the number followed by a space and the localized "products" string, such as 0 while a
     * search is pending.
     */
    private void setProductTotalCountText(int size) {

        tv_products_count.setText(size + " " + ctx.getResources().getString(R.string.products));
    }
}
