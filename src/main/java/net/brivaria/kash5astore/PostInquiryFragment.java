/*
 * Shows a product inquiry form, fills the contact fields from stored login data, and posts the
 * inquiry as JSON to a remote endpoint. onCreateView reads shared preferences and the fragment
 * arguments (image, product_id, title) before initViews binds the views and wires the listeners.
 * The save button copies the form into the fragment's string fields, checks that email is not
 * empty, and then calls call_api_postInquiry. That method shows a loading dialog, builds the body
 * from those fields and queues a Volley POST with bearer-token and localization headers. Its
 * listeners show the server's message or collected field errors, and a layout listener toggles a
 * spacer while the soft keyboard is open.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostInquiryFragment extends Fragment {
    View rootView;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String api_token;
    EditText et_message;
    Button btn_save;
    EditText et_title,et_name,et_mobile,et_email;
    TextView tv_title;
    ImageView iv_image,iv_cancel;
    SweetAlertDialog sweetAlertDialog;
    TextView tv_price_start, tv_price_end,tv_content;
    ProgressDialog pd;
    CrystalRangeSeekbar rs_price_range;
    /**
     * The price and content fields are not read anywhere in this class.
     */
    String content, json_url, price_start = "", price_end = "";
    FragmentManager fragmentManager;
    RatingBar rb_set_rating;
    TextView toolbarTextView;
    String language;
    final int sizeInDP = 50;
    int marginInPx = 0;
    FrameLayout fl_content_container;
    ScrollView sv_root;
    String context;
    TextInputLayout til_email,til_name;

    /**
     * Stays 0 unless LOGGED_IN_STATUS is stored, and only the value 1 makes initViews prefill the
     * contact fields.
     */
    int logged_in_status =0;
    /**
     * These strings are shared state: the save handler writes name, email, mobile and message, and
     * call_api_postInquiry reads them to build the request body.
     */
    String image = "";
    String product_id = "";
    String name = "";
    String email = "";
    String mobile = "";
    String title = "";
    String ratings = "";
    String message = "";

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
        if (!getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.post_inquiry_screen, container, false);
        ctx = getActivity();
        // The preferences file is opened by name, so it holds the token and profile values stored
        // elsewhere under the same name.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();
        // This is null when no token has been saved, and it is later sent as the bearer value.
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // The profile keys are read only when a login status exists; otherwise the fields keep
        // their empty defaults and the form starts blank.
        if(sharedPrefs.contains("LOGGED_IN_STATUS")){
            logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS",0);
            name = sharedPrefs.getString("NAME","");
            email = sharedPrefs.getString("EMAIL","");
            mobile = sharedPrefs.getString("MOBILE","");
        }
        // getArguments() must return a Bundle here, or this line throws; a missing key only yields
        // null.
        image = getArguments().getString("image");
        product_id = getArguments().getString("product_id");
        title = getArguments().getString("title");
        initViews();
        // The toolbar title belongs to the host activity's layout, so it is looked up through
        // getActivity.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.post_inquiry));

        return rootView;
    }

    private void initViews() {
        sv_root = rootView.findViewById(R.id.sv_root);
        et_message = rootView.findViewById(R.id.et_message);
        final LinearLayout ll_space = rootView.findViewById(R.id.ll_space);
        btn_save = rootView.findViewById(R.id.btn_save);
        et_title = rootView.findViewById(R.id.et_title);
        iv_cancel = rootView.findViewById(R.id.iv_cancel);
        iv_image = rootView.findViewById(R.id.iv_image);
        tv_title = rootView.findViewById(R.id.tv_title);
        til_email = rootView.findViewById(R.id.til_email);
        til_name = rootView.findViewById(R.id.til_name);
        et_name = rootView.findViewById(R.id.et_name);
        et_email = rootView.findViewById(R.id.et_email);
        et_mobile = rootView.findViewById(R.id.et_mobile);

        if(logged_in_status == 1){
            et_name.setText(name);
            et_email.setText(email);
            et_mobile.setText(mobile);
        }
        // The product image loads only when a non-empty URL was passed in, so the view keeps its
        // layout default otherwise.
        if(!AppHelper.isEmptyString(image)){
            Glide.with(rootView).load(image).into(iv_image);
        }

        if(!AppHelper.isEmptyString(title)){
            tv_title.setText(title);
        }


        // This is the activity's content container, and hideAppBar later resets its margins.
        fl_content_container = getActivity().findViewById(R.id.content_container);

        // Converts 50dp to pixels using the screen density, so a density of 2.0 gives 100 px.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP,
                getResources().getDisplayMetrics());

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fields are captured here, before the email check, so call_api_postInquiry
                // sees the values as they were at the moment of the click.
                name = et_name.getText().toString();
                email = et_email.getText().toString();
                mobile = et_mobile.getText().toString();
                message = et_message.getText().toString();

                // Email is the only field checked on the client; name, mobile and message are sent
                // even when empty, and the server's field errors come back through the error
                // listener.
                if (AppHelper.isEmptyString(email)) {
                    Toast.makeText(ctx, ctx.getString(R.string.email_is_required), Toast.LENGTH_SHORT).show();
                    et_email.setError(ctx.getString(R.string.please_enter_email));
                } else {
                    try {
                        call_api_postInquiry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });
        // Runs on every layout pass of the window, so this check repeats whenever the keyboard
        // opens or closes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        rootView.getWindowVisibleDisplayFrame(r);
                        // Example: a root height of 2000 with a visible bottom of 1200 gives a
                        // difference of 800, which exceeds 300 (15%), so the spacer appears and
                        // the form scrolls to the message box; a difference of 100 hides the
                        // spacer.
                        int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                        // A visible area shrunk by more than 15% means the soft keyboard is showing
                        if (heightDiff > rootView.getRootView().getHeight() * 0.15) {
                            if (ctx != null) {
                                ll_space.setVisibility(View.VISIBLE);
                                AppHelper.focusOnView(sv_root, et_message);

                            }
                        } else {
                            if (ctx != null) {
                                ll_space.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        hideAppBar();
    }



    public void hideAppBar() {
        // Zeroing all four margins of the activity's content container lets this screen start at
        // the top edge.
        setMargins(fl_content_container, 0, 0, 0, 0);
    }


    private void setMargins(View v, int l, int t, int r, int b) {
        // The margins change only when the view's layout params support them; otherwise the call
        // does nothing.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    private void call_api_postInquiry() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        message = et_message.getText().toString();

        // The dialog is kept in a field so that both Volley listeners can dismiss it.
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        JSONObject obj = new JSONObject();

        obj.put("product_id", product_id);
        obj.put("inquiry_name", name);
        obj.put("inquiry_email", email);
        obj.put("inquiry_mobile", mobile);
        obj.put("inquiry_message", message);

        final String requestBody = obj.toString();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.shop.example/api/postInquiry",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "postInquiry API >>> " + response);
                        sweetAlertDialog.dismiss();
                        try {
                            JSONObject rootResponse = new JSONObject(response);

                            // Only a string "data" counts as success; if "data" is missing, a
                            // JSONException is thrown and only logged, and any other type just
                            // closes the loading dialog.
                            if (rootResponse.get("data") instanceof String) {
                                String msg = (String) rootResponse.get("data");
                                AppHelper.showSuccessAlertDialog(ctx, msg);
                                // The fragment pops itself off the back stack right after showing
                                // the success dialog, so the form closes behind it.
                                fragmentManager.popBackStack();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        sweetAlertDialog.dismiss();
                        // Only errors that carry a response body show a dialog; timeouts and
                        // connection failures just log and close the loader.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String responseBody = new String(error.networkResponse.data, "UTF-8");
                                JSONObject rootResponse = new JSONObject(responseBody);
                                Object data_object = rootResponse.get("data");
                                String error_warning = "";
                                // Field errors are joined in the order message, name, email,
                                // taking the first entry of each array plus "<br>"; for example
                                // {"data":{"inquiry_email":["Invalid"]}} gives "Invalid<br>".
                                // Errors for inquiry_mobile are not shown.
                                if (data_object != null && data_object instanceof JSONObject) {

                                    JSONObject data_object_json = (JSONObject) data_object;

                                    if (data_object_json.has("inquiry_message")) {
                                        JSONArray arr = data_object_json.getJSONArray("inquiry_message");
                                        error_warning += arr.getString(0) + "<br>";
                                    }
                                    if (data_object_json.has("inquiry_name")) {
                                        JSONArray arr = data_object_json.getJSONArray("inquiry_name");
                                        error_warning += arr.getString(0) + "<br>";
                                    }
                                    if (data_object_json.has("inquiry_email")) {
                                        JSONArray arr = data_object_json.getJSONArray("inquiry_email");
                                        error_warning += arr.getString(0) + "<br>";
                                    }

                                } else if (data_object != null && data_object instanceof String) {
                                    error_warning = (String) data_object;
                                }
                                AppHelper.showErrorAlertDialog(ctx, error_warning);

                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            } catch (JSONException e) {
                                // A body that is not JSON or lacks "data" still shows the error
                                // dialog, with no text, as for a "data" of another type.
                                e.printStackTrace();
                                AppHelper.showErrorAlertDialog(ctx, "");
                            }
                        }
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON text is sent as UTF-8 bytes, which matches the charset declared in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);
                // The locale's display name decides the header: for example, "Arabic (Egypt)" or a
                // name written in Arabic script sends "ar", and every other locale sends "en".
                if(ctx.getResources().getConfiguration().locale.getDisplayName().contains("Arabic") ||
                        ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية")){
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
        // A 20-second timeout with zero retries gives exactly one attempt, so a slow server never
        // receives the same inquiry twice from a retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1.0f));
        // Caching is turned off so that each submit reaches the server instead of being answered
        // from a stored response.
        stringRequest.setShouldCache(false);
        // The request goes on the app-wide queue held by MySingleton, and Volley calls the
        // listeners back on the main thread, where they can update the UI.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
