package com.evrerel.flagship.features.articles

import android.content.Context
import android.webkit.WebView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evrerel.flagship.features.articles.models.EmbedModel

class WebViewPool(private val context: Context) {
    /**
     * One slot per item of the latest list passed in, kept in the same order; null marks a position
     * that is not an EmbedModel.
     */
    private val webViewsList = mutableListOf<WebView?>()

    private fun createNewWebView(): WebView {
        return WebView(context).apply {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }
    }

    private fun createWebViews(items: List<Any>) {
        items.forEach {
            if (it is EmbedModel) {
                createNewWebView().also { webView ->
                    webView.tag = it.content
                    webViewsList.add(webView)
                }
            } else {
                webViewsList.add(null)
            }
        }
    }

    /** The items the list was last built from, copied since callers pass a list they change. */
    private var poolItems: List<Any> = emptyList()

    fun getWebView(position: Int, items: List<Any>): WebView? {
        // The list is rebuilt whenever the items passed no longer match it in size, order or
        // content; otherwise later calls index into the existing list.
        if (webViewsList.isEmpty() || items != poolItems) {
            webViewsList.clear()
            poolItems = items.toList()
            createWebViews(items)
        }
        return webViewsList[position]
    }


    /**
     * Stops loading, switches to about:blank and clears history, cache (disk files included) and
     * form data; the view is not put back into the list.
     */
    fun recycleWebView(webView: WebView) {
        webView.stopLoading()
        webView.loadUrl("about:blank")
        webView.clearHistory()
        webView.clearCache(true)
        webView.clearFormData()
    }


}
