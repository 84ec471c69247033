/*
 * Lists the signed-in user's KNET payments (userPayments with the bearer token) through
 * PaymentHistoryAdapter, one PaymentDataModel per entry of the response's "data" array. Opened
 * from the drawer menu.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentHistoryFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;
    SweetAlertDialog sweetAlertDialog;
    TextView toolbarTextView;
    FrameLayout fl_back, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart, fl_add;
    LinearLayout ll_menu_root;

    private RecyclerView recyclerView;
    private PaymentHistoryAdapter adapter;
    private List<PaymentDataModel> data_list = new ArrayList<>();

    public PaymentHistoryFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        toggleToolbarCtrlsVisibility();
    }

    /**
     * Shows only the back control and the menu row of the activity's toolbar, with this screen's
     * title.
     */
    private void toggleToolbarCtrlsVisibility() {
        fl_back = (FrameLayout) getActivity().findViewById(R.id.fl_back);
        fl_drawer = (FrameLayout) getActivity().findViewById(R.id.fl_drawer);
        fl_filter = (FrameLayout) getActivity().findViewById(R.id.fl_filter);
        fl_search = (FrameLayout) getActivity().findViewById(R.id.fl_search);
        fl_share = (FrameLayout) getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = (FrameLayout) getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = (FrameLayout) getActivity().findViewById(R.id.fl_add);
        ll_menu_root = (LinearLayout) getActivity().findViewById(R.id.ll_menu_root);

        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.GONE);
        ll_menu_root.setVisibility(View.VISIBLE);
        toolbarTextView.setText(ctx.getString(R.string.payment_history_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_payment_history, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        toolbarTextView = (TextView) ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.payment_history_title));

        // The list is a field, so it is emptied before each load of a re-created view.
        data_list.clear();
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_payments);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapter = new PaymentHistoryAdapter(ctx, data_list);
        recyclerView.setAdapter(adapter);

        call_api_userPayments();
        return v;
    }

    private void call_api_userPayments() {
        sweetAlertDialog = AppHelper.showLoadingProgress(ctx);

        String url = "https://www.shop.example/api/userPayments";
        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sweetAlertDialog.dismiss();
                Log.d("DEBUGAPI", "userPayments API >>> " + response);
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        data_list.add(new PaymentDataModel(c.getString("id"), c.getString("order_id"),
                                c.getString("trackid"), c.getString("payment_id"), c.getString("amount"),
                                c.getString("presult"), c.getString("created_at")));
                    }
                    adapter.notifyDataSetChanged();
                    if (data.length() == 0) {
                        new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("")
                                .setContentText(ctx.getString(R.string.no_records_found))
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                sweetAlertDialog.dismiss();
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        Object data = new JSONObject(new String(error.networkResponse.data, "UTF-8")).get("data");
                        if (data instanceof String) {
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
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + api_token);
                headers.put("X-Localization", AppHelper.isAr(ctx) ? "ar" : "en");
                return headers;
            }
        };
        sr.setShouldCache(false);
        MySingleton.getInstance(ctx).addToRequestque(sr);
    }
}
