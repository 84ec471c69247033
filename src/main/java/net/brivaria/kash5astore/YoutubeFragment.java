/*
 * Product video player that ProductDetails puts in fl_youtube with the argument videoID. It loads
 * YouTube's embed page for that id in a WebView with JavaScript on.
 */
package net.brivaria.kash5astore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class YoutubeFragment extends Fragment {

    WebView wv_youtube;

    public YoutubeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_youtube, container, false);
        wv_youtube = v.findViewById(R.id.wv_youtube);
        wv_youtube.getSettings().setJavaScriptEnabled(true);
        // Keeps the page inside this view instead of handing it to a browser.
        wv_youtube.setWebViewClient(new WebViewClient());
        wv_youtube.setWebChromeClient(new WebChromeClient());
        if (getArguments() != null) {
            wv_youtube.loadUrl("https://www.youtube.com/embed/" + getArguments().getString("videoID"));
        }
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the sound when the product screen is left.
        wv_youtube.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        wv_youtube.onResume();
    }
}
