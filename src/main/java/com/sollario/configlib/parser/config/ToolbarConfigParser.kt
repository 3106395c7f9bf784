/*
 * Turns a toolbar configuration JSON tree into toolbar model objects, reporting each caught
 * failure through ReaderManager.reportError instead of throwing, and most parse methods return
 * null for the part that failed. parseToolbar is the entry point: it first reads the three item
 * paddings, scaled to screen density by parsePaddingConfig, then builds each screen variant with
 * parseToolbarConfig, which sends its left, middle and right item arrays through parseToolbarItems
 * into parseToolbarItem. Each item gets its states from the item-state map parser and a default
 * state from makeDefaultState when none was configured. makeActionForState then picks a
 * PSConfigAction from the item's action and type strings, while submenu entries are built by
 * parseSubgroupItem. makeDefaultState, makeActionForState, parseSubgroupItem and parseToolbarItem
 * are open, so item building can be changed by overriding them.
 */
package com.sollario.configlib.parser.config

import android.graphics.Color
import android.text.TextUtils
import com.sollario.configlib.ConfigInstance
import com.sollario.configlib.R
import com.sollario.configlib.model.Alternative
import com.sollario.configlib.model.AlternativeConfig
import com.sollario.configlib.model.ArticlePopOverHeader
import com.sollario.configlib.model.Keyline
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.Size
import com.sollario.configlib.model.TemplateAction
import com.sollario.configlib.model.Toolbar
import com.sollario.configlib.model.ToolbarConfig
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.parser.IParser
import com.sollario.reader_sdk.component.parser.MapParser
import com.sollario.reader_sdk.component.parser.config.ConfigItemStateParser
import com.sollario.utilities.ColourUtils
import com.sollario.utilities.DeviceUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt

/**
 * The only field is configInstance, which parsePaddingConfig reads to reach the application
 * context for the screen density scale.
 */
open class ToolbarConfigParser(protected val configInstance: ConfigInstance) : IToolbarConfigParser {

    /**
     * Returns a new FontsConfigParser on every call; parseToolbarItem calls it once per item to
     * read the item's font object.
     */
    override fun getFontParser(): FontsConfigParser {
        return FontsConfigParser(configInstance)
    }

    /**
     * Wraps a ConfigItemStateParser in a MapParser so a JSON object of named states becomes a map
     * of PSConfigItemState values; a new parser is built on every call.
     */
    override fun getItemStatesParser(): MapParser<PSConfigItemState> {
        return MapParser(ConfigItemStateParser() as IParser<PSConfigItemState>)
    }

    /**
     * Delegates to StateMachineUtils with the item, its padding and its position; callers treat
     * the returned state as the item's default state and then set its action, url or colours in
     * place.
     */
    @Suppress("DEPRECATION")
    // override this method from the parent for app specific implementation.
    protected open fun makeDefaultState(configItem: ToolbarItem, itemPadding: Padding?, index: Int): PSConfigItemState {
        return StateMachineUtils().makeDefaultState(configItem, itemPadding, index)
    }

