/*
 * Shows a web page, typically a game, in WebViewFragment and swaps the toolbar's up arrow for a
 * Done button that triggers a back press. onViewCreated finds the toolbar and button in the host
 * activity and shows the button. onDestroy hides the button and restores the up arrow, so the two
 * steps pair up. On each pause, injected JavaScript fires a beforeunload event so the page's
 * save-on-unload handlers run.
 */
package com.selrator.webview

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.selrator.maincontroller.R

class GameWebViewFragment : WebViewFragment() {

    private var activity: AppCompatActivity? = null

    private var toolbar: Toolbar? = null

    private var toolbarDoneButton: Button? = null

    override fun onDestroy() {
        super.onDestroy()
        // Restoration runs only if onViewCreated found both views.
        if (toolbar != null && toolbarDoneButton != null) {
            toolbarDoneButton?.visibility = View.GONE
            activity?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The first script installs a beforeunload listener at most once per page, guarded by a window
     * flag, and that listener sets forceSaveKey in localStorage. The second script dispatches the
     * event. Both are queued before super.onPause.
     */
    override fun onPause() {
        //Sends game state event
        webView?.evaluateJavascript("if (!window.forceSaveListenerAdded) {" +
                " window.forceSaveListenerAdded = true;" +
                " window.addEventListener('beforeunload', function() {" +
                "  localStorage.setItem('forceSaveKey', 'true');" +
                "  setTimeout(function() { }, 500);" +
                " });" +
                "}", null)
        webView?.evaluateJavascript("(function() { window.dispatchEvent(new Event('beforeunload')); })();", null)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast assumes an AppCompatActivity host and throws otherwise.
        activity = requireActivity() as AppCompatActivity
        toolbar = activity!!.findViewById(R.id.toolbar)
        toolbarDoneButton = toolbar?.findViewById(R.id.toolbar_done_button)
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // The Done button appears only when both views exist; otherwise only the up arrow is
        // hidden.
        if (toolbar != null && toolbarDoneButton != null && activity != null) {
            toolbarDoneButton?.visibility = View.VISIBLE
            activity!!.supportActionBar?.setDisplayHomeAsUpEnabled(false)
            toolbarDoneButton?.setOnClickListener {
                // Going through the dispatcher runs any registered back callbacks, just as the
                // system back key would.
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    companion object {
        /**
         * Passing the URL through arguments lets it survive fragment re-creation, unlike a
         * constructor parameter.
         */
        fun createGameFragment(url: String): GameWebViewFragment {
            val bundle = Bundle().apply {
                putString("web_url_param", url)
            }
            return GameWebViewFragment().apply {
                arguments = bundle
            }
        }
    }
}
