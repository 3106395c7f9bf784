package com.sollario.timessdk.util.builder

import android.content.Context
import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.config.PSConfigAction
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

/**
 * The settings menu item of a registered account: it opens the account deletion page of the
 * subscriptions config (login.accountDeletionUrl) in the web view.
 */
open class RegistrationMenuBuilder(protected val mContext: Context) {

    open fun makeRegistrationMenuItem(index: Int): ToolbarItem? {
        return try {
            val url = SdkManagerInstance.getInstance()?.getConfigModel()?.subscriptionsConfig?.login?.accountDeletionUrl
            ToolbarItem(action = "deleteAccount", color = "rgb(0, 0, 0)", text = "Delete account", value = url).also { item ->
                item.type = "webview"
                val defaultState = StateMachineUtils().makeDefaultState(item, null, index)
                defaultState.action = PSConfigAction().also { action ->
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = hashMapOf("CUSTOM_VIEW" to "webview", "VALUE" to item.text, "URI" to url)
                }
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
