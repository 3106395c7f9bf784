/*
 * Shows archive editions as tabs by plugging an EditionTabArchiveAdapter into
 * MultiPublicationFragment and copying the archiveDateAsEditionName flag into that adapter each
 * time updateAdapter runs. After each update it selects page 0 once the pager has been updated.
 * getTrackingParams builds a map of placeholder keys for one pager position, using the publication
 * model and the first archive item in the SDK config whose guid matches. onDestroyView and
 * onDestroy both detach the pager adapter and tab listeners and null the view references, and
 * onDestroy also drops the parent container; any error in either is printed and swallowed.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.tab

import android.view.ViewGroup
import android.graphics.Typeface

import com.sollario.configlib.model.Item
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.EditionTabArchiveAdapter
import com.sollario.readerui.component.adapter.PublicationPagerAdapter
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.readerui.fragment.MultiPublicationFragment
import com.sollario.timessdk.SdkManagerInstance

/**
 * Fragment displaying archive editions as tabs
 */
open class EditionTabArchive : MultiPublicationFragment {

    /**
     * Passed to the adapter to show the archive date as the edition name
     */
    var archiveDateAsEditionName = false

    /**
     * All four tab typefaces are passed to the parent as null.
     */
    constructor() : super(null, null, null, null) {
        // Required empty public constructor
    }

    /**
     * Construction with the typefaces to use for the tabs
     */
    constructor(tabTypeface: Typeface?,
                selectedTypeface: Typeface?,
                secondaryTypeface: Typeface?,
                secondarySelectedTypeface: Typeface?) : super(tabTypeface,
                                                                       selectedTypeface,
                                                                       secondaryTypeface,
                                                                       secondarySelectedTypeface)

    /**
     * Return custom PublicationPagerAdapter to support Edition Tabs
     *
     * @return EditionTabArchiveAdapter
     */
    override fun createAdapter(): PublicationPagerAdapter {
        // The child fragment manager is used, so the adapter's page fragments belong to this
        // fragment rather than to its activity.
        return EditionTabArchiveAdapter(childFragmentManager)
    }

    /**
     * Returns an empty map when there is no adapter, no contents or no model at the position.
     * Because any throwable is caught, an out-of-range position also leaves the map empty.
     */
    protected open fun getTrackingParams(position : Int): HashMap<String, Any?>{
        val trackingParams = HashMap<String, Any?>()
        try {
            val adapter = mAdapter
            val model : PublicationModel? = if(adapter != null && adapter.contents != null){ adapter.contents?.get(position) } else {null}
            if(model != null) {
                trackingParams["%PUBLICATION_NAME%"] = model.pubName
                trackingParams["%PUBLICATION_GUID%"] = model.pubGuid
                trackingParams["%TYPE%"] = model.pubType
                // The archive and section entries reuse the publication name.
                trackingParams["%ARCHIVENAME%"] = model.pubName
                trackingParams["%SECTION%"] = model.pubName
                trackingParams["%APPNAME%"] = context?.getString(R.string.app_name)
                // The date entry is the current time in epoch milliseconds, not a publication
                // date.
                trackingParams["%DATE%"] = System.currentTimeMillis().toString()
                var item : Item? = null
                // The archives are scanned in order and the loop stops at the first item whose
                // guid equals the model's, so a guid listed in two archives resolves to the
                // earlier archive.
                val archives = SdkManagerInstance.getInstance()?.configModel?.archive
                if (!archives.isNullOrEmpty()) {
                    for(archive in archives){
                        if(!archive.items.isNullOrEmpty()){
                            item = archive.items?.find{it?.guid == model.pubGuid}
                            if(item != null){
                                break
                            }
                        }
                    }
                    if(item != null){
                        // Uses trackingName unless it is null or empty, and otherwise name; when
                        // no item matched, the track name key is not added at all.
                        trackingParams["%TRACKNAME%"] = if(!item.trackingName.isNullOrEmpty()){item.trackingName} else {item.name}
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return trackingParams
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The adapter is detached and the tab layout is unlinked from the pager before the
            // references are nulled, so neither view keeps a handle on the other's callbacks.
            mPager?.adapter = null
            mTabLayout?.clearOnTabSelectedListeners()
            mTabLayout?.setupWithViewPager(null)
            mTabLayout?.addOnTabSelectedListener(null)
            mTabLayout?.removeAllTabs()
            mPager = null
            mTabLayout = null
            (mRootView as? ViewGroup)?.removeAllViews()
            mRootView = null
            // Only onDestroy clears the parent container; onDestroyView leaves it set.
            mParentContainer = null
        } catch (err: Throwable){
            err.printStackTrace()
        }
    }

    /**
     * Does the same teardown as onDestroy, but leaves mParentContainer set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            mPager?.adapter = null
            mTabLayout?.clearOnTabSelectedListeners()
            mTabLayout?.setupWithViewPager(null)
            mTabLayout?.addOnTabSelectedListener(null)
            mTabLayout?.removeAllTabs()
            mPager = null
            mTabLayout = null
            (mRootView as? ViewGroup)?.removeAllViews()
            mRootView = null
        } catch (err: Throwable){
            err.printStackTrace()
        }
    }

    override fun updateAdapter() {
        // super rebuilds the adapter first; the flag is copied afterwards and is skipped by the
        // safe cast if the adapter is some other type.
        super.updateAdapter()

        (mAdapter as? EditionTabArchiveAdapter)?.archiveDateAsEditionName = archiveDateAsEditionName
        //Select the first page once the pager has been updated
        mPager?.post({onViewPageSelected(0)})
    }
}
