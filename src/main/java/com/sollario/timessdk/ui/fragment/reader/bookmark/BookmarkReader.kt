/*
 * Shows the user's bookmarked template pages in a swipeable pager and reacts to reader actions
 * while they are on screen. On the first setup call it registers an action listener with the SDK
 * action manager, hooks pager selection and asks the bookmark manager for every bookmarked
 * template page. The delivered list becomes mPages, which loadContent hands to a fresh adapter on
 * the UI thread before choosing the starting page. mPages and mCurrentPage are the shared state:
 * page selection, bookmark removal, outgoing action params and sharing all read or rewrite them.
 * The listener is enabled in onResume, disabled in onPause and removed in onDestroy, which also
 * broadcasts a dismissal action.
 */
package com.sollario.timessdk.ui.fragment.reader.bookmark

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.transition.TransitionInflater
import androidx.viewpager.widget.ViewPager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.activity.gallery.ImageGalleryActivity
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.action.ReaderActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.MediaObject
import com.sollario.reader_sdk.component.`object`.content.PageGroups
import com.sollario.reader_sdk.component.`object`.content.gallery.ImageGallery
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.parser.content.ImageGalleryParser
import com.sollario.reader_sdk.component.reader.PSReaderPager
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.widget.video.SimpleMediaPlayer
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.adapter.pages.SdkPublishedTemplatesPagesAdapter
import com.sollario.timessdk.ui.adapter.pages.SdkTemplatesPagesAdapter
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePageFragment
import com.sollario.timessdk.ui.fragment.reader.content.TemplatePdfPage
import com.sollario.timessdk.util.ContentManipUtils
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.NetworkUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min
import org.json.JSONObject

/**
 * Open so subclasses can replace the adapter, the loading steps and the action handling. Most
 * methods wrap their work in a catch of Throwable that reports through ReaderManager.reportError,
 * so a failure ends that step quietly instead of propagating to the host.
 */
open class BookmarkReader : BaseFragment() {

    /**
     * Rebuilt on every loadContent call, so any reference to it goes stale after a reload;
     * sharePageAction asks it for the fragment at the pager's current position.
     */
    protected var mAdapter: SdkTemplatesPagesAdapter? = null
    /**
     * Created once in setupComponents. Its two overrides only forward to actionHandler and
     * addParamsToAction, so subclasses change behaviour by overriding those rather than this
     * field.
     */
    protected var mActionListener: IActionListener? = null
    /**
     * Found in setupViews; the page-change listener in setupComponents is attached only if this is
     * already set by then, otherwise the safe call skips it and selection never updates
     * mCurrentPage.
     */
    protected var mPager: PSReaderPager? = null
    /**
     * The page now shown. Set by onPageSelected, by loadContent's starting selection and by
     * bookmark removal; read when building action params, page-change events and share links.
     */
    protected var mCurrentPage: TemplatePage? = null
    /**
     * Indexed the same as pager positions because the adapter is built straight from it. Bookmark
     * removal mutates it in place and then reloads, so the list handed over by the bookmark
     * manager must be mutable.
     */
    protected var mPages: MutableList<BaseReaderPage>? = null
    /**
     * Id of the page to select on the next loadContent, matched against each page's id. Starts
     * from the "currentpageid" argument and is refreshed from the current page in onPause so a
     * reload lands back on it.
     */
    protected var mSelectedBookmarkId: String? = null
    /**
     * Non-null only while a lightbox video player is attached; canGoBack reports true in that
     * state and goBack or onDestroy detach it.
     */
    protected var mVideoPlayerView: View? = null
    protected var mProgressBar: ProgressBar? = null
    /**
     * When true, a bookmark-removal action drops the page from the open reader and reloads; when
     * false the page stays visible even though its bookmarked flag is cleared in
     * addParamsToAction.
     */
    protected var removeBookmarkedWhileReading: Boolean = true

    /**
     * Passed to every adapter built here; sharing also reads the edition and short code from it,
     * falling back to a null edition and an empty short code when it is null.
     */
    var mDelegate: IContentDelegate? = null

