/*
 * Supplies an IBrowsable whose accessors all return an empty string, zero or false, so code that
 * expects a browsable item can be given a placeholder when there are no items.
 */
package com.sollario.readerui.component.model

import com.sollario.reader_sdk.component.listener.IBrowsable

/**
 * Left open so a subclass can override single accessors and keep the empty defaults for the rest.
 */
open class NoItemsModel : IBrowsable {
    override fun getPubGuid(): String {
        return ""
    }

    override fun getEditionGuid(): String {
        return ""
    }

    override fun getPageNum(): Int {
        return 0
    }

    override fun getDate(): String {
        return ""
    }

    override fun getIosPid(): String {
        return ""
    }

    override fun getName(): String {
        return ""
    }

    override fun getDisplayName(): String {
        return ""
    }

    override fun getImage(): String {
        return ""
    }

    override fun getLastModified(): Long {
        return 0
    }

    override fun shouldUseCustomName(): Boolean {
        return false
    }

    override fun getId(): String {
        return ""
    }

    override fun getPageId(): String {
        return ""
    }

    override fun isEncrypted(): Boolean {
        return false
    }
}
