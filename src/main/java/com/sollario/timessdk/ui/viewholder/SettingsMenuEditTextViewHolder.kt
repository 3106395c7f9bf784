/*
 * A settings-menu row whose title view, when it is an EditText, works as an input field. Binding
 * stores the ToolbarItem and copies its text into the field. Pressing the keyboard's Go key hides
 * the soft keyboard and calls triggerGoAction, which sends a new Action built from the item's
 * current-state action and carrying the typed text. A clear button empties the field. Nothing is
 * sent until bindDataToViewHolder has stored an item. Exceptions are passed to
 * ReaderManager.reportError instead of being thrown.
 */
package com.sollario.timessdk.ui.viewholder

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.sollario.configlib.model.ToolbarItem
import com.sollario.reader_sdk.R
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.SdkManagerInstance

open class SettingsMenuEditTextViewHolder(itemView: View, onClickListener: View.OnClickListener?) : SettingsMenuButtonViewHolder(itemView, onClickListener) {

    protected open var mToolbarItem: ToolbarItem? = null
    protected open var mClearButton: View? = null

    override fun bindDataToViewHolder(obj: Any?, position: Int) {
        super.bindDataToViewHolder(obj, position)
        try {
            if (obj is ToolbarItem) {

                // triggerGoAction reads this field later. If a later bind passes something that is
                // not a ToolbarItem, the previously stored item stays.
                mToolbarItem = obj

                // If mTitle is not an EditText, its text is left as the superclass set it.
                if (mTitle is EditText){
                    mTitle?.setText(obj.text)
                }
            }

            // The position tag is set for every bound object, not only for ToolbarItems.
            itemView.setTag(R.id.tag_metaPosition, position)

        }catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }

    }

    override fun init(itemView: View?) {
        super.init(itemView)
        try {
            if (mTitle != null) {
                if (mTitle is EditText) {
                    (mTitle as EditText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                        override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                            try {
                                // Only IME_ACTION_GO is handled. Any other action falls through to
                                // return false, so the default editor handling still runs.
                                if (textView != null && actionId == EditorInfo.IME_ACTION_GO) {
                                    val imm: InputMethodManager? = textView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                                    imm?.hideSoftInputFromWindow(textView.windowToken, 0)

                                    triggerGoAction()

                                    // Returning true consumes the Go key event.
                                    return true
                                }
                            }catch (ex: Throwable){
                                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
                            }
                            return false
                        }
                    })
                }
            }

            // The clear button is optional. If the layout has no view with this id, no clear
            // behaviour is wired.
            mClearButton = itemView?.findViewById<View>(com.sollario.timessdk.R.id.menu_clear_iv)

            // Clearing only empties the text. It does not send an action.
            mClearButton?.setOnClickListener {
                try {
                    if (mTitle is EditText){
                        mTitle?.setText("")
                    }
                }catch (ex: Throwable){
                    ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
                }
            }

        }catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }

    }

    protected open fun triggerGoAction(){
        try {
            // This is null when no item has been bound or its current state has no action, and
            // then nothing is sent.
            val action = mToolbarItem?.currentItemState?.action

            if (action != null) {
                val newAction = Action(action)
                newAction.setOrigin(this.javaClass.simpleName)

                // The field's current text is attached under the VALUE key.
                newAction.addParam(Action.ActionParam.VALUE,(if (mTitle is EditText) {(mTitle as EditText).text} else { null}).toString())

                // If any link in this chain is null, the action is dropped without an error
                // report.
                SdkManagerInstance.instance?.readerManager?.actionManager?.notify(newAction)
            }

        } catch (ex: Throwable){
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION,this.javaClass.simpleName,ex))
        }
    }
}
