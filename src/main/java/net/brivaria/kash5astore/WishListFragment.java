/*
 * Shows the products the signed-in user saved to the wish list (getWishList with the bearer
 * token). Items come in the same shape as getProducts' listing, so they are shown as Product cards
 * through CategoryListingAdapter, whose card tap opens ProductDetails. Opened from the drawer menu
 * and from ProductDetails' "go to wishlist" dialog.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WishListFragment extends Fragment {

    View v;
    Context ctx;
    SharedPreferences sharedPrefs;
    String api_token;

    private RecyclerView recyclerView;
    private CategoryListingAdapter adapter;
    private List<Product> data_list = new ArrayList<>();

    public WishListFragment() {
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
        AppHelper.showBackOnlyToolbar(getActivity(), ctx.getString(R.string.wishlist_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_wishlist, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        api_token = sharedPrefs.getString("API_TOKEN", null);

        // The list is a field, so it is emptied before each load of a re-created view.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_wishlist);
        GridLayoutManager layoutManager = new GridLayoutManager(ctx, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryListingAdapter(ctx, data_list, layoutManager);
        recyclerView.setAdapter(adapter);

        // ProductDetails is added on top of this screen, so onResume does not run when it is
        // popped; the toolbar is restored here once this screen is on top again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (isAdded() && getFragmentManager().findFragmentById(R.id.content_container) == WishListFragment.this) {
                    toggleToolbarCtrlsVisibility();
                }
            }
        });

        call_api_getWishList();
        return v;
    }

    private void call_api_getWishList() {
        AppHelper.loadList(ctx, "https://www.shop.example/api/getWishList", api_token, data -> {
            for (int i = 0; i < data.length(); i++) {
                JSONObject c = data.getJSONObject(i);
                data_list.add(new Product(c.getString("id"), c.getString("title"),
                        c.getString("is_attribute"), c.getString("is_stock"),
                        c.getString("caption_title"), c.getString("caption_color"),
                        c.getString("sku_no"), c.getString("quantity"), c.getString("item_code"),
                        c.getString("retail_price"), c.getString("old_price"), c.getString("image"),
                        c.getString("rolloverImage"), c.getString("is_wish_item")));
            }
            adapter.notifyDataSetChanged();
        });
    }
}
