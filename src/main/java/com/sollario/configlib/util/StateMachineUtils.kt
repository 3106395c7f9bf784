/*
 * Builds a toolbar item's default display state from its parsed config and registers that state on
 * the item. makeDefaultState also changes the ToolbarItem itself: it may rewrite its type, it
 * replaces itemStates and it sets currentStateEnum. Any Throwable is reported through
 * ReaderManager, and the state built so far is still returned.
 */
package com.sollario.configlib.util

import android.text.TextUtils
import com.sollario.configlib.model.Padding
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.utilities.ColourUtils

open class StateMachineUtils {

    /**
     * The priority is 99 - index, so the first item (index 0) gets 99 and the fourth (index 3)
     * gets 96; itemPadding is used only when the item has no padding of its own.
     */
    fun makeDefaultState(config: ToolbarItem, itemPadding: Padding?, index: Int): PSConfigItemState {
        val defaultState = PSConfigItemState()
        try {
            // Size
            defaultState.fontSize = config.font?.size ?: 12

            // Color
            if (config.font != null && !TextUtils.isEmpty(config.font?.color)) {
                // The font colour is used only when a font exists and its colour text is
                // non-empty; otherwise the item's own color is used.
                defaultState.textColor = ColourUtils.convertRgbToColour(config.font?.color)
            } else {
                defaultState.textColor = ColourUtils.convertRgbToColour(config.color)
            }

            defaultState.backgroundColor = ColourUtils.convertRgbToColour(config.backgroundColor)
            defaultState.tintColor = ColourUtils.convertRgbToColour(config.tintColor)

            //Label
            defaultState.label = config.text

            // The height is 100 for full-height types, -1 for the section, logo and date types and
            // their bookmark variants, and 50 for all other types.
            if (config.type == "view" || config.type == "verticalKeyline") {
                defaultState.heightPercentage = 100
            } else if (config.type == "section" || config.type == "bookmarkSection" || config.type == "logo" || config.type == "bookmarkLogo" || config.type == "date" || config.type == "bookmarkDate") {
                defaultState.heightPercentage = -1
            } else {
                defaultState.heightPercentage = 50

                // Icon is rewritten to image here, before isSquare is set, which makes icons
                // square; textButton becomes text.
                if (config.type == "icon") {
                    config.type = "image"
                } else if (config.type == "textButton") {
                    config.type = "text"
                }
            }

            // Width
            var minWidth = -1
            // minWidth stays -1 unless size.width is present.
            config.size?.let {
                it.width?.let {
                    minWidth = it
                }
            }
            defaultState.minWidth = minWidth

            // Square
            defaultState.isSquare = config.type == "image"

            // Overflow
            defaultState.overflow = config.overflow ?: false

            // Priority (default one is 99)
            defaultState.priority = 99 - index

            // Enabled (default state)
            defaultState.enabled = true

            // Hidden / Visible (default state)
            defaultState.hidden = false

            // Custom padding
            if (config.padding != null) {
                // Each missing side falls back to 0, and when neither padding exists the margins
                // keep PSConfigItemState's own values.
                defaultState.mMarginLeft = config.padding.left ?: 0
                defaultState.mMarginRight = config.padding.right ?: 0
                defaultState.mMarginTop = config.padding.top ?: 0
                defaultState.mMarginBottom = config.padding.bottom ?: 0
            } else if (itemPadding != null) {
                defaultState.mMarginLeft = itemPadding.left ?: 0
                defaultState.mMarginRight = itemPadding.right ?: 0
                defaultState.mMarginTop = itemPadding.top ?: 0
                defaultState.mMarginBottom = itemPadding.bottom ?: 0
            }

            // Parse Icon
            defaultState.url = config.iconUrl

            // Add default state to states.
            config.itemStates = HashMap()
            // itemStates was just replaced, so any earlier states of this item are dropped.
            config.itemStates?.put(PSConfigItemState.ITEM_STATE.DEFAULT, defaultState)

            // If state is set to "hidden when not pressed" the
            // add another state to config that will be the
            // default state when user presses the menu button
            if (config.state == "ShowWhenPushed") {
                // The clone is taken while hidden is still false; hidden is then set on the
                // original, which is both the DEFAULT entry in the map and the returned state.
                config.itemStates?.put(PSConfigItemState.ITEM_STATE.ACTIVE, defaultState.clone())

                defaultState.hidden = true
            }

            // Set current active
            config.currentStateEnum = PSConfigItemState.ITEM_STATE.DEFAULT
        } catch (ex: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, ex))
        }
        return defaultState
    }
}
