/*
 * Customises the reader SDK navigation bar for template editions, building item views from
 * ToolbarItem config and filling section, date and logo items from the content delegate.
 * handleUnexpectedType turns config types into concrete views: nested "view" containers, logos,
 * section titles, dates and vertical keylines. setupNaviItemLayoutParams sizes an item view, and
 * setupNaviItemContentViewLayoutParams sizes and styles its inner content view. Config sizes are
 * multiplied by the SDK screen density scale, which is 1 when no SDK instance exists. Most
 * overrides catch any Throwable, report it through ReaderManager.reportError, and then return the
 * base class result or leave the view as it was.
 */
package com.sollario.timessdk.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemTextView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarItemView
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.util.IContentDelegate
import com.sollario.utilities.ColourUtils

open class TemplateNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : PSNavigationBarView(context, attrs) {

    protected open var rel_top_header: RelativeLayout? = null

    protected open var hasPushed: Boolean = false

    protected open var mLeftItemPadding: Padding? = null
    protected open var mRightItemPadding: Padding? = null
    /**
     * Source of the current section and edition. handleUnexpectedType and
     * checkUnhandledDisplayChange read it each time they run. When it is null, section items fall
     * back to a default title and black text, and date items get a null label.
     */
    protected open var mContentDelegate: IContentDelegate? = null

    /**
     * For section items, a change is reported when the stored label differs from the current
     * section name. For example, a label of "News" with current section "Sport" gives true. With
     * no delegate the label is compared with null, so any non-null label counts as changed. Every
     * other type is decided by the base class.
     */
    override fun checkUnhandledDisplayChange(item: IConfigItem?, state: PSConfigItemState): Boolean {

        val sectionDisplayHasChanged = arrayOf("section", "bookmarkSection").any { item?.type == it }
        return if (sectionDisplayHasChanged) state.label != mContentDelegate?.getCurrentSection()?.name
        else super.checkUnhandledDisplayChange(item, state)

    }

