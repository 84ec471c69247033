/*
 * Builds the account screen as a two-page swipeable pager: page 0 is sign-in and page 1 is
 * sign-up, each a SignInSignUpHostingFragment set up by its own argument bundle. onCreateView
 * reads the caller's arguments, installs the adapter, picks the starting page from context, links
 * the tab strip and sets the toolbar title; onPageSelected replaces that title as the user swipes.
 * When the page is visible, onResume finds the activity's toolbar controls and shows or hides them
 * through toggleToolbarCtrlsVisibility. Section data from other screens arrives through shareInput
 * into bundle_savedViewData, which update_viewpager_active_fragment_data pushes into the current
 * page.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("ALL")
public class SignInSignUpTabLayout extends Fragment implements SendData {
    FragmentManager fragmentManager;
    Context ctx;
    TextView toolbarTextView;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String json_url;
    /**
     * The empty default keeps the equalsIgnoreCase and isEmptyString calls on context working when
     * no arguments bundle, or one without the context key, is supplied.
     */
    String title, context = "", content, language;
    String cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal, screen_context = "";
    View v;
    TextView tv_content;
    FrameLayout fl_shoppingcart, fl_drawer, fl_filter, fl_search, fl_back, fl_share, fl_country;
    TabLayout tabs;
    CustomViewPager viewPager;
    /**
     * Shared section data: shareInput replaces the whole bundle, while
     * update_viewpager_active_fragment_data writes keys into it and hands this same object to the
     * current page.
     */
    Bundle bundle_savedViewData = new Bundle();
    String country_id, country_name, user_country_name_en, user_country_name_ar;
    String device_token = "";

    LinearLayout ll_menu_root;

    ArrayList<String> countryList = new ArrayList<>();
    ArrayList<String> countryListImg = new ArrayList<>();
    ArrayList<String> countryListIDs = new ArrayList<>();
    HashMap<String, String> hashMap_country = new HashMap<>();

    String product_id = "";


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // we check that the fragment is becoming visible
        if (isVisibleToUser && this.isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning early stops a page that is not visible from changing the activity's toolbar
        // controls.
        if (!this.getUserVisibleHint()) {
            return;
        }
        // The controls are looked up on every resume from the activity, because they live in the
        // activity layout, and toggleToolbarCtrlsVisibility needs them non-null.
        fl_back = this.getActivity().findViewById(R.id.fl_back);
        fl_country = this.getActivity().findViewById(R.id.fl_country);
        fl_drawer = this.getActivity().findViewById(R.id.fl_drawer);
        fl_filter = this.getActivity().findViewById(R.id.fl_filter);
        fl_search = this.getActivity().findViewById(R.id.fl_search);
        fl_share = this.getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = this.getActivity().findViewById(R.id.fl_shoppingcart);

        ll_menu_root = this.getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.GONE);
        // The GONE set just above is only a starting state; this call makes the final choice from
        // context.
        toggleToolbarCtrlsVisibility();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.signin_signup_viewpager_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = this.getFragmentManager();
        // Reads the token with a null default, so device_token is null when no token has been
        // stored.
        device_token = sharedPrefs.getString("DEVICE_TOKEN", null);

        if (getArguments() != null) {
            context = getArguments().getString("context", "");
            product_id = getArguments().getString("product_id");
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
            screen_context = getArguments().getString("screen_context");
        }

        viewPager = v.findViewById(R.id.viewpager);
        // Passing true makes the pager draw pages in reverse order while the zoom-out transform
        // runs.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // The listener is attached before the start page is chosen. setCurrentItem(1) fires
        // onPageSelected and writes the sign-up title, which the account title set at the end of
        // onCreateView then overwrites; later swipes replace it again.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Positions match the order pages are added in setupViewPager: 0 is sign-in, 1 is
                // sign-up.
                if (position == 0) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    toolbarTextView = activity.findViewById(R.id.toolbar_title);
                    toolbarTextView.setText(ctx.getString(R.string.sign_in_caps));
                } else if (position == 1) {
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    toolbarTextView = activity.findViewById(R.id.toolbar_title);
                    toolbarTextView.setText(ctx.getString(R.string.sign_up_caps));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // The adapter must be in place first, because ViewPager ignores setCurrentItem while it
        // has no adapter or no pages.
        setupViewPager(viewPager);

        // Any context other than "signin" or "signup", including the empty default, leaves the
        // pager on page 0.
        if (context.equalsIgnoreCase("signin")) {
            viewPager.setCurrentItem(0);
        } else if (context.equalsIgnoreCase("signup")) {
            viewPager.setCurrentItem(1);
        }

        tabs = v.findViewById(R.id.result_tabs);
        // setupWithViewPager builds one tab per page from the adapter's getPageTitle, giving the
        // sign_in and sign_up strings.
        tabs.setupWithViewPager(viewPager);

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.account));

        return v;
    }



    /**
     * The drawer and menu are shown only when context is non-empty. For example, opening with
     * "signin" shows both, and opening with no context hides both. The other six controls are
     * hidden in every case. The fields must already be filled by onResume.
     */
    private void toggleToolbarCtrlsVisibility() {
        if (AppHelper.isEmptyString(context)) {
            fl_drawer.setVisibility(View.GONE);
            ll_menu_root.setVisibility(View.GONE);
        } else {
            fl_drawer.setVisibility(View.VISIBLE);
            ll_menu_root.setVisibility(View.VISIBLE);
        }

        fl_shoppingcart.setVisibility(View.GONE);
        fl_back.setVisibility(View.GONE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_country.setVisibility(View.GONE);
    }

    /**
     * On a FragmentPagerAdapter, instantiateItem returns the fragment already attached for that
     * position rather than building a new one. The cast holds because setupViewPager adds only
     * SignInSignUpHostingFragment pages.
     */
    private void update_viewpager_active_fragment_data(int section_id, String section_name) {
        PagerAdapter adapterViewPager = viewPager.getAdapter();
        SignInSignUpHostingFragment activeFragment = (SignInSignUpHostingFragment) adapterViewPager.instantiateItem(viewPager, viewPager.getCurrentItem());
        bundle_savedViewData.putInt("section_id", section_id);
        bundle_savedViewData.putString("section_name", section_name);
        activeFragment.updateViewsData(bundle_savedViewData);
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pages are nested inside this fragment, so they are managed by its child fragment
        // manager.
        Adapter adapter = new Adapter(getChildFragmentManager());

        SignInSignUpHostingFragment signin_fragment = new SignInSignUpHostingFragment();
        Bundle bundle_1 = new Bundle();
        bundle_1.putString("context", "signin");
        // Only the sign-in page receives the cart figures, and only when screen_context is
        // "ShoppingCart"; product_id is likewise passed to sign-in alone.
        if (!AppHelper.isEmptyString(screen_context)) {
            if (screen_context.equalsIgnoreCase("ShoppingCart")) {
                bundle_1.putString("screen_context", screen_context);
                bundle_1.putString("cart_total", cart_total);
                bundle_1.putString("cart_delivery_charges", cart_delivery_charges);
                bundle_1.putString("cart_coupon_discount", cart_coupon_discount);
                bundle_1.putString("cart_grandtotal", cart_grandtotal);
            }
        }
        bundle_1.putString("product_id", product_id);

        signin_fragment.setArguments(bundle_1);
        adapter.addFragment(signin_fragment, ctx.getString(R.string.sign_in));


        SignInSignUpHostingFragment signup_fragment = new SignInSignUpHostingFragment();
        Bundle bundle_2 = new Bundle();
        // The sign-up page gets only the context key, so the hosting fragment falls to its SignUp
        // branch.
        bundle_2.putString("context", "signup");
        signup_fragment.setArguments(bundle_2);
        adapter.addFragment(signup_fragment, ctx.getString(R.string.sign_up));


        viewPager.setAdapter(adapter);
    }

    /**
     * Replaces rather than merges, so keys written earlier by
     * update_viewpager_active_fragment_data are dropped.
     */
    @Override
    public void shareInput(Bundle bundleData) {
        bundle_savedViewData = bundleData;
    }

    /**
     * Returns the selected tab index, or -1 when no tab is selected; tabs is set only in
     * onCreateView, so this must not be called before the view exists.
     */
    public int get_cur_active_tab() {
        return tabs.getSelectedTabPosition();
    }

    /**
     * The adapter keeps two parallel lists where index i holds a page and its tab title, so the
     * order of addFragment calls fixes page positions. The one-argument FragmentPagerAdapter
     * constructor keeps the visible-hint behaviour that the onResume checks rely on.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * This empty override skips the base detach, so both page fragments stay attached once
         * they have been created.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        /**
         * In the shown code this is called only before setAdapter, so the pager reads the final
         * list of two pages without needing a change notification.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

}
