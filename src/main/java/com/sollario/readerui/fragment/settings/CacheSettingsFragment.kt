/*
 * Builds a settings list with two cache-deletion entries and sends taps on them to confirmation
 * prompts that delete stored content. getSettingsItems builds the rows through createSettingItem
 * from SettingsFragment. handleSettingClick reads the row position stored in the tapped view's
 * tag, looks the item up in mAdapter and dispatches on its mId. Each delete runs only inside the
 * promptUser callback, after the user answers the prompt. Errors thrown in these methods are
 * wrapped in a ContentException with Reason.EXCEPTION and passed to NewsstandManager.reportError
 * instead of propagating.
 */
package com.sollario.readerui.fragment.settings

import android.view.View
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class CacheSettingsFragment: SettingsFragment() {

    override fun getSettingsItems(): List<SettingItem>? {
        // If building an item throws, the inner catch reports it and the list filled so far is
        // still returned; the outer catch reports the error and yields null instead of a list.
        return try {
            return ArrayList<SettingItem>().apply {
                try {
                    // createSettingItem can return null, and the let skips such items, so the list
                    // may hold fewer than two entries.
                    createSettingItem(
                        R.id.ps_settings_softDeleteCache,
                        icon = R.drawable.ps_ic_downloads_delete,
                        title = R.string.ps_settings_softDeleteCache,
                        showNextArrow = false)?.let {
                        add(it)
                    }
                    createSettingItem(
                        R.id.ps_settings_hardDeleteCache,
                        icon = R.drawable.ps_ic_downloads_delete,
                        title = R.string.ps_settings_hardDeleteCache,
                        showNextArrow = false)?.let {
                        add(it)
                    }

                    // Shrinks the backing array to the number of items actually added.
                    trimToSize()
                } catch (error: Throwable) {
                    NewsstandManager.reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(error) })
                }
            }
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(error) })
            null
        }
    }

    override fun handleSettingClick(it: View?) {
        try {
            val metaPosition = it?.getTag(R.id.tag_metaPosition)
            // A missing tag, a tag that is not an Int, or -1 means the view has no list position,
            // so the tap is ignored.
            if(metaPosition is Int && metaPosition != -1) {
                val item = mAdapter?.items?.get(metaPosition)
                if(item != null) {
                    // Items whose mId matches neither cache entry fall through with no action.
                    when(item.mId) {
                        R.id.ps_settings_softDeleteCache -> {
                            handleSoftDeleteCache()
                        }
                        R.id.ps_settings_hardDeleteCache -> {
                            handleHardDeleteCache()
                        }
                    }
                }
            }
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(error) })
        }
    }

    companion object {
        /**
         * Class simple name, used as the tag on every reported ContentException.
         */
        val TAG: String = CacheSettingsFragment::class.java.simpleName
    }

    /**
     * Open and protected so a subclass can replace the soft delete; by default it calls clearCache
     * only from the promptUser confirmation callback.
     */
    protected open fun handleSoftDeleteCache() {
        try {
            promptUser(R.string.ps_settings_softDelete, R.string.ps_settings_softDelete_message) {
                clearCache()
            }
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(error) })
        }
    }

    /**
     * Open and protected so a subclass can replace the hard delete; by default both
     * deleteAllEditions calls run only from the confirmation callback, one after the other.
     */
    protected open fun handleHardDeleteCache() {
        try {
            promptUser(R.string.ps_settings_hardDelete_title, R.string.ps_settings_hardDelete_message) {
                // the replica editions, then the template (published) ones
                ReaderManagerInstance.getInstance().contentManager.deleteAllEditions(null, null)
                // Only this call passes ContentOptions, with pageType set to "template"; the call
                // above passes null for both arguments.
                ReaderManagerInstance.getInstance().contentManager.deleteAllEditions(null, ContentOptions().apply { pageType = "template" })
            }
        } catch (error: Throwable) {
            NewsstandManager.reportError(ContentException(Reason.EXCEPTION, TAG).apply { setInternalException(error) })
        }
    }
}
