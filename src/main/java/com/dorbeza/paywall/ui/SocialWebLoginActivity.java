/*
 * Runs a social sign-in for the provider named in the launching intent and reports the outcome as
 * the activity result. onCreate preloads a canceled result, sets up the WebView and subscribes to
 * a Single. The Single opens the SSO URL in a Chrome Custom Tab for FACEBOOK_WEBVIEW, or in the
 * WebView otherwise. The redirect to assets/modalClose.html carries a masterId, which the
 * WebViewClient or onNewIntent passes to finishSocialSignIn; the stored subscriber then sets the
 * result and finishes. Hiding the Custom Tab before any redirect finishes the activity through
 * chromTabCloseListner.
 */
package com.dorbeza.paywall.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.lifecycle.MutableLiveData;

import com.dorbeza.LatApp;
import com.dorbeza.R;
import com.dorbeza.paywall.network.LATAPIManager;
import com.dorbeza.paywall.network.Utils;
import com.main.paywall.PaywallHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;

public class SocialWebLoginActivity extends AppCompatActivity {

    /**
     * After dismissing an activity with this request code, it will cause the launching
     * activity to dismiss itself as well.
     */
    private static final int FACEBOOK_CUSTOM_TAB_REQUEST_CODE = 101;

    private static final int CLOSE_CHROME_CUSTOM_TAB_CODE = 111;

    private static final String TAG = "CustomTabsClientExample";

    private CustomTabsSession mCustomTabsSession;

    // The Custom Tabs client
    private CustomTabsClient mClient;

    /**
     * Subscriber of the sign-in Single, stored when the flow starts; both redirect handlers
     * subscribe it to finishSocialSignIn, so they rely on the flow having been subscribed first.
     */
    private SingleSubscriber<? super LATAPIManager.AuthResponse> mSocialSignInSubscriber;

    public static final String EXTRAS_PROVIDER = "extras_provider";
    private String providerName;
    /**
     * Provider id from getProviderId, passed into the SSO URL.
     */
    private String provideId;

    private ProgressDialog dialogProgress;
    private Toolbar mToolbar;
    /**
     * Static; assigned in setupIUComponents and loaded by the flow for providers other than
     * FACEBOOK_WEBVIEW.
     */
    static WebView mSocialWebView;

    /**
     * Static reference to the current instance, set in onCreate; it is used to build the progress
     * dialog and to launch the Custom Tab.
     */
    static Context mContext;

    /**
     * Any value posted here by NavigationCallback finishes the activity; the value itself is not
     * read.
     */
    MutableLiveData<Integer> chromTabCloseListner = new MutableLiveData<>();

    /**
     * Becomes true once a redirect intent arrives; from then on, hiding the Custom Tab no longer
     * finishes the activity.
     */
    private boolean waitForNewIntent = false;


