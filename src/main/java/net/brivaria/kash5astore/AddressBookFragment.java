/*
 * Shows the signed-in user's saved addresses in a list and controls the shared activity toolbar
 * while this screen is on top. onCreateView reads the stored API token, builds the views and the
 * RecyclerView, and starts a Volley GET whose response fills data_list in place behind the adapter
 * and writes it to a JSON file through JSONSerializer. onResume, setUserVisibleHint and a
 * back-stack listener all end in toggleToolbarCtrlsVisibility, which shows back and add and hides
 * the other toolbar buttons. The add button in the screen and the toolbar add button both replace
 * the content container with AddAddressFragment on the back stack.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class AddressBookFragment extends Fragment {

    String api_token;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    SweetAlertDialog sweetAlertDialog;
    FragmentManager fragmentManager;
    FragmentManager.OnBackStackChangedListener backStackListener;
    Context ctx;
    View v;
    String language;
    ProgressBar progressBar;
    String content, title, context;
    String json_url;
    FrameLayout fl_add, fl_drawer, fl_back, fl_country, fl_filter, fl_share, fl_shoppingcart, fl_search;
    TextView toolbarTextView, tv_content;
    LinearLayout ll_menu_root, ll_no_address_view;
    RelativeLayout rl_add_address;
    Button btn_add_address;
    /**
     * Writes to the AddressList.json file; created in onCreateView before the request starts so
     * both response paths can save.
     */
    private JSONSerializer mSerializer;
    /**
     * The adapter holds this same list object, so rows appear through in-place adds plus
     * notifyDataSetChanged and never through a new list.
     */
    private List<AddressDataModel> data_list = new ArrayList<>();
    private RecyclerView recyclerView;
    private AddressBookAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;

    /**
     * A pager-style host can make the fragment visible while it is already resumed, and no new
     * onResume comes then. Calling onResume by hand reapplies the toolbar state; the isResumed
     * check keeps this from running before the views exist.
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
        // Hidden pages in a pager are resumed too; returning here keeps them from taking over the
        // toolbar that the visible page set up.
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


        // Depends on toolbarTextView and ctx, which onCreateView set, so this only works after the
        // view has been created.
        toggleToolbarCtrlsVisibility();

    }

    @Override
    public void onPause() {
        super.onPause();
        // fl_add was already assigned in initViews, so this works even when onResume returned
        // early and never looked it up again.
        fl_add.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.addressbook_screen, container, false);

        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        // The same manager runs goToScreen's transactions and, in initViews, gets the back-stack
        // listener.
        fragmentManager = getFragmentManager();
        // With no stored token this is null, and the request then sends the header text "Bearer
        // null".
        api_token = sharedPrefs.getString("API_TOKEN", null);

        mSerializer = new JSONSerializer("AddressList.json", ctx);

        initViews();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.address_book));

        return v;
    }

    /**
     * Toolbar layout for this screen: only back and add are shown, plus the title. It runs from
     * onResume and from the back-stack listener, so it has to undo whatever the previous screen
     * left showing.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_country.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.VISIBLE);
        ll_menu_root.setVisibility(View.VISIBLE);

        toolbarTextView.setText(ctx.getString(R.string.address_book));
    }

    private void initViews() {

        ll_no_address_view = v.findViewById(R.id.ll_no_address_view);
        rl_add_address = v.findViewById(R.id.rl_add_address);
        btn_add_address = v.findViewById(R.id.btn_add_address);
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddAddressFragment add_address = new AddAddressFragment();
                goToScreen(add_address, null);
            }
        });

        // This add button belongs to the activity toolbar, not to this fragment's layout. It gets
        // a new click listener each time the view is created, so it always opens the add screen
        // from the current instance.
        fl_add = getActivity().findViewById(R.id.fl_add);
        fl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddAddressFragment add_address = new AddAddressFragment();
                goToScreen(add_address, null);
            }
        });

        setupRecyclerView();

        // The fragment instance stays on the back stack while AddAddressFragment is shown. When
        // back is pressed its view may be rebuilt, but this listener is what restores the toolbar
        // once this fragment is again the one in content_container. It lives as long as the view:
        // onDestroyView removes it.
        getFragmentManager().addOnBackStackChangedListener(
                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // Restore the toolbar when this screen is back on top
                        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
                            Fragment current = getFragmentManager().findFragmentById(R.id.content_container);
                            if (current != null && current instanceof AddressBookFragment) {
                                Log.d("DEBUGAPI", "onBackStackChanged one>>>>");
                                toggleToolbarCtrlsVisibility();
                            }
                        }
                    }
                });
    }


    /**
     * Replaces the content container and adds the step to the back stack, so back returns here.
     * Arguments are set only when given; both callers pass null.
     */
    private void goToScreen(Fragment screen, Bundle args) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (args != null) {
            screen.setArguments(args);
        }
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, screen)

                .addToBackStack(null)
                .commit();
    }

    private void setupRecyclerView() {
        // The fragment object, and so this list, outlives its view. Without the clear, returning
        // from the add screen would add the server's addresses a second time, after the old ones.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_addressList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Item clicks are taken and ignored.
        adapter = new AddressBookAdapter(getActivity(), data_list, new AddressBookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AddressDataModel addressDataModel) {

            }
        });

        recyclerView.setAdapter(adapter);

        try {
            call_api_userAddress();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void call_api_userAddress() throws JSONException {

        // Local spinner that hides the field of the same name. Both callbacks capture it to hide
        // it once the request ends.
        final ProgressBar progressBar = v.findViewById(R.id.spin_kit);

        // An empty JSON object is sent as the body through getBody below, even though the method
        // is GET.
        final JSONObject j_obj = new JSONObject();

        final String requestPayloadJson = j_obj.toString();

        String url = "https://www.kash5astore.com/api/userAddress";

        final StringRequest sr = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        Log.d("DEBUGAPI", "userAddress API >>> " + response);

                        String id, country_id, state_id, area_id, country_name, state_name, area_name, block, street, avenue, house, floor, title, is_default, longitude, latitude, landmark;

                        try {
                            JSONObject a_obj = new JSONObject(response);
                            JSONArray a_jArray = a_obj.getJSONArray("data");
                            // An empty "data" array adds no rows and skips the save. The
                            // no-address view is not shown on this path; only the error listener
                            // shows it.
                            if (a_jArray != null && a_jArray.length() > 0) {
                                for (int i = 0; i < a_jArray.length(); i++) {
                                    JSONObject s_obj = a_jArray.getJSONObject(i);

                                    // getString throws when a key is absent. That jumps to the
                                    // outer catch: rows already added stay in the list and the
                                    // save below is skipped.
                                    id = s_obj.getString("id");
                                    country_id = s_obj.getString("country_id");
                                    state_id = s_obj.getString("state_id");
                                    area_id = s_obj.getString("area_id");
                                    country_name = s_obj.getString("country_name");
                                    state_name = s_obj.getString("state_name");
                                    area_name = s_obj.getString("area_name");
                                    block = s_obj.getString("block");
                                    street = s_obj.getString("street");
                                    avenue = s_obj.getString("avenue");
                                    house = s_obj.getString("house");
                                    floor = s_obj.getString("floor");
                                    title = s_obj.getString("title");
                                    is_default = s_obj.getString("is_default");
                                    landmark = s_obj.getString("landmark");
                                    latitude = s_obj.getString("latitude");
                                    longitude = s_obj.getString("longitude");

                                    AddressDataModel data = new AddressDataModel(id, country_id, state_id, area_id, country_name, state_name, area_name, block, street, avenue, house, floor, title, is_default, landmark, latitude, longitude);

                                    data_list.add(data);
                                    // Called once for each address, so the list redraws as each
                                    // one is added and not only once at the end.
                                    adapter.notifyDataSetChanged();

                                }

                                // save addresses
                                try {
                                    // Saves the whole list, replacing the cached file. It runs
                                    // only after every entry parsed.
                                    mSerializer.save(data_list);
                                } catch (Exception e) {
                                    Log.e("Error Saving Notes", "", e);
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
                progressBar.setVisibility(View.GONE);
                // The empty-state views only appear when the server sent an error body that parses
                // as a JSON object. Timeouts or non-JSON errors just hide the spinner and leave a
                // blank list.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String responseBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject err_obj = new JSONObject(responseBody);

                        ll_no_address_view.setVisibility(View.VISIBLE);
                        rl_add_address.setVisibility(View.VISIBLE);

                        // save addresses
                        try {
                            // At this point data_list holds nothing from this request because
                            // setupRecyclerView cleared it. So the cached file is overwritten with
                            // the current, normally empty, list.
                            mSerializer.save(data_list);
                        } catch (Exception e) {
                            Log.e("Error Saving Notes", "", e);
                        }

                    } catch (UnsupportedEncodingException e) {
                        // Couldn't properly decode data to string
                        e.printStackTrace();
                    } catch (JSONException e) {
                        // returned data is not JSONObject?
                        e.printStackTrace();
                    }
                }


            }
        }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Turns the empty-object payload into UTF-8 bytes. The null check and the
                    // encoding fallback return no body rather than failing the request.
                    return requestPayloadJson == null ? null : requestPayloadJson.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestPayloadJson, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + api_token);

                // The language header follows the device locale's display name. If it contains
                // either checked string "ar" is sent, and every other locale falls back to "en".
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

        // Caching is off, so each time the view is created the address list is fetched again from
        // the server.
        sr.setShouldCache(false);
        // The request goes onto the app-wide queue kept by MySingleton. The callbacks run later,
        // after onCreateView has returned.
        MySingleton.getInstance(getActivity()).addToRequestque(sr);
    }
}
