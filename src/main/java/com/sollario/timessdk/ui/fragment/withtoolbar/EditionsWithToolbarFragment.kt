/*
 * A reader screen fragment that builds on a toolbar-reader base class. It picks header and footer
 * toolbar configs for the page template in view and turns reader actions into popovers, browsers,
 * a bookmark reader and web views, each added to this fragment's child fragment manager. Actions
 * enter through handleAction, which dispatches on the action name and, for custom views, on a
 * string key. It always ends by passing the action to the base class. The flags
 * isBookmarksVisible, isPageBrowserVisible, isArticleMediaVisible and mDisableTouchToDismissBlock
 * decide what a back press closes and which toolbar config is chosen. Post-load targets and the
 * content delegate are handed to the TemplateReader when setReader runs.
 */
package com.sollario.timessdk.ui.fragment.withtoolbar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.configlib.model.ConfigModel
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager.IContentListListener
import com.sollario.reader_sdk.component.content.PSContentManager
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.listener.Listeners.SimpleResult
import com.sollario.reader_sdk.component.listener.ReaderLoadListener
import com.sollario.reader_sdk.component.`object`.config.IConfigMenu
import com.sollario.reader_sdk.component.`object`.config.IConfigNavigationBar
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState.ITEM_STATE
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePullout
import com.sollario.reader_sdk.component.`object`.content.template.TemplateSection
import com.sollario.reader_sdk.component.`object`.misc.ActionStateHolder
import com.sollario.reader_sdk.component.preferences.ReaderPreferences
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.threading.PSThreadManager
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.reader_sdk.fragment.WebViewFragment
import com.sollario.reader_sdk.fragment.reader.IReader
import com.sollario.reader_sdk.fragment.reader.PSReader
import com.sollario.reader_sdk.fragment.simple.PdfFragment
import com.sollario.reader_sdk.fragment.withtoolbar.PSReaderWithToolbarFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.sdk.SdkManager
import com.sollario.timessdk.ui.fragment.reader.TemplateReader
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.EditionsBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.contentbrowser.MyContentBrowserFragment
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentAccessExpired
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentArticleMedia
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentEditionUpdated
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentErrorMessage
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentHelperScreens
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentOldArticle
import com.sollario.timessdk.ui.fragment.reader.popover.FragmentWorking
import com.sollario.timessdk.ui.fragment.reader.popover.IDismissListener
import com.sollario.timessdk.ui.fragment.reader.popover.IEditionUpdatedListener
import com.sollario.timessdk.ui.fragment.reader.popover.IOldContentListener
import com.sollario.timessdk.ui.widget.TemplateNavigationBar
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.NetworkUtils

import java.io.ByteArrayOutputStream

import kotlin.math.roundToInt
import kotlin.reflect.KClass

open class EditionsWithToolbarFragment: PSReaderWithToolbarFragment() {

    /**
     * Looked up by id in setupViews. Popovers are committed by container id, so showing them does
     * not go through this reference.
     */
    protected var mPopoverContainer: View? = null
    /**
     * Moved sideways by the drawer slide listener in setupMenu.
     */
    protected var mReaderContainer: View? = null
    /**
     * Overlay whose click runs onBackPressed unless mDisableTouchToDismissBlock is set.
     * toggleTouchBlocker shows and hides it.
     */
    protected var mReaderTouchBlocker: View? = null
    /**
     * Both security listeners are created in setupComponents, so they are null until that has run.
     */
    protected var loginListener: ISecurityCheckListener? = null
    protected var registrationListener: ISecurityCheckListener? = null

    /**
     * Both are assigned in setupViews before super.setupViews, so overrides that the base class
     * calls during its own view setup can read them.
     */
    protected var sdkManager: SdkManager? = null

    protected var mSdkConfig: ConfigModel? = null

    /**
     * Post-load targets, where -1 and null mean none. setReader copies them into a TemplateReader
     * and resets them, so each applies to one reader only. shouldLoadEdition also reads the
     * section and article ids when a new edition loads.
     */
    protected var mPostLoadPageNum  = -1
    protected var mPostLoadPageSectionId: String? = null
    protected var mPostLoadArticleId: String? = null

    /**
     * Created afresh by each showBookmarks call and placed over the main reader in
     * reader_fragment_inlayTarget.
     */
    protected var mBookmarkReader: BookmarkReader? = null
    /**
     * True from showBookmarks until a plain back press clears it. While true, getCurrentPage, the
     * toolbar lookups, getCurrentSection and SHARE_PAGE use the bookmark reader instead of the
     * main reader.
     */
    protected var isBookmarksVisible: Boolean = false
    /**
     * Built in setupComponents and handed to the navigation bars, the TemplateReader, the bookmark
     * reader and the old-article popover. Any of them set up before setupComponents runs receives
     * null.
     */
    protected var mContentDelegate: IContentDelegate? = null
    /**
     * Per-fragment caches: each bitmap is decoded from its drawable once, and the Base64 JPEG text
     * built from it is kept and returned on later calls.
     */
    protected var mImageGalleryIcon: Bitmap? = null
    protected var mImageGalleryIconBase64: String? = null
    protected var mVideoGalleryIcon: Bitmap? = null
    protected var mVideoGalleryIconBase64: String? = null

    /**
     * Set when showStandaloneFragment falls through to the article media popover. The first back
     * press while bookmarks are shown clears it instead of leaving the bookmark reader.
     */
    protected var isArticleMediaVisible: Boolean = false
    /**
     * While true, blocker clicks do nothing and onBackPressed only removes the old-article
     * popover. Each blocking popover sets it, and the dismiss and close paths clear it.
     */
    protected var mDisableTouchToDismissBlock = false

    /**
     * Read from a boolean resource in onCreate and passed to each editions browser as its
     * close-button setting.
     */
    protected var shouldShowCloseOnEditionsBrowser: Boolean = true

    /**
     * References to shown popovers, kept so they can be removed directly. mWorkingFragment also
     * holds the error-message popover, so dismissWorking removes whichever of the two was shown
     * last.
     */
    protected var mOldArticleContent: FragmentOldArticle? = null
    protected var mAccessExpiredFragment: FragmentAccessExpired? = null
    protected var mWorkingFragment: FragmentWorking? = null


