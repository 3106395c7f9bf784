/*
 * Shows a popup error card with its own layout and an optional debug panel. setupErrorCard runs
 * the base setup, then finds the debug panel and its text view inside mRootView. showDebugOptions
 * depends on those lookups; without them it only updates the main message. Any exception in either
 * method is reported through ReaderManager and is not rethrown.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.android.volley.VolleyError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.PopupErrorCardVH
import com.sollario.timessdk.R

open class TemplatePageErrorViewHolder(parentView: ViewGroup?,
                                  onRefreshClicked: View.OnClickListener?,
                                  onDismissClicked: View.OnClickListener?
) : PopupErrorCardVH(parentView, onRefreshClicked, onDismissClicked)
{
    /**
     * Null until setupErrorCard finds the panel in the inflated layout, and showDebugOptions
     * reveals the panel only when this is set.
     */
    protected var mDebugOptions: ViewGroup? = null
    protected var mDebugText: AppCompatTextView? = null

    override fun getErrorCardLayout(): Int
    {
        return R.layout.item_template_errorcard
    }

    override fun setupErrorCard()
    {
        // mRootView is read only after the base setup has run.
        super.setupErrorCard()
        try
        {
            if(mRootView != null)
            {
                mDebugOptions = mRootView.findViewById(R.id.templatePage_error_debugOptions)
                if(mDebugOptions != null)
                {
                    // The text view is searched only inside the debug panel, so without the panel
                    // mDebugText stays null and the debug text is skipped.
                    mDebugText = mDebugOptions!!.findViewById(R.id.templatePage_error_debugText)
                }
            }
        }
        catch(t: Throwable)
        {
            ReaderManager.reportError(ContentException(
                ContentException.Reason.EXCEPTION,
                javaClass.simpleName, t))
        }
    }

    /**
     * A null exception leaves the card unchanged. Otherwise the main message becomes the error's
     * user message, and the debug text joins the error, the arg_url param, and the message and
     * HTTP status of any VolleyError stored under arg_error.
     */
    fun showDebugOptions(ce: ContentException?)
    {
        if(ce != null)
        {
            try
            {
                if(mTextView != null)
                {
                    mTextView.text = "${ce.error?.getUserMsg(mTextView.context)}"
                }
                val debugOptions = mDebugOptions
                if(debugOptions != null && debugOptions.visibility != View.VISIBLE)
                {
                    // The visibility change is posted to the view's message queue, so it takes
                    // effect on a later UI pass rather than during this call.
                    debugOptions.post {
                        debugOptions.visibility = View.VISIBLE
                    }
                }

                val args: HashMap<String, Any>? = ce.params
                // The safe cast gives null when arg_error is absent or is not a VolleyError, and
                // the text below then shows null for its message and status.
                val error: VolleyError? = args?.get("arg_error") as? VolleyError

                mDebugText?.text = "${ce.error?.toString()} : ${ce.params?.get("arg_url")} \r\n ${error?.message}, HTTP ${error?.networkResponse?.statusCode}"
            }
            catch(t: Throwable)
            {
                ReaderManager.reportError(ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, t))
            }
        }
    }
}
