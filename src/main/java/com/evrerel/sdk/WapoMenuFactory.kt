package com.evrerel.sdk

import android.content.Context

import com.selrator.DefaultMenuFactory
import com.evrerel.view.menu.MenuItem

import rx.Observable

/**
 * Adds no behaviour; menu sections come unchanged from DefaultMenuFactory.
 */
class WapoMenuFactory(context: Context) : DefaultMenuFactory(context) {
    override fun getMenuSections(): Observable<List<MenuItem>> {
        return super.getMenuSections()
    }
}
