/*
 * Lists the signed-in user's notifications. onCreateView reads the saved API token, builds the
 * RecyclerView over NotificationAdapter and sends getNotifications with the bearer token; each
 * entry of the response's "data" array becomes one NotificationRecord. Opened from the drawer menu
 * and from MainActivity after a "regular" push.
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

public class NotificationsFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private List<NotificationRecord> data_list = new ArrayList<>();

    public NotificationsFragment() {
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
        AppHelper.showBackOnlyToolbar(getActivity(), ctx.getString(R.string.notifications_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_notifications, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // The list is a field, so it is emptied before each load of a re-created view.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        adapter = new NotificationAdapter(ctx, data_list);
        recyclerView.setAdapter(adapter);

        call_api_getNotifications();
        return v;
    }

    private void call_api_getNotifications() {
        AppHelper.loadList(ctx, "https://www.shop.example/api/getNotifications", api_token, data -> {
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                data_list.add(new NotificationRecord(c.getString("id"), c.getString("title"),
                        c.getString("message"), c.isNull("image") ? "" : c.getString("image"), c.getString("created_at")));
            }
            adapter.notifyDataSetChanged();
        });
    }
}
