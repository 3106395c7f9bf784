/*
 * Shows either a bundled HTML asset or a remote page in a WebView, chosen by the "type" and "uri"
 * arguments set in newInstance. When a page finishes loading, JavaScript replace calls swap FAQ
 * placeholder strings for the market name, the website name and AuthManager's getPremMax value.
 * FAQ pages stay hidden until that substitution has run. Mail links open an email intent, other
 * links load in the same view, and a progress bar tracks loading and fades out at completion.
 */
package com.ixrovex.universalnews.settings;

import android.app.Fragment;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyvarix.next.ct.R;
import com.ixrovex.authentication.management.AuthManager;
import com.ixrovex.universalnews.util.UIUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InAppWebFragment extends Fragment {
    private WebView mWebView;
    private ProgressBar mProgressBar;

    /**
     * The arguments go into a Bundle so they survive fragment recreation. Type 0 loads a bundled
     * asset, type 1 loads a remote URL, and any other value loads nothing.
     */
    public static InAppWebFragment newInstance(int type, String uri) {
        InAppWebFragment fragment = new InAppWebFragment();

        //Pass data to the fragment to be used.
        Bundle argumentsBundle = new Bundle();
        argumentsBundle.putInt("type", type);
        argumentsBundle.putString("uri", uri);
        fragment.setArguments(argumentsBundle);
        return fragment;
    }

    /**
     * Reads the asset line by line and concatenates the lines without newlines. It then replaces
     * every "versionEscape" token with the app's version name and loads the result as HTML. Any
     * failure, including a missing asset, is only logged and leaves the view empty.
     */
    private void show_local(String path) {

        try {
            String content = "";
            String mLine;

            InputStream fis =
                    getActivity().getAssets().open(path);

            DataInputStream myInput = new DataInputStream(fis);

            BufferedReader br =
                    new BufferedReader(new InputStreamReader(myInput));

            while((mLine = br.readLine()) != null) {
                content = content + mLine;
            }
            myInput.close();

            content = content.replace("versionEscape",  getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);

            mWebView.loadDataWithBaseURL("http://fake.fake",content, "text/html", "utf-8", null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void show_web(String uri) {

        mWebView.loadUrl(uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.about_us_info, container, false);
        mProgressBar = (ProgressBar) viewContainer.findViewById(R.id.appinfo_progressbar);
        mWebView = (WebView) viewContainer.findViewById(R.id.appinfo_webview);
        // JavaScript must stay enabled for the replace calls injected in onPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Any uri containing "faq" starts hidden so the raw placeholders are never seen.
        // onPageFinished makes it visible after the replace calls have run.
        if(getArguments().getString("uri").contains("faq")){
          mWebView.setVisibility(View.GONE);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The fragment may be detached by the time loading finishes, and getString needs
                // an attached context.
                if (isAdded() && !isRemoving() && !isDetached() && getActivity() != null){
                    // Each call invokes a replace function defined by the page, passing the
                    // placeholder and its value as single-quoted string literals.
                    String marketNameJsStr = "javascript:replace('"+getString(R.string.faq_market_name_sub_string)+"', '"+getString(com.ixrovex.tracking.R.string.market_name)+"');";
                    String marketUrlJsStr = "javascript:replace('"+getString(R.string.faq_market_url_sub_string)+"', '"+getString(R.string.website_name)+"');";
                    String premMaxJsStr = "javascript:replace('"+getString(R.string.faq_max_free_sub_string)+"', '"+ AuthManager.Instance.getPremMax()+"');";
                    // evaluateJavascript is unavailable before KitKat, so older versions load
                    // javascript: URLs instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        view.loadUrl(marketNameJsStr);
                        view.loadUrl(marketUrlJsStr);
                        view.loadUrl(premMaxJsStr);
                    } else {
                        view.evaluateJavascript(marketNameJsStr, null);
                        view.evaluateJavascript(marketUrlJsStr, null);
                        view.evaluateJavascript(premMaxJsStr, null);
                    }

                    if(getArguments().getString("uri").contains("faq")){
                        mWebView.setVisibility(View.VISIBLE);
                    }

                }

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in every case keeps navigation inside this WebView, while mail
                // links are handed to an email app.
                if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = UIUtilities.newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    startActivity(i);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                mProgressBar.setProgress(progress);
                // At 100 the bar fades out over 750 ms and is then hidden. Any lower value, such
                // as during a new navigation, shows it again.
                if (progress == 100) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(750);
                    mProgressBar.startAnimation(anim);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        if(getArguments().getInt("type") == 0 ) {
            show_local(getArguments().getString("uri"));
        } else if(getArguments().getInt("type") == 1 ) {
            show_web(getArguments().getString("uri"));
        }

        return viewContainer;
    }

    @Override
    public void onDestroy() {
        mWebView.stopLoading();
        super.onDestroy();
    }

}