    /**
     * A missing bundle or key leaves mSelectedBookmarkId null, and loadContent then opens on the
     * first page.
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)

        try {
            if (args != null) {
                //Always need a pageId
                mSelectedBookmarkId = args.getString("currentpageid", null)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    override fun setupComponents() {
        super.setupComponents()

        try {
            // Guard so the listener registration, the pager hook and the database load happen only
            // on the first call, even if setupComponents runs again for the same fragment
            // instance.
            if (mIsFirstLoad) {
                mIsFirstLoad = false

                // Anonymous listener whose callbacks delegate to overridable methods, keeping the
                // registered object fixed while behaviour can vary by subclass.
                mActionListener = object : ReaderActionListener() {
                    override fun handleAction(action: Action?): Boolean {
                        return actionHandler(action)
                    }

                    override fun addParams(action: Action?) {
                        addParamsToAction(action)
                    }
                }

                // Registered here but only enabled in onResume, so actions arriving before the
                // fragment resumes are not handled by this listener.
                SdkManagerInstance.instance?.readerManager?.actionManager?.addObserver(mActionListener)

                // Selection events drive mCurrentPage; the first page may need a manual update in
                // loadContent because selecting an already-current index does not raise
                // onPageSelected.
                mPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    // The position indexes mPages directly. If the entry is not a TemplatePage the
                    // cast throws, the error is reported and notifyPageChange is skipped, so
                    // mCurrentPage keeps its previous value.
                    override fun onPageSelected(position: Int) {
                        try {
                            //Update current page
                            mCurrentPage = mPages?.get(position) as TemplatePage?
                            notifyPageChange(position)
                        } catch (ex: Throwable) {
                            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
                        }
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })

                //We will load content from the DB here, as it is the "saved" edition/page/articles etc
                loadContentFromDb()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Hook run at the end of loadContent after the adapter is attached and the starting page
     * chosen; does nothing here.
     */
    protected open fun loadedContent() {

    }

    /**
     * Binds the pager and spinner; it must run before setupComponents for the page listener to
     * attach and before loadContentFromDb for the spinner to show.
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)

        if (root != null) {
            try {
                mPager = root.findViewById(R.id.readerPager)
                mProgressBar = root.findViewById(R.id.progress_bar)
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
    }

    /**
     * A host back press should check this first so that back closes a lightbox video before
     * leaving the bookmarks screen.
     */
    open fun canGoBack(): Boolean {
        return mVideoPlayerView != null
    }

