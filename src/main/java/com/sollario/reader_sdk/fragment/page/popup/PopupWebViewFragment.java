/*
 * Sets up a WebView for a popup page and loads its url once. setupArguments reads the url, which
 * is an empty string when it is absent. setupViews installs a WebViewClient whose callbacks
 * forward to overridable methods (overrideUrl, getResponse, pageFinished, onScaleChanged), then
 * runs the settings, cookie and offline view setup in that order. setupComponents calls
 * loaded(false) on webViewLoadListener and then loadContent, which mFirstLoad limits to one load
 * until resetFirstLoad is called. Links with the infinity scheme are consumed and mapped to the
 * article listener.
 */
package com.sollario.reader_sdk.fragment.page.popup;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.observablewebview.PSObservableWebView;
import com.sollario.reader_sdk.fragment.BaseFragment;

import java.util.Map;

/**
 * The web view of a popup (article) page: the layout's web view (R.id.popup_webView) loads the
 * page's url (arguments "url", "arg_contentType") on the first loadContent; its settings, cookies
 * and offline view are set up by overridable steps, and links, scrolling, zoom and the end of a
 * load reach the subclass. The host hears through the load listeners and the article's
 * interaction listener (links of scheme infinity://TEXTTOSPEECH, PRINT or SHARE).
 */
public class PopupWebViewFragment extends BaseFragment {

    public static final String TAG = "PopupWebViewFragment";

    protected PSObservableWebView mWebView;
    protected View mOfflineView;
    /**
     * Empty means there is nothing to load, and loadUrl then does nothing.
     */
    protected String mUrl = "";
    protected String mContentType;
    protected String mArticleId;
    protected String mEditionGuid;
    /**
     * Filled from the config manager in setupViews; stays null when there is no config manager.
     */
    protected Map<String, String> externalQueryParam;
    /**
     * Only when this is true are third-party cookies accepted; it is false unless a subclass sets
     * it.
     */
    protected boolean mForceEnableCookies;
    protected int mCurrentOrientation;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives loaded(false) in setupComponents, before the url is loaded.
     */
    protected LoadingCallback webViewLoadListener;
    /**
     * Receives loaded(false) each time the WebView reports a page finished.
     */
    protected LoadingCallback mWebViewContentLoadListener;
    protected PopupPageFragment.ArticleInteractionListener mArticleInteractionListener;
    /**
     * Cleared by the first load that really runs, and set again by resetFirstLoad.
     */
    protected boolean mFirstLoad = true;

    @Override
    protected int getLayout() {
        return R.layout.ps_fragment_popup_webview;
    }

    @Override
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        // A missing "url" becomes an empty string rather than null.
        mUrl = args.getString("url", "");
        if (mUrl == null) mUrl = "";
        mContentType = args.getString("arg_contentType");
        mEditionGuid = args.getString("arg_edition_id");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews(View root) {
        super.setupViews(root);
        mCurrentOrientation = getResources().getConfiguration().orientation;
        mWebView = root.findViewById(R.id.popup_webView);
        mOfflineView = root.findViewById(R.id.popup_offlineView);
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        if (readerManager != null && readerManager.getConfigManager() != null) {
            // Left null when there is no ReaderManager or no config manager.
            externalQueryParam = readerManager.getConfigManager().getsExternalQueryParameters();
        }
        // Each callback forwards to a method of this fragment, so subclasses override those
        // methods instead of replacing the client.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the link itself.
                return overrideUrl(view, request.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView calls this off the UI thread, so an override of getResponse must not
                // touch views; null lets the request load normally.
                return getResponse(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished(view, url);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                PopupWebViewFragment.this.onScaleChanged(view, oldScale, newScale);
            }
        });
        mWebView.setOnScrollChangedCallback(this::onWebViewScroll);
        // These run after mWebView is found, because the settings and cookie setup both use it.
        setupWebSettings();
        setupCookies();
        setupOfflineView();
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        if (webViewLoadListener != null) webViewLoadListener.loaded(false);
        // The first call to loadContent does the load, because mFirstLoad starts true.
        loadContent();
    }

    /** Loads the page the first time it is asked to (again after resetFirstLoad). */
    public void loadContent() {
        // A call made before setupViews returns without clearing the flag, so a later call still
        // loads.
        if (!mFirstLoad || mWebView == null) return;
        mFirstLoad = false;
        loadUrl();
    }

    public void resetFirstLoad() {
        mFirstLoad = true;
    }

    protected void loadUrl() {
        if (mWebView != null && !TextUtils.isEmpty(mUrl)) mWebView.loadUrl(mUrl);
    }

    protected void setupWebSettings() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript, DOM storage and file access are all enabled for the page.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    protected void setupCookies() {
        // CookieManager is a single process-wide instance, so accepting cookies here applies to
        // every WebView in the app.
        CookieManager.getInstance().setAcceptCookie(true);
        if (mForceEnableCookies) CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
    }

    protected void setupOfflineView() {
        // The offline view starts hidden; showOfflineView swaps it in for the WebView.
        if (mOfflineView != null) mOfflineView.setVisibility(View.GONE);
    }

    protected void showOfflineView() {
        if (mOfflineView != null) mOfflineView.setVisibility(View.VISIBLE);
        // GONE removes the WebView from the layout entirely, unlike showHideWebView, which uses
        // INVISIBLE.
        if (mWebView != null) mWebView.setVisibility(View.GONE);
    }

    protected void showHideWebView(boolean show) {
        if (mWebView != null) mWebView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /** A link was tapped; true when it was handled here (the article's own actions). */
    protected boolean overrideUrl(WebView view, Uri rawUrl) {
        // Links with any other scheme go to the WebView; the scheme is compared without regard to
        // case.
        if (rawUrl == null || !"infinity".equalsIgnoreCase(rawUrl.getScheme())) return false;
        if (mArticleInteractionListener != null) {
            String command = String.valueOf(rawUrl.getHost());
            if ("TEXTTOSPEECH".equalsIgnoreCase(command)) mArticleInteractionListener.textToSpeech();
            else if ("PRINT".equalsIgnoreCase(command)) mArticleInteractionListener.print();
            else if ("SHARE".equalsIgnoreCase(command)) mArticleInteractionListener.share();
        }
        // An infinity link is consumed even when its command is unknown or there is no listener,
        // so it never loads.
        return true;
    }

    /** The response for a resource of the page, when it is to be served from here (else null). */
    protected WebResourceResponse getResponse(String url) {
        // Null means the WebView fetches every resource itself.
        return null;
    }

    protected void pageFinished(WebView view, String url) {
        // onPageFinished can fire once for each navigation, so the listener may hear this more
        // than once.
        if (mWebViewContentLoadListener != null) mWebViewContentLoadListener.loaded(false);
    }

    protected void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    protected void onWebViewScroll(int l, int t, int oldl, int oldt) {
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setWebViewLoadListener(LoadingCallback listener) {
        webViewLoadListener = listener;
    }

    public LoadingCallback getWebViewContentLoadListener() {
        return mWebViewContentLoadListener;
    }

    public void setWebViewContentLoadListener(LoadingCallback listener) {
        mWebViewContentLoadListener = listener;
    }

    public void setArticleInteractionListener(PopupPageFragment.ArticleInteractionListener listener) {
        mArticleInteractionListener = listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        // Queued posts are removed before the base destroy runs.
        super.onDestroy();
    }
}
