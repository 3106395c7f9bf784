/*
 * Binds one settings menu row: an icon and a trailing indicator. The indicator shows an arrow for
 * custom-menu items, a check mark for an active UPDATE_SETTING item, and is hidden for other
 * actions. init must find both image views before bindDataToViewHolder can use them, and the click
 * listener is passed through to the base class. Failures are reported through
 * ReaderManager.reportError rather than thrown.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.images.ImageOptions
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuViewHolder : SettingsMenuButtonViewHolder {

    protected var mIcon: AppCompatImageView? = null
    /**
     * One view serves as both the arrow and the check mark, depending on the bound action.
     */
    protected var mTickIcon: AppCompatImageView? = null
    protected var mImageOptions: ImageOptions? = null

    constructor(itemView: View, listener: View.OnClickListener?) : super(itemView, listener) {}

    override fun bindDataToViewHolder(data: Any?, position: Int) {
        super.bindDataToViewHolder(data, position)
        try {
            if (data is IConfigItem) {
                if (mIcon != null) {
                    mIcon!!.setTag(R.id.tag_imageUrl, data.getCurrentConfigItemState()?.url)
                    // The icon is always tinted black here, whatever the styling manager's text
                    // colour is.
                    mIcon!!.setColorFilter(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP))
                    // A null or empty URL clears the icon instead of loading one.
                    if (!TextUtils.isEmpty(data.getCurrentConfigItemState()?.url ?: (""))) {
                        ReaderManagerInstance.getInstance().imageManager.loadImage(mIcon!!, data.getCurrentConfigItemState()?.url, mImageOptions)
                    } else {
                        mIcon!!.setImageResource(0)
                    }
                }
                // An IConfigItem that is not a ToolbarItem leaves mTickIcon as the previous bind
                // set it.
                if (data is ToolbarItem) {
                    val action: String = data?.action ?: ("")
                    if (action == Action.ActionName.OPEN_CUSTOM_MENU.configName) {
                        mTickIcon?.visibility = View.VISIBLE
                        mTickIcon?.setImageResource(R.drawable.ic_next_arrow)
                    } else if (action == Action.ActionName.UPDATE_SETTING.configName) {
                        // Comparing with true treats a null SdkManagerInstance as inactive, which
                        // hides the check mark.
                        if (SdkManagerInstance.getInstance()?.isSettingActive(data) == true) {
                            mTickIcon?.visibility = View.VISIBLE
                            mTickIcon?.setImageResource(com.pdftron.pdf.tools.R.drawable.ic_check_black_24dp)
                        } else {
                            mTickIcon?.visibility = View.GONE
                        }
                    } else {
                        mTickIcon?.visibility = View.GONE
                    }
                }
            }
            // The position tag is set for any data, including data that is not an IConfigItem.
            itemView.setTag(R.id.tag_metaPosition, position)
        } catch (throwable: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            mImageOptions = ImageOptions()
            mIcon = itemView?.findViewById(com.sollario.timessdk.R.id.menu_icon_iv)
            mTickIcon = itemView?.findViewById(com.sollario.timessdk.R.id.menu_ticked_iv)
        } catch (throwable: Throwable) {
            // A failed lookup is reported, and the fields may stay null. Bind then skips the icon
            // and tick steps through the null checks.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, javaClass.simpleName, throwable))
        }
    }
}