    /**
     * Undoes a fullscreen video: the player leaves its current parent and returns to the ViewGroup
     * stored under tag_metaItem, if any, with fullscreen turned off. Clearing the tag and the
     * field afterwards makes canGoBack false again.
     */
    open fun goBack() {
        try {
            //Close and destroy any video player which may be "open"
            if (mVideoPlayerView != null) {
                val parent = mVideoPlayerView?.parent as? ViewGroup
                parent?.removeView(mVideoPlayerView!!)

                // Whatever was stored under tag_metaItem is treated as the original container;
                // anything that is not a ViewGroup means the player is only removed, not re-added.
                val originalParent = mVideoPlayerView?.getTag(R.id.tag_metaItem)

                (originalParent as? ViewGroup)?.addView(mVideoPlayerView!!)

                if (mVideoPlayerView is SimpleMediaPlayer) {
                    (mVideoPlayerView as? SimpleMediaPlayer)?.mediaControls?.setFullscreenStatus(false)
                }

                mVideoPlayerView?.setTag(R.id.tag_metaItem, null)
                mVideoPlayerView = null
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }


    /**
     * Asks the bookmark manager for bookmarked pages of type "template". The spinner is shown
     * first and hidden by loadContent or by the failure callback; loadContent moves its adapter
     * work onto the UI thread itself, so delivery may come from any thread.
     */
    protected open fun loadContentFromDb() {
        try {
            showLoading()

            //We will load content from the DB here, as it is the "saved" edition/page/articles etc
            val contentOptions = ContentOptions().apply {
                pageType = "template"
                bookmarked = true
            }

            ReaderManagerInstance.getInstance().bookmarkManager?.getAllBookmarks(contentOptions, object : IContentListListener<List<BaseReaderPage>> {
                override fun deliverContent(content: List<BaseReaderPage>?) {
                    try {
                        // Null content leaves mPages null, in which case loadContent only hides
                        // the spinner and shows no pages.
                        mPages = content as MutableList<BaseReaderPage>?
                        loadContent()
                    } catch (ex: Throwable) {
                        ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
                    }
                }

                // On failure the spinner is hidden and mPages keeps whatever it held, so an
                // earlier list stays on screen.
                override fun failed(ex: ContentException?) {
                    ReaderManager.reportError(ex)
                    hideLoading()
                }
            })
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Builds a new adapter from mPages and picks the start page. Example with page ids [a, b, c]:
     * selected b gives index 1, the pager moves there and onPageSelected sets mCurrentPage and
     * notifies; selected a gives index 0, which the pager is already on, so the update is done by
     * hand; an unknown or null id falls back to page 0.
     */
    protected open fun loadContent() {

        PSThreadManager.getInstance().submitOnUiThread(Runnable {
            try {
                hideLoading()

                if (mPages != null) {
                    // A fresh adapter is created on each call, which is how bookmark removal shows
                    // the shortened list.
                    mAdapter = getPagesAdapter()

                    //Add the pageets
                    mAdapter?.setContents(PageGroups(mPages!!))

                    //Pager
                    mPager?.adapter = mAdapter

                    //Select the current page
                    if (mSelectedBookmarkId != null && !mPages.isNullOrEmpty()) {
                        @Suppress("USELESS_CAST")
                        val selected = mPages?.firstOrNull { it.id == mSelectedBookmarkId }
                        // indexOf of the matched element equals its position; no match gives -1,
                        // which takes the fallback branch to the first page.
                        val index = selected?.let { mPages?.indexOf(it) } ?: -1
                        if (index != -1) {
                            //Found the current page, set the appropriate item
                            mPager?.currentItem = index

                            // Index 0 is the pager's position after a new adapter is attached, so
                            // no selection callback follows and the page and notification must be
                            // set here.
                            if (index == 0) {
                                //Callback onPageSelected wont be fired in this case, so we need to manually update here
                                //Otherwise, onPageSelected will be called automatically
                                mCurrentPage = mPages?.get(0) as? TemplatePage

                                //On page selected
                                notifyPageChange(0)
                            }
                        } else {
                            //Default to first item
                            mCurrentPage = mPages?.get(0) as? TemplatePage
                            //On page selected
                            notifyPageChange(0)
                        }
                    } else {
                        // No remembered id, or an empty list, so the first entry is taken as
                        // current and announced as position 0.
                        mCurrentPage = mPages?.get(0) as? TemplatePage
                        //On page selected
                        notifyPageChange(0)
                    }
                    // Called only after the pager is populated and a page announced; it is not
                    // reached when mPages is null or an earlier step threw.
                    loadedContent()
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        })
    }

    fun getCurrentPage(): TemplatePage? {
        return mCurrentPage
    }


    override fun getLayout(): Int {
        return R.layout.fragment_template_bookmark
    }

    /**
     * Default adapter for published templates; the return type is narrower than mAdapter's, so
     * overrides may return any subtype of it.
     */
    protected open fun getPagesAdapter(): SdkPublishedTemplatesPagesAdapter {
        return SdkPublishedTemplatesPagesAdapter(childFragmentManager, mDelegate)
    }


    /**
     * Reacts to actions from the action manager. OPEN_URI, OPEN_EMAIL and OPEN_VIDEO return true
     * once matched, even if their params are missing; the bookmark-removal and gallery branches
     * and every other action fall through to return false.
     */
    protected open fun actionHandler(action: Action?): Boolean {
        if (action != null) {
            try {
                when (action.name) {
                    // Opens the URI with ACTION_VIEW, adding the MIME type only when it is
                    // supplied as a String; an empty or non-String URI does nothing but still
                    // counts as handled.
                    ActionName.OPEN_URI -> {
                        action.params?.let { params ->
                            (params[ActionParam.URI] as? String)?.let { href ->
                                if (!TextUtils.isEmpty(href)) {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    if (params[ActionParam.MIME_TYPE] is String) {
                                        val mimeType = params[ActionParam.MIME_TYPE] as String
                                        intent.setDataAndType(Uri.parse(href), mimeType)
                                    } else {
                                        intent.data = Uri.parse(href)
                                    }
                                    startActivity(intent)
                                }
                            }
                        }

                        return true
                    }

                    // Removal matches by pageId. Nothing happens when removeBookmarkedWhileReading
                    // is false, params are null or no page has that id.
                    ActionName.BOOKMARK_REMOVED, ActionName.REMOVE_BOOKMARK -> {

                        action.params?.let { params ->
                            val pageGuid = params[ActionParam.PAGE_GUID] as? String

                            if (removeBookmarkedWhileReading) {
                                //Locate the page to be "removed" from the reader
                                //If last item, simply finish the activity..
                                //We aim to treat this the same as the DrilldownReader as close as possible
                                mPages?.let { pages ->
                                    pages.firstOrNull { it.pageId == pageGuid }?.let { matchingPage ->
                                        val index = pages.indexOf(matchingPage)
                                        // indexOf on the element just found cannot be -1 here, so
                                        // the page is always removed once matched.
                                        if (index >= 0) {
                                            pages.removeAt(index)
                                        }
                                        // If pages remain the adapter is rebuilt through
                                        // loadContent; if the last bookmark was removed the
                                        // activity's back press is invoked to leave the empty
                                        // reader.
                                        if (pages.isNotEmpty()) {
                                            //Still more in list, update adapter, with next available position or N - 1
                                            //If the item being removed is "current"
                                            //Need to treat it as follows:

                                            //Removing the current page, if possible, move to next page
                                            if (matchingPage.id == mCurrentPage?.id) {
                                                // Keeps the same index when possible, otherwise
                                                // steps back one. Removing b from [a, b, c] leaves
                                                // [a, c] and index min(1, 1) = 1 selects c; removing
                                                // c at index 2 leaves [a, b] and min(2, 1) = 1
                                                // selects b. If another page was removed, the
                                                // selection id is left as it was.
                                                val newIndex = max(min(index, pages.size - 1), 0)
                                                mCurrentPage = mPages?.get(newIndex) as TemplatePage?
                                                mSelectedBookmarkId = mCurrentPage?.pageId
                                            }

                                            //Load the content to adapter again
                                            loadContent()
                                        } else {
                                            //List is empty, simply dismiss the activity
                                            activity?.onBackPressed()
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Hands the address, optional title and optional body to the sharing manager;
                    // a missing or empty address sends nothing.
                    ActionName.OPEN_EMAIL -> {
                        action.params?.let {
                            (it[ActionParam.EMAIL] as? String)?.let { email ->
                                val title = it[ActionParam.TITLE] as? String?
                                val content = it[ActionParam.CONTENT] as? String?

                                if (!TextUtils.isEmpty(email)) {
                                    ReaderManagerInstance.getInstance().sharingManager.email(activity, email, title, content)
                                }
                            }
                        }

                        return true
                    }

                    // Vimeo media strips the http, https and tel prefixes from the target and
                    // substitutes the rest for {{{ID}}} in the urls_vimeo string, then opens the
                    // result with ACTION_VIEW. Other types matching "VIDEO" are embedded as a
                    // lightbox player; any other media type does nothing.
                    ActionName.OPEN_VIDEO -> {
                        action.params?.let { params ->
                            (params[ActionParam.MEDIA_OBJECT] as? MediaObject)?.let { mediaObject ->
                                //Open the video..
                                if ("vimeo".equals(mediaObject.mediaType, true)) {
                                    //Media object is encapsulated by this message
                                    var uri = mediaObject.target.replace("http://", "")
                                            .replace("tel://", "")
                                            .replace("https://", "")
                                    if (!TextUtils.isEmpty(uri)) {
                                        val vimeoLink = getString(R.string.urls_vimeo).replace("{{{ID}}}", uri)
                                        uri = vimeoLink
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        if (params[ActionParam.MIME_TYPE] is String) {
                                            val mimeType = params[ActionParam.MIME_TYPE] as String
                                            intent.setDataAndType(Uri.parse(uri), mimeType)
                                        } else {
                                            intent.data = Uri.parse(uri)
                                        }
                                        startActivity(intent)
                                    }
                                } else if ("VIDEO".equals(mediaObject.mediaType, true)) {
                                    // When the embedding manager supplies a player it is added on
                                    // top of the root view and tracked in mVideoPlayerView; if no
                                    // embed is available the raw target is opened with ACTION_VIEW
                                    // instead.
                                    if (ReaderManagerInstance.getInstance() != null && ReaderManagerInstance.getInstance().embeddingManager != null) {
                                        mVideoPlayerView = ReaderManagerInstance.getInstance().embeddingManager.getLightboxVideoPlayerEmbed(context, mediaObject)
                                        if (mVideoPlayerView != null) {
                                            (mRootView as? ViewGroup)?.addView(mVideoPlayerView!!)
                                        } else {
                                            val target = mediaObject.target
                                            if (!TextUtils.isEmpty(target)) {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
                                            }
                                        }
                                    } else {
                                        val target = mediaObject.target
                                        if (!TextUtils.isEmpty(target)) {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(target)))
                                        }
                                    }
                                }
                            }
                        }

                        return true
                    }

                    // Fetches the feed at the media target, parses it as an image gallery and
                    // opens ImageGalleryActivity with the same URL only when the gallery holds at
                    // least one image. The response is used only if usable() returns true, and the
                    // activity must still be attached.
                    ActionName.OPEN_GALLERY -> {
                        if (action.params != null) {
                            action.getParam(ActionParam.MEDIA_OBJECT)?.let { mediaObject ->

                                if (mediaObject is MediaObject) {
                                    val galleryUrl = mediaObject.target
                                    ReaderManagerInstance.getInstance().contentManager.getFeed(galleryUrl, object : IContentManager.IContentListener<Feed> {
                                        override fun deliverContent(content: Feed) {
                                            try {
                                                if (usable()) {
                                                    // The feed body must be JSON; a parse failure throws
                                                    // and is reported, so no gallery opens.
                                                    val json = JSONObject(content.content)
                                                    val imageGallery = ReaderManagerInstance.getInstance().parserManager.parse(
                                                            ImageGalleryParser(), json, null) as ImageGallery?

                                                    if (imageGallery != null && imageGallery.gallerySize > 0) {
                                                        //Got here, we can open the gallery activity
                                                        activity?.let {
                                                            val intent = Intent(it, ImageGalleryActivity::class.java).apply {
                                                                putExtra("arg_url", galleryUrl)
                                                                putExtra("arg_manual_load", true)
                                                            }
                                                            it.startActivity(intent)
                                                        }
                                                    }
                                                }
                                            } catch (ex: Throwable) {
                                                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
                                            }
                                        }

                                        override fun failed(ex: ContentException?) {
                                            ReaderManager.reportError(ex)
                                        }
                                    })
                                }

                            }
                        }
                    }else -> {
                        //NA
                    }
                }
            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
        //Default behavior
        return false
    }

    /**
     * Fills outgoing actions with edition, bookmark state and page number taken from the current
     * page. For removal actions these come instead from the page matching PAGE_GUID, which is also
     * flagged as not bookmarked in mPages, so the event describes the removed page.
     */
    protected open fun addParamsToAction(action: Action?) {
        if (action != null) {
            try {
                var currentEdition = mCurrentPage?.editionGuid
                var bookmarked = mCurrentPage?.isBookmarked

                var pageNum = mCurrentPage?.pageNum


                when (action.name) {
                    ActionName.BOOKMARK_REMOVED, ActionName.REMOVE_BOOKMARK -> {
                        action.params?.let { params ->
                            val pageGuid = params[ActionParam.PAGE_GUID] as? String

                            // A failure here is only printed, so the params still get added from
                            // whatever values were gathered before it.
                            try {
                                //Update page
                                mPages?.let { pages ->
                                    if (!pageGuid.isNullOrEmpty()) {
                                        pages.firstOrNull { it.pageId == pageGuid }?.let { matchingPage ->
                                            var index = pages.indexOf(matchingPage)
                                            if (index >= 0) {
                                                pages[index].setIsBookmarked(false)
                                            }
                                            currentEdition = matchingPage.editionGuid
                                            bookmarked = false
                                            pageNum = matchingPage.pageNum
                                        }
                                    }
                                }
                            } catch (ex: Throwable) {
                                ex.printStackTrace()
                            }
                        }
                    }
                    else -> {

                    }
                }

                action.addParam(ActionParam.EDITION_GUID, currentEdition)
                // Only a bookmarked value of true maps to ACTIVE; false and null both give
                // DEFAULT, while IS_BOOKMARKED itself carries the raw value, null included.
                action.addParam(ActionParam.IS_BOOKMARKED_STATE, if (bookmarked == true) PSConfigItemState.ITEM_STATE.ACTIVE else PSConfigItemState.ITEM_STATE.DEFAULT)
                action.addParam(ActionParam.IS_BOOKMARKED, bookmarked)
                action.addParam(ActionParam.PAGE_NUM, pageNum)


                // For a "clickedImage" custom view, PAGE_GUID is set to the current page's first
                // article guid, replacing any page guid already on the action.
                if (action.params != null && action.params!!.containsKey(ActionParam.CUSTOM_VIEW)) {
                    (action.params!![ActionParam.CUSTOM_VIEW] as? String)?.let {
                        if (!TextUtils.isEmpty(it) && "clickedImage".equals(it)) {
                            action.addParam(ActionParam.PAGE_GUID, mCurrentPage?.articles?.get(0)?.articleGuid)
                        }
                    }
                }

            } catch (ex: Throwable) {
                ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
            }
        }
    }

    /**
     * Broadcasts PAGE_CHANGED with the same params other actions get, plus publication guid and
     * name when known, the first article's guid as BOOKMARK when the page has articles, and the
     * pager index.
     */
    protected open fun notifyPageChange(index: Int) {
        try {
            //Set title
            val action = Action(ActionName.PAGE_CHANGED, this::class.java.simpleName).apply {
                addParamsToAction(this)

                //Add publication
                mCurrentPage?.pubGuid?.let {
                    addParam(ActionParam.PUBLICATION_GUID, it)
                    addParam(ActionParam.PUBLICATION_NAME, SdkManagerInstance.instance?.readerManager?.getPublicationNameFromGuid(it))
                }
                //Add the article
                if (!mCurrentPage?.articles.isNullOrEmpty()) {
                    addParam(ActionParam.BOOKMARK, mCurrentPage?.articles?.get(0)?.articleGuid)
                }

                addParam(ActionParam.PAGE_INDEX, index)
            }
            SdkManagerInstance.instance?.readerManager?.actionManager?.notify(action)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // The slide_in transition is set in onCreate so it is in place before the fragment is
            // shown.
            val inflater = TransitionInflater.from(requireContext())
            enterTransition = inflater.inflateTransition(R.transition.slide_in)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    override fun onResume() {
        super.onResume()

        try {
            // Pairs with disableObserver in onPause so actions are handled only while this
            // fragment is resumed.
            SdkManagerInstance.instance?.readerManager?.actionManager?.enableObserver(mActionListener)
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Sends a custom "bookmarksDismissed" action before removing the observer, then destroys and
     * detaches any open video player. super.onDestroy sits outside the try so it still runs if a
     * step fails.
     */
    override fun onDestroy() {
        try {
            //client close action
            Action(ActionName.CUSTOM_ACTION, this::class.java.simpleName).apply {
                addParam(ActionParam.CUSTOM_ACTION_NAME, "bookmarksDismissed")
                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(this)
            }

            SdkManagerInstance.instance?.readerManager?.actionManager?.removeObserver(mActionListener)
            if (mVideoPlayerView != null) {
                if (mVideoPlayerView is SimpleMediaPlayer) {
                    (mVideoPlayerView as? SimpleMediaPlayer)?.onDestroy()
                }
                (mRootView as? ViewGroup)?.removeView(mVideoPlayerView)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Remembers the visible page so a later loadContent reselects it; keeps the previous
            // id when no page is current.
            mSelectedBookmarkId = mCurrentPage?.id ?: mSelectedBookmarkId

            SdkManagerInstance.instance?.readerManager?.actionManager?.disableObserver(mActionListener)

            // Pauses a playing SimpleMediaPlayer so audio stops when the fragment is no longer in
            // front.
            if (mVideoPlayerView is SimpleMediaPlayer) {
                val videoPlayer = mVideoPlayerView as SimpleMediaPlayer
                videoPlayer.mediaPlayer!!.pause()
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Copies a cached page or article image into the cache directory for sharing. Returns null
     * when the thumbnail flag disables it, the image is null or empty, the edition is not found,
     * or any step throws.
     */
    protected open fun getShareableImage(editionGuid: String?, outputName: String?, image: String?): Uri? {

        try {
            if (!resources.getBoolean(R.bool.flags_disable_sharePageThumbnail) && image != null && !TextUtils.isEmpty(image)) {
                val edition = SdkManagerInstance.instance?.publishedEditionsManager?.findPublishedEdition(editionGuid
                        ?: "")
                if (edition != null) {
                    // The cache file name is the hash of the image reference, stored in the
                    // edition's persistent directory, so this finds only images already downloaded
                    // for that published edition.
                    val hash = SdkManagerInstance.instance?.readerManager?.cacheManager?.getHashedName(image)
                    val localImagePath = SdkManagerInstance.instance?.readerManager?.pathManager
                            ?.getPersistentDirFor(edition.publicationGUID, edition.editionGUID, edition.publishedGUID)
                    val imageBytes = SdkManagerInstance.instance?.readerManager?.cacheManager?.getCachedBytesFromDisk(localImagePath + hash, false)

                    //Get a sensible extension
                    val extension = ContentManipUtils.getMimeTypeExtension(imageBytes?.get(0))
                    //Create the file
                    val fileName = "${context?.cacheDir}${File.separator}${outputName}$extension"
                    val file = File(fileName)
                    // use closes the stream even when the write throws; the exception is then
                    // reported and null returned.
                    FileOutputStream(file).use { writer ->
                        writer.write(imageBytes)
                        writer.flush()
                    }

                    //noinspection ConstantConditions
                    return Uri.parse("content://${context?.packageName}/${outputName}$extension")
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }

        return null
    }

    //Share action
    fun sharePageAction(action: Action?) {
        // Shares only when the current fragment is a TemplatePageFragment or TemplatePdfPage.
        // Unless flags_reader_allowShareAllPageTypes is set, pages whose originalTemplateName is
        // not "templateArticle" are skipped. Pages with articles share the first article; the rest
        // share the page itself.
        try {
            val fragment = mAdapter?.getExistingFragment(mPager?.currentItem ?: 0)

            if (fragment is TemplatePageFragment || fragment is TemplatePdfPage) {
                //Enable sharing of all pages
                if(!this.resources.getBoolean(R.bool.flags_reader_allowShareAllPageTypes)){
                    //Prevent sharing except for articles (default)
                    if (mCurrentPage?.originalTemplateName != "templateArticle") {
                        return
                    }
                }

                // When low-res images apply to the current edition, checkAsset below is told to
                // prefer the small image.
                val lowResImage = SdkManagerInstance.instance?.shouldUseLowResImages(mCurrentPage?.editionGuid) ?: false
                val edition = mDelegate?.getEdition() as TemplateEdition?

                //Article page template
                val article = mCurrentPage?.getFullArticles()?.firstOrNull()
                // Link choice: a logged-in, connected user gets the article's uniqueId; otherwise
                // its shareLink; otherwise the articleLink template filled with the URL mask,
                // article id (uniqueId, or id when that is empty), page id, edition id and short
                // code.
                if (article != null) {
                    val title = article.headline?.replace("<br />", "")
                    val message = ""
                    var link = if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn && NetworkUtils.isConnected(context)) {
                        article.uniqueId
                    } else {
                        //Page link
                        //Ensure is set, cope in case not
                        if (!TextUtils.isEmpty(article.shareLink)) {
                            article.shareLink
                        } else {
                            val articleId = if (TextUtils.isEmpty(article.uniqueId)) article.id else article.uniqueId
                            getString(R.string.defaults_sharing_articleLink)
                                    .replace("{{{urlMask}}}", SdkManagerInstance.instance?.readerManager?.sharingManager?.urlMask
                                            ?: "")
                                    .replace("{{{articleId}}}", articleId)
                                    .replace("{{{pageId}}}", mCurrentPage?.id ?: "")
                                    .replace("{{{editionId}}}", mCurrentPage?.editionGuid ?: "")
                                    .replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: "")
                        }
                    }

                    val editionId = edition?.editionGuid
                    // The first article image picks the thumbnail, which is then written out under
                    // the article title as its file name.
                    val thumbnail = SdkManagerInstance.instance?.checkAsset(lowResImage, article.images?.get(0)?.image, article.images?.get(0)?.imageSmall, edition?.editionGuid)

                    ReaderManagerInstance.getInstance().sharingManager
                            .share(activity, title, message, link, getShareableImage(editionId, title, thumbnail), mRootView)
                } else {
                    //Page link
                    //Ensure is set, cope in case not
                    val pageNum = mCurrentPage?.displayName
                            ?: (mCurrentPage?.name ?: mCurrentPage?.pageNum)
                    // The title is the page's display name, else its name, else its page number;
                    // the image file is named after the page id.
                    val title = "${pageNum}"
                    val link = getString(R.string.defaults_sharing_pageLink)
                            .replace("{{{urlMask}}}", SdkManagerInstance.instance?.readerManager?.sharingManager?.urlMask
                                    ?: "")
                            .replace("{{{pageId}}}", mCurrentPage?.id ?: "")
                            .replace("{{{editionId}}}", mCurrentPage?.editionGuid ?: "")
                            .replace("{{{shortcode}}}", mDelegate?.getShortCode() ?: "")
                    ReaderManagerInstance.getInstance().sharingManager
                            .share(activity, title, "", link,
                                    getShareableImage(edition?.editionGuid, mCurrentPage?.id, mCurrentPage?.image), mRootView)
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * The hide is posted to the view's queue, so callers on any thread can use it; the visibility
     * check avoids posting when already gone.
     */
    protected open fun hideLoading() {
        try {
            if (mProgressBar != null && mProgressBar!!.visibility != View.GONE) {
                mProgressBar!!.post { mProgressBar?.visibility = View.GONE }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    protected open fun showLoading() {
        try {
            // Same posting pattern as hideLoading, showing the spinner only if it is not already
            // visible.
            if (mProgressBar != null && mProgressBar!!.visibility != View.VISIBLE) {
                mProgressBar!!.post { mProgressBar?.visibility = View.VISIBLE }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Moves the pager to the page whose id matches; a null, empty or unknown id, or no pages,
     * leaves the pager where it is. A real move raises onPageSelected, which updates mCurrentPage
     * and notifies.
     */
    fun goToPage(bookmarkGuid: String?) {
        try {
            if (bookmarkGuid != null && !TextUtils.isEmpty(bookmarkGuid) && mPages != null && mPages!!.isNotEmpty()) {
                val index = mPages!!.indexOfFirst { it.id == bookmarkGuid }

                if (index != -1) {
                    mPager?.currentItem = index
                }
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }
}
