/*
 * Shows a form for creating or editing a delivery address, with cascading country, state and area
 * pickers and an optional map for picking a location, then posts the result as JSON and opens the
 * address book screen. Arguments set flag_mode (1 means edit) and prefill values; onCreateView
 * reads them, then initViews wires the views, builds the spinners and sets up the map after a
 * delay. Choosing a country rebuilds the state spinner, which in turn rebuilds the city spinner,
 * and each choice stores the id that call_api_newAddress later sends. The latitude and longitude
 * strings are shared by the map callbacks, the hand-off from the search screen through
 * SharedPreferences, and the request body.
 */
package net.brivaria.kash5astore;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that setupMapView can pass this fragment to getMapAsync and
 * receive the map in onMapReady.
 */
public class AddAddressFragment extends Fragment implements OnMapReadyCallback {
    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String api_token, language;
    /**
     * These hold prefill values from the arguments at first, and are overwritten from the edit
     * texts when the form is submitted.
     */
    String first_name, phone_number, title, block, street, avenue, house_office_bld, floor, landmark;
    Button btn_add_address;
    EditText et_title, et_phone_number, et_block, et_street, et_avenue, et_house_office_bld, et_floor, et_landmark,et_search_address;
    CheckBox cb_primary_address;
    /**
     * Sent as the string "1" or "0"; the checkbox listener keeps it in step with the checkbox.
     */
    String is_default = "0";
    LinearLayout ll_map;
    TextView tv_lbl_locationmap;
    ImageView iv_cur_loc;
    /**
     * The plain id and name fields are set only by the spinner listeners and are what gets sent;
     * the selected_* fields come from the edit arguments and are used only to preselect spinner
     * rows.
     */
    String country_name = "", country_id = "", selected_country_id = "", selected_country_name = "";
    String city_name = "", city_id = "", selected_city_id = "", selected_city_name = "";
    String state_name = "", state_id = "", selected_state_id = "", selected_state_name = "";
    ArrayList<String> stateList = new ArrayList<>();
    ArrayList<String> cityList = new ArrayList<>();
    SearchableSpinner ss_country, ss_state, ss_city;
    /**
     * 1 means edit an existing address with the given id; any other value creates a new one.
     */
    int flag_mode = 0;
    String id;

    FragmentManager fragmentManager;
    FragmentManager.OnBackStackChangedListener backStackListener;
    /**
     * The strings are empty until a location is known and are sent as they are; the doubles hold
     * the same point, parsed, for a map that is built or rebuilt.
     */
    String latitude = "", longitude = "";
    double double_init_lat, double_init_lng;
    /**
     * Set to 1 after the first my-location fix centres the map, so later fixes do not move it
     * again.
     */
    int init_map = 0;
    String json_url, content, context;
    MapView mapView;
    ProgressDialog pd;
    GoogleMap map;
    TextView toolbarTextView, tv_content;
    LinearLayout ll_menu_root;
    FrameLayout fl_back,fl_country, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart, fl_add;
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    SweetAlertDialog sweetAlertDialog;

    public AddAddressFragment() {
    }

