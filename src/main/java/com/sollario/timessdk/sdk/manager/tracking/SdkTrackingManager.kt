/*
 * Turns reader actions into analytics events and fans them out to every tracking system built from
 * configuration. setup stores the keys and configs, obtains the builders and helper, registers an
 * action observer and an activity lifecycle callback, and builds trackers once an activity is
 * known. Each incoming action goes through trackAction, which resolves an edition and a page from
 * the action params, the cached current edition and page, or content manager lookups, and writes
 * them back into the params. Only when both are known is the action mapped to an event name and a
 * parameter map and passed to each tracker through doTrack. Session params that arrive before any
 * tracker exists are stashed and handed to each newly built system. Failures are passed to
 * ReaderManager.reportError instead of being thrown.
 */
package com.sollario.timessdk.sdk.manager.tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.sollario.configlib.model.HelperScreen
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.model.TrackingSystemConfig
import com.sollario.configlib.model.TrackingSystemConfigs
import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.PageGroup
import com.sollario.reader_sdk.component.`object`.content.PopupPage
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.ReaderPage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateImage
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.component.tracking.PSTrackingManager
import com.sollario.reader_sdk.util.PSUtils
import com.sollario.timessdk.SdkManagerInstance
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Nearly every member is protected and open so a subclass can supply builders, a helper or its own
 * mappings. The base makeTrackingBuilders returns null, so this class builds no tracker unless a
 * subclass provides builders.
 */
