/*
 * Shows a filter screen whose choices come from the static product lists in Product: a sort
 * spinner, a searchable category list, horizontal size and color lists and a price range seekbar.
 * Listeners on each widget copy the user's choice into instance fields as it changes. The filter
 * button copies those fields into the static Filter_* fields, sets Filter_State to 1 and pops the
 * back stack. The reset button clears the widgets and publishes empty filters the same way. The
 * price ceiling MAX_PRICE is static, so it is parsed once and reused by later instances.
 */
package net.brivaria.kash5astore;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both adapter listener interfaces, so the size and color adapters both call back into
 * this fragment through the two onCatSelected overloads, told apart by their parameter types.
 */
public class FilterFragment extends Fragment implements CatsSizesAdapter.CatAdapterListener, CatsColorsAdapter.CatAdapterListener {

    View rootView;
    Context ctx;
    FragmentManager fragmentManager;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * These static fields are this screen's output; being static, they stay set after the fragment
     * is popped. Filter_State 1 marks that a filter or a reset was published.
     */
    static int Filter_State = 0;
    static String Filter_Context = "";
    static String Filter_Sort = "";
    static String Filter_By_Color = "";
    static String Filter_By_Size = "";
    static String Filter_By_RangePrice = "";
    String context;
    String language;
    String json_url;
    String title;
    String content;
    String category_name_ar;
    String category_name_en;
    ProgressDialog pd;
    TextView toolbarTextView;
    ImageView iv_cancel;
    TextView tv_content;
    TextView tv_lbl_select_category;
    TextView tv_price_start, tv_price_end;
    TextView tv_color_name;
    Spinner sp_sort;
    LinearLayout ll_sizes, ll_colors, ll_select_category;
    FrameLayout fl_content_container;

    RecyclerView rv_colors, rv_sizes;
    private CatsColorsAdapter adapter_colors;
    private CatsSizesAdapter adapter_sizes;
    /**
     * Converted to pixels into marginInPx once the views exist; for example, at a display density
     * of 2.0, 50dp gives 100px.
     */
    final int sizeInDP = 50;
    int marginInPx = 0;
    private List<Size> sizeList = new ArrayList<>();
    private List<Product.Color> colorList = new ArrayList<>();

    ArrayList<String> categoryList = new ArrayList<>();
    String category_name = "";
    String category_id = "";
    HashMap<String, String> hashMap_category = new HashMap<>();
    Button btn_filter_now, btn_reset;

    /**
     * The price fields stay empty until the seekbar first reports a change, so filtering without
     * touching it publishes "-" as the price range.
     */
    String selected_keyword = "", price_end = "", price_start = "";
    CrystalRangeSeekbar rangeSeekbar, rs_price_range;
    /**
     * Zero until the first setupPriceRangeSeekbar call parses it, then kept for every later
     * instance.
     */
    static float MAX_PRICE;