    /**
     * The last ToolbarConfig passed to setupHeaderNavBar or setupFooterNavBar. resetToolbars
     * clears both.
     */
    protected var mPreviousHeaderConfig: ToolbarConfig? = null
    protected var mPreviousFooterConfig: ToolbarConfig? = null
    /**
     * Uses the overlay layout when there are no config settings or when navbarOverlayMode is on.
     * It uses the standard layout when the overlay mode is off or when reading the settings
     * throws.
     */
    override fun getLayout(): Int {
        try {
            // Fallback if no settings are provided
            val settings = getConfigSettings() ?: return R.layout.activity_templatereader_overlay

            if (settings.navbarOverlayMode) {
                return R.layout.activity_templatereader_overlay
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return R.layout.activity_templatereader
    }

    /**
     * Hides the navigation bar before an edition is loaded. loadEdition calls this first, and
     * subclasses can override it to set up their own toolbars.
     */
    protected open fun loadToolbars(){
        try {
            hideNavBar(true)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * Empties both bars and forgets the cached configs, so the next setup for a newly loaded
     * edition starts from no items.
     */
    protected open fun resetToolbars(){
        try {
            mHeaderNavBar?.removeAllItems()
            mPreviousHeaderConfig = null
            mFooterNavBar?.removeAllItems()
            mPreviousFooterConfig = null
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }


    /**
     * Back handling depends on mDisableTouchToDismissBlock. When it is clear, the touch blocker is
     * hidden and an open privacy manager is dismissed in place of the back press. Otherwise
     * toolbar controls may be refreshed and then the base class handles the press. When it is set,
     * only the old-article popover can be closed this way, and closing it forces the edition to
     * update. The working, error, edition-updated and access-expired popovers stay open.
     */
    override fun onBackPressed() {
        try {
            if (!mDisableTouchToDismissBlock) {
                try{
                    toggleTouchBlocker(View.GONE)
                    // Returning here skips super.onBackPressed, so the privacy manager takes the
                    // whole back press.
                    if (SdkManagerInstance.getInstance()?.consentManager?.isPrivacyManagerVisible == true) {
                        SdkManagerInstance.getInstance()?.consentManager?.dismiss()
                        return
                    }
                    // The labelled block lets the early returns skip only refreshControls.
                    // super.onBackPressed below still runs. Traced: with bookmarks shown and media
                    // open, only the media flag is cleared. With bookmarks shown and a browser
                    // open, nothing is refreshed. With bookmarks shown alone, the bookmark flag is
                    // cleared and controls refresh. With no bookmarks and a browser open, nothing
                    // is refreshed. Otherwise controls refresh.
                    run refresh@{
                        if (isBookmarksVisible) {
                            if (isArticleMediaVisible) {
                                isArticleMediaVisible = false
                                return@refresh
                            } else if (isPageBrowserVisible){
                                return@refresh
                            } else {
                                isBookmarksVisible = false
                            }
                        } else if (isPageBrowserVisible) {
                            return@refresh
                        }

                        // Refreshes toolbar controls for the main reader's current page.
                        // getCurrentPage is not used here, so the page taken is never the bookmark
                        // reader's.
                        refreshControls(mReaderFragment?.currentPage as? TemplatePage, null, null)
                    }
                } catch (e: Throwable) {
                    ReaderManager.reportError(
                        ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                }
                // Sits outside the inner try, so the base back handling still runs if the block
                // above throws.
                super.onBackPressed()
            } else {
                // The popover reference is cleared even though the popover itself removes its own
                // transaction only. Its edition guid is then passed on to forceUpdateEdition.
                if (mOldArticleContent != null){
                    mDisableTouchToDismissBlock = false
                    mOldArticleContent?.let {
                        childFragmentManager.beginTransaction().remove(it).commit()
                        forceUpdateEdition(it.getEditionGuid())
                    }
                    mOldArticleContent = null

                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }


    /**
     * Picks the footer config for the main reader's current page. A positive height is scaled by
     * screen density and rounded before it is applied, for example 48 × 2.625 = 126 px. A null
     * config is returned as it is; the base class config is used only when this throws.
     */
    override fun getConfigFooterNavBar(): IConfigNavigationBar? {
        try {
            val footerForTemplateName = getFooterForTemplateName(mReaderFragment?.currentPage as? TemplatePage)
            footerForTemplateName?.height?.let { height ->
                if (height > 0) {
                    val scale = SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1.0f
                    mFooterNavBar?.updateHeight((height * scale).roundToInt())
                }
            }
            return footerForTemplateName
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.getConfigFooterNavBar()
    }

    /**
     * Picks the header config from the current page's template name. A positive height sets the
     * bar height and shows it, while a zero, negative or missing height hides it. Both changes are
     * posted to the bar's queue, so they run after this call returns. A null config, which
     * getHeaderForTemplateName gives for unknown templates, falls through to the base class
     * config. Traced: height 56 at scale 3.0 gives 168 px.
     */
    override fun getConfigHeaderNavBar(): IConfigNavigationBar? {
        try {
            val headerForTemplateName =
                getHeaderForTemplateName((mReaderFragment?.currentPage as? TemplatePage)?.originalTemplateName)

            if (headerForTemplateName != null) {
                headerForTemplateName.height?.let { height ->
                        if (height > 0) {
                            val scale = SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1.0f
                            mHeaderNavBar?.updateHeight((height * scale).roundToInt())
                            mHeaderNavBar?.post {
                                showNavBar()
                            }
                        } else {
                            mHeaderNavBar?.post {
                                hideNavBar(true)
                            }
                        }
                    } ?: run {
                        mHeaderNavBar?.post {
                            hideNavBar(true) }
                }

                return headerForTemplateName
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.getConfigHeaderNavBar()
    }

    /**
     * Uses the SDK's transformed settings menu. The base menu is used when there is no SdkManager
     * or when the transformation gives null.
     */
    override fun getConfigMenu(): IConfigMenu? {
        return sdkManager?.transformSettingsMenu(mSdkConfig?.settings) ?: super.getConfigMenu()
    }

    /**
     * While bookmarks are shown, the bookmark reader's page is used, with the base page as
     * fallback if it has none.
     */
    override fun getCurrentPage(): BaseReaderPage? {
        return if (isBookmarksVisible) {
            mBookmarkReader?.getCurrentPage() ?: super.getCurrentPage()
        } else {
            super.getCurrentPage()
        }
    }

    /**
     * Dispatches on the action name. Whatever branch runs, including none for a null action, and
     * even if a branch throws, the action is then passed to super.handleAction, so the base class
     * sees every action too.
     */
    override fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) {

                // Needs a non-empty string PAGE_GUID. The first call opens the bookmark reader at
                // that page; later calls only move the open one.
                Action.ActionName.OPEN_BOOKMARK -> {
                    val params = action.params
                    val pageId = params?.get(ActionParam.PAGE_GUID)
                    if (pageId is String && !TextUtils.isEmpty(pageId)) {
                        if (!isBookmarksVisible) {
                            showBookmarks(pageId)
                        } else {
                            mBookmarkReader?.goToPage(pageId)
                        }
                    }
                }

                // getCurrentPage returns the bookmark reader's page here, because this branch runs
                // only while bookmarks are visible.
                Action.ActionName.REMOVE_BOOKMARK -> {
                    if (isBookmarksVisible) {
                        SdkManagerInstance.getInstance()?.readerManager?.bookmarkManager?.removeBookmark(
                            getCurrentPage(),
                            mReaderFragment.pageCollection,
                            true,
                            null
                        )
                    }
                }

                // The CUSTOM_VIEW string picks the view. Names not listed here are ignored by this
                // fragment.
                Action.ActionName.OPEN_CUSTOM_VIEW -> {
                    val params = action.params
                    if (params != null && params.containsKey(ActionParam.CUSTOM_VIEW)) {
                        val customView = params.get(ActionParam.CUSTOM_VIEW)
                        if (customView is String && !TextUtils.isEmpty(customView)) {
                            when(customView){
                                "webview", "custom" -> {
                                    // The offline check comes first, so no URL is opened without a
                                    // connection. Online, a string URI is needed. A string VALUE
                                    // is passed as the item name that openUrl checks against the
                                    // login-only list.
                                    if (NetworkUtils.isConnected(context)) {
                                        if (params[ActionParam.URI] is String) {
                                            openUrl(
                                                if (params[ActionParam.VALUE] is String) params[ActionParam.VALUE] as String? else null,
                                                params[ActionParam.URI] as String
                                            )
                                        }
                                    } else {
                                        showErrorMessage(
                                            getString(R.string.error_openingLink_titleOffline),
                                            getString(R.string.error_openingLink_offline)
                                        )
                                    }
                                }

                                "clickedImage" -> {
                                    // Shown through the article media branch of
                                    // showStandaloneFragment, which reads PAGE_GUID as a string
                                    // and VALUE as an int page index.
                                    if (params[ActionParam.PAGE] != null) {
                                        showStandaloneFragment(params)
                                    }
                                }
                                "editionUpdate", "oldContent" -> {
                                    showStandaloneFragment(params)
                                }
                                "MyContent" -> {
                                    // Acts as a toggle: when any page browser is open, the same
                                    // button closes it through the back press.
                                    if (!isPageBrowserVisible) {
                                        showMyContentBrowser(customView)
                                    } else {
                                        onBackPressed()
                                    }
                                }

                                "helper" -> {
                                    showHelperScreensFragment(customView)
                                }
                                "Settings" -> {
                                    showSettings(customView)
                                }
                                "Editions" -> {
                                    if (!isPageBrowserVisible) {
                                        showEditionsBrowser(customView)
                                    } else {
                                        onBackPressed()
                                    }
                                }
                                "DismissBookmarks", "DismissSettings" -> {
                                    onBackPressed()
                                }
                                "ToggleEditionsVisibility" -> {
                                    // The holder's parallel lists pair each action with the
                                    // toolbar state it should show. They are applied straight away
                                    // through onStateChanged.
                                    val holder = handleEditionsBrowserVisibilityChange(action, params)
                                    if (holder != null) {
                                        onStateChanged(holder.mActions, holder.mStates)
                                    }
                                }
                            }
                        }
                    }
                }

                // A CLOSE_VIEW for accessExpired dismisses that popover only. One with params but
                // no CUSTOM_VIEW acts as a back press. One without params does nothing.
                Action.ActionName.CLOSE_VIEW -> {
                    val params = action.params
                    if (params != null && params.containsKey(ActionParam.CUSTOM_VIEW)) {
                        val customView = params.get(ActionParam.CUSTOM_VIEW)
                        if (customView is String && !TextUtils.isEmpty(customView)) {
                            when(customView){
                                "accessExpired" -> {
                                    dismissAccessExpired()
                                }
                            }
                        }
                    } else if (params != null) {
                        onBackPressed()
                    }
                }

                Action.ActionName.BLOCK_READER_TOUCH -> {
                    val params = action.params
                    // Only a Boolean FLAG counts: true shows the touch blocker and false hides it.
                    if (params != null && params.containsKey(ActionParam.FLAG)) {
                        val showBlocker = params.get(ActionParam.FLAG)
                        if (showBlocker is Boolean) {
                            toggleTouchBlocker(if (!showBlocker) View.GONE else View.VISIBLE)
                        }
                    }
                }

                Action.ActionName.UPDATE_SETTING -> {
                    val params = action.params
                    if (params != null && params.containsKey(ActionParam.FLAG)) {
                        // The FLAG value "debug" rebuilds the settings menu.
                        if (params.get(ActionParam.FLAG) == "debug"){
                            setupMenu()
                        }
                    }
                }

                Action.ActionName.CUSTOM_ACTION -> {
                    val params = action.params
                    if (params != null && params.containsKey(ActionParam.CUSTOM_ACTION_NAME)) {
                        val nameParam = params.get(ActionParam.CUSTOM_ACTION_NAME)
                        val customActionName = if (nameParam is String) nameParam else null
                        // Asks for confirmation in a dialog that cannot be dismissed by touching
                        // outside it. OK shows the working popover and starts the SDK-wide delete,
                        // whose listener is given this fragment and the context. Cancel does
                        // nothing. Without a context no dialog is built.
                        if (customActionName == "deleteAllData"){
                            val dialog = context?.let { ctx ->
                                AlertDialog.Builder(ctx)
                                    .setTitle(R.string.dataManagement_deleteAll_title)
                                    .setMessage(R.string.dataManagement_deleteAll_desc)
                                    .setCancelable(false)
                                    .setPositiveButton(android.R.string.ok
                                    ) { _, _ ->
                                        try {
                                            showWorking(getString(R.string.dataManagement_deleting))
                                            activity?.let {
                                                // The host activity is cast to AppCompatActivity. If
                                                // it is another type, the cast throws and the error
                                                // is reported from the catch below.
                                                SdkManagerInstance.getInstance()?.deleteEverything(
                                                    it as AppCompatActivity, DeleteEverythingListener(this, ctx)
                                                )
                                            }
                                        } catch (e: Throwable) {
                                            ReaderManager.reportError(
                                                ContentException(
                                                    ContentException.Reason.EXCEPTION,
                                                    this::class.java.simpleName, e
                                                )
                                            )
                                        }
                                    }
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create()
                            }
                            dialog?.show()
                        } else if (customActionName == "bookmarksDismissed") {
                            // Turns observation of the main TemplateReader back on, undoing the
                            // disableObserver call made by showBookmarks.
                            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.apply {
                                enableObserver(mReaderFragment as? TemplateReader)
                            }
                        }
                    }
                }

                Action.ActionName.LOGIN_SUCCESS,
                Action.ActionName.LOGIN_FAILED -> {
                    dismissWorking()
                }

                Action.ActionName.ACCESS_CHECK_USER_FAILED -> {
                    // Any working popover is removed before the access-expired popover replaces
                    // it, so the two are not stacked.
                    dismissWorking()
                    showAccessExpired()
                }

                // Resets the register-account toolbar item to its default state.
                // ACCOUNT_REGISTERED below does the same with ACTIVE, and the local action shadows
                // the method parameter within each branch.
                Action.ActionName.ACCOUNT_DELETED -> {
                    val action = PSConfigAction()
                    action.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    val state = PSConfigItemState.ITEM_STATE.DEFAULT
                    val registerAction = Action(action)
                    val actions: ArrayList<Action> = ArrayList<Action>()
                    val states: ArrayList<PSConfigItemState.ITEM_STATE> = ArrayList<PSConfigItemState.ITEM_STATE>()
                    actions.add(registerAction)
                    states.add(state)
                    onStateChanged(actions, states)
                }

                Action.ActionName.ACCOUNT_REGISTERED -> {
                    val action = PSConfigAction()
                    action.name = Action.ActionName.REGISTER_ACCOUNT.configName
                    val state = PSConfigItemState.ITEM_STATE.ACTIVE
                    val registerAction = Action(action)
                    val actions: ArrayList<Action> = ArrayList<Action>()
                    val states: ArrayList<PSConfigItemState.ITEM_STATE> = ArrayList<PSConfigItemState.ITEM_STATE>()
                    actions.add(registerAction)
                    states.add(state)
                    onStateChanged(actions, states)
                }
                Action.ActionName.SHARE_PAGE -> {
                    // Shares from whichever reader is in front. When bookmarks are hidden and the
                    // main reader is not a TemplateReader, nothing is shared.
                    if (!isBookmarksVisible) {
                        if((mReaderFragment as? TemplateReader) != null){
                            (mReaderFragment as? TemplateReader)?.sharePageAction(action)
                        }
                    } else {
                        mBookmarkReader?.sharePageAction(action)
                    }
                }
                else -> {}
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return super.handleAction(action)
    }

    /**
     * Builds toolbar updates for the editions browser being shown or hidden. It returns null when
     * params are null or empty, or when VISIBILITY is not an Int. The last entry is always an
     * OPEN_CUSTOM_VIEW "Editions" action, ACTIVE when VISIBILITY equals View.VISIBLE and DEFAULT
     * otherwise. When hiding with a reader present, the page-changed actions for the current page
     * are put first, so bookmark and download items match that page again.
     */
    open fun handleEditionsBrowserVisibilityChange(action: Action?, params: HashMap<ActionParam, Any>?): ActionStateHolder? {
        try {
            if (params != null && params.size > 0) {
                val visibility = params.get(ActionParam.VISIBILITY)
                if (visibility is Int) {
                    var actions: ArrayList<Action> = ArrayList<Action>()
                    var states: ArrayList<ITEM_STATE> = ArrayList<ITEM_STATE>()
                    val state =
                            if (visibility == View.VISIBLE) {
                                ITEM_STATE.ACTIVE
                            } else {
                                var defaultState = ITEM_STATE.DEFAULT
                                if (mReaderFragment != null) {
                                    val pageChangedAction = Action(
                                        Action.ActionName.PAGE_CHANGED,
                                        TAG
                                    )
                                    // pageChangedAction takes the incoming action's params. PAGE_NUM
                                    // and IS_BOOKMARKED are added to it, while the bookmark and
                                    // download state params are added to the incoming action.
                                    pageChangedAction.params = action?.params
                                    pageChangedAction.addParam(
                                        ActionParam.PAGE_NUM,
                                        currentPage?.pageNum
                                    )
                                    // Missing page data counts as not bookmarked and not
                                    // downloaded, so both states fall back to DEFAULT.
                                    val isBookmarked = currentPage?.isBookmarked ?: false
                                    pageChangedAction.addParam(
                                        ActionParam.IS_BOOKMARKED,
                                        isBookmarked
                                    )
                                    val bookmarkState =
                                        if (isBookmarked) ITEM_STATE.ACTIVE
                                        else ITEM_STATE.DEFAULT
                                    action?.addParam(ActionParam.IS_BOOKMARKED_STATE, bookmarkState)
                                    val isDownloaded = currentPage?.isDownloaded ?: false
                                    action?.addParam(ActionParam.IS_DOWNLOADED, isDownloaded)
                                    val spinnerState =
                                        if (isDownloaded) ITEM_STATE.ACTIVE
                                        else ITEM_STATE.DEFAULT
                                    action?.addParam(
                                        ActionParam.IS_DOWNLOADED_STATE,
                                        spinnerState
                                    )
                                    // If no holder comes back, the lists stay empty and only the
                                    // Editions entry is returned.
                                    val holder = createPageChangedActions(pageChangedAction, pageChangedAction.params)
                                    if (holder != null) {
                                        actions = holder.mActions
                                        states = holder.mStates
                                    }
                                }
                                defaultState
                            }

                    //Action to open the browser
                    val openBrowserAction = Action(
                        Action.ActionName.OPEN_CUSTOM_VIEW,
                        action?.origin
                    )
                    //Update Default params
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(openBrowserAction)

                    openBrowserAction.addParam(ActionParam.CUSTOM_VIEW, "Editions")
                    actions.add(openBrowserAction)
                    states.add(state)

                    val holder = ActionStateHolder()
                    holder.mActions = actions
                    holder.mStates = states
                    return holder
                }
            }
        } catch (e: Throwable) {
            onContentException(ContentException(ContentException.Reason.EXCEPTION, TAG, e))
        }
        return null
    }

    //region Enhanced Functionality
    open protected fun updateStates(result: ToolbarConfig?) {
        // Only when the showBackButtonFromSectionsOnly resource is true and the reader is a
        // TemplateReader: every item in the left, middle and right groups whose state is
        // ShowWhenSectionArticleSelected is enabled only if the reader has a previous page.
        // mBackBtnInToolbar ends up true only if at least one such item state was set to true.
        // Because the header and footer lookups both call this, the call made last decides the
        // flag. A null config sets it to false.
        try {
            var backButtonGoesToContentsScreen = false
            result?.let {
                if (resources.getBoolean(R.bool.showBackButtonFromSectionsOnly) && mReaderFragment is TemplateReader){
                    // The reader keeps a previous page only after moving from one page to another,
                    // so a value of null leaves the back item disabled.
                    val cachedState = (mReaderFragment as PSReader<*>).mPreviousPage != null
                    it.leftItems?.forEach { config: ToolbarItem? ->
                        if (config != null && "ShowWhenSectionArticleSelected" == config.state){
                           config.itemStates?.values?.forEach { itemState ->
                               itemState.enabled = cachedState
                               backButtonGoesToContentsScreen = cachedState
                           }
                        }
                    }
                    it.middleItems?.forEach { config: ToolbarItem? ->
                        if (config != null && "ShowWhenSectionArticleSelected" == config.state){
                            config.itemStates?.values?.forEach { itemState ->
                                itemState.enabled = cachedState
                                backButtonGoesToContentsScreen = cachedState
                            }
                        }
                    }
                    it.rightItems?.forEach { config: ToolbarItem? ->
                        if (config != null && "ShowWhenSectionArticleSelected" == config.state){
                            config.itemStates?.values?.forEach { itemState ->
                                itemState.enabled = cachedState
                                backButtonGoesToContentsScreen = cachedState
                            }
                        }
                    }
                }
            }
            mBackBtnInToolbar = backButtonGoesToContentsScreen
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName, e))
        }
    }
    /**
     * Compares against the current visibility and posts the change only when it differs. With no
     * blocker view there is nothing to post to, so the call does nothing.
     */
    open protected fun toggleTouchBlocker(viewState: Int) {
        try {
            if (mReaderTouchBlocker == null || mReaderTouchBlocker?.visibility != viewState) {
                mReaderTouchBlocker?.post { mReaderTouchBlocker?.visibility = viewState }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * A null edition is ignored. Toolbars are reset to hidden. An open browser is announced as
     * hidden and then closed through a back press. The load check is posted on the header bar with
     * a 333 ms delay, so it runs after this method and that back press have returned.
     */
    open fun loadEdition(edition: IBrowsable?, pullout: TemplatePullout?, forceLoad: Boolean = false) {
        edition?.let {
            try {
                loadToolbars()
                //Close browser
                if (isPageBrowserVisible) {
                    val action = Action(
                        Action.ActionName.OPEN_CUSTOM_VIEW,
                        this::class.java.simpleName)
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
                    action.addParam(ActionParam.VISIBILITY, View.GONE)
                    action.addParam(ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                    SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
                    onBackPressed()
                }
                //Should we load this one?
                mHeaderNavBar.postDelayed({
                    shouldLoadEdition(it, pullout, -1, forceLoad)
                }, 333)
            }catch (e: Throwable) {
                ReaderManager.reportError(
                    ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
            }
        }
    }

    /**
     * If the edition is already loaded and forceLoad is false, it only navigates: to the pullout's
     * section, to pnum, to the stored article, or else to page 1, in that order. Otherwise it
     * resets the toolbars and loads with one post-load target, chosen by pullout section, then
     * stored section id, then pnum, then article id. Example: forceUpdateEdition passes pnum 0
     * with forceLoad, so with no pullout or section id it loads with pageNum 0.
     */
    protected open fun shouldLoadEdition(edition: IBrowsable?, pullout: TemplatePullout? = null, pnum: Int = -1, forceLoad: Boolean = false) {
        try {
            // The main reader must be a TemplateReader and the edition a ReaderEdition. A cast
            // that fails throws, and the error is reported here without loading anything.
            val templateReader = mReaderFragment as TemplateReader
            val pageCollection = templateReader.pageCollection
            if (pageCollection != null && pageCollection.id == edition?.id && !forceLoad){
                if (pullout != null){
                    // The pullout is matched on its section id against the edition's template
                    // sections. jumpToSection then finds the page group by section name.
                    val section = pageCollection.templateSections?.firstOrNull { templateSection ->
                        templateSection?.sectionGuid == pullout.sectionid
                    }
                    if (section != null) jumpToSection(section)
                } else if (edition != null){
                    if (pnum > -1){
                        mReaderFragment?.goToPage(pnum)
                    } else if (mPostLoadArticleId?.length ?: 0 > 0){
                        mReaderFragment.pageGroups.getPageById(mPostLoadArticleId)?.pageNum?.let {
                            mReaderFragment?.goToPage(it)
                        }
                    } else {
                        mReaderFragment?.goToPage(1)
                    }
                }
            } else {
                resetToolbars()
                // The load options are copied from the initial content options, so setting pageNum
                // or pageId here does not change those defaults for later loads.
                val options = ContentOptions(mInitialContentOptions) //defaults
                if (pullout != null){
                    templateReader?.mPostLoadPageSectionId = pullout.sectionid
                } else if (!TextUtils.isEmpty(mPostLoadPageSectionId)) {
                    templateReader?.mPostLoadPageSectionId = mPostLoadPageSectionId
                } else if (pnum > -1){
                    options.pageNum = pnum
                } else if (mPostLoadArticleId?.length ?: 0 > 0){
                    options.pageId = mPostLoadArticleId
                }
                loadContent(edition as ReaderEdition, options, mLoadListener)
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }
    //endregion

    //region Loading Content
    override fun <T : PageCollection?> setReader(readerFragment: IReader<T>?) {
        // Called after the base class has stored the reader. Native sharing is turned off, since
        // SHARE_PAGE is handled by the readers in handleAction. A TemplateReader gets the content
        // delegate and the pending post-load targets, and the fields are then reset so the targets
        // are not applied again to a later reader.
        super.setReader(readerFragment)
        try {
            ReaderManagerInstance.getInstance().configManager.disableNativeShare(true)
            if (mReaderFragment is TemplateReader) {
                (mReaderFragment as TemplateReader).setDelegate(mContentDelegate)
                (mReaderFragment as TemplateReader).mPostLoadPageSectionId = mPostLoadPageSectionId
                mReaderFragment?.setPostLoadPageJumpNum(mPostLoadPageNum)
                (mReaderFragment as TemplateReader).mPostLoadArticleId = mPostLoadArticleId
                mPostLoadPageSectionId = null
                mPostLoadPageNum = -1
                mPostLoadArticleId = null
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun loadContent(edition: ReaderEdition?, options: ContentOptions?, loadListener: ReaderLoadListener?) {
        // After the base load starts, the helper screens are shown the first time the
        // shownTutorial preference key is missing. The key is written even when the config has no
        // helper screens and nothing is shown, so no later load tries again.
        super.loadContent(edition, options, loadListener)
        try{
            //User settings
            val userSettings = ReaderPreferences.getUserPrefs()
            //Show PS helper screen widget?
            if (!userSettings.contains("shownTutorial")) {
                showHelperScreensFragment("helper")
                userSettings.edit().putBoolean("shownTutorial", true).apply()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun setupViews(root: View?) {
        // These are set before super.setupViews so that overrides called during base setup, such
        // as setupHeader and setupFooter, can read the SDK config.
        sdkManager = SdkManagerInstance.getInstance()
        mSdkConfig = sdkManager?.configModel

        super.setupViews(root)

        try{
            mReaderContainer = root?.findViewById(R.id.reader_container)

            mPopoverContainer = root?.findViewById(R.id.popoverContainer)

            mReaderTouchBlocker = root?.findViewById(R.id.reader_touchBlocker)
            mReaderTouchBlocker?.setOnClickListener {
                // Tapping the blocker acts as a back press unless a blocking popover has turned
                // that off.
                if (!mDisableTouchToDismissBlock) onBackPressed()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun jumpToSection(section: TemplateSection?) {
        // Finds the index of the first page group that holds a pullout page whose section equals
        // the section's name, and moves the reader to that group index rather than to a page
        // number. When no group matches, the reader stays where it is.
        try {
            val position = ((mReaderFragment as TemplateReader).pageCollection as TemplateEdition).pageGroups?.let {
                it.indexOfFirst {
                    it?.pages?.any {
                        (it as TemplatePage)?.section == section?.name && it.isPullout
                    } == true
                }
            } ?: -1

            if (position != -1) (mReaderFragment as TemplateReader).goToIndex(position)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    //endregion

    //region ToolbarHandling
    override fun setupHeader() {
        // After base setup, the delegate is given to a TemplateNavigationBar. Config padding is
        // then applied per side, and any side left null in the config keeps the container's
        // current padding. These values go to setPadding as given, with no density scaling, unlike
        // the heights. Example: a config with left 16 and other sides null changes only the left
        // padding, to 16 px.
        super.setupHeader()
        try {
            if (mHeaderNavBar as? TemplateNavigationBar != null) {
                (mHeaderNavBar as TemplateNavigationBar).setDelegate(mContentDelegate)
            }

            var padding: Padding? = mSdkConfig?.header?.padding
            padding?.let { p ->
                mHeaderNavBar?.itemsContainer?.let { container ->
                    val paddingLeft = p.left ?: container.paddingLeft
                    val paddingTop = p.top ?: container.paddingTop
                    val paddingRight = p.right ?: container.paddingRight
                    val paddingBottom = p.bottom ?: container.paddingBottom
                    container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                }
            }

            // The keyline colour is applied whenever a bottom keyline is configured. Height and
            // visibility change only when a height is set; the height is scaled by density and
            // rounded, for example 1 × 3.0 = 3 px.
            val keylineBottom: Keyline? = mSdkConfig?.header?.keylineBottom
            keylineBottom?.let { keylineBottom ->
                //Apply values
                mHeaderNavBar?.keyline?.setBackgroundColor(
                    ColourUtils.convertRgbToColour(keylineBottom.backgroundColor)
                )
                var params : ViewGroup.LayoutParams? = mHeaderNavBar?.keyline?.layoutParams

                keylineBottom.height?.let { height ->
                    var scale = SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1.0f

                    params?.height = (height * scale).roundToInt()

                    // Already visible means nothing is left to do. Because this is the last step
                    // of setupHeader, returning here skips no other work.
                    if (mHeaderNavBar?.keyline?.visibility == View.VISIBLE){
                        return
                    }
                    mHeaderNavBar?.keyline?.post {
                        mHeaderNavBar?.keyline?.visibility = View.VISIBLE
                    }
                }

            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun setupFooter() {
        // Does the same as setupHeader but without a keyline. It also passes the configured left
        // and right item padding to a TemplateNavigationBar.
        super.setupFooter()

        try {
            if (mFooterNavBar as? TemplateNavigationBar != null) {
                (mFooterNavBar as TemplateNavigationBar).setDelegate(mContentDelegate)
                (mFooterNavBar as TemplateNavigationBar).setLeftItemPadding(mSdkConfig?.footer?.leftItemPadding)
                (mFooterNavBar as TemplateNavigationBar).setRightItemPadding(mSdkConfig?.footer?.rightItemPadding)
            }

            var padding: Padding? = mSdkConfig?.footer?.padding
            padding?.let { p ->
                mFooterNavBar?.itemsContainer?.let { container ->
                    val paddingLeft = p.left ?: container.paddingLeft
                    val paddingTop = p.top ?: container.paddingTop
                    val paddingRight = p.right ?: container.paddingRight
                    val paddingBottom = p.bottom ?: container.paddingBottom
                    container.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun setupHeaderNavBar(
        config: IConfigNavigationBar?,
        hideWhileUpdating: Boolean,
        loadNavBar: Boolean
    ) {
        // Ignores all three arguments. It always rebuilds from getConfigHeaderNavBar, with hiding
        // while updating on, tabs off, loading on and empty items ignored.
        setupHeaderNavBar(getConfigHeaderNavBar(), true, false, true, true)
    }

    override fun setupHeaderNavBar(
        config: IConfigNavigationBar?,
        hideWhileUpdating: Boolean,
        usesTabs: Boolean,
        loadNavBar: Boolean,
        ignoreEmptyItems: Boolean
    ) {
        // Only ToolbarConfig values are cached. Any other config type leaves the previous cached
        // value as it was.
        if (config is ToolbarConfig){
            mPreviousHeaderConfig = config
        }
        super.setupHeaderNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    override fun setupFooterNavBar(
        config: IConfigNavigationBar?,
        hideWhileUpdating: Boolean,
        usesTabs: Boolean,
        loadNavBar: Boolean,
        ignoreEmptyItems: Boolean
    ) {
        if (config is ToolbarConfig){
            mPreviousFooterConfig = config
        }
        super.setupFooterNavBar(config, hideWhileUpdating, usesTabs, loadNavBar, ignoreEmptyItems)
    }

    override fun setupMenu() {
        // Locked closed, the drawer cannot be swiped open and is opened only by code, as in
        // showSettings. The slide listener shifts the reader container by minus the drawer width
        // times the slide offset. Example: a 300 px drawer at offset 0.5 moves the reader to
        // translationX -150.
        super.setupMenu()
        try {
            //Lock the menu
            mMenuDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            mMenuDrawer.addDrawerListener(object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    try {
                        mReaderContainer?.translationX =
                            drawerView.width.times(slideOffset).times(-1)
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                }

                override fun onDrawerOpened(drawerView: View) {
                }

                override fun onDrawerClosed(drawerView: View) {
                }

                override fun onDrawerStateChanged(newState: Int) {}
            })
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun savePSConfig(): Boolean {
        // Always returns false, for every call the base class makes.
        return false
    }

    override fun setupComponents() {
        // Runs after base setup. It creates the content delegate and the login and registration
        // listeners.
        super.setupComponents()

        try {

            //Object to manage interactions between SDK and Reader / Config
            mContentDelegate = object: IContentDelegate {
                override fun getVideoGalleryIcon(): String? {
                    // The cached string is returned when present. Otherwise the drawable is
                    // decoded once, compressed as JPEG at quality 100, and encoded with
                    // Base64.DEFAULT, which breaks the text into lines. If decoding gives null,
                    // nothing is written and the result is an empty string, which the isEmpty
                    // check treats as not cached, so the next call tries again.
                    try {
                        if (!TextUtils.isEmpty(mVideoGalleryIconBase64)) {
                            return mVideoGalleryIconBase64
                        }
                        if (mVideoGalleryIcon == null) {
                            mVideoGalleryIcon =
                                BitmapFactory.decodeResource(resources, R.drawable.video_transparent)
                        }
                        val outputStream = ByteArrayOutputStream()
                        mVideoGalleryIcon?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        val iconBytes = outputStream.toByteArray()
                        mVideoGalleryIconBase64 = Base64.encodeToString(iconBytes, Base64.DEFAULT)
                        return mVideoGalleryIconBase64
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                        return null
                    }
                }

                override fun getIndexForPageId(pageId: String?): Int {
                    // Maps a page id to its page group index in the main reader.
                    return mReaderFragment.pageGroups.getIndexForId(pageId)
                }

                override fun getSubscriptionUrl(): String? {
                    return mSdkConfig?.subscriptionsConfig?.loginpage?.subscribeurl
                }

                override fun getTopPadding(templatePage: TemplatePage?): Int {
                    // Uses the header config height for the page's template, scaled by density and
                    // truncated. Example: 50 × 2.625 = 131.25 gives 131, where
                    // getConfigHeaderNavBar would round. A configured 0 gives 0. If there is no
                    // template name, no config or no height, the header bar's measured height is
                    // used while the bar is visible, and 0 otherwise.
                    try {
                        if (!templatePage?.originalTemplateName.isNullOrEmpty()) {
                            getHeaderForTemplateName(templatePage?.originalTemplateName)?.height?.let { height ->
                                if (height == 0) {
                                    return 0
                                }
                                return (height * (SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1f)).toInt()
                            }
                        }
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                    return if (mHeaderNavBar?.visibility == View.VISIBLE) mHeaderNavBar?.height ?: 0 else 0
                }

                override fun getHeaderToolbarHeight(templatePage: TemplatePage?): Int {
                    return getTopPadding(templatePage)
                }

                override fun getBottomPadding(templatePage: TemplatePage?): Int {
                    // Mirrors getTopPadding using the footer config and the footer bar. The footer
                    // lookup does have a page default, so the bar's measured height is used only
                    // when the template name is empty or the config or its height is missing.
                    try {
                        if (!templatePage?.originalTemplateName.isNullOrEmpty()) {
                            getFooterForTemplateName(templatePage)?.height?.let { height ->
                                if (height == 0) {
                                    return 0
                                }
                                return (height * (SdkManagerInstance.getInstance()?.getScreenDensityScale() ?: 1f)).toInt()
                            }
                        }
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                    return if (mFooterNavBar?.visibility == View.VISIBLE) mFooterNavBar?.height ?: 0 else 0
                }

                override fun getFooterToolbarHeight(templatePage: TemplatePage?): Int {
                    return getBottomPadding(templatePage)
                }

                override fun getCurrentSection(): TemplateSection? {
                    // With bookmarks hidden, it returns the main edition's section whose name
                    // equals the current page's section. With bookmarks shown, it builds a new
                    // section whose title comes from a string resource with {{{sectionName}}}
                    // replaced. Its colour is "rgb(" + sectionColour + ")", so "12, 34, 56"
                    // becomes "rgb(12, 34, 56)", or black when no colour is set. Either way the
                    // section is looked up in the main reader's edition, so a page whose section
                    // is not in it gives null.
                    try {
                        //Fetch section data from PS
                        if (!isBookmarksVisible) {
                            val templatePage = mReaderFragment?.currentPage as? TemplatePage
                            if (templatePage != null) {
                                // The main reader's collection is cast to TemplateEdition. If it
                                // is another type, the cast throws and the error is reported,
                                // giving null.
                                val templateSections = (mReaderFragment?.pageCollection as TemplateEdition).templateSections
                                return templateSections.find { templateSection ->
                                    templateSection.name.equals(templatePage.section)
                                }
                            }
                        } else {
                            val page = mBookmarkReader?.getCurrentPage() as? TemplatePage
                            page?.let {
                                val templateSections = (mReaderFragment?.pageCollection as TemplateEdition).templateSections
                                val templateSection = templateSections.find { templateSection ->
                                        templateSection.name.equals(page.section)
                                    }
                                return templateSection?.let {
                                    val sectionModel = TemplateSection()
                                    sectionModel.name = getString(R.string.browser_mycontent_sectionTitle).replace("{{{sectionName}}}", templateSection.name)
                                    if (!TextUtils.isEmpty(page.sectionColour)){
                                        sectionModel.colour = "rgb(" + page.sectionColour + ")"
                                    } else {
                                        sectionModel.colour = "rgb(0, 0, 0)"
                                    }
                                    sectionModel
                                }
                            }
                        }
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                    return null
                }

                override fun getEdition(editionGuid: String?): PageCollection? {
                    // Ignores the guid and always returns the main reader's loaded collection.
                    return mReaderFragment?.pageCollection
                }

                override fun getPublishedEdition(editionGuid: String?): PublishedEdition? {
                    // Returns the first published edition listed for the guid, or null if there is
                    // none or no SdkManager.
                    return sdkManager?.publishedEditionsManager?.getPublishedEditions(
                        null,
                        editionGuid)?.flattenedList?.firstOrNull()
                }

                override fun getImageGalleryIcon(): String? {
                    // Uses the same caching and encoding as getVideoGalleryIcon, with the image
                    // gallery drawable.
                    try {
                        if (!TextUtils.isEmpty(mImageGalleryIconBase64)) {
                            return mImageGalleryIconBase64
                        }

                        if (mImageGalleryIcon == null) {
                            mImageGalleryIcon = BitmapFactory.decodeResource(
                                resources, R.drawable.image_gallery_transparent)
                        }

                        val outputStream = ByteArrayOutputStream()
                        mImageGalleryIcon?.compress(
                            Bitmap.CompressFormat.JPEG, 100, outputStream)
                        val iconBytes: ByteArray = outputStream.toByteArray()
                        mImageGalleryIconBase64 = Base64.encodeToString(iconBytes, Base64.DEFAULT)
                        return mImageGalleryIconBase64
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                        return null
                    }
                }

                override fun getShortCode(): String? {
                    return mSdkConfig?.app?.shortname
                }

                override fun handleEditionUpdatedAction(action: Action) {
                    // Hands the action's params to showStandaloneFragment, which picks the popover
                    // from their CUSTOM_VIEW value.
                    showStandaloneFragment(action.params)
                }
            }

            loginListener = object : ISecurityCheckListener {
                // After a login check passes, the drawer and any open browser are closed. Two
                // toolbar states are then pushed. The access item is INACTIVE with a subscription,
                // ACTIVE when logged in without one, and DEFAULT otherwise. The register item is
                // ACTIVE when registered and DEFAULT otherwise.
                override fun success() {
                    try {
                        if (mMenuDrawer.isDrawerOpen) {
                            mMenuDrawer.closeDrawer()
                        }
                        if (isPageBrowserVisible) {
                            onBackPressed()
                        }
                        val action = PSConfigAction()
                        action.name = Action.ActionName.ACCESS_CHECK_USER.configName
                        val accessCheckAction = Action(action)
                        val accessState: ITEM_STATE =
                            if (ReaderManagerInstance.getInstance().securityManager.hasSubscription()
                            ) {
                                ITEM_STATE.INACTIVE
                            } else if (ReaderManagerInstance.getInstance().securityManager.isLoggedIn) {
                                ITEM_STATE.ACTIVE
                            } else {
                                ITEM_STATE.DEFAULT
                            }

                        val registerState: ITEM_STATE =
                            if (ReaderManagerInstance.getInstance().securityManager.isRegistered) {
                                ITEM_STATE.ACTIVE
                            } else {
                                ITEM_STATE.DEFAULT
                            }

                        val registerAction = PSConfigAction()
                        registerAction.name = Action.ActionName.REGISTER_ACCOUNT.configName
                        val registerActionState = Action(registerAction)
                        val actions: ArrayList<Action> = ArrayList<Action>()
                        val states: ArrayList<ITEM_STATE> = ArrayList<ITEM_STATE>()
                        actions.add(accessCheckAction)
                        states.add(accessState)

                        actions.add(registerActionState)
                        states.add(registerState)
                        onStateChanged(actions, states)
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                }

                override fun failed(exception: ContentException?) {
                    ReaderManager.reportError(exception)
                }
            }

            registrationListener = object : ISecurityCheckListener {
                // A successful registration closes the drawer and any open browser, then removes
                // the working popover.
                override fun success() {
                    try {
                        if (mMenuDrawer.isDrawerOpen) {
                            mMenuDrawer.closeDrawer()
                        }
                        if (isPageBrowserVisible) {
                            onBackPressed()
                        }
                        dismissWorking()
                    }catch (e: Throwable) {
                        ReaderManager.reportError(
                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                    }
                }

                override fun failed(exception: ContentException?) {
                    // A cancelled registration is treated as a back press and is not reported as
                    // an error. In every case the working popover is removed afterwards.
                    if (exception?.error == ContentException.Reason.CANCELLED){
                        onBackPressed()
                    } else {
                        ReaderManager.reportError(exception)
                    }
                    dismissWorking()
                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }
    //endregion

    //region Custom Toolbar Views

    protected open fun getMyContentBrowserFragment(): MyContentBrowserFragment {
        // This and the next three hooks create the browser, bookmark reader and article media
        // fragments, so a subclass can supply its own types without changing the show methods.
        return MyContentBrowserFragment()
    }

    protected open fun getEditionBrowserFragment(): EditionsBrowserFragment {
        return EditionsBrowserFragment()
    }

    protected open fun getBookmarkReader(): BookmarkReader {
        return BookmarkReader()
    }

    protected open fun getArticleMediaFragment(): BaseFragment {
        return FragmentArticleMedia()
    }

    protected open fun getFooterForTemplateName(templatePage: TemplatePage?): ToolbarConfig? {
        // Maps the template name to a footer config. Article templates in the puzzles section (any
        // letter case) use the puzzle footer when one is set, and the article footer otherwise.
        // Adverts and the listed image and PDF types use the advert footer, and replica pages use
        // the pdf footer. Section pages, a null name and any other name use the page footer. While
        // bookmarks are shown, the bookmark footer is used whatever the template. The chosen
        // config then goes through updateStates.
        var ret: ToolbarConfig? = null
        val settings = sdkManager?.configModel
        if (!isBookmarksVisible) {
            when (templatePage?.originalTemplateName) {
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    ret = if ("puzzles".equals(templatePage?.section, ignoreCase = true))
                        settings?.footer?.puzzleArticle ?: settings?.footer?.article
                    else
                        settings?.footer?.article
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    ret = settings?.footer?.advert
                }
                "templateSection" -> {
                    ret = settings?.footer?.page
                }
                "replica_pdf_page" -> {
                    ret = settings?.footer?.pdf
                }
                null -> {
                    ret = settings?.footer?.page
                }
                else -> {
                    ret = settings?.footer?.page
                }
            }
        } else {
            ret = settings?.footer?.bookmarkArticle
        }

        updateStates(ret)

        return ret
    }

    protected open fun getHeaderForTemplateName(templateName: String?): ToolbarConfig?{
        // Like the footer lookup, but with no page default: a null or unlisted template name gives
        // null, which makes getConfigHeaderNavBar use the base class header. While bookmarks are
        // shown, the bookmark header is always used. The result also goes through updateStates.
        var ret: ToolbarConfig? = null
        val settings = sdkManager?.configModel
        if (!isBookmarksVisible) {
            when (templateName) {
                "templateArticle", "page_pdf", "templateMultiArticles" -> {
                    ret = settings?.header?.article
                }

                "templateSection" -> {
                    ret = settings?.header?.page
                }
                "replica_pdf_page" -> {
                    ret = settings?.header?.pdf
                }
                "advert_html", "advert", "pdf", "jpeg", "advert_pdf" -> {
                    ret = settings?.header?.advert
                }
            }
        } else {
            ret = settings?.header?.bookmarkArticle
        }

        updateStates(ret)

        return ret
    }
    //endregion

    //region Browsers
    protected open fun getEditionsForBrowser(listener: SimpleResult<List<IBrowsable?>?>){
        // Online, the editions of the current publication are downloaded and delivered through
        // EditionsForBrowserListener. Offline, the locally known editions are passed to the
        // listener straight away, during this call.
        try {
            val currentEdition = mCurrentEdition

            var id = currentEdition?.publicationId
            if(NetworkUtils.isConnected(context)) {
                sdkManager?.downloadListEditions(
                    null, null, null, id,
                    EditionsForBrowserListener(listener)
                )
            } else {
                listener.result(sdkManager?.getEditions(mCurrentEdition?.publicationId))
            }
        }catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showMyContentBrowser(customViewName: String){
        // The browser is configured before notifyViewShown announces it and toggleCustomView shows
        // it. It uses the bookmark browser style and the current edition.
        try {
            val fragment = getMyContentBrowserFragment()

            fragment.setPageCollection(mCurrentEdition)

            fragment.setShowDividers(false)
            fragment.setShowTopTitle(false)

            fragment.setEnableSkipBtns(false)

            fragment.setApplyTopMargin(false)

            fragment.setApplyItemDecoration(false)
            fragment.setApplyHeadlineResize(false)

            fragment.setStyle(SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.bookmarkBrowser)

            notifyViewShown(customViewName)

            toggleCustomView(fragment)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showEditionsBrowser(customViewName: String) {
        // The browser is built only once the edition list arrives. The current page's edition is
        // found in that list, and its position is stored as arg_pagenum; for example, edition B in
        // [A, B, C] gives 1. A pullout whose name equals the page's section is stored as
        // arg_parent_page. The browser is announced as visible through a ToggleEditionsVisibility
        // action before it is shown.
        try {
            getEditionsForBrowser { list ->
                val bundle = Bundle()
                // Stops the browser from loading on its own; it shows the list passed through
                // setPages.
                bundle.putBoolean("arg_manual_load", true) //do not auto load

                //Show the browser
                val fragment = getEditionBrowserFragment()

                fragment.setShowDividers(false)
                fragment.setShowClose(shouldShowCloseOnEditionsBrowser)
                fragment.setShowTopTitle(false)
                fragment.setShowTabStrip(false)

                fragment.setEnableSkipBtns(false)

                fragment.setApplyTopMargin(false)

                fragment.setApplyItemDecoration(false)

                //Pass current edition
                fragment.setPageCollection(mCurrentEdition)

                fragment.setStyle(
                    SdkManagerInstance.getInstance()?.configModel?.styling?.reader?.editionBrowser
                )

                fragment.setApplyHeadlineResize(false);

                fragment.setPages(list)

                var templatePage: TemplatePage? = null
                (mReaderFragment?.getCurrentPage() as? TemplatePage)?.let {
                    templatePage = it
                    val pages = fragment.getPages()
                    val editionPosition = pages.indexOfFirst({
                        it?.id == templatePage?.editionGuid
                    })

                    if (editionPosition != -1){
                        bundle.putInt("arg_pagenum", editionPosition)
                        ((fragment.getPages()
                                .get(editionPosition)) as? PublishedEdition)?.let { selectedEdition ->
                            selectedEdition.pullouts?.firstOrNull { pullout ->
                                pullout?.name == templatePage?.section
                            }.also { initialPullout ->
                                if (initialPullout != null) {
                                    bundle.putString("arg_parent_page", initialPullout.name)
                                }
                            }
                        }
                    }
                }

                fragment.setArguments(bundle)

                //handler deals with clicks on the edition browser
                fragment.setClickHandler(EditionClickHandler(this))

                //Action to open the browser
                val openBrowserAction = Action(
                    Action.ActionName.OPEN_CUSTOM_VIEW,
                    javaClass.simpleName)

                //Update Default params
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(openBrowserAction)

                openBrowserAction.addParam(ActionParam.VISIBILITY, View.VISIBLE)
                openBrowserAction.addParam(ActionParam.CUSTOM_VIEW, "ToggleEditionsVisibility")
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(openBrowserAction)

                // The announcement and the fragment transaction are moved onto the UI thread
                // through PSThreadManager, whatever thread delivered the list.
                PSThreadManager.getInstance().submitOnUiThread {
                    notifyViewShown(customViewName)
                    toggleCustomView(fragment)
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun openUrl(itemName: String?, uri: String?) {
        // A user who is not registered and chooses the one hard-coded item name is sent to
        // registration instead. Items named in the itemsRequiringLogin resource, compared without
        // case, need a login or a subscription, or an error popover is shown with {ITEM} replaced.
        // Otherwise the URI opens in a holder.
        try {
            var bundle = Bundle()
            var fragment: KClass<*>

            val itemsRequiringLogin: Array<String> = resources.getStringArray(R.array.itemsRequiringLogin)
            val reqLoginAttempt = itemsRequiringLogin.any { it.equals(itemName, true)}
            val loggedIn = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isLoggedIn == true
            val hasSubscription = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.hasSubscription() == true
            val registered = SdkManagerInstance.getInstance()?.readerManager?.securityManager?.isRegistered == true

            if (itemName == "Times+" && !registered){
                val action = Action(
                    Action.ActionName.REGISTER_ACCOUNT,
                    this::class.java.simpleName)
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            } else {

                if (reqLoginAttempt && !loggedIn && !hasSubscription) {
                    showErrorMessage(
                        getString(R.string.error_actionRequires_titleLogin),
                        getString(R.string.error_actionRequires_login).replace(
                            "{ITEM}",
                            itemName ?: "this option"
                        )
                    )
                } else {

                    bundle.putString("url", uri)
                    bundle.putBoolean("add_back_btn", true)
                    bundle.putBoolean("arg_doubletap", false)

                    // The test is case-sensitive and covers the whole URI, so "a.pdf?x=1" or
                    // "A.PDF" opens in the web view with cookies enabled.
                    if (uri != null && uri.endsWith(".pdf")) {
                        fragment = PdfFragment::class
                    } else {
                        bundle.putBoolean("arg_enableCookies", true)
                        fragment = WebViewFragment::class //default
                    }

                    fragment.qualifiedName?.let {
                        activity?.let { activity ->
                            loadFragmentHolder(activity, it, "", bundle)
                        }

                        // Logs only when a FirebaseApp has been initialised, because
                        // FirebaseCrashlytics.getInstance needs one.
                        if (FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).isNotEmpty()) {
                            FirebaseCrashlytics.getInstance().log(this::class.java.simpleName + ".openUrl: " + uri + ", in " + it)
                        }
                    }
                }
            }

        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * For displaying the user's current page as a standalone article
     */
    protected open fun showCurrentPageAsStandalone(isUpdate: Boolean){
        // Broadcasts an oldContent OPEN_CUSTOM_VIEW action. It carries the current page and
        // edition guids plus FLAG, which are the params the oldContent branch of
        // showStandaloneFragment reads.
        try {
            val action = Action()
            action.name = Action.ActionName.OPEN_CUSTOM_VIEW
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            action.addParam(ActionParam.CUSTOM_VIEW, "oldContent")
            action.addParam(ActionParam.PAGE_GUID, mReaderFragment?.currentPage?.id)
            action.addParam(ActionParam.EDITION_GUID, mReaderFragment?.pageCollection?.editionGuid)
            action.addParam(ActionParam.FLAG, isUpdate)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    //endregion

    //region Custom Dialog Views
    protected open fun showStandaloneFragment(params: HashMap<ActionParam, Any>){
        // The edition id comes from EDITION_GUID or else from a TemplateEdition in EDITION. The
        // page id comes from PAGE_GUID or else from PAGE, taking the group's page when PAGE is a
        // PageGroup. CUSTOM_VIEW must be a string, since the cast throws otherwise. Every chosen
        // fragment replaces whatever is in popoverContainer and is put on the back stack under its
        // class name.
        try {
            if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen) {
                mMenuDrawer.closeDrawer()
            }

            var fragment: BaseFragment? = null

            //Get the edition,page data for hot swap fragments
            var editionId = (params.get(ActionParam.EDITION_GUID) as? String)
            if (TextUtils.isEmpty(editionId)) {
                editionId = ((params.get(ActionParam.EDITION) as? TemplateEdition))?.id
            }

            var pageId = (params.get(ActionParam.PAGE_GUID) as? String)
            if(TextUtils.isEmpty(pageId)) {
                val page = params.get(ActionParam.PAGE)
                pageId = if (page is PageGroup) {
                    (page.page as TemplatePage).id
                } else {
                    (page as TemplatePage?)?.id
                }
            }

            val bundle = Bundle()

            when(params.get(ActionParam.CUSTOM_VIEW) as String){
                "oldContent" -> {
                    // Sets the dismiss block without showing the touch blocker. The popover closes
                    // only through its own listener or through the back-press path for
                    // mOldArticleContent.
                    val isUpdate = params.get(ActionParam.FLAG) as? Boolean ?: false
                    mDisableTouchToDismissBlock = true
                    val oldArticle = FragmentOldArticle()
                    oldArticle.mDelegate = mContentDelegate
                    fragment = oldArticle
                    mOldArticleContent = oldArticle
                    oldArticle.mListener = object : IOldContentListener {
                        override fun closeDialog(editionGuid: String?) {
                            try {
                                // Hides the blocker, clears the block and leaves the popover. If
                                // the popover was opened as an update, the edition it reports is
                                // then force-updated; if not, null is passed and
                                // forceUpdateEdition takes the first published edition listed for
                                // a null guid.
                                val blockTouchAction = Action(Action.ActionName.BLOCK_READER_TOUCH, this::class.java.simpleName)
                                blockTouchAction.addParam(ActionParam.FLAG, false)
                                mDisableTouchToDismissBlock = false
                                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(blockTouchAction)
                                onBackPressed()
                                forceUpdateEdition(if (isUpdate) editionGuid else null)
                            }catch (e: Throwable) {
                                ReaderManager.reportError(
                                    ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                            }
                        }
                    }
                    if (!editionId.isNullOrEmpty()){
                        bundle.putString("arg_edition_id", editionId)
                    }

                    if (!pageId.isNullOrEmpty()) {
                        bundle.putString("arg_pageId", pageId)
                    }
                    notifyViewShown("oldContent")
                }
                "errorMessage" -> {
                    // The error popover is stored in mWorkingFragment, and its dismiss listener
                    // calls dismissWorking, which removes it and clears the block.
                    toggleTouchBlocker(View.VISIBLE) //show touch blocker
                    mDisableTouchToDismissBlock = true
                    val errorFragment = FragmentErrorMessage()
                    fragment = errorFragment
                    errorFragment.mListener = (object : IDismissListener {
                        override fun dismiss() {
                            dismissWorking()
                        }
                    })
                    mWorkingFragment = errorFragment
                    if(params.containsKey(ActionParam.VALUE)){
                        bundle.putString("arg_content", params[ActionParam.VALUE] as? String)
                    }
                    if(params.containsKey(ActionParam.EXCEPTION)){
                        bundle.putString("arg_error", params[ActionParam.EXCEPTION] as? String)
                    }
                }
                "workingDialog" -> {
                    toggleTouchBlocker(View.VISIBLE) //show touch blocker
                    mDisableTouchToDismissBlock = true
                    fragment = FragmentWorking()
                    mWorkingFragment = fragment
                    if(params.containsKey(ActionParam.VALUE)){
                        bundle.putString("arg_content", params[ActionParam.VALUE] as? String)
                    }
                }
                "editionUpdate" -> {
                    toggleTouchBlocker(View.VISIBLE) //show touch blocker
                    // The listener links the popover's buttons to this fragment: close, forced
                    // update, download, or showing the current page as an old article. FLAG must
                    // be a Boolean if present, or the cast throws.
                    mDisableTouchToDismissBlock = true
                    val editionUpdated = FragmentEditionUpdated()
                    if(!editionId.isNullOrEmpty()) {
                        bundle.putString("arg_edition_id", editionId)
                    }
                    editionUpdated.mListener = (object : IEditionUpdatedListener {
                        override fun closeDialog() {
                            mDisableTouchToDismissBlock = false
                            onBackPressed()
                        }

                        override fun forceUpdateContent(editionGuid: String?) {
                            forceUpdateEdition(editionGuid)
                        }

                        override fun downloadNewEdition() {
                            downloadEdition()
                        }

                        override fun openCurrentPageAsStandalone(isUpdate: Boolean) {
                            showCurrentPageAsStandalone(isUpdate)
                        }
                    })
                    editionUpdated.isUpdate = (if (params.containsKey(ActionParam.FLAG)) params[ActionParam.FLAG] as Boolean else false)
                    fragment = editionUpdated
                }
                "accessExpired" -> {
                    toggleTouchBlocker(View.VISIBLE) //show touch blocker
                    mDisableTouchToDismissBlock = true
                    val accessExpiredFragment = FragmentAccessExpired()
                    fragment = accessExpiredFragment
                    mAccessExpiredFragment = accessExpiredFragment
                    // arg_popup is copied only when VALUE is present, so a description passed to
                    // showAccessExpired without a title is not shown.
                    if(params.containsKey(ActionParam.VALUE)) {
                        bundle.putString("arg_content", params[ActionParam.VALUE] as? String)
                        bundle.putString("arg_popup", params[ActionParam.POPUPS] as? String)
                    }
                }
                "webview" -> {
                    // URI must be a string. The view is announced as shown under its own key.
                    fragment = WebViewFragment()
                    bundle.putString("url", params.get(ActionParam.URI) as String)

                    notifyViewShown(params.get(ActionParam.CUSTOM_VIEW) as String)
                }
                else -> {
                    // Any other key opens article media, which needs PAGE_GUID as a string and
                    // VALUE as an int. If either is missing, the cast throws and nothing is shown.
                    isArticleMediaVisible = true
                    fragment = getArticleMediaFragment()
                    bundle.putString("currentpageid", params.get(ActionParam.PAGE_GUID) as String)
                    bundle.putInt("currentpageindex", params.get(ActionParam.VALUE) as Int)
                }
            }
            if (fragment != null){
                //Hot swap fragment
                fragment.arguments = bundle
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.popoverContainer, fragment)
                    .addToBackStack(fragment.javaClass.simpleName)
                    .commit()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    //Toggle other fragments
    protected open fun toggleCustomView(pageBrowser: Fragment) {
        // Marks a page browser as visible. A fragment already in the browser container is removed
        // and the back stack is popped at once before the new one fades in with its own back stack
        // entry. The reader's touch is then blocked through a BLOCK_READER_TOUCH action that
        // carries the current edition id.
        try {
            val container = R.id.pageBrowser_container
            isPageBrowserVisible = true

            val fm = childFragmentManager
            var fragment = fm.findFragmentById(container)
            var ft = childFragmentManager.beginTransaction()

            if (fragment != null){
                //Cleanup
                ft.remove(fragment).commit()
                fm.popBackStackImmediate()
            }

            ft = childFragmentManager.beginTransaction()
            ft.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out,
                android.R.anim.fade_in,
                android.R.anim.fade_out)
                .replace(
                    container,
                    pageBrowser)
            ft.addToBackStack(null).commit()

            //Disable touch on PSReader
            val action = Action(
                Action.ActionName.BLOCK_READER_TOUCH,
                this::class.java.simpleName)
            action.addParam(ActionParam.FLAG, true)
            action.addParam(ActionParam.EDITION_GUID, mContentDelegate?.getEdition()?.id)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //Should we show the close button on the editions browser?
        shouldShowCloseOnEditionsBrowser = resources.getBoolean(R.bool.browser_editions_showClose)

        super.onCreate(savedInstanceState)
    }

    protected open fun notifyViewShown(customViewName: String){
        // Announces a shown view with the current edition id and the view key. Default params are
        // added after these two, and then the action is sent.
        try {
            val action = Action(
                Action.ActionName.SHOWN_VIEW,
                this::class.java.simpleName)
            action.addParam(ActionParam.EDITION_GUID, mContentDelegate?.getEdition()?.id)
            action.addParam(ActionParam.CUSTOM_VIEW, customViewName)
            //Built in Default params
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.addDefaultParams(action)
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showHelperScreensFragment(customViewName: String){
        // Does nothing unless the config lists helper screens. The settings drawer is closed first
        // so the screens are not hidden behind it.
        try {
            if ((SdkManagerInstance.getInstance()?.configModel?.app?.helperScreens?.isNotEmpty()) == true){
                if (mMenuDrawer != null && mMenuDrawer.isDrawerOpen) {
                    mMenuDrawer.closeDrawer()
                }
                notifyViewShown(customViewName)
                childFragmentManager
                    .beginTransaction()
                    .replace(R.id.popoverContainer, FragmentHelperScreens())
                    .addToBackStack("FragmentHelperScreens")
                    .commit()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showErrorMessage(title: String?=null, message: String?=null) {
        // Both title and message default to the same please-wait string. The title goes in VALUE
        // and the message in EXCEPTION, which the errorMessage branch turns into arg_content and
        // arg_error.
        try {
             //Pop up inside fragment
            var params = HashMap<ActionParam, Any>()
            params[ActionParam.CUSTOM_VIEW] = "errorMessage"
            //TODO: Add strings.xml keys here for translations
            params[ActionParam.VALUE] = title ?: getString(R.string.working_pleaseWait)
            params[ActionParam.EXCEPTION] = message ?: getString(R.string.working_pleaseWait)

            showStandaloneFragment(params)

            if (FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext).isNotEmpty()) {
                FirebaseCrashlytics.getInstance().log(this::class.java.simpleName + ".showErrorMessage: " + message)
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showBookmarks(id: String) {
        // An empty id is ignored. Any open browser is closed first. Observation of the main reader
        // stops until the bookmarksDismissed custom action turns it back on, so reader actions
        // come from the bookmark reader meanwhile.
        try {
            if (!TextUtils.isEmpty(id)) {
                if (isPageBrowserVisible) {
                    onBackPressed()
                }
                isBookmarksVisible = true
                //Stop observing actions from reader before using BookmarkReader
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.disableObserver(mReaderFragment as? TemplateReader)
                notifyViewShown("OPEN_BOOKMARK")
                mBookmarkReader = getBookmarkReader()
                mBookmarkReader?.let { bookmarks ->
                    bookmarks.mDelegate = mContentDelegate
                    val bookmarkArgs = Bundle()
                    bookmarkArgs.putString("currentpageid", id)
                    bookmarks.arguments = bookmarkArgs
                    childFragmentManager.beginTransaction().replace(R.id.reader_fragment_inlayTarget, bookmarks)
                        .addToBackStack("BookmarkReader").commit()
                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showAccessExpired(title: String?=null, description: String?=null) {
        // Only the values given are put into the params. With neither given, the popover gets no
        // content arguments.
        try {
            //Pop up inside fragment
            var params = HashMap<ActionParam, Any>()
            params[ActionParam.CUSTOM_VIEW] = "accessExpired"
            if(title != null) {
                params[ActionParam.VALUE] = title
            }
            if(description != null) {
                params[ActionParam.POPUPS] = description
            }

            showStandaloneFragment(params)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showSettings(customViewName: String){
        // Opens the drawer from code, because setupMenu locks it against swipes.
        try {
            notifyViewShown(customViewName)
            mMenuDrawer.openDrawer()
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun showWorking(message: String?=null){
        // Shows the working popover, which sets the dismiss block until dismissWorking clears it.
        try {
            //Pop up inside fragment
            var params = HashMap<ActionParam, Any>()
            params[ActionParam.CUSTOM_VIEW] = "workingDialog"
            //TODO: Add strings.xml keys here for translations
            params[ActionParam.VALUE] = message ?: getString(R.string.working_pleaseWait)

            showStandaloneFragment(params)
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun dismissAccessExpired(){
        // Clears the touch blocker and the dismiss block before removing the popover, so tapping
        // and back presses work again. The fragment reference is kept.
        try {
            toggleTouchBlocker(View.GONE) //reset touch blocker
            mDisableTouchToDismissBlock = false
            mAccessExpiredFragment?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    open fun dismissWorking(){
        // Also removes the error popover, since it shares mWorkingFragment. LOGIN_SUCCESS,
        // LOGIN_FAILED, ACCESS_CHECK_USER_FAILED and the registration listener all call this.
        try {
            toggleTouchBlocker(View.GONE) //reset touch blocker
            mDisableTouchToDismissBlock = false
            mWorkingFragment?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }
    //endregion

    protected open fun getPaymentParams(): HashMap<String, String>? {
        // Gives EDITION_GUID and, when known, PUBLICATION_GUID for the current edition. The map is
        // empty when no edition is loaded, and null is returned only if building it throws.
        try {
            var parameters = HashMap<String, String>()
            mCurrentEdition?.let {
                parameters["EDITION_GUID"] = it.editionGuid
                it.publicationId?.let {
                    parameters["PUBLICATION_GUID"]  = it
                }
            }
            return parameters
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
        return null
    }

    protected open fun downloadEdition(){
        // Only used with published editions. It loads the first published edition listed for the
        // current edition's guid through loadEdition's delayed path. An empty list makes get(0)
        // throw, and that is reported here.
        try {
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                loadEdition(
                    SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(null, mReaderFragment.pageCollection.editionGuid)?.flattenedList?.get(0),
                    null
                )
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    protected open fun forceUpdateEdition(editionGuid: String?){
        // Only used with published editions. An empty guid takes the first listed published
        // edition, and any other guid is looked up directly; none found is reported as
        // INVALID_EDITION. With a PSContentManager, the reader is cleared, the working popover
        // shown and the edition's downloaded template content deleted. After success or failure,
        // the popover is removed and the edition is reloaded from page 0 with forceLoad.
        try {
            if (SdkManagerInstance.getInstance()?.isUsingPublishedEditions() == true) {
                var publishedEdition: PublishedEdition? = null
                if (TextUtils.isEmpty(editionGuid)){
                    publishedEdition = SdkManagerInstance.getInstance()?.publishedEditionsManager?.getPublishedEditions(null, editionGuid)?.flattenedList?.firstOrNull()
                } else {
                    publishedEdition = SdkManagerInstance.getInstance()?.publishedEditionsManager?.findPublishedEdition(editionGuid ?: "", null)
                }
                if (publishedEdition != null) {
                    val contentManager = SdkManagerInstance.getInstance()?.readerManager?.contentManager
                    //we want to clear all data for the edition
                    if (contentManager is PSContentManager) {
                        mReaderFragment.resetContents()
                        showWorking()
                        val options = ContentOptions()
                        options.pageType = "template"
                        options.downloaded = true
                        contentManager.deleteEditionsByGuid(
                            listOf(publishedEdition.id),
                            object : IContentListListener<List<PageCollection?>?>{
                                override fun deliverContent(content: List<PageCollection?>?) {
                                    try{
                                        dismissWorking()
                                        // forceLoad skips the already-loaded check in
                                        // shouldLoadEdition, so the edition is fetched again even
                                        // though its id matches the reader's collection.
                                        shouldLoadEdition(publishedEdition, pnum = 0, forceLoad = true)
                                    }catch (e: Throwable) {
                                        ReaderManager.reportError(
                                            ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
                                    }
                                }

                                override fun failed(ex: ContentException?) {
                                    ReaderManager.reportError(ex)
                                    dismissWorking()
                                    // Reloads even after a failed delete, so the reader is not
                                    // left empty after resetContents.
                                    shouldLoadEdition(publishedEdition, pnum = 0, forceLoad = true)
                                }

                            }, options
                        )
                    }
                } else {
                    ReaderManager.reportError(
                        ContentException(ContentException.Reason.INVALID_EDITION, this::class.java.simpleName))
                }
            }
        }catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

}
