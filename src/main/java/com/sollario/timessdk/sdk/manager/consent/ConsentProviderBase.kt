/*
 * Base for consent providers that keeps the current activity, an optional listener and two loading
 * flags, while subclasses supply how the banner and privacy manager are shown. setup records the
 * activity, reset clears both flags, and onDestroy also releases the activity and listener.
 */
package com.sollario.timessdk.sdk.manager.consent

import android.app.Activity
import android.content.Context

import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.timessdk.sdk.manager.ConsentManager

abstract class ConsentProviderBase {

  protected open var loadingBanner: Boolean = false
  protected open var loadingPrivacyManager: Boolean = false
  open var listener: ConsentManager.ConsentListener? = null
  protected open var activity: Activity? = null

  abstract fun showBanner(activity: Activity)
  abstract fun showPrivacyManager(activity: Activity, type: ConsentManager.ConsentType)

  open fun setup(activity: Activity, listener: Listeners.SimpleResult<Boolean>?) {
    this.activity = activity
  }

  open fun dismiss() {
    reset()
  }

  open fun reset() {
    loadingBanner = false
    loadingPrivacyManager = false
  }

  /**
   * Subclasses that track consent override this; the base always answers false.
   */
  open fun hasConsent(context: Context): Boolean {
    return false
  }

  open fun onDestroy() {
    reset()
    activity = null
    listener = null
  }

  open fun init() {
    listener?.initialized()
  }
}
