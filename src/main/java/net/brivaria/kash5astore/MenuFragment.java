/*
 * Builds the navigation drawer menu as a RecyclerView of text rows and sends each row tap to a
 * screen in the host activity's content container. onCreateView reads the login state and profile
 * fields from SharedPreferences and finds views both in its own layout and in the host activity.
 * It then calls initUi, which merges the fixed menu string array with the category names published
 * by MainActivity and works out the positions of the trailing items from the size of the merged
 * list. MenuAdapter binds each row by comparing its position with those fixed and derived
 * positions, and hides rows by shrinking their layout params. It uses shared flags and open-state
 * lists to expand and collapse the membership block and up to three levels of categories, and tap
 * handlers change that state and then ask the adapter to rebind the affected ranges.
 */
package net.brivaria.kash5astore;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

//*************************************************
// This Fragment Navigate Menu Items Response to Click
//*************************************************

public class MenuFragment extends Fragment implements View.OnClickListener {
    // UI
    MainActivity home_activity;
    TextView tv_menu_name;
    CircleImageView civ_menu_profile;
    ImageView iv_dropdown, iv_shoppingcart;
    FrameLayout drawer_button;
    /**
     * Taken from getFragmentManager() in onCreateView; goToScreen, the back button and sign-out
     * use it, while openScreen uses the activity's support fragment manager instead.
     */
    FragmentManager fragmentManager;
    // Declare a View
    View view;
    // List View
    RecyclerView recycler_menu;
    // Common Class Used
    Context ctx;
    /**
     * Filled from preferences only when logged_in_status is 1; otherwise they stay null and the
     * header shows the sign-in text instead.
     */
    String name, username, image;
    int pos_selected = 0;
    /**
     * Each flag holds 0 or 1. flag_signedInMenu is read only when logged in, and while it is 0 the
     * category rows follow the expand/collapse rules; flag_show_hidden_options is flipped by the
     * categories row and decides whether any category row is shown.
     */
    int logged_in_status = 0, have_account_status = 0, user_account_verified = 0, flag_signedInMenu = 0, flag_show_hidden_options = 0;

    /**
     * Fixed positions of the leading items of the MenuItemsBeforeLogin array; setMenuItemStyle
     * also uses them directly as indexes into icons for every position up to pos_category.
     */
    final int pos_home = 0;
    final int pos_search = 1;
    final int pos_membership = 2;
    final int pos_membership_start = 3;
    /**
     * pos_membership_start and pos_profile are both 3 because the membership block starts at the
     * profile row; rows strictly between pos_membership and pos_category (3 through 10) form the
     * block that the membership row collapses and expands.
     */
    final int pos_profile = 3;
    final int pos_wishlist = 4;
    final int pos_payment_history = 5;
    final int pos_order_history = 6;
    final int pos_address_book = 7;
    final int pos_myreviews = 8;
    final int pos_change_password = 9;
    final int pos_signout = 10;

    /**
     * Header row for categories; the category names from MainActivity are spliced in at
     * pos_category + 1, which is 12.
     */
    int pos_category = 11;
    int pos_category_listing_start = pos_category + 1; // Categories are inserted right after the categories item.
    /**
     * Set in initUi to size - 6. Example: with an 18-entry string array and 10 categories, the
     * merged list has 28 items, the categories occupy 12..21, and this value is 22, the same as
     * pos_use_qr_code.
     */
    int pos_category_listing_end; // 6 positions before the end of the list.
    /**
     * These trailing positions are counted back from the end of the merged list in initUi, so they
     * move with the number of categories and stay 0 until initUi runs.
     */
    int pos_use_qr_code;
    int pos_track_order;
    int pos_signup;
    int pos_notifications;
    int pos_privacy_policy;
    int pos_aboutus;
    int pos_lang;
    /**
     * Row labels in display order. The menu strings come first, with the category names spliced
     * in. Its indexes are the positions that every branch compares, and the positions that
     * MainActivity's category index lists and maps refer to.
     */
    ArrayList<String> arr_menu_items = new ArrayList<>();
    // Navigation drawer of the host activity.
    DrawerLayout drawerLayout;
    /**
     * Found in the host activity layout rather than in this fragment's view, like drawerLayout and
     * drawer_button.
     */
    FrameLayout fl_back;
    FrameLayout fl_country;

