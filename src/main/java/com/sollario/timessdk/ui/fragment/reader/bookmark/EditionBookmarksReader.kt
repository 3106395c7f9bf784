/*
 * Shows bookmarked template pages along with the editions they belong to and each edition's
 * published-edition record. loadContentFromDb fetches the bookmarked pages and passes them to
 * getEditionsFromDb. That method's callback fills both maps and then calls loadContent, so the
 * maps are ready before content loads (or stay as they were if loading fails). addParamsToAction
 * reads the maps to add edition and publication details to actions for the current page.
 * loadContent also installs a link-intercept callback that opens brace-delimited URIs through the
 * media loader, with a flag and a delayed reset runnable to debounce clicks; onDestroy tears both
 * down.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.text.TextUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.util.Consts
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.pdftron.pdf.utils.ActionUtils

/**
 * Bookmark reader that loads the bookmarked template pages together with their editions and
 * published editions.
 */
open class EditionBookmarksReader : BookmarkReader() {

    ///////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////
    companion object {
        /**
         * Used as the source name in reported exceptions and in the BLOCK_FURTHER_ACTIONS action.
         */
        const val TAG = "EditionBookmarksReader"
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private/Protected variables
    ///////////////////////////////////////////////////////////////////////////
    @Volatile
    protected var mActionInProgress = false
    /**
     * Keyed by edition id and null until getEditionsFromDb delivers; each delivery replaces it
     * with a fresh map. Readers look it up with a page's editionGuid, so a page only resolves when
     * that guid equals an edition id.
     */
    protected open var mEditionsMap: HashMap<String, PageCollection>? = null
    /**
     * Keyed by editionGuid followed by epochPubDate as one string, so guid "abc" with date 1600
     * gives "abc1600". This class only ever adds entries.
     */
    protected open var mPublishedEditionsMap: HashMap<String, PublishedEdition> = HashMap()
    /**
     * Posted by the intercept callback after Consts.ACTION_DELAY. It clears the debounce flag and
     * tells the action manager that further actions are no longer blocked.
     */
    protected open val mResetActionInProgressRunnable = Runnable {
        try {
            mActionInProgress = false

            val action = Action(Action.ActionName.BLOCK_FURTHER_ACTIONS, TAG).apply {
                addParam(Action.ActionParam.STATE, false)
            }
            ReaderManagerInstance.getInstance().getActionManager().notify(action)
        } catch (t: Throwable) {
            // Runs on the UI handler with no caller to catch errors, so failures are reported
            // instead of thrown.
            ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            ).apply {
                internalException = t
                ReaderManager.reportError(this)
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////////////
    override fun addParamsToAction(action: Action?) {
        // Base parameters go on first; the edition details below are added on top of them.
        super.addParamsToAction(action)

        try {
            action?.let {
                mCurrentPage?.let { page ->
                    val edition = mEditionsMap?.get(page.editionGuid)
                    // Only TemplateEdition supplies the application guid, names and publication
                    // date; any other collection type adds nothing beyond the base parameters.
                    if (edition is TemplateEdition) {
                        action.addParam(
                            Action.ActionParam.APPLICATION_GUID,
                            edition.applicationGuid
                        )
                        action.addParam(Action.ActionParam.EDITION_NAME, edition.name)
                        action.addParam(
                            Action.ActionParam.PUBLICATION_NAME,
                            edition.publicationName
                        )
                        // Must build the key exactly as getEditionsFromDb does, or the lookup
                        // misses and the date parameters are left out.
                        val pubEditionGuid = edition.editionGuid + edition.epochPubDate
                        val publishedEdition =
                            if (mPublishedEditionsMap.containsKey(pubEditionGuid)) mPublishedEditionsMap[pubEditionGuid] else null
                        // Both date parameters are added only when a published edition was cached.
                        // DATE is whatever the SDK formatter returns, which is null when there is
                        // no SDK instance.
                        if (publishedEdition != null) {
                            action.addParam(
                                Action.ActionParam.PUBLISHED_DATE,
                                publishedEdition.datePublished
                            )
                            action.addParam(
                                Action.ActionParam.DATE,
                                SdkManagerInstance.getInstance()
                                    ?.formatTimeStampToDate(publishedEdition.date)
                            )
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            ).apply {
                internalException = t
                ReaderManager.reportError(this)
            }
        }
    }

    /**
     * Returns null when the map is not loaded, there is no current page, or the page's editionGuid
     * has no entry.
     */
    fun getCurrentEdition(): PageCollection? {
        return if (mEditionsMap?.containsKey(getCurrentPage()?.editionGuid) == true) mEditionsMap?.get(
            getCurrentPage()?.editionGuid
        ) else null
    }


    /**
     * Also called from getEditionsFromDb's callbacks, so the global intercept callback is
     * installed again on each load.
     */
    override fun loadContent() {
        super.loadContent()

        //Set our actionInterceptCallback so we can detect when a custom media link is clicked.
        val actionInterceptCallback = ActionUtils.ActionInterceptCallback { act, ctrl ->
            if (!mActionInProgress) {
                mActionInProgress = true
                try {
                    val action = act.action
                    // 5 is the URI action type
                    if (action.type == 5) {
                        val sdfObj = action.sdfObj
                        // Check if we have just clicked a link
                        val obj = sdfObj.findObj("URI")
                        if (obj != null) {
                            var uri = obj.asPDFText
                            if (!TextUtils.isEmpty(uri)) {
                                if (uri.startsWith("http://{")) {
                                    uri = uri.replaceFirst("http://".toRegex(), "")
                                }
                                // URIs that do not start with a brace, such as ordinary web links,
                                // get no handling here.
                                if (uri.startsWith("{")) {
                                    //Looks like we have clicked a custom link, open it via the media loader
                                    val mediaObject = MediaObject.fromString(uri)
                                    handleOverlayClicked(mediaObject)
                                }
                            }
                        }
                    }
                } catch (t: Throwable) {
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        TAG
                    ).apply {
                        internalException = t
                        ReaderManager.reportError(this)
                    }
                }
            }

            // Removing the pending reset before reposting means the flag clears ACTION_DELAY after
            // the latest intercepted action, not the first one.
            mUIHandler!!.removeCallbacks(mResetActionInProgressRunnable)
            mUIHandler!!.postDelayed(mResetActionInProgressRunnable, Consts.ACTION_DELAY)

            true
        }
        // The intercept callback is held by a shared ActionUtils instance, which is why onDestroy
        // sets it back to null.
        ActionUtils.getInstance().setActionInterceptCallback(actionInterceptCallback)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Class specific methods
    ///////////////////////////////////////////////////////////////////////////
    protected open fun getEditionsFromDb() {
        try {
            // Pages without an editionGuid are skipped, so the query can hold fewer guids than
            // there are pages, or duplicates.
            val editionGuids: MutableList<String> = mutableListOf()
            mPages?.forEach {
                it.editionGuid?.let { guid -> editionGuids.add(guid) }
            }

            val options = ContentOptions().apply {
                // Limits the edition query to template content, the same page type
                // loadContentFromDb requests.
                pageType = "template"
            }

            ReaderManagerInstance.getInstance().getContentManager()
                .getEditionListFromDb(editionGuids, null, object :
                    IContentManager.IContentListListener<List<PageCollection>> {
                    override fun deliverContent(t: List<PageCollection>?) {
                        try {
                            // A fresh map replaces the previous one, so editions from an earlier
                            // load do not linger.
                            mEditionsMap = HashMap()
                            t?.forEach { edition ->
                                mEditionsMap?.put(edition.id, edition)
                                if (edition is TemplateEdition) {
                                    val pubGuid = edition.editionGuid + edition.epochPubDate
                                    val publishedEdition =
                                        SdkManagerInstance.getInstance()
                                            ?.let { sdk ->
                                                sdk.getPublishedEditionsManager()
                                                    ?.loadPublishedEdition(pubGuid)
                                            }
                                    // Editions with no published record are left out, and
                                    // addParamsToAction then adds no date parameters for them.
                                    if (publishedEdition != null) mPublishedEditionsMap[pubGuid] =
                                        publishedEdition
                                }
                            }

                            // Content loads only after both maps are filled, so the first actions
                            // already see edition details.
                            loadContent()
                        } catch (t: Throwable) {
                            ReaderManager.reportError(
                                ContentException(
                                    ContentException.Reason.EXCEPTION,
                                    this.javaClass.simpleName,
                                    t
                                )
                            )
                        }
                    }

                    override fun failed(ex: ContentException?) {
                        // Content still loads on failure, with mEditionsMap unchanged (null on a
                        // first load), so actions carry only the base parameters.
                        loadContent()
                    }
                }, options)
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
    }

    protected open fun handleOverlayClicked(mediaObject: MediaObject) {
        try {
            // Opens the media object parsed from a clicked custom link, using the fragment's
            // activity.
            ReaderManagerInstance.getInstance().getMediaLoader()
                .loadMediaObject(activity, mediaObject, null, 0L)
        } catch (t: Throwable) {
            ContentException(
                ContentException.Reason.EXCEPTION,
                TAG
            ).apply {
                internalException = t
                ReaderManager.reportError(this)
            }
        }
    }

    override fun loadContentFromDb() {
        try {
            // Reset at the start of each load.
            removeBookmarkedWhileReading = false
            // This class hides the loading indicator only in the failure path below; a successful
            // load goes on through getEditionsFromDb.
            showLoading()

            val options = ContentOptions().apply {
                pageType = "template"
                // Requests only bookmarked template pages; the empty first argument is passed as
                // it stands.
                bookmarked = true
            }

            ReaderManagerInstance.getInstance().getContentManager()
                .getPageListFromDb("", options,
                    object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                        override fun deliverContent(t: List<BaseReaderPage>?) {
                            try {
                                // A null list is accepted, and getEditionsFromDb then queries with
                                // an empty guid list.
                                mPages = t as MutableList<BaseReaderPage>?
                                getEditionsFromDb()
                            } catch (t: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        this.javaClass.simpleName,
                                        t
                                    )
                                )
                            }
                        }

                        override fun failed(ex: ContentException?) {
                            // A failed page query stops the chain here: editions are not fetched
                            // and loadContent is not called.
                            ReaderManager.reportError(ex)
                            hideLoading()
                        }
                    })
        } catch (t: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    t
                )
            )
        }
    }

    override fun onDestroy() {
        try {
            // Clearing the flag, the pending reset and the shared callback before super.onDestroy
            // stops the shared ActionUtils instance from calling back into this destroyed
            // fragment.
            mActionInProgress = false
            mUIHandler?.removeCallbacks(mResetActionInProgressRunnable)
            ActionUtils.getInstance().setActionInterceptCallback(null)
        } catch (t: Throwable) {
            // Cleanup errors are only printed, so super.onDestroy still runs.
            t.printStackTrace()
        }
        super.onDestroy()
    }
}
