/*
 * Tracks first launch and app updates in private shared preferences. checkAppLaunchState reads the
 * stored flag and version and compares the version with the installed version code. It then writes
 * the current values, so each call sees what the previous call stored.
 */
package com.dorbeza.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppLaunchUtil {

    data class LaunchState(val isFirstLaunch: Boolean, val isUpdated: Boolean)

    private const val PREFS_NAME = "AppLaunchPrefs"
    private const val FIRST_LAUNCH_KEY = "isFirstLaunch"
    private const val APP_VERSION_KEY = "appVersion"

    private fun getAppVersion(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Uses the legacy integer versionCode. The function returns -1 when the package lookup
            // fails.
            packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    fun checkAppLaunchState(context: Context): LaunchState {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val isFirstLaunch = prefs.getBoolean(FIRST_LAUNCH_KEY, true)
        val savedVersion = prefs.getInt(APP_VERSION_KEY, -1)
        val currentVersion = getAppVersion(context)
        // A stored -1 means no earlier launch recorded a version, so a fresh install is not
        // reported as updated. For example, stored 3 and current 4 give true, and stored 4 and
        // current 4 give false.
        val isUpdated = savedVersion != -1 && savedVersion < currentVersion

        // Update flags for next launches
        prefs.edit().apply {
            putBoolean(FIRST_LAUNCH_KEY, false)
            putInt(APP_VERSION_KEY, currentVersion)
            // apply writes in the background, and the values already read above are not affected.
            apply()
        }

        Log.i("APP VERSION >>>>>>>> ", currentVersion.toString())
        return LaunchState(isFirstLaunch, isUpdated)
    }
}
