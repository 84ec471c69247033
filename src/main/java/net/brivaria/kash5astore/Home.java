/*
 * Builds a store's home screen as a fragment: a top image slider, a row of two banners, an offer
 * text band and a column of product sections, each a slider of pages holding up to three items.
 * Content comes from one GET request whose JSON is parsed into static lists that outlive the
 * fragment, so a later Home in the same process redraws slides, banners and sections from those
 * lists; the request is sent only when no section is cached. Views are built in initViews, which
 * runs 100 ms after onViewCreated, and placeholder sections are shown until the response fills or
 * trims them. Taps on slides, banners, sections and search open other screens through AppHelper or
 * a back-stacked fragment transaction. A back-stack listener restores the activity's toolbar
 * whenever Home is on top again.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment implements ProductDetailsTopSliderAdapter.ItemAdapterListener {
    /**
     * Root view inflated in onCreateView; initViews finds its children here, and
     * populate_banner_section binds Glide to it.
     */
    View v;
    Context ctx;
    /**
     * Editor of sharedPrefs; the getHome response writes CHECKOUT_NOTE through it.
     */
    SharedPreferences.Editor editor;
    SharedPreferences sharedPrefs;
    /**
     * Toolbar and container views that belong to the activity, looked up again in each onResume;
     * toggleToolbarCtrlsVisibility and showAppBar need them set first. fl_cart_count is reassigned
     * in initViews and again in toggle_CartCount_Visibility.
     */
    FrameLayout fl_cart_count, fl_back, fl_country, fl_drawer, fl_filter,
            fl_search, fl_shoppingcart, fl_share, fl_add, fl_content_container;
    private RecyclerView recyclerView;
    FragmentManager fragmentManager;
    ProductDetailsTopSliderAdapter adapter_top;
    /**
     * Static caches of the banners and slides from the first getHome response that had them. Each
     * is filled only while empty, so later responses in the same process leave them unchanged, and
     * initViews redraws from them.
     */
    static List<BannerDataModel> data_list_banners = new ArrayList<>();
    static List<SlideShowDataModel> data_list_slideshow = new ArrayList<>();
    EditText et_search;
    TextView toolbarTextView, tv_band_text, tv_product_section_title, tv_cart_count;
    GridLayoutManager mLayoutManager;
    SliderView aisv_home_top_slider;
    View bannerRow;
    LinearLayout ll_banner_container, ll_sections_container, ll_menu_root, ll_search, ll_band_text;
    /**
     * Parallel to sections_titles by index. Both arrays, and sections_items, are replaced as a
     * whole on each successful getHome response.
     */
    static String[] sections_ids;
    static String[] sections_titles;
    /**
     * Static cache of section item lists, one per section of the response (empty for a section
     * without items), so index x matches sections_ids and sections_titles.
     */
    static ArrayList<ArrayList<SectionDataModel.SectionItem>> sections_items = new ArrayList<>();
    /** Static cache of the offer band's text from the last getHome response. */
    static String offer_text;
    FirebaseAnalytics analytics;
    /**
     * The toolbar controls are set to the home layout only while this equals "home", compared
     * ignoring case.
     */
    String flag_screen = "home";
    String api_token;
    /**
     * Top margin, in dp, that showAppBar gives the content container; marginInPx holds its pixel
     * value after conversion.
     */
    final int sizeInDP = 50;
    int marginInPx = 0;

    private ProgressBar pb_spinner;
    private BannerListingAdapter adapter;
    private ArrayList<SectionDataModel> data_list_sections = new ArrayList<>();
    SliderView sectionSliderView;
    AutoImageSliderSectionAdapter adapter_section;
    AutoImageSliderSectionItem autoImageSliderSectionItem;
    /**
     * Items gathered for the slider page being built by populate_autoimageslider_section; a new
     * list is started after each page is added, so a page does not share its list with the next
     * page.
     */
    ArrayList<SectionDataModel.SectionItem> subset = new ArrayList<>();
    /**
     * Three blank items, shown as one page by section views that still carry the placeholder
     * adapter.
     */
    ArrayList<SectionDataModel.SectionItem> placeholder_subset = new ArrayList<>();
    String id, name, email, mobile, image, username, is_active, password_token, created_at, updated_at;
    /**
     * Running id given to each inflated banner card; it starts at 0.
     */
    int banners_counter = 0;
    /**
     * Section views in the order they were added to ll_sections_container; index x here is drawn
     * from index x of sections_ids, sections_titles and sections_items.
     */
    ArrayList<View> arr_autoImageSliderSection = new ArrayList<>();

    @Override
    public void onStop() {
        super.onStop();
        if (aisv_home_top_slider != null) {
            // Stops the top slider's timer while the fragment is not visible; the null check
            // covers a stop that comes before the delayed initViews has found the slider.
            aisv_home_top_slider.setAutoCycle(false);
        }
        Log.d("DEBUGAPI", "home  on stop>>> ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // These controls live in the activity layout, not in v, so they are found through
        // getActivity() on every resume.
        fl_content_container = getActivity().findViewById(R.id.content_container);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        // Runs after the lookups above because it reads every one of these fields.
        toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.home_screen, container, false);
        ctx = getActivity();

        // Login details and the cart count are read from this app-private preferences file.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // User fields are read only when LOGGED_IN_STATUS exists and equals 1; otherwise they all
        // stay null.
        if (sharedPrefs.contains("LOGGED_IN_STATUS")) {
            int flag_user_loggedin_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
            if (flag_user_loggedin_status == 1) {
                //read user details from SharedPref
                id = sharedPrefs.getString("ID", null);
                name = sharedPrefs.getString("NAME", null);
                email = sharedPrefs.getString("EMAIL", null);
                mobile = sharedPrefs.getString("MOBILE", null);
                image = sharedPrefs.getString("IMAGE", null);
                username = sharedPrefs.getString("USERNAME", null);
                is_active = sharedPrefs.getString("IS_ACTIVE", null);
                password_token = sharedPrefs.getString("PASSWORD_TOKEN", null);
                api_token = sharedPrefs.getString("API_TOKEN", null);
                created_at = sharedPrefs.getString("CREATED_AT", null);
                updated_at = sharedPrefs.getString("UPDATED_AT", null);
                // Only whether a token exists is logged, not the token itself.
                Log.d("DEBUGAPI", "API api_token loaded>>> " + (api_token != null));
            }
        }
        // The title view belongs to the activity's toolbar, so the fragment must already be
        // attached here.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.main_app_title));
        return v;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // analytics must be set before initViews logs the home_view event; onAttach runs before
        // onViewCreated, which schedules initViews.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs on the main thread 100 ms later rather than inside this callback; it
        // relies on v and ctx from onCreateView.
        int delayMillis = 100; // Delay in milliseconds before executing initViews
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        }, delayMillis);
    }

    /**
     * Home layout of the toolbar: drawer and cart shown; back, filter, search, share and add
     * hidden. Then the cart badge and the container's top margin are refreshed.
     */
    private void toggleToolbarCtrlsVisibility() {
        if (flag_screen.equalsIgnoreCase("home")) {
            fl_drawer.setVisibility(View.VISIBLE);
            fl_shoppingcart.setVisibility(View.VISIBLE);
            fl_back.setVisibility(View.GONE);
            fl_filter.setVisibility(View.GONE);
            fl_search.setVisibility(View.GONE);
            fl_share.setVisibility(View.GONE);
            fl_add.setVisibility(View.GONE);
            ll_menu_root.setVisibility(View.VISIBLE);

            toggle_CartCount_Visibility();
            showAppBar();
        }
    }

    private void initViews() {
        // A home_view event with the screen name and device type is logged each time the views are
        // built.
        Bundle analitics_params = new Bundle();
        analitics_params.putString("home", "Home Screen");
        analitics_params.putString("device_type", "android");
        analytics.logEvent("home_view", analitics_params);

        pb_spinner = v.findViewById(R.id.pb_spinner);
        et_search = v.findViewById(R.id.et_search);
        // Looked up in v first; toggle_CartCount_Visibility, called next, replaces it with the
        // activity's badge while the fragment is attached.
        fl_cart_count = v.findViewById(R.id.fl_cart_count);
        ll_band_text = v.findViewById(R.id.ll_band_text);
        ll_banner_container = v.findViewById(R.id.ll_banner_container);
        ll_sections_container = v.findViewById(R.id.ll_sections_container);
        ll_search = v.findViewById(R.id.ll_search);
        tv_band_text = v.findViewById(R.id.tv_band_text);
        tv_product_section_title = v.findViewById(R.id.tv_product_section_title);
        aisv_home_top_slider = v.findViewById(R.id.aisv_home_top_slider);
        toggle_CartCount_Visibility();
        // Tapping the search field opens SearchFragment over Home, with context "home", instead of
        // typing here.
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("context", "home");
                goToScreen(new SearchFragment(), data);
            }
        });
        // The top slider's adapter must exist before populate_slideshow adds cached or fetched
        // slides.
        setupHomeTopSlider();

        // One banner row is inflated now, empty; it is filled from the cache below or by the
        // getHome response.
        bannerRow = add_banner_section();

        // The placeholder adapter must exist before any add_autoimageslider_section call, because
        // each new section is given adapter_section.
        create_section_placeholder();

        // Banners are drawn only when the slideshow cache is non-empty and the banner cache holds
        // banners; the server may send slides without banners.
        if (data_list_slideshow.size() > 0) {
            // Slides are added in cache order, so a slider position equals the index in
            // data_list_slideshow that onItemSelected reads.
            for (SlideShowDataModel model : data_list_slideshow) {
                String img_url = model.image;
                populate_slideshow(img_url);
            }

            if (!data_list_banners.isEmpty()) populate_banner_section(bannerRow);
        }
        // With a cache, the cached offer band is shown again, and one section view is added and
        // filled per cached item list, in order. The titles and ids are read at the same index.
        if (sections_items.size() > 0) {
            // The band is expanded only for non-empty cached text; otherwise it stays as the
            // layout draws it.
            if (!AppHelper.isEmptyString(offer_text)) {
                tv_band_text.setText(offer_text);
                AppHelper.expand(ll_band_text);
            }
            // sections_items holds as many lists as sections_ids and sections_titles have entries,
            // because each response sizes the arrays and adds one list per section, so the indexes
            // in this loop stay in range.
            int delayMillis = 400; // Delay in milliseconds before populating the cached sections
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    //for loop for sections
                    int index_in_layout = 0;
                    for (ArrayList<SectionDataModel.SectionItem> arrSectionItem : sections_items) {
                        add_autoimageslider_section(index_in_layout);
                        populate_autoimageslider_section(arr_autoImageSliderSection.get(index_in_layout),
                                arrSectionItem, sections_titles[index_in_layout], sections_ids[index_in_layout]);
                        index_in_layout++;
                    }
                }
            }, delayMillis);
        } else {
            // Three placeholder sections fill the screen while getHome is loading. The response
            // adds more views if the server sends more sections, and drops the spare ones if fewer.
            for (int i = 0; i < 3; i++)
                add_autoimageslider_section(i);
            try {
                // Sent only when no section is cached; its response fills the three placeholder
                // views added just above.
                call_api_getHome();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Registered after the views are built, so the listener can reset the title and toolbar
        // whenever Home returns to the top of content_container.
        setupOnBackStackChangedListener();
    }//end init function

    private void create_section_placeholder() {
        // The fourth argument is is_stock; the placeholders carry "1" there and empty strings
        // elsewhere, in the argument order the response parsing uses.
        SectionDataModel.SectionItem slider_item = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(slider_item);

        slider_item = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(slider_item);

        slider_item = new SectionDataModel.SectionItem("", "", "", "1", "", "", "", "");
        placeholder_subset.add(slider_item);

        // This adapter becomes adapter_section, so every section view added before the first
        // populate call shows this single page of three blanks.
        adapter_section = new AutoImageSliderSectionAdapter(ctx, "home");
        autoImageSliderSectionItem = new AutoImageSliderSectionItem(placeholder_subset);
        adapter_section.addItem(autoImageSliderSectionItem);
    }

    private void goToScreen(Fragment screenFragment, Bundle data) {
        // The new screen is added on top of Home rather than replacing it and is put on the back
        // stack, so Back returns to Home and fires the back-stack listener; the same slide-up
        // animations serve enter, exit and their pop versions.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (data != null)
            screenFragment.setArguments(data);
        // Set the animation to slide in and slide out from the bottom
        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);

        ft.add(R.id.content_container, screenFragment).addToBackStack(null).commit();
    }

    private void setupHomeTopSlider() {
        // This fragment is the listener, so slide taps reach onItemSelected with the slide's
        // position.
        adapter_top = new ProductDetailsTopSliderAdapter(ctx, this);
        aisv_home_top_slider.setSliderAdapter(adapter_top);
        // Infinite mode lets the slider wrap from the last slide to the first; it advances every 4
        // seconds once auto cycling starts.
        aisv_home_top_slider.setInfiniteAdapterEnabled(true);
        aisv_home_top_slider.setIndicatorAnimation(IndicatorAnimationType.SLIDE); //set indicator animation by using SliderLayout.IndicatorAnimations. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        aisv_home_top_slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        aisv_home_top_slider.setScrollTimeInSec(4); //set scroll delay in seconds :
        aisv_home_top_slider.startAutoCycle();
    }

    /**
     * Appends one empty section view to the container. It gets whatever adapter_section holds now:
     * the placeholder adapter before any section has been filled, otherwise the last filled
     * section's adapter, until populate_autoimageslider_section gives it its own.
     */
    private void add_autoimageslider_section(int index_in_layout) {
        //Inflate Items Row
        View autoimageslider_section = View.inflate(ctx, R.layout.autoimageslider_section, null);
        //store the section view to populate data later
        arr_autoImageSliderSection.add(autoimageslider_section);
        //set Autoimageslider
        sectionSliderView = autoimageslider_section.findViewById(R.id.aisv_section_slider);
        //set the adapter
        sectionSliderView.setSliderAdapter(adapter_section);
        //Add Items Row to the container ( Section Container )
        ll_sections_container.addView(autoimageslider_section);
    }

    /**
     * Fills one section view: sets its title, wires its More button to the section's listing, and
     * builds a fresh adapter whose pages hold up to three items each. It also replaces the
     * adapter_section, autoImageSliderSectionItem and subset fields, which
     * add_autoimageslider_section then reuses.
     */
    private void populate_autoimageslider_section(View autoImageSliderRoot, ArrayList<SectionDataModel.SectionItem> sectionItem_arr, String section_title, String section_id) {
        sectionSliderView = autoImageSliderRoot.findViewById(R.id.aisv_section_slider);
        TextView tv_section_title = autoImageSliderRoot.findViewById(R.id.tv_section_title);
        // In Arabic, a title that matches one of these English names, ignoring case, is swapped
        // for fixed Arabic text; any other title is shown as sent.
        if (AppHelper.isAr(ctx)) {
            if (section_title.equalsIgnoreCase("deals of the day")) {
                section_title = "صفقة اليوم";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("deals")) {
                section_title = "العروض";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("games")) {
                section_title = "الألعاب";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("home & kitchen")) {
                section_title = "المنزل وأدوات المطبخ";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("headset and headphones")) {
                section_title = "هيدفون سماعات اذن ورأس";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("power banks")) {
                section_title = "بطارية شحن خارجية";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("gadgets")) {
                section_title = "فناتك";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("cables")) {
                section_title = "كابلات";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("smart home")) {
                section_title = "نظام المنزل الذكي";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("massager devices")) {
                section_title = "أدوات المساج";
                tv_section_title.setText(section_title);
            } else if (section_title.equalsIgnoreCase("smart watches")) {
                section_title = "ساعات ذكية";
                tv_section_title.setText(section_title);
            } else {
                tv_section_title.setText(section_title);
            }
        } else {
            tv_section_title.setText(section_title);
        }
        Button btn_more = autoImageSliderRoot.findViewById(R.id.btn_more);
        // The More button sends the title as displayed, so in Arabic the listing screen gets the
        // translated one, together with the section id as "secid".
        String finalSection_title = section_title;
        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("secid", section_id);
                data.putString("section_title", finalSection_title);
                AppHelper.openScreenUp(ctx, new CategoryListing(), data);
            }
        });
        //AutoImage
        adapter_section = new AutoImageSliderSectionAdapter(ctx, "home");
        // Items are chunked in threes: a page closes after every third item or at the last item.
        // With 7 items, pages close at x = 2 and x = 5 with three items each and at x = 6 with
        // one, giving 3 pages. An empty list adds no page.
        int sectionItem_arr_size = sectionItem_arr.size();
        for (int x = 0; x < sectionItem_arr.size(); x++) {
            //3 Items to a Slider, Subset ArrayList
            subset.add(sectionItem_arr.get(x));
            sectionItem_arr_size--;
            if (((x + 1) % 3 == 0) || (sectionItem_arr_size == 0)) {
                autoImageSliderSectionItem = new AutoImageSliderSectionItem(subset);
                adapter_section.addItem(autoImageSliderSectionItem);
                subset = new ArrayList<SectionDataModel.SectionItem>();
            }
        }
        // Replacing the adapter drops whatever pages this view showed before.
        sectionSliderView.setSliderAdapter(adapter_section);
    }

    /**
     * Inflates a two-banner row into ll_banner_container and returns it, so it can be filled once
     * banner data exists.
     */
    private View add_banner_section() {
        //Inflate Items Row
        View banner = View.inflate(getActivity(), R.layout.banners_row, null);
        //Add Items Row to the container ( Banner Container )
        ll_banner_container.addView(banner);
        CardView cv_root = banner.findViewById(R.id.cv_root);
        // The card's id is the running counter, so the first row's card gets id 0.
        cv_root.setId(banners_counter);
        banners_counter++;
        return banner;
    }

    /**
     * Shows two banners picked at random from data_list_banners, each image loaded by Glide and
     * given its tap action. The list must not be empty, since nextInt(0) throws
     * IllegalArgumentException; both callers check that first.
     */
    private void populate_banner_section(View bannerRow) {
        ImageView iv_banner_left = bannerRow.findViewById(R.id.iv_banner_left);
        ImageView iv_banner_right = bannerRow.findViewById(R.id.iv_banner_right);
        int btm_limit = 0, top_limit = 0;
        //Banner - LEFT
        Random random_left = new Random();
        btm_limit = 0;
        top_limit = data_list_banners.size() - 0;
        // nextInt(top_limit) yields 0 to size - 1, so with 4 banners the index is 0, 1, 2 or 3.
        int int_random_left_banner = random_left.nextInt(top_limit) + btm_limit;
        String image = data_list_banners.get(int_random_left_banner).image;
        String link_type = data_list_banners.get(int_random_left_banner).link_type;
        String link_id = data_list_banners.get(int_random_left_banner).link_id;
        String link = data_list_banners.get(int_random_left_banner).link;

        Glide.with(v).load(image).into(iv_banner_left);

        goToLink(iv_banner_left, link_type, link_id, link);
        //Banner - RIGHT
        Random random_right = new Random();
        int int_random_right_banner;
        // With two or more banners the loop below draws again until the index differs from the
        // left one; e.g. with 4 banners and left 2, the right ends as 0, 1 or 3. With one banner
        // both sides show index 0.
        int_random_right_banner = random_right.nextInt(top_limit) + btm_limit;
        // a different banner can only be picked when there is more than one
        while (top_limit > 1 && int_random_left_banner == int_random_right_banner) {
            int_random_right_banner = random_right.nextInt(top_limit) + btm_limit;
        }
        image = data_list_banners.get(int_random_right_banner).image;
        link_type = data_list_banners.get(int_random_right_banner).link_type;
        link_id = data_list_banners.get(int_random_right_banner).link_id;
        link = data_list_banners.get(int_random_right_banner).link;

        Glide.with(v).load(image).into(iv_banner_right);
        goToLink(iv_banner_right, link_type, link_id, link);
    }

    /**
     * Sets a banner image's tap action from its link fields. Types are tested in order: product,
     * category, then web, with the web case split by link_id and by what link contains; any other
     * type does nothing on tap.
     */
    private void goToLink(ImageView imageview, final String link_type, final String link_id, final String link) {
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (link_type.equalsIgnoreCase("product")) {
                    Bundle data = new Bundle();
                    data.putString("context", "home");
                    data.putString("id", link_id);
                    AppHelper.openScreen(ctx, new ProductDetails(), data);

                } else if (link_type.equalsIgnoreCase("category")) {
                    Bundle data = new Bundle();
                    data.putString("context", "MenuFragment");
                    //Getting the String after the last forward slash
                    String category_name = link.substring(link.lastIndexOf("/") + 1);
                    category_name = category_name.replace("-", " ");
                    category_name = category_name.toUpperCase();
                    data.putString("section_title", category_name);
                    data.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), data);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id)
                        && !link.contains("allsections") && !link.contains("products")) {
                    // A web link with a link_id whose text holds neither "allsections" nor
                    // "products" opens that id as a product.
                    Bundle data = new Bundle();
                    data.putString("context", "home");
                    data.putString("id", link_id);
                    AppHelper.openScreen(ctx, new ProductDetails(), data);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id)
                        && link.contains("allsections")) {
                    // Reached for a web link with a link_id whose text holds "allsections"; unlike
                    // the other listing branches, it puts no context entry in the bundle.
                    Log.d("DEBUGAPI", "right choice  >>> ");
                    Bundle data = new Bundle();
                    //Getting the String after the last forward slash
                    String category_name = link.substring(link.lastIndexOf("/") + 1);
                    category_name = category_name.replace("-", " ");
                    category_name = category_name.toUpperCase();
                    data.putString("section_title", category_name);
                    data.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), data);
                } else if (link_type.equalsIgnoreCase("web") && !AppHelper.isEmptyString(link_id)
                        && link.contains("products")) {
                    // Only a web link with "products" but not "allsections" gets here, because the
                    // branch above takes any link that contains "allsections".
                    Bundle data = new Bundle();
                    data.putString("context", "MenuFragment");
                    //Getting the String after the last forward slash
                    String category_name = link.substring(link.lastIndexOf("/") + 1);
                    category_name = category_name.replace("-", " ");
                    category_name = category_name.toUpperCase();
                    data.putString("section_title", category_name);
                    data.putString("secid", link_id);
                    AppHelper.openScreen(ctx, new CategoryListing(), data);
                } else if (link_type.equalsIgnoreCase("web")) {
                    // Since every web link with a non-empty link_id is taken above, only one with
                    // an empty link_id opens link through AppHelper.openWebPage.
                    AppHelper.openWebPage(ctx, link);
                }
            }
        });
    }

    /**
     * Appends one slide and notifies the adapter each time, so the slider shows each slide as it
     * is added.
     */
    public void populate_slideshow(String url) {
        HomeTopSliderItem sliderItem = new HomeTopSliderItem(url);
        adapter_top.addItem(sliderItem);
        adapter_top.notifyDataSetChanged();
    }

    /**
     * Sends one GET for the home content and applies the parsed response on Volley's main-thread
     * callback in order: offer band, slides, banners, sections, then the checkout note. The body
     * is the text of an empty JSON object, and the localization header follows the device
     * language.
     */
    private void call_api_getHome() throws JSONException {
        JSONObject params = new JSONObject();
        final String requestBody = params.toString();


        String url = "https://www.shopfront.example/api/getHome";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("DEBUGAPI", "getHome API >>> " + response);

                {//api_response
                    try {
                        // A missing key or a wrong type throws JSONException, which ends the parse
                        // at that step; whatever was applied before it stays on screen and in the
                        // caches.
                        JSONObject api_response = new JSONObject(response);
                        JSONObject data = api_response.getJSONObject("data");
                        //Loop thru the slidShow and store in an ArrayList
                        JSONArray jsonArraySlideshow = data.getJSONArray("slideshow");
                        // offer_text is replaced on every parsed response, even when empty, so a
                        // cached Home shows the band only when the last response sent text.
                        offer_text = data.getString("offertext");
                        if (!AppHelper.isEmptyString(offer_text)) {
                            tv_band_text.setText(offer_text);
                            AppHelper.expand(ll_band_text);
                        }
                        if (jsonArraySlideshow != null) {
                            if (jsonArraySlideshow.length() > 0) {
                                // Slides are parsed only while the cache is empty; when initViews
                                // has already drawn cached slides but found no cached sections,
                                // this response skips them, so none are added twice.
                                if (data_list_slideshow.isEmpty())
                                    for (int x = 0; x < jsonArraySlideshow.length(); x++) {
                                        JSONObject jsonObject = jsonArraySlideshow.getJSONObject(x);
                                        String varid = jsonObject.getString("id");
                                        String varlink = jsonObject.getString("link");
                                        String varlink_id = jsonObject.getString("link_id");
                                        String varlink_type = jsonObject.getString("link_type");
                                        String varimage = jsonObject.getString("image");
                                        //Populate the data into the template view using the data object
                                        SlideShowDataModel slideshow_data_model = new SlideShowDataModel(varid, varlink, varlink_id, varlink_type, varimage);

                                        data_list_slideshow.add(slideshow_data_model);
                                        populate_slideshow(varimage);
                                    }
                            }
                        }
                        //get the Banners param JSON ARRAY FROM API
                        JSONArray jsonArrayBanners = data.getJSONArray("banner");
                        if (jsonArrayBanners != null) {
                            if (jsonArrayBanners.length() > 0) {
                                // Banners follow the same rule, and the row is filled once, after
                                // the whole array is parsed, so the random pick can choose from
                                // every banner.
                                if (data_list_banners.isEmpty()) {
                                    int int_banners_data_arr_size = jsonArrayBanners.length();
                                    for (int x = 0; x < int_banners_data_arr_size; x++) {
                                        JSONObject jsonObject = jsonArrayBanners.getJSONObject(x);
                                        String varid = jsonObject.getString("id");
                                        String varlink = jsonObject.getString("link");
                                        String varlink_id = jsonObject.getString("link_id");
                                        String varlink_type = jsonObject.getString("link_type");
                                        String varimage = jsonObject.getString("image");
                                        //Populate the data into the template view using the data object
                                        BannerDataModel banner_data_model = new BannerDataModel(varid, varlink, varlink_id, varlink_type, varimage);
                                        data_list_banners.add(banner_data_model);
                                    }
                                    populate_banner_section(bannerRow);
                                }
                            }
                        }
                        //Loop thru the Sections and store in an ArrayList
                        JSONArray jsonArraySections = data.getJSONArray("sections");
                        if (jsonArraySections != null) {
                            int jsonArraySections_len = jsonArraySections.length();
                            if (jsonArraySections_len > 0) {
                                // The arrays are sized to this response and sections_items is
                                // emptied, so all three are rebuilt together for this count; an
                                // empty sections array leaves the previous caches and the
                                // placeholders as they were.
                                sections_ids = new String[jsonArraySections_len];
                                sections_titles = new String[jsonArraySections_len];
                                // a second Home opened before the first load answered loads too
                                sections_items.clear();
                                //if the sections on the server was increased
                                if (jsonArraySections_len > arr_autoImageSliderSection.size()) {
                                    // E.g. with 5 sections and 3 placeholder views, views 3 and 4
                                    // are added here; with 2 sections, view 2 is removed below.
                                    for (int x = arr_autoImageSliderSection.size(); x < jsonArraySections_len; x++) {
                                        //add a new  section to the layout
                                        add_autoimageslider_section(x);
                                    }
                                }
                                // placeholder sections beyond the server's sections are dropped
                                while (arr_autoImageSliderSection.size() > jsonArraySections_len)
                                    ll_sections_container.removeView(arr_autoImageSliderSection.remove(arr_autoImageSliderSection.size() - 1));

                                // Section x of the response is drawn into view x of
                                // arr_autoImageSliderSection.
                                for (int x = 0; x < jsonArraySections_len; x++) {
                                    JSONArray sectionItem_arr = new JSONArray();
                                    ArrayList<SectionDataModel.SectionItem> sectionItem_arr_AL = new ArrayList<SectionDataModel.SectionItem>();

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject = jsonArraySections.getJSONObject(x);
                                    String section_id = jsonObject.getString("id");
                                    String section_title = jsonObject.getString("title");
                                    sections_ids[x] = section_id;
                                    sections_titles[x] = section_title;
                                    sectionItem_arr = jsonObject.getJSONArray("items");
                                    int sectionItem_arr_len = sectionItem_arr.length();
                                    //Populate the data into an item object
                                    for (int y = 0; y < sectionItem_arr_len; y++) {
                                        JSONObject sectionItem_obj = sectionItem_arr.getJSONObject(y);
                                        String col_id = sectionItem_obj.getString("id");
                                        String col_image = sectionItem_obj.getString("image");
                                        String col_title = sectionItem_obj.getString("title");
                                        String col_is_stock = sectionItem_obj.getString("is_stock");
                                        String col_caption_title = sectionItem_obj.getString("caption_title");
                                        String col_caption_color = sectionItem_obj.getString("caption_color");
                                        String col_retail_price = sectionItem_obj.getString("retail_price");
                                        String col_old_price = sectionItem_obj.getString("old_price");

                                        SectionDataModel.SectionItem single_sectionItem = new SectionDataModel.SectionItem(col_id, col_image, col_title, col_is_stock,
                                                col_caption_title, col_caption_color, col_retail_price, col_old_price);
                                        sectionItem_arr_AL.add(single_sectionItem);
                                        // Runs after each parsed item with the list built so far,
                                        // so view x is rebuilt once per item and ends up showing
                                        // all of them. A section with no items never reaches this
                                        // call and keeps the adapter and title it already had.
                                        populate_autoimageslider_section(arr_autoImageSliderSection.get(x), sectionItem_arr_AL, section_title, section_id);
                                    }
                                    // every section is cached, one without products too, so the
                                    // cached lists keep the titles' and ids' indexes
                                    sections_items.add(sectionItem_arr_AL);
                                }
                            }
                        }
                        //OTHERS
                        JSONObject otheroptions;
                        // Read after the sections, so a missing key here leaves the sections,
                        // slides and banners already applied.
                        otheroptions = data.getJSONObject("otheroptions");
                        //GET LATEST APP VERSION
                        String android_old_version = otheroptions.getString("android_old_version");
                        String android_new_version = otheroptions.getString("android_new_version");
                        String checkout_note = otheroptions.getString("checkout_note");
                        //save to SharedPreferences
                        editor.putString("CHECKOUT_NOTE", checkout_note);
                        // commit writes to disk synchronously, here on the response callback's
                        // thread.
                        editor.commit();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }//api_response
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                {//error
                    // Only an error that carries a response body is shown: the body must be JSON
                    // whose "data" string becomes the alert text. Timeouts and other errors
                    // without a body are only logged.
                    if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            JSONObject jsonObject = new JSONObject(body);
                            String message = jsonObject.getString("data");
                            AppHelper.showBasicMessageAlertDialog(ctx, message);
                        } catch (UnsupportedEncodingException e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            // returned data is not JSONObject?
                            e2.printStackTrace();
                        }
                    }
                }
            }//overriden Func
        })

        {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // Encodes the empty params object's text as UTF-8.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The locale's display name is written in the current default language, so both
                // the English and the Arabic spelling are checked; any other locale sends "en".
                if (!(ctx.getResources().getConfiguration().locale.getDisplayName()
                        .contains("Arabic")) && !(ctx.getResources().getConfiguration().locale.getDisplayName().contains("العربية"))) {
                    headers.put("X-Localization", "en");
                } else {
                    headers.put("X-Localization", "ar");
                }
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Lets Volley store this response in its cache and serve it under the cache rules Volley
        // applies.
        stringRequest.setShouldCache(true);
        // Queued on the shared request queue from MySingleton; the listeners above run when the
        // request completes.
        MySingleton.getInstance(ctx).addToRequestque(stringRequest);
    }

    /**
     * The position is an index into data_list_slideshow, which holds the same order as
     * adapter_top. A category slide passes its link_id as "secid", as the banner links do.
     */
    @Override
    public void onItemSelected(HomeTopSliderItem sliderItem, int position) {
        // Link types are tested in order: product, category, web; any other type does nothing on
        // tap. Unlike banner links, a category slide sends no section_title.
        if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("product")) {
            Bundle data = new Bundle();
            data.putString("context", "home");
            data.putString("id", data_list_slideshow.get(position).link_id);
            AppHelper.openScreen(ctx, new ProductDetails(), data);
        } else if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("category")) {
            //Load the selected Category Listing here
            Bundle data = new Bundle();
            data.putString("context", "MenuFragment");
            data.putString("secid", data_list_slideshow.get(position).link_id);
            AppHelper.openScreen(ctx, new CategoryListing(), data);
        } else if (data_list_slideshow.get(position).link_type.equalsIgnoreCase("web")) {
            AppHelper.openWebPage(ctx, data_list_slideshow.get(position).link);
        }
    }

    /**
     * Adds a listener to the activity's support fragment manager. After each back-stack change, if
     * the fragment in content_container is a Home, the home title and toolbar come back;
     * getActivity() is checked again inside because the listener can fire after this fragment is
     * detached.
     */
    private void setupOnBackStackChangedListener() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(() -> {
                if (getActivity() != null) {
                    Fragment currentFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_container);
                    if (currentFragment != null && currentFragment instanceof Home) {
                        Log.d("DEBUGAPI", "onBackStackChanged two home>>>>");
                        flag_screen = "home";
                        // toolbarTextView and ctx were set in onCreateView.
                        toolbarTextView.setText(ctx.getString(R.string.main_app_title));
                        toggleToolbarCtrlsVisibility();
                    }
                }
            });
        }
    }

    /**
     * Shows the activity's cart badge with the ITEMS_IN_CART count, e.g. "3" shows a badge reading
     * 3; the stored string "0", or a missing key, hides it. Nothing changes when the fragment is
     * not attached.
     */
    private void toggle_CartCount_Visibility() {
        if (getActivity() != null) {
            tv_cart_count = getActivity().findViewById(R.id.tv_cart_count);
            fl_cart_count = getActivity().findViewById(R.id.fl_cart_count);

            String items_in_cart = sharedPrefs.getString("ITEMS_IN_CART", "0");
            if (items_in_cart.equalsIgnoreCase("0"))
                fl_cart_count.setVisibility(View.GONE);
            else {
                fl_cart_count.setVisibility(View.VISIBLE);
                tv_cart_count.setText(sharedPrefs.getString("ITEMS_IN_CART", "0"));
            }
        }
    }

    private void showAppBar() {
        // applyDimension multiplies the dp value by the screen density, e.g. 50 dp is 150 px at
        // density 3.0.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                sizeInDP, getResources().getDisplayMetrics());

        // Only the top margin is non-zero; any left, right or bottom margins the container had are
        // reset to 0.
        setMargins(fl_content_container, 0, marginInPx, 0, 0);
    }

    private void setMargins(View v, int l, int t, int r, int b) {
        // A view whose layout params carry no margins is left unchanged; requestLayout makes the
        // new margins take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
}
