/*
 * Shows one address in a WebView with JavaScript, DOM storage and a customized user agent. create
 * stores the address in the arguments, onCreate reads it back, and onViewCreated gathers app
 * config and paywall state, configures the view, sets an entitlement cookie when the page shares
 * the host of the configured article address, then rewrites the address in setIdentifier before
 * loading it. The inner web client reports page start and finish to the host activity through a
 * weakly held listener and intercepts some in-page links. The public handle methods let the
 * activity drive back, forward and reload on the same WebView.
 */
package com.selrator.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.main.paywall.PaywallHelper;
import com.main.paywall.database.model.Subscription;
import com.main.paywall.database.model.User;
import com.main.paywall.util.ExtensionsKt;
import com.main.paywall.util.NavigaHelper;
import com.selrator.IMainApp;
import com.selrator.articles.ArticleUtils;
import com.selrator.config.AppConfig;
import com.selrator.config.WebviewToken;
import com.selrator.maincontroller.R;
import com.evrerel.flagship.json.ArticleItemDeserializer;
import com.evrerel.text.TypefaceCache;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Objects;

public class WebViewFragment extends Fragment {
    public static final String URL_PARAM = "web_url_param";
    protected WebView webView;
    protected TextView errorMessageView;
    protected String url;
    /**
     * Held weakly so the fragment does not keep its host alive; set in onAttach only when the host
     * implements the listener, and null otherwise, which every caller checks.
     */
    private WeakReference<WebViewEventsListener> webViewEventsListener;

