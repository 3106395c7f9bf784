/*
 * Describes one toolbar entry, which may nest further entries through items, and implements
 * IConfigItem so that its state can be switched. Three fields work together: itemStates maps each
 * state to its data, currentStateEnum holds the chosen state, and currentItemState caches the
 * matching entry. setCurrentState chooses the state and resolves it, and getCurrentConfigItemState
 * resolves the entry lazily. Lookup failures are reported through ReaderManager instead of being
 * thrown.
 */
package com.sollario.configlib.model

import com.sollario.downloads.components.BaseError
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException

data class ToolbarItem(val action: String? = null,
                       var color: String? = null,
                       var font: Font? = null,
                       val text: String? = null,
                       val availablePhone: Boolean? = true,
                       val size: Size? = null,
                       val state: String? = null,
                       val hideOn: List<String?>? = null,
                       val tintColor: String? = null,
                       val items: List<ToolbarItem?>? = null,
                       val value: String? = null,
                       val iconUrl: String? = null,
                       val isButton: Boolean? = false,
                       val backgroundColor: String? = null,
                       val padding: Padding? = null,
                       val subText: String? = null,
                       val overflow: Boolean? = null): IConfigItem {
    /**
     * These body fields are left out of the data class equals, hashCode, copy and toString, so two
     * items that differ only in state still compare equal.
     */
    var itemGuid: String? = null
    var itemType: String? = null
    var itemStates: HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>? = null
    /**
     * Caches the itemStates entry for currentStateEnum and is not refreshed when setStates
     * replaces the map.
     */
    var currentItemState: PSConfigItemState? = null
    var currentStateEnum: PSConfigItemState.ITEM_STATE? = null

    /**
     * Returns a new empty list on every call, whatever iconUrl holds.
     */
    override fun getCachableImages(): ArrayList<String> {
        return ArrayList();
    }

    override fun getCurrentConfigItemState(): PSConfigItemState? {
        try {
            // Fills the cache only when it is empty, so a value resolved earlier is returned even
            // if the map has changed since then.
            if (currentItemState == null && itemStates != null && currentStateEnum != null) {
                currentItemState = itemStates?.get(currentState)
            }
        } catch (ex: Throwable) {
            // The failure is reported and swallowed, and the caller gets the cached value, which
            // may be null.
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    ToolbarItem::class.java.simpleName,
                    ex
                )
            )
        }

        return currentItemState
    }

    override fun getCurrentState(): PSConfigItemState.ITEM_STATE? {
        return currentStateEnum
    }

    override fun setCurrentState(value: PSConfigItemState.ITEM_STATE?) {
        try {
            currentStateEnum = value

            // With no map, currentItemState keeps its previous value. With a map, a missing key
            // clears it. For example, with states {DEFAULT->s}, setCurrentState(DEFAULT) caches s,
            // and any other state caches null.
            if (itemStates != null) {
                currentItemState = itemStates?.get(currentStateEnum)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    ToolbarItem::class.java.simpleName,
                    ex
                )
            )
        }
    }

    override fun getState(itemState: PSConfigItemState.ITEM_STATE?): PSConfigItemState? {
        try {
            // A null key, a missing map or a reported failure each yield null.
            if (itemStates != null && itemState != null) {
                return itemStates?.get(itemState)
            }
        } catch (ex: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    ToolbarItem::class.java.simpleName,
                    ex
                )
            )
        }

        return null
    }

    override fun getStates(): HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>? {
        return itemStates;
    }

    override fun setStates(value: HashMap<PSConfigItemState.ITEM_STATE, PSConfigItemState>?) {
        itemStates = value;
    }

    override fun getGuid(): String? {
        return itemGuid;
    }

    override fun setGuid(value: String?) {
        itemGuid = value
    }

    override fun getType(): String? {
        return itemType;
    }

    override fun setType(value: String?) {
        itemType = value;
    }

    override fun setDefaultState(state: PSConfigItemState?) {
        if (state != null) {
            // The states property calls getStates, so the entry is stored only if itemStates
            // already exists. The cached current state is left unchanged.
            states?.put(PSConfigItemState.ITEM_STATE.DEFAULT, state)
        }
    }
}