open class SdkTrackingManager(mReaderManager: IReaderManager?) : PSTrackingManager(mReaderManager), ISdkTrackingManager {
    /**
     * Used for the action manager (observer registration) and the content manager (edition and
     * page lookups); every use is a safe call, so a null manager makes those steps do nothing.
     */
    protected val mReaderManager = mReaderManager
    /**
     * Passed unchanged to every builder through withKeys.
     */
    protected open var mKeys: HashMap<String, String>? = null
    /**
     * Each entry's type, lowercased, selects both the builder and the key the built tracker is
     * stored under.
     */
    protected open var mTrackingConfig: TrackingSystemConfigs? = null
    /**
     * Null until the first build that has an activity and a non-empty config; after that it is
     * replaced as a whole on each rebuild and stays non-null even when empty. setSessionParams
     * relies on that null-versus-non-null difference to decide whether to stash params.
     */
    protected open var mTrackers: HashMap<String, ITrackingSystem>? = null
    /**
     * Looked up with the lowercased config type, so keys in this map must be lowercase or the
     * matching config is silently skipped.
     */
    protected open var mBuilders: HashMap<String,ITrackingSystemBuilder>? = null
    protected open var mTrackingHelper: ITrackingHelper? = null
    /**
     * Set from onActivityStarted and onActivityResumed; buildTrackingSystems does nothing while it
     * is null, and doTrack passes it to every trackEvent call, possibly null.
     */
    protected open var mCurrentActivity: Activity? = null
    protected open var mActionListener : IActionListener? = null
    /**
     * Kept so a repeated setup can unregister the previous callback before adding a new one.
     */
    private var mLifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    /**
     * The quoted 'Z' is matched as literal text, so no zone is read from the input. The time is
     * interpreted in UTC.
     */
    private val mPublishDatetimeParser = SimpleDateFormat("y-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Has no zone set, so it uses the device default zone; a time parsed as UTC by the parser
     * above is therefore shown in local time, as year/month/day, hours:minutes and the full
     * weekday name in the device locale.
     */
    private val mPublishDatetimeFormatter = SimpleDateFormat("y/MM/dd HH:mm EEEE",
        Locale.getDefault())
    private val mMediaTimeFormatter = SimpleDateFormat("HH:mm:ss",
        Locale.getDefault())
    /**
     * Merged by setSessionParams while mTrackers is null, handed to each newly built system, and
     * cleared after a build with a non-empty config.
     */
    protected open var mPendingSessionParams: MutableMap<String, Any>? =null

    /**
     * Called from setup (only while mTrackers is null) and on every activity start. Trackers
     * already in mTrackers are reused and only receive the new activity; missing ones are built.
     * Because mTrackers is replaced with the new map, a tracker whose type no longer appears in
     * the config is dropped.
     */
    protected open fun buildTrackingSystems() {
        try {
            //Only build if have activity!
            mCurrentActivity?.let {
                // A null or empty config leaves mTrackers and the pending session params as they
                // were.
                if (mTrackingConfig != null && !mTrackingConfig.isNullOrEmpty()) {
                    val builtTrackers = HashMap<String, ITrackingSystem>()
                    for (config in mTrackingConfig!!) {
                        val type = config.type
                        if (type != null) {
                            // String.lowercase() is locale-independent. Two configs whose types
                            // differ only in case share one key, and the later one wins in
                            // builtTrackers.
                            val key = type.lowercase()
                            var ts: ITrackingSystem? = null
                            //Use existing if already setup!
                            mTrackers?.let { s ->
                                ts = s[key]
                                // A reused tracker keeps its own state and is not given the
                                // pending session params again.
                                ts?.updateActivity(it)
                            }

                            //Not built yet, build with activity
                            if (ts == null) {
                                // If any step of the builder chain returns null, or no builder
                                // matches the key, ts stays null and this type is left out of the
                                // new map.
                                mBuilders?.let { s ->
                                    s[key]?.let { b ->
                                        b.withContext(it)
                                            ?.withKeys(mKeys)
                                            ?.withConfig(config)
                                            ?.withTrackingHelper(mTrackingHelper)
                                            ?.buildTrackingSystem()?.let { system ->
                                                system.setSessionParams(mPendingSessionParams)
                                                ts = system
                                            }
                                    }
                                }
                            }

                            ts?.let { ts ->
                                builtTrackers.put(key, ts)
                            }
                        }
                    }

                    // Runs even when nothing was built, so mTrackers becomes an empty map rather
                    // than null, and later session params go straight to the (empty) tracker loop.
                    mTrackers = builtTrackers
                    // Cleared once the config is non-empty, whether or not any tracker took the
                    // params.
                    mPendingSessionParams = null
                }
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
    }

    /**
     * An explicit EVENT_NAME param (string only) takes priority. Otherwise the action name, custom
     * view, origin or page type picks a fixed name, and anything left null falls back to the
     * action name's trackingKey. An empty EVENT_NAME that no branch replaces stays empty and is
     * then rejected by shouldTrackEvent.
     */
    @Suppress("unused")
    protected open fun convertActionToEventName(action: Action): String? {
        var result: String? = null
        try {
            // The safe cast turns a non-string EVENT_NAME into null, so the mapping below runs as
            // if none were given.
            result = action.params[Action.ActionParam.EVENT_NAME] as? String
            if (TextUtils.isEmpty(result)) {
                when (action.name) {
                    Action.ActionName.OPEN_CUSTOM_VIEW -> {
                        // Compared against the custom view param by equality, so only string
                        // values that match exactly pick a name; anything else lands in the else
                        // branch.
                        when (action.params[Action.ActionParam.CUSTOM_VIEW]) {
                            "BackNavigationController" -> {
                                // The same back-navigation view gives a menu-close name when it
                                // comes from the drawer origin and a ribbon-close name from any
                                // other origin.
                                result = if (action.origin=="READER_ACTIVITY_DRAWER") {
                                    "menu.close"
                                } else {
                                    "edition.ribbonMenu.close"
                                }
                            }
                            "Home" -> {
                                result = "article.tappedLogo"
                            }
                            "clickedImage" -> {
                                result = "article.clickMedia"
                            }
                            "webview" -> {
                                result = "menu.launchWebsite"
                            }
                            "PageBrowser","Editions", "MyContent" -> {
                                result = "edition.tappedNavBarOption"
                            }
                            "DismissSettings" -> {
                                result = "menu.close"
                            }
                            "Settings" -> {
                                result = "screen.Settings.AppSettings"
                            }
                            "SelectEdition" -> {
                                result = "edition.ribbonMenu.selectEdition"
                            }
                            else -> {
                                // Null here lets the trackingKey fallback at the end supply the
                                // name.
                                result = null
                            }
                        }
                    }
                    Action.ActionName.OPEN_CUSTOM_MENU -> {
                        // Only the exact "textsize" view gets the text size name; any other custom
                        // view, including a missing one, gets the settings subpage name.
                        if (action.params[Action.ActionParam.CUSTOM_VIEW] == "textsize") {
                            result = "menu.changeTextSize"
                        } else {
                            result = "screen.Settings.AppSettingsSubPages"
                        }
                    }
                    Action.ActionName.EDITION_LOADED -> {
                        // Template editions get null and so end up with the action name's
                        // trackingKey; any other edition value, including none, gets the replica
                        // launch name.
                        if (action.params[Action.ActionParam.EDITION] is TemplateEdition) {
                            result = null
                        } else {
                            result = "com.sollario.replica.launch"
                        }
                    }
                    // Content type is checked first. An unmatched content type yields the
                    // trackingKey, which is non-empty and so skips the page-type check; the page
                    // check runs only when there is no content or the key is empty.
                    Action.ActionName.PAGE_VIEWED -> {
                        //Match content types
                        action.params[Action.ActionParam.CONTENT]?.let { c ->
                            result = when (c) {
                                is TemplateImage -> {
                                    "screen.Image.ImageView"
                                }
                                is TemplateVideo -> {
                                    "screen.Video.VideoView"
                                }
                                is HelperScreen -> {
                                    "screen.Helper"
                                }
                                else -> {
                                    action.name?.trackingKey
                                }
                            }
                        }
                        //Match page Types
                        if (TextUtils.isEmpty(result)) {
                            getPageFromAction(action)?.let { p ->
                                if (p is TemplatePage) {
                                    // This branch's value is not assigned to result, so for a
                                    // template page result stays empty and the fallback at the end
                                    // applies when it is null.
                                    action.name?.trackingKey
                                } else if (p is PopupPage) {
                                    result = "com.sollario.replica.articleView"
                                } else if (p is ReaderPage) {
                                    result = "com.sollario.replica.pageView"
                                }
                            }
                        }
                    }
                    Action.ActionName.ARTICLE_SELECTED -> {
                        // Params are untyped, so only an Int zero equals 0; a missing value
                        // defaults to 0. For example PAGE_INDEX 0 with VALUE 2 gives the
                        // front-page (non-main) widget name, while PAGE_INDEX 4 with VALUE 0 gives
                        // the section-front main article name.
                        val index = action.params[Action.ActionParam.PAGE_INDEX] ?: 0
                        val position =
                            action.params[Action.ActionParam.VALUE] ?: 0
                        result = if (index == 0) {
                            if (position == 0) {
                                "edition.frontPageLaunchMainAritcleFromWidget"
                            } else {
                                "edition.frontPageLaunchAritcleFromWidget"
                            }
                        } else {
                            if (position == 0) {
                                "edition.sectionFrontLaunchMainAritcleFromWidget"
                            } else {
                                "edition.sectionFrontLaunchAritcleFromWidget"
                            }
                        }
                    }
                    // A fixed name regardless of params.
                    Action.ActionName.DOWNLOAD_EDITION_STARTED -> {
                        result = "com.sollario.replica.download"
                    }
                    Action.ActionName.SHARE_PAGE -> {
                        // With no resolvable page, result stays null and the trackingKey fallback
                        // applies; otherwise template, popup and all other pages get separate
                        // names.
                        getPageFromAction(action)?.let { p ->
                            if (p is TemplatePage) {
                                result = "feedEdition.share"
                            } else if (p is PopupPage) {
                                result = "com.sollario.replica.article.share"
                            } else {
                                result = "com.sollario.replica.share"
                            }
                        }
                    }
                    Action.ActionName.PRINT_PAGE -> {
                        // Popup pages get the article print name; every other page type, template
                        // pages included, gets the plain print name.
                        getPageFromAction(action)?.let { p ->
                            if (p is PopupPage) {
                                result = "com.sollario.replica.article.print"
                            } else {
                                result = "com.sollario.replica.print"
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_ADDED -> {
                        // Same three-way split by page type as sharing; bookmark removal below
                        // follows the same pattern.
                        getPageFromAction(action)?.let { p ->
                            if (p is TemplatePage) {
                                result = "feedEdition.bookmark"
                            } else if (p is PopupPage) {
                                result = "com.sollario.replica.article.bookmark"
                            } else {
                                result = "com.sollario.replica.bookmark"
                            }
                        }
                    }
                    Action.ActionName.BOOKMARK_REMOVED -> {
                        getPageFromAction(action)?.let { p ->
                            if (p is TemplatePage) {
                                result = "feedEdition.bookmarkDelete"
                            } else if (p is PopupPage) {
                                result = "com.sollario.replica.article.bookmarkremoved"
                            } else {
                                result = "com.sollario.replica.bookmarkremoved"
                            }
                        }
                    }
                    Action.ActionName.OPEN_POPUP -> {
                        result = "com.sollario.replica.articleClick"
                    }
                    // Popup pages map to the article link name; every other page maps to the plain
                    // link name, which convertActionToEventParams enriches with the URI.
                    Action.ActionName.OPEN_URI -> {
                        getPageFromAction(action)?.let { p ->
                            if (p is PopupPage) {
                                result = "com.sollario.replica.article.linkClick"
                            } else {
                                result = "com.sollario.replica.linkClick"
                            }
                        }
                    }
                    // A non-string or missing custom action name leaves result null, so the
                    // trackingKey fallback is used.
                    Action.ActionName.CUSTOM_ACTION -> {
                        (action.params[Action.ActionParam.CUSTOM_ACTION_NAME] as? String)?.let { customEventName ->
                            result = customEventName
                        }
                    }
                    Action.ActionName.PAGEBROWSER_VISBILITY_CHANGED -> {
                        // A value equal to Int 0 gives the open name; any other non-null value
                        // gives the close name, and a missing value falls through to the fallback.
                        action.params[Action.ActionParam.VISIBILITY]?.let { visibility ->
                            if (visibility == 0) {
                                result = "reader.Navigation.PageBrowser.open"
                            } else {
                                result = "reader.Navigation.PageBrowser.close"
                            }
                        }
                    }
                    Action.ActionName.UPDATE_SETTING -> {
                        // Keys off the presence of FONT_SIZE only, so a null font size still gives
                        // this name.
                        if (action.params.containsKey(Action.ActionParam.FONT_SIZE)) {
                            result = "menu.openTextSize"
                        }
                    }
                    Action.ActionName.CLOSE_VIEW -> {
                        // Origins other than the media view and page browser, including a null
                        // origin, are all treated as a web browser close.
                        when {
                            "MEDIA_VIEW"==action.origin -> {
                                result = "gallery.close"
                            }
                            "PAGE_BROWSER"==action.origin -> {
                                result = "edition.ribbonMenu.close"
                            }

                            else -> {
                                result = "webBrowser.close"
                            }
                        }
                    }
                    else -> {
                        //Just leave it as default
                    }
                }
            }

            // A null action name leaves the result null, and trackWithAction then tracks nothing.
            if (result == null) { //Catch rest
                result = action.name?.trackingKey
            }
        } catch (th: Throwable) {
            // Any failure while mapping returns null, so the action is not tracked.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
            result = null
        }
        return result
    }

    /**
     * Builds the tracker params in layers, each of which can overwrite the earlier ones: non-null
     * action params renamed by trackingKey, then event-specific extras, then fields from the page,
     * then from the edition. Values such as headline or author are stored as they are, and the
     * final cast is unchecked, so trackers can receive null values.
     */
    @Suppress("unused")
    protected open fun convertActionToEventParams(action: Action, eventName: String): HashMap<String, Any>? {
        try {
            val eventParams = HashMap<String, Any?>()
            for ((k,v) in action.params) {
                if (v != null) {
                    // For a custom menu, the custom view value is stored as %ITEM% instead of
                    // under its trackingKey; every other param uses its trackingKey.
                    var newKey : String? = if (action.name == Action.ActionName.OPEN_CUSTOM_MENU && Action.ActionParam.CUSTOM_VIEW == k) {
                        "%ITEM%"
                    } else {
                        null
                    }
                    if (newKey == null) {
                        newKey = k.trackingKey
                    }

                    // Params whose key has no trackingKey are dropped.
                    if (newKey != null) {
                        eventParams[newKey] = v
                    }
                }
            }
            //Apply rules if any
            when (eventName) {
                "edition.frontPageLaunchMainAritcleFromWidget", "edition.sectionFrontLaunchMainAritcleFromWidget", "edition.frontPageLaunchAritcleFromWidget", "edition.sectionFrontLaunchAritcleFromWidget" -> {
                    (action.params[Action.ActionParam.VALUE] as? Int)?.let {
                        eventParams["%WIDGET_POSITION%"] = it
                    }
                }
                "menu.launchWebsite" -> {
                    // Falls back to an empty string when the media object is not a toolbar item or
                    // has no text, so the key is always present for this event.
                    eventParams["%OPTION%"] =
                        (action.params[Action.ActionParam.MEDIA_OBJECT] as? ToolbarItem)?.text
                            ?: ""
                }
                "article.clickMedia" -> {
                    // Media types other than image and video add nothing here.
                    action.params[Action.ActionParam.MEDIA_OBJECT]?.let { m ->
                        when (m) {
                            is TemplateImage -> {
                                eventParams["%MEDIA_NAME%"] = m.imageCaption
                            }

                            is TemplateVideo -> {
                                eventParams["%MEDIA_ID%"] = m.videoId
                                eventParams["%MEDIA_NAME%"] = m.videoCaption
                            }
                        }
                    }
                }
                "com.sollario.replica.linkClick" -> {
                    (action.params[Action.ActionParam.URI] as? String)?.let { url ->
                        eventParams["%URL%"] = url
                    }
                }
                "menu.openTextSize" -> {
                    eventParams["%TEXT_SIZE%"] =
                        (action.params[Action.ActionParam.FONT_SIZE] as? String)
                            ?: ""
                }
                "edition.tappedNavBarOption" -> {
                    eventParams["%OPTION_SELECTED%"] =
                        (action.params[Action.ActionParam.VALUE] as? String)
                            ?: ""
                }
                "screen.Image.ImageView" -> {
                    (action.params[Action.ActionParam.CONTENT] as? TemplateImage)?.let { informImage ->
                        eventParams["%MEDIA_NAME%"] = informImage.imageCaption ?: ""
                    }
                }
                "screen.Video.VideoView" -> {
                    (action.params[Action.ActionParam.CONTENT] as? TemplateVideo)?.let { informVideo ->
                        eventParams["%MEDIA_NAME%"] = informVideo.videoCaption ?: ""
                    }
                }
                "video.play", "video.pause" -> {
                    (action.params[Action.ActionParam.CONTENT] as? TemplateVideo)?.let { informVideo ->
                        eventParams["%VIDEO_ID%"] = informVideo.videoId ?: ""
                        eventParams["%MEDIA_CAPTION%"] = informVideo.videoCaption ?: ""
                        // A missing or non-Int duration stores the Int 0, while a present one
                        // stores the string from millisToHMS; trackers can therefore see either
                        // type under this key. The position below works the same way.
                        eventParams["%MEDIA_DURATION%"] = (action.params[Action.ActionParam.DURATION] as? Int)?.let { duration ->
                            PSUtils.millisToHMS(duration.toLong())
                        } ?: 0
                        eventParams["%MEDIA_POSITION%"] = (action.params[Action.ActionParam.MEDIA_PROGRESS] as? Int)?.let { position ->
                            PSUtils.millisToHMS(position.toLong())
                        } ?: 0
                    }
                }
            }

            // Stays -1 when there is no page; the edition section lookup below runs only for a
            // positive page number.
            var currentPageNum = -1
            //Handle page
            action.params[Action.ActionParam.PAGE]?.let { botPage ->
                if ((botPage is PageGroup || botPage is BaseReaderPage)) {
                    var page: BaseReaderPage? = null
                    if (botPage is PageGroup) {
                        page = botPage.page
                    } else {
                        page = botPage as BaseReaderPage
                    }
                    page?.let { p ->
                        currentPageNum = p.pageNum
                    }
                    if (page is TemplatePage) {
                        (page as TemplatePage).fullArticles?.let { ti ->
                            if (ti.isNotEmpty()) {
                                // Only the first full article of a template page feeds the article
                                // fields.
                                val item = ti[0]
                                // A page name already present from the renamed action params is
                                // kept; the headline fills it only when it is missing or empty.
                                if (TextUtils.isEmpty(eventParams["%PAGE_NAME%"] as? String)) {
                                    eventParams["%PAGE_NAME%"] = item.headline
                                }
                                eventParams["%HEADLINE%"] = item.headline
                                eventParams["%WIDGET_HEADLINE%"] = item.headline
                                eventParams["%ARTICLE_ID%"] = item.articleGuid
                                eventParams["%ARTICLEID%"] = item.articleGuid
                                eventParams["%ARTICLE_NAME%"] = item.shortHeadline
                                eventParams["%AUTHOR%"] = item.author
                                eventParams["%ARTICLE_AUTHOR%"] = item.author
                                eventParams["%ARTICLE_TEMPLATE%"] = item.articleTemplate
                                try {
                                    if (!TextUtils.isEmpty(item.publishDatetime)) {
                                        var parsedTime: Date? = null
                                        // Tries the ISO pattern first. On a parse failure the same
                                        // string is read as epoch seconds, for example "90"
                                        // becomes 90000 ms. A string that is neither throws
                                        // NumberFormatException, which the outer catch logs; the
                                        // share link and ids below are still set.
                                        try {
                                            //ISO timestamp first, then epoch seconds
                                            parsedTime = mPublishDatetimeParser.parse(item.publishDatetime)
                                        } catch (th: Exception) {
                                            parsedTime = Date(
                                                TimeUnit.SECONDS.toMillis(
                                                    item.publishDatetime!!.toLong()
                                                )
                                            )
                                        }

                                        // The same formatted string goes under three keys so
                                        // different tracker templates can use any of them.
                                        parsedTime?.let { p ->
                                            val pubDatetime = mPublishDatetimeFormatter.format(p)
                                            eventParams["%ARTICLEPUBTIME%"] = pubDatetime
                                            eventParams["%PUBLISHED_DATE%"] = pubDatetime
                                            eventParams["%DATE%"] = pubDatetime
                                        }
                                    }
                                } catch (pex: Throwable) {
                                    Log.w(
                                        javaClass.simpleName,
                                        "Error - Unable to parse ${item.publishDatetime}"
                                    )
                                }
                                eventParams["%SHARE_LINK%"] = item.shareLink
                                eventParams["%UNIQUE_ID%"] = item.uniqueId
                                eventParams["%BYLINE%"] = item.byline
                            }
                        }

                        //Section
                        eventParams["%SECTION%"] = (page as TemplatePage).section
                        eventParams["%PAGE_SECTION%"] = (page as TemplatePage).section
                        eventParams["%SECTION_NAME%"] = (page as TemplatePage).section
                        //Page type
                        eventParams["%PAGE_TYPE%"] = (page as TemplatePage).level
                        //Page number
                        if ((eventParams["%PAGE_NUMBER%"] as? Int).let { it ?: -1 } < 0) {
                            eventParams["%PAGE_NUMBER%"] = (page as TemplatePage).pageNum
                        }
                    } else if (page is PopupPage) {
                        eventParams["%HEADLINE%"] = (page as PopupPage).displayName
                        eventParams["%AUTHOR_LIST%"] = (page as PopupPage).author
                        eventParams["%AUTHOR%"] = (page as PopupPage).author
                        eventParams["%ARTICLE_AUTHOR%"] = (page as PopupPage).author
                        eventParams["%ARTICLE_ID%"] = (page as PopupPage).customUniqueId
                        eventParams["%ARTICLEID%"] = (page as PopupPage).customUniqueId
                        // Without a date, lastModified is treated as milliseconds and formatted
                        // with the ISO pattern in the device zone, not UTC. The same value goes to
                        // the publish and update time keys.
                        eventParams["%DATE%"] = (page as PopupPage).date
                            ?: convertTimestampToDate((page as PopupPage).lastModified)
                        eventParams["%ARTICLEPUBTIME%"] = (page as PopupPage).date
                            ?: convertTimestampToDate((page as PopupPage).lastModified)
                        eventParams["%ARTICLEUPDATETIME%"] = (page as PopupPage).date
                            ?: convertTimestampToDate((page as PopupPage).lastModified)
                        // Removes only the literal "source=app" text, so separators remain; a url
                        // ending in "?source=app" ends in "?".
                        eventParams["%SHARE_LINK%"] = (page as PopupPage).url?.replace("source=app","")
                        if (TextUtils.isEmpty(eventParams["%PAGE_NAME%"] as? String)) {
                            eventParams["%PAGE_NAME%"] = (page as PopupPage).displayName
                        }
                        eventParams["%PAGE_NUMBER%"] = (page as PopupPage).pageNum
                    } else if (page is ReaderPage) {
                        eventParams["%PAGE_NUMBER%"] = (page as ReaderPage).pageNum

                        if (TextUtils.isEmpty(eventParams["%PAGE_NAME%"] as? String)) {
                            eventParams["%PAGE_NAME%"] = (page as ReaderPage).displayName
                        }
                    }
                }
            }

            //Handle Edition
            (action.params[Action.ActionParam.EDITION] as? ReaderEdition)?.let { edition ->
                val editionName = edition.date ?: edition.name
                val editionDate = getEditionDateFormatForAnalytics(editionName)
                eventParams["%EDITION%"] = editionName
                eventParams["%EDDATE%"] = editionDate
                eventParams["%EDITION_NAME%"] = editionName
                eventParams["%EDITION_TITLE_DATE%"] = editionDate
                // The edition page count fills %TOTAL_PAGES% only when no non-negative Int is
                // already there.
                if ((eventParams["%TOTAL_PAGES%"] as? Int).let { it ?: -1 } < 0) {
                    eventParams["%TOTAL_PAGES%"] = edition.pageCount
                }
                if (eventParams["%PUBLICATION_NAME%"] == null) {
                    eventParams["%PUBLICATION_NAME%"] = edition.publicationName
                }
                // Page numbers here are one-based while the edition's section index is zero-based,
                // so page 3 looks up index 2. When no section exists the key is set to an empty
                // string.
                if (eventParams["%SECTION%"] == null && currentPageNum > 0) {
                    val sectionForPage = edition.getSectionForIndex(currentPageNum - 1)
                    if (sectionForPage != null) {
                        //Section
                        sectionForPage.name?.let { s ->
                            eventParams["%SECTION%"] = s
                        }
                    } else {
                        eventParams["%SECTION%"] = ""
                    }
                }
                // Searches the archive groups in order, and stops at the first group whose items
                // contain one with a guid equal to the edition's publication id; its tracking name
                // becomes %TRACKNAME%.
                SdkManagerInstance.Companion.getInstance()?.configModel?.archive?.let { archive ->
                    if (archive.isNotEmpty()) {
                        for (item in archive) {
                            val items = item.items
                            if (items != null && items.isNotEmpty()) {
                                val match = item.items?.firstOrNull { i ->
                                    i?.guid == edition.publicationId
                                }
                                if (match != null) {
                                    eventParams["%TRACKNAME%"] = match.trackingName
                                    break
                                }
                            }
                        }
                    }
                }
                //Handle Popup
                (action.params[Action.ActionParam.POPUP_ID])?.let { popupID ->
                    edition.articles?.let { c ->
                        c.getPageById(popupID as? String)?.let { popupPage ->
                            eventParams["%HEADLINE%"] = popupPage.displayName
                        }
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            return eventParams as HashMap<String, Any>
        } catch (th: Throwable) {
            // Any failure returns null, and trackWithAction then sends the event with null params.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        return null
    }

    /**
     * Creates a formatter for each call with the parser's pattern but no UTC zone, so the output
     * is in the device zone with a literal Z appended. Returns null only if formatting throws.
     */
    protected open fun convertTimestampToDate(input: Long): String? {
        try {
            return SimpleDateFormat(mPublishDatetimeParser.toPattern(), Locale.getDefault()).format(Date(input))
        } catch (th: Throwable) {
            Log.w(javaClass.simpleName,"Error - Unable to parse $input")
        }
        return null;
    }

    /**
     * Returns the config's defaultEventProperties map when it has entries, and null when it is
     * null or empty.
     */
    override fun createDefaultParams(trackingSystemConfig: TrackingSystemConfig): HashMap<String, String>? {
        var params: HashMap<String, String>? = null
        try {
            if (trackingSystemConfig.defaultEventProperties != null && !trackingSystemConfig.defaultEventProperties.isNullOrEmpty()) {
                params = trackingSystemConfig.defaultEventProperties
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        return params
    }

    /**
     * Returns true even when the reader manager or action manager is null, because the safe calls
     * just skip. Only a thrown exception gives false. The listener stays registered and can be
     * re-enabled with enableTracking.
     */
    override fun disableTracking(): Boolean {
        var result = false
        try {
            mReaderManager?.actionManager?.disableObserver(mActionListener)
            result = true
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        return result
    }

    /**
     * A tracker that throws stops the loop, so trackers later in the map's iteration order miss
     * that event; the error is reported, not rethrown.
     */
    protected open fun doTrack(eventName: String, params: HashMap<String, Any>?) {
        try {
            mTrackers?.let { tm ->
                for (tr : ITrackingSystem in tm.values) {
                    tr.trackEvent(mCurrentActivity, eventName, params)
                }
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
    }

    /**
     * Like disableTracking, this returns true when there is no action manager, and false only when
     * an exception is thrown.
     */
    override fun enableTracking(): Boolean {
        var result = false
        try {
            mReaderManager?.actionManager?.enableObserver(mActionListener)
            result = true
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        return result
    }

    override fun getCurrentActivity(): Activity? {
        return mCurrentActivity
    }
    /**
     * Reads day/month/year and writes month/day/year, so "07/03/YYYY" becomes "03/07/YYYY".
     * SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next month.
     * Input that does not parse is returned unchanged.
     */
    open fun getEditionDateFormatForAnalytics(date: String): String? {
        try {
            SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(date)?.let { parsedDate ->
                return SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(parsedDate)
            } ?: kotlin.run { return date; }
        } catch (th: Throwable) {
            Log.w(javaClass.simpleName, "Error: " + th.message)
        }
        return date
    }
    /**
     * Unwraps a PageGroup the same way trackAction does; a group with no page, or a param of
     * another type, gives null.
     */
    protected open fun getPageFromAction(action: Action): BaseReaderPage? {
        action.params[Action.ActionParam.PAGE]?.let { botPage ->
            if ((botPage is PageGroup || botPage is BaseReaderPage)) {
                var page: BaseReaderPage? = null
                if (botPage is PageGroup) {
                    botPage.page?.let { p ->
                        page = p
                    }
                } else {
                    page = botPage as BaseReaderPage
                }
                return page
            }
        }
        return null
    }

    /**
     * With null builders, buildTrackingSystems never creates a tracker.
     */
    override fun makeTrackingBuilders(): HashMap<String,ITrackingSystemBuilder>? {
        //No builders by default
        return null
    }

    override fun makeTrackingHelper(): ITrackingHelper? {
        return SdkTrackingHelper()
    }

    /**
     * Forwards to every tracker; as in doTrack, one tracker throwing stops the rest. onPause and
     * onResume below behave the same way.
     */
    override fun onNewIntent(activity: Activity) {
        try {
            mTrackers?.let { tm: HashMap<String, ITrackingSystem> ->
                for ((_, value) in tm) {
                    value.onNewIntent(activity)
                }
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
    }

    override fun onPause(activity: Activity) {
        try {
            mTrackers?.let { tm: HashMap<String, ITrackingSystem> ->
                for ((_, value) in tm) {
                    value.onPause(activity)
                }
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
    }

    override fun onResume(activity: Activity) {
        try {
            mTrackers?.let { tm: HashMap<String, ITrackingSystem> ->
                for ((_, value) in tm) {
                    value.onResume(activity)
                }
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
    }

    /**
     * Null params are ignored. Once mTrackers exists, even as an empty map, params go straight to
     * the trackers. Before that they are merged into the stash, with later keys overwriting
     * earlier ones: a stash of {a:1} plus {a:2,b:3} gives {a:2,b:3}.
     */
    override fun setSessionParams(params: Map<String, Any>?) {
        if (params != null) {
            try {
                if (mTrackers != null) {
                    mTrackers?.let { tm: HashMap<String, ITrackingSystem> ->
                        for ((_, value) in tm) {
                            value.setSessionParams(params)
                        }
                    }
                } else {
                    //Stash, as no tracking providers yet
                    mPendingSessionParams = mPendingSessionParams?.let {
                        mPendingSessionParams?.putAll(params)
                        mPendingSessionParams
                    } ?: kotlin.run {
                        // Copies the caller's map, so later merges do not change it.
                        params.toMutableMap()
                    }
                }
            } catch (exm: Exception) {
                ReaderManager.reportError(
                    ContentException(
                        ContentException.Reason.EXCEPTION,
                        javaClass.simpleName, exm
                    )
                )
            }
        }
    }

    /**
     * Order matters: helper, keys, config and builders must be set before buildTrackingSystems
     * runs. The previous listener is removed first so repeated calls don't leave duplicate
     * observers. The previous lifecycle callback is likewise unregistered before a new one is
     * registered.
     */
    override fun setup(
        keys: HashMap<String, String>?,
        trackingSystemConfigs: TrackingSystemConfigs?
    ): Boolean {
            // mTrackers is not cleared here, so a repeated setup with a new config does not
            // rebuild until the next activity start.
            try {
            mTrackingHelper = makeTrackingHelper()
            mKeys = keys
            mTrackingConfig = trackingSystemConfigs
            mBuilders = makeTrackingBuilders()
            //Listen for actions
            if (mActionListener != null) {
                mReaderManager?.actionManager?.removeObserver(mActionListener)
            }
            mActionListener = IActionListener { action ->
                var handled = false
                // With no trackers the listener returns false, so the action is reported as not
                // handled and trackAction is not called.
                if (mTrackers != null && !mTrackers.isNullOrEmpty()) {
                    handled = trackAction(action)
                }
                handled
            }
            mReaderManager?.actionManager?.addObserver(mActionListener)

            // On a first setup with no activity yet this does nothing; the first onActivityStarted
            // then performs the build.
            if (mTrackers == null) {
                buildTrackingSystems();
            }
            mLifecycleCallbacks?.let { mApplication.unregisterActivityLifecycleCallbacks(it) }
            val callbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    //Not needed
                }

                override fun onActivityDestroyed(activity: Activity) {
                    //Not needed
                }

                override fun onActivityPaused(activity: Activity) {
                    //Not needed
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {
                    //Not needed
                }

                // Every start rebuilds against the current config, reusing existing trackers and
                // giving them this activity.
                override fun onActivityStarted(activity: Activity) {
                    mCurrentActivity = activity
                    buildTrackingSystems()

                }

                // Resume only records the activity; no rebuild happens here.
                override fun onActivityResumed(activity: Activity) {
                    mCurrentActivity = activity
                }

                override fun onActivityStopped(activity: Activity) {
                    //Not needed
                }
            }
            mLifecycleCallbacks = callbacks
            mApplication.registerActivityLifecycleCallbacks(callbacks)

            return true
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, th))
            return false;
        }
    }

    /**
     * params are not consulted; the result is true only when at least one tracker exists and the
     * name is non-empty.
     */
    override fun shouldTrackEvent(
        eventName: String,
        params: HashMap<String, Any>?
    ): Boolean {
        var result = false
        try {
            if (mTrackers?.isNotEmpty() == true && !TextUtils.isEmpty(eventName)) {
                result = true
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        return result
    }

    /**
     * Resolves the edition first and then the page, writing each resolved object back into
     * action.params so the event param conversion sees it. Each synchronous step calls
     * trackWithContent and returns true once an event is tracked. When an edition or page has to
     * be fetched, tracking happens later in the callback and this method returns false.
     */
    override fun trackAction(action: Action): Boolean {
        try {
            action.params?.let { p ->
                //Info options
                var readerEdition: ReaderEdition? = null
                var editionReady = false
                var infoEditionID: String? = null
                var pageReady = false
                var readerPage: BaseReaderPage? = null
                var infoPageID: String? = null
                //Get Info
                infoEditionID = p[Action.ActionParam.EDITION_GUID] as? String
                readerEdition =
                    p[Action.ActionParam.EDITION] as? ReaderEdition
                infoPageID = p[Action.ActionParam.PAGE_GUID] as? String
                val tmpReaderPage = p[Action.ActionParam.PAGE]
                readerPage = if (tmpReaderPage is PageGroup) {
                    tmpReaderPage.page
                } else {
                    tmpReaderPage as? BaseReaderPage
                }

                //Have infoEditionID and no infoEdition? and have cached edition
                if (!TextUtils.isEmpty(infoEditionID) && readerEdition == null && mCurrentEdition != null && mCurrentEdition.id == infoEditionID) {
                    readerEdition = mCurrentEdition as? ReaderEdition
                    p[Action.ActionParam.EDITION] = readerEdition
                    editionReady = true
                    if (trackWithContent(action, readerEdition, readerPage)) {
                        return true
                    }
                }
                //Have edition?
                if (!editionReady && readerEdition != null) {
                    editionReady = true
                    if (trackWithContent(action, readerEdition, readerPage)) {
                        return true
                    }
                }
                //Have Cached Edition?
                if (!editionReady && mCurrentEdition != null) {
                    readerEdition = mCurrentEdition as? ReaderEdition
                    p[Action.ActionParam.EDITION] = readerEdition
                    editionReady = true
                    if (trackWithContent(action, readerEdition, readerPage)) {
                        return true
                    }
                }
                //Have edition guid?
                if (!editionReady && !TextUtils.isEmpty(infoEditionID)) {
                    // Asynchronous: the page steps below run right away without this edition
                    // unless delivery happens synchronously, and their trackWithContent calls
                    // return false while the edition is null. The callbacks update the captured
                    // locals and track on their own.
                    val contentOptions = ContentOptions()
                    mReaderManager?.contentManager?.getEdition(
                        infoEditionID, contentOptions,
                        object : IContentManager.IContentListener<PageCollection> {
                            override fun deliverContent(content: PageCollection?) {
                                if (content != null) {
                                    readerEdition = content as? ReaderEdition
                                    p[Action.ActionParam.EDITION] = readerEdition
                                    editionReady = true
                                    trackWithContent(action, readerEdition, readerPage)
                                } else {
                                    //Retry as template edition
                                    contentOptions.pageType = "template"
                                    mReaderManager?.contentManager?.getEdition(
                                        infoEditionID, contentOptions,
                                        object : IContentManager.IContentListener<PageCollection> {
                                            override fun deliverContent(content: PageCollection?) {
                                                readerEdition = content as? ReaderEdition
                                                p[Action.ActionParam.EDITION] = readerEdition
                                                editionReady = true
                                                trackWithContent(action, readerEdition, readerPage)
                                            }

                                            override fun failed(exception: ContentException?) {
                                                ReaderManager.reportError(exception)
                                            }
                                        })
                                }
                            }

                            override fun failed(exception: ContentException?) {
                                ReaderManager.reportError(exception)

                                //Retry as template edition
                                contentOptions.pageType = "template"
                                mReaderManager?.contentManager?.getEdition(
                                    infoEditionID, contentOptions,
                                    object : IContentManager.IContentListener<PageCollection> {
                                        override fun deliverContent(content: PageCollection?) {
                                            readerEdition = content as? ReaderEdition
                                            p[Action.ActionParam.EDITION] = readerEdition
                                            editionReady = true
                                            trackWithContent(action, readerEdition, readerPage)
                                        }

                                        override fun failed(exception: ContentException?) {
                                            ReaderManager.reportError(exception)
                                        }
                                    })
                            }
                        }
                    )
                }
                //Have infoPageID and no page? and have cached pageID and it's in the edition?
                if (!TextUtils.isEmpty(infoPageID) && readerPage == null) {
                    // A cached page with the same id as PAGE_GUID is used directly.
                    if (mCurrentPage != null && mCurrentPage.id == infoPageID) {
                        readerPage = mCurrentPage
                        p[Action.ActionParam.PAGE] = readerPage
                        pageReady = true
                        if (trackWithContent(action, readerEdition, readerPage)) {
                            return true
                        }
                    } else {
                        // Otherwise the page is looked up by id in the cached edition's page
                        // groups; without a cached edition this step is skipped.
                        if ((if (mCurrentEdition != null) mCurrentEdition.pageGroups.getPageById(infoPageID) else null) != null) {
                            readerPage = mCurrentEdition.pageGroups.getPageById(infoPageID)
                            p[Action.ActionParam.PAGE] = readerPage
                            pageReady = true
                            if (trackWithContent(action, readerEdition, readerPage)) {
                                return true
                            }
                        }
                    }
                } else {
                    // Runs only when PAGE_GUID is null, not merely empty. The page defaults to the
                    // cached page or the edition's first page, and is tracked by the step below.
                    // An empty page list makes get(0) throw, which the outer catch reports.
                    if (infoPageID == null && readerPage == null && readerEdition != null) {
                        if (mCurrentPage != null) {
                            readerPage = mCurrentPage
                            p[Action.ActionParam.PAGE] = readerPage
                        } else {
                            readerEdition?.pages?.get(0)?.let { r ->
                                readerPage = r
                                p[Action.ActionParam.PAGE] = readerPage
                            }
                        }
                    }
                }

                // Tracks with a page that was passed in or defaulted just above.
                if (!pageReady && readerPage != null) {
                    pageReady = true
                    if (trackWithContent(action, readerEdition, readerPage)) {
                        return true
                    }
                }
                //Have page?
                if (!pageReady && mCurrentPage != null) {
                    readerPage = mCurrentPage
                    p[Action.ActionParam.PAGE] = readerPage
                    pageReady = true
                    if (trackWithContent(action, readerEdition, readerPage)) {
                        return true
                    }
                }

                //Have pageGUID?
                if (!pageReady && !TextUtils.isEmpty(infoPageID)) {
                    // Last resort: load the page from the database by edition and page id;
                    // tracking then happens in the callback.
                    mReaderManager?.contentManager?.getPageFromDb(
                        infoEditionID, infoPageID,
                        object : IContentManager.IContentListener<BaseReaderPage> {
                            override fun deliverContent(content: BaseReaderPage?) {
                                readerPage = content
                                p[Action.ActionParam.PAGE] = readerPage
                                pageReady = true
                                trackWithContent(action, readerEdition, readerPage)
                            }

                            override fun failed(exception: ContentException?) {
                                ReaderManager.reportError(exception)
                            }
                        })
                }
            }
        } catch (th: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,javaClass.simpleName,th))
        }
        // Reached when no synchronous step tracked an event, including the cases where a fetch is
        // still pending.
        return false
    }

    /**
     * Entry point for named events that do not come from an action; params are passed through
     * unchanged.
     */
    override fun trackEvent(
        eventName: String,
        params: HashMap<String, Any>?
    ): Boolean {
        var result = false
        try {
            result = shouldTrackEvent(eventName, params)
            if (result) {
                doTrack(eventName, params)
            }
        }catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
        return result
    }

    /**
     * Maps the action to a name, checks the gate, then builds params and sends them to every
     * tracker. A null name returns false, and the return value is the gate's answer even if param
     * building failed.
     */
    protected open fun trackWithAction(action: Action): Boolean {
        try {
            convertActionToEventName(action)?.let { eventName ->
                var shouldTrack = shouldTrackEvent(eventName, null)
                if (shouldTrack) {
                    doTrack(eventName, convertActionToEventParams(action, eventName))
                }
                return shouldTrack
            }
        } catch (exm: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    javaClass.simpleName, exm
                )
            )
        }
        return false
    }

    /**
     * Events are sent only when both an edition and a page are known; otherwise this returns false
     * so trackAction tries its next source.
     */
    protected open fun trackWithContent(
        action: Action,
        infoEdition: ReaderEdition?,
        infoPage: BaseReaderPage?
    ): Boolean {
        if (infoEdition != null && infoPage != null) {
            return trackWithAction(action)
        }
        return false
    }

}
