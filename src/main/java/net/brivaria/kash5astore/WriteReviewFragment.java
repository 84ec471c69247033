/*
 * Write-review screen that ProductDetails adds on top of itself with the arguments product_id,
 * title and image. It posts the rating and message to saveReview with the bearer token. The posted
 * review is handed back through the preferences ProductDetails reads when it is on top again
 * (context "WriteReviewFagment", name, ratings, message), and the screen pops itself.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    SweetAlertDialog sweetAlertDialog;
    /**
     * product_id starts as "", so the request body has a string field even when the screen was
     * opened without arguments.
     */
    String api_token, product_id = "", title, image;
    TextView tv_title;
    ImageView iv_product;
    RatingBar rb_rating;
    EditText et_message;
    Button btn_send;

    public WriteReviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_write_review, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        // Edited only in the success handler, where the posted review is written for
        // ProductDetails.
        editor = sharedPrefs.edit();
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // Without arguments, title and image stay null and product_id keeps its empty default.
        if (getArguments() != null) {
            product_id = getArguments().getString("product_id");
            title = getArguments().getString("title");
            image = getArguments().getString("image");
        }

        tv_title = v.findViewById(R.id.tv_title);
        iv_product = v.findViewById(R.id.iv_product);
        rb_rating = v.findViewById(R.id.rb_rating);
        et_message = v.findViewById(R.id.et_message);
        btn_send = v.findViewById(R.id.btn_send);

        tv_title.setText(title);
        // The image is loaded only when a URL was given; otherwise iv_product keeps its layout
        // content.
        if (!AppHelper.isEmptyString(image)) {
            Glide.with(this).load(image).into(iv_product);
        }

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A JSONException while building the body is only printed, and then no request
                    // is queued.
                    call_api_saveReview();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    private void call_api_saveReview() throws JSONException {
        // The keyboard is hidden and the loading dialog is shown before the request goes out; both
        // the success and the error listener dismiss this dialog.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("product_id", product_id);
        // The float rating is sent as a string, e.g. four stars gives "4.0" and three and a half
        // gives "3.5".
        jsonBody.put("ratings", String.valueOf(rb_rating.getRating()));
        jsonBody.put("message", et_message.getText().toString());
        // Serialised once into a final string so that the anonymous getBody override can read it.
        final String requestBody = jsonBody.toString();

        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.shop.example/api/saveReview",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "saveReview API >>> " + response);
                        sweetAlertDialog.dismiss();
                        try {
                            // Expects {"data":{"name":…,"ratings":…,"message":…}}; if any key is
                            // missing, a JSONException is thrown and printed, nothing is saved,
                            // and the screen stays open.
                            JSONObject data = new JSONObject(response).getJSONObject("data");
                            // Committed before the pop, so ProductDetails' back-stack listener
                            // finds the review when it runs.
                            editor.putString("context", "WriteReviewFagment");
                            editor.putString("name", data.getString("name"));
                            editor.putString("ratings", data.getString("ratings"));
                            editor.putString("message", data.getString("message"));
                            editor.commit();
                            // Removes this screen and returns to ProductDetails, which then reads
                            // the values committed just above.
                            getFragmentManager().popBackStack();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                // With no response body, for example on a timeout, the error is only logged and
                // the dialog dismissed.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // "data" is either an object that maps each field to an array of messages
                        // or a plain message string.
                        Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                        String error_warning = "";
                        if (data instanceof JSONObject) {
                            JSONObject fields = (JSONObject) data;
                            Iterator<String> keys = fields.keys();
                            while (keys.hasNext()) {
                                // Only the first message of each field is taken, in key order,
                                // each followed by "<br>"; e.g. {"ratings":["A"],"message":["B"]}
                                // gives "A<br>B<br>".
                                error_warning += fields.getJSONArray(keys.next()).getString(0) + "<br>";
                            }
                        } else if (data instanceof String) {
                            error_warning = (String) data;
                        }
                        // Any other shape of "data" leaves the warning empty, and the dialog is
                        // still shown.
                        AppHelper.showErrorAlertDialog(ctx, error_warning);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                // Overrides StringRequest's form encoding so the server reads the body as JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encoded as UTF-8 to match the charset in the content type, so a non-ASCII
                    // message arrives intact.
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is the one read from the preferences when the view was created.
                headers.put("Authorization", "Bearer " + api_token);
                // Server messages such as the validation errors above come in the language chosen
                // here.
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        // Keeps Volley from storing this POST's answer in its cache.
        sr.setShouldCache(false);
        // Queued on the app-wide queue from MySingleton, so it outlives this fragment's view.
        MySingleton.getInstance(ctx).addToRequestque(sr);
    }
}
