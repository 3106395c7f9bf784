/*
 * Renders a template page into HTML and shows it in a child web view fragment. Page bytes become
 * the HTML template and the articles come from the page or the database. Placeholders are filled
 * with edition, article, image and layout values, and the result reaches createWebViewFragment
 * through a TemplateGenerationListener. The usual path runs loadPageContent, loadWebView,
 * loadArticles, then loadTemplate, which debounces on the handler, runs on a PSThreadManager
 * worker, waits on the container, then renders on a worker. Pages of content type webview skip
 * rendering and pass their URL straight to the web view fragment. The working HTML in
 * mHtmlTemplate, the pending-image counter mImagesLoading and mImageArray are shared state that
 * every rendering pass resets and then rewrites.
 */
package com.sollario.timessdk.ui.fragment.reader.content

import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.sollario.configlib.util.TemplateConsts
import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.content.PSDataHolder
import com.sollario.reader_sdk.component.images.IImageManager
import com.sollario.reader_sdk.component.listener.LoadingCallback
import com.sollario.reader_sdk.component.listener.TemplateGenerationListener
import com.sollario.reader_sdk.component.`object`.content.ByteContent
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.template.TemplateArticle
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH
import com.sollario.reader_sdk.fragment.page.popup.PopupPageFragment
import com.sollario.reader_sdk.util.Consts
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.viewholder.TemplatePageErrorViewHolder
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Open so that subclasses can override the rendering hooks: replaceImageUrl, processImage, the
 * gallery-icon providers, and the section and article renderers. Most steps check isAdded before
 * they touch the fragment. Throwables are caught and sent to ReaderManager.reportError, so a
 * failed step stops quietly and does not crash the reader.
 */
open class TemplatePageFragment : PopupPageFragment() {

    companion object{
        private const val TAG ="TemplatePageFragment"
    }

    /**
     * Set in onCreate. The timing logs print the milliseconds since then at each stage of the
     * load.
     */
    protected var timeStamp = 0L
    /**
     * Used to look up editions, the page index and the current section. It is cleared in
     * onDestroy, so calls through it after destruction do nothing.
     */
    var mDelegate: IContentDelegate? = null
    /**
     * Filled in doPostOnCreate from SdkManagerInstance. While it is null, the safe-call chains on
     * it skip sharing, database loads, action notifications and image downloads without reporting
     * anything.
     */
    protected var mReaderManager: IReaderManager? = null
    /**
     * Assigned in loadWebView once the page is known to be a TemplatePage. Every later stage reads
     * the page from here rather than from the PageGroup.
     */
    protected var mTemplatePage: TemplatePage? = null
    /**
     * Taken from the page's fullArticles or from the database. The renderers index into it by
     * position, and that position becomes the 1-based placeholder number.
     */
    protected var mArticles: List<TemplateArticle>? = null
    /**
     * The working copy of the template. The loadTemplate runnable rebuilds it from the page bytes,
     * so each render starts again from unfilled placeholders. Each later replace step then
     * overwrites it in place.
     */
    protected var mHtmlTemplate: String? = null
    /**
     * Records a web view update that was asked for before a TemplateWebViewFragment existed.
     * createWebViewFragment applies it and clears it.
     */
    protected var shouldUpdateWebView: Boolean = false
    /**
     * Set during renderContents. True sends rendering to renderArticleContents and false to
     * renderSectionContents. The value also goes to the web view fragment as a bundle argument.
     */
    protected var isMultiColumn = false
    protected var bylineImageTemplate = false
    /**
     * Set true in loadPageContent for webview pages and recomputed in renderContents from the
     * template. It chooses which headline variant is used and which CSS block is injected, and it
     * is passed to the web view fragment.
     */
    protected var isScrolling = false
    /**
     * Fixed at true, so every image placeholder, download and counter step in the renderers runs.
     */
    protected val loadImages = true


    /**
     * Substituted into the fontsize placeholder as a number, for example "1.05". Its name form,
     * from TemplateConsts.TemplateTextSize.sizeToName, goes into the fontsizename placeholder.
     */
    protected var mCurrentTextSize : Float =  1.05f
    /**
     * Counts image work still pending. Each start increments it and each completion or failure
     * decrements it. Templates are handed on only when it is back to zero, and renderContents
     * resets it at the start of each pass.
     */
    protected var mImagesLoading :Int = 0;
    /**
     * Reset to zero in setupViews and on an orientation change, then passed to
     * renderSectionContents as the frame size.
     */
    protected var mContainerWidth = 0
    protected var mContainerHeight = 0