    @SuppressWarnings("deprecation")
    private WebViewClient mWebClient = new WebViewClient() {


        // Returns true for a redirect page, so the WebView does not load it, and false for all
        // other URLs, malformed ones included. For .../assets/modalClose.html?masterId=abc, it
        // shows a dialog and subscribes finishSocialSignIn("abc", providerName); the break means
        // only that first masterId is used. A matching path without a masterId fails the flow with
        // Authentication Failed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean result = false;
            try {
                URL parsedUrl = new URL(url);
                if (parsedUrl.getPath().contains("assets/modalClose.html")) {
                    Uri uri = Uri.parse(url);

                    Map<String, String> capturedParams = new HashMap<>();
                    for (String key : uri.getQueryParameterNames()) {
                        if (key == null || !key.equals("masterId")) {
                            continue;
                        }
                        String value = uri.getQueryParameter(key);
                        if (value == null)
                            continue;
                        capturedParams.put(key, value);

                        showProgressDialog(getString(R.string.subscription_signing_in));

                        String masterId = value;

                        LATAPIManager apiManager = (LATAPIManager) PaywallHelper.getInstance().getAPIManager();
                        apiManager.finishSocialSignIn(masterId, providerName).subscribe(mSocialSignInSubscriber);
                        result = true;
                        break;
                    }
                    if (capturedParams.isEmpty()) {
                        mSocialSignInSubscriber.onError(new Exception("Authentication Failed"));
                        result = true;
                    }
                }
            } catch (MalformedURLException e) {
                // Malformed URLs are left to the WebView.
            }
            return result;
        }
    };


    /**
     * Handles masterId the same way for redirects that come back as an intent. Parameter names
     * come as a set, so finishSocialSignIn runs at most once, and without a masterId nothing is
     * sent to the subscriber. Exceptions, such as one from a URI with no path, are caught and only
     * their message is printed.
     */
    private void apiRequestToDss(Uri data) {
        try {
            if (data.getPath().contains("assets/modalClose.html")) {
                Map<String, String> capturedParams;
                capturedParams = new HashMap<>();
                int i = 0;
                Log.d("navigationIssue", "apiRequestToDss Called");
                for (String key : data.getQueryParameterNames()) {
                    Log.d("navigationIssue", "Loop called" + i++);
                    if (key == null || !key.equals("masterId")) {
                        continue;
                    }
                    String value = data.getQueryParameter(key);
                    if (value == null)
                        continue;

                    capturedParams.put(key, value);
                    showProgressDialog(getString(R.string.subscription_signing_in));

                    String masterId = value;

                    LATAPIManager apiManager = (LATAPIManager) PaywallHelper.getInstance().getAPIManager();
                    apiManager.finishSocialSignIn(masterId, providerName).subscribe(mSocialSignInSubscriber);
                }
            }
        }catch (Exception e){
            DriverManager.println(e.getMessage());
        }
    }

    private void dismissProgressDialog() {
        if (dialogProgress != null && dialogProgress.isShowing())
            dialogProgress.dismiss();
    }

    /**
     * Matching ignores case: TWITTER_WEBVIEW maps to 7, while null, FACEBOOK_WEBVIEW and any other
     * name map to 5.
     */
    private String getProviderId(String providerName) {
        if(providerName == null)
            return "5";

        if(providerName.equalsIgnoreCase("TWITTER_WEBVIEW"))
            return "7";

        if(providerName.equalsIgnoreCase("FACEBOOK_WEBVIEW"))
            return "5";
        return "5";
    }

    /**
     * The body runs synchronously on the subscribing thread; the Single only completes later, once
     * a redirect handler subscribes the stored subscriber to finishSocialSignIn.
     */
    private Single<LATAPIManager.AuthResponse> performSocialSignOnFlow(Context context) {
        return Single.create(new Single.OnSubscribe<LATAPIManager.AuthResponse>() {
            @Override
            public void call(SingleSubscriber<? super LATAPIManager.AuthResponse> singleSubscriber) {

                final String serverTime = Utils.getServerTime();
                // Joins the API base URL and the redirect path, which asks for the masterId to be
                // returned, with the callback URL, server time and provider id through
                // Utils.getSSOURL.
                final String url = Utils.getSSOURL(LatApp.instance.getConfigManager().getAppConfig().getPaywall().getApiBaseUrl() + "registration/trbsecurity/social_signon_redirect?returnMasterId=true&",
                        LatApp.instance.getConfigManager().getAppConfig().getPaywall().getCallbackUrl(),
                        serverTime,
                        provideId);



                // This match is exact and case-sensitive, unlike getProviderId: facebook_webview
                // gets id 5 but still loads in the WebView.
                if(providerName.equals("FACEBOOK_WEBVIEW")){
                    serviceConnection(url);
                } else {
                    mSocialWebView.loadUrl(url);
                }

                mSocialSignInSubscriber = singleSubscriber;
            }
        });
    }


    /**
     * Binding is asynchronous, so the tab opens only after Chrome's Custom Tabs service connects;
     * if binding fails, false is logged and nothing opens.
     */
    private void serviceConnection(String url){


        /**
         * Logs whether the Chrome Custom Tabs service could be bound.
         */
        Log.d("isCustomTabInited", "" + CustomTabsClient.bindCustomTabsService(SocialWebLoginActivity.this, "com.android.chrome", new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {

                mClient = customTabsClient;
                mClient.warmup(0L);

                // The session routes navigation events to NavigationCallback, so hiding the tab
                // can close this activity.
                CustomTabsSession currentSession = mClient.newSession(new NavigationCallback(mContext));
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                toolBarUIsetUp(builder);

                builder.setSession(currentSession);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(mContext, Uri.parse(url));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }));
    }



    /**
     * Reads colorPrimaryDark from the theme declared for this activity, with black as the
     * fallback; if the activity info is not found, the tab keeps its default colors.
     */
    private void settingColorToToolbar(CustomTabsIntent.Builder builder) {
        int[] toolbarColor = {androidx.appcompat.R.attr.colorPrimaryDark};
        int defaultColor;
        ActivityInfo activityInfo;
        try {
            activityInfo = getPackageManager().getActivityInfo(getComponentName(), 0);
            TypedArray arr = obtainStyledAttributes(activityInfo.theme, toolbarColor);
            defaultColor = arr.getColor(0, Color.BLACK);
            builder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder().setToolbarColor(defaultColor).build());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void toolBarUIsetUp(CustomTabsIntent.Builder builder) {
        settingColorToToolbar(builder);

        //Setting title in the CustomTabActivity Toolbar
        builder.setShowTitle(true);
        //Share state
        builder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
    }

    private void setupIUComponents() {
        // Cookies are accepted and syncing is restarted, so cookies set by the provider's pages
        // are kept during the sign-in redirects.
        CookieSyncManager.createInstance(mContext);
        CookieSyncManager.getInstance().resetSync();
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        mToolbar = (Toolbar) findViewById(R.id.social_sign_in_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });


        // mProgressBar must be assigned before the WebChromeClient below uses it.
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar_loading);
        mSocialWebView = (WebView) findViewById(R.id.wvSocial);
        mSocialWebView.getSettings().setJavaScriptEnabled(true);
        mSocialWebView.setWebViewClient(mWebClient);
        mSocialWebView.requestFocus(View.FOCUS_DOWN);
        mSocialWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                mProgressBar.setProgress(progress);

                // At 100 the bar fades over 750 ms and is hidden together with its container; a
                // lower value shows the bar again, but not the container.
                if (progress == 100){
                    AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
                    fadeAnimation.setDuration(750);
                    mProgressBar.startAnimation(fadeAnimation);
                    mProgressBar.setVisibility(View.GONE);
                    findViewById(R.id.hybrid_progress_container).setVisibility(View.GONE);
                }
                else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private ProgressBar mProgressBar = null;

    /**
     * Does nothing while the activity is finishing. The single dialog is created lazily and
     * reused, and it is shown only when not already showing, so repeated calls neither stack
     * dialogs nor replace an open dialog's message.
     */
    private void showProgressDialog(String msg) {
        if (((Activity) mContext).isFinishing())
            return;

        if (dialogProgress == null) {
            dialogProgress = new ProgressDialog(mContext);

        }
        if (!dialogProgress.isShowing()) {
            dialogProgress.setTitle(getString(R.string.subscription_progress));
            dialogProgress.setMessage(msg);
            dialogProgress.setCancelable(true);
            dialogProgress.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) or the request code 101 finishes this activity as
        // well.
        if(resultCode==0){
            finish();
        }
        Toast.makeText(this,requestCode+"",Toast.LENGTH_LONG).show();
        if(requestCode==FACEBOOK_CUSTOM_TAB_REQUEST_CODE){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_social_web_login);
        providerName = getIntent().getStringExtra(EXTRAS_PROVIDER);
        provideId = getProviderId(providerName);
        // Preloaded so that any exit without a successful sign-in reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setupIUComponents();
        performSocialSignOnFlow(mContext)
                .subscribe(new SingleSubscriber<LATAPIManager.AuthResponse>() {
                    @Override
                    public void onError(Throwable error) {
                        Toast.makeText(SocialWebLoginActivity.this, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        finish();
                    }

                    @Override
                    public void onSuccess(LATAPIManager.AuthResponse response) {
                        //AccountCreated, AccountExists, Success
                        switch (response) {
                            case AccountCreated:
                            case Success:
                                Toast.makeText(SocialWebLoginActivity.this, "Login Successful", Toast.LENGTH_LONG).show();
                                setResult(FACEBOOK_CUSTOM_TAB_REQUEST_CODE);
                                break;
                            case AccountExists:
                                Toast.makeText(SocialWebLoginActivity.this, "Account Exists", Toast.LENGTH_LONG).show();
                                break;
                            default:
                                break;

                        }
                        finish();
                    }
                });

        // postValue hands values to the main thread, and this observer is bound to the activity's
        // lifecycle.
        chromTabCloseListner.observe(this, integer -> {
            finish();
        });

    }

    private class NavigationCallback extends CustomTabsCallback {


        Context context;

        NavigationCallback(Context context) {
            this.context = context;
        }

        /**
         * Closes the activity when the Custom Tab is hidden before a redirect arrived.
         * */
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {

            // A hidden tab with no redirect received yet closes the activity; after onNewIntent
            // has set the flag, the sign-in result closes it instead.
            if (navigationEvent == TAB_HIDDEN && waitForNewIntent == false) {
                chromTabCloseListner.postValue(111);
            }

        }
    }

    /**
     * Handles the sign-in redirect delivered back from the Custom Tab.
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the redirect instead of the launching intent.
        setIntent(intent);//Setting the intent

        // Set before the redirect is handled, so a later TAB_HIDDEN event cannot finish the
        // activity while sign-in is still running.
        waitForNewIntent = true;

        Intent dataIntent = getIntent();
        String action = dataIntent.getAction();
        Uri data = dataIntent.getData();

        if (data != null) {
            apiRequestToDss(data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
