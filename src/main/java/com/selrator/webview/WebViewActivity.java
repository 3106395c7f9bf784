/*
 * Shows one web page inside a fragment container, reading the page address, a title, an optional
 * cookie and a game flag from the launching intent. onCreate marks the address as read, opens
 * either a game fragment or a plain WebViewFragment, stores the cookie for the address and fills
 * the footer ad. The fragment calls back through WebViewEventsListener so page start and finish
 * toggle the toolbar progress bar and cookie acceptance is switched on. Back presses and the
 * refresh, previous and next menu items are passed to the current fragment when it is a
 * WebViewFragment.
 */
package com.selrator.webview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selrator.BaseFragmentActivity;
import com.selrator.ReachabilityUtil;
import com.selrator.maincontroller.R;
import com.evrerel.android.commons.config.Constants;
import com.evrerel.android.commons.util.Utils;
import com.evrerel.flagship.features.articles.mypost.ArticleReadStatusCacheKt;
import com.evrerel.flagship.features.pagebuilder.ArticleReadStatusUtilsKt;

public class WebViewActivity extends BaseFragmentActivity implements WebViewFragment.WebViewEventsListener {

    private static final String TAG = "WebViewActivity";

    @Override
    protected int getFragmentContainerViewId() {
        return R.id.fragment_container;
    }

    public static final String URL_PARAM = "web_url_param";
    public static final String COOKIE_PARAM = "cookie_param";
    public static final String SECTION_PATH_PARAM = WebViewActivity.class.getCanonicalName() + "_SECTION_PATH";
    public static final String IS_GAME_PARAM = "is_game";

    private String url;
    private String cookie;
    private boolean isGame;
    private ProgressBar progressBar;

    public interface DfpFooterAdProvider {
        boolean showFooterAdIfEnabled(Context context, ViewGroup continer, boolean ignoreTimeCap, String pageZone);
    }

    /**
     * Fills the footer only when the application object implements DfpFooterAdProvider; the
     * container is hidden when the provider reports nothing was shown, and left as laid out when
     * the application is not a provider.
     */
    private void setFooterAd() {
        final ViewGroup footerLView = findViewById(R.id.footer_container);
        if (footerLView != null) {
            final Context applicationContext = getApplicationContext();
            if (applicationContext instanceof DfpFooterAdProvider) {
                final DfpFooterAdProvider dfpFooterAdProvider = ((DfpFooterAdProvider) applicationContext);
                final boolean shown = dfpFooterAdProvider.showFooterAdIfEnabled(applicationContext, footerLView, false, null);
                footerLView.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Called by the fragment while it sets up its WebView; third-party cookies are accepted only
     * when the intent carried a cookie, so other pages keep the default policy.
     */
    @Override
    public void enableAcceptCookies(WebView webview) {
        if (!TextUtils.isEmpty(cookie)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }
    }

    /**
     * Back first walks the page's own history; the activity closes only when the fragment has no
     * earlier page or the current fragment is not a WebViewFragment.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentSupportFragment();
        if(fragment instanceof WebViewFragment) {
            boolean isHandled = ((WebViewFragment) fragment).handleBackPress();
            if(!isHandled) {
                super.onBackPressed();
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Closes the activity when no network is connected or connecting.
        if (!ReachabilityUtil.isConnectedOrConnecting(getApplicationContext())) {
            Toast.makeText(this, "No connection available!", Toast.LENGTH_SHORT).show();
            finish();
        }

        progressBar = findViewById(R.id.toolbar_progress_bar);

        url = getIntent().getStringExtra(URL_PARAM);
        String title = getIntent().getStringExtra("title_param");
        cookie = getIntent().getStringExtra(COOKIE_PARAM);
        isGame = getIntent().getBooleanExtra(IS_GAME_PARAM, false);

        initToolbar(title);

        // Recording the address as read is best effort: any failure is ignored so the page still
        // opens.
        try {
            ArticleReadStatusCacheKt.writeReadArticle(getSharedPreferences(Constants.READ_STATUS_PREFERENCES, MODE_PRIVATE), url, null, ArticleReadStatusUtilsKt.getReadStatusUpdateLiveData());
        } catch (Exception e) {
            /* Ignoring the error */
        }


        // The game flag defaults to false, so intents without it get the plain web fragment.
        if(isGame) {
            openFragment(GameWebViewFragment.Companion.createGameFragment(url), false);
        }
        else {
            openFragment(WebViewFragment.create(url), false);
        }

        // The cookie is stored for the page address only when both the address and the cookie are
        // present.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(cookie)) {
            CookieManager.getInstance().setCookie(url, cookie);
        }

        setFooterAd();

        Utils.disablePhoneLandscape(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home closes the screen; refresh, previous and next are consumed only when the current
        // fragment is a WebViewFragment, otherwise the item falls through to the superclass.
        if (id == android.R.id.home) {
            finish();
        }else {
            Fragment fragment = getCurrentSupportFragment();
            if(fragment != null && fragment instanceof WebViewFragment) {
                if (id == R.id.action_refresh) {
                    ((WebViewFragment) fragment).handleRefresh();
                    return true;
                }else if(id == R.id.action_prev) {
                    ((WebViewFragment) fragment).handlePrev();
                    return true;
                }
                else if(id == R.id.action_next) {
                    ((WebViewFragment) fragment).handleNext();
                    return true;
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked by the fragment's web client when a page finishes; the isShown check skips hiding a
     * bar that is already hidden.
     */
    @Override
    public void onPageFinished() {
       if(progressBar!= null && progressBar.isShown()) {
           progressBar.setVisibility(View.GONE);
       }
    }

    /**
     * Invoked when a page starts loading; shows the bar only if it is not already visible.
     */
    @Override
    public void onPageStarted() {
        if(progressBar!= null && !progressBar.isShown()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
