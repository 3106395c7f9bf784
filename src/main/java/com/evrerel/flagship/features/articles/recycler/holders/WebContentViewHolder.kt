/*
 * Shows one embed from an article inside a recycler row's WebView, choosing how to load it first
 * by the model's subType and then by substrings of its content. Each bind entry point picks a
 * render method, and every render method starts with setUpWebView, which enables JavaScript and
 * installs fresh clients. The webView field is shared state: the second bind swaps in an outside
 * WebView, and setWebViewHeight always resizes whatever the field holds.
 */
package com.evrerel.flagship.features.articles.recycler.holders

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrerel.flagship.features.articles.models.EmbedModel
import com.evrerel.flagship.features.articles.recycler.ArticleContentViewHolder
import com.evrerel.flagship.features.articles.recycler.RecyclerAdapterHelper
import com.lorvalor.android.articles.R

class WebContentViewHolder(view: View) : ArticleContentViewHolder (view) {
    private val TAG = "WebContentViewHolder"
    private val encoding = "UTF-8"
    private val TEXT_HTML_MIME = "text/html"
    private val FACEBOOK_EMBED_SUBTYPE = "facebook"
    private val TWITTER_EMBED_SUBTYPE = "twitter"
    private val ELECTION_EMBED_SUBTYPE = "elections"
    private val GENERIC_EMBED_SUBTYPE = "generic"
    private val FACEBOOK_EMBED_URL = "https://www.facebook.com"
    private val TWITTER_EMBED_URL = "https://x.com/"
    private val DATAWRAPPER_EMBED = "datawrapper"
    private val FLO_URI_EMBED = "flo.uri"
    private val EMBED_DOCUMENTCLOUD_EMBED = "embed.documentcloud"

    @JvmField
    var webView: WebView = view.findViewById(R.id.web_view)
    var webViewContainer: ConstraintLayout = view.findViewById(R.id.web_view_container)
    /**
     * Height taken from the layout at construction; the first bind restores it because the
     * datawrapper path grows the view to fit its content.
     */
    private val defaultWebViewHeight = webView.layoutParams.height

    /**
     * Returns the body scroll height multiplied by the pixel ratio, so 600 at ratio 2 yields 1200;
     * evaluateJavascript hands this back as a string.
     */
    private val getEmbedContentHeightScript = """
    (function() {
        var height = document.body.scrollHeight;
        var devicePixelRatio = window.devicePixelRatio;
        return height * devicePixelRatio;
    })();
""".trimIndent()

    private fun centerEmbed(embedCode: String): String = "<center>$embedCode</center>"


    /**
     * Loads the content URL in an iframe inside a positioned div, and only logs any exception so
     * binding continues.
     */
    private fun renderDocumentCloudEmbed(embedItem: EmbedModel, webView: WebView) {
        try {
            setUpWebView(webView)
            val iframeHtml = """
                <div style="left: 0; width: 100%; height: 50%; position: relative; padding-bottom: 77.25%; padding-top: 80px;" scrolling="yes">
                    <iframe src="${embedItem.content}" style="top: 0; left: 0; width: 100%; height: 100%; position: absolute; border: 0;" allowfullscreen; scrolling="yes"></iframe>
                </div>
            """.trimIndent()

            webView.loadData(iframeHtml, TEXT_HTML_MIME, encoding)
        } catch (e: Exception) {
            Log.e(TAG, e.stackTraceToString())
        }
    }
    private fun renderElectionsWebView(embed: EmbedModel, webView: WebView) {
        setUpWebView(webView)
        // Content containing flo.uri is framed in an iframe page; anything else is loaded directly
        // as a URL.
        if (embed.content.contains(FLO_URI_EMBED)) {
            renderFloUriElectionEmbed(embed, webView)
        } else {
            webView.loadUrl(embed.content)
        }
    }

