/*
 * Second checkout screen: it shows the cart totals passed in from the previous step, lets the user
 * pick cash on delivery or the "KNET" option, and posts the order to the server when the pay
 * button is tapped. onCreateView reads the address and totals from the fragment arguments, and the
 * token, note and coupon from shared preferences, into fields; initViews then binds the views and
 * registers the click handlers. The payment rows set flag_pay_method, which call_api_orderConfirm
 * later copies into the JSON body along with those fields. On success the cart and coupon
 * preferences are reset and goToScreen opens either the payment screen or the third checkout step;
 * on failure an error dialog is built from the server's JSON.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutStepTwo extends Fragment{

    View rootView;
    Button btn_apply, btn_pay_now;
    EditText et_promo_code;
    ImageView iv_cod_logo, iv_cod_radiobtn, iv_knet_logo, iv_knet_tpay_radiobtn, iv_tpay_logo;
    LinearLayout ll_cod, ll_knet_tpay, ll_progress_path, ll_quantity, ll_root;
    TextView tv_cod, tv_delivery_val, tv_discount_val, tv_grandtotal_val, tv_knet_tpay, tv_note,
            tv_product_section_title, tv_title, tv_total_val;

    Context ctx;
    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;

    SweetAlertDialog sweetAlertDialog;

    String context, content, json_url, title;
    /**
     * flag_pay_method stays an empty string until one of the two payment rows is tapped, and that
     * empty value is what gets sent if the user pays without choosing.
     */
    String flag_pay_method = "", checkout_note = "";

    /**
     * These are filled from the fragment arguments in onCreateView and stay null when no arguments
     * were set.
     */
    String name, email, country, state, area, block, street, avenue, floor, house,
            landmark, mobile, cart_total, cart_delivery_charges, cart_grandtotal,
            cart_coupon_discount, coupon_code, api_token, coupon_discount, coupon_free;

    String language;
    FirebaseAnalytics analytics;
    String latitude;
    String longitude;

    TextView toolbarTextView;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_step_2_screen, container, false);


        // ctx is the host activity, kept in a field because the Volley callbacks and header
        // builder run later and need resources and dialogs from it.
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // goToScreen relies on this manager, so navigation only works after onCreateView has run.
        fragmentManager=getFragmentManager();

        // A missing token becomes an empty string, so the Authorization header is then just
        // "Bearer " with nothing after it.
        api_token = sharedPrefs.getString("API_TOKEN", "");
        checkout_note = sharedPrefs.getString("CHECKOUT_NOTE", "");
        // The coupon values default to null rather than empty, and the coupon_code check in
        // call_api_orderConfirm decides whether any of the three are sent.
        coupon_code = sharedPrefs.getString("COUPON_CODE", null);
        coupon_discount = sharedPrefs.getString("COUPON_DISCOUNT", null);
        coupon_free = sharedPrefs.getString("COUPON_FREE", null);

        //data from step one
        if (getArguments() != null){
            name = getArguments().getString("name");
            email = getArguments().getString("email");
            country = getArguments().getString("country");
            state = getArguments().getString("state");
            area = getArguments().getString("area");
            block = getArguments().getString("block");
            street = getArguments().getString("street");
            avenue = getArguments().getString("avenue");
            floor = getArguments().getString("floor");
            house = getArguments().getString("house");
            landmark = getArguments().getString("landmark");
            mobile = getArguments().getString("mobile");
            latitude = getArguments().getString("latitude");
            longitude = getArguments().getString("longitude");
            //data from cart
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
        }

        initViews();

        // The title view is looked up in the activity's layout rather than in rootView, because
        // the toolbar belongs to the host activity.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.payment_method));

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView in the fragment lifecycle, so analytics is already set
        // by the time the pay button can be clicked.
        this.analytics = FirebaseAnalytics.getInstance(context);

    }

    private void initViews() {
        btn_apply = rootView.findViewById(R.id.btn_apply);
        btn_pay_now = rootView.findViewById(R.id.btn_pay_now);
        et_promo_code = rootView.findViewById(R.id.et_promo_code);
        iv_cod_logo = rootView.findViewById(R.id.iv_cod_logo);
        iv_cod_radiobtn = rootView.findViewById(R.id.iv_cod_radiobtn);
        iv_knet_logo = rootView.findViewById(R.id.iv_knet_logo);
        iv_knet_tpay_radiobtn = rootView.findViewById(R.id.iv_knet_tpay_radiobtn);
        iv_tpay_logo = rootView.findViewById(R.id.iv_tpay_logo);
        ll_cod = rootView.findViewById(R.id.ll_cod);
        ll_knet_tpay = rootView.findViewById(R.id.ll_knet_tpay);
        ll_progress_path = rootView.findViewById(R.id.ll_progress_path);
        ll_quantity = rootView.findViewById(R.id.ll_quantity);
        ll_root = rootView.findViewById(R.id.ll_root);
        tv_cod = rootView.findViewById(R.id.tv_cod);
        tv_delivery_val = rootView.findViewById(R.id.tv_delivery_val);
        tv_discount_val = rootView.findViewById(R.id.tv_discount_val);
        tv_knet_tpay = rootView.findViewById(R.id.tv_knet_tpay);
        tv_note = rootView.findViewById(R.id.tv_note);
        tv_product_section_title = rootView.findViewById(R.id.tv_product_section_title);
        tv_grandtotal_val = rootView.findViewById(R.id.tv_grandtotal_val);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_total_val = rootView.findViewById(R.id.tv_total_val);

        // The four totals are shown exactly as received from the cart step; nothing here
        // recomputes the grand total from the subtotal, delivery and discount.
        AppHelper.setTextWithCurrency(ctx, tv_total_val, cart_total);
        AppHelper.setTextWithCurrency(ctx, tv_delivery_val, cart_delivery_charges);
        AppHelper.setTextWithCurrency(ctx, tv_discount_val, cart_coupon_discount);
        AppHelper.setTextWithCurrency(ctx, tv_grandtotal_val, cart_grandtotal);

        String date = "2020/05/30";
        String oldstring = tv_note.getText().toString().replace("XXX", date);
        AppHelper.colorized(oldstring, date, ctx.getResources().getColor(R.color.red));

        // The note shown is the CHECKOUT_NOTE preference, replacing the layout text; with no
        // stored note the view is hidden entirely.
        if(!AppHelper.isEmptyString(checkout_note)){
            tv_note.setText(checkout_note);
        }else{
            tv_note.setVisibility(View.GONE);
        }

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The click is logged to analytics before the request, so the event is recorded even if
        // building or sending the order fails.
        btn_pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle =  new Bundle();
                bundle.putString("pay_now", "pay now button");
                bundle.putString("device_type", "android");
                analytics.logEvent("pay_now_button", bundle);

                try {
                    call_api_orderConfirm();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The two rows act as a radio group: each sets flag_pay_method and swaps both radio images
        // and both label colours, so exactly one looks selected after any tap, and tapping the
        // same row again changes nothing.
        ll_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_pay_method = "COD";
                iv_cod_radiobtn.setImageResource(R.drawable.ic_radiobtn_selected);
                iv_knet_tpay_radiobtn.setImageResource(R.drawable.ic_radiobtn);
                tv_knet_tpay.setTextColor(ctx.getResources().getColor(R.color.midgray));
                tv_cod.setTextColor(ctx.getResources().getColor(R.color.green));
            }
        });

       ll_knet_tpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_pay_method = "KNET";
                iv_cod_radiobtn.setImageResource(R.drawable.ic_radiobtn);
                iv_knet_tpay_radiobtn.setImageResource(R.drawable.ic_radiobtn_selected);
                tv_knet_tpay.setTextColor(ctx.getResources().getColor(R.color.green));
                tv_cod.setTextColor(ctx.getResources().getColor(R.color.midgray));
            }
        });


    }

    /**
     * Replaces the current screen in content_container with the given fragment; arguments are
     * attached only when a bundle is supplied, so a null bundle leaves any existing arguments on
     * the fragment untouched.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(bundle != null){
            fragment.setArguments(bundle);
        }

        transaction.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        // addToBackStack lets the back button return to this payment step after moving on.
        transaction.replace(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    /**
     * Hides the keyboard, shows a loading dialog, builds the JSON order body from the fields set
     * in onCreateView and by the payment rows, and queues a POST; both the success and error
     * listeners dismiss that same dialog before doing anything else.
     */
    private void call_api_orderConfirm() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonBodyObj= new JSONObject();

        Log.d("DEBUGAPI", "temp_uniqueid >>> " + AppHelper.obtainTempUniqueId(sharedPrefs));
        Log.d("DEBUGAPI", "name >>> " + name);
        Log.d("DEBUGAPI", "email >>> " + email);
        Log.d("DEBUGAPI", "country >>> " + country);
        Log.d("DEBUGAPI", "state >>> " + state);
        Log.d("DEBUGAPI", "area >>> " + area);
        Log.d("DEBUGAPI", "block >>> " + block);
        Log.d("DEBUGAPI", "street >>> " + street);
        Log.d("DEBUGAPI", "avenue >>> " + avenue);
        Log.d("DEBUGAPI", "floor >>> " + floor);
        Log.d("DEBUGAPI", "house >>> " + house);
        Log.d("DEBUGAPI", "payment_method >>> " + flag_pay_method);
        Log.d("DEBUGAPI", "mobile >>> " + mobile);
        Log.d("DEBUGAPI", "register_me >>> " + "0");

        // The unique id is fetched from AppHelper again here rather than reused from the log line
        // above.
        jsonBodyObj.put("temp_uniqueid", AppHelper.obtainTempUniqueId(sharedPrefs));
        jsonBodyObj.put("name", name);
        jsonBodyObj.put("email", email);
        jsonBodyObj.put("country", country);
        jsonBodyObj.put("state", state);
        jsonBodyObj.put("area", area);
        jsonBodyObj.put("block", block);
        jsonBodyObj.put("street", street);
        jsonBodyObj.put("avenue", avenue);
        jsonBodyObj.put("floor", floor);
        jsonBodyObj.put("house", house);
        jsonBodyObj.put("landmark", landmark);
        jsonBodyObj.put("latitude", latitude);
        jsonBodyObj.put("longitude", longitude);
        jsonBodyObj.put("payment_method", flag_pay_method);
        jsonBodyObj.put("mobile", mobile);
        // register_me is always sent as "0" from this screen.
        jsonBodyObj.put("register_me", "0");

        // Coupon fields are added only when a coupon code is stored; discount and free values are
        // sent as read from preferences, and null ones are dropped by put.
        if (!AppHelper.isEmptyString(coupon_code)){
            jsonBodyObj.put("coupon_code", coupon_code);
            jsonBodyObj.put("coupon_discount", coupon_discount);
            jsonBodyObj.put("coupon_free", coupon_free);
            Log.d("DEBUGAPI", "coupon_code >>> " + coupon_code);
            Log.d("DEBUGAPI", "coupon_discount >>> " + coupon_discount);
            Log.d("DEBUGAPI", "coupon_free >>> " + coupon_free);
        }
        //calling Api in Background
        final String requestBody = jsonBodyObj.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/orderConfirm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "orderConfirm API >>> " + response);
                        sweetAlertDialog.dismiss();
                        String message, trackid, expectedDate;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a JSON object under "data" counts as success; any other type
                            // just dismisses the dialog with no navigation and leaves the cart
                            // preferences unchanged, while a missing "data" key throws and shows
                            // the generic error.
                            if(jsonObject.get("data") instanceof JSONObject){
                                JSONObject jsonObjectBody = (JSONObject) jsonObject.get("data");

                                // order placed: clear the cart and coupon state
                                editor.putString("TEMP_UNQIUEID", "");
                                editor.putString("ITEMS_IN_CART", "0");
                                editor.putString("COUPON_CODE", "");
                                editor.putString("COUPON_DISCOUNT", "");
                                editor.putString("COUPON_FREE", "");
                                editor.commit();

                                // The comparison ignores case; "COD", an empty method or any other
                                // value falls into the step-three branch.
                                if(flag_pay_method.equalsIgnoreCase("KNET")){
                                    //redirect to payment gateway
                                    Bundle bundle =  new Bundle();
                                    bundle.putString("payment_knet", "redirecting to payment gateway knet");
                                    bundle.putString("device_type", "android");
                                    analytics.logEvent("pay_now_api_success", bundle);

                                    // The payment screen gets only the payurl string from the
                                    // response; nothing else about the order is passed on.
                                    String payUrl = jsonObjectBody.getString("payurl");
                                    Bundle b = new Bundle();
                                    b.putString("payurl", payUrl);
                                    goToScreen(new PaymentFragment(), b);
                                }
                                else{
                                    //redirect to success screen
                                    Bundle bundle =  new Bundle();
                                    bundle.putString("payment_cod", "redirecting to order details screen cash on delivery");
                                    bundle.putString("device_type", "android");
                                    analytics.logEvent("pay_now_api_success", bundle);

                                    message = jsonObjectBody.getString("message");
                                    trackid = jsonObjectBody.getString("trackid");
                                    expectedDate = jsonObjectBody.getString("expectedDate");
                                    Bundle b = new Bundle();
                                    b.putString("message", message);
                                    b.putString("trackid", trackid);
                                    b.putString("expectedDate", expectedDate);
                                    // The amount shown on step three is the grand total received
                                    // from the cart step, not a value returned by the server.
                                    b.putString("amount", cart_grandtotal);
                                    goToScreen(new CheckoutStepThree(), b);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                // Without a response body (for example a timeout or no connection) only the
                // generic message can be shown.
                if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    // Showing the Error in pop-up
                    try {
                        String body = new String(error.networkResponse.data,"UTF-8");
                        JSONObject jsonObject = new JSONObject(body);
                        Object obj = jsonObject.get("data");
                        String msg = "";
                        // Each known key holds an array whose first entry is appended with a line
                        // break; for example data {"name":["A"],"email":["B"]} gives "A<br>B<br>",
                        // in the order message, name, email.
                        if(obj != null && obj instanceof JSONObject){
                            JSONObject jsonData = (JSONObject) jsonObject.get("data");
                            if(jsonData.has("message")){
                                JSONArray jsonArray = jsonData.getJSONArray("message");
                                msg += jsonArray.getString(0) + "<br>";
                            }
                            if(jsonData.has("name")){
                                JSONArray jsonArray = jsonData.getJSONArray("name");
                                msg += jsonArray.getString(0)+ "<br>";
                            }
                            if(jsonData.has("email")){
                                JSONArray jsonArray = jsonData.getJSONArray("email");
                                msg += jsonArray.getString(0)+ "<br>";
                            }
                        }
                        else if(obj != null && obj instanceof String){
                            msg = (String) obj;
                        }
                        AppHelper.showErrorAlertDialog(ctx, msg);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e) {
                        // returned data is not JSONObject?
                        e.printStackTrace();
                        // A body that is not JSON, or that has no "data" key, ends here with the
                        // generic message; the encoding failure above shows no dialog at all.
                        AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                    }
                } else {
                    AppHelper.showErrorAlertDialog(ctx, ctx.getString(R.string.something_went_wrong));
                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    // The body is the JSON text captured when the request was built, encoded as
                    // UTF-8 to match the content type declared below.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", "Bearer " + api_token);
                // The language header is chosen by matching the locale's display name: a name
                // containing "Arabic" or its Arabic form sends "ar", and every other locale,
                // French for instance, sends "en".
                if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")){
                    headers.put("X-Localization", "ar");
                }
                else{
                    headers.put("X-Localization", "en");
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };
        // A 20000 ms timeout with zero retries means the order POST is attempted once; a slow
        // server produces a timeout error rather than a second submission.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so that every tap on pay sends a fresh request.
        stringRequest.setShouldCache(false);
        // Nothing is sent until the request is queued here; the listeners above run later, on the
        // main thread, once Volley has a result.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }

}
