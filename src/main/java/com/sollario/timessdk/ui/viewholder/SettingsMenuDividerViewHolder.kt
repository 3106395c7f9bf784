/*
 * Shows a divider row whose two side lines take the tint colour of the item's current state. After
 * the superclass bind, any toolbar item's state is overwritten here: DEFAULT when the user is
 * neither logged in nor subscribed, otherwise INACTIVE. The tint is then applied and a disabled
 * state collapses the row.
 */
package com.sollario.timessdk.ui.viewholder

import android.view.View
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

internal open class SettingsMenuDividerViewHolder(itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {
    protected open var mLeftDivider: View? = null
    protected open var mRightDivider: View? = null

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            // Either divider may be missing from the layout, and a missing one is skipped when
            // colours are applied.
            mLeftDivider = itemView?.findViewById(com.sollario.timessdk.R.id.menu_divider_left)
            mRightDivider = itemView?.findViewById(com.sollario.timessdk.R.id.menu_divider_right)
        } catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * The superclass bind runs first and sets the title, height and tag. This method then
     * re-derives the state and paints the dividers.
     */
    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            if (obj is IConfigItem) {
                if(obj is ToolbarItem) {
                    // For example, logged in without a subscription gives INACTIVE, and no login
                    // and no subscription gives DEFAULT, whatever the item's action.
                    val hasLogin = SdkManagerInstance.getInstance()?.readerManager?.getSecurityManager()?.isLoggedIn() == true
                    val hasSubscription = SdkManagerInstance.getInstance()?.readerManager?.getSecurityManager()?.hasSubscription() == true
                    //Adjust state based on login
                    if(!(hasLogin || hasSubscription)) {
                        obj.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
                    } else {
                        obj.setCurrentState(PSConfigItemState.ITEM_STATE.INACTIVE)
                    }
                }
                // Read after the state was set above, so it reflects the account-derived state.
                val current = obj.getCurrentConfigItemState()
                current?.let {
                    mLeftDivider?.setBackgroundColor(it.tintColor)
                    mRightDivider?.setBackgroundColor(it.tintColor)
                    // Only collapses the row. Enabled states keep the height that the superclass
                    // bind left.
                    if(!it.enabled) {
                        itemView.layoutParams.height = 0
                    }
                }
            }
            itemView.setTag(R.id.tag_metaPosition, position)
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }
}