    SearchableSpinner ss_category;
    AppCompatAutoCompleteTextView actv_keyword;
    /**
     * Indexed by spinner position minus one, because position 0 is the hint row, so this array
     * must stay in the same order as R.array.sortingOptions after its first entry.
     */
    String[] arr_sort_keys = {"popular", "max-price", "min-price", "a-z", "z-a"};
    String sort_option = "";
    String sort_key = "";
    String selected_color_id = "";
    String selected_size_id = "";

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_screen, container, false);
        ctx = getActivity();
        // The preferences and editor are opened here but only kept in fields in the code shown.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // The "context" argument is passed on to both adapters and copied into Filter_Context when
        // the user filters or resets.
        if (getArguments() != null) {
            context = getArguments().getString("context");
        }

        initViews();
        // The toolbar belongs to the host activity's layout, not to rootView, so it is looked up
        // through getActivity().
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.refine));
        return rootView;
    }

    private void initViews() {
        ll_select_category = rootView.findViewById(R.id.ll_select_category);
        ll_colors = rootView.findViewById(R.id.ll_colors);
        ll_sizes = rootView.findViewById(R.id.ll_sizes);
        tv_lbl_select_category = rootView.findViewById(R.id.tv_lbl_select_category);

        tv_color_name = rootView.findViewById(R.id.tv_color_name);

        actv_keyword = rootView.findViewById(R.id.actv_keyword);
        ss_category = rootView.findViewById(R.id.ss_category);


        btn_filter_now = rootView.findViewById(R.id.btn_filter_now);
        btn_reset = rootView.findViewById(R.id.btn_reset);

        iv_cancel = rootView.findViewById(R.id.iv_cancel);
        fl_content_container = getActivity().findViewById(R.id.content_container);

        sp_sort = rootView.findViewById(R.id.sp_sort);


        setupSortingSpinner();


        // With no categories, the label and the whole category row are hidden and the spinner is
        // never given an adapter.
        if (Product.prodCategories.isEmpty()) {
            tv_lbl_select_category.setVisibility(View.GONE);
            ll_select_category.setVisibility(View.GONE);
        } else {
            setupCategorySearchableSpinner(ss_category);
        }

        if (Product.prodSizes.size() > 0) {
            ll_sizes.setVisibility(View.VISIBLE);
            setupSizeHorizontalRecyclerView();
        } else
            ll_sizes.setVisibility(View.GONE);


        if (Product.prodColors.size() > 0) {
            ll_colors.setVisibility(View.VISIBLE);
            setupColorHorizontalRecyclerView();
        } else
            ll_colors.setVisibility(View.GONE);


        setupPriceRangeSeekbar();


        // Runs after the views are set up, converting sizeInDP to pixels for the current screen
        // density.
        marginInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources().getDisplayMetrics());


        btn_filter_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishes the current choices, then pops this fragment so the previous screen is
                // shown again.
                Filter_State = 1;
                Filter_Context = context;
                Filter_Sort = sort_key;
                Filter_By_Color = selected_color_id;
                Filter_By_Size = selected_size_id;
                // Joins the two seekbar values with a hyphen; for example, a start of 10 and an
                // end of 250 give "10-250".
                Filter_By_RangePrice = price_start + "-" + price_end;
                fragmentManager.popBackStack();

            }
        });


        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset All Values
                sort_option = "";
                sort_key = "";
                sp_sort.setSelection(0);

                // Rebuilding the spinner clears its selection and refills the list from
                // Product.prodCategories.
                setupCategorySearchableSpinner(ss_category);
                // Each setter is followed by apply() so the widget takes the new bounds and thumb
                // positions at once: 0 to MAX_PRICE with both thumbs at the ends.
                rangeSeekbar.setMinValue(Float.parseFloat("0")).apply();
                rangeSeekbar.setMaxValue(MAX_PRICE).apply();
                rangeSeekbar.setMinStartValue(Float.parseFloat("0")).apply();
                rangeSeekbar.setMaxStartValue(MAX_PRICE).apply();
                AppHelper.setTextWithCurrency(ctx, tv_price_start, "0");
                AppHelper.setTextWithCurrency(ctx, tv_price_end, String.valueOf(MAX_PRICE));

                // Builds new adapters in place of the old ones.
                setupColorHorizontalRecyclerView();
                setupSizeHorizontalRecyclerView();
                tv_color_name.setText("");


                // Reset also sets Filter_State to 1, but every published filter field is an empty
                // string, whatever the instance fields still hold.
                Filter_State = 1;
                Filter_Context = context;
                Filter_Sort = "";
                Filter_By_Color = "";
                Filter_By_Size = "";
                Filter_By_RangePrice = "";

                fragmentManager.popBackStack();

            }
        });


        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });


        // Sets the margins of the activity's content container to zero on every side.
        hideAppBar();

    }//===============================End of initViews();===============================//


    private void setupCategorySearchableSpinner(SearchableSpinner ss_category) {
        // The list is cleared before refilling so that reset does not add each name twice; the map
        // is not cleared, but the same names overwrite their own entries.
        ss_category.setNoItemSelected();
        ss_category.setAdapter(null);
        categoryList.clear();

        for (Product.Category cat : Product.prodCategories) {
            if (AppHelper.isAr(ctx))
                categoryList.add(cat.name_ar);
            else
                categoryList.add(cat.name_en);
            // The listings build the short form, which keeps the category id in pid.
            hashMap_category.put(categoryList.get(categoryList.size() - 1), cat.category_id != null ? cat.category_id : cat.pid);
        }

        // Rows use R.layout.spinnerlist, with the text placed in its R.id.item view.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinnerlist, R.id.item, categoryList);

        ss_category.setTitle(ctx.getResources().getString(R.string.select_category));
        ss_category.setPositiveButton("Cancel");
        ss_category.setAdapter(adapter);

        ss_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Two categories with the same displayed name share one map entry, so the id put
                // in last is the one returned.
                category_name = parent.getSelectedItem().toString();
                // hashMap_category is keyed by the displayed name, in the language chosen above.
                category_id = hashMap_category.get(category_name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }


    private void setupSizeHorizontalRecyclerView() {
        rv_sizes = rootView.findViewById(R.id.rv_sizes);

        // Passing this makes the adapter report a tapped size to onCatSelected(int, Size).
        adapter_sizes = new CatsSizesAdapter(ctx, Product.prodSizes, context, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_sizes.setLayoutManager(layoutManager);
        rv_sizes.setItemAnimator(new DefaultItemAnimator());
        rv_sizes.setAdapter(adapter_sizes);
    }


    private void setupColorHorizontalRecyclerView() {
        rv_colors = rootView.findViewById(R.id.rv_colors);

        // The color-name TextView is handed to the adapter, which is then free to show the chosen
        // color's name; reset blanks it.
        adapter_colors = new CatsColorsAdapter(ctx, Product.prodColors, context, this, tv_color_name);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_colors.setLayoutManager(layoutManager);
        rv_colors.setItemAnimator(new DefaultItemAnimator());
        rv_colors.setAdapter(adapter_colors);
    }


    public void hideAppBar() {
        setMargins(fl_content_container, 0, 0, 0, 0);
    }


    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed; any other view is left as it
        // is.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    private void setupPriceRangeSeekbar() {
        tv_price_end = rootView.findViewById(R.id.tv_price_end);
        tv_price_start = rootView.findViewById(R.id.tv_price_start);
        rangeSeekbar = rootView.findViewById(R.id.rs_price_range);

        // Float.parseFloat throws on a null or non-numeric string, so Product.retailPriceRanges
        // must be set to a number before the first instance opens.
        if (MAX_PRICE == 0)
            MAX_PRICE = Float.parseFloat(Product.retailPriceRanges);
        // Only the upper bound is set here; the lower bound is left at the widget's own default.
        rangeSeekbar.setMaxValue(MAX_PRICE);
        Log.d("DEBUGAPI", "Product.retailPriceRanges  >>> " + Product.retailPriceRanges);
        AppHelper.setTextWithCurrency(ctx, tv_price_start, "0");
        AppHelper.setTextWithCurrency(ctx, tv_price_end, String.valueOf(MAX_PRICE));

        // Fires while a thumb moves, keeping price_start, price_end and both labels in step with
        // the thumbs.
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                price_start = minValue + "";
                price_end = maxValue + "";

                AppHelper.setTextWithCurrency(ctx, tv_price_start, String.valueOf(minValue));
                AppHelper.setTextWithCurrency(ctx, tv_price_end, String.valueOf(maxValue));
            }
        });
        // Fires once the drag ends; it only logs the final pair.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                Log.d("CRS=>", String.valueOf(minValue) + " : " + String.valueOf(maxValue));
            }
        });


    }


    @Override
    public void onCatSelected(Product.Color cat) {
        // Each tap replaces the stored color id, so only the last color chosen is published.
        selected_color_id = cat.getId();
        Log.d("DEBUGAPI", "selected_color_id  >>> " + selected_color_id);
    }

    @Override
    public void onCatSelected(int pos, Product.Size cat) {
        // Each tap replaces the stored size id; the position argument is not used.
        selected_size_id = cat.getSize_id();
        Log.d("DEBUGAPI", "selected_size_id  >>> " + selected_size_id);
    }


    /**
     * Fills the keyword field with suggestions from Product.prodTags; a chosen suggestion is kept
     * in selected_keyword.
     */
    private void setupKeywordsAutoCompleteField() {

        Log.d("DEBUGAPI", "setupAutoCompleteFields() called");
        String[] tagsArray = new String[Product.prodTags.size()];
        // toArray fills the array sized above, so no second array has to be allocated.
        tagsArray = Product.prodTags.toArray(tagsArray);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, tagsArray);
        actv_keyword = rootView.findViewById(R.id.actv_keyword);
        actv_keyword.setAdapter(adapter);
        // A threshold of 1 starts suggestions after the first typed character.
        actv_keyword.setThreshold(1);


        actv_keyword.setOnItemClickListener((parent, view, position, id) -> {
            selected_keyword = String.valueOf(parent.getItemAtPosition(position));
            Log.d("DEBUGAPI", "selected_keyword  >>> " + parent.getItemAtPosition(position));

        });


        //.touch on autocomplete textview
        actv_keyword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Opens the suggestion list on any touch; returning false lets the field go on
                // with its normal touch handling, such as placing the cursor.
                actv_keyword.showDropDown();
                actv_keyword.requestFocus();
                return false;
            }
        });


    }


    private void setupSortingSpinner() {

        Spinner spinner = sp_sort;
        String[] sortingOptions = ctx.getResources().getStringArray(R.array.sortingOptions);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the hint row, sort keys start at position 1
                if (pos > 0) {
                    // Keeps the shown label and the matching key; for example, position 2 gives
                    // arr_sort_keys[1], "max-price".
                    sort_option = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
                    sort_key = arr_sort_keys[pos - 1];

                    Log.d("DEBUGAPI", "sort_option >>>" + sort_option);
                    Log.d("DEBUGAPI", "sort_key >>>" + sort_key);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both the closed spinner and its dropdown rows are drawn by getCustomView, so both views
        // share one row layout.
        spinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_layout_closed, R.id.title, sortingOptions) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                return getCustomView(position, convertView, parent);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                return getCustomView(position, convertView, parent);
            }

            public View getCustomView(int position, View convertView, ViewGroup parent) {

                // Returns null for a position past the end of sortingOptions.
                if (sortingOptions.length > position) {

                    // Row 0 shows the select_sorting hint text in the input color, with the
                    // sorting icon, instead of the array's first entry.
                    if (position == 0) {
                        View lh;
                        TextView txtTitle;
                        ImageView img;


                        lh = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        txtTitle = lh.findViewById(R.id.title);
                        txtTitle.setText(R.string.select_sorting);
                        txtTitle.setTextColor(ctx.getResources().getColor(R.color.input_foreground));
                        img = lh.findViewById(R.id.icon);
                        if (sortingOptions.length > position) {

                            img.setImageResource(R.drawable.ic_sorting);
                        }

                        return lh;


                    } else {
                        View lh;
                        TextView txtTitle;
                        ImageView img;


                        lh = getLayoutInflater().inflate(R.layout.custom_spinner_layout_open_2, parent, false);
                        txtTitle = lh.findViewById(R.id.title);
                        txtTitle.setText(sortingOptions[position]);


                        img = lh.findViewById(R.id.icon);
                        if (sortingOptions.length > position) {
                            Glide.with(rootView).load(R.drawable.ic_sorting).into(img);
                        }

                        // Real options are shown as text only, with the icon row hidden.
                        img.setVisibility(View.GONE);

                        return lh;

                    }


                } else
                    return null;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling row 0 stops the hint from being picked in the dropdown, so
                // onItemSelected only sees positions from 1 up from user picks.
                return position != 0;
            }
        });


    }


}
