/*
 * Hosts a single publication and puts its newsstand list in a child container. The publication is
 * described by a PublicationModel, built in setupArguments from the "pub_guid" and "pub_named"
 * bundle entries or supplied through setPublicationModel. The display-setting getters use the
 * model when present and otherwise fall back to a fixed value or the base class. updateContents
 * records the guid-to-name mapping of every edition it receives, hands the manager and an edition
 * limit to mNewsstand, and swaps it into the container. After that commit,
 * newsstandFragmentCommitted passes the publication group to it, and the list fragment itself
 * comes from createPublicationFragment as a RecycledPublicationFragment.
 */
package com.sollario.readerui.fragment

import android.os.Bundle
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.component.model.PublicationModel

open class SinglePublicationFragment : BasePaperFragment() {
    /**
     * Stays null until setupArguments finds "pub_guid" or setPublicationModel is called, and every
     * getter handles that null.
     */
    protected open var mPublicationModel: PublicationModel? = null

    /**
     * No group id is given; the publication is identified through getSinglePublicationId instead.
     */
    override fun getPublicationGroupId(): String? {
        return null
    }

    override fun isSaveEditionLastViewedPage(): Boolean {
        // Without a model the last viewed page is saved by default.
        return mPublicationModel?.saveEditionLastViewedPage ?: true
    }

    override fun shouldShowDatePicker(): Boolean {
        return mPublicationModel?.showDatePicker ?: super.shouldShowDatePicker()
    }

    override fun getEditionDateFormat(): String? {
        return mPublicationModel?.editionDateFormat ?: super.getEditionDateFormat()
    }

    override fun getDatePickerStartTimestamp(): Long? {
        return mPublicationModel?.datePickerStartTimestamp ?: super.getDatePickerStartTimestamp()
    }

    override fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup> {
        return RecycledPublicationFragment()
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_singlepublication
    }

    override fun setupArguments(arguments: Bundle?) {
        super.setupArguments(arguments)

        try {
            // The model is built only when "pub_guid" is present, and a missing name becomes an
            // empty string.
            if (arguments != null && arguments.containsKey("pub_guid")) {
                val pubGuid: String = arguments.getString("pub_guid", "")
                val pubName: String = arguments.getString("pub_named", "")
                mPublicationModel = PublicationModel(pubGuid, pubName, "replica")
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TodaysPaperFragment.TAG,
                    t
                )
            )
        }
    }

    /**
     * Runs once the child transaction has committed, and passes the group only when the manager,
     * its group and mNewsstand all exist.
     */
    protected open fun newsstandFragmentCommitted() {
        try {
            if (mNewsstandManager != null && mNewsstandManager?.mPublicationGroup != null) {
                if (mNewsstand != null) {
                    mNewsstand?.loadPublicationGroups(mNewsstandManager?.mPublicationGroup)
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TodaysPaperFragment.TAG,
                    t
                )
            )
        }
    }

    override fun updateContents(
        publications: PublicationGroup?,
        publicationsMap: HashMap<String, ReaderEdition>?
    ) {
        // The base class handles the update first, and this override then adds its own work.
        super.updateContents(publications, publicationsMap)
        try {
            // Nothing here runs while the fragment is not attached to an activity.
            if (isAdded()) {
                if (publications != null && publications.mMainPublication != null) {
                    val edition: ReaderEdition? = publications.mMainPublication
                    if (edition != null) {
                        ReaderManagerInstance.getInstance()
                            ?.mapPubGuidToPubName(edition.publicationId, edition.publicationName)
                    }
                }

                // Archive editions are mapped one by one, each by its own publicationId and
                // publicationName.
                if (publications != null && publications.mArchive != null) {
                    val archive = publications.mArchive
                    if (archive != null && archive.isNotEmpty()) {
                        for (edition in archive) {
                            ReaderManagerInstance.getInstance()
                                ?.mapPubGuidToPubName(edition!!.publicationId, edition.publicationName)
                        }
                    }
                }

                if (publications != null && publications.mMagazines != null) {
                    val mags = publications.mMagazines
                    if (mags != null && mags.isNotEmpty()) {
                        for (edition in mags) {
                            ReaderManagerInstance.getInstance()
                                ?.mapPubGuidToPubName(edition!!.publicationId, edition.publicationName)
                        }
                    }
                }

                if (mNewsstand != null) {
                    try {
                        // The manager is set on the child before the transaction, so it already
                        // has one when the commit callback calls loadPublicationGroups.
                        mNewsstand?.mNewsstandManager = mNewsstandManager

                        // Falls back to 30 when there is no model or it yields no count.
                        val maxEditions: Int = mPublicationModel?.maximumEditionCount ?: 30
                        mNewsstand?.setMaximumEditionCount(maxEditions)
                        // Each update replaces whatever is in the target container with mNewsstand
                        // under the tag "NewsstandFragmentTag", and runOnCommit feeds it data only
                        // after it is attached.
                        childFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.ps_singlePublication_fragmentTarget,
                                mNewsstand!!,
                                "NewsstandFragmentTag"
                            )
                            .runOnCommit { newsstandFragmentCommitted() }
                            .commit()
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                TodaysPaperFragment.TAG,
                                t
                            )
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    TodaysPaperFragment.TAG,
                    t
                )
            )
        }
    }

    /**
     * Null without a model, matching the null group id above.
     */
    override fun getSinglePublicationId(): String? {
        return mPublicationModel?.pubGuid
    }

    /**
     * Sets the model directly as an alternative to arguments, and the getters read it on their
     * next call.
     */
    fun setPublicationModel(publicationModel: PublicationModel?) {
        mPublicationModel = publicationModel
    }
}