    /**
     * One icon per position for the fixed items 0..11, followed by the icons of the six trailing
     * items. A trailing row reaches its icon by subtracting the category count: with 10
     * categories, pos_use_qr_code 22 maps to index 12.
     */
    static int[] icons = new int[]{
            R.drawable.ic_home_menu, // home_0
            R.drawable.ic_products_filter, // search_1
            R.drawable.ic_account_menu_gray, // membership_2
            R.drawable.ic_profile, // profile_3
            R.drawable.ic_wishlist_gray, // wishlist_4
            R.drawable.ic_payment, // payment_history_5
            R.drawable.ic_wishlist, // order_history_6
            R.drawable.ic_address, // address_book_7
            R.drawable.ic_reviews2, // my_reviews_8
            R.drawable.ic_privacypolicy, // change_password_9
            R.drawable.ic_logout,  // signout_10
            R.drawable.ic_categories2, // categories_11
            R.drawable.ic_qrcode, // use_qr_code
            R.drawable.ic_qrcode, // track_order
            R.drawable.ic_notification_menu, // notifications
            R.drawable.ic_privacypolicy,  // policy
            R.drawable.ic_aboutus,  // aboutus
            R.drawable.ic_settings // settings
    };

    /**
     * Static, so it is reassigned from resources on each initUi call and shared by every instance.
     */
    static String[] menu_items = null;

    /**
     * 0 collapses the membership block rows and 1 shows them; only updateMembershipItemState
     * changes it.
     */
    int flag_show_membership_options = 0;

