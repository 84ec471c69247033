/*
 * Lets a logged-in user change their password. onCreateView reads the stored API token from shared
 * preferences and wires the button. The button builds a JSON body from the old, new and
 * confirmation fields and POSTs it through the MySingleton Volley queue with a bearer token and a
 * language header. A loading dialog opens before the request and both callbacks dismiss it.
 * Success shows a confirmation and replaces the content with Home; an error response has its
 * per-field messages joined and shown in an error dialog.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    Context ctx;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    FragmentManager fragmentManager;
    SharedPreferences.Editor editor;
    TextView toolbarTextView, tv_content;
    View rootView;
    String content, title, language, json_url;
    Button btn_change_password;
    EditText et_confirm_password, et_new_password, et_password;
    String confirm_password, new_password, password;
    String api_token;
    String context;
    SweetAlertDialog sweetAlertDialog;

    /**
     * Hosts that page fragments set this hint. When the fragment becomes visible while already
     * resumed, onResume is called again by hand.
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
        if (!getUserVisibleHint()) {
            return;
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_password_screen,
                container, false);
        ctx = getActivity();
        // The same preferences file name is used by CheckoutStepThree, so both screens share
        // stored values.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore",
                Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Read once per view creation; the value is null when no token has been saved under
        // "API_TOKEN".
        api_token = sharedPrefs.getString("API_TOKEN", null);

        initViews();

        // The toolbar belongs to the host activity, so the cast requires an AppCompatActivity
        // host.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.change_password));
        return rootView;
    }

    private void initViews() {
        btn_change_password = rootView.findViewById(R.id.btn_change_password);
        et_confirm_password = rootView.findViewById(R.id.et_confirm_password);
        et_new_password = rootView.findViewById(R.id.et_new_password);
        et_password = rootView.findViewById(R.id.et_password);

        // In Arabic, the three fields are right-aligned for right-to-left entry.
        if (AppHelper.isAr(ctx)) {
            et_password.setGravity(Gravity.RIGHT);
            et_new_password.setGravity(Gravity.RIGHT);
            et_confirm_password.setGravity(Gravity.RIGHT);
        }

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If building the JSON body throws, the exception is only printed: no request is
                // sent and no loading dialog is shown.
                try {
                    call_api_Changepassword();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces content_container with the given fragment, attaches bundle only when it is
     * non-null, and pushes the change onto the back stack with slide animations. It runs from the
     * response too, which may come after the app has gone to the background.
     */
    private void goToScreen(Fragment fragment, Bundle bundle) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        ft.setCustomAnimations(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        ft.replace(R.id.content_container, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    private void call_api_Changepassword() throws JSONException {

        AppHelper.hideKeyboard(getActivity());
        // Values are sent exactly as typed; validation messages come back from the server and are
        // handled by the error listener.
        confirm_password = et_confirm_password.getText().toString();
        new_password = et_new_password.getText().toString();
        password = et_password.getText().toString();

        String URL = "https://www.shopstore.example/api/changepass";
        // Both the success and the error listener dismiss this dialog.
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("oldpassword", password);
        jsonBody.put("newpassword", new_password);
        jsonBody.put("confirmpassword", confirm_password);

        // Declared final so the anonymous request's getBody can capture it.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("DEBUGAPI", "Changepassword API >>> " + response);
                // Dismissed before parsing, so the dialog closes even when the parse below fails.
                sweetAlertDialog.dismiss();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // throws when the response has no "data" field
                    jsonObject.get("data");

                    // This is reached only when "data" exists. If it is missing, the catch skips
                    // both the dialog and the navigation to Home.
                    new SweetAlertDialog(ctx)
                            .setTitleText(ctx.getString(R.string.password_reset_success))
                            .show();
                    goToScreen(new Home(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();

                // A timeout or lost connection gives no networkResponse; the screen returns
                // quietly with only the dialog dismissed.
                if (error == null || error.networkResponse == null) {
                    return;
                }

                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        JSONObject jsonObject = new JSONObject(body);

                        // Throws JSONException when the body has no "data" key; the catch below
                        // prints it and shows no dialog.
                        Object jsonData = jsonObject.get("data");

                        String msg = "";
                        // For an object, the first message of each field array is taken in the
                        // fixed order oldpassword, newpassword, confirmpassword and joined with
                        // "<br>". Example: {"newpassword":["too short"],"oldpassword":["wrong"]}
                        // gives "wrong<br>too short<br>".
                        if (jsonData != null && jsonData instanceof JSONObject) {

                            JSONObject error_serv = (JSONObject) jsonData;
                            if (error_serv.has("oldpassword")) {
                                JSONArray errorArray = error_serv.getJSONArray("oldpassword");
                                String message = errorArray.getString(0);
                                msg += message + "<br>";
                            }

                            if (error_serv.has("newpassword")) {
                                JSONArray errorArray = error_serv.getJSONArray("newpassword");
                                String message = errorArray.getString(0);
                                msg += message + "<br>";
                            }

                            if (error_serv.has("confirmpassword")) {
                                JSONArray errorArray = error_serv.getJSONArray("confirmpassword");
                                String message = errorArray.getString(0);
                                msg += message + "<br>";
                            }
                        } else if (jsonData != null && jsonData instanceof String) {
                            msg = (String) jsonData;
                        }

                        AppHelper.showErrorAlertDialog(ctx, msg);

                    } catch (UnsupportedEncodingException errorr) {
                        errorr.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }


            }

        }) {
            @Override
            public String getBodyContentType() {
                // Declares the same JSON type and UTF-8 charset that getBody uses to encode the
                // body.
                return "application/json; charset=utf-8";
            }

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

                Map<String, String> params = new HashMap<String, String>();
                // api_token is concatenated as-is into the bearer header.
                params.put("Authorization", "Bearer " + api_token);

                // Locale.getDisplayName names the language in the device's own default language.
                // Checking both the English and the Arabic spelling catches Arabic under either UI
                // language.
                if (ctx.getResources().getConfiguration().locale
                        .getDisplayName().contains("Arabic")
                        || ctx.getResources().getConfiguration().locale
                        .getDisplayName().contains("العربية")) {
                    params.put("X-Localization", "ar");
                } else {
                    params.put("X-Localization", "en");
                }


                return params;
            }

        };
        // Caching is turned off so each POST goes to the server instead of using a stored
        // response.
        stringRequest.setShouldCache(false);
        // Volley delivers both listeners on the main thread, so they can touch views and show
        // dialogs directly.
        MySingleton.getInstance(getActivity()).addToRequestque(stringRequest);
    }
}
