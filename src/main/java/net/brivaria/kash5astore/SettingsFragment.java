/*
 * Shows the settings screen, with a notifications switch and a language row, inside the host
 * activity. onCreateView inflates the layout, opens the app's shared preferences and wires the
 * views. onResume then looks up the activity's toolbar controls, leaves only Back visible and
 * resets the title. Tapping the language row swaps Arabic and English, saves the choice, and
 * starts MainActivity again in place of the current one after emptying Home's static section
 * list.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.kyleduo.switchbutton.SwitchButton;

public class SettingsFragment extends Fragment {

    Context ctx;

    String language, title, content, context, json_url;

    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    ProgressDialog pd;

    View rootView;

    FragmentManager fragmentManager;

    TextView toolbarTextView, tv_content, tv_language, tv_lbl_notifications;
    SwitchButton sb_notifications;

    FrameLayout fl_back, fl_country, fl_drawer, fl_filter, fl_search, fl_share, fl_shoppingcart, fl_add;
    LinearLayout ll_menu_root, ll_allow_notifications, ll_language;

    public SettingsFragment() {
    }

    /**
     * Runs on every resume, with no check of the user-visible hint.
     */
    @Override
    public void onResume() {
        super.onResume();

        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_country = getActivity().findViewById(R.id.fl_country);
        fl_drawer = getActivity().findViewById(R.id.fl_drawer);
        fl_filter = getActivity().findViewById(R.id.fl_filter);
        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_share = getActivity().findViewById(R.id.fl_share);
        fl_shoppingcart = getActivity().findViewById(R.id.fl_shoppingcart);
        fl_add = getActivity().findViewById(R.id.fl_add);
        ll_menu_root = getActivity().findViewById(R.id.ll_menu_root);
        ll_menu_root.setVisibility(View.VISIBLE);
        // This depends on toolbarTextView and ctx from onCreateView, which runs before onResume.
        toggleToolbarCtrlsVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_screen, container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();

        fragmentManager = getFragmentManager();

        initViews();
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.settings));

        return rootView;
    }

    private void toggleToolbarCtrlsVisibility() {
        fl_drawer.setVisibility(View.GONE);
        fl_shoppingcart.setVisibility(View.GONE);
        fl_share.setVisibility(View.GONE);
        fl_back.setVisibility(View.VISIBLE);
        fl_filter.setVisibility(View.GONE);
        fl_search.setVisibility(View.GONE);
        fl_add.setVisibility(View.GONE);

        ll_menu_root.setVisibility(View.VISIBLE);

        // The title is reset on every resume, so coming back to this screen restores it even if
        // another screen changed the shared toolbar.
        toolbarTextView.setText(ctx.getString(R.string.settings));
    }

    private void initViews() {
        ll_allow_notifications = rootView.findViewById(R.id.ll_allow_notifications);
        ll_language = rootView.findViewById(R.id.ll_language);
        sb_notifications = rootView.findViewById(R.id.sb_notifications);

        tv_language = rootView.findViewById(R.id.tv_language);
        tv_lbl_notifications = rootView.findViewById(R.id.tv_lbl_notifications);

        // The colors are applied here and again inside the listener, so the switch shows them both
        // at start and after each toggle.
        sb_notifications.setThumbColorRes(R.drawable.custom_thumb_color);
        sb_notifications.setBackColorRes(R.drawable.custom_back_color);

        sb_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sb_notifications.setThumbColorRes(R.drawable.custom_thumb_color);
                sb_notifications.setBackColorRes(R.drawable.custom_back_color);

                // The label is dark gray while the switch is on and mid gray while it is off;
                // until the first toggle it keeps the color set by the layout.
                if (isChecked) {
                    tv_lbl_notifications.setTextColor(ctx.getResources().getColor(R.color.darkgray));
                } else {
                    tv_lbl_notifications.setTextColor(ctx.getResources().getColor(R.color.midgray));
                }
            }
        });

        // Uses absolute gravity: the language label is right-aligned in Arabic and left-aligned
        // otherwise.
        if (AppHelper.isAr(ctx)) {
            tv_language.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            tv_language.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        ll_allow_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        ll_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_language.setTextColor(ctx.getResources().getColor(R.color.colorAccent));

                // The current language is read from the locale's display name in English or Arabic
                // wording; English switches to ar, anything else switches to en.
                if (getResources().getConfiguration().locale.getDisplayName().contains("English") || getResources().getConfiguration().locale.getDisplayName().contains("الإنجليزية")) {
                    AppHelper.setAppLang(ctx, "ar");
                    // The choice is stored under LANG_SETTING and committed synchronously before
                    // the new activity starts.
                    editor.putString("LANG_SETTING", "ar");
                    editor.commit();

                    // clear sections items before calling activity...
                    Home.sections_items.clear();

                    // set Main Activity:
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                } else {
                    AppHelper.setAppLang(ctx, "en");
                    editor.putString("LANG_SETTING", "en");
                    // Same steps with en. The static section list is emptied before MainActivity
                    // starts, so entries loaded under the previous language are not kept.
                    editor.commit();

                    // clear sections items before calling activity...
                    Home.sections_items.clear();

                    // set Main Activity:
                    getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }

            }
        });
    }
}
