/*
 * Security manager that hooks an action listener into the reader's action manager during init and
 * turns access check failures into ACCESS_CHECK_CONTENT_FAILED actions. init runs the parent
 * setup, registers and enables the listener, then marks init complete. isInitComplete additionally
 * requires that listener to be observed, and isLoggedIn returns false here.
 */
package com.sollario.timessdk.sdk.manager

import com.sollario.reader_sdk.IReaderManager
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.IActionListener
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.security.ISecurityCheckListener
import com.sollario.reader_sdk.component.security.PSSecurityManager

open class SdkSecurityManager(mReaderManager: IReaderManager?) : PSSecurityManager(mReaderManager) {

    protected open var mActionListener: IActionListener? = null

    override fun init(initListener: ReaderManager.StartupListener?) {
        super.init(initListener)
        try {
            // The listener forwards every action to handleAction, which subclasses can override.
            // Here it matches no action name and returns false.
            mActionListener = IActionListener { action: Action -> handleAction(action) }
            if (mActionListener != null && mReaderManager != null) {
                val actionManager = mReaderManager.actionManager
                if (actionManager != null) {
                    actionManager.addObserver(mActionListener)
                    actionManager.enableObserver(mActionListener)
                }
            }
            // A throw while registering skips onInitComplete and only reports the error.
            onInitComplete(true)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun isInitComplete(): Boolean {
        // Completion also depends on the listener still being observed, so removing or disabling
        // it makes this false even after init.
        return (super.isInitComplete() && mReaderManager!=null && mReaderManager.actionManager!=null && mReaderManager.actionManager.isObserving(
            mActionListener
        ))
    }

    protected open fun handleAction(action: Action?): Boolean {
        try {
            when (action?.name) { else -> {} }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
        return false
    }

    override fun notifyAccessCheckFailure(reason: ISecurityCheckListener.ACCESS_RESPONSE?, index: Int, returnRef: ISecurityCheckListener?) {
        try {
            val mAction = Action(Action.ActionName.ACCESS_CHECK_CONTENT_FAILED, this.javaClass.simpleName).apply {
                addParam(Action.ActionParam.FAILED_ACCESS_REASON, reason)
                // A negative index stands for no page, so PAGE_INDEX is added only for 0 or more;
                // the two-argument overload passes -1.
                if(index > -1){
                    addParam(Action.ActionParam.PAGE_INDEX, index)
                }
                if(returnRef != null){
                    addParam(Action.ActionParam.RETURN_LISTENER, returnRef)
                }
            }
            mReaderManager?.actionManager?.notify(mAction)
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    override fun notifyAccessCheckFailure(reason: ISecurityCheckListener.ACCESS_RESPONSE?, returnRef: ISecurityCheckListener?) {
        notifyAccessCheckFailure(reason, -1, returnRef)
    }

    override fun isLoggedIn(): Boolean {
        return false
    }
}
