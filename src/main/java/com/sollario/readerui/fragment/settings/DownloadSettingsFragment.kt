/*
 * Builds the download settings list: two toggle rows whose starting state comes from getEnabled
 * with a preference key and whose changes go to toggle handlers, plus a plain cleanup row. Rows
 * are made by createSettingItem, and null results are skipped. Errors are reported through
 * NewsstandManager; when building a row fails, the rows built so far are still returned, and an
 * outer failure returns null. Click handling is not overridden here, so this class only supplies
 * the items.
 */
package com.sollario.readerui.fragment.settings

import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ContentException.Reason
import com.sollario.readerui.R
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.SettingItem
import com.sollario.readerui.fragment.SettingsFragment

open class DownloadSettingsFragment: SettingsFragment() {

    override fun getSettingsItems(): List<SettingItem>? {
        return try {
            return ArrayList<SettingItem>().apply {
                try {
                    // Starts from the "allowDownloadsOnCellular" flag, and each switch change
                    // passes its new state to toggleAllowCellularDownload.
                    createSettingItem(
                        R.id.ps_settings_allowDownloadOnCellular,
                        icon = R.drawable.ps_ic_settings_cellular,
                        title = R.string.ps_settings_allowCellular,
                        showNextArrow = false,
                        isToggleSwitch = true,
                        isToggled = getEnabled("allowDownloadsOnCellular"),
                        togglesSwitchAction = { toggleAllowCellularDownload(it) })?.let {
                        add(it)
                    }
                    // Starts from the "allowAutoDownload" flag, and each switch change passes its
                    // new state to toggleAllowAutoDownload.
                    createSettingItem(
                        R.id.ps_settings_autoDownload,
                        icon = R.drawable.ps_ic_settings_autodownload,
                        title = R.string.ps_settings_enableAutoDownload,
                        showNextArrow = false,
                        isToggleSwitch = true,
                        isToggled = getEnabled("allowAutoDownload"),
                        togglesSwitchAction = { toggleAllowAutoDownload(it) })?.let {
                        add(it)
                    }
                // Leaves showNextArrow and the toggle arguments at createSettingItem's defaults,
                // so this is a plain row, not a switch.
                createSettingItem(
                        R.id.ps_settings_downloadCleanup,
                        icon = R.drawable.ic_delete_sweep,
                        title = R.string.ps_settings_downloadCleanup)?.let {
                        add(it)
                    }

                    // Shrinks the backing array to the number of rows actually added.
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

    companion object {
        /**
         * Class simple name, used as the tag on every reported ContentException.
         */
        val TAG: String = DownloadSettingsFragment::class.java.simpleName
    }
}
