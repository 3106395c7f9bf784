/*
 * Opens published editions in the reader, either from files already stored or after downloading
 * them, while a footer progress bar and a full-screen loading fragment report the download.
 * loadContent and shouldLoadEdition pick an edition and choose between loading stored content
 * through completeLoading and starting downloadPublishedEdition. When the download listener
 * delivers a template edition, it becomes mCurrentEdition and completeLoading hands it to the
 * reader. mLoadingScreenVisible is shared state: showLoadingScreen sets it, removeLoadingScreen
 * clears it, and while it is set the nav bar and the footer progress bar stay hidden.
 * onContentLoaded ends the cycle by rebuilding the toolbar and removing the loading screen.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionContentModel
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader
import com.sollario.timessdk.ui.fragment.published.PublishedEditionLoadingScreen
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedEditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.PublishedMyContentBrowserFragment
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.util.IPublishedEditionListener
import com.sollario.timessdk.util.ITemplateEditionListener
import com.sollario.timessdk.util.PublishedEditionsListener
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils
import kotlin.math.roundToInt

/**
 * Extends the editions screen so that it browses and opens published editions. Requests arrive
 * through loadContent, through shouldLoadEdition from the editions browser, and through the
 * SelectEdition custom-view action. Most methods catch every Throwable and pass it to
 * ReaderManager.reportError as an EXCEPTION ContentException named after the class, so failures
 * are reported and never rethrown.
 */
open class PublishedEditionsWithToolbarFragment : EditionsWithToolbarFragment() {
    /**
     * Loading fragment for the current download. A new instance is made before each download and
     * is given the published edition to fetch, an optional pullout and the edition that was
     * current before.
     */
    protected open var mLoadingScreen: PublishedEditionLoadingScreen? = null
    /**
     * True from showLoadingScreen until removeLoadingScreen. While it is true, showNavBar does
     * nothing and updateToolbarProgress never makes the progress bar visible. The download
     * listeners also check it to decide whether a loading screen must be removed.
     */
    protected open var mLoadingScreenVisible: Boolean = false
    /**
     * Read from a boolean resource in onCreate. When true, updateToolbarProgress may show the
     * progress bar even if the footer's items container is not visible.
     */
    protected open var shouldIgnoreItemContainerVisibility: Boolean = false

