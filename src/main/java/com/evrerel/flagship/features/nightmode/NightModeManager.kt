package com.evrerel.flagship.features.nightmode

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * Tells whether night mode is on, as kept by the storage: at once, or as a stream that gives the current state
 * and each change.
 */
class NightModeManager @JvmOverloads constructor(
    context: Context,
    private val storage: NightModeStorage = DefaultNightModeStorage(context.applicationContext ?: context)
) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.applicationContext ?: context)

    val immediateNightModeStatus: Boolean
        get() = storage.readNightModeStatus()

    fun getNightModeStatus(): Observable<Boolean> = Observable.create<Boolean> { subscriber ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == PREF_ENABLE_NIGHT_MODE && !subscriber.isUnsubscribed) {
                subscriber.onNext(storage.readNightModeStatus())
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        subscriber.add(Subscriptions.create { prefs.unregisterOnSharedPreferenceChangeListener(listener) })
        subscriber.onNext(storage.readNightModeStatus())
    }.distinctUntilChanged()
}
