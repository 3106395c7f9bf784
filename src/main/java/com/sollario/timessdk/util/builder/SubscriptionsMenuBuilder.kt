package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

/**
 * Settings menu items for subscribing: a divider and the Subscribe button, which opens the
 * subscription page. The button's ACTIVE state (subscribed) is hidden.
 */
open class SubscriptionsMenuBuilder(protected val mContext: Context) {

    open fun makeDividerMenuItem(index: Int): ToolbarItem? {
        return try {
            ToolbarItem(action = "None", color = "rgb(0, 0, 0)", text = "").also { item ->
                item.type = "divider"
                StateMachineUtils().makeDefaultState(item, null, index)
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }

    open fun makeSubscribeMenuItem(index: Int, url: String?): ToolbarItem? {
        return try {
            ToolbarItem(action = "Subscribe", color = "rgb(0, 0, 0)", text = "Subscribe", isButton = true).also { item ->
                item.type = "button"
                val defaultState = StateMachineUtils().makeDefaultState(item, null, index)
                defaultState.action = PSConfigAction().also { action ->
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = hashMapOf("CUSTOM_VIEW" to "webview", "VALUE" to item.text, "URI" to url)
                }
                item.states?.put(PSConfigItemState.ITEM_STATE.ACTIVE, defaultState.clone().also { it.enabled = false })
                item.states?.put(PSConfigItemState.ITEM_STATE.INACTIVE, defaultState.clone())
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