    /**
     * Complete loading for the selected edition
     */
    protected open fun completeLoading() {
        // Loads whatever mCurrentEdition holds, so every caller assigns mCurrentEdition first.
        // Errors raised while building the options or starting the load are reported and not
        // rethrown.
        try {
            // Works on a copy, so the page, layout and type settings made below never change
            // mInitialContentOptions.
            val options = ContentOptions(mInitialContentOptions)

            // Post-load targets apply only when a reader fragment already exists, and at most one
            // is used, in this priority: section id, then page number, then article id. For
            // example, with a section id set and mPostLoadPageNum of 5, the page number is
            // ignored.
            if (mReaderFragment != null) {
                mReaderFragment!!.resetFirstLoad()
                // The section id goes to the reader itself, not into the options. The cast throws
                // for any reader that is not a TemplateReader, and the catch below reports that.
                if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                    (mReaderFragment as TemplateReader).mPostLoadPageSectionId = mPostLoadPageSectionId
                } else if (mPostLoadPageNum > -1) {
                    // A value of -1 means no page was requested, so only 0 or higher is applied.
                    options.pageNum = mPostLoadPageNum
                } else if (mPostLoadArticleId != null && mPostLoadArticleId!!.isNotEmpty()) {
                    options.pageId = mPostLoadArticleId
                }
            }

            // The reader goes into the readerFragmentTarget container as a template page, using
            // the popups class from the reader's class manager.
            options.layoutId = readerFragmentTarget
            options.pageType = "template"
            options.fragmentClass = ReaderManagerInstance.getInstance().classManager.popupsClass

            // The reader container may have been hidden while a loading screen was up, so it is
            // made visible again before the load starts.
            toggleReaderVisibility(View.VISIBLE)

            // Hands the edition, the options and a listener to the inherited loadContent overload.
            // The listener forwards each outcome to mContentLoadCallback.
            loadContent(
                mCurrentEdition,
                options,
                object : ReaderLoadListener {
                    // Failures are passed to mContentLoadCallback, which reports them.
                    override fun failed(ex: ContentException?) {
                        mContentLoadCallback.failed(ex)
                    }

                    override fun loaded() {
                        // A successful load is passed on as loaded(true).
                        mContentLoadCallback.loaded(true)
                    }
                },
            )
        } catch (throwable: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    throwable,
                ),
            )
        }
    }

    /**
     * Download published edition
     *
     * @param selectedEdition edition to download
     */
    protected open fun downloadPublishedEdition(selectedEdition: PublishedEdition) {
        // Starts a download through the published editions manager. If the SDK manager or that
        // manager is null, the method returns without calling any listener.
        try {
            val sdkManager = SdkManagerInstance.getInstance()
            if (sdkManager != null) {
                val model = sdkManager.publishedEditionsManager
                if (model != null) {
                    // Takes two listeners. The first receives file-list, stage, progress and
                    // failure events. The second receives the template edition built once the
                    // download completes.
                    model.downloadPublishedEdition(
                        selectedEdition,
                        object : IPublishedEditionListener {
                            // The file-list and first-stage events are only logged as warnings.
                            override fun downloadedFileList(fileList: PublishedEditionContentModel) {
                                Log.w("Casey", "Downloaded file list")
                            }

                            override fun firstStageComplete(content: PublishedEditionContentModel?) {
                                Log.w("Casey", "Got published edition content stage 1")
                            }

                            // Second-stage completion ends the visible download. The loading
                            // screen is removed only if it is still marked visible, and the footer
                            // progress bar is hidden in either case.
                            override fun secondStageComplete(downloaderType: Class<out IPublishedEditionDownloader>) {
                                Log.w("Casey", "Got published edition content stage 2")
                                if (mLoadingScreenVisible) {
                                    this@PublishedEditionsWithToolbarFragment.removeLoadingScreen()
                                }
                                this@PublishedEditionsWithToolbarFragment.hideToolbarProgress()
                            }

                            override fun progressUpdate(
                                editionGuid: String,
                                stageProgress: Int,
                                stageTotal: Int,
                                fileProgress: Int,
                                fileTotal: Int,
                            ) {
                                // Only the stage counts reach the toolbar; the per-file counts are
                                // dropped. For example, stage 2 of 5 sets the bar to max 5 and
                                // progress 2, but only when the GUID matches the current edition.
                                this@PublishedEditionsWithToolbarFragment.updateToolbarProgress(
                                    editionGuid,
                                    stageProgress,
                                    stageTotal,
                                )
                            }

                            // A download failure is reported, the loading screen is removed and
                            // the toolbar progress is hidden.
                            override fun failed(ex: ContentException?) {
                                ReaderManager.reportError(ex)
                                if (mLoadingScreenVisible) {
                                    this@PublishedEditionsWithToolbarFragment.removeLoadingScreen()
                                }
                                this@PublishedEditionsWithToolbarFragment.hideToolbarProgress()
                            }
                        },
                        object : ITemplateEditionListener {
                            // The order matters: mCurrentEdition is set first because
                            // completeLoading loads that field. A null edition is stored as it is.
                            // Errors are caught inside this callback, so they do not propagate
                            // back to the download manager.
                            override fun obtainedTemplateEdition(edition: TemplateEdition?) {
                                try {
                                    this@PublishedEditionsWithToolbarFragment.mCurrentEdition = edition
                                    this@PublishedEditionsWithToolbarFragment.completeLoading()
                                } catch (e: Throwable) {
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            javaClass.getSimpleName(),
                                            e,
                                        ),
                                    )
                                }
                            }
                        },
                    )
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * Searches each group's edition list in order and returns the first edition whose editionGUID
     * equals targetGuid, or null if none match. Groups with a null list, and null entries, never
     * match. For example, with groups [e1, e2] and [e3], a target of e3 checks e1 and e2 first,
     * then finds e3 in the second group.
     */
    protected open fun findPublishedEdition(
        targetGuid: String,
        editions: PublishedEditionsModel,
    ): PublishedEdition? {
        var toLoad: PublishedEdition? = null
        for (raw in editions) {
            // toLoad is overwritten for every group, so the break right after a match is what
            // keeps the result.
            toLoad = raw.editions?.firstOrNull { edition -> edition?.editionGUID == targetGuid }
            if (toLoad != null) {
                break
            }
        }
        return toLoad
    }

    /**
     * When the base class supplies no footer config, the footer is still shrunk to 4 units scaled
     * by screen density, and null is returned. With a scale of 2.625, 4 × 2.625 = 10.5, which
     * roundToInt makes 11. With no SDK manager the scale stays 1, giving 4.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        var config: IConfigNavigationBar? = super.getConfigFooterNavBar()
        if (config == null) {
            var screenScale = 1f
            val sdkManager = SdkManagerInstance.getInstance()
            if (sdkManager != null) {
                screenScale = sdkManager.getScreenDensityScale()
            }
            val footer = mFooterNavBar
            if (footer != null) {
                footer.updateHeight((4 * screenScale).roundToInt())
            }
        }
        return config
    }

    /**
     * The editions browser lists published editions.
     */
    override fun getEditionBrowserFragment(): EditionsBrowserFragment = PublishedEditionsBrowserFragment()

    /**
     * Fills the browser's list. When online, it fetches published editions using the account and
     * application GUIDs from string resources. When offline, it uses the stored published
     * editions. Both paths give the listener a flattened list or null. An exception thrown here is
     * reported, and the listener then receives nothing.
     */
    override fun getEditionsForBrowser(listener: Listeners.SimpleResult<List<IBrowsable?>?>) {
        try {
            if (NetworkUtils.isConnected(context)) {
                val callback =
                    object : PublishedEditionsListener {
                        // A null model from the fetch falls back to the stored editions, so the
                        // device's copies are still listed. A non-null model is flattened and used
                        // directly.
                        override fun publishedEditionsObtained(model: PublishedEditionsModel?) {
                            if (model == null) {
                                var offlineList: List<IBrowsable>? = null
                                val sdkManager = this@PublishedEditionsWithToolbarFragment.sdkManager
                                if (sdkManager != null) {
                                    val offlineEditions =
                                        sdkManager.publishedEditionsManager?.getPublishedEditions()
                                    if (offlineEditions != null) {
                                        offlineList = offlineEditions.getFlattenedList()
                                    }
                                }
                                listener.result(offlineList)
                            } else {
                                listener.result(model.getFlattenedList())
                            }
                        }

                        // On failure the error is reported and the listener gets null, not the
                        // stored list.
                        override fun failed(ex: ContentException?) {
                            ReaderManager.reportError(ex)
                            listener.result(null)
                        }
                    }

                // Get publications - using guids etc
                val accountGuid = getString(R.string.accountGuid)
                val configGuid = getString(R.string.applicationGuid)
                val sdkManager = SdkManagerInstance.getInstance()
                if (sdkManager != null) {
                    // Skipped when the SDK manager or its published editions manager is null, in
                    // which case the callback is never invoked.
                    sdkManager.publishedEditionsManager?.downloadPublishedEditions(
                        accountGUID = accountGuid,
                        applicationGUID = configGuid,
                        listener = callback,
                    )
                }
            } else {
                // When offline, the result is the stored editions flattened. It is null when the
                // SDK manager, its editions manager or the stored editions are absent.
                var offlineList: List<IBrowsable>? = null
                val sdkManager = this.sdkManager
                if (sdkManager != null) {
                    val offlineEditions = sdkManager.publishedEditionsManager?.getPublishedEditions()
                    if (offlineEditions != null) {
                        offlineList = offlineEditions.getFlattenedList()
                    }
                }
                listener.result(offlineList)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * The my-content browser uses the published variant.
     */
    override fun getMyContentBrowserFragment(): MyContentBrowserFragment = PublishedMyContentBrowserFragment()

    /**
     * Only OPEN_CUSTOM_VIEW actions whose CUSTOM_VIEW param is the string "SelectEdition" are
     * handled here. They load the edition taken from the CUSTOM_ACTION_NAME param, together with
     * an optional PULLOUT param. Every action, including these, then goes to super.handleAction,
     * whose result is returned.
     */
    override fun handleAction(action: Action?): Boolean {
        val name = action?.name

        if (name != null) {
            when (name) {
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val actionParams = action.params
                    if (actionParams != null &&
                        actionParams.containsKey(Action.ActionParam.CUSTOM_VIEW)
                    ) {
                        val `object` = actionParams.get(Action.ActionParam.CUSTOM_VIEW)
                        if (`object` is String &&
                            !TextUtils.isEmpty(`object` as CharSequence?) &&
                            "SelectEdition" == `object`
                        ) {
                            val editionObj = actionParams.get(Action.ActionParam.CUSTOM_ACTION_NAME)
                            // A param that is missing or of another type becomes null rather than
                            // throwing, and that null is still passed to loadEdition.
                            val publishedEdition: PublishedEdition? =
                                if (editionObj is PublishedEdition) editionObj else null

                            val pulloutObj = actionParams.get(Action.ActionParam.PULLOUT)
                            val pullout: TemplatePullout? =
                                if (pulloutObj is TemplatePullout) pulloutObj else null

                            loadEdition(publishedEdition, pullout)
                        }
                    }
                }

                else -> {}
            }
        }
        return super.handleAction(action)
    }

    /**
     * Hides the footer's progress bar by posting to the bar's view, so callers need not be on the
     * UI thread. It does nothing when the footer is not a TemplateNavigationBar or has no progress
     * bar.
     */
    protected open fun hideToolbarProgress() {
        try {
            val footer = mFooterNavBar
            val navBar =
                if (footer is TemplateNavigationBar) footer else null
            val progressBar = if (navBar != null) navBar.progressBar else null
            if (progressBar != null) {
                progressBar.post(
                    Runnable {
                        if (progressBar.visibility != View.GONE) {
                            progressBar.visibility = View.GONE
                        }
                    },
                )
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * Picks an edition from the stored published editions and opens it. A requested edition GUID
     * wins, then the currently open edition, then the first edition of the flattened list. The
     * pending request fields are cleared only when the stored editions could be read; otherwise
     * they stay for the next call.
     */
    override fun loadContent() {
        try {
            val sdkManager = SdkManagerInstance.getInstance()
            val model = if (sdkManager != null) sdkManager.publishedEditionsManager else null
            var editions: PublishedEditionsModel? = null
            if (model != null) {
                var targetEditionGuid: String? = null
                // This GUID is passed to getPublishedEditions. It is null when there is neither a
                // request nor a current edition.
                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    targetEditionGuid = mRequestedEditionGuid
                } else if (mCurrentEdition != null) {
                    targetEditionGuid = mCurrentEdition!!.editionGuid
                }

                // Get published editions
                editions = model.getPublishedEditions(editionGUID = targetEditionGuid)
            }

            if (editions != null) {
                // Ensure we load the right edition now
                if (mRequestedPnum > -1) {
                    mPostLoadPageNum = mRequestedPnum
                } else if (mRequestedArticleGuid != null && mRequestedArticleGuid!!.isNotEmpty()) {
                    mPostLoadArticleId = mRequestedArticleGuid
                }
                var toLoad: PublishedEdition? = null

                // Find target edition
                if (!TextUtils.isEmpty(mRequestedEditionGuid)) {
                    // A requested edition found in the stored list goes to shouldLoadEdition,
                    // which decides whether to reuse it, load it from storage or download it.
                    // Because toLoad is then non-null, the fallback below is skipped. A requested
                    // edition that is not found falls through to the fallback.
                    toLoad = findPublishedEdition(mRequestedEditionGuid, editions)
                    if (toLoad != null) {
                        // Start Loading
                        shouldLoadEdition(toLoad, null, mPostLoadPageNum)
                    }
                }

                // Check if the edition is already open, if so don't reload it
                if (toLoad == null) {
                    // The open edition is looked up again first. Failing that, the first flattened
                    // entry is used: with nothing open and a list of [e1, e2], e1 is chosen.
                    val current = mCurrentEdition
                    val currentGuid = current?.editionGuid
                    if (currentGuid != null) {
                        toLoad = findPublishedEdition(currentGuid, editions)
                    }
                    if (toLoad == null) {
                        // An empty flattened list makes get(0) throw. The outer catch reports it,
                        // and the request fields are then left unchanged.
                        toLoad = editions.getFlattenedList()?.get(0)
                    }
                    if (toLoad != null) {
                        run openEdition@{
                            // If we have no reader fragment, then load edition always
                            if (mReaderFragment != null) {
                                // Otherwise if we already have published edition, then don't re-load it
                                if (mReaderFragment!!.pageCollection.id == mCurrentEdition?.id) {
                                    shouldLoadEdition(
                                        toLoad,
                                        null,
                                        mPostLoadPageNum,
                                    )
                                    return@openEdition
                                }
                            }
                            val publishedEdition = toLoad
                            // These options ask the content manager for the edition in its
                            // persistent directory, which is keyed by the publication, edition and
                            // published GUIDs.
                            val options = ContentOptions()
                            options.pageType = "template"
                            options.uniqueId = toLoad.publicationGUID
                            options.requestedPath = ReaderManagerInstance.getInstance().pathManager
                                .getPersistentDirFor(
                                    toLoad.publicationGUID,
                                    toLoad.editionGUID,
                                    toLoad.publishedGUID,
                                )
                            val finalToLoad = toLoad
                            // The content manager reports whether the edition is on disk. A
                            // downloaded edition is loaded from storage; otherwise a download
                            // starts if the network rules allow it. The call is skipped if the SDK
                            // manager, reader manager or content manager is null.
                            SdkManagerInstance.getInstance()?.readerManager?.contentManager?.getEdition(
                                toLoad.editionGUID,
                                options,
                                object : IContentManager.IContentListener<PageCollection> {
                                    override fun deliverContent(content: PageCollection?) {
                                        try {
                                            if (content != null &&
                                                content.isDownloaded
                                            ) {
                                                // loadDownloadedPublishedEdition builds the template
                                                // edition from the stored files. Its callback sets
                                                // mCurrentEdition before calling completeLoading,
                                                // which loads that field.
                                                val sdkManager = SdkManagerInstance.getInstance()
                                                val model =
                                                    if (sdkManager != null) sdkManager.publishedEditionsManager else null
                                                model?.loadDownloadedPublishedEdition(
                                                    publishedEdition,
                                                    object :
                                                        ITemplateEditionListener {
                                                        override fun obtainedTemplateEdition(edition: TemplateEdition?) {
                                                            this@PublishedEditionsWithToolbarFragment.mCurrentEdition =
                                                                edition
                                                            this@PublishedEditionsWithToolbarFragment.completeLoading()
                                                        }
                                                    },
                                                )
                                            } else {
                                                // Network rule: with no connection, the offline
                                                // error is shown. When connected and either the SDK
                                                // manager is missing or downloads are limited to
                                                // Wi-Fi, a connection that is not Wi-Fi shows the
                                                // Wi-Fi-only error and nothing downloads. Otherwise
                                                // the download starts.
                                                var mShouldLoad = true
                                                val sdkManager = SdkManagerInstance.getInstance()
                                                var context: Context? = sdkManager?.readerManager?.applicationContext
                                                if (NetworkUtils.isConnected(
                                                        context,
                                                    )
                                                ) {
                                                    context = null
                                                    val wifiSdkManager = SdkManagerInstance.getInstance()
                                                    if (wifiSdkManager == null || wifiSdkManager.shouldDownloadOnWifiOnly()) {
                                                        val contextSdkManager = SdkManagerInstance.getInstance()
                                                        if (contextSdkManager != null) {
                                                            context =
                                                                contextSdkManager.readerManager?.applicationContext
                                                        }
                                                        if (!NetworkUtils.isConnectedWifi(
                                                                context,
                                                            )
                                                        ) {
                                                            mShouldLoad = false
                                                            this@PublishedEditionsWithToolbarFragment.showErrorMessage(
                                                                getString(R.string.error_opening_titleWifiOnly),
                                                                getString(R.string.error_opening_wifiOnly),
                                                            )
                                                        }
                                                    }
                                                    if (mShouldLoad) {
                                                        // Before downloading, the reader is hidden and a new
                                                        // loading screen is given the edition to fetch and
                                                        // the current edition. Both nav bars are hidden, in
                                                        // overlay mode when configSettings is null or
                                                        // navbarOverlayMode is true. Then the loading screen
                                                        // is shown and the download started.
                                                        toggleReaderVisibility(View.GONE)

                                                        mLoadingScreen = PublishedEditionLoadingScreen()
                                                        mLoadingScreen!!.mPublishedEdition = finalToLoad
                                                        mLoadingScreen!!.mEdition = mCurrentEdition
                                                        hideNavBar(
                                                            configSettings == null || configSettings.navbarOverlayMode,
                                                        )
                                                        hideFooterNavBar(
                                                            configSettings == null || configSettings.navbarOverlayMode,
                                                        )

                                                        showLoadingScreen()
                                                        downloadPublishedEdition(finalToLoad)
                                                    }
                                                } else {
                                                    this@PublishedEditionsWithToolbarFragment.showErrorMessage(
                                                        getString(R.string.error_opening_titleOffline),
                                                        getString(R.string.error_opening_offline),
                                                    )
                                                }
                                            }
                                        } catch (e: Throwable) {
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    javaClass.getSimpleName(),
                                                    e,
                                                ),
                                            )
                                        }
                                    }

                                    // A content-manager failure is only reported; no loading
                                    // screen or message appears.
                                    override fun failed(ex: ContentException?) {
                                        ReaderManager.reportError(ex)
                                    }
                                },
                            )
                        }
                    }
                }
                // Resetting the request fields makes later calls fall back to the open edition.
                mRequestedEditionGuid = null
                mRequestedPnum =
                    -1
                mRequestedArticleGuid = null
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * After the base class handles the load, the toolbar is rebuilt and the loading screen
     * removed. Both steps are submitted to the UI thread through PSThreadManager.
     */
    override fun onContentLoaded() {
        super.onContentLoaded()
        try {
            PSThreadManager
                .getInstance()
                .submitOnUiThread(
                    Runnable {
                        // Setup the Toolbar
                        setupToolbar()
                        // Called whether or not a loading screen is showing; it clears the flag
                        // and removes mLoadingScreen whenever one exists.
                        removeLoadingScreen()
                    },
                )
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * Turns off the close option in the editions browser and reads the flag that lets download
     * progress show while the footer items are hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shouldShowCloseOnEditionsBrowser = false
        shouldIgnoreItemContainerVisibility =
            getResources().getBoolean(R.bool.flags_ui_shouldIgnoreItemContainerVisibility)
    }

    /**
     * The flag is cleared before the transaction, so it is false even if the removal throws.
     * commit() schedules the removal rather than running it at once.
     */
    protected open fun removeLoadingScreen() {
        try {
            mLoadingScreenVisible = false
            if (mLoadingScreen != null) {
                val manager = childFragmentManager

                // Remove our Loading screen
                manager.beginTransaction().remove(mLoadingScreen as Fragment).commit()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * hideFooterOnSetup is set before super.setupFooter() so that call sees the new value; the
     * footer bar is then shown explicitly.
     */
    override fun setupFooter() {
        hideFooterOnSetup = false
        super.setupFooter()

        showFooterNavBar()
    }

    /**
     * Acts only on PublishedEdition requests; other types are ignored without calling super. The
     * same edition already open, without skipEditionCheck, is handed to super. Any other request
     * is either completed from storage, when isEditionDownloaded returns an edition, or downloaded
     * behind the loading screen after the network checks.
     */
    override fun shouldLoadEdition(
        toLoad: IBrowsable?,
        pullout: TemplatePullout?,
        subPageNum: Int,
        skipEditionCheck: Boolean,
    ) {
        try {
            if (toLoad is PublishedEdition) {
                if (pullout != null) {
                    // The pullout's section id becomes the post-load target, which completeLoading
                    // ranks above page and article targets.
                    mPostLoadPageSectionId = pullout.getSectionid()
                }

                // Toolbars are reset on the UI handler for every published-edition request,
                // whichever branch follows.
                mUiHandler.post(
                    Runnable { resetToolbars() },
                )

                // If we are asking for the same edition, and have already opened it, then
                // just go to the right template, and remove any existing overlays
                if (mCurrentEdition != null &&
                    toLoad.id == mCurrentEdition?.id &&
                    !skipEditionCheck
                ) {
                    super.shouldLoadEdition(toLoad, pullout, subPageNum, skipEditionCheck)
                } else {
                    // Remove any download in progress if we are selecting a different edition
                    val cs = SdkManagerInstance.getInstance()
                    if (cs != null) {
                        val model = cs.publishedEditionsManager
                        if (model != null) {
                            val report = model.getDownloadsManager()
                            if (report != null) {
                                // Cancels any download for the requested edition before a branch
                                // is chosen.
                                report.cancelDownload(toLoad, false)
                            }
                        }
                    }

                    val downloadedSdkManager = SdkManagerInstance.getInstance()
                    // isEditionDownloaded returns the stored edition or null. With
                    // skipEditionCheck set, even a stored edition takes the download branch.
                    val edition =
                        downloadedSdkManager?.publishedEditionsManager?.isEditionDownloaded(toLoad.editionGUID)
                    if (edition != null && !skipEditionCheck) {
                        mCurrentEdition = edition
                        // Complete loading in this instance
                        completeLoading()
                    } else {
                        // Otherwise we need to refresh the account, to download this edition
                        // So show the Loading screen and start downloading
                        var shouldLoad = true
                        var context: Context? = null
                        val csm = SdkManagerInstance.getInstance()
                        if (csm != null) {
                            context = csm.readerManager?.applicationContext
                        }
                        // Same rule as in loadContent. Not connected shows the offline error.
                        // Connected, with Wi-Fi required or no SDK manager, but not on Wi-Fi,
                        // shows the Wi-Fi-only error. Anything else proceeds.
                        if (NetworkUtils.isConnected(context)) {
                            context = null
                            val wifiCsm = SdkManagerInstance.getInstance()
                            if (wifiCsm == null || wifiCsm.shouldDownloadOnWifiOnly()) {
                                val contextCsm = SdkManagerInstance.getInstance()
                                if (contextCsm != null) {
                                    context = contextCsm.readerManager?.applicationContext
                                }
                                if (!NetworkUtils.isConnectedWifi(context)) {
                                    shouldLoad = false
                                    showErrorMessage(
                                        getString(R.string.error_opening_titleWifiOnly),
                                        getString(R.string.error_opening_wifiOnly),
                                    )
                                }
                            }
                            if (shouldLoad) {
                                // The existing reader is removed and the back-stack entries up to
                                // arg_reader_fragment are popped. mReaderFragment is then nulled,
                                // and while it stays null, completeLoading applies no post-load
                                // targets.
                                if (mReaderFragment != null) {
                                    val targetFragment = mReaderFragment as? Fragment
                                    if (targetFragment != null) {
                                        // Destroy it now
                                        val manager = getChildFragmentManager()
                                        manager.beginTransaction().remove(targetFragment).commit()
                                        manager.popBackStack(
                                            "arg_reader_fragment",
                                            FragmentManager.POP_BACK_STACK_INCLUSIVE,
                                        ) // Remove fragments we may have added in this stack
                                    }
                                }
                                mReaderFragment = null

                                hideNavBar(
                                    configSettings == null || configSettings.navbarOverlayMode,
                                )
                                hideFooterNavBar(
                                    configSettings == null || configSettings.navbarOverlayMode,
                                )

                                toggleReaderVisibility(View.GONE)

                                // The loading screen receives the edition to download, the pullout
                                // and the edition being left.
                                mLoadingScreen = PublishedEditionLoadingScreen()
                                mLoadingScreen!!.mPublishedEdition = toLoad
                                mLoadingScreen!!.mPullout = pullout
                                mLoadingScreen!!.mEdition = mCurrentEdition

                                showLoadingScreen()
                                downloadPublishedEdition(toLoad)
                            }
                        } else {
                            showErrorMessage(
                                getString(R.string.error_opening_titleOffline),
                                getString(R.string.error_opening_offline),
                            )
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * Marks the loading screen visible, puts it in the reader_fragment_inlayTarget container in
     * place of what is there, and broadcasts a SHOWN_VIEW action naming the loading screen's
     * class. When mLoadingScreen is null, nothing is shown or broadcast, but the flag is still
     * set.
     */
    protected open fun showLoadingScreen() {
        try {
            mLoadingScreenVisible = true
            if (mLoadingScreen != null) {
                val manager = childFragmentManager

                // Add our Loading screen
                manager
                    .beginTransaction()
                    .replace(R.id.reader_fragment_inlayTarget, mLoadingScreen as Fragment)
                    .commit()

                // Broadcast Action as shown
                val action = Action(Action.ActionName.SHOWN_VIEW, javaClass.getSimpleName())
                // Default params are added before notify so that listeners receive them. Each step
                // is skipped if any manager in its chain is null.
                action.addParam(
                    Action.ActionParam.CUSTOM_VIEW,
                    mLoadingScreen!!.javaClass.getSimpleName(),
                )
                val sm = SdkManagerInstance.getInstance()
                if (sm != null) {
                    val readerManager = sm.readerManager
                    if (readerManager != null) {
                        val actionManager = readerManager.actionManager
                        if (actionManager != null) {
                            actionManager.addDefaultParams(action)
                        }
                    }
                }
                val sm1 = SdkManagerInstance.getInstance()
                if (sm1 != null) {
                    val readerManager = sm1.readerManager
                    if (readerManager != null) {
                        val actionManager = readerManager.actionManager
                        if (actionManager != null) {
                            actionManager.notify(action)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * While the loading screen is visible, requests to show the nav bar are ignored.
     */
    override fun showNavBar() {
        if (!mLoadingScreenVisible) {
            super.showNavBar()
        }
    }

    /**
     * The visibility change is posted to the view, so callers need not be on the UI thread; the
     * comparison with the current visibility is made at call time. A null mRootView throws, and
     * that is reported.
     */
    protected open fun toggleReaderVisibility(visibility: Int) {
        try {
            val layout = mRootView!!.findViewById<View>(readerFragmentTarget)
            if (layout.visibility != visibility) {
                layout.post(
                    Runnable { layout.visibility = visibility },
                )
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }

    /**
     * downloaded and downloadSize receive stage counts from the download listener. Nothing changes
     * unless the event's edition GUID equals the current edition's.
     */
    protected open fun updateToolbarProgress(
        editionGuid: String,
        downloaded: Int,
        downloadSize: Int,
    ) {
        try {
            if (mCurrentEdition != null && mCurrentEdition?.editionGuid == editionGuid) {
                val footer = mFooterNavBar
                val navBar =
                    if (footer is TemplateNavigationBar) footer else null
                val progressBar = if (navBar != null) navBar.progressBar else null
                if (progressBar != null) {
                    progressBar.post(
                        Runnable {
                            try {
                                // Max is set before progress because ProgressBar clamps progress
                                // to its max. With an old max of 3 and a new max of 10, setting
                                // progress 7 first would leave 3.
                                progressBar.setMax(downloadSize)
                                progressBar.setProgress(downloaded)
                                // The bar is made visible only while no loading screen is shown
                                // and either the footer items are visible or the override flag is
                                // set.
                                if (!mLoadingScreenVisible &&
                                    (navBar!!.itemsContainer.visibility == View.VISIBLE || shouldIgnoreItemContainerVisibility) && progressBar.visibility != View.VISIBLE
                                ) {
                                    progressBar.visibility = View.VISIBLE
                                }
                                val sdkManager = SdkManagerInstance.getInstance()
                                val configModel =
                                    if (sdkManager != null) sdkManager.configModel else null
                                val app = if (configModel != null) configModel.app else null
                                val theme = if (app != null) app.theme else null
                                val brandColor = if (theme != null) theme.brandColor else null
                                // Tints the bar with the brand colour from the app theme. A
                                // conversion result of 0 skips the tint and leaves the drawable as
                                // it was.
                                if (brandColor != null && !TextUtils.isEmpty(brandColor)) {
                                    val tintColour = ColourUtils.convertRgbToColour(brandColor)
                                    if (tintColour != 0) {
                                        progressBar.progressDrawable
                                            .setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP)
                                    }
                                }
                            } catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(
                                        ContentException.Reason.EXCEPTION,
                                        javaClass.getSimpleName(),
                                        e,
                                    ),
                                )
                            }
                        },
                    )
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.getSimpleName(),
                    e,
                ),
            )
        }
    }
}
