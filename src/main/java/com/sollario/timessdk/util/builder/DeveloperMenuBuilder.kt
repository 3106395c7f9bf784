/*
 * Adds and removes a developer entry in a list of toolbar items. makeDeveloperMenuItem builds a
 * parent item tagged with DEVELOPER_ACTION whose children are text rows, and removeDeveloperItem
 * finds it again by that same action string. Each item gets a default state from StateMachineUtils
 * and starts as DEFAULT. Any failure while building is reported, and the method returns null.
 */
package com.sollario.timessdk.util.builder

import com.sollario.configlib.model.ToolbarItem
import com.sollario.configlib.util.StateMachineUtils
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.MiscUtils

/**
 * The developer item of the settings menu, shown in debug mode: a details row whose lines (app
 * version, application and account guid, installation id, config id) copy to the clipboard when
 * tapped.
 */
open class DeveloperMenuBuilder {

    /**
     * Matches only on the action string, so every copy of the developer item is removed, not just
     * the first.
     */
    open fun removeDeveloperItem(items: MutableList<ToolbarItem>) {
        items.removeAll { it.action == DEVELOPER_ACTION }
    }

    /**
     * index is the position given to the parent item's default state; the child rows use their own
     * positions within details.
     */
    open fun makeDeveloperMenuItem(index: Int): ToolbarItem? {
        return try {
            val context = ReaderManagerInstance.getInstance().applicationContext
            val sdkManager = SdkManagerInstance.getInstance()
            // Each pair becomes a row with the label as text and the value as subText, and a null
            // value shows as an empty string. The rows are indexed 0 to 4 in this order, so App
            // version is 0 and Config id is 4.
            val details = listOf(
                "App version" to MiscUtils.getAppVersion(context),
                "Application guid" to context?.getString(R.string.applicationGuid),
                "Account guid" to context?.getString(R.string.accountGuid),
                "Installation id" to sdkManager?.firebaseInstallationId,
                "Config id" to sdkManager?.getConfigModel()?.id
            ).mapIndexed { i, (title, value) ->
                ToolbarItem(action = "None", color = "rgb(0, 0, 0)", text = title, subText = value ?: "").also { row ->
                    row.type = "textView"
                    StateMachineUtils().makeDefaultState(row, null, i)
                    row.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
                }
            }
            // The rows become the children of a single debugDetails item, which carries
            // DEVELOPER_ACTION so that removeDeveloperItem can find it.
            ToolbarItem(action = DEVELOPER_ACTION, color = "rgb(0, 0, 0)", text = "Developer", items = details).also { item ->
                item.type = "debugDetails"
                StateMachineUtils().makeDefaultState(item, null, index)
                item.currentState = PSConfigItemState.ITEM_STATE.DEFAULT
            }
        } catch (t: Throwable) {
            // Any throwable raised while building is reported as a ContentException with reason
            // EXCEPTION, and the caller receives null instead of an item.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, t))
            null
        }
    }

    companion object {
        /**
         * The action string that both marks the built item and identifies it for removal.
         */
        const val DEVELOPER_ACTION = "developerDetails"
    }
}
