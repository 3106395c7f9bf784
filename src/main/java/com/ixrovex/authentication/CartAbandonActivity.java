/*
 * Shows an interactive ad page in a WebView and reports whether the user earned credit.
 * requestCartAbandonActivity first asks the ad service whether an ad exists for the stored
 * advertising id and gives the raw JSON to a listener. The activity loads a bundled HTML page and
 * calls that page's openActivityFromWsAPI function once loading ends. It then watches for
 * CartAbandon: URLs that the page navigates to. Closing, whether from the page or by back,
 * finishes the screen and broadcasts the credit flag locally.
 */
package com.ixrovex.authentication;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.tribune.StringRequest;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.subscription.util.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAbandonActivity extends Activity {

    /**
     * Becomes true on an engagement:onCredit URL and is sent as k_value 1 when the screen closes.
     */
    private boolean mEarnedCredit = false;
    private String mCartAbandonAd;
    private String mCartAbandonTargetID;
    private Activity mActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_abandon);
        mActivity = this;

        // Either extra may be absent. The ad value is escaped and passed to the page script, and
        // the target id is echoed in the close broadcast.
        mCartAbandonAd = getIntent().getStringExtra("CartAbandonAd");
        mCartAbandonTargetID = getIntent().getStringExtra("k_target_id_cart_abandon");

        WebView webviewAd = (WebView) findViewById(R.id.webviewAd);

        configureWebView(webviewAd);

        webviewAd.loadUrl("file:///android_asset/html/trueX.html");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    // ------------------------------ BEGIN: WebView

    public class MyWebViewClient extends WebViewClient {

        /**
         * Limits the script call to one, even if onPageFinished fires more than once for this
         * WebView.
         */
        private boolean calledScript = false;

        /**
         * Handles URLs of the form CartAbandon:identifier:message, matched case-insensitively. For
         * example, "CartAbandon:activity:onClose" splits into three parts and closes the screen.
         * Returning true stops the WebView from loading these URLs; all other URLs return false
         * and load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isCartAbandon = false;
            String[] splitProtocol = url.split(":");

            if (splitProtocol[0].equalsIgnoreCase("CartAbandon")) {
                isCartAbandon = true;

                String identifier = splitProtocol[1];
                String message = splitProtocol[2];

                if (identifier.equalsIgnoreCase("activity")) {
                    if (message.equalsIgnoreCase("onClose")) {
                        dismiss();
                    }
                }
                else if (identifier.equalsIgnoreCase("engagement")) {
                    if (message.equalsIgnoreCase("onCredit")) {
                        mEarnedCredit = true;
                    }
                }
            }

            return isCartAbandon;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (!calledScript) {

                calledScript = true;

                // Reads the advertising id stored under the resource key. A missing id arrives as
                // null, and String.format writes it as the text null inside the quotes.
                SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
                String advertIdKey = mActivity.getResources().getString(R.string.advertising_id_key);
                String advertisingID = mSharedPrefs.getString(advertIdKey, null);

                // Escaping stops quotes, backslashes or line breaks in the values from ending the
                // JavaScript string literal early.
                view.loadUrl(String.format("javascript:openActivityFromWsAPI('%s', '%s', '%s')", escapeForScript(mCartAbandonAd), escapeForScript(advertisingID), getResources().getString(R.string.cart_abandon_hash)));
            }
        }
    };

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeForScript(String value) {
        // A null value is returned unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added by the later replacements
        // are not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Routes page events and CartAbandon URLs through MyWebViewClient, and enables JavaScript so
     * both the page and the injected javascript: call can run.
     */
    private void configureWebView(final WebView webview)
    {
        webview.setBackgroundColor(Color.WHITE);

        // Obtain web settings
        WebSettings webSettings = webview.getSettings();

        // Handle page events and CartAbandon URLs within the web view
        webview.setWebViewClient(new MyWebViewClient());;
        webview.setWebChromeClient(new WebChromeClient());

        // Disable scroll bars
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        // Enable JavaScript
        webSettings.setJavaScriptEnabled(true);

        // Set web view properties
        webSettings.setSupportMultipleWindows(true);
    }

    // ------------------------------ END: WebView

    // ------------------------------ BEGIN: LocalBroadcastManager

    private void dismiss() {
        // Finishes, then broadcasts k_cart_abandon with the target id, type 2 and k_value 1 or 0
        // for earned credit. Only receivers registered with LocalBroadcastManager in this process
        // get it.
        finish();

        Intent intent = new Intent("k_cart_abandon");
        intent.putExtra("k_target_id", mCartAbandonTargetID);
        intent.putExtra("k_type", 2);
        intent.putExtra("k_value", (mEarnedCredit) ? 1 : 0);
        LocalBroadcastManager.getInstance(CartAbandonActivity.this).sendBroadcast(intent);

    }

    // ------------------------------ END: LocalBroadcastManager


    // ------------------------------ BEGIN: Override Methods

    @Override
    public void onBackPressed() {
        // Back also goes through dismiss, so the credit result is broadcast however the screen
        // closes.
        super.onBackPressed();
        dismiss();
    }

    // ------------------------------ END: Override Methods


    // ------------------------------ BEGIN: Public Methods

    public static void requestCartAbandonActivity(Activity activity, final AuthManager.CompletionListener listener) {

        // A static check that reports only through the listener; it starts no activity itself.
        SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String advertIdKey = activity.getResources().getString(R.string.advertising_id_key);
        String advertisingID = mSharedPrefs.getString(advertIdKey, null);

        // With no stored advertising id, no request is made and the listener gets Error at once.
        if (advertisingID == null) {
            listener.onCompletion(AuthManager.AuthResponse.Error, "Response Failed.");
        }
        else {

            // Builds a GET URL with the advertising id as the user uid and the hash resource as
            // the placement key.
            String advertisingIDUrl = String.format("http://get.truex.com/v2?user.uid=%s&placement.key=%s", advertisingID, activity.getResources().getString(R.string.cart_abandon_hash));
            StringRequest adRequest = new StringRequest(Request.Method.GET, advertisingIDUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String adID;
                    try {

                        JSONObject jsonResponse = new JSONObject(response);

                        // getString throws JSONException when "id" is missing, which ends in the
                        // catch as "Response Failed."; an empty id means no ad is scheduled.
                        adID = jsonResponse.getString("id");

                        if (adID == null || adID.isEmpty()) {
                            listener.onCompletion(AuthManager.AuthResponse.Error, "No Ad Scheduled.");
                        }
                        else {
                            // Success carries the whole response body, not only the id.
                            listener.onCompletion(AuthManager.AuthResponse.Success, response);
                        }

                    } catch (JSONException e) {
                        if (listener != null)
                            listener.onCompletion(AuthManager.AuthResponse.Error, "Response Failed.");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures report the same "Response Failed." text as a parse
                    // error.
                    listener.onCompletion(AuthManager.AuthResponse.Error, "Response Failed.");
                }
            });
            // Queues the request on the shared Volley request queue; the listener runs when the
            // request completes.
            VolleySingleton.getInstance(activity).getRequestQueue().add(adRequest);
        }
    }

    // ------------------------------ END: Public Methods




}
