/*
 * Sign-up page of the account tabs (SignInSignUpHostingFragment puts it in page 1 with no
 * arguments). It posts name, e-mail, mobile and password to signupAccount. A success answers like
 * loginAccount, so the account is stored in the preferences exactly as SignIn stores a login, the
 * menu is rebuilt and the user goes Home; an error shows the server's per-field messages.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no arguments; its state comes from the form fields and the shared preferences.
 */
public class SignUp extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    SweetAlertDialog sweetAlertDialog;
    EditText et_name, et_email, et_mobile, et_password;
    Button btn_signup;
    String device_token = "";

    public SignUp() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_sign_up, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // A missing DEVICE_TOKEN preference is sent as an empty string, never as null.
        device_token = sharedPrefs.getString("DEVICE_TOKEN", "");

        et_name = v.findViewById(R.id.et_name);
        et_email = v.findViewById(R.id.et_email);
        et_mobile = v.findViewById(R.id.et_mobile);
        et_password = v.findViewById(R.id.et_password);
        btn_signup = v.findViewById(R.id.btn_signup);

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A JSONException raised while building the request is only printed, and no
                    // request is sent.
                    call_api_signupAccount();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    /**
     * Stores the account the way SignIn stores a login, rebuilds the menu and goes Home, as SignIn
     * does when it was opened without a product or a screen context.
     */
    private void storeAccountAndGoHome(JSONObject data) throws JSONException {
        // An image path containing "noimage" is stored as an empty string, so readers of IMAGE can
        // treat empty as having no picture. getString throws JSONException when any key is
        // missing, and the caller only prints it.
        String image = data.getString("image");
        if (!AppHelper.isEmptyString(image) && image.contains("noimage")) {
            image = "";
        }
        // All three status flags are set to 1 together, so a new account counts as signed in,
        // having an account and verified at once.
        editor.putInt("LOGGED_IN_STATUS", 1);
        editor.putInt("HAVE_ACCOUNT_STATUS", 1);
        editor.putInt("USER_ACCOUNT_VERIFIED", 1);
        editor.putString("ID", data.getString("id"));
        editor.putString("NAME", data.getString("name"));
        editor.putString("EMAIL", data.getString("email"));
        editor.putString("MOBILE", data.getString("mobile"));
        editor.putString("IMAGE", image);
        editor.putString("USERNAME", data.getString("username"));
        editor.putString("IS_ACTIVE", data.getString("is_active"));
        editor.putString("API_TOKEN", data.getString("api_token"));
        editor.putString("CREATED_AT", data.getString("created_at"));
        editor.putString("DOB", data.getString("dob"));
        editor.putString("GENDER", data.getString("gender"));
        editor.putString("IS_NEWSLETTER_ACTIVE", data.getString("is_newsletter_active"));
        // commit writes before it returns, so the fragments created next already see the new
        // account in the preferences.
        editor.commit();

        // The menu swap is not put on the back stack, so Back never brings the signed-out menu
        // back.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.menu_container, new MenuFragment()).commit();

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit, so going back from Home
        // slides the opposite way.
        ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Home goes on the back stack on top of the account tabs.
        ft.replace(R.id.content_container, new Home()).addToBackStack(null).commit();

        Toast.makeText(ctx, ctx.getString(R.string.logged_in_success), Toast.LENGTH_SHORT).show();
    }

    private void call_api_signupAccount() throws JSONException {
        AppHelper.hideKeyboard(getActivity());
        // Kept in a field so both the success and the error listener can dismiss it when the
        // request ends.
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("name", et_name.getText().toString());
        jsonBody.put("email", et_email.getText().toString());
        jsonBody.put("mobile", et_mobile.getText().toString());
        jsonBody.put("password", et_password.getText().toString());
        jsonBody.put("device_token", device_token);
        jsonBody.put("device_type", "android");
        // Serialised once here; getBody may run more than once and sends these same bytes each
        // time.
        final String requestBody = jsonBody.toString();

        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.shop.example/api/signupAccount",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "signupAccount API response received");
                        sweetAlertDialog.dismiss();
                        try {
                            // A response without a data object throws here and is only printed;
                            // the dialog is already closed and the user stays on the form.
                            storeAccountAndGoHome(new JSONObject(response).getJSONObject("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                // With no network response, such as no connection or a timeout, nothing is shown
                // once the dialog closes.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                        String error_warning = "";
                        // An object holds one array of messages per field; the first of each is
                        // shown, one per line.
                        if (data instanceof JSONObject) {
                            // Example: data {"email":["Taken."],"mobile":["Too short."]} gives
                            // "Taken.<br>Too short.<br>", in the key order the JSONObject returns,
                            // which is not fixed.
                            JSONObject fields = (JSONObject) data;
                            Iterator<String> keys = fields.keys();
                            while (keys.hasNext()) {
                                error_warning += fields.getJSONArray(keys.next()).getString(0) + "<br>";
                            }
                        } else if (data instanceof String) {
                            // A plain string under data is shown as it is; a value of any other
                            // type leaves the message empty.
                            error_warning = (String) data;
                        }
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
                // Declares the JSON body that getBody returns, in UTF-8.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Asks for "ar" or "en" following AppHelper.isAr, so the language of the answer
                // can follow the app's.
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        // Keeps Volley from storing this response in its cache or answering from it.
        sr.setShouldCache(false);
        // Sent on the app-wide queue from MySingleton; Volley runs both listeners on the main
        // thread, so they may touch the views and dialogs.
        MySingleton.getInstance(ctx).addToRequestque(sr);
    }
}
