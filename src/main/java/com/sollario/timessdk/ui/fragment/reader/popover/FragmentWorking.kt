/*
 * Popover fragment that shows a single message in its title view, laid out from fragment_working.
 * setupArguments keeps an optional "arg_content" string, setupViews finds the title view, and
 * setupComponents copies the string into it. The text is applied only when both the string and the
 * view are set by the time setupComponents runs. Otherwise the layout's own title text stays.
 * Errors are printed and reported, and none are rethrown.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.fragment.BaseFragment
import com.sollario.timessdk.R

/**
 * Popover fragment that simply displays a message
 *
 * <br/><br/>
 */
open class FragmentWorking : BaseFragment() {

    //////////////////////////////////////////////////////
    // Protected Properties
    //////////////////////////////////////////////////////
    protected open var mTitle: AppCompatTextView? = null

    /**
     * Stays null without the argument, and then the layout text is left as it is.
     */
    protected open var mUpdatedTitle: String? = null



    //////////////////////////////////////////////////////
    // BaseFragment
    //////////////////////////////////////////////////////


    /**
     * @inheritDoc
     */
    override fun getLayout(): Int {
        return R.layout.fragment_working
    }


    /**
     * @inheritDoc
     */
    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        if (args != null) {
            try {
                if (args.containsKey("arg_content")) {
                    // A present but non-String value gives null, which keeps the layout's text.
                    mUpdatedTitle = args.get("arg_content") as? String
                }
            } catch (e : Throwable) {
                // The trace goes to standard error as well as to the SDK error reporting.
                e.printStackTrace()
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,e))
            }
        }
    }


    /**
     * @inheritDoc
     */
    override fun setupComponents() {
        super.setupComponents()

        try {
            // Both values are needed: a missing view or a missing string skips the update without
            // any error.
            if (mUpdatedTitle != null && mTitle != null) {
                mTitle!!.setText(mUpdatedTitle)
            }
        } catch (e : Throwable) {
            e.printStackTrace()
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,e))
        }
    }

    /**
     * @inheritDoc
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null) {
            try {
                // The title is null when the layout has no working_title view, and setupComponents
                // then skips it.
                mTitle = root.findViewById(R.id.working_title)
            } catch (e : Throwable) {
                e.printStackTrace()
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName,e))
            }
        }
    }


}
