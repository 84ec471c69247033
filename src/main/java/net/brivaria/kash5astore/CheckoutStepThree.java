/*
 * Confirms a completed cash-on-delivery order. onAttach gets the analytics instance, and the
 * framework calls it before onCreateView, so initViews can log an event with it. onCreateView
 * reads message, trackid, expectedDate and amount from the arguments and fills the labels. The
 * in-screen button, the activity's fl_back frame and the hardware back key all lead to Home.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;

public class CheckoutStepThree extends Fragment {

    Context ctx;
    ProgressDialog pd;
    SharedPreferences sharedPrefs;
    FragmentManager fragmentManager;
    SharedPreferences.Editor editor;
    TextView toolbarTextView, tv_content;
    View rootView;
    String content, title, language, json_url;
    Button btn_back_to_store;
    String context;

    TextView tv_order_number, tv_tracking_code, tv_amount, tv_payment_method, tv_status, tv_delivery_date, tv_message;
    /**
     * These defaults apply only when there are no arguments at all; expectedDate starts as null,
     * since only amount is given "".
     */
    String trackid = "";
    String message = "";
    String expectedDate, amount = "";
    String order_number, delivery_date, payment_method, status;
    FrameLayout fl_back;

    FirebaseAnalytics analytics;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_step_3_screen,
                container, false);
        ctx = getActivity();
        sharedPrefs = ctx.getSharedPreferences("net.brivaria.kash5astore",
                Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        fragmentManager = getFragmentManager();

        // Bundle.getString returns null for a missing key, so a missing key replaces the default
        // with null.
        if (getArguments() != null) {
            message = getArguments().getString("message");
            trackid = getArguments().getString("trackid");
            expectedDate = getArguments().getString("expectedDate");
            amount = getArguments().getString("amount");
        }

        initViews();

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.order_completed));
        return rootView;
    }

    private void initViews() {

        Bundle params = new Bundle();
        params.putString("order_details_screen", "order details screen after checkout cash on delivery");
        params.putString("device_type", "android");
        // Depends on onAttach having set analytics; calling initViews before the fragment is
        // attached would throw NullPointerException.
        analytics.logEvent("order_details_cash", params);

        // fl_back is looked up in the activity, not rootView, so this screen replaces whatever
        // listener that shared frame had before.
        fl_back = getActivity().findViewById(R.id.fl_back);
        btn_back_to_store = rootView.findViewById(R.id.btn_back_to_store);

        tv_amount = rootView.findViewById(R.id.tv_amount);
        tv_delivery_date = rootView.findViewById(R.id.tv_delivery_date);
        tv_message = rootView.findViewById(R.id.tv_message);
        tv_order_number = rootView.findViewById(R.id.tv_order_number);
        tv_payment_method = rootView.findViewById(R.id.tv_payment_method);
        tv_status = rootView.findViewById(R.id.tv_status);
        tv_tracking_code = rootView.findViewById(R.id.tv_tracking_code);

        // AppHelper.setTextWithCurrency formats amount together with the currency.
        AppHelper.setTextWithCurrency(ctx, tv_amount, amount);
        tv_delivery_date.setText(expectedDate);
        tv_message.setText(message);
        // The status is always the fixed pending string and is not taken from the arguments.
        tv_status.setText(ctx.getResources().getString(R.string.pending));
        // The order-number label shows the trackid argument.
        tv_order_number.setText(trackid);

        btn_back_to_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button and fl_back both go through AppHelper.goToScreen, while the hardware
                // back key goes through AppHelper.openScreen.
                AppHelper.goToScreen(ctx, new Home(), null);
            }
        });

        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.goToScreen(ctx, new Home(), null);
            }
        });

        // Installed last, once the views are filled, so the root view takes focus for key
        // handling.
        onBackPressed();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private void onBackPressed() {
        // Key events reach a view only when it has focus, so rootView is made focusable in touch
        // mode and asked for focus first.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Home opens only on ACTION_DOWN, so the matching ACTION_UP does not open it a
                // second time. rootView consumes the back key's events; other keys, such as
                // volume, keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppHelper.openScreen(ctx, new Home(), null);
                    }
                    return true;
                }
                return false;
            }
        });
    }
}
