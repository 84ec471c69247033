/*
 * Collects the buyer's contact details and delivery address for the first checkout step, then
 * passes them with the cart totals to CheckoutStepTwo. onCreateView reads the login profile, the
 * cart amounts from the arguments and the last country, state and area choice from
 * SharedPreferences; initViews then fills the form, builds three chained searchable spinners
 * (country, then state, then area) from MainActivity's static lists and maps, and builds a spinner
 * of saved addresses. A map fragment section writes the chosen point into the shared latitude and
 * longitude fields, which go forward with the form. The MapView is created one second after setup,
 * and only with location permission, so every lifecycle forward checks mapView for null first.
 */
package net.brivaria.kash5astore;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckoutStepOne extends Fragment implements OnMapReadyCallback {

    /**
     * Key of the nested bundle that holds the MapView's own state inside the fragment's saved
     * state; setupMapView reads it and onSaveInstanceState writes it.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    String context;
    View v;
    FragmentManager fragmentManager;
    Context ctx;
    String content, title, json_url;
    TextView toolbarTextView, tv_content, tv_lbl_locationmap;
    EditText et_search_address, et_street, et_phone_number, et_avenue, et_block, et_email, et_landmark, et_house_office_bld, et_fullname, et_floor;
    Button btn_continue;
    ProgressDialog pd;
    RelativeLayout rl_country, rl_addressList, rl_last_name;
    SearchableSpinner ss_city, ss_state, ss_country;
    Spinner sp_address;
    ArrayList<String> countryList = new ArrayList<>();
    String country_name = "", country_id = "";
    HashMap<String, String> hashMap_country = new HashMap<>();
    ArrayList<String> cityList = new ArrayList<>();
    String city_name = "", city_id = "";
    HashMap<String, String> hashMap_city = new HashMap<>();
    /**
     * Separator between area, state and country in the saved-address labels; it becomes the Arabic
     * comma when the app language is Arabic.
     */
    String comma = "";
    /**
     * flag_mode 1 means the state and area spinners, when rebuilt, re-select the stored
     * selected_state_name and selected_area_name by their index. is_primary_exist becomes 1 when a
     * saved address is marked default.
     */
    int logged_in_status = 0, flag_mode = 0, is_primary_exist = 0;
    String name = "", email = "", mobile = "", landmark = "";
    /**
     * latitude and longitude stay empty strings until the map sets a point; they are what is sent
     * to the search screen and to the next step.
     */
    String avenue, block, street, house_office_bld, floor, latitude = "", longitude = "";
    /**
     * addressNameList and areaIDList run in parallel: index 0 holds the hint and an empty id, and
     * saved address i sits at index i+1. addressList has no hint, so it is offset by one against
     * them.
     */
    ArrayList<AddressDataModel> addressList = new ArrayList<>();
    ArrayList<String> addressNameList = new ArrayList<>();
    ArrayList<String> areaIDList = new ArrayList<>();
    /**
     * init_map turns to 1 after the first location fix has centred the map, so later fixes no
     * longer move it.
     */
    int init_map = 0, is_delivery_location_saved = 0;
    /**
     * Coordinates of the default saved address, or of the first location fix, used to place the
     * first marker.
     */
    double double_init_lat, double_init_lng;
    GoogleMap map;
    MapView mapView;
    /** Added with each view in onCreateView and removed with it in onDestroyView. */
    FragmentManager.OnBackStackChangedListener backStackListener;
    ImageView iv_cur_loc;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ImageView iv_close, iv_progress, iv_full_screen_img;
    LinearLayout ll_map, ll_root, ll_full_screen;


    /**
     * Cart amounts taken from the arguments and passed on to the next step unchanged.
     */
    String cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal;
    //SELECTED VALUES
    String selected_country_id, selected_state_id, selected_area_id;
    //SELECTED NAMES
    String selected_country_name, selected_state_name, selected_area_name;
    String locationName = "", city_ar, city_en, user_country_name_en, user_country_name_ar, language;
    /**
     * Reads the saved addresses from AddressList.json for the address spinner.
     */
    JSONSerializer mSerializer;

    @Override
    public void onResume() {
        // The MapView is only created by a callback posted with the same one-second delay during
        // view setup. This post is queued after that one, so it normally runs after mapView
        // exists; isAdded keeps it from touching a detached fragment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((CheckoutStepOne.this.isAdded()) && (mapView != null)) {
                    mapView.onResume();
                }
            }
        }, 1000);
        super.onResume();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences and arguments are read before initViews because initViews fills the fields
        // and spinners from them.
        v = inflater.inflate(R.layout.checkout_step_1_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);

        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        // Name, email and mobile are filled only for a logged-in user; otherwise they stay empty
        // strings and their fields are left blank.
        if (logged_in_status == 1) {
            name = sharedPrefs.getString("NAME", "");
            email = sharedPrefs.getString("EMAIL", "");
            mobile = sharedPrefs.getString("MOBILE", "");
        }
        if (getArguments() != null) {
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
        }
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED", 0);
        // The last country, state and area choice, with both ids and names. The names are needed
        // because the spinners find their selection by the name's index in their lists.
        selected_country_id = sharedPrefs.getString("SELECTED_COUNTRY_ID", "");
        selected_state_id = sharedPrefs.getString("SELECTED_STATE_ID", "");
        selected_area_id = sharedPrefs.getString("SELECTED_AREA_ID", "");
        selected_country_name = sharedPrefs.getString("SELECTED_COUNTRY_NAME", "");
        selected_state_name = sharedPrefs.getString("SELECTED_STATE_NAME", "");
        selected_area_name = sharedPrefs.getString("SELECTED_AREA_NAME", "");
        // The editor is created here because the back-stack listener set up in initViews uses it.
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();
        // Must exist before initViews, since setupAddressSpinner loads from it.
        mSerializer = new JSONSerializer("AddressList.json", this.ctx);

        initViews(savedInstanceState);
        // The title lives on the host activity's toolbar, so the cast assumes the host is an
        // AppCompatActivity.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.user_details));
        return v;
    }

    /**
     * Finds the views, fills the form and the spinners, decides whether the map section is shown,
     * and attaches the search, continue and back-stack handlers.
     */
    private void initViews(final Bundle savedInstanceState) {
        btn_continue = v.findViewById(R.id.btn_continue);
        et_avenue = v.findViewById(R.id.et_avenue);
        et_block = v.findViewById(R.id.et_block);
        et_email = v.findViewById(R.id.et_email);
        et_fullname = v.findViewById(R.id.et_fullname);
        et_floor = v.findViewById(R.id.et_floor);
        et_house_office_bld = v.findViewById(R.id.et_house_office_bld);
        et_landmark = v.findViewById(R.id.et_landmark);
        et_phone_number = v.findViewById(R.id.et_phone_number);
        et_street = v.findViewById(R.id.et_street);
        et_search_address = v.findViewById(R.id.et_search_address);
        iv_close = v.findViewById(R.id.iv_close);
        ll_map = v.findViewById(R.id.ll_map);
        ll_root = v.findViewById(R.id.ll_root);
        rl_addressList = v.findViewById(R.id.rl_addressList);
        rl_country = v.findViewById(R.id.rl_country);
        rl_last_name = v.findViewById(R.id.rl_last_name);
        sp_address = v.findViewById(R.id.sp_address);
        ss_city = v.findViewById(R.id.ss_city);
        ss_state = v.findViewById(R.id.ss_state);
        ss_country = v.findViewById(R.id.ss_country);


        tv_lbl_locationmap = v.findViewById(R.id.tv_lbl_locationmap);
        iv_cur_loc = v.findViewById(R.id.iv_cur_loc);

        // Only non-empty profile values are written, so the layout's own hints stay visible
        // otherwise.
        if (!AppHelper.isEmptyString(email)) {
            et_email.setText(email);
        }
        if (!AppHelper.isEmptyString(name)) {
            et_fullname.setText(name);
        }
        if (!AppHelper.isEmptyString(mobile)) {
            et_phone_number.setText(mobile);
        }
        setupCountrySearchableSpinner(ss_country);
        // With both a stored country id and state id, flag_mode is set so the state and area
        // spinners are built at once and re-select the stored names. Without them, they are built
        // only when the user picks a country.
        if (!AppHelper.isEmptyString(selected_country_id) && !AppHelper.isEmptyString(selected_state_id)) {
            flag_mode = 1;

        }
        if (flag_mode == 1) {
            setupStateSearchableSpinner(ss_state, selected_country_id);
            setupCitySearchableSpinner(ss_city, selected_state_id);

        }
        // Must be set before setupAddressSpinner, which joins the labels with it.
        if (AppHelper.isAr(ctx)) {
            comma = "،";

        } else {
            comma = ",";

        }
        setupAddressSpinner();
        // The saved-address row is shown only to a logged-in user who has at least one saved
        // address.
        if (logged_in_status == 1) {
            if (!addressList.isEmpty()) {
                rl_addressList.setVisibility(View.VISIBLE);
            } else {
                rl_addressList.setVisibility(View.GONE);
            }
        } else {
            rl_addressList.setVisibility(View.GONE);
        }
        // Without fine-location permission the map section is hidden and mapView stays null for
        // the whole lifecycle. With it, the map is created one second later, and only if the
        // fragment is still attached.
        if (ActivityCompat.checkSelfPermission(ctx, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CheckoutStepOne.this.isAdded()) {
                        setupMapView(savedInstanceState);
                    }
                }
            }, 1000);
        } else {
            ll_map.setVisibility(View.GONE);
        }

        // Opens the address search with the current coordinates, which may be empty strings. When
        // this fragment is back on top, the back-stack listener picks up any point left in
        // preferences under flag_save.
        et_search_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                bundle.putString("latitude", latitude);
                bundle.putString("longitude", longitude);
                AppHelper.openScreenUp(ctx, new SearchAddressFragment(), bundle);
            }
        });

        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and only the first empty required field is reported.
                // Avenue, floor and landmark are optional.
                if (AppHelper.isEmpty(et_fullname)) {
                    Toast.makeText(ctx, ctx.getString(R.string.fullname_is_required), Toast.LENGTH_SHORT).show();
                    et_fullname.setError(ctx.getString(R.string.please_enter_fullname));
                } else if (AppHelper.isEmpty(et_phone_number)) {
                    Toast.makeText(ctx, ctx.getString(R.string.phone_number_is_required), Toast.LENGTH_SHORT).show();
                    et_phone_number.setError(ctx.getString(R.string.please_enter_phone_number));
                } else if (AppHelper.isEmpty(et_email)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_email.setError(ctx.getString(R.string.please_enter_email));
                } else if (AppHelper.isEmpty(et_block)) {
                    Toast.makeText(ctx, ctx.getString(R.string.block_is_required), Toast.LENGTH_SHORT).show();
                    et_block.setError(ctx.getString(R.string.please_enter_block));
                } else if (AppHelper.isEmpty(et_street)) {
                    Toast.makeText(ctx, ctx.getString(R.string.street_is_required), Toast.LENGTH_SHORT).show();
                    et_street.setError(ctx.getString(R.string.please_enter_street));
                } else if (AppHelper.isEmpty(et_house_office_bld)) {
                    Toast.makeText(ctx, ctx.getString(R.string.house_office_bld_is_required), Toast.LENGTH_SHORT).show();
                    et_house_office_bld.setError(ctx.getString(R.string.please_enter_house_office_bld));
                } else {
                    // The fields are read only after every required one passed, and they overwrite
                    // the profile values loaded earlier.
                    avenue = et_avenue.getText().toString();
                    block = et_block.getText().toString();
                    email = et_email.getText().toString();
                    floor = et_floor.getText().toString();
                    name = et_fullname.getText().toString();
                    house_office_bld = et_house_office_bld.getText().toString();
                    landmark = et_landmark.getText().toString();
                    mobile = et_phone_number.getText().toString();
                    street = et_street.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("email", email);
                    // The ids come from the spinners or a saved address. They stay empty when
                    // nothing was picked and are null when a name has no entry in MainActivity's
                    // id maps.
                    bundle.putString("country", selected_country_id);
                    bundle.putString("state", selected_state_id);
                    bundle.putString("area", selected_area_id);
                    bundle.putString("block", block);
                    bundle.putString("street", street);
                    bundle.putString("avenue", avenue);
                    bundle.putString("floor", floor);
                    bundle.putString("house", house_office_bld);
                    bundle.putString("landmark", landmark);
                    bundle.putString("mobile", mobile);
                    bundle.putString("latitude", latitude);
                    bundle.putString("longitude", longitude);

                    bundle.putString("cart_total", cart_total);
                    bundle.putString("cart_delivery_charges", cart_delivery_charges);
                    bundle.putString("cart_coupon_discount", cart_coupon_discount);
                    bundle.putString("cart_grandtotal", cart_grandtotal);

                    // Pushed onto the back stack, so going back returns to this form.
                    goToScreen(new CheckoutStepTwo(), bundle);
                }
            }
        });

        setupOnBackStackChangedListener();
    }

    /**
     * The listener is called for every back-stack change. It acts only when the stack is not empty
     * and this fragment again fills content_container, then uses a one-time hand-off kept in
     * preferences.
     */
    private void setupOnBackStackChangedListener() {
        getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0 && getFragmentManager().findFragmentById(R.id.content_container) instanceof CheckoutStepOne) {
                    Log.d("DEBUGAPI", "frag instanceof CheckoutStepOne  >>> ");
                    // flag_save 1 means a point is waiting. The map moves to it, then the keys and
                    // the flag are cleared so the same point is not applied again on the next
                    // back-stack change. commit writes synchronously before the listener returns.
                    if (sharedPrefs.getInt("flag_save", 0) == 1) {
                        sharedPrefs.getString("address_en", "");
                        sharedPrefs.getString("address_ar", "");
                        String lat = sharedPrefs.getString("lat", "");
                        String lng = sharedPrefs.getString("lng", "");
                        set_location(Double.valueOf(lat), Double.valueOf(lng), ctx.getString(R.string.my_location));
                        editor.putString("address_en", "");
                        editor.putString("address_ar", "");
                        editor.putString("lat", "");
                        editor.putString("lng", "");
                        editor.putInt("flag_save", 0);
                        editor.commit();
                    }
                }
            }
        });
    }


    /**
     * Replaces whatever fills content_container and records the change on the back stack. The same
     * slide-in and slide-out animations are used for both pushing and popping.
     */
    private void goToScreen(Fragment frag, Bundle bundle) {
        FragmentTransaction ft;
        ft = fragmentManager.beginTransaction();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        int enter = android.R.anim.slide_in_left;
        int exit = android.R.anim.slide_out_right;
        int popEnter = android.R.anim.slide_in_left;
        int popExit = android.R.anim.slide_out_right;
        ft.setCustomAnimations(enter, exit, popEnter, popExit);
        ft.replace(R.id.content_container, frag).addToBackStack(null).commit();
    }

    private void setupCountrySearchableSpinner(final SearchableSpinner spinner) {
        // Index of the stored country name in the shared country list, or -1 when it is absent or
        // empty. The selection is posted so it runs after the adapter below has been attached.
        final int countryIndex = MainActivity.arr_countries_names.indexOf(selected_country_name);
        ss_country.post(new Runnable() {
            @Override
            public void run() {
                ss_country.setSelectionM(countryIndex);
            }
        });
        ArrayAdapter<String> country_adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist, R.id.item, MainActivity.arr_countries_names);

        spinner.setTitle(ctx.getResources().getString(R.string.select_country));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(country_adapter);
        // Picking a country looks up its id by name and rebuilds the state spinner for it. Nothing
        // changes when the name has no id.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selected_country_name = adapterView.getSelectedItem().toString();
                selected_country_id = MainActivity.hashMap_countries_ids.get(selected_country_name);
                if (!AppHelper.isEmptyString(selected_country_id)) {
                    setupStateSearchableSpinner(ss_state, selected_country_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    ArrayList<String> stateList = new ArrayList<>();

    /**
     * Rebuilds the state spinner for one country id. It first clears the selection and the adapter
     * so states of the previous country are not shown while the list is swapped.
     */
    private void setupStateSearchableSpinner(final SearchableSpinner spinner, String selected_id) {
        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [], selected_id = [" + selected_id + "]");
        Log.d("DEBUGAPI", "setupStateSearchableSpinner() called with: spinner = [], selected_id = [" + selected_country_id + "]");
        spinner.setNoItemSelected();
        spinner.setAdapter(null);
        // State names for the country come from MainActivity's per-country map; the stateList
        // field is replaced each time.
        stateList = MainActivity.hashMap_states_names_per_country.get(selected_id);
        // Only in flag_mode is the stored state name re-selected, by its index in the new list.
        // The post lets setAdapter below run first.
        if (flag_mode == 1) {
            final int stateIndex = stateList.indexOf(selected_state_name);
            ss_state.post(new Runnable() {
                @Override
                public void run() {
                    ss_state.setSelectionM(stateIndex);
                }
            });
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist, R.id.item, stateList);
        spinner.setTitle(ctx.getResources().getString(R.string.select_state));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);
        // Picking a state looks up its id and rebuilds the area spinner, so the area list always
        // belongs to the state shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                selected_state_name = adapter.getSelectedItem().toString();
                selected_state_id = MainActivity.hashMap_states_ids.get(selected_state_name);
                if (!AppHelper.isEmptyString(selected_state_id)) {
                    setupCitySearchableSpinner(ss_city, selected_state_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }


    /**
     * Rebuilds the area spinner for one state id, in the same way as the state spinner. It is the
     * last level, so a pick only records the area name and id.
     */
    private void setupCitySearchableSpinner(final SearchableSpinner spinner, String selectedID) {
        spinner.setNoItemSelected();
        spinner.setAdapter(null);

        // The cityList field is replaced with the areas of this state from MainActivity's map.
        cityList = MainActivity.hashMap_areas_names_per_state.get(selectedID);
        if (flag_mode == 1) {
            final int cityIndex = cityList.indexOf(selected_area_name);
            ss_city.post(new Runnable() {
                @Override
                public void run() {
                    ss_city.setSelectionM(cityIndex);
                }
            });

        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlist, R.id.item, cityList);
        spinner.setTitle(ctx.getResources().getString(R.string.select_city));
        spinner.setPositiveButton("Cancel");
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                selected_area_name = adapter.getSelectedItem().toString();
                selected_area_id = MainActivity.hashMap_areas_ids.get(selected_area_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void setupAddressSpinner() {
        // The lists are cleared first because the method rebuilds all three together, which keeps
        // the parallel indexes aligned.
        addressList.clear();
        addressNameList.clear();
        areaIDList.clear();
        final Spinner spinner = sp_address;
        try {
            // On any load failure it goes on with an empty list, so the spinner still shows only
            // the hint.
            addressList = mSerializer.load();
        } catch (Exception e) {
            addressList = new ArrayList<>();
            Log.e("Error loading notes: ", "", e);
        }
        addressNameList.add(ctx.getString(R.string.choose_address));
        areaIDList.add("");
        // Example: two saved addresses with the second marked default give labels [hint, first,
        // second], area ids ["", id1, id2] and primaryIndex 2. With no default, primaryIndex stays
        // 0 and the hint is shown.
        int seq = 0, primaryIndex = 0;
        for (AddressDataModel item : addressList) {
            seq++;
            // Label built as title, " - ", then area, state and country joined by the separator,
            // for example "Home - AreaA,StateB,CountryC".
            String address = item.getTitle() + " - " + item.getArea_name() + comma + item.getState_name() + comma + item.getCountry_name();
            addressNameList.add(address);
            areaIDList.add(item.getArea_id());
            // If several addresses are marked default, the last one wins, for both the coordinates
            // and the selected index.
            if (item.is_default.equalsIgnoreCase("1")) {
                is_primary_exist = 1;
                // These coordinates are kept for onMapReady, which places the first marker on the
                // default address for logged-in users. An address saved without a map point has
                // none.
                if (!AppHelper.isEmptyString(item.latitude) && !AppHelper.isEmptyString(item.longitude)) {
                    double_init_lat = Double.valueOf(item.latitude);
                    double_init_lng = Double.valueOf(item.longitude);
                }
                primaryIndex = seq;
            }
        }
        final int finalPrimaryIndex = primaryIndex;
        // Posted so the selection is applied after the adapter, set further down, is attached.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(finalPrimaryIndex);
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View v, int position, long arg3) {
                // Position 0 is the hint and does nothing. Position p reads areaIDList at p and
                // addressList at p - 1.
                if (position > 0) {
                    spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();

                    selected_area_id = areaIDList.get(position);
                    // flag_mode 1 makes the rebuilt state and area spinners re-select the names of
                    // this address.
                    flag_mode = 1;
                    AddressDataModel model = addressList.get(position - 1);

                    // These locals hide the fields of the same name. The fields are filled from
                    // the form only when Continue is pressed.
                    String avenue = model.getAvenue();
                    String block = model.getBlock();
                    String floor = model.getFloor();
                    String house = model.getHouse();
                    selected_country_name = model.getCountry_name();
                    selected_country_id = model.getCountry_id();
                    selected_state_id = model.getState_id();
                    selected_state_name = model.getState_name();
                    selected_area_name = model.getArea_name();
                    landmark = model.landmark;
                    String street = model.getStreet();

                    et_avenue.setText(avenue);
                    et_block.setText(block);
                    et_floor.setText(floor);
                    et_house_office_bld.setText(house);
                    et_street.setText(street);
                    et_landmark.setText(landmark);

                    // Rebuilt from country down to area, because each level looks up its list by
                    // the id chosen one level above.
                    setupCountrySearchableSpinner(ss_country);

                    setupStateSearchableSpinner(ss_state, selected_country_id);

                    setupCitySearchableSpinner(ss_city, selected_state_id);

                    // Marks the saved coordinates, when the address has them. set_location does
                    // nothing while the map is not ready yet.
                    if (!AppHelper.isEmptyString(model.latitude) && !AppHelper.isEmptyString(model.longitude)) {
                        set_location(Double.valueOf(model.latitude), Double.valueOf(model.longitude), ctx.getString(R.string.my_location));
                    }

                }
            }

            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });


        // The closed view and the drop-down rows both use getCustomView; the hint row can't be
        // chosen.
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, addressNameList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @Override
            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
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

            // Inflates a new row on every call and does not reuse convertView. It returns null for
            // a position past the end of the labels.
            public View getCustomView(final int position, View convertView, ViewGroup parent) {
                if (addressNameList.size() > position) {
                    if (position == 0) {
                        View row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView type = row.findViewById(R.id.title);
                        type.setText(R.string.choose_address);
                        type.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                        ImageView iv_country = row.findViewById(R.id.icon);

                        if (addressNameList.size() > position) {
                            iv_country.setImageResource(R.drawable.ic_address);
                        }
                        return row;
                    } else {
                        View row = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        TextView type = row.findViewById(R.id.title);
                        type.setText(addressNameList.get(position));

                        {
                            ImageView iv_country = row.findViewById(R.id.icon);

                            if (addressNameList.size() > position) {
                                Glide.with(v).load(R.drawable.ic_address).into(iv_country);
                            }
                        }
                        return row;
                    }
                }
                return null;
            }
        });


    }


    private void setupMapView(Bundle savedInstanceState) {
        // Restores the MapView from the nested bundle under MAP_VIEW_BUNDLE_KEY when there is
        // saved state. getMapAsync later calls onMapReady on this fragment.
        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
        }
        mapView = v.findViewById(R.id.mapview);
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The my-location layer is turned on only when fine-location permission is held on Android
        // N and later; below N it is turned on directly.
        this.map = map;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (ActivityCompat.checkSelfPermission(ctx, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                this.map.setMyLocationEnabled(true);

            } else {
                Log.d("DEBUGAPI", "NOT GRANTED!!!!  >>> ");
            }
        } else {
            this.map.setMyLocationEnabled(true);
        }
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        if (this.map != null) {
            // The current-location button marks the device's last known location, if there is one,
            // as the delivery point.
            iv_cur_loc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (map.getMyLocation() != null) {
                        set_location(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude(), ctx.getString(R.string.my_current_location));
                    }
                }
            });

            // A logged-in user with a default saved address starts on that address.
            if (logged_in_status == 1 && is_primary_exist == 1) {
                set_location(double_init_lat, double_init_lng, ctx.getString(R.string.my_location));
            }
            // Otherwise the first location fix centres the map, once only, because init_map is set
            // before centring.
            this.map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (init_map == 0) {
                        if (logged_in_status == 0 || is_primary_exist == 0) {
                            init_map = 1;
                            centreMapOnLocation(location.getLatitude(), location.getLongitude(), ctx.getString(R.string.my_location));
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing until the map is ready. It clears earlier markers, moves the camera to zoom 15,
     * adds one marker, and keeps the point as strings; for example 29.5 and 47.25 become "29.5"
     * and "47.25".
     */
    public void set_location(double latitude, double longitude, String text) {
        if (this.map != null) {
            this.map.clear();
            LatLng latlng = new LatLng(latitude, longitude);
            this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f));
            this.map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(text));
            CheckoutStepOne.this.latitude = String.valueOf(latitude);
            CheckoutStepOne.this.longitude = String.valueOf(longitude);

        }
    }


    /**
     * Like set_location, but it also stores the point as the start coordinates and does not check
     * map for null. Its only caller is the location listener, which exists only after the map is
     * ready.
     */
    public void centreMapOnLocation(double lat, double lng, String text) {
        latitude = String.valueOf(lat);
        longitude = String.valueOf(lng);
        double_init_lat = lat;
        double_init_lng = lng;
        LatLng latlng = new LatLng(lat, lng);
        map.clear();
        map.addMarker(new MarkerOptions().position(latlng).title(text));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));

    }


    //OVERIDDEN METHODS


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The nested bundle is created when it is missing and filled by the MapView when one was
        // created, under the same key that setupMapView reads.
        super.onSaveInstanceState(outState);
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
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        // Like the other lifecycle forwards below, it reaches the MapView only if the map was ever
        // created.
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
        // The keyboard is hidden when the fragment pauses, which includes moving to the next step
        // or the search screen.
        AppHelper.hideKeyboard(getActivity());
        super.onPause();

        if (mapView != null) {
            mapView.onPause();
        }
    }


}
