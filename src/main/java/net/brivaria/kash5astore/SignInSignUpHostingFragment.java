/*
 * Shows one sign-in or sign-up screen as a child of this pager page. onCreateView reads the
 * arguments bundle the parent pager built (context, product_id, cart figures, screen_context) and
 * sets the shared toolbar title. It then puts SignIn in the frame when context is "signin" and
 * SignUp otherwise, committing it through the child fragment manager. updateViewsData lets the
 * parent push a section bundle in and resolves a department id from shared preferences, so it
 * depends on onCreateView having set sharedPrefs first.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@SuppressWarnings("ALL")
public class SignInSignUpHostingFragment extends Fragment {

    FragmentManager fragmentManager;
    Context ctx;
    TextView toolbarTextView;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor editor;
    String json_url;
    String title, context, content, language;
    String cart_total, cart_delivery_charges, cart_coupon_discount, cart_grandtotal, screen_context = "";
    View v;
    TextView tv_content;
    Bundle bundle_savedViewData = new Bundle();
    int section_id = 0;//0=Events, 1=Places, 2=Services
    String department_title;
    String department_id;
    String section_name = "";
    String product_id = "";


    /**
     * Runs onResume again when a page that is already resumed becomes the visible one, because the
     * pager keeps neighbouring pages resumed and only changes their visible hint.
     */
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
        if (!this.getUserVisibleHint()) {
            return;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.signin_signup_host_fragment, container, false);
        ctx = getActivity();
        // Both fragments open the same preferences file, so values stored under keys such as
        // "Events" or "DEVICE_TOKEN" are visible to each.
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = this.getFragmentManager();
        initViews();
        // The title view belongs to the host activity rather than this layout, so every page
        // writes to the same title and the activity must be an AppCompatActivity.
        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.account));

        if (getArguments() != null) {
            context = getArguments().getString("context");
            product_id = getArguments().getString("product_id");
            cart_total = getArguments().getString("cart_total");
            cart_delivery_charges = getArguments().getString("cart_delivery_charges");
            cart_coupon_discount = getArguments().getString("cart_coupon_discount");
            cart_grandtotal = getArguments().getString("cart_grandtotal");
            screen_context = getArguments().getString("screen_context");
        }

        Fragment childFrag = null;
        // The comparison ignores case, so "SignIn" also selects SignIn; any other value, including
        // "signup", gets SignUp with no arguments at all.
        if (context.equalsIgnoreCase("signin")) {
            Bundle arg = new Bundle();
            arg.putString("context", context);
            arg.putString("product_id", product_id);
            // Cart figures are forwarded only when screen_context is "ShoppingCart"; for any other
            // value SignIn receives just context and product_id.
            if (!AppHelper.isEmptyString(screen_context)) {
                if (screen_context.equalsIgnoreCase("ShoppingCart")) {
                    arg.putString("screen_context", screen_context);
                    arg.putString("cart_total", cart_total);
                    arg.putString("cart_delivery_charges", cart_delivery_charges);
                    arg.putString("cart_coupon_discount", cart_coupon_discount);
                    arg.putString("cart_grandtotal", cart_grandtotal);
                }
            }
            childFrag = new SignIn();
            childFrag.setArguments(arg);
        } else {
            childFrag = new SignUp();
        }

        // The child fragment manager ties the inner screen to this page's lifecycle. replace swaps
        // out any child already in fl_viewpager_fragment_host, so a re-created view does not stack
        // a second screen. The four animations are enter, exit, pop-enter and pop-exit.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        transaction.replace(R.id.fl_viewpager_fragment_host, childFrag).commit();
        return v;
    }

    /**
     * Stores the given bundle and takes its "section_name" as department_title. getInt returns 0
     * for a missing "section_id", so such a bundle takes the first branch and reads the "Events"
     * preference. A section_id of 3 matches no branch and leaves section_id and department_id as
     * they were.
     */
    public void updateViewsData(Bundle bundle_savedViewData) {
        this.bundle_savedViewData = bundle_savedViewData;
        department_title = this.bundle_savedViewData.getString("section_name");
        if ((this.bundle_savedViewData.getInt("section_id") == 1)) {
        } else {
            this.bundle_savedViewData.getInt("section_id");
        }
        if (this.bundle_savedViewData.getInt("section_id") == 0) {
            section_id = 0;
            department_id = sharedPrefs.getString("Events", "");
        } else if (this.bundle_savedViewData.getInt("section_id") == 1) {
            section_id = 1;
            department_id = sharedPrefs.getString("Places", "");
        } else if (this.bundle_savedViewData.getInt("section_id") == 2) {
            section_id = 2;
            department_id = sharedPrefs.getString("Services", "");
        }
    }

    private void initViews() {

    }
}
