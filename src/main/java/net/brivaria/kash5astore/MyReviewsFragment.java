/*
 * Shows the signed-in user's product reviews. onCreateView inflates the layout, reads the stored
 * API token and builds the list, and setupRecyclerView immediately posts getUserReviews. The
 * response appends one ReviewDataModel per JSON entry to the list the adapter shares. onResume and
 * a back-stack listener put the host activity's toolbar into this screen's state: the back button
 * and menu root are shown, the other controls are hidden, and the title is set.
 * toggleToolbarCtrlsVisibility uses ctx and toolbarTextView, which onCreateView assigns, so it
 * must only run after the view has been created.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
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

public class MyReviewsFragment extends Fragment {
    /**
     * These toolbar controls belong to the host activity's layout, not this fragment's, and
     * onResume looks them up again each time.
     */
    FrameLayout fl_back, fl_country, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart, fl_add;
    LinearLayout ll_menu_root;
    TextView toolbarTextView;
    View v;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String language;
    SweetAlertDialog sweetAlertDialog;
    FragmentManager fragmentManager;
    /** Added in initViews, removed in onDestroyView, so each view has one. */
    FragmentManager.OnBackStackChangedListener backStackListener;
    Context ctx;
    TextView tv_content;
    String title, content, context, json_url, api_token;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list object, so clearing or appending here changes what it
     * shows once it is notified.
     */
    private List<ReviewDataModel> data_list = new ArrayList<>();
    private MyReviewsAdapter adapter;


    /**
     * When the fragment becomes visible while it is already resumed (for example, when paged into
     * view), onResume is run again so the toolbar switches to this screen. If it is not resumed
     * yet, the normal onResume does that work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {  // fragment be visible && have created
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment returns here so it does not take over the shared toolbar while another
        // page is on screen.
        if (!getUserVisibleHint()) {
            return;
        }
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);

        ll_menu_root.setVisibility(View.VISIBLE);
        toggleToolbarCtrlsVisibility();
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public MyReviewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.myreviews_screen, container, false);
        ctx = getActivity();

        // API_TOKEN is read from the app's private preferences file. getString returns null when
        // the key has never been stored.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        api_token = sharedPrefs.getString("API_TOKEN", null);
        initViews();

        // The title view is in the activity's toolbar. It is set here and again in
        // toggleToolbarCtrlsVisibility, so both the first display and a return from another screen
        // show this title.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.myreviews));


        return v;
    }

    @Override
    public void onDestroyView() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }


    /**
     * Puts the shared toolbar in this screen's state: only the back button and the menu root are
     * visible. It relies on the fields set in onResume and onCreateView.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);

        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
        toolbarTextView.setText(ctx.getString(R.string.myreviews));
    }


    /**
     * Builds the list and starts loading, then listens for back-stack changes. When
     * content_container again holds this fragment, the toolbar is restored, because the screen
     * that was on top may have changed it.
     */
    private void initViews() {
        setupRecyclerView();

        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Update your UI here.
                if (getFragmentManager() != null) {
                    // The restore happens only while the stack still has entries. A change that
                    // leaves the stack empty skips it here.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_container);
                        if (fragment != null && fragment instanceof MyReviewsFragment) {
                            Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                            toggleToolbarCtrlsVisibility();
                        }
                    }
                }
            }
        });

    }


    /**
     * Replaces whatever is in content_container with f and records the change on the back stack,
     * so pressing Back brings this fragment back.
     */
    private void goToScreen(Fragment f, Bundle b) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (b != null) {
            f.setArguments(b);
        }
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, f).addToBackStack(null).commit();

    }


    /**
     * The list is a field, so it outlives the view. Clearing it before each load means re-creating
     * the view, such as on returning from the back stack, does not show the reviews twice.
     */
    private void setupRecyclerView() {
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_myreviewsList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MyReviewsAdapter(getActivity(), data_list, new MyReviewsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, ReviewDataModel dataModel) {
            }
        });

        recyclerView.setAdapter(adapter);
        try {
            call_api_getUserReviews();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void call_api_getUserReviews() throws JSONException {

        ProgressBar pb_progress_bar = v.findViewById(R.id.spin_kit);
        // The loading dialog is dismissed in both the success listener and the error listener, so
        // it closes whichever way the request ends.
        this.sweetAlertDialog = AppHelper.showLoadingProgress(ctx);


        // The POST body is an empty JSON object, "{}". The user is identified only by the
        // Authorization header.
        final String requestBody = new JSONObject().toString();

        String url = "https://www.shop.example/api/getUserReviews";
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The dialog is dismissed first, so it closes even when parsing fails below.
                sweetAlertDialog.dismiss();

                Log.d("DEBUGAPI", "getUserReviews API >>> " + response);

                try {
                    JSONObject object = new JSONObject(response);
                    // getJSONArray throws when "data" is missing or is not an array. The catch
                    // below then leaves the list unchanged.
                    JSONArray array = object.getJSONArray("data");
                    if (array != null && array.length() > 0) {
                        // Every field is read with getString, which throws when a key is missing.
                        // That ends the loop, but records already added stay in the list and stay
                        // shown.
                        for (int i = 0; i <= array.length() - 1; i++) {
                            JSONObject obj = array.getJSONObject(i);

                            String id = obj.getString("id");
                            String customer_id = obj.getString("customer_id");
                            String product_id = obj.getString("product_id");
                            String message = obj.getString("message");
                            String ratings = obj.getString("ratings");
                            String product_title = obj.getString("product_title");
                            String product_image = obj.getString("product_image");

                            ReviewDataModel record = new ReviewDataModel(id, customer_id, product_id, message, ratings, product_title, product_image);

                            data_list.add(record);
                            adapter.notifyDataSetChanged();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            // The loading dialog is closed, and any error body is decoded as UTF-8 and parsed as
            // JSON. Decoding or parsing failures are only printed.
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();

                if (error != null) {
                    if (error.networkResponse != null && error.networkResponse.data != null) {

                        String jsonString = null;
                        try {
                            jsonString = new String(error.networkResponse.data,
                                    "UTF-8");
                            JSONObject jsonObject = new JSONObject(jsonString);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is encoded as UTF-8 to match the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<String, String>();
                // The token stored in preferences is sent as a bearer credential.
                headers.put("Authorization", "Bearer " + api_token);

                // The locale's display name is written in the device's default language, so both
                // the English word and the Arabic word are checked. For example, an Arabic locale
                // on an English-language device displays as "Arabic (Egypt)" and sends "ar". Any
                // other locale sends "en".
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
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

        // Caching is turned off, so every visit fetches the current list of reviews.
        sr.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(sr);
    }


}
