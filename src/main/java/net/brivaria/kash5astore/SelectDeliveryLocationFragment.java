/*
 * Lets the user pick a delivery country, then a state, then an area from three autocomplete
 * fields, and stores the choice in shared preferences. On first use it walks the location tree
 * over the network: one request for the top level, then one request per returned item for the next
 * level. The results fill static name lists and name-to-id maps held on MainActivity, and later
 * instances reuse them instead of fetching again. Each pick looks up its id by display name and
 * loads that item's children into the next field. Save writes the ids and names and moves to Home;
 * Skip moves to Home without writing.
 */
package net.brivaria.kash5astore;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeliveryLocationFragment extends Fragment {

    /**
     * Host activity, captured in onCreateView; the keyboard listener checks it for null before
     * touching views.
     */
    Context ctx;

    String language, title, content, context, json_url;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ProgressDialog pd;

    View rootView;

    FragmentManager fragmentManager;

    TextView toolbarTextView, tv_content;

    FrameLayout fl_content_container, fl_back, fl_country, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart, fl_add;
    LinearLayout ll_menu_root, ll_skip, ll_save, ll_space;

    ScrollView sv_root;

    AppCompatAutoCompleteTextView actv_country, actv_state, actv_area;

    /**
     * Latest ids and names picked in the three fields; each stays null until an item is chosen
     * from the matching dropdown, a new pick above it clears it again, and Save writes them as
     * they are.
     */
    String selected_country_id;
    String selected_state_id;
    String selected_area_id;
    String selected_country_name;
    String selected_state_name;
    String selected_area_name;

    /**
     * Child names currently loaded into the state and area dropdowns, rebuilt on every pick of
     * their parent.
     */
    String[] arr_state_names;
    String[] arr_area_names;

    public SelectDeliveryLocationFragment() {
    }

    /**
     * When the fragment becomes visible while already resumed, this reruns onResume so the shared
     * toolbar is set up for this screen.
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
        // Fragments can be resumed while not visible to the user; returning here keeps a hidden
        // one from rearranging the activity's toolbar.
        if (!this.getUserVisibleHint()) {
            return;
        }

        // Toolbar controls live in the activity layout, not in rootView, so they are looked up on
        // the activity each time.
        fl_content_container = getActivity().findViewById(R.id.content_container);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.select_delivery_location_screen, container, false);
        // ctx must be set before initViews, which may queue a request through it and builds the
        // adapters with it.
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        initViews();
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.select_delivery_location));

        return rootView;
    }

    /**
     * Leaves only Back visible in the toolbar and, through hideAppBar, zeroes the content
     * container's margins.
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

        hideAppBar();
    }

    private void initViews() {

        sv_root = rootView.findViewById(R.id.sv_root);
        ll_space = rootView.findViewById(R.id.ll_space);
        ll_save = rootView.findViewById(R.id.ll_save);
        ll_skip = rootView.findViewById(R.id.ll_skip);

        // The static country list is filled only by call_api_getCSA, so an empty list means the
        // tree has not been fetched in this process; in that case the fields are set up by the
        // response handler rather than here.
        if (MainActivity.arr_countries_names.size() == 0) {
            try {
                // Parent id 0 with flag c requests the top-level items, which the response handler
                // stores as countries.
                call_api_getCSA("0", "c");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }else{
            setupAutoCompleteFields();
        }

        ll_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToScreen(new Home(), null);
            }
        });

        ll_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All six values are written even if some were never picked; putString with a null
                // value removes that key, so an earlier saved choice is cleared.
                editor.putString("SELECTED_COUNTRY_ID", selected_country_id);
                editor.putString("SELECTED_STATE_ID", selected_state_id);
                editor.putString("SELECTED_AREA_ID", selected_area_id);

                editor.putString("SELECTED_COUNTRY_NAME", selected_country_name);
                editor.putString("SELECTED_STATE_NAME", selected_state_name);
                editor.putString("SELECTED_AREA_NAME", selected_area_name);

                // Skip leaves this flag untouched; only Save sets it to 1.
                editor.putInt("IS_DELIVERY_LOCATION_SAVED", 1);
                // commit writes synchronously, so the values are stored before the transaction to
                // Home runs.
                editor.commit();

                goToScreen(new Home(), null);
            }
        });


        // show the spacer and keep the area field in view while the soft keyboard is open
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override

            public void onGlobalLayout() {
                // The visible frame excludes the part of the window covered by the soft keyboard,
                // so the root height minus the frame's bottom edge gives the covered height.
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);

                int screenHeight = rootView.getRootView().getHeight();

                double keypadHeight = screenHeight - r.bottom;
                // The threshold is 15% of the root height. On a 2000 px root it is
                // 300: a visible bottom of 1200 gives 800 > 300 and counts as keyboard open, while
                // 1950 gives 50 and counts as closed.
                double keypadThreshold = screenHeight * 0.15;

                if (keypadHeight > keypadThreshold) {
                    if (ctx != null) {
                        ll_space.setVisibility(View.VISIBLE);

                        // This runs on every layout pass while the keyboard is open, keeping the
                        // area field scrolled into view.
                        AppHelper.focusOnView(sv_root, actv_area);
                    }
                } else {
                    if (ctx != null) {
                        ll_space.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void hideAppBar() {
        setMargins(fl_content_container, 0, 0, 0, 0);
    }

    /**
     * Does nothing when the view's layout params carry no margins; requestLayout applies the new
     * margins on the next layout pass.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Replaces whatever content_container holds and adds the transaction to the back stack, so
     * Back returns here; the same slide animations are used for entering, exiting and popping.
     */
    private void goToScreen(Fragment frag, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (bundle != null)
            frag.setArguments(bundle);

        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        ft.replace(R.id.content_container, frag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Loads one level of the location tree below pid and requests the children of every returned
     * item, recursing down to the area level. Trace: (0, c) gives _flag s and stores countries;
     * each country id is then requested with s, which gives _flag a and stores states; each state
     * id is requested with a, which gives an empty _flag, stores areas and calls
     * setupAutoCompleteFields after each area row. Requests are asynchronous, so branches can
     * finish in any order.
     */
    private void call_api_getCSA(String pid, String flag) throws JSONException {
        String url = "https://www.shop-api.example/api/getCSA?parent_id=" + pid;

        // level of the children that the next request will load
        String next_flag = "";
        // Any flag other than c or s, including a, leaves next_flag empty; that marks the response as the
        // area level and ends the recursion.
        if (flag.equalsIgnoreCase("c"))
            next_flag = "s";
        else if (flag.equalsIgnoreCase("s"))
            next_flag = "a";

        // next_flag is reassigned above and so cannot be captured by the listener; _flag is a
        // single-assignment copy that can.
        String _flag = next_flag;

        JSONObject jsonBody = new JSONObject();

        // The body is the serialized empty JSONObject, supplied through getBody below.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);

                            // Rows are read from the first element of the data array; a missing
                            // key or a non-array element throws JSONException before anything is
                            // stored, and the catch below only logs it.
                            JSONArray data_arr = jo.getJSONArray("data");

                            JSONArray data_zero_arr = data_arr.getJSONArray(0);
                            if (data_zero_arr != null && data_zero_arr.length() > 0) {
                                // There is one list per response. It is put again under each row's
                                // parent_id, so that map entry points at this same list and sees
                                // every name added later in the loop.
                                ArrayList<String> tmp_arr_sub_names = new ArrayList<>();
                                for (int j = 0; j < data_zero_arr.length(); j++) {
                                    JSONObject tmp_joo = data_zero_arr.getJSONObject(j);

                                    // Every row must carry each of these keys; a missing one
                                    // throws and stops the rest of this response, while rows
                                    // already handled stay stored.
                                    String csa_id = tmp_joo.getString("id");
                                    String csa_name_en = tmp_joo.getString("name_en");
                                    String csa_name_ar = tmp_joo.getString("name_ar");
                                    String csa_image = tmp_joo.getString("image");
                                    String csa_is_active = tmp_joo.getString("is_active");
                                    String csa_display_order = tmp_joo.getString("display_order");
                                    String csa_is_state = tmp_joo.getString("is_state");
                                    String csa_parent_id = tmp_joo.getString("parent_id");
                                    String csa_delivery_fee = tmp_joo.getString("delivery_fee");
                                    String csa_created_at = tmp_joo.getString("created_at");
                                    String csa_updated_at = tmp_joo.getString("updated_at");

                                    if (_flag.equalsIgnoreCase("s")){     // countries
                                        // Arabic names are used when the current locale's display
                                        // name reads Arabic, in either English or Arabic wording;
                                        // otherwise English names are used. The maps therefore
                                        // hold names in the language that was active at fetch
                                        // time.
                                        if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                            // The name-to-id maps are keyed by display name, so
                                            // two items sharing a name resolve to the id stored
                                            // last.
                                            MainActivity.arr_countries_names.add(csa_name_ar);

                                            // map (country, id):
                                            MainActivity.hashMap_countries_ids.put(csa_name_ar, csa_id);
                                        } else {
                                            MainActivity.arr_countries_names.add(csa_name_en);

                                            // map (country, id):
                                            MainActivity.hashMap_countries_ids.put(csa_name_en, csa_id);
                                        }
                                    } else if (_flag.equalsIgnoreCase("a")) {    // states
                                        if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                            tmp_arr_sub_names.add(csa_name_ar);

                                            // Keyed by parent_id, which setupAutoCompleteFields
                                            // matches against the selected country id.
                                            MainActivity.hashMap_states_names_per_country.put(csa_parent_id, tmp_arr_sub_names);

                                            // map (state, id):
                                            MainActivity.hashMap_states_ids.put(csa_name_ar, csa_id);
                                        } else {
                                            tmp_arr_sub_names.add(csa_name_en);

                                            MainActivity.hashMap_states_names_per_country.put(csa_parent_id, tmp_arr_sub_names);

                                            // map (state, id):
                                            MainActivity.hashMap_states_ids.put(csa_name_en, csa_id);
                                        }
                                    } else {     // areas
                                        if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                                            tmp_arr_sub_names.add(csa_name_ar);

                                            // Keyed by parent_id, which setupAutoCompleteFields
                                            // matches against the selected state id.
                                            MainActivity.hashMap_areas_names_per_state.put(csa_parent_id, tmp_arr_sub_names);

                                            // map (area, id):
                                            MainActivity.hashMap_areas_ids.put(csa_name_ar, csa_id);
                                        } else {
                                            tmp_arr_sub_names.add(csa_name_en);

                                            MainActivity.hashMap_areas_names_per_state.put(csa_parent_id, tmp_arr_sub_names);

                                            // map (area, id):
                                            MainActivity.hashMap_areas_ids.put(csa_name_en, csa_id);
                                        }
                                    }

                                    // A non-empty _flag means a deeper level exists; this row's id
                                    // becomes the parent of the next request.
                                    if (!AppHelper.isEmptyString(_flag)) {
                                        call_api_getCSA(csa_id, _flag);
                                    } else {

                                        // Reached only at the area level, once per area row, and
                                        // each call rebuilds the adapters from the current maps.
                                        setupAutoCompleteFields();

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the maps get no entries for the branch
                        // that failed.
                        Log.e("VOLLEY", error.toString());
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String str = new String(error.networkResponse.data, "UTF-8");
                                new JSONObject(str);
                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the content type declared below.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Caching is off, so each request goes to the network instead of returning a stored
        // response.
        stringRequest.setShouldCache(false);

        // Volley delivers the listeners on the main thread after this method returns.
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }

    /**
     * Builds the country adapter from the static list and wires the three fields so that each pick
     * loads the next field's adapter from the per-parent maps.
     */
    private void setupAutoCompleteFields() {
        Log.d("DEBUGAPI", "setupAutoCompleteFields() called");

        // toArray fills and returns the given array when it is already the right size.
        String[] countries_names_arr = new String[MainActivity.arr_countries_names.size()];
        countries_names_arr = MainActivity.arr_countries_names.toArray(countries_names_arr);

        ArrayAdapter adp = new ArrayAdapter (ctx, android.R.layout.simple_list_item_1, countries_names_arr);

        actv_country = rootView.findViewById(R.id.actv_country);
        actv_state = rootView.findViewById(R.id.actv_state);
        actv_area = rootView.findViewById(R.id.actv_area);

        actv_country.setAdapter(adp);

        // A threshold of 1 starts filtering suggestions from the first typed character.
        actv_country.setThreshold(1);
        actv_state.setThreshold(1);
        actv_area.setThreshold(1);

        // The item text is the display name. The id comes from the name-to-id map, then the child
        // names from the per-country map; a country whose states have not loaded, or that has
        // none, offers no states. The earlier state and area picks are dropped.
        actv_country.setOnItemClickListener((parent, view, position, id) -> {
            selected_country_name = String.valueOf(parent.getItemAtPosition(position));

            // map (country, id):
            selected_country_id = MainActivity.hashMap_countries_ids.get(selected_country_name);
            selected_state_id = selected_state_name = selected_area_id = selected_area_name = null;

            ArrayList<String> states_per_country_arr = MainActivity.hashMap_states_names_per_country.get(selected_country_id);
            if (states_per_country_arr == null) states_per_country_arr = new ArrayList<>();
            arr_state_names = new String[states_per_country_arr.size()];
            arr_state_names = states_per_country_arr.toArray(arr_state_names);

            ArrayAdapter<String> adp_state = new ArrayAdapter (ctx, android.R.layout.simple_list_item_1, arr_state_names);
            actv_state.setAdapter(adp_state);

            // Focus moves to the state field, and old state and area text is cleared so that no
            // earlier pick stays on screen after the country changes.
            actv_state.requestFocus();
            actv_state.setText("");
            actv_area.setText("");

            Log.d("DEBUGAPI", "selected_country_id  >>> " + selected_country_id);
        });

        // Same steps one level down: the state name gives its id, and that id selects the list of
        // area names. Only the area text and pick are cleared.
        actv_state.setOnItemClickListener((parent, view, position, id) -> {
            selected_state_name = String.valueOf(parent.getItemAtPosition(position));

            // map (state, id):
            selected_state_id = MainActivity.hashMap_states_ids.get(selected_state_name);
            selected_area_id = selected_area_name = null;

            ArrayList<String> areas_per_state_arr = MainActivity.hashMap_areas_names_per_state.get(selected_state_id);
            if (areas_per_state_arr == null) areas_per_state_arr = new ArrayList<>();
            arr_area_names = new String[areas_per_state_arr.size()];
            arr_area_names = areas_per_state_arr.toArray(arr_area_names);

            ArrayAdapter adp_area = new ArrayAdapter (ctx, android.R.layout.simple_list_item_1, arr_area_names);
            actv_area.setAdapter(adp_area);
            actv_area.requestFocus();
            actv_area.setText("");

            Log.d("DEBUGAPI", "selected_state_id  >>> " + selected_state_id);
        });

        actv_area.setOnItemClickListener((parent, view, position, id) -> {
            selected_area_name = String.valueOf(parent.getItemAtPosition(position));

            // map (area, id):
            selected_area_id = MainActivity.hashMap_areas_ids.get(selected_area_name);

            // Area is the last level, so the keyboard is dismissed once it is picked.
            AppHelper.hideKeyboard(getActivity());

            Log.d("DEBUGAPI", "selected_area_id  >>> " + selected_area_id);
        });

        // Opens the full list on any touch, even with no text typed; returning false lets the
        // field still handle the touch itself, for example to place the cursor.
        actv_country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                actv_country.showDropDown();
                actv_country.requestFocus();

                return false;
            }
        });

        // Same touch handling; no state adapter is set until a country has been picked.
        actv_state.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                actv_state.showDropDown();
                actv_state.requestFocus();

                return false;
            }
        });

        // Same touch handling; the area adapter is set only after a state pick.
        actv_area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                actv_area.showDropDown();
                actv_area.requestFocus();

                return false;
            }
        });

    }
}
