/*
 * Forgot-password screen opened from SignIn's btn_forgot_password (no arguments). It posts the
 * typed e-mail to forgotPassword; the server's message is shown in a success dialog and the screen
 * goes back to sign-in, or in an error dialog when the server rejects the address.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the e-mail typed on the forgot-password screen to the server and reports the server's
 * answer in a dialog.
 */
public class ForgotPasswordFragment extends Fragment {

    View v;
    Context ctx;
    /**
     * The loading dialog is kept in a field so that both the success and the error callback can
     * dismiss it.
     */
    SweetAlertDialog sweetAlertDialog;
    EditText et_email;
    Button btn_send;
    TextView toolbarTextView;

    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        ctx = getActivity();

        // toolbar_title belongs to the host activity's layout, not to this fragment's view, so it
        // is found through getActivity().
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.forgot_password_title));

        et_email = v.findViewById(R.id.et_email);
        btn_send = v.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call_api_forgotPassword declares JSONException from building the request body;
                // here it is only printed.
                try {
                    call_api_forgotPassword();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }

    private void call_api_forgotPassword() throws JSONException {
        // The keyboard is hidden before the loading dialog appears over the form.
        AppHelper.hideKeyboard(getActivity());
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("email", et_email.getText().toString());
        final String requestBody = jsonBody.toString();

        StringRequest sr = new StringRequest(Request.Method.POST, "https://www.shop.example/api/forgotPassword",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "forgotPassword API >>> " + response);
                        // The dialog is dismissed first, so both branches below start with the
                        // loading dialog closed.
                        sweetAlertDialog.dismiss();
                        try {
                            // Success expects a string under "data". If it is missing, a
                            // JSONException is printed and the screen stays. Otherwise, after the
                            // dialog, popBackStack returns to the previous screen.
                            AppHelper.showSuccessAlertDialog(ctx, new JSONObject(response).getString("data"));
                            getActivity().getSupportFragmentManager().popBackStack();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                // Only a reply with a body is read; errors without a networkResponse, such as no
                // connection, just close the loading dialog.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // "data" may be an object of field errors, e.g.
                        // {"data":{"email":["msg"]}}, which shows "msg", or a plain string, which
                        // is shown as is. Any other shape shows no dialog.
                        Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                        if (data instanceof JSONObject && ((JSONObject) data).has("email")) {
                            AppHelper.showErrorAlertDialog(ctx, ((JSONObject) data).getJSONArray("email").getString(0));
                        } else if (data instanceof String) {
                            AppHelper.showErrorAlertDialog(ctx, (String) data);
                        }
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
                // This declares the body that getBody sends as UTF-8 JSON.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    // Returning null sends no body, but UTF-8 support is required on every Java
                    // platform, so this branch is not reached.
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The server picks the language of its message from this header: "ar" when the app
                // is in Arabic, otherwise "en".
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        // Each tap sends a fresh POST instead of reusing a stored response.
        sr.setShouldCache(false);
        // The request joins the app-wide Volley queue held by MySingleton.
        MySingleton.getInstance(ctx).addToRequestque(sr);
    }
}
