/*
 * Renders one row of a settings menu: it themes the row and title, and on each bind works out a
 * display state for some toolbar actions from the user's login and subscription flags. It then
 * shows that state's label and colours, and hides or shows the row. init must run before binding,
 * because it caches the title view and the resource flag that later calls use.
 * bindDataToViewHolder first writes the derived state onto the item with setCurrentState and only
 * then reads getCurrentConfigItemState, so the shown state always reflects the current account
 * flags. refreshViews re-applies theme colours on demand, and every step reports exceptions
 * through ReaderManager.reportError instead of throwing.
 */
package com.sollario.timessdk.ui.viewholder

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.config.IConfigItem
import com.sollario.reader_sdk.component.`object`.config.PSConfigItemState
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.viewholders.BaseRecyclerViewVH
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuButtonViewHolder (itemView: View, onClickListener: View.OnClickListener?) : BaseRecyclerViewVH(itemView, onClickListener) {
    /**
     * Cached in init; stays null when the layout has no menu_title_tv, in which case every title
     * update below is skipped.
     */
    protected open var mTitle: TextView? = null
    protected open var mSubscriptionsAllowsLogout: Boolean = false
    var showDividers: Boolean = false

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            //do styling
            SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.applyBackgroundColor(itemView,
                "reader_primary")
            // Falls back to false when itemView or its context is null.
            mSubscriptionsAllowsLogout = itemView?.context?.resources?.getBoolean(com.sollario.timessdk.R.bool.flag_subscriptionAllowsLogout)?:false

            mTitle = itemView?.findViewById(com.sollario.timessdk.R.id.menu_title_tv)
            if(mTitle != null) {
                SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.applyTextColor(mTitle,
                    "reader_text_primary")
            }
        }  catch (ex:Throwable) {
            // A failure part-way through leaves later fields unset (mTitle may stay null) rather
            // than crashing the list.
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    open fun onDestroy() {

    }

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            if (obj is IConfigItem) {
                var configItemState:PSConfigItemState? = null
                if(obj is ToolbarItem) {
                    // Each flag is compared with true, so a missing SDK instance, reader manager
                    // or security manager counts as false.
                    val hasLogin = SdkManagerInstance.getInstance()?.readerManager?.getSecurityManager()?.isLoggedIn() == true
                    val hasSubscription = SdkManagerInstance.getInstance()?.readerManager?.getSecurityManager()?.hasSubscription() == true
                    val isRegistered = SdkManagerInstance.getInstance()?.readerManager?.getSecurityManager()?.isRegistered() == true
                    //Adjust state based on login
                    when(obj.action) {
                        "login" -> {
                            // For "login", subscription is checked first, so a user who is both
                            // subscribed and logged in gets INACTIVE, logged in only gets ACTIVE,
                            // and neither gets DEFAULT.
                            if(hasSubscription) {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.INACTIVE)
                            } else if(hasLogin) {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.ACTIVE)
                            } else {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
                            }
                        }
                        "Subscribe" -> {
                            // For "Subscribe", neither flag gives DEFAULT and subscribed gives
                            // ACTIVE, while logged in without a subscription falls through to
                            // INACTIVE.
                            if(!(hasLogin || hasSubscription)) {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
                            } else if(hasSubscription) {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.ACTIVE)
                            } else {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.INACTIVE)
                            }
                        }
                        "restorePurchases" -> {
                            // For "restorePurchases", either flag gives ACTIVE. Actions not
                            // matched here keep whatever state the item already holds.
                            if(hasLogin || hasSubscription) {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.ACTIVE)
                            } else {
                                obj.setCurrentState(PSConfigItemState.ITEM_STATE.DEFAULT)
                            }
                        }
                    }
                }
                // Read after the state was set above, so the three handled actions show the state
                // just derived from the account flags.
                if(obj.getCurrentConfigItemState() != null) {
                    configItemState = obj.getCurrentConfigItemState()
                    configItemState?.let {
                        if(mTitle != null) {
                            mTitle?.text = it.label
                            mTitle?.setBackgroundColor(it.backgroundColor)
                            // The themed "reader_text_primary" colour wins when the styling
                            // manager has it, and the state's own textColor is the fallback.
                            SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.let { stylingManager ->
                                mTitle?.setTextColor(stylingManager.getColor("reader_text_primary", it.textColor))
                            }
                        }
                        // A disabled state collapses the row to height 0 instead of hiding it. The
                        // enabled branch restores WRAP_CONTENT, so a recycled holder that was
                        // collapsed for another item shows again.
                        if(!it.enabled) {
                            itemView.layoutParams.height = 0
                        } else {
                            itemView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                } else  {
                    // With no state, only the text colour is reset, with black as the fallback.
                    // Label, background and height keep the values of the previous binding.
                    mTitle?.let { title ->
                        SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.let { stylingManager ->
                            title.setTextColor(stylingManager.getColor("reader_text_primary", Color.BLACK))
                        }
                    }
                }
            }
            // The adapter position is stored even for non-config objects, so click handlers such
            // as the clipboard listener in SettingsMenuDebugViewHolder can map a view back to its
            // item index.
            itemView.setTag(R.id.tag_metaPosition, position)
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }

    /**
     * Repaints the title background with "reader_primary", which replaces any background colour
     * that bindDataToViewHolder took from the item's state.
     */
    override fun refreshViews() {
        super.refreshViews()
        try {
            if (mTitle != null) {
                SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.applyBackgroundColor(mTitle,
                    "reader_primary")
                SdkManagerInstance.getInstance()?.readerManager?.getStylingManager()?.applyTextColor(mTitle,
                    "reader_text_primary")
            }
        }  catch (ex:Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this::class.java.simpleName, ex))
        }
    }
}
