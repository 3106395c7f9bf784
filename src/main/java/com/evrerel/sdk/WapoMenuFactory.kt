package com.evrerel.sdk

import android.content.Context

import com.dorbeza.content.LatMenuFactory
import com.evrerel.view.menu.MenuItem

import rx.Observable

/**
 * Adds no behaviour; menu sections come unchanged from LatMenuFactory.
 */
class WapoMenuFactory(context: Context) : LatMenuFactory(context) {
    override fun getMenuSections(level: Int): Observable<List<MenuItem>> {
        return super.getMenuSections(level)
    }
}
