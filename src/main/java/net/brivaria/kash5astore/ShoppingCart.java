/*
 * Shows the shopping cart screen. It lists the cart's lines from the server and lets the user
 * change quantities, remove lines, apply a coupon and pick a delivery area or saved address, then
 * sends the user on to checkout or to sign-in. State is shared through fields and through one
 * SharedPreferences editor: the stored item count sizes the first layout pass, the stored area and
 * coupon go with every totals request, and each server reply writes the count back. Cards are
 * first inflated as empty placeholders, then filled in place at the same indexes by
 * call_api_getTempOrders(0). Quantity changes, coupons and address or area choices all end in
 * call_api_getTempOrders(1), which only refreshes the totals.
 */
package net.brivaria.kash5astore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is shared between lifecycle callbacks, view listeners and Volley callbacks.
 * Volley delivers its responses on the main thread, so all of them read and write the same values
 * without extra locking.
 */
public class ShoppingCart extends Fragment {

    View rootView;
    FrameLayout fl_back,fl_share,fl_drawer,fl_shoppingcart,fl_country,fl_filter,fl_search;
    LinearLayout ll_root,ll_shoppingcart_container,ll_no_items_view,ll_quantity,ll_selected_delivery_location,ll_actv_container;
    LinearLayout ll_menu_root,ll_space;

    ScrollView sv_root;
    Spinner sp_address;
    RelativeLayout rl_addressList;
    AppCompatAutoCompleteTextView actv_country,actv_state,actv_area;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    Context ctx;
    TextView toolbarTextView,tv_delivery_val,tv_grandtotal_val,tv_total_val,tv_selected_delivery_location,tv_discount_val,tv_content;
    CheckBox cb_select_other_location;
    String json_url,context,title,content,language,selected_state_name,address_name="";
    Button btn_next,btn_apply;
    EditText et_promo_code;
    /**
     * logged_in_status is 1 for a signed-in user. is_delivery_location_saved chooses the one-line
     * saved-location summary when it is 1 and the country/state/area fields when it is 0. Both are
     * read from preferences in onCreateView.
     */
    int logged_in_status=0,is_delivery_location_saved=0;
    /**
     * selected_area_id is sent with every totals request when it is non-empty, so changing it
     * through the spinner or the area field changes the delivery charge. items_in_cart is kept as
     * a decimal string and is parsed wherever a count is needed.
     */
    String selected_country_id,selected_state_id,selected_area_id="", items_in_cart="",selected_country_name,selected_area_name,area_id="",comma="";
    /**
     * The cart_* strings hold the totals from the last getTempOrders reply, already rounded to
     * three places, plus the coupon state from the last successful coupon reply. Checkout receives
     * the totals through a Bundle.
     */
    String temp_uniqueid="",cart_total,cart_coupon_code="",cart_grandtotal,cart_delivery_charges,cart_coupon_free="",flag_screen="shopping_cart",locationName="",cart_coupon_discount;
    /**
     * Gets one entry per cart line each time a full (mode 0) load parses the server list.
     */
    List<OrderDataModel> data_list =new ArrayList<>();

    String[] arr_state_names,arr_area_names;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    FragmentManager fragmentManager;
    FirebaseAnalytics analytics;
    ArrayList<AddressDataModel> addressList = new ArrayList<>();
    /**
     * These lists are kept parallel. Index 0 of both is the prompt entry, with an empty area id,
     * and index i above 0 matches addressList entry i-1. A spinner position can therefore index
     * areaIDList directly.
     */
    ArrayList<String> addressNameList = new ArrayList<>(),areaIDList = new ArrayList<>();
    /**
     * Reads the saved addresses from the AddressList.json store when setupAddressSpinner runs.
     */
    private JSONSerializer mSerializer;
    SweetAlertDialog sweetAlertDialog;

    @Override
    public void onResume() {
        super.onResume();
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        toggleToolbarCtrlsVisibility();


    }

