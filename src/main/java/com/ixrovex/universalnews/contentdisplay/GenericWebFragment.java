/*
 * Shows one URL in a JavaScript-enabled web view with a centred spinner over it. Either factory
 * stores the URL in the fragment arguments, and onCreateView reads it back and loads it, so the
 * URL survives re-creation of the fragment.
 */
package com.ixrovex.universalnews.contentdisplay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvarix.next.data.dataobjects.ContentItem;

/**
 * A web story or a web page inside the app: the content item's web URL (or the given URL) in a web view, with a
 * progress spinner while it loads.
 */
public class GenericWebFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static GenericWebFragment newInstance(String url) {
        GenericWebFragment fragment = new GenericWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Prefers the item's web URL. A null or empty one falls back to its plain URL, which may
     * itself be null, and then nothing is loaded.
     */
    public static GenericWebFragment newInstance(ContentItem contentItem) {
        String url = contentItem.getWeb_url();
        if (url == null || url.isEmpty()) {
            url = contentItem.get_url();
        }
        return newInstance(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        WebView webView = new WebView(inflater.getContext());
        final ProgressBar progress = new ProgressBar(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // The client shows the spinner when a page starts and hides it when the page finishes, so
        // it reappears for each link the reader follows inside the view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view so the spinner draws on top of it.
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        // With no URL, nothing loads and nothing finishes, so the page stays blank with the
        // spinner still showing.
        if (url != null) {
            webView.loadUrl(url);
        }
        return root;
    }
}