    /**
     * The fragment must be built here, since onCreate reads the address from these arguments.
     */
    public static WebViewFragment create(final String webUrl) {
        Bundle args = new Bundle();
        args.putString(URL_PARAM, webUrl);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    /**
     * For a value abc the result is "mng-entitlements=abc; path=/", making the cookie apply to
     * every path on the domain.
     */
    private String generateEntitlementCookie( final String mngEntitlements) {
        return "mng-entitlements=" + mngEntitlements + "; " +  "path=/";
    }

    /**
     * The token is the current time rounded down to the hour, times the configured base token,
     * times the day of week.
     */
    private String getToken(){

        IMainApp mainApp = (IMainApp) Objects.requireNonNull(getActivity()).getApplicationContext();
        AppConfig appConfig = mainApp.getConfigManager().getAppConfig();
        WebviewToken webviewToken = appConfig.getWebviewToken();

        // With no webview token configured the base is 0, so the whole product and the returned
        // token are "0".
        int sessionToken = webviewToken != null ? webviewToken.getWebviewSessionBaseToken() : 0;

        Calendar calendar = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        long timeInSecs= System.currentTimeMillis() / 1000;
        // Drops the seconds past the hour: 7205 seconds gives 7205 - 5 = 7200; with base 3 on a
        // Monday (2) the token is 7200 * 3 * 2 = 43200.
        long timeInHour= (timeInSecs - timeInSecs%3600);

        return Long.toString(timeInHour * sessionToken * day);
    }

    /**
     * A page counts as external when its host differs from the host of the configured article
     * address.
     */
    private Boolean isExternalLink(String articleUrl, String webPageUrl){
        Uri.Builder builderArticle  = Uri.parse(articleUrl).buildUpon();
        Uri.Builder builderPage  = Uri.parse(webPageUrl).buildUpon();
        return !builderArticle.build().getHost().equals(builderPage.build().getHost());
    }

    /**
     * Sometimes the URLs do not have host in to it and hence it is necessary to look for the host
     * of the article
     *
     * @param url incoming url
     * @return same url or url with host appended
     */
    @SuppressLint("DefaultLocale")
    private String processUrlPath(String url) {
        String processedUrl = url;
        Uri uri = Uri.parse(url);

        // A relative path such as /news/a gets the scheme and authority of the configured article
        // address prefixed, giving an absolute address on the article host.
        if (uri.getHost() == null) {
            Uri articleUri = Uri.parse(NavigaHelper.getInstance().getAppConfig().getArticles().getArticleUrl());
            processedUrl = String.format("%s://%s%s", articleUri.getScheme(), articleUri.getEncodedAuthority(), url);
        }

        return processedUrl;
    }

    /**
     * Rewrites the url field, so it must run before loadUrl: the address is made absolute and
     * gains "webview" and "mvtoken" query parameters, and the same identifier is appended to the
     * default user agent after a space.
     */
    private void setIdentifier() {
        String defaultUserAgent = webView.getSettings().getUserAgentString();

        String identifierString = "trb-wv-android-v";
        if (getContext() != null) {
            try {
                // If the package lookup fails the identifier stays as the bare prefix with no
                // version name.
                identifierString += getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("WebView", "Unable to append versionName in UserAgent");
            }
        }

        if (url != null) {
            url = processUrlPath(url);
            Uri.Builder uri = Uri.parse(url).buildUpon();
            uri.appendQueryParameter("webview", identifierString);
            uri.appendQueryParameter("mvtoken", getToken());
            url = uri.build().toString();
        }
        String customUserAgentString = defaultUserAgent + " " + identifierString;
        webView.getSettings().setUserAgentString(customUserAgentString);
    }

    /**
     * The return value tells the activity whether the back press was used by the page history.
     */
    public boolean handleBackPress() {
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void handleRefresh() {
        if(webView != null) {
            webView.reload();
        }
    }

    /**
     * Same as back, but the result is dropped because a menu item has no fallback.
     */
    public void handlePrev(){
        handleBackPress();
    }

    public void handleNext(){
        if(webView != null && webView.canGoForward()) {
            webView.goForward();
        }
    }

    /**
     * Both attach overloads record the host as listener, so the reference is set whichever one the
     * framework calls.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        if(activity instanceof WebViewEventsListener) {
            webViewEventsListener = new WeakReference<>((WebViewEventsListener) activity);
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof WebViewEventsListener) {
            webViewEventsListener = new WeakReference<>((WebViewEventsListener) context);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which holds only for fragments made through create.
        url = getArguments().getString(URL_PARAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Config and paywall state are read before the view is set up because the web client and
        // the entitlement cookie depend on them.
        IMainApp mainApp = (IMainApp) requireActivity().getApplicationContext();
        AppConfig appConfig = mainApp.getConfigManager().getAppConfig();

        String nonAmpArticleUrl = appConfig.getArticles().getArticleUrl();

        final String nonAmpArticleDomain = ExtensionsKt.extractDomain(nonAmpArticleUrl);
        final Boolean isWordpress = appConfig.isWordPress();
        final String backupJwt = ArticleUtils.backupJwt(appConfig);
        User user = PaywallHelper.getInstance().getLoggedInUser();
        // The logged-in user's extra1 value is preferred as the JWT; without a user or that value
        // the backup JWT from the config is used.
        String jwt = user != null && user.getExtra1() != null ? user.getExtra1() : backupJwt;
        Boolean isPreminumUser = PaywallHelper.getInstance().getAccessHelper().isPreminumUser();
        Subscription subscription = PaywallHelper.getInstance().getBillingHelper().getCachedSubscription();




        super.onViewCreated(view, savedInstanceState);

        errorMessageView = view.findViewById(R.id.error_view);
        Typeface typeface = TypefaceCache.getTypeface(requireContext(), getResources().getString(R.string.game_item_description_font));
        errorMessageView.setTypeface(typeface);

        webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The client receives the address before setIdentifier rewrites it, along with the premium
        // flag and cached subscription.
        webView.setWebViewClient(new CustomWebViewClient(url, nonAmpArticleUrl, isWordpress, isPreminumUser, subscription));
        webView.setWebChromeClient(new WebChromeClient());


        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Compatibility mode lets secure pages load some insecure content instead of blocking all
        // of it.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        if (webViewEventsListener != null) {
            webViewEventsListener.get().enableAcceptCookies(webView);
        }


        // Same-host pages get the entitlement cookie on the domain with a leading dot so
        // subdomains receive it too, plus third-party cookies for this view.
        if(!isExternalLink(nonAmpArticleUrl, url)){
            String cookieString = generateEntitlementCookie(jwt);
            CookieManager.getInstance().setCookie( "." + nonAmpArticleDomain, cookieString);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        // Must come after the cookie setup and before loadUrl so the loaded address already
        // carries the identifier and token parameters.
        setIdentifier();
        webView.loadUrl(url);
    }

    /**
     * Forwards page lifecycle events to the host and intercepts some link schemes; its constructor
     * fields are snapshots taken when the view was created.
     */
    private class CustomWebViewClient extends WebViewClient {

        private String url;
        private String articleUrl;
        private Boolean isWordPress;
        private Boolean isValidUser;
        private Subscription subscription;

        public CustomWebViewClient(final String url, final String articleUrl, final Boolean isWordpress, final Boolean isValidUser,
                                  final Subscription subscription){
            this.url = url;
            this.articleUrl = articleUrl;
            this.isWordPress = isWordpress;
            this.isValidUser = isValidUser;
            this.subscription = subscription;
        }

        /**
         * Swaps the WebView for the error text view; nothing changes if the error view was not
         * found.
         */
        private void displayErrorMessage() {
            try {
                if (errorMessageView != null) {
                    webView.setVisibility(View.GONE);
                    errorMessageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(ArticleItemDeserializer.TAG, "displayErrorMessageException", e);
            }
        }

        /**
         * True only on a WordPress setup when there is either a cached subscription or the user
         * has premium access.
         */
        private Boolean isWordPressSubscriber(){
            if(!isWordPress){
                return false;
            }
            if(subscription!= null){
                return true;
            }
            if(isValidUser){
              return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            if (webViewEventsListener != null) {
                webViewEventsListener.get().onPageFinished();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (webViewEventsListener != null) {
                webViewEventsListener.get().onPageStarted();
            }
            super.onPageStarted(view, url, favicon);
        }


        /**
         * Only hosts containing native_post or profile are intercepted: fb links are swallowed so
         * nothing loads, and intent links load their browser_fallback_url extra in this view.
         * Every other link, and any exception while parsing, returns false so the WebView loads it
         * normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            try {
                final String url = request.getUrl().toString();
                String hostname = Uri.parse(url).getHost();

                if (!TextUtils.isEmpty(hostname)
                        && (hostname.contains("native_post") || hostname.contains("profile"))) {
                    if (url.startsWith("fb://")) {
                        return true;
                    }
                    if (url.startsWith("intent://")) {
                        view.stopLoading();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        view.loadUrl(intent.getStringExtra("browser_fallback_url"));
                        return true;
                    }
                }
            } catch (Exception e) {
                Log.d("ShouldOverrideUrlLoadingError", e.toString());
            }
            return false;
        }
    }

    /**
     * Implemented by the host activity to receive page start and finish and to enable cookie
     * acceptance on this fragment's WebView.
     */
    @SuppressWarnings("EmptyMethod")
    public interface WebViewEventsListener {
        void onPageFinished();
        void onPageStarted();
        void enableAcceptCookies(WebView webView);
    }
}
