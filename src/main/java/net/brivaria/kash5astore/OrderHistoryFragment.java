/*
 * Shows the signed-in user's order history. onCreateView reads the saved API token, builds the
 * RecyclerView and OrderHistoryAdapter over data_list, and starts loading at offset 0.
 * call_api_userOrders sends an authenticated GET through the app's Volley queue: each non-empty
 * page is appended to data_list and triggers a request for the next offset, and an empty page ends
 * the chain. Toolbar controls are looked up in onResume and set by toggleToolbarCtrlsVisibility,
 * which a back-stack listener calls again when this fragment is back on top. currentIndex is
 * shared between a request and its callbacks.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

public class OrderHistoryFragment extends Fragment {
    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String title, content;
    String api_token;
    String context, language;
    String json_url;
    ProgressDialog pd;
    SweetAlertDialog sweetAlertDialog;
    /**
     * Holds the offset of the request in flight; the response adds its page size to get the next
     * offset. Only one request is outstanding at a time, because each next request is sent from
     * the previous response.
     */
    int currentIndex;

    TextView tv_content, toolbarTextView;

    FragmentManager fragmentManager;
    /** Added in initViews, removed in onDestroyView, so each view has one. */
    FragmentManager.OnBackStackChangedListener backStackListener;

    private RecyclerView recyclerView;
    private OrderHistoryAdapter adapter;

    private EndlessRecyclerViewScrollListener scrollListener;

    LinearLayout ll_menu_root;
    FrameLayout fl_drawer, fl_country, fl_shoppingcart, fl_share, fl_back, fl_search, fl_filter, fl_add;

    /**
     * The same list object the adapter shows; rows are added here and then announced with
     * adapter.notifyDataSetChanged.
     */
    private List<OrderDataModel> data_list = new ArrayList<>();

    public OrderHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Pairs with onResume. In a pager, onResume may run while this page is hidden and return
     * early, so when the page later becomes visible while resumed, onResume is run again to set up
     * the toolbar.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Toolbar changes are skipped while this page is hidden, so it doesn't overwrite the
        // toolbar of the page on screen.
        if (!getUserVisibleHint()) {
            return;
        }

        // The toolbar controls belong to the activity layout, so they are found through
        // getActivity(). These fields must be set before toggleToolbarCtrlsVisibility runs,
        // including when it is called from the back-stack listener.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.order_history_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", ctx.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // The token saved under API_TOKEN is read once here and sent as a bearer token in every
        // request made by this screen.
        api_token = sharedPrefs.getString("API_TOKEN", null);

        initViews();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);

        toolbarTextView.setText(ctx.getString(R.string.myorders));

        return v;
    }

    @Override
    public void onDestroyView() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * Leaves only the back control and the menu row visible and hides the drawer, cart, share,
     * filter, search and add controls. It relies on onResume having set the fl_ fields and on
     * onCreateView having set toolbarTextView.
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
        toolbarTextView.setText(ctx.getString(R.string.myorders));
    }

    private void initViews() {
        setupRecyclerView();

        // OrderDetailsFragment is added on top of this fragment, so this one stays resumed
        // underneath and onResume does not run again when details is popped. This listener
        // restores the toolbar whenever the fragment in content_container is again an
        // OrderHistoryFragment. getFragmentManager is checked again inside the callback because it
        // can return null once this fragment is detached.
        getFragmentManager().addOnBackStackChangedListener(backStackListener =
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        if (getFragmentManager() != null
                                && getFragmentManager().getBackStackEntryCount() > 0) {
                            Fragment fragment = getFragmentManager()
                                    .findFragmentById(R.id.content_container);
                            if (fragment != null) {
                                if (fragment instanceof OrderHistoryFragment) {

                                    Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                                    toggleToolbarCtrlsVisibility();
                                }
                            }
                        }
                    }
                });

        try {
            // Offset 0 marks the first page, which also shows the loading dialog.
            call_api_userOrders("0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces whatever is in content_container with the given fragment, sets bundle as its
     * arguments when it is not null, and records the change on the back stack so Back brings this
     * screen back.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null)
            fragment.setArguments(bundle);

        fragmentTransaction.setCustomAnimations(
                android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    private void setupRecyclerView() {
        // The list is a field that outlives the view, so it is emptied before each load.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_orderList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Row taps are not handled through this listener, so an empty one is passed.
        adapter = new OrderHistoryAdapter(getActivity(), data_list, new OrderHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CategoryProduct item) {
            }
        });
        recyclerView.setAdapter(adapter);

    }

    // Loads orders page by page, calling itself with the new offset until an empty page is returned
    private void call_api_userOrders(String curr) throws JSONException {
        // curr must be a decimal integer string, since parseInt throws NumberFormatException
        // otherwise. The loading dialog is shown only for the first page, so later pages load
        // quietly.
        currentIndex = Integer.parseInt(curr);
        if (currentIndex == 0) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        } else {
            Log.d("DEBUGAPI", "second case >>>");
        }

        // The offset goes in the query string; paging relies on each response's data array holding
        // the records from that offset on.
        String USER_ORDERS_URL = "https://www.shop.example/api/userOrders?offset=" + curr;
        Log.d("DEBUGAPI", "offset >>>" + curr);
        // The body is an empty JSON object, serialized once here and returned by getBody below.
        final JSONObject jsonBody = new JSONObject();
        String requestBody = jsonBody.toString();


        StringRequest cr = new StringRequest(Request.Method.GET, USER_ORDERS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // currentIndex still equals the requested offset here because it is only
                        // advanced further down. So only the first response dismisses the dialog
                        // shown for offset 0.
                        if (currentIndex == 0) {
                            sweetAlertDialog.dismiss();
                        }
                        Log.d("DEBUGAPI", "userOrders API >>> " + response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray data = obj.getJSONArray("data");
                            if (null != data && data.length() > 0) {
                                // Example: the first page returns 10 orders, so currentIndex goes
                                // from 0 to 10 and the next request asks for offset 10. If that
                                // page has 4, the one after asks for 14, and so on until a page is
                                // empty.
                                currentIndex = currentIndex + data.length();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject c = data.getJSONObject(i);

                                    // getString throws JSONException when a key is missing, which
                                    // abandons the rest of this page and stops further paging.
                                    String id = c.getString("id");

                                    String order_id = c.getString("order_id");
                                    String name = c.getString("name");
                                    String mobile = c.getString("mobile");
                                    String order_status = c.getString("order_status");
                                    String total_amount = c.getString("total_amount");
                                    String is_paid = c.getString("is_paid");
                                    String pay_mode = c.getString("pay_mode");
                                    String created_at = c.getString("created_at");


                                    OrderDataModel pdm = new OrderDataModel(id,
                                            order_id,
                                            name,
                                            mobile,
                                            order_status,
                                            total_amount,
                                            is_paid,
                                            pay_mode,
                                            created_at
                                    );

                                    data_list.add(pdm);
                                    adapter.notifyDataSetChanged();

                                }

                                // The next page is requested from inside this callback, so pages
                                // load one after another. The chain stops on the first empty page,
                                // a parse error or a network error.
                                call_api_userOrders(String.valueOf(currentIndex));
                            } else {

                                // Only an empty first page means the user has no orders; an empty
                                // later page just ends paging without a message.
                                if (currentIndex == 0) {
                                    new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("")
                                            .setContentText(ctx.getString(R.string.no_records_found))
                                            .show();
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the loading dialog is dismissed. If the server sent a body,
                // it is read as UTF-8 JSON and its data field is shown, but only for the first
                // page.
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                if (error == null || error.networkResponse == null || error.networkResponse.data == null)
                    return;
                try {
                    JSONObject obj;
                    String body = new String(error.networkResponse.data, "UTF-8");
                    obj = new JSONObject(body);
                    if (currentIndex == 0) {
                        AppHelper.showBasicMessageAlertDialog(ctx, obj.getString("data"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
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

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sends the stored token as a bearer token. X-Localization is set to ar or en from
                // the display name of the current locale, which is matched whether it is written
                // in English or in Arabic.
                headers.put("Authorization", "Bearer " + api_token);
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))
                    headers.put("X-Localization", "ar");
                else
                    headers.put("X-Localization", "en");

                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Caching is off, so opening the screen again fetches fresh orders. The request goes to
        // the app-wide queue held by MySingleton.
        cr.setShouldCache(false);
        MySingleton.getInstance(this.getActivity()).addToRequestque(cr);
    }

}
