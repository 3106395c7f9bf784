// Stand-in for the patched MRAID ad view library (it can't be had here): a WebView that loads the ad page against
// its base URL, tells the view listener when the page is loaded, hands "ymmraid://" commands to the YMRAID parser
// and "mraid://" native-feature calls (open, tel, sms) to the feature listener.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvalor.sdk.ymraid.YMRAIDParser;

import java.util.Arrays;
import java.util.List;

public class MRAIDView extends WebView {
    private final MRAIDViewListener viewListener;
    private final MRAIDNativeFeatureListener featureListener;
    private final List<String> supportedFeatures;
    private YMRAIDParser ymraidParser;

    public MRAIDView(Context context, String baseUrl, String html, String[] supportedNativeFeatures,
                     MRAIDViewListener viewListener, MRAIDNativeFeatureListener featureListener) {
        super(context);
        this.viewListener = viewListener;
        this.featureListener = featureListener;
        this.supportedFeatures = Arrays.asList(supportedNativeFeatures == null ? new String[0] : supportedNativeFeatures);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (MRAIDView.this.viewListener != null) {
                    MRAIDView.this.viewListener.mraidViewLoaded(MRAIDView.this);
                }
            }
        });
        getSettings().setJavaScriptEnabled(true);
        // The page is loaded exactly as given, without the mraid.js bridge that the library
        // injects, so an ad's own mraid calls find no mraid object here.
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    public void setYmraidParser(YMRAIDParser parser) {
        ymraidParser = parser;
    }

    boolean handle(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("ymmraid://")) {
            if (ymraidParser != null) {
                ymraidParser.parseCommand(url);
            }
            return true;
        }
        // mraid commands other than these five, such as resize or playVideo, are accepted and
        // dropped in this stub, while the library carries them out.
        if (url.startsWith("mraid://") && featureListener != null) {
            Uri uri = Uri.parse(url);
            String target = uri.getQueryParameter("url");
            String command = uri.getHost();
            if ("open".equals(command)) {
                featureListener.mraidNativeFeatureOpenBrowser(target);
            } else if ("tel".equals(command) && supportedFeatures.contains("tel")) {
                featureListener.mraidNativeFeatureCallTel(target);
            } else if ("sms".equals(command) && supportedFeatures.contains("sms")) {
                featureListener.mraidNativeFeatureSendSms(target);
            } else if ("close".equals(command) && viewListener != null) {
                viewListener.mraidViewClose(this);
            } else if ("expand".equals(command) && viewListener != null) {
                viewListener.mraidViewExpand(this);
            }
            return true;
        }
        return false;
    }
}