    /**
     * Maps configItem.action, and for some actions configItem.type, to a PSConfigAction, stores it
     * on the given state, and fills in a default icon url for several actions. The state is
     * changed in place and may be the item's DEFAULT or ACTIVE state. The first matching branch
     * wins, so an action string listed in an earlier branch never reaches a later one. Any
     * exception is reported and leaves the state with whatever was set before the failure.
     */
    @Suppress("DEPRECATION")
        // override this method from the parent for app specific implementation.
    protected open fun makeActionForState(configItem: ToolbarItem, defaultState: PSConfigItemState) {
        try {
            // The literal action None leaves the state untouched, including any action it already
            // had.
            if ("None" == configItem.action) {
                return
            }

            // Default Actions
            val action = PSConfigAction()
            // The raw action string stays as the name unless a branch below replaces it; with
            // action OPEN_CUSTOM_MENU and a type other than submenu, textsize or data, this raw
            // name is the one applied.
            action.name = configItem.action

            // Get Custom Actions
            if ("Share" == configItem.action) {
                action.name = Action.ActionName.SHARE_PAGE.configName
                defaultState.url = "share_icon_svg" //Make sure it always has a URL
            } else if (("MyContent" == configItem.action) || ("Editions" == configItem.action) || ("PageBrowser" == configItem.action) || ("BackNavigationController" == configItem.action)) {
                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                action.args = HashMap()
                action.args!!.put("CUSTOM_VIEW", configItem.action)
                action.args!!.put("VALUE", configItem.text)
            } else if ("Bookmark" == configItem.action) {
                action.name = Action.ActionName.ADD_BOOKMARK.configName
                // Only the inactive icon is set here; parseToolbarItem adds an ACTIVE state with
                // REMOVE_BOOKMARK and the active icon when none is configured.
                defaultState.url = "bookmark_inactive_icon"
            } else if ("Settings" == configItem.action) {
                defaultState.url = "settings_icon_svg"
                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                action.args = HashMap()
                action.args!!.put("CUSTOM_VIEW", configItem.action)
            } else if ("Editions" == configItem.action) {
                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                action.args = HashMap()
                action.args!!.put("CUSTOM_VIEW", configItem.action)
            } else if ("Print" == configItem.action) {
                action.name = Action.ActionName.PRINT_PAGE.configName
                defaultState.url = "ic_print_black_24dp"
            } else if ("toggleTts" == configItem.action) {
                action.name = Action.ActionName.TOGGLE_TTS_DIALOG.configName
                defaultState.url = "ic_tts"
                action.args = HashMap()
                action.args!!.put("CUSTOM_VIEW", configItem.action)
            } else if ("toggleTextSize" == configItem.action) {
                action.name = Action.ActionName.FONT_ADJUSTER.configName
                defaultState.url = "ic_textresize"
                action.args = HashMap()
                action.args!!.put("CUSTOM_VIEW", configItem.action)
            } else if ("login" == configItem.action) {
                // VALUE is the literal login here; the ACTIVE state that parseToolbarItem
                // synthesizes for login items replaces it with logout.
                action.name = Action.ActionName.ACCESS_CHECK_USER.configName
                action.args = HashMap()
                action.args!!.put("VALUE", configItem.action)
            } else if ("registerAccount" == configItem.action) {
                action.name = Action.ActionName.REGISTER_ACCOUNT.configName
            } else if ("BackToSection" == configItem.action) {
                action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                action.args = HashMap()
                // configItem.action is BackToSection in this branch, so the non-empty test always
                // picks the action string over the type.
                action.args!!.put("CUSTOM_VIEW", if (!TextUtils.isEmpty(configItem.action)) configItem.action else configItem.type)
            } else if (Action.ActionName.OPEN_CUSTOM_MENU.configName == configItem.action) {
                if (("submenu" == configItem.type)) {
                    action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    action.args = HashMap()
                    action.args!!.put("TITLE", configItem.text)
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                } else if (("textsize" == configItem.type)) {
                    action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    action.args = HashMap()
                    action.args!!.put("TITLE", "Change text size")
                    action.args!!.put("CUSTOM_VIEW", configItem.type)

                    if (TextUtils.isEmpty(defaultState.url)) {
                        defaultState.url = "ic_font_size_black_24dp"
                    }
                } else if (("data" == configItem.type)) {
                    action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    action.args = HashMap()
                    action.args!!.put("TITLE", "Data management")
                    action.args!!.put("CUSTOM_VIEW", configItem.type)

                    if (TextUtils.isEmpty(defaultState.url)) {
                        defaultState.url = "data_usage"
                    }
                }
            } else if (Action.ActionName.CLOSE_VIEW.configName == configItem.action) {
                action.name = Action.ActionName.CLOSE_VIEW.configName
            } else {
                // Unless this action has a name, if it's any other type than conventional, and it isn't of a type we open webView for, what do we do??
                if (("webview" == configItem.type) || ("contact" == configItem.type)) {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = HashMap()
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                    action.args!!.put("URI", configItem.value)
                } else if (("helper" == configItem.type)) {
                    //?action=openscreen&type=helper&value=setUsernameView
                    if (TextUtils.isEmpty(defaultState.url)) {
                        defaultState.url = "info"
                    }
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = HashMap()
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                } else {
                    // Any other unmatched action keeps an action the state already holds, and only
                    // otherwise opens a custom view named after the action, or after the type when
                    // the action is empty.
                    if (defaultState.action != null) {
                        action.name = defaultState.action!!.name
                        action.args = defaultState.action!!.args
                    } else {
                        action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                        action.args = HashMap()
                        action.args!!.put("CUSTOM_VIEW", if (!TextUtils.isEmpty(configItem.action)) configItem.action else configItem.type)
                    }
                }
            }

            // Finally, do we have a name?
            if (TextUtils.isEmpty(action.name)) {
                // No? make one
                if (("webview" == configItem.type) || ("contact" == configItem.type)) {
                    // Reached when the chosen name is empty, for instance when an action already
                    // on the state had none; web and contact types here get OPEN_URI rather than
                    // the custom view chosen above.
                    action.name = Action.ActionName.OPEN_URI.configName
                    action.args = HashMap()
                    action.args!!.put("URI", configItem.value)
                } else if (("helper" == configItem.type)) {
                    //?action=openscreen&type=helper&value=setUsernameView
                    if (TextUtils.isEmpty(defaultState.url)) {
                        defaultState.url = "info"
                    }
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = HashMap()
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                } else {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = HashMap()
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                }
            } else {
                // Else, we do have a name, manipulate some data!
                if (("helper" == configItem.type)) {
                    if (TextUtils.isEmpty(defaultState.url)) {
                        defaultState.url = "helper_screens"
                    }
                } else if (("login" == configItem.type)) {
                    defaultState.backgroundColor = Color.parseColor("#38618D")
                    defaultState.textColor = Color.WHITE
                }
            }

            // Apply!
            if (!TextUtils.isEmpty(action.name)) {
                // The action is stored only when it ended up with a name; otherwise the state's
                // previous action is left as it was.
                defaultState.action = action

                // Make an exception for "BackNavigationControlle which is action and also state
                if ("BackNavigationController" == configItem.action) {
                    // BackNavigationController also puts this same action object on the ACTIVE
                    // entry of configItem.states when that entry exists, so both states trigger
                    // one shared action.
                    val activeState = if (configItem.states != null && configItem.states!!.containsKey(PSConfigItemState.ITEM_STATE.ACTIVE)) configItem.states!![PSConfigItemState.ITEM_STATE.ACTIVE] else null
                    if (activeState != null) {
                        activeState.action = action
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are reported rather than rethrown so one bad item does not stop the rest of
            // the toolbar from parsing.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }
    }

    /**
     * Reads each object in the array into a TemplateAction with tabname, type and value, each an
     * empty string when missing because optString is used; entries that are not objects are
     * skipped. A null or empty array, or any thrown error, yields null, while an array holding
     * only non-objects yields an empty list.
     */
    override fun parseActions(node: JSONArray?): List<TemplateAction?>? {
        if (node != null) {
            try {
                val s: Int = node.length()
                if (s > 0) {
                    var item: JSONObject?
                    val stepsList = ArrayList<TemplateAction?>()
                    for (i in 0..<s) {
                        item = node.optJSONObject(i)
                        if (item != null) {
                            stepsList.add(TemplateAction(tabname = item.optString("tabname"),
                                    type = item.optString("type"),
                                    value = item.optString("value")))
                        }
                    }
                    stepsList.trimToSize()
                    return stepsList
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Only the headerlogo field is read; a null node gives null and a missing field gives an empty
     * logo string.
     */
    override fun parseAlternativeConfig(node: JSONObject?): AlternativeConfig? {
        if (node != null) {
            try {
                return AlternativeConfig(node.optString("headerlogo"))
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Maps each key of the object to the AlternativeConfig parsed from its object value, skipping
     * keys whose value is not an object. A null or empty node yields null, while an object whose
     * values are all non-objects still yields an Alternative with an empty map. Map order follows
     * HashMap, not the JSON.
     */
    override fun parseAlternativeHeaders(node: JSONObject?): Alternative? {
        try {
            if (node != null && node.length() > 0) {
                var articleHeaderItem: JSONObject?
                val headers = HashMap<String, AlternativeConfig>()
                val names = node!!.keys()
                while (names.hasNext()) {
                    val name = names.next()
                    articleHeaderItem = node.optJSONObject(name)
                    if (articleHeaderItem != null) {
                        var headerItem = parseAlternativeConfig(  articleHeaderItem)
                        if (headerItem != null) {
                            headers.put(name, headerItem)
                        }
                    }
                }
                return Alternative(headers)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                this::class.java.simpleName, e))
        }

        return null
    }

    /**
     * Used for both articlePopOverHeader and readerHeader in parseToolbar; only the actions array
     * is read, so a node without it gives a header whose actions are null.
     */
    override fun parseHeaders(node: JSONObject?): ArticlePopOverHeader? {
        if (node != null) {
            try {
                return ArticlePopOverHeader(
                        actions = parseActions(node.optJSONArray("actions")))
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Collects every entry of the array as a string with optString, keeping its order; a null or
     * empty array yields null, not an empty list.
     */
    override fun parseHideOn(node: JSONArray?): MutableList<String?>? {
        if (node != null) {
            try {
                val s = node.length()
                if (s > 0) {
                    var i = 0
                    val hideOnList = ArrayList<String?>()
                    while (i < s) {
                        hideOnList.add(node.optString(i))
                        ++i
                    }

                    return hideOnList
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * A missing height reads as 0 and a missing backgroundcolor as an empty string.
     */
    override fun parseKeylineConfig(node: JSONObject?): Keyline? {
        if (node != null) {
            try {
                return Keyline(node.optString("backgroundcolor"),
                        node.optInt("height"))
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Each side is multiplied by the screen density scale and rounded to the nearest whole pixel,
     * so the JSON numbers are treated as density-independent units. For example left 8 at scale
     * 2.625 gives 21, and bottom 5 at scale 1.5 gives 7.5, rounded to 8. Missing sides read as 0;
     * the constructor order is bottom, left, right, top.
     */
    override fun parsePaddingConfig(node: JSONObject?): Padding? {
        try {
            if (node != null) {
                val deviceDensityScale = DeviceUtils.getScreenDensityScale(configInstance.readerManager.applicationContext)

                return Padding(
                        (node.optInt("bottom") * deviceDensityScale).roundToInt(),
                        (node.optInt("left") * deviceDensityScale).roundToInt(),
                        (node.optInt("right") * deviceDensityScale).roundToInt(),
                        (node.optInt("top") * deviceDensityScale).roundToInt())
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName, e))
        }

        return null
    }

    /**
     * Always returns null, so roundedCorners on both Toolbar and ToolbarConfig stay null unless
     * this is overridden.
     */
    override fun parseRoundedCorners(node: JSONArray?): MutableList<Any?>? {
        return null
    }

    /**
     * Argument order is height then width; a missing dimension reads as 0.
     */
    override fun parseSize(node: JSONObject?): Size? {
        if (node != null) {
            try {
                return Size(node.optInt("height"), node.optInt("width"))
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }


    /**
     * Builds one entry of a submenu's subgroup from its text, value, iconUrl and type, with a
     * fixed black colour, and gives its default state an action chosen by type. If building the
     * item itself fails the entry is dropped by returning null; a later failure is reported but
     * the item is still returned, possibly without an action.
     */
    protected open fun parseSubgroupItem(index: Int, obj: JSONObject): ToolbarItem? {
        var configItem: ToolbarItem
        try {
            configItem = ToolbarItem(color = "rgb(0, 0, 0)",
                    text = obj.optString("text"),
                    value = obj.optString("value"),
                    iconUrl = obj.optString("iconUrl"))
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
            return null
        }

        try {
            configItem.type = ((obj.optString("type")))
            // Subgroup entries get no padding; the index is the entry's position in the subgroup
            // items array, counting skipped non-object entries.
            val defaultState = makeDefaultState(configItem, null, index)
            val action = PSConfigAction()
            action.args = HashMap()

            // Types other than these five leave the action without a name and with an empty args
            // map, and it is still assigned to the default state below.
            when (configItem.type) {
                "custom" -> {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                    action.args!!.put("VALUE", configItem.text)
                    action.args!!.put("URI", configItem.value)
                }
                "webview" -> {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                    action.args!!.put("VALUE", configItem.text)
                    action.args!!.put("URI", configItem.value)
                }
                "contact" -> {
                    // Contact entries send an email to the address in value instead of opening a
                    // view.
                    action.name = Action.ActionName.OPEN_EMAIL.configName
                    action.args!!.put("EMAIL", configItem.value)
                }
                "helper" -> {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                }
                "privacyOptions" -> {
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args!!.put("CUSTOM_VIEW", configItem.type)
                }
            }

            defaultState.action = action
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, e))
        }

        return configItem
    }

    /**
     * Builds a whole toolbar: the three item paddings are parsed once and shared by all seven
     * screen variants, and the top-level items array uses the left padding. A null node or any
     * thrown error yields null.
     */
    override fun parseToolbar(node: JSONObject?, isHeader: Boolean, brandColour: String?): Toolbar? {
        if (node != null) {
            try {
                val rightItemPadding = parsePaddingConfig(node.optJSONObject("rightItemPadding"))
                val leftItemPadding = parsePaddingConfig(node.optJSONObject("leftItemPadding"))
                // The JSON key middleItemPadding feeds mainItemPadding, which every variant
                // receives as its middle padding.
                val mainItemPadding = parsePaddingConfig(node.optJSONObject("middleItemPadding"))

                // Create Toolbar
                var toolbar = Toolbar(
                        article = parseToolbarConfig(node.optJSONObject("article"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        backgroundColor = node.optString("backgroundcolor"),
                        bookmarkArticle = parseToolbarConfig(node.optJSONObject("bookmarkArticle"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        buttonColor = node.optString("buttoncolor"),
                        highlightColor = node.optString("highlightcolor"),
                        items = parseToolbarItems(node.optJSONArray("items"), leftItemPadding),
                        keylineBottom = parseKeylineConfig(node.optJSONObject("keylineBottom")),
                        padding = leftItemPadding,
                        pageScaledPadding = parsePaddingConfig(node.optJSONObject("padding")),
                        page = parseToolbarConfig(node.optJSONObject("page"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        advert = parseToolbarConfig(node.optJSONObject("advert"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        replicaArticle = parseToolbarConfig(node.optJSONObject("replicaArticle"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        replicaPage = parseToolbarConfig(node.optJSONObject("replicaPage"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour),
                        rightItemPadding = rightItemPadding,
                        roundedCorners = parseRoundedCorners(node.optJSONArray("roundedcorners")),
                        shadowOpacity = node.optDouble("shadowOpacity"),
                        shadowRadius = node.optInt("shadowRadius"),
                        alternativeHeader = parseAlternativeHeaders(node.optJSONObject("alternative")),
                        popOverHeader = parseHeaders(node.optJSONObject("articlePopOverHeader")),
                        footerColor = node.optString("footercolor"),
                        headerLogo = node.optString("headerlogo"),
                        homeHeight = node.optString("homeheight"),
                        keylineTop = parseKeylineConfig(node.optJSONObject("keylineTop")),
                        naturalHeight = node.optString("naturalheight"),
                        readerHeader = parseHeaders(node.optJSONObject("readerHeader")),
                        middleItemPadding = mainItemPadding,
                        pdf = parseToolbarConfig(node.optJSONObject("pdf"), leftItemPadding = leftItemPadding, middleItemPadding = mainItemPadding, rightItemPadding = rightItemPadding, isHeader = isHeader, brandColour = brandColour))

                // Now apply Reader Theme Changes?
                val rgbColour = ColourUtils.convertRgbToColour(toolbar.backgroundColor)
                // The toolbar background colour, converted from its rgb string, overwrites the
                // settings background of six variants after they are built, replacing anything
                // parseToolbarConfig set there; the advert variant is not in this list.
                val settingsPage = toolbar.page?.settings
                settingsPage?.backgroundColor = rgbColour
                val settingsArticle = toolbar.article?.settings
                settingsArticle?.backgroundColor = rgbColour
                val settingsBookmark = toolbar.bookmarkArticle?.settings
                settingsBookmark?.backgroundColor = rgbColour
                val settingsReplicaArticle = toolbar.replicaArticle?.settings
                settingsReplicaArticle?.backgroundColor = rgbColour
                val settingsReplicaPage = toolbar.replicaPage?.settings
                settingsReplicaPage?.backgroundColor = rgbColour
                val settingsPdf = toolbar.pdf?.settings
                settingsPdf?.backgroundColor = rgbColour

                return toolbar
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Builds one screen variant: the left, middle and right item arrays each use their own
     * padding, and brandColour is passed to every item. Missing numbers read as 0, and a missing
     * shadowOpacity reads as NaN from optDouble.
     */
    override fun parseToolbarConfig(node: JSONObject?, leftItemPadding: Padding?, middleItemPadding: Padding?,
                                    rightItemPadding: Padding?, isHeader: Boolean, brandColour: String?, backgroundColor: Int?): ToolbarConfig? {
        if (node != null) {
            try {
                val item: ToolbarConfig = ToolbarConfig(height = node.optInt("height"),
                        leftItems = parseToolbarItems(node.optJSONArray("leftItems"), leftItemPadding, brandColour),
                        middleItems = parseToolbarItems(node.optJSONArray("middleItems"), middleItemPadding, brandColour),
                        rightItems = parseToolbarItems(node.optJSONArray("rightItems"), rightItemPadding, brandColour),
                        hasShadow = node.optBoolean("hasShadow"),
                        padding = parsePaddingConfig(node.optJSONObject("padding")),
                        roundedCorners = parseRoundedCorners(node.optJSONArray("roundedCorners")),
                        shadowOpacity = node.optDouble("shadowOpacity"),
                        shadowRadius = node.optInt("shadowRadius"))

                // settings is not passed to the constructor; when the model leaves it null, both
                // the header flag and the colour override are skipped.
                item.settings?.setHeader(isHeader)

                // Override background colour??
                if (backgroundColor != null && item.settings != null) {
                    item.settings?.backgroundColor = backgroundColor
                }

                return item
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }

    /**
     * Builds one toolbar item from its JSON object. The type can rewrite the action string and
     * replace the child items: submenu reads a subgroup, textsize and data add built-in menus when
     * no items are configured, and login and registerAccount force the action to the type name.
     * Then the states are parsed, a default state is found or made, actions are attached with
     * makeActionForState, and some actions get synthesized ACTIVE or INACTIVE states plus a
     * current state from the security manager. Any exception drops the whole item by returning
     * null.
     */
    protected open fun parseToolbarItem(index: Int, obj: JSONObject, itemPadding: Padding?, brandColour: String?): ToolbarItem? {
        try {
            var title = ""
            var action: String? = ""
            var type: String? = ""
            // Nested items are parsed with the same padding but with no brand colour argument;
            // several type branches below replace this list.
            var items = parseToolbarItems(obj.optJSONArray("items"), itemPadding)

            type = obj.optString("type")
            // optString gives an empty string for a missing key, which the TextUtils.isEmpty
            // checks below treat as no action.
            action = obj.optString("action")

            when (type) {
                "submenu" -> {
                    // A submenu without a subgroup object keeps the nested items and an empty
                    // title.
                    val subGroup = obj.optJSONObject("subgroup")
                    if (subGroup != null) {
                        title = subGroup.optString("name").toString()
                        // The custom menu action is filled in only when the JSON gave none and the
                        // subgroup type is custom; an explicit action always wins.
                        if (TextUtils.isEmpty(action) && ("custom" == subGroup.optString("type"))) {
                            action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                        }

                        // The subgroup's entries replace any nested items even when its items
                        // array is missing, which leaves an empty list.
                        items = ArrayList()
                        val itemsArray = subGroup.optJSONArray("items")
                        if (itemsArray != null) {
                            var itemObj: JSONObject
                            for (i in 0..<itemsArray.length()) {
                                itemObj = itemsArray.optJSONObject(i) ?: continue
                                val subgroupItem = parseSubgroupItem(i, itemObj)
                                if (subgroupItem != null) {
                                    items!!.add(subgroupItem)
                                }
                            }
                        }
                    }
                }
                "textsize" -> {
                    // Only the action string is defaulted here; the built-in items below carry
                    // their own actions.
                    if (TextUtils.isEmpty(action)) {
                        action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    }

                    // With no configured items, four built-in entries are added at indexes 0 to 3,
                    // each an UPDATE_SETTING that forces a notify and sets one FONT_SIZE key, from
                    // small to extra large.
                    if (items == null || items.isEmpty()) {
                        items = ArrayList()
                        var configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Small text size")
                        var defaultState = makeDefaultState(configItem, null, 0)
                        // Inside this block the PSConfigAction named action shadows the outer
                        // action string, so the string later given to the item is not changed
                        // here. Only the state returned by makeDefaultState receives it; this
                        // method does not store that state on configItem itself.
                        var action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FORCE_NOTIFY", true)
                        action.args!!.put("FONT_SIZE", "textSizeSmall")
                        defaultState.action = action
                        items.add(configItem)

                        configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Regular text size")
                        defaultState = makeDefaultState(configItem, null, 1)
                        action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FORCE_NOTIFY", true)
                        action.args!!.put("FONT_SIZE", "textSizeMedium")
                        defaultState.action = action
                        items.add(configItem)

                        configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Large text size")
                        defaultState = makeDefaultState(configItem, null, 2)
                        action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FORCE_NOTIFY", true)
                        action.args!!.put("FONT_SIZE", "textSizeLarge")
                        defaultState.action = action
                        items.add(configItem)

                        configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Extra large text size")
                        defaultState = makeDefaultState(configItem, null, 3)
                        action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FORCE_NOTIFY", true)
                        action.args!!.put("FONT_SIZE", "textSizeXLarge")
                        defaultState.action = action
                        items.add(configItem)
                    }
                }
                "registerAccount" -> {
                    // Forcing the action to the type name routes the item into the matching
                    // branches of makeActionForState and of the state handling below.
                    action = "registerAccount"
                }
                "login" -> {
                    action = "login"
                }
                "data" -> {
                    if (TextUtils.isEmpty(action)) {
                        action = Action.ActionName.OPEN_CUSTOM_MENU.configName
                    }

                    // With no configured items the data menu gets two toggle entries, an Edition
                    // Storage submenu and a Delete all data entry; both toggles use index 0 and
                    // the last two use 1 and 2.
                    if (items == null || items.isEmpty()) {
                        items = ArrayList()
                        var configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Use higher resolution images")
                        configItem.itemType = "toggleItem"
                        var defaultState = makeDefaultState(configItem, null, 0)
                        // As in the textsize block, this PSConfigAction shadows the outer action
                        // string within the block.
                        var action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FLAG", "downloadLowResImages")
                        defaultState.action = action
                        items.add(configItem)

                        configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Allow download on Wi-Fi only")
                        configItem.itemType = "toggleItem"
                        defaultState = makeDefaultState(configItem, null, 0)
                        action = PSConfigAction()
                        action.name = Action.ActionName.UPDATE_SETTING.configName
                        action.args = HashMap()
                        action.args!!.put("FLAG", "downloadOnWifiOnly")
                        defaultState.action = action
                        items.add(configItem)

                        // Then Editions
                        val storageTypes = ReaderManagerInstance.getInstance().getApplicationContext().getResources().getStringArray(R.array.dataManagement_text)
                        var storageItems: MutableList<ToolbarItem?>? = null

                        if (storageTypes.isNotEmpty()) {
                            val storageTypeEnumValues = ReaderManagerInstance.getInstance().getApplicationContext().getResources().getIntArray(R.array.dataManagement_values)
                            storageItems = ArrayList<ToolbarItem?>()

                            for (type in storageTypes) {
                                var configItem = ToolbarItem(action = Action.ActionName.UPDATE_SETTING.configName,
                                        color = "rgb(0, 0, 0)",
                                        text = type,
                                        items = null, subText = type)
                                var defaultState = makeDefaultState(configItem, null, 1)
                                var action = PSConfigAction()
                                action.name = Action.ActionName.UPDATE_SETTING.configName
                                action.args = HashMap()
                                action.args!!.put("CUSTOM_ACTION_NAME", "editionStorage")
                                // The value is looked up at the label's first position, so
                                // duplicate labels all take the first one's value; a values array
                                // shorter than the labels throws, which drops the whole item
                                // through the outer catch.
                                action.args!!.put("VALUE", storageTypeEnumValues.get(storageTypes.indexOf(type)))
                                defaultState.action = action
                                storageItems.add(configItem)
                            }

                            storageItems.trimToSize()
                        }

                        configItem = ToolbarItem(action = Action.ActionName.OPEN_CUSTOM_MENU.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Edition Storage",
                                items = storageItems,
                                subText = "Edition Storage")
                        defaultState = makeDefaultState(configItem, null, 1)
                        action = PSConfigAction()
                        action.name = Action.ActionName.OPEN_CUSTOM_MENU.configName
                        action.args = HashMap()
                        action.args!!.put("CUSTOM_VIEW", "editionStorage")
                        defaultState.action = action
                        items.add(configItem)

                        configItem = ToolbarItem(action = Action.ActionName.CUSTOM_ACTION.configName,
                                color = "rgb(0, 0, 0)",
                                text = "Delete all data")
                        defaultState = makeDefaultState(configItem, null, 2)
                        action = PSConfigAction()
                        action.name = Action.ActionName.CUSTOM_ACTION.configName
                        action.args = HashMap()
                        action.args!!.put("CUSTOM_ACTION_NAME", "deleteAllData")
                        defaultState.action = action
                        items.add(configItem)
                    }
                }
            }

            // Missing fields default to black for colour, the subgroup name for text, and empty
            // strings or false for the plain fields; action is the possibly rewritten string from
            // above.
            var item = ToolbarItem(action = action,
                    color = obj.optString("color", "rgb(0, 0, 0)"),
                    font = getFontParser().parseFont(obj.optJSONObject("font")),
                    text = obj.optString("text", title),
                    availablePhone = obj.optBoolean("availablePhone"),
                    size = parseSize(obj.optJSONObject("size")),
                    hideOn = parseHideOn(obj.optJSONArray("hideOn")),
                    state = obj.optString("state"),// DEFAULT / ACTIVE / INACTIVE
                    tintColor = obj.optString("tintColor"),
                    items = items,
                    value = obj.optString("value"),// URL
                    iconUrl = obj.optString("iconUrl"),
                    isButton = obj.optBoolean("isButton"),
                    padding = parsePaddingConfig(obj.optJSONObject("padding")),
                    subText = obj.optString("subText"),
                    backgroundColor = obj.optString("backgroundcolor"),
                    overflow = obj.optBoolean("overflow"))

            item.type = type
            // A random guid is drawn on every parse, so parsing the same JSON twice yields items
            // with different guids.
            item.guid = UUID.randomUUID().toString()
            // itemStates starts empty and is filled only from the parsed states map and the states
            // synthesized below.
            item.itemStates = HashMap()

            val optJsonObject = obj.optJSONObject("states")
            if (optJsonObject != null) {
                val parsedStates = getItemStatesParser().parse(optJsonObject)
                // States are read only when the map parser returns a HashMap; any other result
                // leaves the item with no configured states.
                if (parsedStates is HashMap) {
                    val iterator: Iterator<*> = parsedStates.keys.iterator()
                    while (iterator.hasNext()) {
                        try {
                            // The parsed map is keyed by the state name as it appears in the JSON
                            val stateName = iterator.next() as String
                            // The parsed map is keyed by the raw JSON state name, which must match
                            // an ITEM_STATE constant once uppercased in the root locale. An
                            // unknown name throws here and is reported for that entry only, and
                            // the remaining states are still read.
                            val key = PSConfigItemState.ITEM_STATE.valueOf(stateName.uppercase(Locale.ROOT))
                            val state = parsedStates[stateName]
                            if (state != null) {
                                // A non-empty brand colour, converted from its rgb string,
                                // replaces the background of the ACTIVE state only.
                                if (brandColour != null && brandColour.isNotEmpty() && key == PSConfigItemState.ITEM_STATE.ACTIVE) {
                                    state.backgroundColor = ColourUtils.convertRgbToColour(brandColour)
                                }
                                item.itemStates?.put(key, state)
                            }
                        } catch (t: Throwable) {
                            val contentException: ContentException = ContentException(ContentException.Reason.EXCEPTION,
                                    this::class.java.simpleName)
                            contentException.setInternalException(t)
                            ReaderManager.reportError(contentException)
                        }
                    }
                }
            }

            // A DEFAULT state from the JSON is used as is; otherwise one is made from the item
            // padding and index, and either way it then gets its action from makeActionForState.
            var defaultState: PSConfigItemState? = item.getState(PSConfigItemState.ITEM_STATE.DEFAULT)
            if (defaultState == null) {
                defaultState = makeDefaultState(item, itemPadding, index)
            }
            makeActionForState(item,   defaultState)

            var activeState: PSConfigItemState? = item.getState(PSConfigItemState.ITEM_STATE.ACTIVE)
            // An ACTIVE state from the JSON also goes through makeActionForState, so its action
            // and fallback icon follow the same rules as the default state.
            if(activeState != null) {   makeActionForState(item, activeState) }

            val inactiveState: PSConfigItemState? = item.getState(PSConfigItemState.ITEM_STATE.INACTIVE)

            // Bookmark Action
            if ("Bookmark" == item.action) {
                // A Bookmark item with no configured ACTIVE state gets a clone of the default
                // state whose action is REMOVE_BOOKMARK with the active icon, so the item can
                // switch between adding and removing.
                if (activeState == null) {
                    activeState = defaultState.clone()
                    val switchAction = PSConfigAction()
                    switchAction.name = Action.ActionName.REMOVE_BOOKMARK.configName
                    activeState.action = switchAction
                    activeState.url = "bookmark_active_icon"
                    item.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)
                }
            } else if ("login" == item.action) {
                // Login Action
                if (activeState == null) {
                    // The cloned action comes from makeActionForState, which for login is
                    // ACCESS_CHECK_USER with VALUE login, and here VALUE becomes logout. This
                    // needs the default state to hold an action with args; otherwise it throws and
                    // the whole item is dropped.
                    activeState = defaultState.clone()
                    activeState.label = "Log Out"
                    activeState.action!!.args!!.put("VALUE", "logout")
                    item.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)
                }

                if (inactiveState == null) {
                    // The INACTIVE clone is disabled rather than given a different action.
                    val inActionState: PSConfigItemState = defaultState.clone()
                    inActionState.enabled = false
                    item.itemStates?.put(PSConfigItemState.ITEM_STATE.INACTIVE, inActionState)
                }

                // Subscription is checked before login, so a subscribed user gets the disabled
                // INACTIVE state even while logged in; a user who is neither keeps a null current
                // state and falls back to DEFAULT below.
                if (ReaderManagerInstance.getInstance().getSecurityManager().hasSubscription()) {
                    item.currentState = PSConfigItemState.ITEM_STATE.INACTIVE
                } else if (ReaderManagerInstance.getInstance().getSecurityManager().isLoggedIn()) {
                    item.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
                }
            } else if ("registerAccount" == item.action) {
                // Register Account Action
                if (activeState == null) {
                    activeState = defaultState.clone()
                    activeState.label = ("Unregister Account")
                    item.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)
                }

                // Registered users start in ACTIVE; everyone else falls back to DEFAULT below.
                if (ReaderManagerInstance.getInstance().getSecurityManager().isRegistered()) {
                    item.currentState = PSConfigItemState.ITEM_STATE.ACTIVE
                }
            } else if ("toggleTextSize" == item.action) {
                // Text Size
                if (activeState == null) {
                    // The text-size toggle's ACTIVE clone gets its own FONT_ADJUSTER action, the
                    // active icon, a blue background and a white tint.
                    activeState = defaultState.clone()
                    val switchAction = PSConfigAction()
                    switchAction.name = Action.ActionName.FONT_ADJUSTER.configName
                    activeState.action = switchAction
                    activeState.url = "ic_active_textresize"
                    activeState.backgroundColor = Color.BLUE
                    activeState.tintColor = Color.WHITE
                    item.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, activeState)
                }
            }

            // If we don't have a current state, fall back to the default one
            if (item.currentState == null) {
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }

            return item
        } catch (e: Exception) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                    this::class.java.simpleName, e))
        }

        return null
    }

    /**
     * Parses every object in the array with parseToolbarItem and passes the array index, so
     * skipped non-object entries still advance the index given to makeDefaultState. Items that
     * fail to parse are left out; a null or empty array, or an error, yields null rather than an
     * empty list.
     */
    override fun parseToolbarItems(node: JSONArray?, itemPadding: Padding?, brandColour: String?): List<ToolbarItem?>? {
        if (node != null) {
            try {
                val s = node.length()
                if (s > 0) {
                    var item: ToolbarItem?
                    var itemObj: JSONObject?
                    val itemsList = ArrayList<ToolbarItem?>()
                    for (i in 0..<s) {
                        itemObj = node.optJSONObject(i)
                        if (itemObj != null) {
                            item = parseToolbarItem(i, itemObj, itemPadding, brandColour)
                            if (item != null) {
                                itemsList.add(item)
                            }
                        }
                    }

                    itemsList.trimToSize()

                    return itemsList
                }
            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,
                        this::class.java.simpleName, e))
            }
        }

        return null
    }
}