    /**
     * Logo and bookmark logo items get a PSNavigationBarLogoView. Every other type, and any
     * failure while building the logo view, falls through to the base class view.
     */
    override fun getImageViewForType(item: IConfigItem?): PSNavigationBarItemView {

        try {
            if (context != null && ("logo" == item?.type || "bookmarkLogo" == item?.type)) {

                return PSNavigationBarLogoView(context)

            }

        } catch (throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

        return super.getImageViewForType(item)
    }

    override fun getLayout(): Int {

        return R.layout.templatenavigation_bar_with_tabs

    }

    /**
     * The result always comes from the base class. The custom-view parameter is only inspected
     * inside a catch, so a malformed action is reported rather than thrown.
     */
    public override fun handleAction(action: Action?): Boolean {

        try {

            when (action?.name) {

                Action.ActionName.OPEN_CUSTOM_VIEW -> {

                    val params = action?.params

                    if (params != null && params.containsKey(Action.ActionParam.CUSTOM_VIEW)) {

                        val value = params[Action.ActionParam.CUSTOM_VIEW]

                        if (value is String && !TextUtils.isEmpty(value)) {

                            when (value) {

                                "data" -> {
                                }

                                "textsize" -> {
                                }

                            }

                        }

                    }

                }

                else -> {
                }

            }

        } catch (throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

        return super.handleAction(action)

    }

    /**
     * Returns a built view for ToolbarItem types this class knows. Anything else falls through to
     * the base class: non-ToolbarItem config, a "view" with no sub-items, an unknown type, or a
     * caught exception.
     */
    override fun handleUnexpectedType(item: IConfigItem?, state: PSConfigItemState?, states: SparseArray<PSConfigItemState.ITEM_STATE>?, existingItem: PSNavigationBarItemView?): PSNavigationBarItemView? {

        try {
            if (context != null && item is ToolbarItem) {

                if (item.type == "view") {

                    val subItems = item.items
                    if (subItems != null && subItems.isNotEmpty()) {

                        // A view passed in as existingItem is reused, so rebuilding the bar does
                        // not create a second container.
                        val navigationBarItemView = existingItem
                                ?: PSNavigationBarNestedItemView(context)

                        // Nested views always wrap their content horizontally
                        navigationBarItemView.layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)

                        // The base counter is raised by the number of children before setupItems
                        // runs for them, then lowered by one for this container. Three sub-items
                        // therefore give a net change of +2.
                        mWaitingCount += subItems.size

                        setupItems(navigationBarItemView.contentView as ViewGroup, states, subItems)

                        mWaitingCount--

                        return navigationBarItemView

                    }

                } else if (arrayOf("logo", "bookmarkLogo").any { it == item.type }) {

                    var imageUrl: String? = null

                    // If there is no SDK instance, imageUrl stays null and the state's url is
                    // cleared. The cast yields null when the edition is not a TemplateEdition.
                    SdkManagerInstance.instance?.let {

                        val edition = mContentDelegate?.getEdition() as? TemplateEdition

                        imageUrl = it.getLogo(edition)

                    }

                    if (state != null) {

                        state.url = imageUrl

                    }

                    return setupImageNaviItem(item, state, existingItem)

                } else if (arrayOf("section", "bookmarkSection").any { it == item.type }) {

                    if (state != null) {

                        // The section name and colour come from the delegate's current section.
                        // Without a section, the string resource is used with the given substring
                        // removed, and the text is black.
                        val section = mContentDelegate?.getCurrentSection()

                        if (section != null) {

                            state.label = section.name
                            state.textColor = ColourUtils.convertRgbToColour(section.colour)

                        } else {

                            state.label = context.getString(R.string.browser_mycontent_sectionTitle).replace("| {{{sectionName}}}", "")
                            state.textColor = Color.BLACK

                        }

                    }

                    return setupTextNaviItem(item, state)

                } else if ("date" == item.type || "bookmarkDate" == item.type) {

                    // The edition date is used as the label as-is. A missing delegate or edition
                    // gives a null label.
                    val date = mContentDelegate?.getEdition()?.date

                    if (state != null) {

                        state.label = date

                    }

                    return setupTextNaviItem(item, state)

                } else if ("verticalKeyline" == item.type) {

                    val keylineContainerView = PSNavigationBarKeyLineView(context)
                    // With no state, the fallback 0x000000 has zero alpha, so the keyline
                    // background is transparent.
                    keylineContainerView.setBackgroundColor(state?.backgroundColor ?: 0x000000)

                    mWaitingCount--

                    return keylineContainerView

                }

            }

        } catch (throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

        return super.handleUnexpectedType(item, state, states, existingItem)
    }

    /**
     * Runs after the base init. The progress bar lookup is skipped in layout editor previews,
     * where isInEditMode is true.
     */
    override fun init(context: Context) {

        super.init(context)

        try {

            if (!isInEditMode) {

                mProgressBar = mRootView.findViewById<ProgressBar>(R.id.templateNavigationBar_progressBar)

            }

        } catch (throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

    }

    fun setLeftItemPadding(leftItemPadding: Padding?) {

        mLeftItemPadding = leftItemPadding

    }

    fun setRightItemPadding(rightItemPadding: Padding?) {

        mRightItemPadding = rightItemPadding

    }

    fun getDelegate(): IContentDelegate? {

        return mContentDelegate

    }

    fun setDelegate(contentDelegate: IContentDelegate?) {

        this.mContentDelegate = contentDelegate

    }

    /**
     * Styles and sizes the inner content view. Items inside a nested container keep their current
     * params. Other ToolbarItems get a background and padding when they have a colour, and their
     * size comes from config.
     */
    override fun setupNaviItemContentViewLayoutParams(itemView: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {

        try {

            if (itemView?.getParentView()?.parent is PSNavigationBarNestedItemView) {

                val layoutParams = itemView?.layoutParams as ViewGroup.LayoutParams

                if (layoutParams is LinearLayout.LayoutParams) {

                    // Nested items keep their existing params

                }

                itemView?.layoutParams = layoutParams

            } else if (item is ToolbarItem) {

                val contentView = itemView?.contentView

                // This is the same params object the content view already holds, so the height
                // change below takes effect even if no size is configured. A null content view or
                // null params throws, and the catch reports it.
                val layoutParams = contentView?.getLayoutParams() as ViewGroup.LayoutParams

                // A styled background is applied when there is no state, the state has a non-zero
                // background colour, or the config gives a background colour string.
                if ((state == null
                                || state.backgroundColor != 0
                                || !TextUtils.isEmpty(item.backgroundColor))) {

                    if ("text" == item.type) {

                        itemView?.background = ContextCompat.getDrawable(context, R.drawable.button_material_style)?.mutate()

                        val textPadding = resources.getDimensionPixelSize(R.dimen.padding_large)

                        itemView?.setPadding(textPadding, 0, textPadding, 0)

                    } else {

                        itemView?.background = ContextCompat.getDrawable(context, com.sollario.reader_sdk.R.drawable.background_white_circular)?.mutate()

                        if (itemView?.contentView is ImageView) {

                            val circularImagePadding = resources.getDimensionPixelSize(R.dimen.toolbar_icon_padding)

                            itemView.contentView.setPadding(circularImagePadding, circularImagePadding, circularImagePadding, circularImagePadding)

                        }

                    }

                    // The state's colour wins whenever a state exists, and the config string is
                    // converted only when the state is null.
                    val color = state?.backgroundColor ?: ColourUtils.convertRgbToColour(item.backgroundColor)

                    ReaderManagerInstance.getInstance().getStylingManager()?.applyImageTint(itemView, "reader_secondary", item.currentState?.name, color)

                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT

                }
				
				item.size?.let {
					
					// Config sizes are in unscaled units. For example, a width of 40 with a scale
					// of 2.5 becomes 100 px.
					val scaleFactor = SdkManagerInstance.instance?.getScreenDensityScale() ?: 1f
					
					if(it.width != null){
						
						layoutParams.width = ((it.width ?: 0) * scaleFactor).toInt()
						
					}
					
					// Keylines always fill the parent height and nested views always wrap,
					// whatever height the config gives.
					if("verticalKeyline" == item.type){
						
						layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT
						
					}
					else if("view" == item.type){
						
						layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
						
					}
					else if(it.height != null){
						
						layoutParams.height = ((it.height ?: 0) * scaleFactor).toInt()
						
					}
					
					contentView?.layoutParams = layoutParams
					
				} ?: super.setupNaviItemContentViewLayoutParams(itemView, item, state)

            } else {

                super.setupNaviItemContentViewLayoutParams(itemView, item, state)

            }

        } catch(throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

    }

    override fun setupNaviItemLayoutParams(itemView: PSNavigationBarItemView?, item: IConfigItem?, state: PSConfigItemState?) {

        try {

            if (item is ToolbarItem) {

                val scaleFactor = SdkManagerInstance.instance?.getScreenDensityScale() ?: 1f

                // Top level items are sized from their config
                val layoutParams = if ((itemView !is PSNavigationBarNestedItemView && itemView?.parentView?.parent !is PSNavigationBarNestedItemView)) {

                    if (item.size != null) {

                        LinearLayout.LayoutParams(

                                (if (item.size!!.width != null) (item.size!!.width!! * scaleFactor) else ViewGroup.LayoutParams.WRAP_CONTENT).toInt(),

                                (if (item.size!!.height != null) (item.size!!.height!! * scaleFactor) else ViewGroup.LayoutParams.WRAP_CONTENT).toInt()

                        )

                    } else LinearLayout.LayoutParams(

                            ViewGroup.LayoutParams.WRAP_CONTENT,

                            ViewGroup.LayoutParams.WRAP_CONTENT

                    )

                } else {

                    //Use existing values
                    (itemView?.layoutParams as LinearLayout.LayoutParams?) ?: LinearLayout.LayoutParams(

                            ViewGroup.LayoutParams.WRAP_CONTENT,

                            if (item.size?.height != null) {

                                (item.size!!.height!! * scaleFactor).toInt()

                            } else ViewGroup.LayoutParams.WRAP_CONTENT

                    )

                }

                // Items are centred vertically in the bar, and margins come from the state when
                // one is given.
                layoutParams.gravity = Gravity.CENTER_VERTICAL

                state?.let {

                    layoutParams.leftMargin = it.mMarginLeft

                    layoutParams.rightMargin = it.mMarginRight

                }

                itemView?.layoutParams = layoutParams

            } else {

                super.setupNaviItemLayoutParams(itemView, item, state)

            }

        } catch(throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

    }

    /**
     * Builds the text item in the base class, then sets the configured font by name and limits the
     * text to one line ending in an ellipsis. Styling failures are reported, and the unstyled item
     * is still returned.
     */
    override fun setupTextNaviItem(item: IConfigItem?, state: PSConfigItemState?): PSNavigationBarItemView {

        val textNaviItem = super.setupTextNaviItem(item, state)

        try {

            if (textNaviItem is PSNavigationBarItemTextView && item is ToolbarItem) {

                item.font?.let {

                    val stylingManager = ReaderManagerInstance.getInstance().getStylingManager()

                    (textNaviItem.contentView as TextView).typeface = stylingManager.getFont(it.name)

                }

                (textNaviItem.contentView as? TextView)?.maxLines = 1
                (textNaviItem.contentView as? TextView)?.ellipsize = TextUtils.TruncateAt.END

            }

        } catch(throwable: Throwable) {

            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this@TemplateNavigationBar.javaClass.simpleName, throwable))

        }

        return textNaviItem!!

    }
}