    /**
     * Reads the login state before initUi runs, because initUi picks the header text and image
     * from these fields. The drawer, back, country and drawer buttons are looked up in the
     * activity, so the activity layout must already hold those ids when this view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //#################   Declaration code
        // inflate the layout for this fragment
        view = inflater.inflate(R.layout.menu_fragment, null);
        // The cast needs the host to be a MainActivity; any other host throws ClassCastException
        // here.
        home_activity = (MainActivity) getActivity();
        ctx = getActivity();
        // The same preferences file is written later by the sign-out row through editor.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();
        // Only the value 1 counts as logged in; any other value, including a missing key, gives
        // the logged-out header.
        logged_in_status = sharedPrefs.getInt("LOGGED_IN_STATUS", 0);
        if (logged_in_status == 1) {
            name = sharedPrefs.getString("NAME", null);
            username = sharedPrefs.getString("USERNAME", null);
            image = sharedPrefs.getString("IMAGE", null);
            flag_signedInMenu = sharedPrefs.getInt("FLAG_SIGNEDINMENU", 0);
        }
        have_account_status = sharedPrefs.getInt("HAVE_ACCOUNT_STATUS", 0);
        user_account_verified = sharedPrefs.getInt("USER_ACCOUNT_VERIFIED", 0);
        tv_menu_name = view.findViewById(R.id.tv_menu_name);
        civ_menu_profile = view.findViewById(R.id.civ_menu_profile);
        iv_dropdown = view.findViewById(R.id.iv_dropdown);
        ll_menu_root = view.findViewById(R.id.ll_menu_root);
        ll_user_info_profile = view.findViewById(R.id.ll_user_info_profile);
        // findViewById returns null when the activity layout lacks the id. initUi sets a listener
        // on fl_back right away, and row taps later use drawerLayout, fl_country and
        // drawer_button.
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        drawer_button = getActivity().findViewById(R.id.fl_drawer);
        iv_shoppingcart= getActivity().findViewById(R.id.iv_shoppingcart);
        initUi(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds arr_menu_items, fills the header and wires the list. It appends to the field list
     * without clearing it, so it must run only once per fragment instance or the rows would
     * repeat.
     */
    private View initUi(View v) {
        menu_items = getResources().getStringArray(R.array.MenuItemsBeforeLogin);
        Collections.addAll(arr_menu_items, menu_items);
        // Inserts the category names at index 12 and pushes the remaining strings behind them;
        // MainActivity's category index lists must be written in these merged positions.
        arr_menu_items.addAll(pos_category_listing_start, MainActivity.arr_menu_categories);
        // All trailing positions are taken after the insert. With 28 items: qr code 22, track
        // order 23, notifications 24, privacy policy 25, about us 26, language/settings 27.
        pos_category_listing_end = arr_menu_items.size() - 6;
        pos_use_qr_code = arr_menu_items.size() - 6;
        pos_track_order = arr_menu_items.size() - 5;
        pos_notifications = arr_menu_items.size() - 4;
        pos_privacy_policy = arr_menu_items.size() - 3;
        pos_aboutus = arr_menu_items.size() - 2;
        pos_lang = arr_menu_items.size() - 1;


        // Display Proper Menu to logged in and non logged in users.
        if (logged_in_status == 1) {
            // Shows the display name and falls back to the username when the name is empty.
            if (!AppHelper.isEmptyString(name)) {
                tv_menu_name.setText(name);
            } else {
                tv_menu_name.setText(username);
            }
            // Glide loads the stored image location into the circular view, or the bundled
            // placeholder when no image is stored.
            if (!AppHelper.isEmptyString(image)) {
                Glide.with(v).load(image).into(civ_menu_profile);
            } else {
                Glide.with(v).load(R.drawable.profile_image_placeholder_2).into(civ_menu_profile);
            }
        } else {
            // set default menu title.
            tv_menu_name.setText(ctx.getResources().getText(R.string.sign_in_caps));
        }

        recycler_menu = v.findViewById(R.id.recycler_menu);
        menuAdapter = new MenuAdapter();
        // Vertical Scroll View
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_menu.setLayoutManager(verticalLayoutManager);
        recycler_menu.setAdapter(menuAdapter);

        // Pops this fragment manager's back stack, which undoes the last transaction that
        // goToScreen added.
        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentManager.popBackStack();
            }
        });


        // Acts only for logged-out users: it closes the drawer and opens sign-in with context
        // "signin". A tap from a logged-in user does nothing.
        ll_user_info_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logged_in_status != 1) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                    Bundle args = new Bundle();
                    args.putString("context", "signin");
                    goToScreen(new SignInSignUpTabLayout(), args);
                }
            }
        });
        return v;


    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Replaces whatever content_container holds and records the step on the back stack, so back
     * returns to the previous screen. Arguments are attached before the transaction commits, while
     * the new fragment is not yet added.
     */
    private void goToScreen(Fragment fragmentclass, Bundle args) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (args != null) {
            fragmentclass.setArguments(args);

        }
        transaction.replace(R.id.content_container, fragmentclass)
                .addToBackStack(null).commit();
    }

    /**
     * Unlike goToScreen, it uses the activity's support fragment manager and adds on top of the
     * current content instead of replacing it, so the screen below stays in place; only the QR
     * code row uses it.
     */
    private void openScreen(Fragment fragmentclass, Bundle args) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (args != null) {
            fragmentclass.setArguments(args);
        }
        transaction.add(R.id.content_container, fragmentclass)
                .addToBackStack(null).commit();
    }

    // ********************************************************************
    // Menu List Adapter
    // ********************************************************************

    private MenuAdapter menuAdapter;
    LinearLayout ll_menu_root;
    LinearLayout ll_user_info_profile;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    /**
     * Positions of top-level category rows that are expanded; the dropdown tap adds and removes
     * them.
     */
    ArrayList<Integer> main_categories_open_state = new ArrayList<>();
    /**
     * Positions of second-level rows whose third-level children are expanded.
     */
    ArrayList<Integer> second_categories_open_state = new ArrayList<>();
    /**
     * Positions of second-level rows recorded while binding expanded top categories. Each rebind
     * adds them again, so duplicates can build up; the list is cleared whenever a top category
     * collapses.
     */
    ArrayList<Integer> second_level_indexes = new ArrayList<>();
    /**
     * Positions inside a third-level run within an expanded top category's second-level range. The
     * dropdown tap fills it, and binding uses it to keep those rows out of the second-level step
     * and to allow them in the third-level step.
     */
    ArrayList<Integer> third_level_indexes = new ArrayList<>();

    /**
     * One view type serves all rows. Each bind sets every visual property again, because a holder
     * is recycled between positions of different kinds.
     */
    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.View_Holder> {

        @Override
        public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.menu_list_item, parent, false);
            View_Holder viewHolder = new View_Holder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(View_Holder holder, int position) {
            // The label is set first; the branches below then choose visibility, style, icon and
            // click handling from the position alone.
            holder.txt_menuList.setText(arr_menu_items.get(position));

            // Membership block rows 3..10 are collapsed to zero size unless
            // flag_show_membership_options is 1.
            if (position > pos_membership && position < pos_category) {

                holder.txt_menuList.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                if (flag_show_membership_options == 0) {
                    toggleMenuItemVisibility(holder.itemView, 0);
                } else {
                    toggleMenuItemVisibility(holder.itemView, 1);
                }

            } else if (position == pos_membership) {
                setMenuItemStyle(holder, position, "default");
                // A logged-in tap flips the block and rebinds its rows; a logged-out tap closes
                // the drawer and opens sign-in.
                holder.ly_menuList.setOnClickListener(v -> {
                    if (logged_in_status == 1) {
                        updateMembershipItemState(holder);
                        // Refresh the membership items to reflect the change.
                        notifyItemRangeChanged(pos_membership_start, pos_category - 1);

                    } else {
                        drawerLayout.closeDrawer(GravityCompat.START);
                        Bundle args = new Bundle();
                        args.putString("context", "signin");
                        goToScreen(new SignInSignUpTabLayout(), args);
                    }

                });


            } else if (flag_signedInMenu == 0 && (position > pos_category && position < pos_category_listing_end)) {
                // Category rows between the header and the trailing items are all hidden while the
                // categories row is collapsed; otherwise the three steps below decide each row.
                if (flag_show_hidden_options == 0) {
                    toggleMenuItemVisibility(holder.itemView, 0);
                } else {

                    // Step 1: Display main categories rows
                    if (MainActivity.main_categories_start_index.contains(position)) {
                        // Action: Display
                        toggleMenuItemVisibility(holder.itemView, 1);
                        // Top-level rows get the primary color; the styling pass later in this
                        // bind sets the same color again.
                        holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

                    } else if (MainActivity.has_third_level_cats.contains(position)) {
                        // Action: Hide
                        toggleMenuItemVisibility(holder.itemView, 0);
                    } else {
                        // Action: Hide
                        toggleMenuItemVisibility(holder.itemView, 0);

                    }


                    // Step 2 - Display the necessary rows from 2nd level
                    for (int main_id : MainActivity.main_categories_start_index) {
                        // Each expanded top category shows its second-level run.
                        // has_second_level_cats and the two run index lists are parallel, so the
                        // index of main_id in the first list selects its run.
                        if (main_categories_open_state.contains(main_id)) {
                            // The runs are listed only for top categories that have children.
                            int index_in_main_category_array = MainActivity.has_second_level_cats.indexOf(main_id);
                            // If main_id were missing from has_second_level_cats, indexOf would
                            // return -1 and get would throw. The dropdown tap does the same lookup
                            // before adding to the open state, so only top categories with
                            // children get in.
                            int sec_category_start = MainActivity.second_level_categories_start_index.get(index_in_main_category_array);
                            int sec_category_end = MainActivity.second_level_categories_end_index.get(index_in_main_category_array);

                            // Run rows are shown unless they belong to a third-level run. Example:
                            // for a run 14..19 with third-level rows 16..17, rows 14, 15, 18 and
                            // 19 are shown here.
                            if (position >= (sec_category_start) && position <= (sec_category_end) && !third_level_indexes.contains(position)) {
                                second_level_indexes.add(position);
                                holder.itemView.setVisibility(View.VISIBLE);
                                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.input_bg_light)); // Light light grey.
                            }

                        }
                    }

                    // Step 3 - Display the necessary rows from 3rd level
                    for (Integer sec_id : second_level_indexes) {

                        // For an expanded second-level row, its third-level run is the one that
                        // starts at the row right after it, at sec_id + 1.
                        if (second_categories_open_state.contains(sec_id)) {
                            int index_in_third_category_array = MainActivity.third_level_categories_start_index.indexOf(sec_id + 1);
                            int third_category_start = MainActivity.third_level_categories_start_index.get(index_in_third_category_array);
                            int third_category_end = MainActivity.third_level_categories_end_index.get(index_in_third_category_array);

                            // A row gets the third-level style only if it lies in that run and a
                            // dropdown tap has already recorded it in third_level_indexes.
                            if (position >= (third_category_start) && position <= (third_category_end) && third_level_indexes.contains(position)) {
                                third_level_indexes.add(position);
                                holder.itemView.setVisibility(View.VISIBLE);
                                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.midgray));
                            }
                        }

                    }

                    // A single-element array so the lambda can write to it; it holds the direction
                    // of the last open or close.
                    final int[] toggle = {0};

                    // The lambda captures the position from bind time, not getAdapterPosition, so
                    // it relies on a later rebind after any shift.
                    holder.iv_dropdown.setOnClickListener(v -> {
                        // Tap on a top-level row: first record which rows of its second-level
                        // range fall in a third-level run, then flip its open state and rebind its
                        // range.
                        if (MainActivity.main_categories_start_index.contains(position)) {
                            ArrayList<String> sec_cats_names = MainActivity.hashMap_2ndlevel_cats_names_per_category.get(position);

                            int index_in_main_category_array = MainActivity.has_second_level_cats.indexOf(position);
                            int sec_category_start = MainActivity.second_level_categories_start_index.get(index_in_main_category_array);
                            int sec_category_end = MainActivity.second_level_categories_end_index.get(index_in_main_category_array);

                            // Checks every third-level run against every position in this
                            // second-level range, so the work is runs times range length. A
                            // position can be added more than once.
                            for (int i = 0; i < MainActivity.third_level_categories_end_index.size(); i++) {
                                int third_cat_id_start = MainActivity.third_level_categories_start_index.get(i);
                                int third_cat_id_end = MainActivity.third_level_categories_end_index.get(i);
                                for (int p = sec_category_start; p <= sec_category_end; p++) {
                                    if (AppHelper.isBetween(p, third_cat_id_start, third_cat_id_end)) {
                                        third_level_indexes.add(p);
                                    }
                                }
                            }
                            // Opening adds the position. Closing removes it through indexOf,
                            // because remove(int) would treat the int as an index. It also clears
                            // second_level_indexes, which hides every second-level row until a
                            // rebind records them again.
                            if (!main_categories_open_state.contains(position)) {
                                toggle[0] = 1;
                                main_categories_open_state.add(position);
                                notifyItemRangeChanged(sec_category_start, sec_category_end);
                            } else {
                                toggle[0] = 0;
                                main_categories_open_state.remove(main_categories_open_state.indexOf(position));
                                second_level_indexes.clear();
                                notifyItemRangeChanged(sec_category_start, sec_category_end);

                            }

                        } else if (second_level_indexes.contains(position) && MainActivity.third_level_categories_start_index.contains(position + 1)) {
                            // Tap on a second-level row whose third-level run starts at the next
                            // position: flip that row in second_categories_open_state and rebind
                            // the run.
                            int index_in_third_category_array = MainActivity.third_level_categories_start_index.indexOf(position + 1);
                            int third_category_start = MainActivity.third_level_categories_start_index.get(index_in_third_category_array);
                            int third_category_end = MainActivity.third_level_categories_end_index.get(index_in_third_category_array);
                            if (!second_categories_open_state.contains(position)) {
                                second_categories_open_state.add(position);
                                notifyItemRangeChanged(third_category_start, third_category_end);
                            } else {
                                second_categories_open_state.remove(second_categories_open_state.indexOf(position));
                                notifyItemRangeChanged(third_category_start, third_category_end);


                            }

                        }


                    });


                }

                // When AppHelper.isAr is true, the row gets a smaller left indent, smaller still
                // on Lollipop MR1 and older. The values are raw pixels, not dp.
                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(20, 0, 0, 20);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // Android version is Lollipop or lower.
                        holder.itemView.setPadding(10, 0, 0, 20);// setPadding(left, top, right, bottom)
                    }
                } else {
                    holder.itemView.setPadding(30, 0, 0, 20);// setPadding(left, top, right, bottom)
                }


            } else if (position == pos_category) {
                // The categories header is always shown with the default style; its listener
                // toggles the whole category section.
                setMenuItemStyle(holder, position, "default");
                toggleMenuItemVisibility(holder.itemView, 1);

                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(10, 0, 0, 0);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // Android version is Lollipop or lower.
                        holder.itemView.setPadding(10, 0, 0, 0);// setPadding(left, top, right, bottom)
                    }
                } else {
                    holder.itemView.setPadding(30, 0, 0, 0);// setPadding(left, top, right, bottom)
                }
                // Flips the categories flag, rebinds the category rows, then scrolls to a position
                // taken from the counts: with 28 items and 10 categories it targets 28 - 10 - 2 =
                // 16.
                holder.ly_menuList.setOnClickListener(v -> {
                    updateCategoriesItemState(holder);
                    // Refresh the subsequent categories items to reflect the change of the first action.
                    notifyItemRangeChanged(pos_category_listing_start, MainActivity.arr_menu_categories.size());
                    recycler_menu.getLayoutManager().smoothScrollToPosition(recycler_menu, new RecyclerView.State(), (recycler_menu.getAdapter().getItemCount() - MainActivity.arr_menu_categories.size() - 2));

                });

            } else {
                // Basic menu items (Home, Account etc.) or the signed-in menu: display the item with the default margins.
                toggleMenuItemVisibility(holder.itemView, 1);
                setMenuItemStyle(holder, position, "default");

                // Relayout so the width reset by setMenuItemStyle takes effect on a recycled
                // holder.
                holder.txt_menuList.requestLayout();
                if (AppHelper.isAr(ctx)) {
                    holder.itemView.setPadding(10, 0, 0, 0);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // Android version is Lollipop or lower.
                        holder.itemView.setPadding(10, 0, 0, 0);// setPadding(left, top, right, bottom)
                    }
                } else {
                    holder.itemView.setPadding(30, 0, 0, 0);// setPadding(left, top, right, bottom)
                }

            }
            // Both Home and Membership are at the same stage so here the adjust the style for both of them.
            if (position == pos_home || position == pos_membership) {
                // A second styling pass that overrides the first for category rows and sets the
                // header's icon from the flag.
                setMenuItemStyle(holder, position, "default");

            } else if (position > pos_category && position < pos_category_listing_end) {
                // Category row style
                holder.txt_menuList.setSelected(true);
                // Category rows get a fixed 120dp text width, a 60dp icon and their own image
                // instead of an entry from icons.
                holder.txt_menuList.setWidth(AppHelper.dpToPx(120));
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));

                holder.imageView_icon.getLayoutParams().width = AppHelper.dpToPx(60);
                holder.imageView_icon.getLayoutParams().height = AppHelper.dpToPx(60);

                // arr_categories_images must be parallel to arr_menu_categories: position 12 maps
                // to image 0, position 13 to image 1.
                Glide.with(view).load(MainActivity.arr_categories_images.get(position - pos_category_listing_start)).into(holder.imageView_icon);

                // Top-level rows show the dropdown only when they have second-level children, and
                // rows with third-level children show it too; all other category rows hide it.
                if (MainActivity.main_categories_start_index.contains(position)) {
                    // Section Title Holder
                    if (MainActivity.has_second_level_cats.contains(position)) {
                        // Action: show the drop down
                        holder.iv_dropdown.setVisibility(View.VISIBLE);
                        holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                    } else {
                        // Action: Remove drop down.

                        holder.iv_dropdown.setVisibility(View.GONE);
                    }

                    holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.colorPrimary));

                } else if (MainActivity.has_third_level_cats.contains(position)) {
                    // Show drop down
                    holder.iv_dropdown.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_dropdown.setVisibility(View.GONE);
                }

            } else if (position == pos_category) {
                // The header's icon and title color follow flag_show_hidden_options, so a recycled
                // or rebound header matches the current state.
                setMenuItemStyle(holder, position, "default");
                if (flag_show_hidden_options == 0) {
                    holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                    holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_categories2));
                } else {
                    holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));
                    holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_minus));
                }


            } else if (position == pos_membership) {
                setMenuItemStyle(holder, position, "default");


            } else if (position < pos_category) {
                setMenuItemStyle(holder, position, "default");

            } else {
                setMenuItemStyle(holder, position, "default");

            }


            // Relayout so the icon size changes made above take effect.
            holder.imageView_icon.requestLayout();
            // >>>>>>>>>>>>>>> Language Menu Item. <<<<<<<<<<<<<
            // Align the language item text according to the current locale
            if ((holder.txt_menuList.getText().equals("العربية") && getResources().getConfiguration().locale.getDisplayName().contains("English")) || getResources().getConfiguration().locale.getDisplayName().contains("الإنجليزية")) {
                // Because && binds tighter than ||, the second display-name test alone sets LEFT
                // gravity for any row, whatever its text.
                holder.txt_menuList.setGravity(Gravity.LEFT);
            }

            // Same grouping here: the second display-name test alone sets RIGHT gravity for every
            // row.
            if (holder.txt_menuList.getText().equals("English") && getResources().getConfiguration().locale.getDisplayName().contains("Arabic") || getResources().getConfiguration().locale.getDisplayName().contains("العربية")) {
                holder.txt_menuList.setGravity(Gravity.RIGHT);
            }



            // The membership and category header rows keep the listeners set earlier in this bind.
            // Every other row gets the navigation listener below, which replaces any listener a
            // recycled holder still carried.
            if (position == pos_category || position == pos_membership) {
                // don't fire any listener, rather that trigger the animation of changeing the sub items style and orders.

            } else {
                holder.ly_menuList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's current adapter position when tapped, and this
                        // shadows the bound position, so the route matches the row even if items
                        // have shifted since the bind.
                        int position = holder.getAdapterPosition();
                        pos_selected = position;
                        // Each tap closes the drawer, hides the country view, shows the drawer
                        // button and hides the soft keyboard before navigating.
                        drawerLayout.closeDrawer(GravityCompat.START);
                        fl_country.setVisibility(View.GONE);
                        drawer_button.setVisibility(View.VISIBLE);


                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);


                        // The branches are checked in order and the first match wins, so a
                        // position equal to an earlier constant never reaches a later branch.
                        if (position == pos_home) {// Home
                            goToScreen(new Home(), null);
                        } else if (position == pos_search) {// Search
                            // Search, category listing and settings go through
                            // AppHelper.goToScreen with the context rather than through this
                            // fragment's manager.
                            AppHelper.goToScreen(ctx, new SearchFragment(), null);
                        } else if (position == pos_category) {// Not triggered any firing.
                        } else if (position == pos_profile) {
                            goToScreen(new EditProfileFragment(), null);
                        } else if (position == pos_wishlist) {// wishlist
                            goToScreen(new WishListFragment(), null);
                        } else if (position == pos_payment_history) {// payment_history
                            goToScreen(new PaymentHistoryFragment(), null);
                        } else if (position == pos_order_history) {// order_history
                            goToScreen(new OrderHistoryFragment(), null);
                        } else if (position == pos_address_book) {// address_book
                            goToScreen(new AddressBookFragment(), null);
                        } else if (position == pos_myreviews) {// myreviews
                            goToScreen(new MyReviewsFragment(), null);
                        } else if (position == pos_change_password) {// Change Password
                            goToScreen(new ChangePasswordFragment(), null);
                        } else if (position == pos_signout) {// Signout
                            // Sign-out clears only the two flags and commits them synchronously.
                            // It then rebuilds the menu by putting a fresh MenuFragment in
                            // menu_container, which rereads the flags, and shows Home.
                            editor.putInt("LOGGED_IN_STATUS", 0);
                            editor.putInt("FLAG_SIGNEDINMENU", 0);
                            editor.commit();

                            Fragment fragment = new MenuFragment();
                            fragmentManager.beginTransaction()
                                    .replace(R.id.menu_container, fragment)
                                    .commit();
                            goToScreen(new Home(), null);

                        } else if (position == pos_membership) {// Sign in
                            Bundle args = new Bundle();
                            args.putString("context", "signin");
                            goToScreen(new SignInSignUpTabLayout(), args);
                        } else if (AppHelper.isBetween(position, pos_category_listing_start, pos_category_listing_end - 1)) {// Category item
                            ((LinearLayoutManager) recycler_menu.getLayoutManager()).scrollToPositionWithOffset(position, 0);

                            // Category rows pass the category id keyed by merged position and the
                            // row label as the section title; the list first scrolls so the tapped
                            // row sits at the top.
                            Bundle args = new Bundle();
                            args.putString("context", "MenuFragment");
                            args.putString("secid", MainActivity.hashMap_cats_ids.get(position));
                            args.putString("section_title", holder.txt_menuList.getText().toString());
                            AppHelper.goToScreen(ctx, new CategoryListing(), args);

                        } else if (position == pos_use_qr_code) {
                            // The QR scanner is added above the current content through
                            // openScreen.
                            openScreen(new QRScanner(), null);

                        } else if (position == pos_track_order) {
                            Bundle args = new Bundle();
                            args.putString("context", "track_order");
                            // Track order opens OrderDetailsFragment through
                            // AppHelper.openScreenUp with context "track_order".
                            AppHelper.openScreenUp(ctx, new OrderDetailsFragment(), args);
                        } else if (position == pos_signup) {
                            Bundle args = new Bundle();
                            args.putString("context", "signup");
                            goToScreen(new SignInSignUpTabLayout(), args);
                        } else if (position == pos_notifications) {
                            goToScreen(new NotificationsFragment(), null);

                        } else if (position == pos_privacy_policy) {
                            // Privacy policy and about us share AboutFragment and are told apart
                            // only by the context argument.
                            Bundle args = new Bundle();
                            args.putString("context", "terms-conditions");
                            goToScreen(new AboutFragment(), args);
                        } else if (position == pos_aboutus) {
                            Bundle args = new Bundle();
                            args.putString("context", "about-us");
                            goToScreen(new AboutFragment(), args);
                        } else if (position == pos_lang) {// Settings
                            AppHelper.goToScreen(ctx, new SettingsFragment(), null);
                        }


                    }
                });

            }
        }

        /* Use to set style for a menu item*/
        public void setMenuItemStyle(View_Holder holder, int position, String status) {

            // Handles only the status "default", ignoring case; any other status changes nothing.
            // It resets everything a recycled holder may carry over: visibility, dropdown, a 20dp
            // icon, indent, text color and a transparent background.
            if (status.equalsIgnoreCase("default")) {
                holder.txt_menuList.setSelected(false);
                holder.itemView.setVisibility(View.VISIBLE);
                holder.iv_dropdown.setVisibility(View.GONE);
                holder.imageView_icon.getLayoutParams().width = AppHelper.dpToPx(20);
                holder.imageView_icon.getLayoutParams().height = AppHelper.dpToPx(20);
                // Positions 0..11 index icons directly. Category rows between 12 and
                // pos_use_qr_code get no icon here; the second styling pass loads their images.
                if (position <= pos_category) {
                    holder.imageView_icon.setImageResource(icons[position]);
                } else if (position >= pos_use_qr_code) {
                    // Trailing rows subtract the category count: with 10 categories, positions
                    // 22..27 map to icons 12..17. The bound check skips setting an icon when the
                    // result runs past the table.
                    int icon_index = position - MainActivity.arr_menu_categories.size();
                    if (icon_index < icons.length) { // Condition to avoid the index out of bunds in case of the categories greater than icons.
                        holder.imageView_icon.setImageResource(icons[icon_index]);
                    }
                }
                holder.itemView.setPadding(30, 0, 0, 0);// setPadding(left, top, right, bottom)

                holder.txt_menuList.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                holder.txt_menuList.requestLayout();
            }
        }

        /**
         * State 0 sets GONE plus 0x0 layout params so the row takes no space in the list. Any
         * other state shows it at full width and content height.
         */
        public void toggleMenuItemVisibility(View v, int state) {
            if (state == 0) {
                v.setVisibility(View.GONE);
                v.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {

                v.setVisibility(View.VISIBLE);
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Flips flag_show_hidden_options and updates this holder's icon and color at once. The
         * caller then rebinds the category rows so they pick up the new flag.
         */
        public void updateCategoriesItemState(View_Holder holder) {
            // Update the flag to refelect the current status.
            // Change the icon to represent that toggled status.
            if (flag_show_hidden_options == 1) {
                flag_show_hidden_options = 0;

                // Change Icon to reflect the switch OFF.

                holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_categories2));

                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                // Show the collapse icon and dim the title.
                holder.imageView_icon.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_minus));
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));

                flag_show_hidden_options = 1;


            }
        }

        /**
         * Flips flag_show_membership_options and recolors only this row's title. The caller
         * rebinds the block rows so they collapse or expand.
         */
        public void updateMembershipItemState(View_Holder holder) {
            // Update the flag to refelect the current status.
            // Change the title color to represent that toggled status.
            if (flag_show_membership_options == 1) {
                flag_show_membership_options = 0;

                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.darkgray));
            } else {
                holder.txt_menuList.setTextColor(ctx.getResources().getColor(R.color.midgray));

                flag_show_membership_options = 1;


            }
        }


        @Override
        public int getItemCount() {
            // Counts the merged list, so the row count includes every category even when those
            // rows are collapsed to zero size.
            return arr_menu_items.size();
        }

        /**
         * Caches a row's child views once per inflated item, so binds don't repeat findViewById.
         */
        class View_Holder extends RecyclerView.ViewHolder {

            ImageView imageView_icon, iv_dropdown;
            TextView txt_menuList;
            LinearLayout ly_menuList;
            View v_line;


            public View_Holder(View itemView) {
                super(itemView);
                imageView_icon = itemView.findViewById(R.id.imageView_icon);
                txt_menuList = itemView.findViewById(R.id.txt_menuList);
                ly_menuList = itemView.findViewById(R.id.ly_menuList);
                iv_dropdown = itemView.findViewById(R.id.iv_dropdown);
                v_line = itemView.findViewById(R.id.v_line);

            }

        }

    }


}
