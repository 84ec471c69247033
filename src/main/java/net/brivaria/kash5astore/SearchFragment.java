/*
 * Shows a product search screen inside the host activity. It borrows the activity's toolbar
 * SearchView, turns query changes into POST requests on a shared Volley queue, and lists the
 * parsed products in a RecyclerView. onCreateView inflates the layout and runs initViews, which
 * sets up the SearchView and then the list. onResume, once the fragment is the visible one,
 * switches the toolbar into search mode, and onPause switches it back. The static search_keywords
 * holds the latest query and is read both when request bodies are built and by SearchResultAdapter
 * for the header row. data_list is shared by reference with the adapter, so filling or clearing it
 * here changes what the adapter shows.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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

public class SearchFragment extends Fragment {

	/**
	 * ctx is the host activity, captured in onCreateView; the response callbacks use it for
	 * strings and locale, so they rely on the fragment having been attached.
	 */
	Context ctx;
	FragmentManager fragmentManager;
	SharedPreferences sharedPrefs;
	SharedPreferences.Editor editor;
	/**
	 * Only context, the last name in this declaration, starts as an empty string; the others start
	 * as null. onCreateView overwrites context from the arguments bundle when one is present.
	 */
	String language, content, title, json_url, context = "";
	View v;
	TextView tv_content, toolbarTextView;
	FrameLayout fl_back, fl_search, fl_drawer, fl_shoppingcart;
	LinearLayout ll_search;
    SearchView searchView;
    AutoCompleteTextView searchView_actv;
    ProgressBar pb_spinner;
    /**
     * Static, so it outlives a single fragment instance and SearchResultAdapter can read it.
     * onQueryTextChange writes it on every change, before any request body is built from it.
     */
    public static String search_keywords = "";
    SweetAlertDialog sweetAlertDialog;
    /**
     * This same list object is handed to SearchResultAdapter, so the reference must not be
     * reassigned; the adapter and both response handlers change it in place.
     */
    private List<CategoryProduct> data_list = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Assigned in setupRecyclerView. The SearchView listeners dereference it, so they depend on
     * that setup having run before the user types.
     */
    private SearchResultAdapter adapter_searchView;
    private EndlessRecyclerViewScrollListener scrollListener;
    FragmentManager.OnBackStackChangedListener backStackListener;

	public SearchFragment() {
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// With the visibility-hint paging model, a fragment can already be resumed when it becomes
		// visible, so onResume is called again here to apply the toolbar changes. The isResumed
		// check keeps this from running before the view and host activity exist.
		if (isVisibleToUser && isResumed()) 
		{
			onResume();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// A resumed fragment that is not the visible page leaves the toolbar alone;
		// setUserVisibleHint calls back in here once it becomes visible.
		if (!getUserVisibleHint()) return;
        
        // These controls belong to the activity layout, not to v, so they are looked up through
        // getActivity and fetched again on each visible resume.
        fl_back  = getActivity().findViewById(R.id.fl_back);
        fl_search  = getActivity().findViewById(R.id.fl_search);
        fl_drawer  = getActivity().findViewById(R.id.fl_drawer);
        fl_shoppingcart  = getActivity().findViewById(R.id.fl_shoppingcart);
        ll_search  = getActivity().findViewById(R.id.ll_search);

        toggleToolbarCtrlsVisibility();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.search_screen, container, false);

		ctx = getActivity();
		sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", ctx.MODE_PRIVATE);
		editor   = sharedPrefs.edit();
		// goToScreen uses this manager to replace the content of content_container.
		fragmentManager = getFragmentManager();

		// Arguments are optional; without them context keeps its empty-string default.
		if (getArguments() != null) {
			context = getArguments().getString("context");
		}

		// initViews needs v to be inflated first because the spinner and the list are found inside
		// it.
		initViews();

		// A product opened from the list is added on top, so onResume does not run again when it
		// is closed; the search toolbar is restored once this screen is on top again.
		fragmentManager.addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if (fl_back != null && fragmentManager.findFragmentById(R.id.content_container) == SearchFragment.this) {
					toggleToolbarCtrlsVisibility();
				}
			}
		});

		return v;
	}

	@Override
	public void onDestroyView() {
		// The listener is added again with each new view, so the one of this view goes with it.
		fragmentManager.removeOnBackStackChangedListener(backStackListener);
		super.onDestroyView();
	}

	/**
	 * Puts the activity toolbar into search mode by hiding the drawer, cart and search buttons and
	 * showing the back button and search bar. onPause reverses four of these five changes and
	 * leaves fl_search as set here.
	 */
	private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        ll_search.setVisibility(View.VISIBLE);
    }
	
	private void initViews() {

        // The SearchView lives in the activity toolbar, so it is found through the activity rather
        // than v, and the same instance is set up again each time this fragment creates its view.
        searchView = getActivity().findViewById(R.id.searchView);
        pb_spinner = v.findViewById(R.id.pb_spinner);

        // setupSearchView runs first, but its listeners only reach adapter_searchView after the
        // user types or taps close, and by then setupRecyclerView has assigned it.
        setupSearchView();
        setupRecyclerView();
    }

    private void setupRecyclerView() {

        // data_list may still hold rows from an earlier view of this fragment instance, so it is
        // emptied before a new adapter wraps it.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_searchResults);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets data_list itself, which is why the API handlers only fill data_list and
        // then call notifyDataSetChanged.
        adapter_searchView = new SearchResultAdapter(getActivity(), data_list, new SearchResultAdapter.OnSearchItemClickListener() {

            @Override
            public void onItemClick(View v, int position, CategoryProduct obj) {

            }
        });

        recyclerView.setAdapter(adapter_searchView);
    }

    private void setupSearchView() {

        // Expands the SearchView so the text field is shown instead of just the search icon.
        searchView.setIconified(false);

        // The query text field sits inside the SearchView's nested layouts
        LinearLayout searchView_ll1 = (LinearLayout) searchView.getChildAt(0);
        // The child indices 0, 2, 1 and 0 follow the SearchView's internal layout. If that layout
        // changes, these casts throw ClassCastException or getChildAt returns null.
        LinearLayout searchView_ll2 = (LinearLayout) searchView_ll1.getChildAt(2);
        LinearLayout searchView_ll3 = (LinearLayout) searchView_ll2.getChildAt(1);
        searchView_actv = (AutoCompleteTextView) searchView_ll3.getChildAt(0);

        // The single-float setTextSize takes scaled pixels.
        searchView_actv.setTextSize(14.0F);

        // These views are final locals because the close-button listener below captures them.
        final EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.darkgray));
        final ImageView imageView = searchView.findViewById(R.id.search_close_btn);

        // Replacing the close button's listener takes over the close action. Here it empties the
        // shared result list before it empties the query text.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                adapter_searchView.clear();
                editText.setText("");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; searching is driven by
                // text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // The query is stored before any request is built because
                // call_api_getQuickSearchResults reads this static field rather than a parameter.
                search_keywords = query;
                // The list is cleared on every change, so a query that is empty or shorter than
                // four characters leaves it empty.
                adapter_searchView.clear();
                
                if (!AppHelper.isEmptyString(query)) {
                    // For example, typing 'sho' sends nothing, 'shoe' sends the first request, and
                    // each further character sends another independent request.
                    if (query.length() >= 4) {
                        try {
                            call_api_getQuickSearchResults();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });
    }

	@Override
	public void onPause() {
		super.onPause();

        // Restores the default toolbar when the fragment leaves the foreground, undoing
        // toggleToolbarCtrlsVisibility; nothing to undo if onResume never looked the views up.
        if (fl_back == null) return;
        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.VISIBLE);
        fl_back.setVisibility(View.GONE);
        ll_search.setVisibility(View.GONE);
	}

	/**
	 * Replaces the content of content_container with fragment and adds the transaction to the back
	 * stack, so Back returns here. A non-null bundle becomes the new fragment's arguments.
	 */
	private void goToScreen(Fragment fragment, Bundle bundle) {

		FragmentTransaction ft = fragmentManager.beginTransaction();
		
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		
		// The four animations cover enter, exit, pop-enter and pop-exit, so back navigation reuses
		// the same slides.
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
        android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.replace(R.id.content_container, fragment).addToBackStack(null).commit();
	}

    /**
     * Requests full search results page by page. An empty url means the first page, which shows
     * the spinner and adds a header row. Each response that carries a next_page_url calls this
     * method again with that url, and only the response without one calls notifyDataSetChanged.
     */
    private void call_api_getSearchResults(String url) throws JSONException {

        String request_url;

        // The first call selects the fixed endpoint; later calls use the url the server returned.
        if (AppHelper.isEmptyString(url)) {
            pb_spinner.setVisibility(View.VISIBLE);
            request_url = "https://www.shop.example/api/searchResults";
        } else {
            Log.d("DEBUGAPI", "second case >>>");
            request_url = url;
        }

        final JSONObject jsonBody = new JSONObject();
        Log.d("DEBUGAPI", "sq  >>> " + search_keywords);
        // The body is a JSON object with the query under 'sq', and the same body goes with every
        // page.
        jsonBody.put("sq", search_keywords);

        // Serialised once and captured by getBody, so the bytes sent match the keywords at call
        // time even if search_keywords changes before Volley sends the request.
        final String mRequestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, request_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {

                // Every successful response hides the spinner, even when another page request
                // follows.
                pb_spinner.setVisibility(View.GONE);
                Log.d("DEBUGAPI", "getSearchResults API >>> " + string);

                List<String> data_ids = new ArrayList<>();
                List<String> data_titles = new ArrayList<>();

                try {
                    JSONObject result = new JSONObject(string);
                    // getJSONObject, getJSONArray and getString throw JSONException when a key is
                    // missing. That abandons the rest of this response in the catch below, so one
                    // incomplete product also drops the products after it on the page.
                    JSONObject data = result.getJSONObject("data");
                    JSONObject productLists = data.getJSONObject("productLists");

                    JSONArray prodColors = data.getJSONArray("prodColors");
                    JSONArray prodSizes = data.getJSONArray("prodSizes");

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

                    JSONArray jsonArray = productLists.getJSONArray("data");

                    data_list.clear();

                    if (AppHelper.isEmptyString(url)) {
                        // The resource string holds the placeholder xxx, which is replaced with
                        // the server's total. For example, total '12' with query 'shoe' gives the
                        // resource text with 12 in place of xxx, followed by ' shoe'.
                        String search_keywords_modified = ctx.getString(R.string.found_xxx_products_matching) + " " + SearchFragment.search_keywords;
                        search_keywords_modified = search_keywords_modified.replace("xxx", total);

                        // The two-argument CategoryProduct with an empty id is the header;
                        // SearchResultAdapter treats position 0 as the header whatever it holds.
                        CategoryProduct header = new CategoryProduct(
                                "",
                                search_keywords_modified);
                        data_list.add(header);
                    }

                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject array_obj = jsonArray.getJSONObject(i);

                            String  id = array_obj.getString("id");
                            String  titleEn = array_obj.getString("title_en");
                            String  titleAr = array_obj.getString("title_ar");
                            String  skuNo = array_obj.getString("sku_no");
                            String  itemCode =  array_obj.getString("item_code");
                            String  detailsEn = array_obj.getString("details_en");
                            String  detailsAr = array_obj.getString("details_ar");
                            String  retail_price = array_obj.getString("retail_price");
                            String  old_price = array_obj.getString("old_price");
                            String  isAttribute = array_obj.getString("is_attribute");
                            String  quantity = array_obj.getString("quantity");
                            String  image = array_obj.getString("image");
                            // The API returns only a file name, so the upload folder prefix is
                            // added to make an image URL Glide can load.
                            image = "https://www.shop.example/uploads/product/" + image;
                            String  rolloverImage = array_obj.getString("rollover_image");
                            String  countdownDatetime = array_obj.getString("countdown_datetime");
                            String  countdownPrice = array_obj.getString("countdown_price");
                            String  captionEn = array_obj.getString("caption_en");
                            String  captionAr = array_obj.getString("caption_ar");
                            String  captionColor = array_obj.getString("caption_color");

                            // Only id, titleEn, image and the two prices are passed on, but every
                            // getString above still throws if its key is absent.
                            CategoryProduct product = new CategoryProduct(
                                    id,
                                    titleEn,
                                    image,
                                    retail_price,
                                    old_price);

                            data_list.add(product);
                        }

                        if (prodColors != null && prodColors.length() > 0 && Product.prodColors.size() == 0) {

                            for (int i = 0; i < prodColors.length(); i++) {

                                JSONObject array_obj = prodColors.getJSONObject(i);

                                String id = array_obj.getString("id");
                                String pid = array_obj.getString("pid");
                                String pId = array_obj.getString("product_id");
                                String color_id = array_obj.getString("color_id");
                                String title_en = array_obj.getString("title_en");
                                String title_ar = array_obj.getString("title_ar");
                                String color_code = array_obj.getString("color_code");
                                String is_active = array_obj.getString("is_active");
                             }
                        }

                        Log.d("DEBUGAPI", "Product.prodColors  >>> " + Product.prodColors);
                    }

                    // A non-empty next_page_url starts the next request from inside this callback,
                    // so pages are fetched strictly one after another.
                    if (!AppHelper.isEmptyString(next_page_url)) {
                        Log.d("DEBUGAPI", "next_page_url  >>> " + next_page_url);

                        call_api_getSearchResults(next_page_url);
                    } else {
                        adapter_searchView.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the spinner is hidden. An error body, when present, is decoded as
                // UTF-8 and parsed as JSON, and any decoding or parsing failure is only printed.
                Log.e("VOLLEY", error.toString());
                pb_spinner.setVisibility(View.GONE);

                String json = null;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        json = new String(response.data, "UTF-8");
                        JSONObject jObj = new JSONObject(json);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            public String getBodyContentType() {

                // Replaces Volley's default form-encoded content type so the server reads the body
                // as JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    // Every Java platform must support UTF-8, so the catch branch is not expected
                    // to run.
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mRequestBody, "utf-8");

                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();

                // The server language header follows the device locale: 'ar' when its display name
                // contains the name of Arabic in English or in Arabic script, otherwise 'en'.
                // getDisplayName is written in the default locale's language, which is why both
                // spellings are checked.
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }

                return headers;
            }
        };

        // Turns off Volley's cache, so a repeated identical query goes to the server instead of
        // being answered from the cache.
        stringRequest.setShouldCache(false);
        // Volley delivers responses on the main thread, which is why the callbacks can change
        // views directly.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

    /**
     * Sends the current query to the quick-search endpoint in a single request and replaces the
     * list with a header row plus one row per returned product. Each call stands alone, so several
     * can be in flight while the user types; only the answer to the current query is shown.
     */
    private void call_api_getQuickSearchResults() throws JSONException {

        pb_spinner.setVisibility(View.VISIBLE);

        final JSONObject jsonBody = new JSONObject();
        Log.d("DEBUGAPI", "sq  >>> " + search_keywords);
        jsonBody.put("sq", search_keywords);

        final String mRequestBody = jsonBody.toString();
        final String query = search_keywords;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/QuickSearchResults", new Response.Listener<String>() {

            @Override
            public void onResponse(String string) {
                pb_spinner.setVisibility(View.GONE);
                // A late answer to an earlier query must not replace the list of the current one.
                if (!query.equals(search_keywords)) return;
                Log.d("DEBUGAPI", "QuickSearchResults API >>> " + string);

                try {
                    JSONObject result = new JSONObject(string);
                    // Here data is a plain array, and the header count is its length rather than a
                    // server total. For example, 3 products give a header with 3 in place of xxx
                    // and a list of 4 rows.
                    JSONArray jsonArray = result.getJSONArray("data");
                    data_list.clear();

                    String search_keywords_modified = ctx.getString(R.string.found_xxx_products_matching) + " " + SearchFragment.search_keywords;
                    search_keywords_modified = search_keywords_modified.replace("xxx", String.valueOf(jsonArray.length()));

                    CategoryProduct header = new CategoryProduct(
                            "",
                            search_keywords_modified);

                    // The header is added even when the array is empty, so zero matches still
                    // produce one row that reports 0.
                    data_list.add(header);

                    if (jsonArray != null && jsonArray.length() > 0) {

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject array_obj = jsonArray.getJSONObject(i);

                            String productId = array_obj.getString("id");
                            String title  = array_obj.getString("title");
                            String imageUrl  = array_obj.getString("image");
                            String offerPrice  = array_obj.getString("retail_price");
                            String price  = array_obj.getString("old_price");

                            CategoryProduct product = new CategoryProduct(
                                    productId,
                                    title,
                                    imageUrl,
                                    offerPrice,
                                    price);

                            data_list.add(product);
                        }
                    }
                    // Redrawn once the rows are in, so the header shows even for zero matches.
                    adapter_searchView.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("VOLLEY", error.toString());
                // The list stays empty here because onQueryTextChange cleared it before sending
                // the request.
                pb_spinner.setVisibility(View.GONE);

                String json = null;
                NetworkResponse response = error.networkResponse;
                if (response != null && response.data != null) {
                    try {
                        json = new String(response.data, "UTF-8");
                        JSONObject jObj = new JSONObject(json);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            // Same JSON content type, UTF-8 body and language header as call_api_getSearchResults.
            @Override
            public String getBodyContentType() {

                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mRequestBody, "utf-8");

                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();

                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    headers.put("X-Localization", "ar");
                } else {
                    headers.put("X-Localization", "en");
                }

                return headers;
            }
        };

        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