    private fun renderEmbedWithCustomWebViewHeight(embedItem: EmbedModel, webView: WebView) {
        setUpWebView(webView)
        // Once the page is loaded, size the view to the height of the embedded content
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView.evaluateJavascript(getEmbedContentHeightScript) { height ->
                    setWebViewHeight(height)
                }
            }
        }
        webView.loadUrl(embedItem.content)
    }

    private fun renderFacebookWebView(embed: EmbedModel, webView: WebView) {
        setUpWebView(webView)
        val content = embed.content
        val articleCode = centerEmbed(wrapFacebookEmbed(content))
        // The Facebook base URL lets relative references in the wrapped markup resolve against
        // that origin.
        webView.loadDataWithBaseURL(FACEBOOK_EMBED_URL, articleCode, TEXT_HTML_MIME, encoding, null)
    }

    private fun renderFloUriElectionEmbed(embed: EmbedModel, webView: WebView)  {
        setUpWebView(webView)
        val html = """
                <iframe src="${embed.content}" width="100%%" height="600px" allowfullscreen="yes" scrolling="yes" class="iframe"></iframe>
                """.trimIndent().trim()
        webView.loadData(html, TEXT_HTML_MIME, encoding)
    }
    private fun renderGenericWebView(embedItem: EmbedModel, webView: WebView) {
        setUpWebView(webView)
        val settings = webView.settings
        // DOM storage is switched on before dispatch, so it stays on for every generic path.
        settings.domStorageEnabled = true
        // Checks run in order, so content containing both substrings takes the datawrapper path.
        if (embedItem.content.contains(DATAWRAPPER_EMBED)) {
            renderEmbedWithCustomWebViewHeight(embedItem, webView)
        } else if (embedItem.content.contains(EMBED_DOCUMENTCLOUD_EMBED)) {
            renderDocumentCloudEmbed(embedItem, webView)
        } else {
            webView.loadUrl(embedItem.content)
        }
    }

    private fun renderTwitterWebView(embed: EmbedModel, webView: WebView) {
        setUpWebView(webView)
        val articleCode = centerEmbed(embed.content)
        webView.loadDataWithBaseURL(TWITTER_EMBED_URL, articleCode, TEXT_HTML_MIME, encoding, null)
    }

    /**
     * Every render call resets both clients, which also drops a height-fitting client left on a
     * reused view by an earlier bind.
     */
    private fun setUpWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()
    }

    /**
     * Works on the field, not a parameter, which matches the rendered view because both binds
     * render with the field. For example "1200" becomes 1200.0, then 1200 plus 100 gives 1300
     * pixels.
     */
    private fun setWebViewHeight(height: String) {
        webView.layoutParams.height = height.toDouble().toInt() + 100
        webView.requestLayout()
    }

    private fun wrapFacebookEmbed(facebookEmbedCode: String): String =
        """
        <html>
          <head>
            <meta name="viewport" content="width=device-width, initial-scale=1">
            <style>
              /* Force Facebook embed elements to use full width */
              .fb-post, .fb_iframe_widget, .fb_iframe_widget span, .fb_iframe_widget span iframe {
                width: 100% !important;
              }
            </style>
          </head>
          <body style="margin:15; padding:0;">
            $facebookEmbedCode
          </body>
        </html>
        """

    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper){
        super.bind(item, position, helper)
        val model = item as EmbedModel
        // The tag holds the content string, so the view can later be matched to its embed.
        webView.tag = model.content
        // A recycled holder may still carry a height fitted to an earlier embed, so the height is
        // reset before loading new content.
        webView.layoutParams.height = defaultWebViewHeight
        webView.requestLayout()
        when (model.subType) {
            FACEBOOK_EMBED_SUBTYPE -> renderFacebookWebView(model, webView)
            TWITTER_EMBED_SUBTYPE -> renderTwitterWebView(model, webView)
            ELECTION_EMBED_SUBTYPE -> renderElectionsWebView(model, webView)
            else -> renderGenericWebView(model, webView)
        }
    }
    /**
     * Mounts a WebView supplied from outside instead of the holder's own; unlike the other bind it
     * resets neither height nor tag.
     */
    override fun bind(item: Any, position: Int, helper: RecyclerAdapterHelper, newWebView: WebView) {
        super.bind(item, position, helper, newWebView)
        val model = item as EmbedModel

        val parent = newWebView.parent as? ViewGroup
        // A view can have only one parent, so it is detached from its current container before
        // being added here.
        parent?.removeAllViews()
        webViewContainer.removeAllViews()
        webViewContainer.addView(newWebView)
        // Reassigned so later height updates go to the mounted view.
        webView = newWebView

        when (model.subType) {
            FACEBOOK_EMBED_SUBTYPE ->  renderFacebookWebView(model, webView)
            TWITTER_EMBED_SUBTYPE -> renderTwitterWebView(model, webView)
            ELECTION_EMBED_SUBTYPE -> renderElectionsWebView(model, webView)
            // Gives the same result as the else branch; any unrecognised subType also renders
            // generically.
            GENERIC_EMBED_SUBTYPE -> renderGenericWebView(model, webView)
            else -> renderGenericWebView(model, webView)
        }
    }
}
