package com.sollario.timessdk.ui.fragment.reader.popover

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton

import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.fragment.reader.bookmark.BookmarkReader

open class FragmentOldArticle() : BookmarkReader() {

    //////////////////////////////////////////////////////
    // Protected Properties
    //////////////////////////////////////////////////////

    open var mListener: IOldContentListener? = null
    protected open var mCloseButton: View? = null
    protected open var mUpdateButton: AppCompatButton? = null
    protected open var mPageId: String? = null
    protected open var mEditionGuid: String? = null

    //////////////////////////////////////////////////////
    // Protected Methods
    //////////////////////////////////////////////////////

    /**
     * Close Fragment
     */
    protected open fun closeFragment() {
        try {
            if (mListener != null) {
                // mEditionGuid is null when arg_edition_id was absent or not a string; the
                // listener receives it as is.
                mListener!!.closeDialog(mEditionGuid)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }

    }

    //////////////////////////////////////////////////////
    // Public Methods
    //////////////////////////////////////////////////////

    open fun getEditionGuid() : String? { return mEditionGuid }


    /* *********************************************************************************************
    * BaseFragment - LifeCycle Methods
    ********************************************************************************************* */

    /**
     * @inheritDoc
     */
    override fun getLayout(): Int {
        return R.layout.fragment_template_oldcontent
    }

    /**
     * @inheritDoc
     */
    override fun loadContentFromDb() {
        try {
            showLoading()
            val options = ContentOptions().apply { pageType = "template" }
            ArrayList<String>().apply {
                if(mPageId != null) {
                    // The query list holds at most one id; without arg_pageId an empty list is
                    // passed.
                    add(mPageId!!)
                }
                trimToSize()
                ReaderManagerInstance.getInstance().getContentManager().getPageListFromDb(this, options, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                    override fun deliverContent(content: List<BaseReaderPage>?) {
                        try {
                            // The delivered list is cast, not copied, and a null delivery stays
                            // null.
                            mPages = content as MutableList<BaseReaderPage>?
                            loadContent()
                        } catch (e: Throwable) {
                            // Inside the listener object, this is the listener, so the reported
                            // class name is the anonymous listener's, not the fragment's.
                            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
                        }
                    }

                    override fun failed(ex: ContentException?) {
                        ReaderManager.reportError(ex)
                        // Undoes the showLoading() above; the success path hands on to
                        // loadContent() instead.
                        hideLoading()
                    }
                })

            }

        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }

    /**
     * @inheritDoc
     */
    override fun loadedContent() {
        super.loadedContent()
        try {
            mPager?.apply {
                // Posted to the pager so the notification runs after the current main-thread
                // message rather than inside loadedContent().
                post({
                    Action().apply {
                        setName(Action.ActionName.BLOCK_READER_TOUCH)
                        addParam(Action.ActionParam.FLAG, true)
                        // Skipped silently when the SDK instance or its action manager is missing.
                        SdkManagerInstance.getInstance()?.readerManager?.getActionManager()?.notify(this)
                    }
                })
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
        }
    }


    /**
     * @inheritDoc
     */
    override fun setupArguments(args: Bundle?) {
        // The base class reads its own arguments first; the keys below are read after it.
        super.setupArguments(args)
        if (args != null) {
            try {

                if (args.containsKey("arg_pageId")) {
                    // A non-string value becomes null; an absent key keeps the current value.
                    mPageId = args.get("arg_pageId") as? String
                }

                if (args.containsKey("arg_edition_id")) {
                    mEditionGuid = (args.get("arg_edition_id") as? String)
                }

            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            }

        }
    }


    /**
     * @inheritDoc
     */
    override fun setupViews(root: View?) {
        super.setupViews(root)
        if (root != null) {
            try {
                mCloseButton = root.findViewById<View>(R.id.oldContent_closeButton)
                mCloseButton?.setOnClickListener { closeFragment() }

                //Setup Update Button to close the popover
                mUpdateButton = root.findViewById<AppCompatButton>(R.id.oldContent_updateButton)
                // Update and close both just hand back to the listener; nothing is refreshed here.
                mUpdateButton?.setOnClickListener { closeFragment() }

            } catch (e: Throwable) {
                ReaderManager.reportError(ContentException(ContentException.Reason.EXCEPTION, this.javaClass.simpleName, e))
            }

        }
    }


}
