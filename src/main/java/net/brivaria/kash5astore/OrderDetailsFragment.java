/*
 * Shows the full details of one order: customer, delivery address, payment, totals and line items,
 * fetched by order id from a POST endpoint. It runs in one of two modes chosen from the fragment
 * arguments. Opened with an order id, it loads at once behind a loading dialog. Opened for order
 * tracking, it shows an input box and loads only after the user enters a code and taps the button.
 * onCreateView reads the stored token and the arguments, initViews binds views and picks the mode,
 * setupRecyclerView builds the adapter over data_list, and call_api_userOrdersDetails sends the
 * request; its listener fills the views and appends one CategoryProduct row per ordered item.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

public class OrderDetailsFragment extends Fragment {
    /**
     * Labels inside this fragment's own layout, bound in initViews and filled only by the response
     * listener in call_api_userOrdersDetails; they keep their layout text until a response
     * arrives.
     */
    TextView tv_area, tv_authid, tv_avenue, tv_amount, tv_block, tv_country, tv_date,
            tv_delivery, tv_discount, tv_discount_val, tv_email, tv_floor, tv_fullname,
            tv_message, tv_mobile, tv_orderid, tv_paydate, tv_paymentid, tv_paymentstatus,
            tv_property_no, tv_refid, tv_result, tv_street, tv_total, tv_total_val, tv_trackid,
            tv_transid, tv_subtotal_val, tv_notice, tv_grandtotal, tv_landmark, tv_orderstatus,
            tv_paymentmethod, tv_state;
    /**
     * Toolbar controls owned by the host activity, not this fragment's layout, so they are looked
     * up through getActivity() in onResume.
     */
    FrameLayout fl_back, fl_country, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart,
            fl_add;
    LinearLayout ll_delivery_details, ll_message, ll_menu_root, ll_pay_mode_knet, ll_quantity,
            ll_order, ll_root, ll_track_order;
    /**
     * api_token comes from shared preferences and is sent as the bearer token; order_id comes from
     * the arguments, or in tracking mode from the text box on each button tap.
     */
    String api_token, order_id;
    /**
     * context holds the raw "context" argument; only the value "track_order", compared ignoring
     * case, changes behaviour.
     */
    String language, content, title, context;
    String json_url;
    TextView toolbarTextView;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    Context ctx;
    Button btn_apply, btn_checkout, btn_view_order;
    EditText et_promo_code, et_order_number;
    FragmentManager fragmentManager;
    ProgressDialog pd;
    ProgressBar pb_loading;
    SweetAlertDialog sweetAlertDialog;
    View v;
    /**
     * Created in setupRecyclerView, so any code touching it must run after initViews has called
     * that method.
     */
    private OrderDetailsAdapter adapter;
    private EndlessRecyclerViewScrollListener scrollListener;
    private RecyclerView recyclerView;
    /**
     * The adapter is built over this same list instance and the response listener adds to it in
     * place; reassigning the field instead of clearing or adding would leave the adapter showing a
     * stale list.
     */
    private List<CategoryProduct> data_list = new ArrayList<>();
    String flag_screen = "shopping_cart";
    String area = "Salmiya";
    String authid = "654654216554";
    String avenue = "4";
    String block = "1";
    String country = "Kuwait";
    String date = "2020-05-13";
    String delivery = "2 KD";
    String discount = "1.100 KD";
    String email = "customer@mail.example";
    String floor = "2";
    String fullname = "Jane Doe";
    String message = "this is message";
    String mobile = "12345678";
    String orderid = "1643241654";
    String paydate = "2020-05-14";
    String paymentid = "654532156464";
    String paymentstatus = "Paid (KNET)";
    String price = "12 KD";
    String property_no = "6";
    String refid = "165468353";
    String result = "Payment Initialized";
    String street = "3";
    String total = "275 KD";
    String trackid = "168547984";
    String transid = "6544855422";
    /**
     * Selects tracking mode: it decides whether initViews shows the order-number input, whether
     * the request starts immediately, and whether progress is shown as a dialog or as the inline
     * notice and spinner.
     */
    Boolean is_track_order = false;

    @Override
    public void onResume() {
        // The toolbar lookups run on every resume because the activity's toolbar is shared, and
        // another screen may have changed which controls are visible.
        super.onResume();
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        // Set here and again at the end of toggleToolbarCtrlsVisibility, so the menu root ends up
        // visible either way.
        ll_menu_root.setVisibility(View.VISIBLE);
        toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // v must be assigned before initViews and setupRecyclerView, because both look up their
        // views through it.
        v = inflater.inflate(R.layout.order_details_screen, container, false);
        ctx = getActivity();
        // The preferences file name must match the one used wherever API_TOKEN is stored, or the
        // lookup returns null.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();
        // read the stored API token
        api_token = sharedPrefs.getString("API_TOKEN", null);
        // opened from order tracking or with a given order id
        if(getArguments() != null){
            // Both arguments may be missing; with no arguments neither field is set,
            // is_track_order stays false and order_id stays null.
            context = getArguments().getString("context");
            order_id = getArguments().getString("order_id");
            // AppHelper.isEmptyString guards the equalsIgnoreCase call below against a missing
            // "context" argument.
            if(!AppHelper.isEmptyString(context)) {
                if (context.equalsIgnoreCase("track_order")) {
                    is_track_order = true;
                }
            }
        }
        // initViews runs only after the arguments are read, because it branches on is_track_order
        // and may start the request right away.
        initViews();
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.order_details));
        return v;
    }

    /**
     * Leaves only the back button among the activity's toolbar actions; drawer, cart, share,
     * filter, search and add are hidden on this screen.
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
    }

    private void initViews() {
        ll_pay_mode_knet = v.findViewById(R.id.ll_pay_mode_knet);
        ll_quantity = v.findViewById(R.id.ll_quantity);
        ll_root = v.findViewById(R.id.ll_root);
        ll_order = v.findViewById(R.id.ll_order);
        tv_discount_val = v.findViewById(R.id.tv_discount_val);
        tv_subtotal_val = v.findViewById(R.id.tv_subtotal_val);
        tv_total_val = v.findViewById(R.id.tv_total_val);
        ll_delivery_details = v.findViewById(R.id.ll_delivery_details);
        ll_message = v.findViewById(R.id.ll_message);
        tv_area = v.findViewById(R.id.tv_area);
        tv_authid = v.findViewById(R.id.tv_authid);
        tv_avenue = v.findViewById(R.id.tv_avenue);
        tv_block = v.findViewById(R.id.tv_block);
        tv_country = v.findViewById(R.id.tv_country);
        tv_date = v.findViewById(R.id.tv_date);
        tv_delivery = v.findViewById(R.id.tv_delivery);
        tv_discount = v.findViewById(R.id.tv_discount);
        tv_email = v.findViewById(R.id.tv_email);
        tv_floor = v.findViewById(R.id.tv_floor);
        tv_fullname = v.findViewById(R.id.tv_fullname);
        tv_message = v.findViewById(R.id.tv_message);
        tv_mobile = v.findViewById(R.id.tv_mobile);
        tv_orderid = v.findViewById(R.id.tv_orderid);
        tv_paydate = v.findViewById(R.id.tv_paydate);
        tv_paymentid = v.findViewById(R.id.tv_paymentid);
        tv_paymentstatus = v.findViewById(R.id.tv_paymentstatus);
        tv_property_no = v.findViewById(R.id.tv_property_no);
        tv_refid = v.findViewById(R.id.tv_refid);
        tv_result = v.findViewById(R.id.tv_result);
        tv_street = v.findViewById(R.id.tv_street);
        tv_total = v.findViewById(R.id.tv_total);
        tv_trackid = v.findViewById(R.id.tv_trackid);
        tv_transid = v.findViewById(R.id.tv_transid);
        tv_amount = v.findViewById(R.id.tv_amount);
        tv_grandtotal = v.findViewById(R.id.tv_grandtotal);
        tv_landmark = v.findViewById(R.id.tv_landmark);
        tv_orderstatus = v.findViewById(R.id.tv_orderstatus);
        tv_paymentmethod = v.findViewById(R.id.tv_paymentmethod);
        tv_state = v.findViewById(R.id.tv_state);
        ll_track_order = v.findViewById(R.id.ll_track_order);
        tv_notice = v.findViewById(R.id.tv_notice);
        pb_loading = v.findViewById(R.id.pb_loading);
        btn_view_order = v.findViewById(R.id.btn_view_order);
        et_order_number = v.findViewById(R.id.et_order_number);
        // In tracking mode nothing loads until the user submits a code; each tap reads the text
        // box again, so a new code can be looked up without leaving the screen.
        if (is_track_order){
            et_order_number.requestFocus();
            ll_track_order.setVisibility(View.VISIBLE);
            btn_view_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The typed code overwrites order_id, which call_api_userOrdersDetails then
                    // reads when it builds the request body.
                    order_id = et_order_number.getText().toString();
                    // An empty box shows a warning and sends no request.
                    if(AppHelper.isEmptyString(order_id)){
                        AppHelper.showWarningAlertDialog(ctx, ctx.getResources().getString(R.string.order_tracking_code_required));
                    }
                    else {
                        tv_notice.setVisibility(View.VISIBLE);
                        tv_notice.setText(ctx.getResources().getString(R.string.fetching_order_details_please_wait));
                        tv_notice.setTextColor(ctx.getResources().getColor(R.color.colorAccent));
                        pb_loading.setVisibility(View.VISIBLE);
                        // The list is cleared before each lookup so that rows from an earlier
                        // lookup are not mixed with the new order's items.
                        data_list.clear();
                        adapter.notifyDataSetChanged();
                        // call api
                        try {
                            call_api_userOrdersDetails();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        else {
            // Outside tracking mode the input, the notice and the inline spinner are hidden; the
            // loading dialog shows progress instead.
            ll_track_order.setVisibility(View.GONE);
            tv_notice.setVisibility(View.GONE);
            pb_loading.setVisibility(View.GONE);
        }

        // When AppHelper.isAr reports Arabic, these free-text labels are aligned right.
        if (AppHelper.isAr(ctx)){
            tv_paymentstatus.setGravity(Gravity.RIGHT);
            tv_paymentmethod.setGravity(Gravity.RIGHT);
            tv_fullname.setGravity(Gravity.RIGHT);
            tv_message.setGravity(Gravity.RIGHT);
            tv_country.setGravity(Gravity.RIGHT);
            tv_area.setGravity(Gravity.RIGHT);
            tv_amount.setGravity(Gravity.RIGHT);
            tv_result.setGravity(Gravity.RIGHT);
            tv_delivery.setGravity(Gravity.RIGHT);
            tv_discount.setGravity(Gravity.RIGHT);
            tv_total.setGravity(Gravity.RIGHT);
            tv_email.setGravity(Gravity.RIGHT);
            tv_landmark.setGravity(Gravity.RIGHT);
        }
        // create recyclerview
        setupRecyclerView();
        // Direct mode loads here, after setupRecyclerView, because the response listener adds to
        // the adapter's list and notifies the adapter.
        if(!is_track_order){
            // call api
            try {
                call_api_userOrdersDetails();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the content in content_container and adds the change to the back stack, so Back
     * returns to this screen; the bundle is attached only when it is non-null.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(bundle != null)
            fragment.setArguments(bundle);
        fragmentTransaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Builds a vertical list whose adapter shares data_list with the response listener; item taps
     * are ignored because the click callback is empty.
     */
    private void setupRecyclerView() {
        recyclerView = v.findViewById(R.id.rv_orderDetailsListing);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OrderDetailsAdapter(getActivity(), data_list, new OrderDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CategoryProduct category) {
            }
        });
        recyclerView.setAdapter(adapter);
        // setHasFixedSize tells RecyclerView that content changes do not alter the list's own
        // size, and disabling nested scrolling stops the list from handling nested scroll events
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void call_api_userOrdersDetails() throws JSONException {
        // Direct mode blocks the screen with a dialog that the listeners must dismiss; tracking
        // mode already shows the inline spinner, so it only hides the keyboard.
        if(!is_track_order) {
            sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        }
        else {
            AppHelper.hideKeyboard(getActivity());
        }
        // Request a string response from the provided URL.
        JSONObject parameters = new JSONObject();
        // The body is a JSON object with a single key, e.g. order_id "1001" gives
        // {"orderid":"1001"}; a null order_id drops the key, leaving {}.
        parameters.put("orderid", order_id);
        final String requestBody = parameters.toString();
        StringRequest stringRequest = new StringRequest
                (Request.Method.POST, "https://shop.example/api/userOrdersDetails", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress UI is undone first, matching whichever form was shown for
                        // this mode.
                        if(is_track_order) {
                            pb_loading.setVisibility(View.GONE);
                            tv_notice.setText(ctx.getResources().getString(R.string.record_found));
                            tv_notice.setTextColor(ctx.getResources().getColor(R.color.dark_green));
                        }
                        else {
                            sweetAlertDialog.dismiss();
                        }
                        Log.d("DEBUGAPI", "userOrdersDetails API >>> " + response);
                        try {
                            // Only the first element of the "data" array is used. An empty array,
                            // or any missing key read with getString, throws JSONException; the
                            // catch below prints it, tells the user no record was found and hides
                            // the order, so neither a part of this one nor an earlier one shows.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray dataArray = jsonObject.getJSONArray("data");
                            JSONObject data = dataArray.getJSONObject(0);
                            String id = data.getString("id");
                            // These locals shadow the same-named fields, so the fields are not
                            // changed and tv_orderid shows the id returned by the server.
                            String order_id = data.getString("order_id");
                            String name = data.getString("name");
                            String email = data.getString("email");
                            String mobile = data.getString("mobile");
                            String country = data.getString("country");
                            String state = data.getString("state");
                            String area = data.getString("area");
                            String block = data.getString("block");
                            String street = data.getString("street");
                            String avenue = data.getString("avenue");
                            String house = data.getString("house");
                            String floor = data.getString("floor");
                            String landmark = data.getString("landmark");
                            String pay_mode = data.getString("pay_mode");
                            String is_coupon_used = data.getString("is_coupon_used");
                            String coupon_code = data.getString("coupon_code");
                            String coupon_amount = data.getString("coupon_amount");
                            String is_coupon_free = data.getString("is_coupon_free");
                            String delivery_charges = data.getString("delivery_charges");
                            String is_paid = data.getString("is_paid");
                            String order_status = data.getString("order_status");
                            String longitude = data.getString("longitude");
                            String latitude = data.getString("latitude");
                            String created_at = data.getString("created_at");
                            // order totals
                            JSONObject ordersLists = data.getJSONObject("ordersLists");
                            String totalprice = ordersLists.getString("totalprice");
                            String grandtotal = ordersLists.getString("grandtotal");
                            // get payments; the section is hidden again first, so an earlier
                            // lookup's payment does not stay on screen
                            ll_pay_mode_knet.setVisibility(View.GONE);
                            Object payments = data.get("payments");
                            if(payments != null) {
                                if (payments instanceof JSONObject) {
                                    JSONObject payment = (JSONObject) payments;
                                    String payment_id = payment.getString("payment_id");
                                    String presult = payment.getString("presult");
                                    String amount = payment.getString("amount");
                                    String tranid = payment.getString("tranid");
                                    String auth = payment.getString("auth");
                                    String ref = payment.getString("ref");
                                    String payment_created_at = payment.getString("created_at");
                                    // The payment section appears only when a payment object is
                                    // present.
                                    ll_pay_mode_knet.setVisibility(View.VISIBLE);
                                    tv_paymentid.setText(payment_id);
                                    tv_result.setText(presult);
                                    // AppHelper.colorize_state picks the colour of the result
                                    // label from the presult text.
                                    AppHelper.colorize_state(ctx, tv_result, presult);
                                    AppHelper.setTextWithCurrency(ctx, tv_amount, amount);
                                    tv_transid.setText(tranid);
                                    tv_authid.setText(auth);
                                    tv_refid.setText(ref);
                                    tv_paydate.setText(payment_created_at);
                                }
                            }
                            // set values
                            tv_date.setText(created_at);
                            tv_orderid.setText(order_id);
                            tv_orderstatus.setText(order_status);
                            // color order status
                            if(order_status.equalsIgnoreCase(ctx.getResources().getString(R.string.pending)) || order_status.equalsIgnoreCase("Pending")) {
                                tv_orderstatus.setTextColor(ctx.getResources().getColor(R.color.order_state_new));
                            } else if(order_status.equalsIgnoreCase(ctx.getResources().getString(R.string.completed)) || order_status.equalsIgnoreCase("Completed")) {
                                tv_orderstatus.setTextColor(ctx.getResources().getColor(R.color.order_state_delivered));
                            } else if(order_status.equalsIgnoreCase(ctx.getResources().getString(R.string.canceled)) || order_status.equalsIgnoreCase("Canceled")) {
                                tv_orderstatus.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                            } else {
                                tv_orderstatus.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                            }
                            tv_paymentstatus.setText(is_paid);
                            // color payment status
                            if(is_paid.equalsIgnoreCase(ctx.getResources().getString(R.string.paid)))
                                tv_paymentstatus.setTextColor(ctx.getResources().getColor(R.color.order_state_delivered));
                            else
                                tv_paymentstatus.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                            tv_paymentmethod.setText(pay_mode);
                            tv_fullname.setText(name);
                            tv_country.setText(country);
                            tv_state.setText(state);
                            tv_email.setText(email);
                            tv_mobile.setText(mobile);
                            tv_area.setText(area);
                            tv_block.setText(block);
                            tv_avenue.setText(avenue);
                            tv_street.setText(street);
                            tv_property_no.setText(house);
                            tv_floor.setText(floor);
                            tv_landmark.setText(landmark);
                            // Money values go through AppHelper.setTextWithCurrency, not setText,
                            // so each amount is shown with the currency.
                            AppHelper.setTextWithCurrency(ctx, tv_discount, coupon_amount);
                            AppHelper.setTextWithCurrency(ctx, tv_delivery, delivery_charges);
                            AppHelper.setTextWithCurrency(ctx, tv_total, totalprice);
                            AppHelper.setTextWithCurrency(ctx, tv_grandtotal, grandtotal);
                            // get orders
                            JSONArray orders = ordersLists.getJSONArray("orders");
                            // An empty orders array adds no rows; a missing "orders" key throws
                            // before this line and is caught below. The list is emptied first, as
                            // the reply to an earlier tap may have filled it since this tap did.
                            data_list.clear();
                            if(orders != null && orders.length() > 0) {
                                CategoryProduct item;
                                for(int k=0; k<orders.length(); k++) {
                                    JSONObject order = orders.getJSONObject(k);
                                    String item_name = order.getString("item_name");
                                    String size_name = order.getString("size_name");
                                    String color_name = order.getString("color_name");
                                    HashMap<String, String> other_options = new HashMap<>();
                                    // check if option properties exist
                                    if(order.has("other_options")) {
                                        JSONArray other_options_array = order.getJSONArray("other_options");
                                        if (other_options_array != null && other_options_array.length() > 0) {
                                            for (int l = 0; l < other_options_array.length(); l++) {
                                                // join the child options with commas
                                                String custom_option_name = other_options_array.getJSONObject(l).getString("custom_option_name");
                                                JSONArray child_options = other_options_array.getJSONObject(l).getJSONArray("child_options");
                                                String values_str = "";
                                                // The comma is skipped after the last index; e.g.
                                                // ["S","M","L"] gives "S,M,L", a single value gives
                                                // "S", and an empty array gives "".
                                                for (int m = 0; m < child_options.length(); m++) {
                                                    values_str = values_str + child_options.get(m);
                                                    if ((child_options.length() - 1) != m)
                                                        values_str = values_str + ",";
                                                }
                                                other_options.put(custom_option_name, values_str);
                                            }
                                        }
                                    }
                                    String unit_price = order.getString("unit_price");
                                    String quantity = order.getString("quantity");
                                    String sub_total = order.getString("sub_total");
                                    String image = order.getString("image");
                                    // The argument order must match the CategoryProduct
                                    // constructor used by OrderDetailsAdapter; the last argument
                                    // is passed as an empty string.
                                    item = new CategoryProduct(item_name, size_name, color_name,
                                            other_options, unit_price, quantity, sub_total, image, "");
                                    data_list.add(item);
                                    // The adapter is notified after every add, so rows appear as
                                    // they are parsed; a JSONException midway keeps the rows
                                    // already added, hidden with the rest of the order.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            ll_order.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_order.setVisibility(View.GONE);
                            if(is_track_order) {
                                tv_notice.setText(ctx.getResources().getString(R.string.no_records_found));
                                tv_notice.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                            }
                            else
                                AppHelper.showBasicMessageAlertDialog(ctx, ctx.getResources().getString(R.string.no_records_found));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        // In tracking mode no dialog was created, so only direct mode dismisses
                        // one here; tracking mode ends its spinner and says in the notice that no
                        // record was found instead. Either way an earlier order is hidden.
                        ll_order.setVisibility(View.GONE);
                        if(!is_track_order)
                            sweetAlertDialog.dismiss();
                        else {
                            pb_loading.setVisibility(View.GONE);
                            tv_notice.setText(ctx.getResources().getString(R.string.no_records_found));
                            tv_notice.setTextColor(ctx.getResources().getColor(R.color.tag_outofstock));
                        }
                        // A server reply is expected as a JSON object whose "data" field holds the
                        // text to show the user; with no reply body, e.g. a timeout, no dialog is
                        // shown.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            String responseBody = null;
                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                                JSONObject responseObject = new JSONObject(responseBody);
                                String message = responseObject.getString("data");
                                AppHelper.showBasicMessageAlertDialog(ctx, message);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes; if that encoding were unsupported,
                    // Volley would send no body.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // If no token was stored, string concatenation sends the literal "Bearer null".
                params.put("Authorization","Bearer "+ api_token);
                // The language header is "ar" when the configured locale's display name contains
                // the English or the native name of Arabic, and "en" for every other locale.
                if (ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                    params.put("X-Localization","ar");
                } else {
                    params.put("X-Localization","en");
                }
                return params;
            }
            @Override
            public String getBodyContentType() { return "application/json; charset=utf-8"; }
        };
        // Caching is off, so repeated lookups of the same order always go to the network.
        stringRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
