/*
 * Top-level helpers that compile into a Java class named Utils: checked casts with readable error
 * messages, a one-time wipe of the app's private data directory on first launch, app label lookup,
 * soft keyboard show and hide, and bulk RxJava unsubscription. The helpers stand alone, except for
 * one chain. clearAppDataIfThisIsAFirstRun checks a flag in the default SharedPreferences under
 * IS_FIRST_LAUNCH_KEY. clearApplicationData then walks the parent of the cache directory and
 * passes each entry except lib to the recursive deleteDir.
 */
@file:JvmName("Utils")

package com.selrator.utils

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import java.io.File
import rx.Subscription

/**
 * T is reified, so the is-check tests the real type argument at run time. Null raises
 * NullPointerException rather than ClassCastException, so callers can tell a missing value from a
 * wrong type.
 */
inline fun <reified T : Any> Any?.castOrThrow(): T {
    return if (this == null)
        throw NullPointerException("Can not cast null to ${T::class.java.simpleName}")
    else if (this is T)
        this
    else throw ClassCastException("${this.javaClass} must implement ${T::class.java.simpleName}")
}

/**
 * Class-object variant for Java callers or non-reified T; it behaves the same way, using
 * isInstance and cast.
 */
fun <T> Any?.castOrThrow(cls: Class<T>): T {
    return if (this == null)
        throw NullPointerException("Can not cast null to ${cls.simpleName}")
    else if (cls.isInstance(this))
        cls.cast(this)
    else
        throw ClassCastException("${this.javaClass} must implement ${cls.simpleName}")
}

const val IS_FIRST_LAUNCH_KEY: String = "isFirstLaunch"

/**
 * Wipes only while the flag is absent or false, then stores true with a synchronous commit so
 * later launches skip the wipe. The flag is written only after clearApplicationData returns, so an
 * exception there leaves the wipe to run again.
 */
fun clearAppDataIfThisIsAFirstRun(context: Context) {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    if (!sharedPreferences.getBoolean(IS_FIRST_LAUNCH_KEY, false)) {
        clearApplicationData(context)
        sharedPreferences.edit().apply {
            putBoolean(IS_FIRST_LAUNCH_KEY, true)
        }.commit()
    }
}

fun clearApplicationData(context: Context) {
    val cacheDirectory: File = context.cacheDir
    // The parent of the cache directory is the app's private data root, so cache and all its
    // siblings are candidates.
    val applicationDirectory: File = File(cacheDirectory.parent!!)
    if (applicationDirectory.exists()) {
        val fileNames: Array<String> = applicationDirectory.list()!!
        for (fileName: String in fileNames) {
            // The lib entry is only logged; for every other entry, the log line carries
            // deleteDir's result through this.
            if (fileName != "lib") {
                deleteDir(File(applicationDirectory, fileName)).run {
                    Log.i("TAG", "******* DELETED FILE /data/data/APP_PACKAGE/$fileName - $this *******")
                }
            }
            else {
                Log.i("TAG", "******* LIB FILE /data/data/APP_PACKAGE/$fileName *******")
            }
        }
    }
}

/**
 * Depth-first: children go before their directory because File.delete fails on a non-empty
 * directory. The first child that can't be deleted stops the walk with false, leaving the rest in
 * place. A plain file skips the loop and is deleted directly; null returns false.
 */
fun deleteDir(dir: File?): Boolean {
    if (dir != null && dir.isDirectory) {
        val children: Array<String> = dir.list()!!
        for (i: Int in children.indices) {
            val success: Boolean = deleteDir(File(dir, children[i]))
            if (!success) {
                return false
            }
        }
    }

    return dir != null && dir.delete()
}

/**
 * Falls back to the fixed label App if the lookup throws, so callers get a non-null string.
 */
fun getAppName(context: Context): String {
    return try {
        val packageManager = context.packageManager
        val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
        packageManager.getApplicationLabel(applicationInfo).toString()
    } catch (e: Exception) {
        e.printStackTrace()
        "App"
    }
}

fun hideKeyboard(activity: Activity) {
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //Find the currently focused view, so we can grab the correct window token from it.
    val view = activity.currentFocus
    // With no focused view there is no window token, so the keyboard is left as it is.
    if (view != null) imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun openSoftKeyboard(context: Context, editText: EditText) {
    val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as
            (InputMethodManager)
    // SHOW_IMPLICIT makes this an implicit request rather than a forced one.
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Null entries and subscriptions that are already unsubscribed are skipped, so the same set can be
 * passed on every teardown.
 */
fun unsubscribe(vararg subs: Subscription?) {
    for (subscription in subs) {
        subscription?.run {
            if (!this.isUnsubscribed) unsubscribe()
        }
    }
}
