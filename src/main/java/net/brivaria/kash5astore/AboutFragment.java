/*
 * Shows one server-held text page, picked by the "context" argument, inside the host activity's
 * toolbar frame. onCreateView reads that key, sets the toolbar title from it and posts it as
 * "keyname" to getSinglePage; the reply's data.details HTML is rendered into tv_content. A loading
 * dialog opened before the request is dismissed by whichever of the success or error listeners
 * runs. onResume, which the fragment lifecycle runs after onCreateView, looks up the activity's
 * toolbar frames, shows only the drawer and menu, and sets the title again from the same key.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutFragment extends Fragment {

    /**
     * Receives the page's HTML once the request succeeds, or an empty text when the reply cannot
     * be parsed.
     */
    TextView tv_content;


    View                   v;
    private FragmentTransaction               fragmentTransaction;
    FrameLayout fl_back;
    FrameLayout fl_country;
    FrameLayout fl_drawer;
    FrameLayout fl_filter;
    FrameLayout fl_search;
    FrameLayout fl_share;
    FrameLayout fl_shoppingcart;
    FrameLayout fl_back_right;

    LinearLayout ll_menu_root;

    TextView     toolbarTextView;

    /**
     * Page key from the arguments; it stays null when no arguments were given, and then no title
     * branch matches.
     */
    String context;
    String title;

    String                json_url;
    ProgressDialog pd;
    Context                   ctx;
    SweetAlertDialog    sweetAlertDialog;


    @Override
    public void onResume() {
        super.onResume();
        // These views are looked up in the host activity, not in this fragment's layout, so every
        // id here must exist in the activity's layout; the results are used without null checks.
        fl_back   = getActivity().findViewById(R.id.fl_back);
        fl_country   = getActivity().findViewById(R.id.fl_country);
        fl_drawer   = getActivity().findViewById(R.id.fl_drawer);
        fl_filter   = getActivity().findViewById(R.id.fl_filter);
        fl_search   = getActivity().findViewById(R.id.fl_search);
        fl_share   = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart   = getActivity().findViewById(R.id.fl_shoppingcart);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);

        // Must follow the lookups above, as it sets visibility on the views just fetched.
        toggleToolbarCtrlsVisibility();
    }

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.about_screen, container,false);


        tv_content = v.findViewById(R.id.tv_content);

        ctx = getActivity();

        if (getArguments() != null) {

            context    = getArguments().getString("context");
        }


        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        // Comparison ignores case; any other key leaves the toolbar title as it was.
        if (context != null && context.equalsIgnoreCase("about-us")) {
            toolbarTextView.setText(ctx.getString(R.string.about_us));
        }else if (context != null && context.equalsIgnoreCase("privacy-policy")){
            toolbarTextView.setText(ctx.getString(R.string.privacy_policy));
        }

        // On a JSONException the request is never queued and the page stays empty.
        try {
            call_api_getSinglePage();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }



    /**
     * The title branch here tests "terms-conditions", which the menu's privacy policy row sends,
     * and "privacy-policy", which onCreateView tests, so both get the privacy policy title.
     */
    private void toggleToolbarCtrlsVisibility(){

        // Only the drawer button stays visible; back, cart, share, filter and search are hidden
        // for this page.
        fl_drawer.setVisibility(View.VISIBLE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);

        ll_menu_root.setVisibility(View.VISIBLE);


        if (context != null && context.equalsIgnoreCase("about-us")) {
            toolbarTextView.setText(ctx.getString(R.string.about_us));
        }else if (context != null && (context.equalsIgnoreCase("privacy-policy") || context.equalsIgnoreCase("terms-conditions"))){
            toolbarTextView.setText(ctx.getString(R.string.privacy_policy));
        }
    }


    private void call_api_getSinglePage() throws JSONException {

        // Kept in a field so both response listeners can dismiss it.
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        Log.d("DEBUGAPI","context  >>> "+context);
        json_url = "https://api.storefront.example/api/getSinglePage";
        JSONObject jsonObject = new JSONObject();
        // Under org.json, putting a null value removes the key, so a missing page key sends an
        // empty object.
        jsonObject.put("keyname", context);
        final String requestBody = jsonObject.toString();


        StringRequest req = new StringRequest(Request.Method.POST, json_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DEBUGAPI", "About API >> "+response );
                        sweetAlertDialog.dismiss();

                        String details;
                        try {
                            // The reply must look like {"data":{"id":…,"title":…,"details":…}}; id
                            // and title are read only so that a missing one throws, and any throw
                            // here leaves details empty.
                            JSONObject json = new JSONObject(response);
                            JSONObject jsonData = json.getJSONObject("data");

                            jsonData.getString("id");
                            jsonData.getString("title");
                            details = jsonData.getString("details");


                        } catch (JSONException e) {
                            e.printStackTrace();
                            details = "";
                        }

                        // API 24 and up needs the flag form of fromHtml; older releases only have
                        // the one-argument form.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            tv_content.setText(Html.fromHtml(details, Html.FROM_HTML_MODE_COMPACT));

                        } else {

                            tv_content.setText(Html.fromHtml(details));

                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                        sweetAlertDialog.dismiss();
                        // Only a reply with a body is parsed; that body must be JSON with a string
                        // "data", which is shown in a warning dialog, and otherwise nothing but
                        // the log entry is shown.
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                JSONObject obj = new JSONObject(body);
                                SweetAlertDialog pDialog = new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE);
                                pDialog.setTitleText("");
                                pDialog.setContentText(obj.getString("data"));
                                pDialog.show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The JSON body is sent as UTF-8 bytes, matching the charset in
                    // getBodyContentType.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // The language is found from the locale's display name, written in the device's
                // display language, so it matches both the English and the Arabic spelling; every
                // other locale sends "en".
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

        // Caching is off, so each opening of the page fetches it again.
        req.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(req);




    }


}
