@file:JvmName("ArticleUtils")

package com.selrator.articles

import android.os.Looper
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.selrator.config.AppConfig

/** Whether the caller runs on the main thread. */
val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

/**
 * The entitlement token used when no logged-in user carries one: the config holds none, so a
 * reader without an account sends an empty token and gets no entitlement from it.
 */
fun AppConfig.backupJwt(): String = ""

/** Shows the button at once, growing it to full size. */
fun showFab(view: View, listener: ViewPropertyAnimatorListener?) {
    view.visibility = View.VISIBLE
    ViewCompat.animate(view).setStartDelay(0).scaleX(1f).scaleY(1f).alpha(1f).setListener(listener).start()
}

/** Hides the button at once, shrinking it away. */
fun hideFab(view: View, listener: ViewPropertyAnimatorListener?) {
    hideFabAnimated(view, listener, 0)
}

/** Shows the button, then hides it again after timeoutMs. */
fun showFabAnimated(view: View, listener: ViewPropertyAnimatorListener?, timeoutMs: Int) {
    view.visibility = View.VISIBLE
    ViewCompat.animate(view).setStartDelay(0).scaleX(1f).scaleY(1f).alpha(1f).setListener(listener)
            .withEndAction { hideFabAnimated(view, listener, timeoutMs) }.start()
}

/** Hides the button after timeoutMs; a show started meanwhile cancels the hide. */
fun hideFabAnimated(view: View, listener: ViewPropertyAnimatorListener?, timeoutMs: Int) {
    ViewCompat.animate(view).setStartDelay(timeoutMs.toLong()).scaleX(0f).scaleY(0f).alpha(0f).setListener(listener).start()
}
