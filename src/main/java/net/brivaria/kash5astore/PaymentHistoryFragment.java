/*
 * Lists the signed-in user's KNET payments (userPayments with the bearer token) through
 * PaymentHistoryAdapter, one PaymentDataModel per entry of the response's "data" array. Opened
 * from the drawer menu.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;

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
        AppHelper.showBackOnlyToolbar(getActivity(), ctx.getString(R.string.payment_history_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_payment_history, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // The list is a field, so it is emptied before each load of a re-created view.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_payments);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapter = new PaymentHistoryAdapter(ctx, data_list);
        recyclerView.setAdapter(adapter);

        call_api_userPayments();
        return v;
    }

    private void call_api_userPayments() {
        AppHelper.loadList(ctx, "https://www.shop.example/api/userPayments", api_token, data -> {
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                data_list.add(new PaymentDataModel(c.getString("id"), c.getString("order_id"),
                        c.getString("trackid"), c.getString("payment_id"), c.getString("amount"),
                        c.getString("presult"), c.getString("created_at")));
            }
            adapter.notifyDataSetChanged();
        });
    }
}
