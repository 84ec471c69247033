/*
 * Shows a payment page inside a WebView. onCreateView takes the address from the "payurl"
 * argument, enables JavaScript and DOM storage, clears cached data and history, and loads the
 * address when it is not empty. A progress bar shows while the page loads and hides at 100
 * percent, and a reload button loads the same address again. Both the toolbar back control and the
 * hardware Back key leave for a new Home screen instead of going back through the fragment stack.
 */
package net.brivaria.kash5astore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PaymentFragment extends Fragment {
    View v;
    Context ctx;
    FragmentManager fragmentManager;
    String title, content;
    String context, language;
    String json_url;
    ProgressDialog pd;

    TextView tv_content, toolbarTextView;

    String payurl;

    private FragmentTransaction fragmentTransaction;

    FrameLayout fl_back, fl_back_right, fl_search;

    ProgressBar pb_spinner;

    Button btn_reload;

    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Re-runs onResume when the page becomes visible while already resumed, since onResume returns
     * early while the page is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) {
            return;
        }
        // While this page is visible, the toolbar shows its back control and hides the right-side
        // back and search controls.
        fl_back = getActivity().findViewById(R.id.fl_back);
        fl_back.setVisibility(View.VISIBLE);

        fl_back_right = getActivity().findViewById(R.id.fl_back_right);
        fl_back_right.setVisibility(View.GONE);

        fl_search = getActivity().findViewById(R.id.fl_search);
        fl_search.setVisibility(View.GONE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.payment_screen, container, false);
        ctx = getActivity();
        fragmentManager = getFragmentManager();

        if (getArguments() != null) {
            payurl = getArguments().getString("payurl");
            Log.d("DEBUGAPI", "payurl  >>> " + payurl);
        }

        toolbarTextView = getActivity().findViewById(R.id.toolbar_title);
        toolbarTextView.setText(ctx.getString(R.string.payment_caps));



        fl_back = getActivity().findViewById(R.id.fl_back);

        final WebView browser = v.findViewById(R.id.webview);
        pb_spinner = v.findViewById(R.id.pb_spinner);
        btn_reload = v.findViewById(R.id.btn_reload);


        browser.setWebChromeClient(new WebChromeClient() {

            private ProgressDialog mProgress;

            // mProgress is never assigned, so the spinner is made visible on every progress update
            // and hidden once progress reaches 100.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgress == null) {

                    pb_spinner.setVisibility(View.VISIBLE);

                }

                if (newProgress == 100) pb_spinner.setVisibility(View.GONE);
            }
        });

        // A plain WebViewClient keeps links and redirects loading inside this WebView instead of
        // handing them to an external browser.
        browser.setWebViewClient(new WebViewClient());

        // Clearing the cache and history first means an earlier payment page is neither reused nor
        // reachable by going back inside the WebView.
        browser.clearCache(true);
        browser.clearHistory();

        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        if (!AppHelper.isEmptyString(payurl)) {
            browser.loadUrl(payurl);
        }

        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.goToScreen(ctx, new Home(), null);
            }
        });

        btn_reload.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // reload your webview when btn_reload is pressed

                browser.loadUrl(payurl);
            }
        });

        onBackPressed();

        return v;
    }

    /**
     * The root view must be focusable and focused to receive key events. Back opens Home on
     * key-down, and because every key returns true, all key events reaching this view are consumed
     * here.
     */
    private void onBackPressed() {
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        AppHelper.openScreen(ctx, new Home(), null);
                    }
                    return true;
                }
                return true;
            }
        });
    }

}
