/*
 * Binds one settings menu row: an icon, plus a switch for a few toggle-style actions, whose
 * enabled and checked states come from SdkManagerInstance. init finds the views, tints the switch
 * and installs its click listener. bindDataToViewHolder loads the icon and stores the ToolbarItem
 * in mToolbarItem, which the listener and handleCheckedChanged later read. A switch click either
 * sends an Action straight away or first goes through confirmAction's dialog, and
 * handleCheckedChanged builds that Action from the item's current state and passes it to the
 * action manager. Every method catches any Throwable and reports it through
 * ReaderManager.reportError instead of rethrowing.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.ColourUtils

open class SettingsMenuToggleViewHolder : SettingsMenuButtonViewHolder {

    /**
     * Null when the layout has no menu_switch view; then init adds no tint or click listener.
     */
    protected var mSwitch: SwitchCompat? = null
    protected var mIcon: AppCompatImageView? = null
    protected var mImageOptions: ImageOptions? = null
    /**
     * Last bound ToolbarItem. While it is null, a switch click goes to confirmAction, and
     * confirming sends nothing because handleCheckedChanged finds no config.
     */
    protected var mToolbarItem: ToolbarItem? = null

    constructor(itemView: View, listener: View.OnClickListener?) : super(itemView, null) {}

    override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is IConfigItem) {
                if (mIcon != null) {
                    mIcon!!.setTag(R.id.tag_imageUrl, data.getCurrentConfigItemState()?.url)
                    SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyImageTint(mIcon!!, "reader_text_primary")
                    // A null URL becomes "", so both a null and an empty URL clear the icon
                    // instead of calling loadImage.
                    if (!TextUtils.isEmpty(
                                    data.getCurrentConfigItemState()?.url ?: ("")
                            )
                    ) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(mIcon!!, data.getCurrentConfigItemState()?.url, mImageOptions)
                    } else {
                        // Resource 0 sets no drawable, so the view does not keep an icon from an
                        // earlier bind.
                        mIcon!!.setImageResource(0)
                    }
                }
                if (data is ToolbarItem) {
                    mToolbarItem = data
                    val action: String = data?.action ?: ("")
                    // Only these four action names show the switch; every other ToolbarItem action
                    // hides it.
                    if (action == Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName || action == Action.ActionName.TOGGLE_PAGE_MODE.configName ||
                            action == "downloadWhileReading" || action == Action.ActionName.UPDATE_SETTING.configName) {
                        mSwitch?.visibility = View.VISIBLE
                        // If SdkManagerInstance is null, both calls fall back to false, so the
                        // switch shows disabled and unchecked.
                        mSwitch?.isEnabled = (SdkManagerInstance.getInstance()?.isSettingEnabled(data)?: false)
                        mSwitch?.isChecked = (SdkManagerInstance.getInstance()?.isSettingActive(data) ?: false)
                    } else mSwitch?.visibility = View.GONE
                }
            }
            // The position tag is set even when data is not an IConfigItem.
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (throwable: Throwable) {
            // Because the error is reported and not rethrown, a failure partway leaves the row
            // partly bound.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mImageOptions = ImageOptions()
            mIcon = itemView?.findViewById(com.sollario.timessdk.R.id.menu_icon_iv)
            mSwitch = itemView?.findViewById(com.sollario.timessdk.R.id.menu_switch)
            if (mSwitch != null) {
                //Setup brand colour.
                val readerManager = SdkManagerInstance.getInstance()?.readerManager
                val stylingManager = readerManager?.stylingManager
                val app = SdkManagerInstance.getInstance()?.configModel?.app
                val theme = app?.theme
                val color: String? = theme?.brandColor
                // The brand colour is only the fallback passed to getColor for
                // "reader_text_primary". If brandColor or stylingManager is null, the thumb keeps
                // its default look.
                if (color != null && stylingManager != null) {
                    val defValue = ColourUtils.convertRgbToColour(color)
                    val primaryTextColor = stylingManager.getColor("reader_text_primary", defValue)
                    mSwitch!!.thumbDrawable?.setColorFilter(PorterDuffColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP))
                }
                // Here only dark mode tints the track. The light-mode GRAY tint is applied only by
                // refreshViews.
                if (readerManager != null) {
                    if (readerManager.isDarkMode) {
                        mSwitch!!.trackDrawable?.setColorFilter(PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP))
                    }
                }
                // Guard Click For Sdk Actions.
                mSwitch!!.setOnClickListener(View.OnClickListener { view ->
                    val switch = view as? SwitchCompat
                    if (switch != null) {
                        try {
                            // && binds tighter than ||, so this is true only for a bound item
                            // whose action is page mode, downloadWhileReading or fit-to-width.
                            // Those apply at once, while UPDATE_SETTING and any other action need
                            // confirmation. CompoundButton toggles itself before onClick runs, so
                            // isChecked is already the new state.
                            if (mToolbarItem != null && mToolbarItem?.action == Action.ActionName.TOGGLE_PAGE_MODE.configName || (mToolbarItem != null && mToolbarItem?.action == "downloadWhileReading" || mToolbarItem != null && mToolbarItem?.action == Action.ActionName.TOGGLE_FIT_TO_WIDTH.configName)) {
                                handleCheckedChanged(switch, switch.isChecked)
                            } else {
                                confirmAction(switch)
                            }
                        } catch (throwable: Throwable) {
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
                        }
                    }
                })
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    protected open fun confirmAction(switch: SwitchCompat) {
        try {
            // If activity is null, the !! throws. The catch reports it, no dialog appears, and the
            // switch stays in its new state.
            val alertDialog: AlertDialog = AlertDialog.Builder(ReaderManagerInstance.getInstance().activity!!)
                    .setTitle(com.sollario.timessdk.R.string.restartPreview_title)
                    .setMessage(com.sollario.timessdk.R.string.restartPreview_desc)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { arg0, whichButton -> handleCheckedChanged(switch, switch.isChecked) }
                    .setNegativeButton(android.R.string.cancel) { arg0, whichButton -> switch.isChecked = !switch.isChecked }.create()
            alertDialog.show()
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    protected open fun handleCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        try {
            // The action comes from the item's current state. If there is no bound item or no
            // action, nothing is sent.
            val config = if (mToolbarItem != null) mToolbarItem?.currentItemState?.action else null
            if (config != null) {
                val action = Action(config)
                // VALUE carries the switch's new checked state, e.g. true right after turning it
                // on.
                action.addParam(Action.ActionParam.VALUE, isChecked)
                // FLAG is the setting named in the args (e.g. downloadOnWifiOnly), or else the config name.
                // Then, when args hold a CUSTOM_VIEW entry, it is set again with that entry.
                if (action.getParam(Action.ActionParam.FLAG) == null) action.addParam(Action.ActionParam.FLAG, config.name)
                if (config.args != null && !config.args.isEmpty() && config.args.containsKey("CUSTOM_VIEW")) {
                    action.addParam(Action.ActionParam.FLAG, config.args.get("CUSTOM_VIEW"))
                }
                // The origin is the runtime class name, so a subclass reports its own name.
                action.origin = javaClass.simpleName
                // If any link in this chain is null, the action is dropped without an error.
                SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(action)
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    /**
     * Reapplies the icon tint and switch colours from the current styling and dark-mode state
     * after binding.
     */
    override fun refreshViews() {
        super.refreshViews()
        try {
            SdkManagerInstance.getInstance()?.readerManager?.stylingManager?.applyImageTint(mIcon, "reader_text_primary")
            if (mSwitch != null) {
                // Setup brand colour.
                val readerManager = SdkManagerInstance.getInstance()?.readerManager
                val stylingManager = readerManager?.stylingManager
                val app = SdkManagerInstance.getInstance()?.configModel?.app
                val theme = app?.theme
                val color: String? = theme?.brandColor
                if (color != null && stylingManager != null) {
                    val defValue = ColourUtils.convertRgbToColour(color)
                    val primaryTextColor = stylingManager.getColor("reader_text_primary", defValue)
                    mSwitch!!.thumbDrawable?.setColorFilter(PorterDuffColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP))
                }

                // Unlike init, light mode also sets GRAY, so a track darkened earlier is reset
                // when dark mode is off.
                if (readerManager != null && readerManager.isDarkMode) {
                    mSwitch!!.trackDrawable?.setColorFilter(PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP))
                } else {
                    mSwitch!!.trackDrawable?.setColorFilter(PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP))
                }
            }
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }
}