    @Override
    public void onPause() {
        // Commits any edits still pending on the shared editor, such as the country, state and
        // area choices that setupAutoCompleteFields puts without committing.
        super.onPause();
        editor.commit();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.shopping_cart_screen, container, false);
        ctx = getActivity();
        // Runtime permission checks apply only from API 23 on. The boolean result is not used
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();

        }

        sharedPrefs= ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);

        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);
        is_delivery_location_saved = sharedPrefs.getInt("IS_DELIVERY_LOCATION_SAVED",0);
        // Defaults to "0", which makes initViews show the empty-cart view and build no placeholder
        // cards.
        items_in_cart= sharedPrefs.getString("ITEMS_IN_CART", "0");
        cart_coupon_discount= sharedPrefs.getString("COUPON_DISCOUNT", "");
        selected_area_id = sharedPrefs.getString("SELECTED_AREA_ID", "");
        selected_country_name= sharedPrefs.getString("SELECTED_COUNTRY_NAME", "");
        selected_state_name= sharedPrefs.getString("SELECTED_STATE_NAME", "");
        selected_area_name= sharedPrefs.getString("SELECTED_AREA_NAME", "");
        // This temporary cart id identifies the device's cart in the totals and delete requests,
        // which send this field.
        temp_uniqueid= AppHelper.obtainTempUniqueId(sharedPrefs);
        // One editor serves the whole fragment. Any later commit on it also writes puts made
        // earlier by other listeners.
        editor=sharedPrefs.edit();
        fragmentManager=getFragmentManager();
        mSerializer = new JSONSerializer("AddressList.json", ctx);


        // The cast expects an AppCompatActivity host. The title views are part of that activity's
        // toolbar, not of rootView.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        toolbarTextView = activity.findViewById(R.id.toolbar_title);
        TextView tv_product_details_title = activity.findViewById(R.id.tv_product_details_title);
        tv_product_details_title.setVisibility(View.GONE);
        toolbarTextView.setText(ctx.getString(R.string.shopping_cart));

        toolbarTextView.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
         // Analytics is obtained here so it is ready before the checkout click handler logs its
         // event.
         analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Hides every toolbar action except back and keeps the menu row visible. The fields must
     * already have been bound by onResume.
     */
    private void toggleToolbarCtrlsVisibility(){
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the cart layout, then sets up the location inputs and the address spinner before
     * choosing which location controls to show. That order matters: the logged-in branch reads
     * addressList, which setupAddressSpinner fills. Afterwards it builds the placeholder cards,
     * wires the listeners and starts the first full cart load.
     */
    private void initViews() {

        sv_root=rootView.findViewById(R.id.sv_root);
        ll_space=rootView.findViewById(R.id.ll_space);

        btn_apply=rootView.findViewById(R.id.btn_apply);
        btn_next=rootView.findViewById(R.id.btn_next);
        et_promo_code=rootView.findViewById(R.id.et_promo_code);


        ll_shoppingcart_container=rootView.findViewById(R.id.ll_shoppingcart_container);
        ll_no_items_view=rootView.findViewById(R.id.ll_no_items_view);
        ll_quantity=rootView.findViewById(R.id.ll_quantity);
        ll_root=rootView.findViewById(R.id.ll_root);
        tv_discount_val =rootView.findViewById(R.id.tv_discount_val);
        tv_grandtotal_val =rootView.findViewById(R.id.tv_grandtotal_val);
        tv_total_val =rootView.findViewById(R.id.tv_total_val);
        tv_delivery_val =rootView.findViewById(R.id.tv_delivery_val);

        rl_addressList =rootView.findViewById(R.id.rl_addressList);
        sp_address =rootView.findViewById(R.id.sp_address);
        ll_selected_delivery_location =rootView.findViewById(R.id.ll_selected_delivery_location);
        tv_selected_delivery_location =rootView.findViewById(R.id.tv_selected_delivery_location);
        cb_select_other_location =rootView.findViewById(R.id.cb_select_other_location);
        ll_actv_container =rootView.findViewById(R.id.ll_actv_container);
        // comma joins the area, state and country names, both in the saved-location summary and in
        // the spinner labels. The Arabic locale gets its own separator.
        if (AppHelper.isAr(ctx)) {
            comma = "\u060c";
        }else {
            comma = ",";
        }


        setupAutoCompleteFields();
        setupAddressSpinner();


        // With nothing saved, only the country/state/area fields show. With a saved location, a
        // one-line summary such as "Area,State,Country" is shown instead, and the fields stay
        // hidden until the checkbox is ticked.
        if (is_delivery_location_saved== 0) {
            ll_selected_delivery_location.setVisibility(View.GONE);
            cb_select_other_location.setVisibility(View.GONE);
            ll_actv_container.setVisibility(View.VISIBLE);

        } else if (is_delivery_location_saved == 1) {
            ll_selected_delivery_location.setVisibility(View.VISIBLE);

                locationName = selected_area_name
                        + comma + selected_state_name + comma + selected_country_name;
            tv_selected_delivery_location.setText(locationName);

                ll_actv_container.setVisibility(View.GONE);
                cb_select_other_location.setVisibility(View.VISIBLE);
        }
        // For a signed-in user with saved addresses, the spinner replaces both the summary and the
        // fields. The checkbox stays visible so the user can still enter a different area.
        if (logged_in_status==1) {
            // show the saved addresses when there are any
            if (!addressList.isEmpty()) {
                rl_addressList.setVisibility(View.VISIBLE);
                ll_selected_delivery_location.setVisibility(View.GONE);
                ll_actv_container.setVisibility(View.GONE);
                cb_select_other_location.setVisibility(View.VISIBLE);
            }else {
                rl_addressList.setVisibility(View.GONE);
            }
        }else {
            rl_addressList.setVisibility(View.GONE);
        }


        // The stored count decides the button's role: with "0" it starts shopping, otherwise it
        // checks out.
        if(items_in_cart.equalsIgnoreCase("0")) {
            ll_no_items_view.setVisibility(View.VISIBLE);
            btn_next.setText(ctx.getResources().getString(R.string.start_shopping));
        } else {
            ll_no_items_view.setVisibility(View.GONE);
            btn_next.setText(ctx.getResources().getString(R.string.checkout));
        }

        // Creates one empty card per stored item, so the later mode 0 load can fill each card in
        // place by index. If the stored count is 3, three cards with quantity 0 and price 0 are
        // added, and server line i then goes into child i.
        for (int i = 0; i < Integer.parseInt(items_in_cart); i++) {
            OrderDataModel orderDataModel = new OrderDataModel(
                    "",
                    "",
                    "",
                    "",
                    null,
                    "0",
                    "",
                    "",
                    "0",
                    "0",
                    "0");
            add_shoppingcart_card(i,orderDataModel,0);

        }

        // Ticking the checkbox resets the spinner to its prompt and shows the totals without
        // delivery. For example, a grand total of 12.0 with 2.0 delivery shows 10.0, with delivery
        // shown as 0. Both numbers come from the last getTempOrders reply; with no reply yet the
        // grand total shows "- -". Unticking only collapses the fields, and the totals stay as
        // shown until the next refresh.
        cb_select_other_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (cb_select_other_location.isChecked()) {
                    sp_address.setSelection(0);
                    AppHelper.setTextWithCurrency(ctx,tv_delivery_val,String.valueOf(AppHelper.round(Float.parseFloat("0"),3)));

                    AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,cart_grandtotal == null ? null : String.valueOf(AppHelper.round(Float.parseFloat(cart_grandtotal)-Float.parseFloat(cart_delivery_charges),3)));
                    //expand container layout
                    AppHelper.expand(ll_actv_container);
                } else {
                    //collapse container layout
                    AppHelper.collapse(ll_actv_container);

                }

            }
        });

        // Sends the promo code text. A JSONException while building the request is only logged.
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    call_api_apply_coupon_to_cart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Validation runs in a fixed order and stops at the first failure. First, an address must
        // be chosen when the spinner is showing and the checkbox is clear. Then a state and an
        // area are required whenever the fields are in use, meaning the checkbox is ticked or the
        // user is a guest without a saved delivery location.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items_in_cart.equalsIgnoreCase("0")) {
                    // go to the home screen
                    goToScreen(new Home(), null);

                } else {
                    Log.d("DEBUGAPI", "!cb_select_other_location.isChecked()  >>> "+cb_select_other_location.isChecked());

                    Log.d("DEBUGAPI", "addressList.size()  >>> "+addressList.size());
                    if (sp_address.getSelectedItemPosition() == 0 && rl_addressList.getVisibility() == View.VISIBLE && !cb_select_other_location.isChecked()) {
                        Toast.makeText(ctx, ctx.getString(R.string.please_select_address), Toast.LENGTH_SHORT).show();
                    } else if (AppHelper.isEmptyString(actv_state.getText().toString()) && (cb_select_other_location.isChecked() || logged_in_status == 0 && is_delivery_location_saved == 0)) {
                        Toast.makeText(ctx, ctx.getString(R.string.state_is_required), Toast.LENGTH_SHORT).show();
                        actv_state.setError(ctx.getString(R.string.please_select_state));

                    } else if (AppHelper.isEmptyString(actv_area.getText().toString()) && (cb_select_other_location.isChecked() || logged_in_status == 0 && is_delivery_location_saved == 0)) {
                        Toast.makeText(ctx, ctx.getString(R.string.area_is_required), Toast.LENGTH_SHORT).show();
                        actv_area.setError(ctx.getString(R.string.please_select_area));

                    } else {


                        // Logs the checkout event, then passes on the totals from the last reply.
                        // Signed-in users go straight to CheckoutStepOne through this fragment's
                        // manager. Guests go to SignInSignUpTabLayout through AppHelper, with
                        // screen_context set to ShoppingCart and context set to signin.
                        Bundle eventParameters = new Bundle();
                        eventParameters.putString("shopping_cart", "Checkout button in shopping cart screen");
                        eventParameters.putString("device_type", "android");

                        analytics.logEvent("shopping_cart_checkout_button", eventParameters);
                        if (logged_in_status == 1) {
                            Bundle b = new Bundle();
                            b.putString("cart_total", cart_total);
                            b.putString("cart_delivery_charges", cart_delivery_charges);
                            b.putString("cart_coupon_discount", cart_coupon_discount);
                            b.putString("cart_grandtotal", cart_grandtotal);
                            goToScreen(new CheckoutStepOne(), b);

                        } else {
                            // go to the sign in screen
                            Bundle b = new Bundle();
                            b.putString("screen_context", "ShoppingCart");
                            b.putString("cart_total", cart_total);
                            b.putString("cart_delivery_charges", cart_delivery_charges);
                            b.putString("cart_coupon_discount", cart_coupon_discount);
                            b.putString("cart_grandtotal", cart_grandtotal);
                            b.putString("context", "signin");
                            AppHelper.goToScreen(ctx, new SignInSignUpTabLayout(), b);

                        }

                    }
                }
            }
        });

        // This is the full load (mode 0): its reply fills the placeholder cards built above and
        // sets all four totals.
        try {
            // call api service
           call_api_getTempOrders(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ADD KEYBOARD LISTENER FOR adjustPan
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    // keyboard is opened
                    if (ctx != null) {
                        ll_space.setVisibility(View.VISIBLE);

                        AppHelper.focusOnView(sv_root,actv_area);
                    }
                } else {
                    if (ctx != null) {
                        ll_space.setVisibility(View.GONE);

                    }
                }
            }
        });

    }

    /**
     * Replaces whatever is in content_container and adds the change to the back stack, so back
     * returns to the cart. The four animations cover enter, exit, pop enter and pop exit.
     * Arguments are set only when a Bundle is given.
     */
    private void goToScreen(Fragment fragment, Bundle b) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (b != null)
            fragment.setArguments(b);
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();

    }

    /**
     * Fetches the cart lines and totals for temp_uniqueid. Mode 0 also fills each placeholder card
     * from its line. Mode 1 only updates the stored count and the four totals, which is how every
     * later change refreshes the screen without rebuilding cards.
     */
    private void call_api_getTempOrders(int Mode) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("temp_uniqueid", temp_uniqueid);
        // area_id and coupon_discount are sent only when they are non-empty, so the delivery
        // charge and the discount follow the latest area choice and the applied coupon.
        if (!AppHelper.isEmptyString(selected_area_id)) {
            request.put("area_id", selected_area_id);
        }
        if (!AppHelper.isEmptyString(cart_coupon_discount)) {
            request.put("coupon_discount", cart_coupon_discount);
        }

        // obtain json request string associated with the above JSONObject
        final String requestBody = request.toString();

        String url = "https://www.store.example/api/getTempOrders";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "getTempOrders API >>> " + response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject Data_Object = jsonResponse.getJSONObject("data");
                    JSONArray Temoorder_array = Data_Object.getJSONArray("temoOrders");
                    // The count is stored and committed on every reply, in both modes, so the
                    // placeholder loop on the next visit builds the right number of cards. The
                    // commit also writes any other puts still pending on the shared editor.
                    items_in_cart = String.valueOf(Temoorder_array.length());
                    editor.putString("ITEMS_IN_CART", items_in_cart);
                    editor.commit();
                    // Line i goes into child i of the container, the placeholder built for it, or a
                    // new card when the stored count had fewer placeholders than lines.
                    if (Temoorder_array != null && Temoorder_array.length() > 0 && Mode == 0) {
                        for (int i = 0; i < Temoorder_array.length(); i++) {
                            JSONObject product = Temoorder_array.getJSONObject(i);

                            String id, product_id, title, imageUrl,unitprice,color_id,size_id,quantity,available_quantity,subtotal;
                            id = product.getString("id");
                            product_id = product.getString("product_id");
                            title = product.getString("title");
                            imageUrl = product.getString("imageUrl");
                            // attribute_txt is read only when it is a JSON object. Any other value
                            // leaves attribute_txt null, and the card then hides its size, color
                            // and option rows.
                            Object Object_attribute_txt = product.get("attribute_txt");
                            OrderDataModel.Attribute_txt attribute_txt = null;
                            HashMap<String, String> map = new HashMap<>();
                            if (Object_attribute_txt instanceof JSONObject) {
                                Log.d("DEBUGAPI", "attribute_txt instanceof JSONObject  >>> " );
                                JSONObject obj = (JSONObject) Object_attribute_txt;
                                String size_name="";
                                String color_name="";
                                if(obj.has("size_name")) {
                                    Log.d("DEBUGAPI", "size_name  >>> " );
                                    size_name = obj.getString("size_name");
                                    Log.d("DEBUGAPI", "size_name  >>> " + size_name);
                                }
                                if(obj.has("color_name")) {
                                    color_name = obj.getString("color_name");
                                }
                                // Each option's child values are joined with commas, so
                                // child_options ["Red","Blue"] become "Red,Blue", stored under
                                // custom_option_name. If two options share a name, only the last
                                // one is kept.
                                if (obj.has("options")) {
                                    JSONArray options = obj.getJSONArray("options");

                                    if (options != null && options.length() > 0) {
                                        for (int j = 0; j < options.length(); j++) {
                                            String custom_option_name = options.getJSONObject(j).getString("custom_option_name");
                                            JSONArray child_options = options.getJSONObject(j).getJSONArray("child_options");
                                            String stringOptions = "";
                                            for (int k = 0; k < child_options.length(); k++) {
                                                stringOptions = stringOptions + child_options.get(k);
                                                if(child_options.length()-1!= k) {
                                                    stringOptions = stringOptions + ",";
                                                }
                                            }

                                            map.put(custom_option_name, stringOptions);
                                        }
                                    }
                                }


                                attribute_txt = new OrderDataModel.Attribute_txt(size_name,color_name,map);
                            }

                            unitprice = product.getString("unitprice");
                            color_id = product.getString("color_id");
                            size_id = product.getString("size_id");
                            quantity = product.getString("quantity");
                            available_quantity = product.getString("available_quantity");
                            subtotal = product.getString("subtotal");



                            OrderDataModel orderDataModel = new OrderDataModel(
                                    id,
                                    product_id,
                                    title,
                                    imageUrl,
                                    attribute_txt,
                                    unitprice,
                            color_id,
                            size_id,
                            quantity,
                            available_quantity,
                            subtotal);


                            ShoppingCart.this.add_shoppingcart_card(i,orderDataModel,1);

                            data_list.add(orderDataModel);

                        }


                    }


                    // Each total is parsed as a float and rounded to three places through
                    // AppHelper.round before it is stored as text. The values passed to checkout
                    // therefore match the ones shown.
                    cart_total= String.valueOf(AppHelper.round(Float.parseFloat(Data_Object.getString("total")),3));
                    cart_coupon_discount= String.valueOf(AppHelper.round(Float.parseFloat(Data_Object.getString("coupon_discount")),3));
                    cart_delivery_charges= String.valueOf(AppHelper.round(Float.parseFloat(Data_Object.getString("delivery_charges")),3));
                    cart_grandtotal= String.valueOf(AppHelper.round(Float.parseFloat(Data_Object.getString("grandtotal")),3));

                    AppHelper.setTextWithCurrency(ctx,tv_total_val,cart_total);

                    AppHelper.setTextWithCurrency(ctx,tv_delivery_val,cart_delivery_charges);
                    AppHelper.setTextWithCurrency(ctx,tv_discount_val,cart_coupon_discount);

                    AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,cart_grandtotal);
                    // When the applied coupon makes delivery free, the discount row shows the
                    // delivery charge and the grand total drops it: a grand total of 10.5 with 1.5
                    // delivery shows 9.0. cart_grandtotal itself keeps the server value.
                    if (cart_coupon_free.equalsIgnoreCase("1")) {
                        AppHelper.setTextWithCurrency(ctx,tv_discount_val,cart_delivery_charges);
                        float grand_total_minus_delivery = Float.parseFloat(Data_Object.getString("grandtotal")) - Float.parseFloat(Data_Object.getString("delivery_charges"));
                        AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,String.valueOf(AppHelper.round(grand_total_minus_delivery,3)));

                    }



                } catch (JSONException e) {
                    // A missing key or bad JSON stops processing at that point. Cards and totals
                    // already updated stay as they are.
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // The error body is parsed but nothing is shown to the user. An error without
                // network data returns early.
                if (error == null || error.networkResponse == null || error.networkResponse.data == null)
                    return;

                final String body;
                try {
                    body = new String(error.networkResponse.data, "UTF-8");
                    new JSONObject(body);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        ) {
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
                Map<String, String> headers = new HashMap<>();
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale.getDisplayName().contains("\u0627\u0644\u0639\u0631\u0628\u064a\u0629")
                ) {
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

        // Caching is off so each refresh reaches the server. This request keeps the queue's
        // default retry policy, unlike the requests below.
        postRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(postRequest);

    }

    /**
     * Mode 0 inflates and appends a new card; mode 1 reuses the card already at position, or
     * appends one when there is none there yet. Both modes bind the same views and reattach the
     * click listeners. A view keeps only one OnClickListener, so the mode 1 pass replaces the
     * placeholder's listeners with ones bound to the real line.
     */
    private void add_shoppingcart_card(int position, OrderDataModel orderdata, final int mode) {
        // instantiate the cart item view
        View child_shoppingcart_item =null;
        if (mode == 0 || position >= ll_shoppingcart_container.getChildCount()) {
            child_shoppingcart_item = View.inflate(ctx, R.layout.shopping_cart_item, null);
            // add it to the shopping cart container
            ll_shoppingcart_container.addView(child_shoppingcart_item);
            // addView runs before setMargins because the card only gets margin-capable
            // LinearLayout params once it is added. Before that, setMargins would find no
            // MarginLayoutParams and do nothing. The top margin is 10 dp converted to pixels.
            AppHelper.expand(child_shoppingcart_item);
            setMargins(child_shoppingcart_item, 0, AppHelper.dpToPx(10), 0, 0);
        } else {

            child_shoppingcart_item = ll_shoppingcart_container.getChildAt(position);


        }
        LinearLayout ll_size,ll_color,ll_options;
        ll_size = child_shoppingcart_item.findViewById(R.id.ll_size);
        ll_color = child_shoppingcart_item.findViewById(R.id.ll_color);
        ll_options = child_shoppingcart_item.findViewById(R.id.ll_options);
        Button btn_decrease,btn_increase ;
        btn_decrease = child_shoppingcart_item.findViewById(R.id.btn_decrease);
        btn_increase = child_shoppingcart_item.findViewById(R.id.btn_increase);
        EditText et_qty = child_shoppingcart_item.findViewById(R.id.et_qty);
        ImageView iv_cancel = child_shoppingcart_item.findViewById(R.id.iv_cancel);
        ImageView iv_product_img = child_shoppingcart_item.findViewById(R.id.iv_product_img);
        LinearLayout ll_quantity = child_shoppingcart_item.findViewById(R.id.ll_quantity);
        TextView tv_option_val = child_shoppingcart_item.findViewById(R.id.tv_option_val);
        TextView tv_color_val = child_shoppingcart_item.findViewById(R.id.tv_color_val);
        TextView tv_price_val = child_shoppingcart_item.findViewById(R.id.tv_price_val);
        TextView tv_product_title_val = child_shoppingcart_item.findViewById(R.id.tv_product_title_val);
        TextView tv_size_val = child_shoppingcart_item.findViewById(R.id.tv_size_val);
        TextView tv_subtotal_val = child_shoppingcart_item.findViewById(R.id.tv_subtotal_val);

        HashMap<String, String> map = new HashMap<>();
        String size_name="",color_name="";

        String finalPrice = orderdata.getUnitprice();
        String quantity = orderdata.getQuantity();
        String available_quantity = orderdata.getAvailable_quantity();
        Log.d("DEBUGAPI", "quantity  >>> " +quantity);

        // Placeholders carry no attribute_txt, so size, color and options stay empty for them.
        if( orderdata.attribute_txt !=null) {

            size_name = orderdata.getAttribute_txt().size_name;
            color_name = orderdata.getAttribute_txt().color_name;
            map = orderdata.getAttribute_txt().hashMap_options;

            Log.d("DEBUGAPI", "size_name  >>> " + size_name);
        }

        // Row visibility is set only in mode 1, so rows are hidden only once real data shows them
        // empty. A hidden row is never made visible again on the same card.
        if (mode == 1) {
            // fill the item view with the order data

            //color name and size
            if (!AppHelper.isEmptyString(size_name)) {
                tv_size_val.setText(size_name);
            }else {
                ll_size.setVisibility(View.GONE);
            }

            if (!AppHelper.isEmptyString(color_name)) {

                tv_color_val.setText(color_name);
            }else {
                ll_color.setVisibility(View.GONE);
            }

            // Option values are listed one per line, for example "Red,Blue\nGift\n". A HashMap
            // keeps no order, so the options may appear in a different order than in the reply.
            if (!map.isEmpty()) {
                String stringOptions = "";
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    Log.d("DEBUGAPI", " entry.getKey() >>> " + entry.getKey());
                    Log.d("DEBUGAPI", " entry.getValue() >>> " + entry.getValue());
                    stringOptions = stringOptions + entry.getValue() + "\n";
                }

                tv_option_val.setText(stringOptions);
            }else {
                ll_options.setVisibility(View.GONE);
            }
        }


        // The unit price is shown as received with a fixed suffix, while the subtotal goes through
        // AppHelper.setTextWithCurrency.
        et_qty.setText(quantity);
        tv_price_val.setText(finalPrice + " KD");

        // The subtotal is computed on the device as quantity times unit price, for example 3 × 2.5
        // = 7.5. A placeholder card gives 0 × 0 = 0.0.
        if(!AppHelper.isEmptyString(quantity) || !quantity.equalsIgnoreCase("0")) {
            Float calculate_orderdata_subtotal = AppHelper.round(Float.parseFloat(quantity) * Float.parseFloat(finalPrice), 3);
            AppHelper.setTextWithCurrency(ctx,tv_subtotal_val,String.valueOf(calculate_orderdata_subtotal));
        }

        tv_product_title_val.setText(orderdata.getName());

        Glide.with(rootView).load(orderdata.getImageUrl()).into(iv_product_img);


        // Decreasing never goes below 1: from 2 it sends 1, and from 1 or an empty field it sets 1
        // and still sends 1. The subtotal updates at once on the device, and the totals update
        // after the server replies.
        btn_decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!et_qty.getText().toString().equals("") && Integer.parseInt(et_qty.getText().toString()) > 1) {
                    int new_qty = Integer.parseInt(et_qty.getText().toString()) - 1;

                        et_qty.setText(String.valueOf(new_qty));

                        Float calculate_orderdata_subtotal = AppHelper.round(new_qty * Float.parseFloat(finalPrice), 3);
                        AppHelper.setTextWithCurrency(ctx,tv_subtotal_val,String.valueOf(calculate_orderdata_subtotal));

                        try {
                            call_api_addtocart(orderdata,String.valueOf(new_qty));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                } else {
                    et_qty.setText("1");
                    Float calculate_orderdata_subtotal = 1 * Float.parseFloat(finalPrice);
                    AppHelper.setTextWithCurrency(ctx,tv_subtotal_val,String.valueOf(calculate_orderdata_subtotal));

                    try {
                        call_api_addtocart(orderdata,"1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
        // An empty field becomes 1. Otherwise the quantity rises only while it is below
        // available_quantity: with 5 available, 4 becomes 5, and a press at 5 changes nothing and
        // sends nothing. The subtotal is updated locally before the request goes out.
        btn_increase.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                if (et_qty.getText().toString().equals("")) {
                    et_qty.setText("1");
                    Float calculate_orderdata_subtotal = 1 * Float.parseFloat(finalPrice);
                    AppHelper.setTextWithCurrency(ctx,tv_subtotal_val,String.valueOf(calculate_orderdata_subtotal));

                    try {
                        call_api_addtocart(orderdata,"1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    if (Integer.parseInt(et_qty.getText().toString()) < Integer.parseInt(available_quantity)) {
                        int new_qty = Integer.parseInt(et_qty.getText().toString()) + 1;

                        et_qty.setText(String.valueOf(new_qty));

                        Float calculate_orderdata_subtotal = AppHelper.round(new_qty * Float.parseFloat(finalPrice), 3);
                        AppHelper.setTextWithCurrency(ctx,tv_subtotal_val, String.valueOf(calculate_orderdata_subtotal));


                        try {
                            call_api_addtocart(orderdata,String.valueOf(new_qty));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // position is fixed when the card is bound. removeItem collapses the card rather than
        // removing it, so later cards keep their indexes and their captured positions stay valid.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position, orderdata.getId());
            }
        });



    }

    /**
     * Margins are in pixels. Views whose params carry no margins are left unchanged.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Sends the new absolute quantity for one cart line, identified by its line id and the temp
     * cart id. On success it stores the new count and total amount, blanks the shown totals and
     * calls getTempOrders(1) to fill them again.
     */
    private void call_api_addtocart(OrderDataModel orderdata, String new_qty) throws JSONException {
        AppHelper.hideKeyboard(getActivity());

        JSONObject request = new JSONObject();

        String product_id = orderdata.getProduct_id();
        String price = orderdata.getUnitprice();
        String subtotal = orderdata.getUnitprice();


        Log.d("DEBUGAPI", "temp_unqiueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "quantity  >>> " + new_qty);
        Log.d("DEBUGAPI", "tempid  >>> " + orderdata.id);


        request.put("tempid", orderdata.id);
        request.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        request.put("quantity", new_qty);


        // obtain json request string associated with the above JSONObject
        final String requestBody = request.toString();

        String url = "https://www.store.example/api/addremovequantity";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "addremovequantity API >>> " + response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Object responseObject = jsonResponse.get("data");
                    // Only an object payload counts as success; any other data value leaves the
                    // screen unchanged.
                    if (responseObject instanceof JSONObject) {
                        final JSONObject obj = (JSONObject) jsonResponse.get("data");

                        String total_amount = obj.getString("total_amount");
                        String items_in_cart = obj.getString("items_in_cart");
                        String cart_text = obj.getString("cart_text");
                        String message = obj.getString("message");


                        editor.putString("TOTAL_AMOUNT", total_amount);
                        editor.putString("ITEMS_IN_CART", items_in_cart);
                        editor.commit();

                        // The "- -" placeholders show until the mode 1 refresh fills the totals.
                        AppHelper.setTextWithCurrency(ctx,tv_total_val,"- -");
                        AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,"- -");
                        call_api_getTempOrders(1);

                    }




                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Builds the dialog text from the error body. For an object payload, whenever a
                // message, name or email key is present, the first entry of its array is added,
                // followed by <br>. A string payload is used as it is. No answer, or a body that
                // is not the expected JSON, shows a general error.
                Log.e("VOLLEY", error.toString());
                if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                    return;
                }

                final String body;
                try {
                    body = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonResponse = new JSONObject(body);
                    Object responseObject = jsonResponse.get("data");
                    String msg = "";
                    if (responseObject != null && responseObject instanceof JSONObject) {
                        JSONObject obj = (JSONObject) responseObject;
                        if (obj.has("message")) {

                            JSONArray Message_Array = obj.getJSONArray("message");
                            String message = Message_Array.getString(0);
                            msg += message + "<br>";
                        }

                        if (obj.has("name")) {

                            JSONArray Name_Array = obj.getJSONArray("name");
                            String name = Name_Array.getString(0);
                            msg += name + "<br>";
                        }

                        if (obj.has("email")) {

                            JSONArray Email_Array = obj.getJSONArray("email");
                            String email = Email_Array.getString(0);
                            msg += email + "<br>";
                        }



                    } else if (responseObject != null && responseObject instanceof String) {
                        msg = (String) responseObject;

                    }

                    AppHelper.showErrorAlertDialog(ctx, msg);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                }


            }

        }

        ) {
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
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };

        // A 20-second socket timeout with zero retries, so each quantity change is sent at most
        // once.
        int socketTimeout = 20000;//20 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(postRequest);

    }
    /**
     * Shows a loading dialog that both listeners dismiss, then sends the entered code with the
     * temp cart id. The raw field text is sent, so an empty field goes out as an empty code.
     */
    private void call_api_apply_coupon_to_cart() throws JSONException {
        AppHelper.hideKeyboard(getActivity());

        sweetAlertDialog= AppHelper.showLoadingProgress(ctx);
        JSONObject request = new JSONObject();

        Log.d("DEBUGAPI", "temp_uniqueid  >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "coupon_code  >>> " + et_promo_code.getText().toString());


        request.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        request.put("coupon_code", et_promo_code.getText().toString());


        // obtain json request string associated with the above JSONObject
        final String requestBody = request.toString();

        String url = "https://www.store.example/api/apply_coupon_to_cart";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "apply_coupon_to_cart API >>> " + response);
                sweetAlertDialog.dismiss();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Object responseObject = jsonResponse.get("data");
                    if (responseObject instanceof JSONObject) {
                        final JSONObject obj = (JSONObject) jsonResponse.get("data");

                        String coupon_free = obj.getString("coupon_free");
                        String coupon_code = obj.getString("coupon_code");
                        String coupon_discount = obj.getString("coupon_discount");
                        String coupon_discount_text = obj.getString("coupon_discount_text");

                        // Shows the discounted total at once, for example 20.0 - 3.5 = 16.5 ("- -"
                        // before the first totals reply). cart_grandtotal is not changed here. The
                        // mode 1 refresh started below sends the new coupon_discount and replaces
                        // these figures with the server's.
                        String grand_minus_coupon_discount = cart_grandtotal == null ? null : String.valueOf(Float.parseFloat(cart_grandtotal) - Float.parseFloat(coupon_discount));

                        AppHelper.setTextWithCurrency(ctx,tv_discount_val,coupon_discount);
                        AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,grand_minus_coupon_discount);

                        cart_coupon_code=coupon_code;
                        cart_coupon_discount=coupon_discount;
                        cart_coupon_free=coupon_free;

                        // Storing the coupon lets the next visit send COUPON_DISCOUNT, which
                        // onCreateView reads back, with its first load.
                        editor.putString("COUPON_CODE", cart_coupon_code);
                        editor.putString("COUPON_DISCOUNT", cart_coupon_discount);
                        editor.putString("COUPON_FREE", cart_coupon_free);
                        editor.commit();


                        call_api_getTempOrders(1);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                // The dialog is dismissed before the early return, so a failed request without a
                // body does not leave it showing.
                sweetAlertDialog.dismiss();
                if (error == null || error.networkResponse == null || error.networkResponse.data == null) {
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                    return;
                }

                final String body;
                try {
                    body = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonResponse = new JSONObject(body);
                    Object responseObject = jsonResponse.get("data");
                    String msg = "";
                    if (responseObject != null && responseObject instanceof JSONObject) {
                        JSONObject obj = (JSONObject) responseObject;
                        if (obj.has("message")) {

                            JSONArray Message_Array = obj.getJSONArray("message");
                            String message = Message_Array.getString(0);
                            msg += message + "<br>";
                        }

                        if (obj.has("name")) {

                            JSONArray Name_Array = obj.getJSONArray("name");
                            String name = Name_Array.getString(0);
                            msg += name + "<br>";
                        }

                        if (obj.has("email")) {

                            JSONArray Email_Array = obj.getJSONArray("email");
                            String email = Email_Array.getString(0);
                            msg += email + "<br>";
                        }



                    } else if (responseObject != null && responseObject instanceof String) {
                        msg = (String) responseObject;

                    }

                    AppHelper.showErrorAlertDialog(ctx, msg);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                }


            }

        }

        ) {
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
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }


        };

        // A 20-second socket timeout with zero retries, so the coupon is applied at most once per
        // press.
        int socketTimeout = 20000;//20 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        MySingleton.getInstance(getActivity()).addToRequestque(postRequest);


    }
    /**
     * Updates the screen before the server call: the card collapses at once, and the stored count
     * drops by one and is committed. At zero the empty-cart view shows. The totals are refreshed
     * once the server has dropped the line.
     */
    public void removeItem(int position, String Id) {
        View child_shoppingcart_item = ll_shoppingcart_container.getChildAt(position);
        AppHelper.collapse(child_shoppingcart_item);
        items_in_cart=String.valueOf(Integer.parseInt(items_in_cart)-1);

        editor.putString("ITEMS_IN_CART",items_in_cart );
        editor.commit();
        if (items_in_cart.equalsIgnoreCase("0")) {
            ll_no_items_view.setVisibility(View.VISIBLE);
        }

        try {
            call_api_deleteItem(Id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to drop one line of the temp cart by its id. A reply refreshes the totals
     * (mode 1); an error body is parsed without changing the screen, so the card stays collapsed
     * whatever the outcome.
     */
    private void call_api_deleteItem(String id) throws JSONException {

        // create new JSON Object with the given request parameters
        JSONObject request = new JSONObject();
        request.put("temp_uniqueid", temp_uniqueid);
        request.put("id", id);


        // obtain json request string associated with the above JSONObject
        final String requestBody = request.toString();

        String url = "https://www.store.example/api/removeTempOrder";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "removeTempOrder API" +  response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);

                    Object responseObject = jsonResponse.get("data");
                    if (responseObject instanceof String) {
                        String stringResponse = (String) responseObject;

                    }
                    call_api_getTempOrders(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error == null || error.networkResponse == null || error.networkResponse.data == null)
                    return;

                final String body;
                try {
                    body = new String(error.networkResponse.data, "UTF-8");
                    JSONObject jsonResponse = new JSONObject(body);


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }

        ) {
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
                Map<String, String> headers = new HashMap<>();





                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // A 20-second socket timeout with zero retries, so each delete is sent at most once.
        int socketTimeout = 20000;//20 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);
        // Uses ctx for the queue where the other calls pass getActivity(); ctx was set from
        // getActivity() in onCreateView.
        MySingleton.getInstance(ctx).addToRequestque(postRequest);

    }

    /**
     * Rebuilds the three lists from the saved-address store, puts the default address in the
     * spinner and wires selection, so picking an address refreshes the totals with that address's
     * area.
     */
    private void setupAddressSpinner() {

        addressList.clear();
        addressNameList.clear();
        areaIDList.clear();

        Spinner spinner = sp_address;
        // Any exception while loading leaves an empty list, so only the prompt entry appears.
        try {
            addressList = mSerializer.load();
        } catch (Exception e) {
            addressList = new ArrayList<>();
            Log.e("Error loading notes: ", "", e);
        }

        addressNameList.add(ctx.getString(R.string.choose_address));
        areaIDList.add("");
        // The default index is the last address whose is_default is "1". It counts from 1 because
        // the prompt takes index 0, so with no default it stays 0, the prompt.
        int i = 0, primary_flag_value_index = 0;
        for (AddressDataModel addressDataModel : addressList) {
            i++;
            // Labels read title, a dash, then area, state and country joined by comma, for example
            // "Home - Area,State,Country".
            addressNameList.add(addressDataModel.getTitle() + " - " + addressDataModel.getArea_name() + comma + addressDataModel.getState_name() + comma +addressDataModel.getCountry_name());
            areaIDList.add(addressDataModel.getArea_id());
            if(addressDataModel.is_default.equalsIgnoreCase("1")){
                primary_flag_value_index = i;
            }
        }

        final int finalPrimary_flag_value_index = primary_flag_value_index;
        // The selection is posted so it runs after setAdapter at the end of this method. When it
        // picks an address, the listener below fires and refreshes the totals for that address's
        // area.
        spinner.post(new Runnable() {
            @Override
            public void run() {
                spinner.setSelection(finalPrimary_flag_value_index);
            }
        });



        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the prompt and is ignored, so any area id chosen earlier stays in
                // effect.
                if (i > 0) {
                    address_name = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    selected_area_id = areaIDList.get(i);
                    Log.d("DEBUGAPI", "selected_area_id >>>" + selected_area_id);


                    AppHelper.setTextWithCurrency(ctx,tv_delivery_val,"- -");
                    AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,"- -");
                    try {
                        call_api_getTempOrders(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The closed view and every drop-down row use the same custom layout. Position 0 always
        // shows the choose_address prompt in the input color, whatever the list holds.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, addressNameList) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            @SuppressLint("InflateParams")
            public View getCustomView(int position, View convertView, ViewGroup parent) {
                if (addressNameList.size() > position) {
                    if (position == 0) { //first item
                        // return your custom layout to the spinner
                        View final_view = getLayoutInflater()
                                .inflate(R.layout.custom_spinner_layout_open_2, parent, false);

                        TextView textView = final_view.findViewById(R.id.title);
                        textView.setText(R.string.choose_address);
                        textView.setTextColor(ctx.getResources().getColor(R.color.input_foreground));

                        ImageView iv_logo = final_view.findViewById(R.id.icon);

                        if (addressNameList.size() > position) {
                            iv_logo.setImageResource(R.drawable.ic_address);
                        }
                        return final_view;
                    } else {
                        //other data set up
                        View final_view = getLayoutInflater()
                                .inflate(R.layout.custom_spinner_layout_open_2, parent, false);

                        TextView textView = final_view.findViewById(R.id.title);
                        textView.setText(addressNameList.get(position));

                        ImageView iv_logo = final_view.findViewById(R.id.icon);

                        if (addressNameList.size() > position) {
                            Glide.with(rootView).load(R.drawable.ic_address).into(iv_logo);
                        }
                        return final_view;
                    }
                } else {
                    // Past the end of the list no view is returned.
                    return null;
                }
            }

            @Override
            public boolean isEnabled(int position) {
                //disable first item
                return position != 0;
            }
        };
        spinner.setAdapter(adapter);


    }

    /**
     * Fills the country, state and area fields from the lists on MainActivity, each level
     * narrowing the next: a country gives its states by id, and a state gives its areas by id.
     * Choices are put on the shared editor but not committed here; a later commit or onPause
     * writes them.
     */
    private void setupAutoCompleteFields() {
        Log.d("DEBUGAPI", "setupAutoCompleteFields() called");

        String[] arr_countries_names = new String[MainActivity.arr_countries_names.size()];
        arr_countries_names = MainActivity.arr_countries_names.toArray(arr_countries_names);
        ArrayAdapter<String> adapter_country = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_countries_names);

        actv_country = rootView.findViewById(R.id.actv_country);
         actv_state = rootView.findViewById(R.id.actv_state);
         actv_area = rootView.findViewById(R.id.actv_area);

        actv_country.setAdapter(adapter_country);
        // A threshold of 1 starts filtering after one typed character.
        actv_country.setThreshold(1);
        actv_state.setThreshold(1);
        actv_area.setThreshold(1);
        ArrayAdapter<String> adapter_state = null;
        // With at least one country, the first is preselected and its states are loaded, so a
        // state can be chosen without touching the country field. With none, adapter_state stays
        // null.
        if(MainActivity.arr_countries_names.size()>0 ) {
            actv_country.setText(MainActivity.arr_countries_names.get(0),false);
            selected_country_id = MainActivity.hashMap_countries_ids.get(MainActivity.arr_countries_names.get(0));



            ArrayList<String> states_per_country_arr = MainActivity.hashMap_states_names_per_country.get(selected_country_id);
            arr_state_names = new String[states_per_country_arr.size()];
            arr_state_names = states_per_country_arr.toArray(arr_state_names);

            adapter_state = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_state_names);
            actv_state.setAdapter(adapter_state);

        }

        // Choosing a country stores its name and id, offers that country's states and clears state
        // and area.
        actv_country.setOnItemClickListener((adapterView, view, i, l) -> {

            selected_country_name = String.valueOf(adapterView.getItemAtPosition(i));
            selected_country_id = MainActivity.hashMap_countries_ids.get(selected_country_name);

            editor.putString("SELECTED_COUNTRY_ID",selected_country_id);
            editor.putString("SELECTED_COUNTRY_NAME",selected_country_name);

            actv_state.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, MainActivity.hashMap_states_names_per_country.get(selected_country_id)));
            actv_state.requestFocus();
            actv_state.setText("");
            actv_area.setText("");
            Log.d("DEBUGAPI", "selected_country_id  >>> "+selected_country_id);




        });

        // Choosing a state looks up its id by name, builds the area list for that id and clears
        // the area field.
        actv_state.setOnItemClickListener((adapterView, view, i, l) -> {

            selected_state_name = String.valueOf(adapterView.getItemAtPosition(i));
            selected_state_id = MainActivity.hashMap_states_ids.get(selected_state_name);
            // The country in the field, chosen or preselected, is saved with its state.
            editor.putString("SELECTED_COUNTRY_ID",selected_country_id);
            editor.putString("SELECTED_COUNTRY_NAME",actv_country.getText().toString());
            editor.putString("SELECTED_STATE_ID",selected_state_id);
            editor.putString("SELECTED_STATE_NAME",selected_state_name);

            ArrayList<String> arr_areas_names = MainActivity.hashMap_areas_names_per_state.get(selected_state_id);
            arr_area_names = new String[arr_areas_names.size()];
            arr_area_names = arr_areas_names.toArray(arr_area_names);
            ArrayAdapter<String> adapter_area = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, arr_area_names);

            actv_area.setAdapter(adapter_area);
            actv_area.requestFocus();
            actv_area.setText("");
            Log.d("DEBUGAPI", "selected_state_id  >>> "+selected_state_id);




        });

        // Choosing an area makes it the area sent with totals requests. It also blanks the
        // delivery and grand totals and starts a mode 1 refresh.
        actv_area.setOnItemClickListener((adapterView, view, i, l) -> {

            selected_area_name = String.valueOf(adapterView.getItemAtPosition(i));
            selected_area_id = MainActivity.hashMap_areas_ids.get(selected_area_name);

            editor.putString("SELECTED_AREA_ID",selected_area_id);
            editor.putString("SELECTED_AREA_NAME",selected_area_name);

            AppHelper.setTextWithCurrency(ctx,tv_delivery_val,"- -");
            AppHelper.setTextWithCurrency(ctx,tv_grandtotal_val,"- -");
            try {
                call_api_getTempOrders(1);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            AppHelper.hideKeyboard(getActivity());
            Log.d("DEBUGAPI", "selected_area_id  >>> "+selected_area_id);


        });

        // Any touch opens the full drop-down. Returning false lets the field still handle the
        // touch as usual.
        actv_country.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actv_country.showDropDown();
                actv_country.requestFocus();

                return false;
            }
        });
        actv_state.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actv_state.showDropDown();
                actv_state.requestFocus();

                return false;
            }
        });
        actv_area.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actv_area.showDropDown();
                actv_area.requestFocus();

                return false;
            }
        });

    }

    /**
     * Returns true only when fine location is already granted. Otherwise it returns false, and
     * first requests the permission with code 99 unless the system says a rationale should be
     * shown, in which case nothing is requested.
     */
    public  boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;

        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ContextCompat.checkSelfPermission(ctx,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }
            return;
        }

    }
}