    @Override
    public void onResume() {
        // MapView.onResume is delayed by the same one second that setupMapView waits in initViews,
        // so mapView may still be null here, hence the null check; isAdded skips the call if the
        // fragment has been detached meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (mapView != null) {
                        mapView.onResume();
                    }
                }
            }
        }, 1000);
        // The toolbar controls live in the hosting activity's layout, not in this fragment's view,
        // so they are looked up through getActivity.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root=getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        toggleToolbarCtrlsVisibility();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.add_address_screen, container, false);
        ctx = getActivity();
        // This preferences file is also where the search screen's picked location is read from in
        // setupOnBackStackChangedListener.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Read once per view creation and sent as the bearer token in getHeaders.
        api_token =sharedPrefs.getString("API_TOKEN", null);


        // Without arguments every field keeps its default and flag_mode stays 0, which means
        // create mode.
        if (getArguments() != null) {
            flag_mode = getArguments().getInt("flag_mode");
            id = getArguments().getString("id");
            title = getArguments().getString("title");
            selected_country_id = getArguments().getString("country_id");
            Log.d("DEBUGAPI", "selected_country_id  >>> " + selected_country_id);
            selected_state_id = getArguments().getString("state_id");
            // The area arguments feed the city fields and the city spinner.
            selected_city_id = getArguments().getString("area_id");
            selected_country_name = getArguments().getString("country_name");
            selected_state_name = getArguments().getString("state_name");
            selected_city_name = getArguments().getString("area_name");
            block = getArguments().getString("block");
            street = getArguments().getString("street");
            avenue = getArguments().getString("avenue");
            house_office_bld = getArguments().getString("house");
            floor = getArguments().getString("floor");
            landmark = getArguments().getString("landmark");

            latitude = getArguments().getString("latitude");
            longitude = getArguments().getString("longitude");

            // The parsed values are used only by onMapReady to place the starting marker; when a
            // string is empty the matching double stays 0.0, and onMapReady tests the strings
            // rather than the doubles.
            if (!AppHelper.isEmptyString(latitude)) {
                double_init_lat = Double.parseDouble(latitude);
            }

            if (!AppHelper.isEmptyString(longitude)) {
                double_init_lng = Double.parseDouble(longitude);
            }

            is_default = getArguments().getString("is_default");
        }

        // initViews relies on v being inflated and on the argument fields and flag_mode already
        // being set, because it prefills from them.
        initViews(savedInstanceState);

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);

        toolbarTextView.setText(ctx.getString(R.string.add_address));

        // In edit mode the toolbar title set just above is replaced.
        if (flag_mode == 1) {
            toolbarTextView.setText(ctx.getString(R.string.edit_address));
        }

        return v;
    }

    /**
     * Hides every toolbar action except back and keeps the menu bar visible.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_country.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
    }

    private void initViews(final Bundle savedInstanceState) {
        btn_add_address = v.findViewById(R.id.btn_add_address);

        if (flag_mode == 1) {
            btn_add_address.setText(ctx.getString(R.string.edit_address));
        }

        ll_map = v.findViewById(R.id.ll_map);
        et_avenue = v.findViewById(R.id.et_avenue);
        et_block = v.findViewById(R.id.et_block);
        et_title = v.findViewById(R.id.et_title);
        et_floor = v.findViewById(R.id.et_floor);
        et_house_office_bld = v.findViewById(R.id.et_house_office_bld);
        et_landmark = v.findViewById(R.id.et_landmark);
        et_phone_number = v.findViewById(R.id.et_phone_number);
        et_street = v.findViewById(R.id.et_street);

        et_search_address = v.findViewById(R.id.et_search_address);
        ss_country = v.findViewById(R.id.ss_country);
        ss_state = v.findViewById(R.id.ss_state);
        ss_city = v.findViewById(R.id.ss_city);
        tv_lbl_locationmap = v.findViewById(R.id.tv_lbl_locationmap);
        iv_cur_loc = v.findViewById(R.id.iv_cur_loc);
        cb_primary_address = v.findViewById(R.id.cb_primary_address);

        // Only non-empty values are written, so empty fields keep their layout hints.
        if (!AppHelper.isEmptyString(avenue))
            et_avenue.setText(avenue);

        if (!AppHelper.isEmptyString(block))
            et_block.setText(block);

        if (!AppHelper.isEmptyString(floor))
            et_floor.setText(floor);

        if (!AppHelper.isEmptyString(house_office_bld))
            et_house_office_bld.setText(house_office_bld);

        if (!AppHelper.isEmptyString(street))
            et_street.setText(street);

        if (!AppHelper.isEmptyString(title))
            et_title.setText(title);

        if (!AppHelper.isEmptyString(landmark))
            et_landmark.setText(landmark);

        // The country spinner is always built; in edit mode the state and city spinners are also
        // built right away from the argument ids, so their preselection does not wait for a
        // country event.
        setupCountrySearchableSpinner(ss_country);

        if (flag_mode == 1) {
            setupStateSearchableSpinner(ss_state, selected_country_id);
            setupCitySearchableSpinner(ss_city, selected_state_id);
        }

        // The map is set up only when fine location is granted, because onMapReady turns on the
        // my-location layer; otherwise the whole map section is hidden and no map callbacks run.
        if (ActivityCompat.checkSelfPermission(ctx,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
            // A one-second delay before building the map; isAdded is checked again because the
            // fragment may have been removed by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        setupMapView(savedInstanceState);
                    }
                }
            }, 1000);
        } else {
            ll_map.setVisibility(View.GONE);
        }

        // Opens the search screen with the current coordinates; the location picked there comes
        // back through SharedPreferences and is applied by the back-stack listener.
        et_search_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                AppHelper.openScreenUp(ctx,new SearchAddressFragment(),bundle);
            }
        });

        // Edit mode may pass "1", which checks the box before its listener is attached, so
        // is_default keeps the argument value.
        if (is_default.equalsIgnoreCase("1"))
            cb_primary_address.setChecked(true);

        cb_primary_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    is_default = "1";
                else
                    is_default = "0";
            }
        });

        iv_cur_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the map's current my-location fix, and set_location moves the marker and
                // stores the coordinates; before the map or a fix exists the tap does nothing.
                if (map != null && map.getMyLocation() != null)
                    set_location(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude(), ctx.getString(R.string.my_current_location));
            }
        });

        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A JSONException while building the body is only printed, and no request is
                    // sent.
                    call_api_newAddress();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Registered on each initViews call and removed in onDestroyView, so each view has one
        // listener on the fragment manager.
        setupOnBackStackChangedListener();
    }

    private void setupOnBackStackChangedListener() {
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                //get the current fragment
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {

                    // The check runs only when this fragment is again the one shown in
                    // content_container, which is when the user has come back from the search
                    // screen.
                    Fragment frag = getFragmentManager().findFragmentById(R.id.content_container);

                    if (frag instanceof AddAddressFragment) {
                        Log.d("DEBUGAPI", "frag instanceof CheckoutStepOne  >>> ");
                        // flag_save equal to 1 marks a pending picked location; it is applied
                        // once, then the keys are blanked and the flag reset so later back-stack
                        // changes do not apply it again.
                        if (sharedPrefs.getInt("flag_save", 0) == 1) {
                            // Load the location picked on the search screen
                            String address_en = sharedPrefs.getString("address_en", "");
                            String address_ar = sharedPrefs.getString("address_ar", "");
                            String lat = sharedPrefs.getString("lat", "");
                            String lng = sharedPrefs.getString("lng", "");
                            set_location(Double.valueOf(lat), Double.valueOf(lng), ctx.getString(R.string.my_location));

                            // commit writes synchronously, so the cleared flag is visible to the
                            // next back-stack event.
                            editor.putString("address_en", "");
                            editor.putString("address_ar", "");
                            editor.putString("lat", "");
                            editor.putString("lng", "");
                            editor.putInt("flag_save", 0);
                            editor.commit();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the content_container screen with slide animations and adds the change to the back
     * stack; arguments are attached only when a bundle is given.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }


    /**
     * Copies the current edit texts into the fields, shows a loading dialog, builds the JSON body
     * and posts it with Volley; both the success and the error listener dismiss the dialog.
     */
    private void call_api_newAddress() throws JSONException {
        AppHelper.hideKeyboard(getActivity());

        title = et_title.getText().toString();
        avenue = et_avenue.getText().toString();
        block = et_block.getText().toString();
        floor = et_floor.getText().toString();
        house_office_bld = et_house_office_bld.getText().toString();
        landmark = et_landmark.getText().toString();
        street = et_street.getText().toString();

        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        // url
        String url = "";

        // json object
        JSONObject jsonBody = new JSONObject();

        // Edit mode posts to the edit endpoint and adds the address id; create mode posts to the
        // new-address endpoint without an id.
        if (flag_mode == 1) {
            url = "https://www.shop.example/api/editAddress";
            jsonBody.put("id", id);
        } else {
            url = "https://www.shop.example/api/newAddress";
        }

        //Put the json value
        jsonBody.put("title", title);
        // The ids are those last set by the spinner listeners, and stay empty strings until a
        // selection event has fired.
        jsonBody.put("country", country_id);
        jsonBody.put("state", state_id);
        jsonBody.put("area", city_id);
        jsonBody.put("block", block);
        jsonBody.put("street", street);
        jsonBody.put("avenue", avenue);
        jsonBody.put("house", house_office_bld);
        jsonBody.put("floor", floor);
        jsonBody.put("landmark", landmark);
        // Coordinates go as strings and may be empty if no location was ever set.
        jsonBody.put("latitude", latitude);
        jsonBody.put("longitude", longitude);
        jsonBody.put("is_default", is_default);

        Log.d("DEBUGAPI", "-------------- >>> ");
        Log.d("DEBUGAPI", "json_url  >>> " + url);
        Log.d("DEBUGAPI", "title  >>> " + title);
        Log.d("DEBUGAPI", "country  >>> " + country_id);
        Log.d("DEBUGAPI", "state  >>> " + state_id);
        Log.d("DEBUGAPI", "area  >>> " + city_id);
        Log.d("DEBUGAPI", "block  >>> " + block);
        Log.d("DEBUGAPI", "street  >>> " + street);
        Log.d("DEBUGAPI", "avenue  >>> " + avenue);
        Log.d("DEBUGAPI", "house  >>> " + house_office_bld);
        Log.d("DEBUGAPI", "floor  >>> " + floor);
        Log.d("DEBUGAPI", "landmark  >>> " + landmark);
        Log.d("DEBUGAPI", "latitude  >>> " + latitude);
        Log.d("DEBUGAPI", "longitude  >>> " + longitude);
        Log.d("DEBUGAPI", " is_default >>> " + is_default);

        // Made final so the anonymous getBody override can capture it.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (flag_mode == 1) {
                    Log.d("DEBUGAPI", "editAddress API >>> " + response);
                } else {
                    Log.d("DEBUGAPI", "newAddress API >>> " + response);
                }

                sweetAlertDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An alert is shown only when data is a message string; the screen moves to
                    // the address book either way.
                    if (jsonObject.get("data") instanceof String) {
                        String msg = (String) jsonObject.get("data");
                        AppHelper.showSuccessAlertDialog(ctx, msg);
                    }

                    // Any response that parses as a JSON object leads to the address book; if
                    // parsing fails the user stays on the form with the dialog closed.
                    goToScreen(new AddressBookFragment(), null);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());

                sweetAlertDialog.dismiss();

                // The error body is read as UTF-8 JSON and its data string is shown; without a
                // body, or with a body that does not parse, only the log line is written.
                if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        String jsonBody = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonObject = new JSONObject(jsonBody);
                        String err_msg = jsonObject.getString("data");
                        AppHelper.showErrorAlertDialog(ctx, err_msg);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
            }

        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes, which matches getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Authorization", "Bearer " + api_token);

                // The locale's display name is tested for "Arabic" in English or in Arabic, for
                // example "Arabic (Egypt)" gives the header ar; any other locale gives en.
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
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
        // Caching is off so every submit reaches the server.
        stringRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }


    private void setupCountrySearchableSpinner(SearchableSpinner spinner) {

        if (flag_mode == 1) {
            // indexOf gives -1 when the argument name is not in the list; the selection is posted
            // so it runs after the adapter below has been set, because this method finishes first
            // on the same thread.
            final int i = MainActivity.arr_countries_names.indexOf(selected_country_name);
            Log.d("DEBUGAPI", "index of country i  >>> " + i);

            ss_country.post(new Runnable() {
                @Override
                public void run() {
                    ss_country.setSelectionM(i);
                }
            });
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.spinnerlist, R.id.item,
                MainActivity.arr_countries_names);

        spinner.setTitle(ctx.getResources().getString(R.string.select_country));
        // The dialog's positive button is labelled "Cancel".
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The chosen name is mapped to its id through the global map, and the state
                // spinner is rebuilt for it; a missing or empty id leaves the state spinner as it
                // was.
                country_name = parent.getSelectedItem().toString();
                country_id = MainActivity.hashMap_countries_ids.get(country_name);

                if (!AppHelper.isEmptyString(country_id)) {
                    setupStateSearchableSpinner(ss_state, country_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void setupStateSearchableSpinner(SearchableSpinner spinner, String selected_id) {
        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [" + "" + "], selected_id = [" + selected_id + "]");

        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [" + "" + "], selected_id = [" + selected_country_id + "]");


        // Clearing the selection and the adapter first keeps the states of the previous country
        // from showing while the new list is set.
        spinner.setNoItemSelected();

        //----FOR RESETTING PURPOSE
        spinner.setAdapter(null);

        // The state names for the given country id are stored in stateList and also used as the
        // adapter data.
        stateList = MainActivity.hashMap_states_names_per_country.get(selected_id);


        if (flag_mode == 1) {
            // flag_mode stays 1, so every rebuild tries the argument state name again, even after
            // the user changes country; indexOf gives -1 when the new list lacks that name.
            final int i = stateList.indexOf(selected_state_name);
            Log.d("DEBUGAPI", "index of state i  >>> " + i);
            Log.d("DEBUGAPI", "stateList  >>> " + Arrays.asList(stateList));

            ss_state.post(new Runnable() {
                @Override
                public void run() {
                    ss_state.setSelectionM(i);
                }
            });
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.spinnerlist, R.id.item,
                stateList);

        spinner.setTitle(ctx.getResources().getString(R.string.select_state));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                state_name = parent.getSelectedItem().toString();
                // The id is looked up by name alone in one global map, whatever country is
                // selected.
                state_id = MainActivity.hashMap_states_ids.get(state_name);

                Log.d("DEBUGAPI", "state_name  >>> " + state_name);
                Log.d("DEBUGAPI", "state_id  >>> " + state_id);

                if (!AppHelper.isEmptyString(state_id)) {
                    setupCitySearchableSpinner(ss_city, state_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    private void setupCitySearchableSpinner(SearchableSpinner spinner, String selected_id) {

        // Same reset as for states, so cities of a previous state are dropped before the new list
        // is set.
        spinner.setNoItemSelected();

        //----FOR RESETTING PURPOSE
        spinner.setAdapter(null);

        // The area names for the given state id become the adapter data.
        cityList = MainActivity.hashMap_areas_names_per_state.get(selected_id);


        if (flag_mode == 1) {
            final int i = cityList.indexOf(selected_city_name);

            Log.d("DEBUGAPI", "city_name  >>> " + selected_city_name);
            Log.d("DEBUGAPI", "index of city i  >>> " + i);

            ss_city.post(new Runnable() {
                @Override
                public void run() {
                    ss_city.setSelectionM(i);
                }
            });
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.spinnerlist, R.id.item,
                cityList);

        spinner.setTitle(ctx.getResources().getString(R.string.select_city));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                city_name = parent.getSelectedItem().toString();
                // The last step of the chain: the city id is stored for the request and nothing
                // further is rebuilt.
                city_id = MainActivity.hashMap_areas_ids.get(city_name);
                Log.d("DEBUGAPI", "city_name  >>> " + city_name);
                Log.d("DEBUGAPI", "city_id  >>> " + city_id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Restores the map view state saved under MAP_VIEW_BUNDLE_KEY; onCreate must run before
     * getMapAsync.
     */
    private void setupMapView(final Bundle savedInstanceState) {
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }

        mapView = v.findViewById(R.id.mapview);

        mapView.onCreate(mapViewBundle);

        mapView.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // Enabling the my-location layer depends on the permission that initViews checked before
        // calling setupMapView.
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        if (googleMap != null) {

            // Places the starting marker at the argument coordinates, which also writes them back
            // into the strings.
            if (!AppHelper.isEmptyString(latitude) && !AppHelper.isEmptyString(longitude)) {
                set_location(double_init_lat, double_init_lng, ctx.getString(R.string.my_location));
            }

            googleMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    // Example: in create mode the first fix centres the map once; in edit mode
                    // with stored coordinates it never recentres, so the saved spot stays; in edit
                    // mode with empty coordinates the first fix is used.
                    if (init_map == 0 && (flag_mode == 0 || (AppHelper.isEmptyString(latitude) && AppHelper.isEmptyString(longitude)))) {
                        init_map = 1;
                        centreMapOnLocation(location.getLatitude(), location.getLongitude(), ctx.getString(R.string.my_location));
                    }
                }
            });
        }
    }


    /**
     * Stores the coordinates that the form sends, and the doubles a rebuilt map starts from; when
     * the map is ready it also replaces all markers and zooms to level 15.
     */
    public void set_location(double latitude, double longitude, String marker_title) {

        if (map != null) {
            map.clear();
            LatLng pos = new LatLng(latitude, longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
            map.addMarker(new MarkerOptions().position(pos).title(marker_title));
        }
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
        this.double_init_lat = latitude;
        this.double_init_lng = longitude;
    }

    /**
     * Also overwrites the starting doubles; it has no null check on the map and is called only
     * from the map's own listener.
     */
    public void centreMapOnLocation(double latitude, double longitude, String marker_title) {
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);

        Log.d("DEBUGAPI", "latitude in init  >>> " + this.latitude);
        Log.d("DEBUGAPI", "longitude in init  >>> " + this.longitude);

        this.double_init_lat = latitude;
        this.double_init_lng = longitude;

        LatLng pos = new LatLng(latitude, longitude);

        map.clear();
        map.addMarker(new MarkerOptions().position(pos).title(marker_title));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map bundle is created under the key if it is missing, so setupMapView finds it on
        // recreation.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }

        if (mapView != null) {
            mapView.onSaveInstanceState(mapViewBundle);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        // Lifecycle calls are forwarded to MapView only when it has been created, since it is
        // built after a delay and only with permission.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        // Hides the keyboard before the screen is left.
        AppHelper.hideKeyboard(getActivity());
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }
}