    /**
     * Runs on a PSThreadManager worker, queued by submitLoadTemplate. It decodes the page bytes
     * into a fresh template, rewrites the read() click handler, finds an edition, and starts
     * renderContents. The listener it passes hands the finished HTML to createWebViewFragment.
     */
    protected var loadTemplate = Runnable {
        try {
            if(isAdded) {

                Log.d("Zelwin", timeStamp.toString() +" Time to loadTemplate: "+ (System.currentTimeMillis() - timeStamp));

                // Only byte-array content is rendered. For any other content type, nothing happens
                // and no error is reported.
                val content = mTemplatePage?.pageContent?.content
                if (content is ByteArray) {
                    // Kotlin's String(ByteArray) decodes as UTF-8. Because of this step, a re-run
                    // after an orientation change starts from the raw template, not from the HTML
                    // left by the previous pass.
                    mHtmlTemplate = String(content)

                    // Changes an inline read() handler into a navigation to the custom-scheme URL,
                    // so the click reaches the page's navigation handling instead of a script
                    // function.
                    if(mHtmlTemplate?.contains("onclick=\"read()\"") == true){
                        mHtmlTemplate = mHtmlTemplate?.replace("onclick=\"read()\"","onclick=\"window.location = 'infinity://TEXTTOSPEECH'\"")
                    }

                    mHtmlTemplate = injectTextSizeCallbacks(mHtmlTemplate)


                    var edition :TemplateEdition? = null
                    // An edition stored under "arg_edition" in the shared PSDataHolder takes
                    // priority. The delegate lookup by the page's editionGuid is used only when
                    // that stored object is not a TemplateEdition.
                    val applicationData = PSDataHolder.getInstance().getData("arg_edition")
                    if(applicationData is TemplateEdition) {
                        edition = applicationData
                    }else{
                        val mEdition = mDelegate?.getEdition(mTemplatePage?.editionGuid)
                        if(mEdition is TemplateEdition){
                            edition = mEdition
                        }
                        // Rendering still goes ahead without an edition. The edition placeholders
                        // are then filled with empty strings in renderContents.
                        if(edition == null && Consts.isDebug){
                            Exception("NoTemplateEdition").printStackTrace()
                        }
                    }
                    // The listener may be called on a worker thread. It swallows and reports any
                    // failure from createWebViewFragment, so a broken fragment transaction cannot
                    // escape into the renderer.
                    renderContents(edition, object : TemplateGenerationListener {
                        override fun templateGenerated(
                            page: TemplatePage,
                            renderedContent: String
                        ) {
                            try {
                                createWebViewFragment(page, renderedContent)

                            }catch (t: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }
                    })
                }
            }else{
                if(Consts.isDebug) Exception("NotAdded()").printStackTrace()
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Posted on mHandler by loadTemplate. It only hands loadTemplate to the thread manager, so the
     * debounce happens on the handler and the string work runs on a worker.
     */
    private val submitLoadTemplate = Runnable { PSThreadManager.getInstance().submit(loadTemplate) }

    override fun doPostOnCreate(isInitialized: Boolean) {
        // The base setup runs first. The reader manager is then read from SdkManagerInstance and
        // may stay null if that instance is unavailable.
        super.doPostOnCreate(isInitialized)

        val sdkManagerInstance = SdkManagerInstance.getInstance();
        mReaderManager = sdkManagerInstance?.readerManager
    }

    /**
     * Create the error card used for template pages.
     */
    override fun createErrorCardVH(parent: ViewGroup?,onRefreshClicked: View.OnClickListener?,onDismissClicked: View.OnClickListener?) :ErrorCardVH{
        // Template pages use TemplatePageErrorViewHolder. showErrorCard relies on this type to
        // show the debug options.
        return TemplatePageErrorViewHolder(parent, onRefreshClicked, onDismissClicked)
    }

    override fun getPageTypeDef(): String {
        // This page-type string identifies template pages to the base fragment.
        return "template"
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a real change of orientation is acted on. A configuration change that keeps
        // mPreviousOrientation the same leaves the page untouched.
        try {


            //Check orientation has changed
            if (mPreviousOrientation != newConfig.orientation) {
                // The cached container size is cleared before updateContentRatio applies the ratio
                // for the new orientation.
                mContainerWidth = 0
                mContainerHeight = 0
                updateContentRatio()

                //Reload the page for these templates
                if (mTemplatePage?.templateName == "templateArticle" ||
                    mTemplatePage?.templateName == "advert_html" || mTemplatePage?.templateName == "templateSection"){
                    // Only the templates named in the check above are re-rendered. Any other
                    // template keeps its current web view and only gets its styling applied again.
                    if (mWebViewFragment is TemplateWebViewFragment) {
                        (mWebViewFragment as TemplateWebViewFragment).hideDotProgress()
                    }
                    // Dropping the reference makes createWebViewFragment build and attach a new
                    // web view fragment with fresh listeners. The flag set next makes it call
                    // updateWebView on that new fragment.
                    mWebViewFragment = null
                    shouldUpdateWebView = true
                    showProgressBar(false)
                    // Calls the debounced loadTemplate method, which reuses the loaded mArticles
                    // and rebuilds the template from the page bytes.
                    loadTemplate()
                }
                // Runs for every orientation change, whether or not the page was reloaded.
                applyStyling()
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,e))
        }
    }

    /**
     * Apply the reader background colour.
     */
    private fun applyStyling() {
        try {
            // Without a root view there is nothing to colour. The "reader_primary" colour falls
            // back to white when the styling manager has no value for it.
            if (mRootView != null) {

                val color =
                    ReaderManagerInstance.getInstance().stylingManager.getColor("reader_primary",Color.WHITE)
                ReaderManagerInstance.getInstance().stylingManager.applyBackgroundColor(mRootView,
                    "reader_primary",color
                )
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    override fun showProgressBar() {
        // The base class shows the bar first, and only then is the tint set on its drawables.
        super.showProgressBar()
        try {
            mProgressBar?.apply {
                // In dark mode both drawables are tinted white and the method returns, so the
                // brand colour is not applied.
                if (SdkManagerInstance.getInstance()?.readerManager?.isDarkMode == true) {
                    indeterminateDrawable?.setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP
                    )

                    progressDrawable?.setColorFilter(
                        Color.WHITE, PorterDuff.Mode.SRC_ATOP
                    )
                    return
                }

                // The brand colour string is converted with ColourUtils. A result of 0 is treated
                // as unusable, and the drawables then keep their default tint.
                val brandColor = SdkManagerInstance.getInstance()?.configModel?.app?.theme?.brandColor
                if (brandColor != null && !TextUtils.isEmpty(brandColor)) {
                    val color = ColourUtils.convertRgbToColour(brandColor)

                    if (color != 0) {
                        progressDrawable?.setColorFilter(
                            color, PorterDuff.Mode.SRC_ATOP
                        )

                        indeterminateDrawable?.setColorFilter(
                            color, PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }


    /**
     * Builds the argument bundle for the child web view fragment and passes the rendered HTML
     * through the courier manager. The web view fragment is created once and attached in
     * webViewContainer. Later calls replace its arguments and make it reload its content in place.
     */
    protected open fun createWebViewFragment(page: TemplatePage, content: String) {
        try {
            if(isAdded) {
                // Called with the rendered HTML for templates, or with the page URL for webview
                // pages. The bundle carries page identity, layout flags and the URL, but not the
                // content itself.
                val arguments = Bundle().apply {
                    putString("arg_edition_id", mEditionGuid)
                    putString("popupContent", page.id)
                    putString("popupContentDir", page.contentDir)
                    putString("templateType", page.originalTemplateName)
                    putBoolean("templateIsScrolling", isScrolling)
                    putBoolean("templateIsMulticolumn", isMultiColumn)
                    // The append-to-URL value is added only when it is non-empty, so the key is
                    // missing for pages without one.
                    if (!TextUtils.isEmpty(page.appendToUrl)) {
                        putString("templateAppendToUrl", page.appendToUrl)
                    }
                    putString("url", page.url)
                    // Disable the redirect prompt for all template types except webview
                    putBoolean("disableRedirectPrompt", page.contentType != "webview")

                    if (page.contentType == "webview") {
                        Log.e(
                            "Zelwin",
                            "[${page.id}][${mTemplatePage?.section}, Loading webview: ${mTemplatePage?.url}]"
                        )
                    } else {
                        Log.e(
                            "Zelwin",
                            "[${page.id}][${mTemplatePage?.section}, ${mTemplatePage?.url}] RenderedContent: ${
                                content.toByteArray().size / 1024
                            }KB"
                        )
                    }

                    // Set the content type
                    putString("arg_contentType", page.contentType)
                    // The content travels outside the bundle, keyed by "templateContents" followed
                    // by the page id. A reader of the content needs that same key built from the
                    // same page.
                    mReaderManager?.courierManager?.passObjectViaBundle(
                        this,
                        content,
                        "templateContents${page.id}"
                    )
                }

                // Listeners are attached only when the fragment is first created. Their closures
                // capture the page from that first call, and reuse on later calls keeps those
                // listeners.
                if (mWebViewFragment == null) {

                    mWebViewFragment = getWebViewFragment()

                    mWebViewFragment.setWebViewLoadListener(object : LoadingCallback {
                        // A failure to load the web view is passed to onPageLoadFailed, but only
                        // while this fragment is still added.
                        override fun failed(ex: ContentException) {
                            try {
                                if(isAdded)
                                    onPageLoadFailed(ex,false)
                            }catch (t :Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }

                        // This callback only logs timing or debug traces. It does not change what
                        // the page shows.
                        override fun loaded(updated: Boolean) {
                            try {
                                if(isAdded) {
                                    if (mWebViewFragment?.webView != null) {
                                        Log.d(
                                            "Zelwin",
                                            timeStamp.toString() + " Time to add android JS interface: " + (System.currentTimeMillis() - timeStamp)
                                        );
                                    } else if (Consts.isDebug) {
                                        Exception("NoWebView()").printStackTrace()
                                    }
                                }else if (Consts.isDebug) {
                                        Exception("NotAdded()").printStackTrace()
                                }
                            }catch (t : Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }
                    })
                    mWebViewFragment.setWebViewContentLoadListener(object : LoadingCallback {
                        override fun failed(ex: ContentException) {

                            try {
                                if(isAdded) {
                                    hideProgressBar()
                                    onPageContentLoaded(page)
                                }
                            }catch (t: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }

                        // When the web view finishes loading its content, the progress state is
                        // left to onPageContentLoaded for this page.
                        override fun loaded(updated: Boolean) {
                            try {
                                Log.d(
                                    "Zelwin",
                                    timeStamp.toString() + " Time to finishLoadWebViewContent: " + (System.currentTimeMillis() - timeStamp)
                                )
                                if(isAdded) {
                                    // Only templates whose original name is templateArticle get
                                    // the paged horizontal layout script.
                                    if ("templateArticle".equals(
                                            mTemplatePage?.originalTemplateName, ignoreCase = true
                                        )
                                    ) {
                                        // The first call defines the initialize function and the
                                        // second runs it. Swapping them would call a function that
                                        // does not yet exist.
                                        mWebViewFragment.webView.loadUrl("javascript:function initialize() { var d = document.getElementsByTagName('body')[0];d.style.overflow = '-webkit-paged-x';}")
                                        mWebViewFragment.webView.loadUrl("javascript:initialize()")
                                    }
                                    onPageContentLoaded(page)
                                }else if (Consts.isDebug) {
                                        Exception("NotAdded()").printStackTrace()
                                }
                            }catch (t: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }
                    })

                    // Of the three actions, only share does anything. It shares the page's display
                    // name as both title and text, together with the page URL.
                    mWebViewFragment.setArticleInteractionListener(object : PopupPageFragment.ArticleInteractionListener {
                        override fun print() {
                        }
                        override fun share() {
                            try {
                                // Sharing runs only when usable() is true, since it needs the
                                // activity and the root view.
                                if (usable()) {
                                    (mReaderManager)?.sharingManager?.share(
                                        activity,
                                        page.displayName,
                                        page.displayName,
                                        page.url,
                                        mRootView
                                    )
                                }
                            }catch (t: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                            }
                        }

                        override fun textToSpeech() {
                        }

                    })
                }

                (mWebViewFragment as TemplateWebViewFragment).setTemplateAndroidInterface(object :TemplateWebViewFragment.ClickListener{
                    override fun clicked(value: String?, currentPage: Int?) {

                        handleArticleSelected(value, currentPage)
                    }
                })

                // The new bundle replaces the fragment's previous arguments. It must be in place
                // before the fragment is added or reloaded below.
                mWebViewFragment.arguments = arguments
                // Consumes a pending request from onConfigurationChanged or updateWebView. The
                // flag is then cleared, so the update happens only once.
                if (shouldUpdateWebView) {
                    (mWebViewFragment as TemplateWebViewFragment).updateWebView()
                    shouldUpdateWebView = false
                }
                // On first use the fragment is placed into webViewContainer by a replace
                // transaction. If it is already attached, its first-load state is reset and the
                // content is reloaded with the new arguments.
                if (!mWebViewFragment.isAdded) {
                    val ft = childFragmentManager.beginTransaction()
                    ft.replace(R.id.webViewContainer, mWebViewFragment)
                    ft.commit()
                } else {
                    mWebViewFragment.resetFirstLoad()
                    mWebViewFragment.loadContent()
                }
                Log.d(
                    "Zelwin",
                    timeStamp.toString() + " Time to commitFragment: " + (System.currentTimeMillis() - timeStamp)
                )

            }else{
                Exception("NotAdded()").printStackTrace()
            }
        }catch (t: Throwable){

            // The cause is attached with setInternalException rather than passed to the
            // constructor, unlike the other reports in this class.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG).also {
                it.setInternalException(t)
            })
        }
    }

    /**
     * Handles a click sent from the template's script interface. The value is a 1-based article
     * number as a string, and currentPage is not used here. For example "3" on a page with three
     * articles gives index 2. That article's guid is sent in an ARTICLE_SELECTED action along with
     * the edition guid, page index and index.
     */
    protected open fun handleArticleSelected(value: String?, currentPage: Int?) {
        try {
            if (!TextUtils.isEmpty(value)) {

                mTemplatePage?.apply {
                    if (articles != null) {
                        val numArticles = articles?.size ?: 0
                        // A value with any non-digit character is ignored, and so is a page
                        // without articles.
                        if (numArticles > 0 && TextUtils.isDigitsOnly(value)) {


                            // A digit string too long for an Int fails parsing and becomes index
                            // 0, the first article. "0" becomes -1 and is dropped by the range
                            // check below.
                            val index = if (value != null) try {
                                Integer.parseInt(value) - 1
                            } catch (nf: NumberFormatException) { 0 } else -1

                            // The index must lie within the page's articles list. For example,
                            // with two articles, "2" selects index 1 and "5" does nothing.
                            if (index in 0 until numArticles) {
                                val article = articles?.get(index)


                                // The action is built and sent inside apply, so this inside the
                                // block refers to the Action passed to notify.
                                Action(Action.ActionName.ARTICLE_SELECTED, TAG).apply {
                                    addParam(Action.ActionParam.PAGE_GUID, article?.articleGuid)
                                    addParam(
                                        Action.ActionParam.EDITION_GUID, mTemplatePage?.editionGuid
                                    )
                                    addParam(
                                        Action.ActionParam.PAGE_INDEX,
                                        mDelegate?.getIndexForPageId(mTemplatePage?.id)
                                    )

                                    // The 0-based index is sent, not the 1-based string received
                                    // from the page.
                                    addParam(Action.ActionParam.VALUE, index)
                                    mReaderManager?.actionManager?.notify(this)
                                }
                            }
                        }
                    }
                }
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Only pages in the Puzzles section (any letter case) that hit a CONNECTION_ERROR or
     * INVALID_URL reason get the refresh icon. Every other case, and any failure while checking,
     * falls through to the base icon.
     */
    override fun getErrorIcon(error: BaseError?): Drawable? {

        try {
            context?.let { context ->
                (mContent?.page as? TemplatePage)?.let { page ->


                    // The puzzles page gets a refresh icon
                    if ((ContentException.Reason.CONNECTION_ERROR === error || ContentException.Reason.INVALID_URL === error)) {
                        if (page.section.equals("Puzzles", ignoreCase = true)) {
                            return ContextCompat.getDrawable(context, R.drawable.ic_refresh)
                        }
                    }
                }
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
        return super.getErrorIcon(error)
    }

    /**
     * Uses the same test as getErrorIcon. Puzzles pages with a connection or invalid-URL reason
     * get the puzzles error string, and all other errors get the base translation.
     */
    override fun translateException(error: BaseError?): String {

        try {
            (mContent?.page as? TemplatePage)?.let { page ->


                // The puzzles page gets its own error message
                if ((ContentException.Reason.CONNECTION_ERROR === error || ContentException.Reason.INVALID_URL === error)) {
                    if (page.section.equals("Puzzles", ignoreCase = true)) {

                        return getString(com.sollario.timessdk.R.string.puzzles_error_message)
                    }
                }
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }

        return super.translateException(error)
    }

    /**
     * Template pages answer false to the base class's decrypt query in every case.
     */
    override fun decrypt(): Boolean {
        return false
    }

    /**
     * Webview pages bypass the base content loading. They are marked as scrolling and go straight
     * to loadWebView, so their URL reaches the web view without any template rendering.
     */
    override fun loadPageContent(
        content: PageGroup,
        contentListener: IContentManager.IContentListener<PageGroup>
    ) {
        Log.d(
            "Zelwin",
            timeStamp.toString() + " Time to loadPageContent: " + (System.currentTimeMillis() - timeStamp)
        )
        if (content.page.contentType == "webview") {
            isScrolling = true
            loadWebView(content)
        } else {
            super.loadPageContent(content, contentListener)
        }
    }

    /**
     * Routes a loaded page. A TemplatePage with ByteContent and articles goes to loadArticles. A
     * webview page goes to createWebViewFragment with its URL as the content. Either of those
     * returns early. Every other case falls through to the base loadWebView, including a missing
     * article list, non-byte content and a caught exception.
     */
    override fun loadWebView(content: PageGroup) {
        try {

            Log.d("Zelwin", timeStamp.toString() + " Time to loadWebView: " + (System.currentTimeMillis() - timeStamp))

            if (usable()) {

                val page = content.page
                if (page is TemplatePage) {
                    // Stored before any branch, so later stages and the callbacks see this page
                    // even when the base loader takes over.
                    mTemplatePage = page

                    // Check if the content is ByteContent
                    if (page.pageContent is ByteContent) {
                        if (page.articles != null) {
                            // Template rendering continues asynchronously from here. The return
                            // keeps the base loadWebView from also running.
                            loadArticles()
                            return
                        } else if (Consts.isDebug) {
                            Exception("NoArticles()").printStackTrace()
                        }
                    } else if (page.contentType == "webview") {
                        val urlContent = page.url
                        // For webview pages the URL string itself is passed as the content. It is
                        // also sent in the bundle under "url".
                        createWebViewFragment(page, urlContent)
                        return
                    } else {
                        if (Consts.isDebug) Exception("PageContentNotBytes()").printStackTrace()
                    }

                } else if (Consts.isDebug) {
                    Exception("NoWebViewInLoadWebView()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }

        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }

        super.loadWebView(content)
    }

    /**
     * Gets the article objects the template needs. The page's in-memory fullArticles are
     * preferred. Otherwise the articles are read from the database by their guids, in the page's
     * order. Both paths end in the debounced loadTemplate. If the database delivers null or fails,
     * no rendering happens.
     */
    protected open fun loadArticles(){
        try {
            if (isAdded) {
                if (mTemplatePage != null) {
                    val articleGuids = ArrayList<String>()
                    Log.d("Zelwin", "[${mTemplatePage?.section}]" + timeStamp.toString() + " Time to loadArticles: " + (System.currentTimeMillis() - timeStamp))

                    if (mTemplatePage?.fullArticles != null) {
                        mArticles = mTemplatePage?.fullArticles
                        loadTemplate()
                    } else {
                        // The page's articles list gives only the guids. The full TemplateArticle
                        // objects come back from getTemplateArticlesFromDb.
                        mTemplatePage?.articles?.forEach {
                            articleGuids.add(it.articleGuid)
                        }
                        articleGuids.trimToSize()

                        mReaderManager?.contentManager?.getTemplateArticlesFromDb(
                            articleGuids,
                            ContentOptions(),
                            object :
                                IContentManager.IContentListListener<List<TemplateArticle>> {
                                override fun deliverContent(articles: List<TemplateArticle>?) {
                                    try {
                                        // A null list from the database leaves mArticles unchanged
                                        // and never calls loadTemplate, so the page is not
                                        // rendered.
                                        articles?.let {
                                            mArticles = it
                                            loadTemplate()
                                        } ?: run {
                                            if (Consts.isDebug) Exception("NoArticles()").printStackTrace()

                                        }
                                    } catch (t: Throwable) {
                                        ReaderManager.reportError(
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                TAG,
                                                t
                                            )
                                        )
                                    }
                                }

                                override fun failed(ex: ContentException) {
                                    // A database failure is only reported. The template is not
                                    // rendered, and no error card is shown from here.
                                    ReaderManager.reportError(ex)
                                }
                            })
                    }
                } else if (Consts.isDebug) {
                    Exception("NoTemplatePage()").printStackTrace()
                }
            } else if (Consts.isDebug) {
                Exception("NotAdded()").printStackTrace()
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Debounces rendering. Each call removes any pending post and schedules a new one 333 ms
     * later. For example, calls at 0 ms and 200 ms produce a single run at about 533 ms. Without a
     * handler, nothing is scheduled at all.
     */
    protected open fun loadTemplate() {
        try {
            if (mHandler != null) {
                mHandler?.removeCallbacks(submitLoadTemplate)
                mHandler?.postDelayed(submitLoadTemplate, 333)
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Fills the template's placeholders in three hops. First it waits 333 ms on the web view
     * container. Then, on that view's thread (the UI thread for View.postDelayed), it applies the
     * aspect ratio. The string work then runs on a PSThreadManager worker. Per-article
     * placeholders are numbered from 1, for example "{{{Articles.Headline.1}}}" for the first
     * article. The last step hands off to the section or article renderer.
     */
    protected open fun renderContents(
        templateEdition: TemplateEdition?,
        listener: TemplateGenerationListener?
    ) {
        try {
            if (isAdded) {
                mWebViewContainer.postDelayed({
                    try {
                        if (isAdded) {


                            // Runs before the worker is submitted because it changes
                            // ConstraintLayout constraints, which must happen on the view's
                            // thread.
                            updateContentRatio()
                            PSThreadManager.getInstance().submit{
                                try {
                                    if (!isAdded) {
                                        return@submit
                                    }

                                    // Each pass starts with no pending images and an empty image
                                    // array. Otherwise counts or images from an earlier pass would
                                    // leak into this one.
                                    mImagesLoading = 0
                                    mImageArray = JSONArray()

                                    // Starts from the page's section. If that is null, it is
                                    // filled from the first article that has a non-empty
                                    // sectionName.
                                    var sectionName = mTemplatePage?.section

                                    // With no articles the loop below does not run. The numbered
                                    // article placeholders are then left in the template as they
                                    // are.
                                    val articleCount =
                                        if (mArticles != null) mArticles?.size ?: 0 else 0

                                    //check if summary template - uses the short description
                                    val isSummaryPage =
                                        mTemplatePage?.templateName == "templateSection"

                                    // The low-resolution choice is made per edition. It defaults
                                    // to false when no SDK instance exists, and checkAsset
                                    // receives it for every image.
                                    val shouldUseLowRes: Boolean =
                                        SdkManagerInstance.getInstance()
                                            ?.shouldUseLowResImages(mEditionGuid)
                                            ?: false

                                    // The dark-mode placeholder becomes the "ps-dark-mode" class
                                    // name in dark mode and an empty string otherwise.
                                    if (mHtmlTemplate?.contains("{{{DARKMODE}}}") == true) {
                                        mHtmlTemplate =
                                            if (SdkManagerInstance.getInstance()?.readerManager?.isDarkMode == true) {
                                                mHtmlTemplate?.replace("{{{DARKMODE}}}", "ps-dark-mode")
                                            } else {
                                                mHtmlTemplate?.replace("{{{DARKMODE}}}", "")
                                            }
                                    }

                                    // Edition values default to empty strings when there is no
                                    // edition. The page title placeholder is filled with the
                                    // edition date, not with a name.
                                    var edName = templateEdition?.name
                                    if (edName == null) edName = ""
                                    mHtmlTemplate = mHtmlTemplate?.replace("{{{Edition.Name}}}", edName)
                                    mHtmlTemplate = mHtmlTemplate?.replace("{{{EditionDate}}}", templateEdition?.date ?: "")
                                    mHtmlTemplate =
                                        mHtmlTemplate?.replace(
                                            "{{{AMPM}}}",
                                            templateEdition?.dateMode ?: ""
                                        )
                                    mHtmlTemplate =
                                        mHtmlTemplate?.replace(
                                            "{{{Page.Title}}}",
                                            templateEdition?.date ?: ""
                                        )
                                    // Multi-column layout needs both a device that is not a phone
                                    // and the "multiColumn" marker in the template text.
                                    isMultiColumn =
                                        !DeviceUtils.isPhone(context) && mHtmlTemplate?.contains("multiColumn") == true
                                    // Scrolling is turned on by the "isScrolling" marker or by a
                                    // section named puzzles in any letter case. This value is
                                    // later sent to the web view fragment.
                                    isScrolling =
                                        mHtmlTemplate?.contains("isScrolling") == true || "puzzles".equals(
                                            sectionName,
                                            ignoreCase = true
                                        )
                                    bylineImageTemplate =
                                        mHtmlTemplate?.contains("bylineImageTemplate") == true

                                    // "<br />" is stripped from headlines and author emails only
                                    // for multi-column templates.
                                    val lineBreakHTML = if (isMultiColumn) "<br />" else ""

                                    // Records whether any article supplied a section colour. If
                                    // none did, the page's own section colour fills the same
                                    // placeholder colour after the loop.
                                    var hasProcessedColour = false
                                    for (i in 0 until articleCount) {

                                        val article: TemplateArticle? = mArticles?.get(i)
                                        // The first article with a non-empty section name fixes
                                        // sectionName. Later articles cannot change it.
                                        if (sectionName == null && article != null) {
                                            article?.sectionName?.apply {
                                                if (length > 0) {
                                                    sectionName = this
                                                }
                                            }
                                        }

                                        // Set the section colour
                                        if (!TextUtils.isEmpty(article?.sectionColour)) {
                                            // Every "lightseagreen" in the template becomes
                                            // rgb(...) with the article's colour, for example
                                            // "200,0,0" giving "rgb(200,0,0)". All occurrences go
                                            // at once, so later articles find nothing left to
                                            // replace.
                                            hasProcessedColour = true
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "lightseagreen",
                                                "rgb(" + article?.sectionColour + ")"
                                            )
                                        }
                                        var imageUrl: String? = null
                                        var crop11Image: String? = null
                                        var crop23Image: String? = null
                                        var crop32Image: String? = null

                                        val images = article?.images
                                        // Only the first image in the article's image list feeds
                                        // the ImageCaption and ImageCredit placeholders. Without
                                        // images, both are cleared to empty.
                                        if (images != null && !images.isEmpty()) {
                                            var caption = images[0].imageCaption
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.ImageCaption." + (i + 1) + "}}}",
                                                caption
                                            )
                                            caption = images[0].imageCopyright
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.ImageCredit." + (i + 1) + "}}}",
                                                caption
                                            )
                                        } else {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.ImageCaption." + (i + 1) + "}}}",
                                                ""
                                            )
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.ImageCredit." + (i + 1) + "}}}",
                                                ""
                                            )
                                        }

                                        // Non-scrolling templates prefer the short headline and
                                        // scrolling ones prefer the full headline. Each falls back
                                        // to the other when its choice is empty.
                                        var headline = if (!isScrolling) {
                                            if (TextUtils.isEmpty(article?.shortHeadline)) article?.headline else article?.shortHeadline
                                        } else if (!TextUtils.isEmpty(article?.headline)) article?.headline else article?.shortHeadline

                                        // Both the Headline and ShortHeadline placeholders get the
                                        // same chosen text.
                                        headline = headline?.replace(
                                            lineBreakHTML, ""
                                        ) ?: ""
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.Headline." + (i + 1) + "}}}",
                                            headline
                                        )
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.ShortHeadline." + (i + 1) + "}}}",
                                            headline
                                        )

                                        // A missing description becomes an empty string, so the
                                        // placeholder is always cleared.
                                        val description =
                                            (if (isSummaryPage) article?.shortDescription else article?.description)
                                                ?: ""

                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.Description." + (i + 1) + "}}}",
                                            description
                                        )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.Label." + (i + 1) + "}}}",
                                                article?.label ?: ""
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.Byline." + (i + 1) + "}}}",
                                                article?.byline ?: ""
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.Author." + (i + 1) + "}}}",
                                                article?.author ?: ""
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.AuthorCredit." + (i + 1) + "}}}",
                                                article?.authorCredit ?: ""
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.SubHeadline." + (i + 1) + "}}}",
                                                (article?.subHeadline ?: "")
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.AuthorEmail." + (i + 1) + "}}}",
                                                article?.authoremail?.replace(lineBreakHTML, "")
                                                    ?: ""
                                            )
                                        // The Section and Category placeholders both get the same
                                        // resolved section name.
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.Section." + (i + 1) + "}}}",
                                                sectionName ?: ""
                                            )
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replace(
                                                "{{{Articles.Category." + (i + 1) + "}}}",
                                                sectionName ?: ""
                                            )

                                        // Disabling drop caps renames the CSS selectors so that
                                        // the first-letter rules no longer match. This rewrites
                                        // the shared template, so it affects every article in it,
                                        // not only this one.
                                        if (article?.isDropcapsDisabled == true) {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "description:first-letter",
                                                "disableddescription:first-letter"
                                            )?.replace(
                                                "description::first-letter",
                                                "disableddescription:first-letter"
                                            )?.replace(
                                                "description p:first-of-type::first-letter",
                                                "disableddescription p:first-of-type::first-letter"
                                            )
                                        }

                                        // The lead asset decides the main image. An image uses its
                                        // own URLs. A video uses its thumbnail URLs. Any other
                                        // asset, or none, clears the Caption placeholder and
                                        // leaves an empty image URL.
                                        article?.leadAsset.also { asset ->
                                            if (asset is TemplateImage) {
                                                // checkAsset receives the low-resolution flag, the
                                                // full and small URLs, and the edition guid, and
                                                // returns the URL to use.
                                                imageUrl = SdkManagerInstance.getInstance()
                                                    ?.checkAsset(shouldUseLowRes,asset.image,asset.imageSmall,templateEdition?.editionGuid)
                                                val caption = asset.imageCaption ?: ""
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.Caption." + (i + 1) + "}}}",
                                                    caption
                                                )
                                                val image =asset
                                                val crops = if (image != null) image.crops else null

                                                // Crops are resolved only when the main image URL is
                                                // non-empty. Without a main image, all three crop
                                                // values stay null.
                                                if (!TextUtils.isEmpty(imageUrl) && imageUrl!!.length > 0 && Uri.parse(
                                                        imageUrl
                                                    ) != null
                                                ) {

                                                    // Each crop that exists is resolved through
                                                    // checkAsset the same way as the main image.
                                                    if (crops != null) {
                                                        crop11Image = if (crops.crop11 != null) SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowRes,crops.crop11?.url,crops.crop11?.urlSmall,templateEdition?.editionGuid) else null
                                                        crop23Image = if (crops.crop23 != null) SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowRes,crops.crop23?.url,crops.crop23?.urlSmall,templateEdition?.editionGuid) else null
                                                        crop32Image = if (crops.crop32 != null) SdkManagerInstance.getInstance()?.checkAsset(shouldUseLowRes,crops.crop32?.url,crops.crop32?.urlSmall,templateEdition?.editionGuid) else null
                                                    }
                                                }

                                            } else if (asset is TemplateVideo) {
                                                imageUrl = SdkManagerInstance.getInstance()
                                                    ?.checkAsset(shouldUseLowRes,asset.videoImageUrl,asset.videoImageUrlSmall,templateEdition?.editionGuid)
                                                val caption = asset.videoCaption ?: ""
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.Caption." + (i + 1) + "}}}",
                                                    caption
                                                )
                                                val image = asset
                                                val crops = if (image != null) image.crops else null


                                                if (!TextUtils.isEmpty(imageUrl) && imageUrl!!.length > 0 && Uri.parse(
                                                        imageUrl
                                                    ) != null
                                                ) {

                                                    if (crops != null) {
                                                        crop11Image = if (crops.crop11 != null)
                                                            SdkManagerInstance.getInstance()
                                                                ?.checkAsset(shouldUseLowRes,crops.crop11?.url,crops.crop11?.urlSmall,templateEdition?.editionGuid) else null
                                                        crop23Image = if (crops.crop23 != null) SdkManagerInstance.getInstance()
                                                            ?.checkAsset(shouldUseLowRes,crops.crop23?.url,crops.crop23?.urlSmall,templateEdition?.editionGuid) else null
                                                        crop32Image = if (crops.crop32 != null)
                                                            SdkManagerInstance.getInstance()
                                                                ?.checkAsset(shouldUseLowRes,crops.crop32?.url,crops.crop32?.urlSmall,templateEdition?.editionGuid) else null
                                                    }
                                                }
                                            }else{
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.Caption." + (i + 1) + "}}}",
                                                    ""
                                                )
                                                imageUrl = ""
                                            }
                                        }

                                        // Crop placeholders are handled only if the template
                                        // mentions any crop. Each placeholder is filled only by
                                        // its own crop. The fallback chain 23 to 11 and 32 to 23
                                        // only decides which URL goes to replaceImageUrl. For
                                        // example, with only crop11, ImageCrop11 is filled and
                                        // crop11's URL is passed on.
                                        if (mHtmlTemplate?.contains("{{{Articles.ImageCrop") == true) {
                                            if (crop11Image != null) {
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCrop11." + (i + 1) + "}}}",
                                                    crop11Image
                                                )
                                            }

                                            if (crop23Image != null) {
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCrop23." + (i + 1) + "}}}",
                                                    crop23Image
                                                )
                                            } else {
                                                crop23Image = crop11Image
                                            }

                                            if (crop32Image != null) {
                                                mHtmlTemplate = mHtmlTemplate?.replace(
                                                    "{{{Articles.ImageCrop32." + (i + 1) + "}}}",
                                                    crop32Image
                                                )
                                            } else {
                                                crop32Image = crop23Image
                                            }

                                            // The increment here is matched by replaceImageUrl.
                                            // The default implementation decrements right away, so
                                            // the counter ends each article at zero.
                                            if (loadImages && crop32Image != null) {
                                                mImagesLoading++
                                                replaceImageUrl(crop32Image, listener)
                                            }
                                        }

                                        // The main image placeholder is filled even when no URL
                                        // was found, using an empty string. The count is again
                                        // balanced by replaceImageUrl.
                                        if (loadImages) {

                                            mImagesLoading++
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Articles.Image." + (i + 1) + "}}}",
                                                imageUrl ?: ""
                                            )
                                            replaceImageUrl(imageUrl, listener)
                                        }
                                    }
                                    // The unnumbered Section and Category placeholders get the
                                    // section name resolved during the article loop.
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.Section.}}}",
                                        sectionName ?: ""
                                    )
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Articles.Category.}}}",
                                        sectionName ?: ""
                                    )

                                    // A page number of -1 or below leaves the PageNumber
                                    // placeholder in the template.
                                    if(mTemplatePage == null || mTemplatePage!!.pageNum > -1) {
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "{{{Articles.PageNumber}}}",
                                            "" + mTemplatePage?.pageNum
                                        )
                                    }
                                    var firstPageClass = ""
                                    var classNames = ""
                                    // Section pages get the "first-in-section" class and a header
                                    // height: 80 for platformId 3, otherwise 120. The very first
                                    // section page also gets the "first-page" class and the
                                    // showLogo header value. Other pages clear both class
                                    // placeholders and leave the header placeholders as they are.
                                    if (mTemplatePage?.isSectionPage != TemplatePage.SECTION_PAGE.NONE) {
                                        if (mTemplatePage?.isSectionPage == TemplatePage.SECTION_PAGE.FIRST_EVER) {
                                            firstPageClass = "first-page"

                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Edition.Showheader}}}",
                                                "showLogo"
                                            )
                                        }
                                        if (mTemplatePage?.platformId == 3) {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Page.HeaderHeight}}}",
                                                "80"
                                            )
                                        } else {
                                            mHtmlTemplate = mHtmlTemplate?.replace(
                                                "{{{Page.HeaderHeight}}}",
                                                "120"
                                            )
                                        }
                                        classNames = "first-in-section"
                                    }

                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Template.ClassNames}}}",
                                        classNames
                                    )
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{{Template.SectionFirstPage}}}",
                                        firstPageClass
                                    )
                                    // Used only when no article supplied a section colour. The
                                    // page's section colour then replaces the placeholder colour.
                                    if (!hasProcessedColour) {
                                        mHtmlTemplate = mHtmlTemplate?.replace(
                                            "lightseagreen",
                                            "rgb(" + mTemplatePage?.sectionColour + ")"
                                        )
                                    }
                                    // The text size goes in twice: as a number and as its named
                                    // size from TemplateConsts.
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{fontsize}}",
                                        mCurrentTextSize.toString()
                                    )
                                    mHtmlTemplate = mHtmlTemplate?.replace(
                                        "{{fontsizename}}",
                                        TemplateConsts.TemplateTextSize.sizeToName(mCurrentTextSize)
                                    )
                                    // Finds the first name="viewport" attribute and the next ">".
                                    // Everything in between is replaced with a fixed content value
                                    // that allows zoom from 1.0 to 2.0. For example,
                                    // name="viewport" content="width=800"> becomes name="viewport"
                                    // content="width=device-width, maximum-scale=2.0,
                                    // minimum-scale=1.0, initial-scale=1.0">. The preceding "<meta
                                    // " is kept.
                                    val startTag = "name=\"viewport\""
                                    val startIndex = mHtmlTemplate?.indexOf(startTag) ?: -1
                                    val endIndex =
                                        if (startIndex > -1) mHtmlTemplate?.indexOf(
                                            ">",
                                            startIndex
                                        ) ?: -1 else -1
                                    // Without a viewport attribute, or without a closing ">" after
                                    // it, the template is left unchanged.
                                    if (startIndex > -1 && endIndex > -1) {
                                        val contentTag =
                                            startTag + " content=\"width=device-width, maximum-scale=2.0, minimum-scale=1.0, initial-scale=1.0\">"
                                        mHtmlTemplate =
                                            mHtmlTemplate?.replaceRange(startIndex, endIndex + 1, contentTag).toString()
                                    }


                                    // Single-column templates finish synchronously in
                                    // renderSectionContents. Multi-column templates build article
                                    // JSON and may wait for image downloads.
                                    if (!isMultiColumn) {
                                        renderSectionContents(mContainerWidth, mContainerHeight, listener)
                                    } else {
                                        renderArticleContents(listener, templateEdition)
                                    }
                                }catch (t : Throwable){
                                    ReaderManager.reportError(
                                        ContentException(
                                            ContentException.Reason.EXCEPTION,
                                            TAG,
                                            t
                                        )
                                    )
                                }
                            }
                        }
                    } catch (t: Throwable) {
                        ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TAG, t))
                    }
                }, 333)
            } else {
                if (Consts.isDebug) Exception("NotAdded()").printStackTrace()
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }


    /**
     * The default only decrements the counter that renderContents increments just before each
     * call, so the two always net to zero. Subclasses that fetch images here take on that
     * decrement themselves.
     */
    protected open fun replaceImageUrl(imageUrl: String?, listener: TemplateGenerationListener?) {
        mImagesLoading--
    }

    /**
     * Final step for single-column templates. It removes the scaling-disable statement, injects a
     * style block right after each "<head>", and fills the Puzzles placeholder. It calls the
     * listener only when no image work is pending. The return value is the template as it stands,
     * whether or not the listener ran.
     */
    protected open fun renderSectionContents(
        frameWidth: Int,
        frameHeight: Int,
        listener: TemplateGenerationListener?
    ): String? {
        try {

            if (isAdded) {
                mHtmlTemplate =
                    mHtmlTemplate?.replace("var disableScaling = true;", "")
                var style = ""
                // Scrolling templates let html and body scroll at full size. Fixed templates pin
                // the height to 10px less than the viewport and set the transform origin to the
                // top left. Both keep .pinnedbottom pinned to the bottom edge in either
                // orientation.
                if (isScrolling) {
                    style =
                        "<head><style>html, body{ height:100% !important;width:100% !important; overflow:auto} .pinnedbottom {position:absolute;bottom:-0.0vh}  body{ }@media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh}}</style>"
                } else {
                    style =
                        "<head><style>.pinnedbottom {position:absolute;bottom:-0.0vh}  body{height:100% !important;overflow:auto !important} html{height:calc(100% - 10px) !important;overflow:auto !important;width:100% !important; transform-origin:left top;} @media (orientation: landscape) {.pinnedbottom {position:absolute;bottom:-0.0vh} html{margin-top:0.0vh !important; height:calc(100% - 10px) !important;width:100% !important;}}</style>"

                }

                Log.d(TAG, "renderSectionContents: $style")
                // The style string starts with "<head>" itself, so the head tag is kept and the
                // styles follow it. Every "<head>" occurrence is replaced.
                mHtmlTemplate = mHtmlTemplate?.replace("<head>", style)?.replace(
                    "<body>",
                    "<body>"
                )

                //Process puzzles
                mTemplatePage?.puzzles?.let { puzzles ->
                    if (!puzzles.isNullOrEmpty()) {
                        // Each puzzle becomes an object with id, title, url and type, and the
                        // array's JSON text replaces the Puzzles placeholder. A page without
                        // puzzles keeps the placeholder.
                        val puzzlesJson = JSONArray()
                        var puzzleObject: JSONObject?
                        puzzles.forEach {
                            puzzleObject = JSONObject()
                            puzzleObject?.put("id", it.id)
                            puzzleObject?.put("title", it.displayName)
                            puzzleObject?.put("url", it.url)
                            puzzleObject?.put("type", it.puzzleType)

                            puzzlesJson.put(puzzleObject)
                        }
                        mHtmlTemplate = mHtmlTemplate?.replace("{{{Puzzles}}}", puzzlesJson.toString())
                    }
                }

                // With the default replaceImageUrl the counter is zero here. If an override leaves
                // images pending, this method does not call the listener.
                if (listener != null && mImagesLoading == 0) {
                    listener.templateGenerated(mTemplatePage, mHtmlTemplate)
                }
            } else {
                if (Consts.isDebug) Exception("NotAdded()").printStackTrace()
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }

        return mHtmlTemplate
    }

    /**
     * Collects one metadata object per finished image download. finishArticleLoading places it
     * under "images" in the article JSON, and renderContents resets it each pass.
     */
    protected var mImageArray = JSONArray()

    /**
     * Final step for multi-column templates. For each article it builds a JSON object with text
     * fields and icon markers, and starts a download for the lead asset and for every other video
     * and image. Each download counts against mImagesLoading, and finishArticleLoading puts the
     * JSON into the template's content placeholder once the count reaches zero.
     */
    protected open fun renderArticleContents(
        listener: TemplateGenerationListener?,
        templateEdition: TemplateEdition?
    ): String? {
        try {
            if (isAdded
            ) {
                if(mArticles!=null&&!mArticles.isNullOrEmpty()) {
                    val articleNumber = mArticles?.size ?:0
                    var headline: String? = ""
                    var description: String? = ""
                    var section: String?
                    var standfirst = ""
                    var byline: String? = ""
                    var contact = ""
                    var credit = ""


                    // default icons
                    var videoIcon = obtainBase64VideoGalleryIcon()
                    if (videoIcon == null) videoIcon = ""

                    var imageGalleryIcon = obtainBase64ImageGalleryIcon()
                    if (imageGalleryIcon == null) imageGalleryIcon = ""

                    var imageCaption :String? = ""
                    var imageCredit = ""

                    // Resolved once for all articles and passed to checkAsset for every asset.
                    val shouldUseLowRes: Boolean =
                        SdkManagerInstance.getInstance()
                            ?.shouldUseLowResImages(mEditionGuid)
                            ?: false

                    for (i in 0 until articleNumber) {
                        var images: MutableList<TemplateImage>? = null
                        var videos: MutableList<TemplateVideo>? = null
                        val article = mArticles?.get(i)
                        videos = article?.videos
                        images = article?.images

                        // Unlike the single-column path, the full headline always comes first,
                        // with the short headline used only when it is empty.
                        headline = if (!TextUtils.isEmpty(article?.headline)) article?.headline else article?.shortHeadline
                        // The delegate's current section takes priority over the article's own
                        // section name.
                        section = mDelegate?.getCurrentSection()?.name
                        if (section == null) section = article?.sectionName
                        standfirst = article?.subHeadline ?: ""
                        byline = article?.byline
                        contact = article?.authoremail ?: ""
                        credit = article?.authorCredit ?: ""

                        description = article?.description

                        // Double quotes become single quotes and line breaks are removed. For
                        // example, Say "hi" becomes Say 'hi'.
                        headline = headline?.replace("<br />", "")?.replace("\"", "'")?.replace("\n", "")
                        standfirst = standfirst.replace("\"", "'")
                        description = description?.replace("\"", "'")?.replace("\n", "")
                        byline = byline?.replace("\"", "'")
                        contact = contact.replace("\"", "'")
                        credit = credit.replace("\"", "'")


                        // The JSON keys used here are headline, section, description, standfirst,
                        // byline, contact and credit. Later steps add video, imageGallery and
                        // images.
                        val articleJson = JSONObject()
                        articleJson.put("headline", headline)
                        articleJson.put("section", section)
                        articleJson.put("description", description)
                        articleJson.put("standfirst", standfirst)
                        articleJson.put("byline", byline)
                        articleJson.put("contact", contact)
                        articleJson.put("credit", credit)

                        var imageUrl: String? = null

                        article?.leadAsset.also { asset ->

                            if (asset is TemplateImage) {
                                imageUrl = SdkManagerInstance.getInstance()
                                    ?.checkAsset(shouldUseLowRes,asset.image,asset.imageSmall,templateEdition?.editionGuid)
                                val caption = asset.imageCaption ?: ""
                                imageCaption = caption
                                imageCredit =  asset.imageCopyright ?: ""

                                // The counter goes up before the download starts, so a fast
                                // completion cannot bring it to zero while downloads remain to be
                                // started.
                                if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                    mImagesLoading++
                                       downloadArticleImage(
                                           imageUrl,
                                           imageCaption,
                                           imageCredit,
                                       contents = articleJson,
                                       listener = listener
                                    )
                                }
                            } else if (asset is TemplateVideo) {

                                imageUrl = SdkManagerInstance.getInstance()
                                    ?.checkAsset(shouldUseLowRes,asset.videoImageUrl,asset.videoImageUrlSmall,templateEdition?.editionGuid)
                                val caption = asset.videoCaption ?: ""
                                imageCaption = caption
                                imageCredit =  ""

                                // Articles whose lead asset is a video get the video icon as a PNG
                                // data URL, or an empty string when there is no icon.
                                articleJson.put("video", if (!TextUtils.isEmpty(videoIcon)) "data:image/png;base64,$videoIcon" else "")

                                if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                    mImagesLoading++
                                    downloadArticleImage(
                                        imageUrl,
                                        imageCaption,
                                        imageCredit,
                                        isVideoThumbnail = true,
                                        contents = articleJson,
                                        listener = listener
                                    )
                                }
                            } else {
                                imageCredit = ""
                            }
                        }

                        if (!videos.isNullOrEmpty()) {
                            val len = videos.size
                            for (j in 0 until len) {
                                val video = videos[j]

                                // Videos that are the lead asset, by flag or by identity, are
                                // skipped because the lead-asset step has already handled them.
                                if (!video.isLeadAsset()
                                    && video != article?.leadAsset
                                ) {
                                    var caption: String = video.videoCaption
                                    imageUrl = SdkManagerInstance.getInstance()
                                        ?.checkAsset(shouldUseLowRes,video.videoImageUrl,video.videoImageUrlSmall,templateEdition?.editionGuid)

                                    // Non-lead videos take their credit from the lead asset, or
                                    // from the most recent credit set for this article.
                                    imageCredit = imageCredit.replace("\"", "'")
                                    caption = caption.replace("\"", "'")

                                    articleJson.put("video", if (!TextUtils.isEmpty(videoIcon)) "data:image/png;base64,$videoIcon" else "")


                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        mImagesLoading++
                                        downloadArticleImage(
                                            imageUrl,
                                            caption,
                                            imageCredit,
                                            isVideoThumbnail = true,
                                            contents = articleJson,
                                            listener = listener
                                        )
                                    }
                                }
                            }
                        }

                        if (!images.isNullOrEmpty()) {
                            val len = images.size
                            for (j in 0 until len) {
                                val image = images[j]

                                if (!image.isLeadAsset
                                    && image != article?.leadAsset
                                ) {
                                    var caption: String = image.imageCaption
                                    imageUrl = SdkManagerInstance.getInstance()
                                        ?.checkAsset(shouldUseLowRes,image.image,image.imageSmall,templateEdition?.editionGuid)
                                    credit = image.imageCopyright
                                    val isAdvert = image.isAdvert
                                    val isImageGallery = image.isVideoThumbnail
                                    credit = credit.replace("\"", "'")
                                    caption = caption.replace("\"", "'")


                                    // When any non-lead image exists, the image gallery icon
                                    // marker is set on the article JSON.
                                    articleJson.put("imageGallery", if (!TextUtils.isEmpty(imageGalleryIcon)) "data:image/png;base64,$imageGalleryIcon" else "")


                                    if (!TextUtils.isEmpty(imageUrl) && loadImages) {
                                        mImagesLoading++
                                        downloadArticleImage(
                                            imageUrl,
                                            caption,
                                            credit,
                                            isAdvert = isAdvert,
                                            isVideoThumbnail = isImageGallery,
                                            contents = articleJson,
                                            listener = listener
                                        )
                                    }
                                }
                            }
                        }


                        // if we have no images to download, finish now
                        if (mImagesLoading == 0) {
                            // When no download was started, the icon keys are cleared and the
                            // article finishes at once on this thread. Otherwise the last download
                            // callback finishes it.
                            articleJson.put("video", "")
                            articleJson.put("imageGallery", "")
                            finishArticleLoading(listener, articleJson)
                        }
                    }
                }else{
                    Exception("NoArticles()").printStackTrace()
                }
            } else {
                if (Consts.isDebug) Exception("NotAdded()").printStackTrace()
            }
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
        return mHtmlTemplate
    }

    /**
     * Downloads one image through the image manager. The callback builds a metadata object for the
     * image and appends it to mImageArray. When the shared counter reaches zero,
     * finishArticleLoading runs with the article JSON passed here.
     */
    protected open fun downloadArticleImage(
        imageUrl: String?,
        imageCaption: String?,
        imageCredit: String?,
        link:String? = null,
        isAdvert: Boolean = false,
        isVideoThumbnail: Boolean = false,
        contents: JSONObject,
        listener: TemplateGenerationListener?
    ) {
        try {
            val imageManager: IImageManager? = mReaderManager?.imageManager
            imageManager?.downloadImage(mReaderManager?.applicationContext,
                imageUrl,
                object :
                    IContentManager.IContentListener<ByteContent?> {
                    override fun deliverContent(byteContent: ByteContent?) {
                        try {

                            // After the fragment is detached, the delivery is ignored and the
                            // counter is left as it was.
                            if (isAdded) {
                                mImagesLoading--

                                val `object` = JSONObject()

                                // Caption and credit are always recorded. The other fields are
                                // added only when image bytes arrive and can be processed.
                                `object`.put("caption", imageCaption)
                                `object`.put("credit", imageCredit)
                                byteContent?.content?.let { content ->
                                    try {
                                        // inJustDecodeBounds reads only the image size and does
                                        // not allocate a bitmap, so width and height cost little
                                        // even for large images.
                                        val options = BitmapFactory.Options()
                                        options.inJustDecodeBounds = true
                                        BitmapFactory.decodeByteArray(
                                            content, 0, content.size, options
                                        )
                                        `object`.put("width", options.outWidth)
                                        `object`.put("height", options.outHeight)
                                        // The image goes in as a data URL built by processImage.
                                        // The advert, link and video-icon fields are written only
                                        // when that returns non-null.
                                        val processedImageData = processImage(content)
                                        if (processedImageData != null) {
                                            `object`.put(
                                                "url",
                                                processedImageData
                                            )
                                            `object`.put("isAdvert", isAdvert)
                                            `object`.put("link", link ?: "")
                                            `object`.put("hasVideoIcon", isVideoThumbnail)
                                        }
                                    } catch (t: Throwable) {
                                        ReaderManager.reportError(
                                            ContentException(
                                                ContentException.Reason.EXCEPTION,
                                                PopupPageFragment.TAG,
                                                t
                                            )
                                        )
                                    }
                                }

                                // The object is appended even when no bytes arrived, in which case
                                // it carries only caption and credit.
                                mImageArray.put(`object`)
                                // Whichever download finishes last triggers completion with its
                                // own article's JSON.
                                if (mImagesLoading == 0) {
                                    finishArticleLoading(listener, contents)
                                }
                            }
                        }catch (t : Throwable){
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
                        }
                    }

                    override fun failed(ex: ContentException) {
                        try {
                            // A failed download still decrements the counter, so one missing image
                            // cannot keep the page from finishing.
                            if(isAdded) {
                                mImagesLoading--
                                if (mImagesLoading == 0) {
                                    finishArticleLoading(listener, contents)
                                }
                            }
                        }catch (t: Throwable){
                            throw NotImplementedError("An operation is not implemented: Not yet implemented")
                        }

                        // The failure is reported after the counter has been handled.
                        ReaderManager.reportError(ex)
                    }
                })
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Attaches the downloaded image array to the article JSON, puts the JSON text into the content
     * placeholder, and hands the HTML to the listener. The listener then calls
     * createWebViewFragment.
     */
    protected open fun finishArticleLoading(
        listener: TemplateGenerationListener?,
        contents: JSONObject?
    ) {
        try {
            if (isAdded) {

                // The array object is shared with mImageArray, so it holds every image collected
                // so far in this pass.
                contents?.put("images", mImageArray)

                var articleJSON = contents?.toString() ?: ""
                mHtmlTemplate = mHtmlTemplate?.replace("{{content}}", articleJSON)
                // Every "<body>" tag gets a style that allows horizontal overflow and vertical
                // paged-x overflow.
                mHtmlTemplate = mHtmlTemplate?.replace("<body>", "<body style=\"overflow-x: auto; overflow-y: -webkit-paged-x;\">")

                if (listener != null) {
                    listener.templateGenerated(mTemplatePage, mHtmlTemplate)
                } else {
                    if (Consts.isDebug) Exception("NoListenerToCompleteLoading").printStackTrace()
                }
            } else {
                if (Consts.isDebug) Exception("NotAdded()").printStackTrace()
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Encodes the raw bytes as Base64 without line breaks and labels them image/jpg, whatever
     * their real format. Subclasses can override this to transform the image first.
     */
    protected open fun processImage(content: ByteArray?) :String?{
        return "data:image/jpg;base64," + Base64.encodeToString(content, Base64.NO_WRAP)
    }

    /**
     * The default gives no video icon. A subclass returns Base64 PNG data, which is wrapped into a
     * data URL in the article JSON.
     */
    protected open fun obtainBase64VideoGalleryIcon() :String?{
       return ""
    }

    /**
     * The default gives no gallery icon. Non-empty Base64 data is wrapped the same way as the
     * video icon.
     */
    protected open fun obtainBase64ImageGalleryIcon() :String?{
        return ""
    }


    /**
     * Show the error card, with debug options for template error cards.
     * @param ex content failure.
     */
    override fun showErrorCard(ex: ContentException?) {
        // The base card is shown first. The debug options are added only when the holder is the
        // template error holder built in createErrorCardVH.
        super.showErrorCard(ex)
        try {
            if (mErrorCardVH is TemplatePageErrorViewHolder) {
                (mErrorCardVH as TemplatePageErrorViewHolder).showDebugOptions(ex)
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    override fun setupViews(root: View?) {
        // The container size is cleared and the reader background applied again whenever views are
        // set up.
        super.setupViews(root)

        mContainerWidth = 0
        mContainerHeight = 0
        applyStyling()
    }

    // Applies the orientation's aspect ratio to the web view container, except for article templates
    protected open fun updateContentRatio() {
        // The aspect ratio comes from string resources chosen by the current orientation. An empty
        // resource leaves the constraints unchanged. Pages named templateArticle get a null ratio,
        // which clears the dimension ratio on webViewContainer.
        try {
            if (mRootView is ConstraintLayout) {
                val ratio = if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    getString(com.sollario.timessdk.R.string.feedEdition_aspectRatio_landscape)
                } else {
                    getString(com.sollario.timessdk.R.string.feedEdition_aspectRatio_portrait)
                }
                if (ratio.isNotEmpty()) {
                    val layout = mRootView as ConstraintLayout
                    val viewId = mWebViewContainer.id
                    val set = ConstraintSet()
                    // The layout's constraints are cloned into a ConstraintSet, changed, and
                    // applied back to the layout.
                    set.clone(layout)
                    set.setDimensionRatio(
                        viewId,
                        if (mTemplatePage?.templateName == "templateArticle") null else ratio
                    )
                    set.applyTo(layout)
                }
            }
        }catch (t : Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,TAG,t))
        }
    }

    /**
     * Forwards the update right away when a TemplateWebViewFragment exists. Otherwise it records
     * the request, and the next createWebViewFragment call applies it.
     */
    fun updateWebView() {
        if (mWebViewFragment is TemplateWebViewFragment) {
            (mWebViewFragment as TemplateWebViewFragment).updateWebView()
        } else {
            shouldUpdateWebView = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before the base onCreate, so the timing logs include the base class's own
        // setup.
        timeStamp = System.currentTimeMillis();

        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Let go of any temporary data
        if(mWebViewFragment!=null&&!childFragmentManager.isDestroyed) {
            Log.e("Zelwin", "### Removing...")
            childFragmentManager.beginTransaction().remove(mWebViewFragment).commit()

        }
        mDelegate = null
        mTemplatePage = null
        mArticles = null
        mHtmlTemplate = null
        mReaderManager = null
        mWebViewFragment = null
        super.onDestroy()

        // The observer removal is in a try so a failure is reported instead of escaping onDestroy.
        try {
            // Observer removal runs after super.onDestroy, and a failure is reported instead of
            // thrown.
            ReaderManagerInstance.getInstance().actionManager.removeObserver(this)
        }catch (t: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,t))
        }
    }

    /******************
     * ARTICLE view action sending
     */

    override fun createPageViewedAction() : Action {
        // The event name comes from the page level: "article" gives an article-view event,
        // "section" gives a section-view event, and any other level gives an empty name. The
        // application guid is added only when the delegate returns a TemplateEdition for this
        // edition.
        val action = super.createPageViewedAction()

        // Set the event name as either article view or section view
        val eventName = when (mTemplatePage?.level) {
            "article" -> "feedEdition.articleView"
            "section" -> "feedEdition.sectionView"
            else -> ""
        }

        // Set the action parameters
        action.addParam(
            Action.ActionParam.EVENT_NAME,
            eventName
        )

        mDelegate?.getEdition(mEditionGuid)?.let { edition ->
            if (edition is TemplateEdition) {
                action.addParam(Action.ActionParam.APPLICATION_GUID, edition.applicationGuid)
            }
        }

        return action
    }

}
