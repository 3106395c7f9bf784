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
 * The privacy policy item of the settings menu: it opens the policy's url in the web view.
 */
open class PrivacyPolicyMenuBuilder(protected val mContext: Context) {

    open fun makePrivacyPolicyMenuItem(index: Int, text: String?, url: String?): ToolbarItem? {
        return try {
            ToolbarItem(action = "privacyPolicy", color = "rgb(0, 0, 0)", text = text, value = url).also { item ->
                item.type = "webview"
                val defaultState = StateMachineUtils().makeDefaultState(item, null, index)
                defaultState.action = PSConfigAction().also { action ->
                    action.name = Action.ActionName.OPEN_CUSTOM_VIEW.configName
                    action.args = hashMapOf("CUSTOM_VIEW" to "webview", "VALUE" to text, "URI" to url)
                }
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        } catch (t: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }
}
