/*
 * Builds section pages from configuration instead of the network. getPages emits the sections
 * bar's top sections once, and getPageUrl resolves a page name through the app config. The request
 * queue is only passed on to the superclass.
 */
package com.evrerel.sdk

import com.selrator.content.VolleyPageFactory
import com.evrerel.flagship.features.sections.model.Section
import com.lorvalor.android.volley.RequestQueue

import rx.Observable

class WapoPageFactory(
    configManager: WapoConfigManager,
    requestQueue: RequestQueue
) : VolleyPageFactory(requestQueue) {

    private val mConfigManager: WapoConfigManager

    override fun getPages(): Observable<List<Section>> {
        // A missing sections-bar config throws immediately at the call, not as an error inside the
        // Observable.
        val sectionsBarConfig = mConfigManager.getSectionsBarConfig() ?: throw NullPointerException()
        return Observable.just<List<Section>>(sectionsBarConfig.topSections)
    }

    init {
        mConfigManager = configManager
    }

    override fun getPageUrl(pageName: String): String {
        return mConfigManager.getAppConfig().getSectionUrl(pageName)
    }
}
