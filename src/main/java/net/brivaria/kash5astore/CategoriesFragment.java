/*
 * Shows a vertical category list in a RecyclerView whose CategoriesAdapter is given data_list.
 * onCreateView inflates the layout, opens the shared preferences, keeps the fragment manager and
 * then calls initViews, which builds the list and wires the back-to-menu row. The row removes this
 * fragment with slide animations. onResume sets which of the host activity's toolbar buttons show,
 * but only while the fragment is visible to the user. setUserVisibleHint re-runs onResume when the
 * fragment becomes visible after it has already resumed.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment{

    // global declarations
    View v;
    TextView toolbarTextView;
    Context ctx;
    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ProgressDialog pd;
    FrameLayout fl_back, fl_share, fl_drawer, fl_search, fl_shoppingcart;
    String json_url;
    ArrayList<Category> data_list = new ArrayList<Category>();
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    private CategoriesAdapter adapter;
    private String offset = "0";
    LinearLayout ll_back_to_menu;
    String context;

    //Let's Override onCreate()
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // onResume also runs on its own through the lifecycle; this covers the case where the
        // fragment turns visible after it was already resumed.
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment returns early so that it leaves alone the toolbar state set by the
        // fragment the user is actually looking at.
        if (!getUserVisibleHint()) {
            return;
        }
        // These are looked up in the activity, not in v, because the toolbar frames belong to the
        // activity's layout.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        toggleToolbarCtrlsVisibility();
    }

    //Let's Override onCreateView()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.categories_screen, container, false);
        ctx = getActivity();
        // This is the same preferences file name CategoryListingAdapter opens, so both read the
        // same keys.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        // Kept so the back-to-menu click handler can remove this fragment through it.
        fragmentManager = getFragmentManager();
        initViews();
        return v;
    }

    /**
     * Leaves only the drawer and shopping-cart buttons visible on the activity toolbar.
     */
    private void toggleToolbarCtrlsVisibility(){
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_drawer.setVisibility(View.VISIBLE);
        fl_search.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.VISIBLE);
    }

    private void initViews(){
        setupRecyclerView();
    }


    private void setupRecyclerView(){
        // Clearing first means a recreated view, when onCreateView runs again, starts from an
        // empty list rather than adding to old entries.
        data_list.clear();
        recyclerView = v.findViewById(R.id.rv_categories);
        ll_back_to_menu = v.findViewById(R.id.ll_back_to_menu);
        ll_back_to_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                // The removal is not added to the back stack, so the back button does not bring
                // this fragment back.
                ft.remove(CategoriesFragment.this).commit();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CategoriesAdapter(getActivity(), data_list);
        recyclerView.setAdapter(adapter);
    }
}
