/*
 * Shows the editions saved on the device as a list and opens a tapped edition in the reader.
 * Loading runs as a chain of callbacks. loadContent clears mEditions and reads stored editions,
 * then template editions, from the database. downloadsListener then fetches first pages for those
 * guids in two passes, default and then template. Every branch of that chain, success or failure,
 * ends in updateContent, which fills the adapter and refreshes the list. A delete action removes
 * the matching edition from mEditions, which is keyed by edition guid.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.SollaRioDownloadsAdapter
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity

open class SollaRioDownloadsFragment: SollaRioContentFragment()  {

    /**
     * Stays null until setupAdapter runs. Every use goes through safe calls, so list updates made
     * before then are silently skipped.
     */
    protected var mAdapter: SollaRioDownloadsAdapter? = null

    /**
     * Handles only DELETED_EDITION here. Every action, handled or not, is still passed to super,
     * so the parent's handling also runs.
     */
    override fun actionHandler(action: Action?): Boolean {
        action?.let {
            it.name?.let {name ->
                when(name){
                    Action.ActionName.DELETED_EDITION -> {
                        if (it.params?.containsKey(Action.ActionParam.EDITION_GUID) == true){
                            var guid = it.getParam(Action.ActionParam.EDITION_GUID)
                            // The guid must be a non-empty String. Any other param value is
                            // ignored and mEditions is left unchanged.
                            if(guid is String && guid.isNotEmpty()){
                                mEditions.remove(guid)
                                updateNoContent()
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        return super.actionHandler(action)
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_downloads
    }

    /**
     * The adapter position comes from the view's tag_metaPosition tag. If that tag is missing or
     * is not an Int, the click does nothing.
     */
    override fun itemClicked(viewClicked: View?) {
        (viewClicked?.getTag(R.id.tag_metaPosition) as? Int)?.let { pos ->
            try {
                // The edition is null when the adapter or its items are missing. A position
                // outside the list throws, and that is caught below.
                var edition = if(mAdapter!=null && mAdapter?.items!=null) mAdapter?.items?.get(pos) else null;
                //set layout for reader
                val options = ContentOptions()
                options.layoutId = R.id.reader_fragment_target
                // A template edition gets the template page type, the live reader fragment and the
                // activity from getPublishedReaderActivity. It is then passed as a new
                // ReaderEdition that copies its id, publication id and url. Any other edition is
                // loaded by guid alone, with no listener.
                if(edition is TemplateEdition) {
                    options.pageType = "template"
                    options.fragmentClass = LivePublishedTemplateReader::class.java
                    options.activityClass = getPublishedReaderActivity()
                    val readerEdition = ReaderEdition()
                    readerEdition.id = edition.getEditionGuid()
                    readerEdition.publicationId = edition.getPublicationId()
                    readerEdition.url = edition.getUrl()
                    ReaderManagerInstance.getInstance().loadReader(context, readerEdition, options, ItemClickedReaderLoadListener())
                }else{
                    //Load the reader, the activity to display it will be loaded.
                    ReaderManagerInstance.getInstance().loadReader(context, edition?.getEditionGuid(), options, null);
                }
            }catch (ex: Throwable){
                ex.printStackTrace()
            }
        }
    }

    override fun loadContent() {
        try {
            // The map is cleared first so a reload drops editions no longer stored. addContent
            // then refills it from both database queries.
            mEditions.clear()
            //Load editions from the database first
            ReaderManagerInstance.getInstance().getContentManager().getEditionListFromDb(true, object : IContentManager.IContentListListener<List<PageCollection>> {
                override fun deliverContent(content: List<PageCollection>?) {
                    if(content?.isNotEmpty() == true){
                        content.forEach { addContent(it) }
                    }
                    //Then check for any template editions downloaded to a device
                    val options = ContentOptions()
                    options.pageType = "template"
                    // This second query is for template editions, and its results go to
                    // downloadsListener, which drives the rest of the load. If the first query
                    // fails, updateContent runs without this query.
                    ReaderManagerInstance.getInstance().getContentManager().getEditionListFromDb(null, true, downloadsListener, options)
                }

                override fun failed(ex: ContentException?) {
                    updateContent()
                }
            })
        }catch (ex: Throwable){
            ex.printStackTrace()
        }
    }

    override fun setupAdapter(): RecyclerView.Adapter<*>? {
        try {
            // The second click listener is given an empty body, so it does nothing.
            mAdapter = SollaRioDownloadsAdapter(View.OnClickListener {v -> itemClicked(v)}, View.OnClickListener {  })
            // Passes the adapter two input date formats and one output format, all read from
            // string resources.
            mAdapter?.setDateFormats(getString(R.string.ps_dateFormat_downloads_input),getString(R.string.ps_dateFormat_downloads_inputSecond),getString(R.string.ps_dateFormat_downloads_output))
            return mAdapter
        }catch (ex: Throwable){
            ex.printStackTrace()
        }
        return null
    }

    override fun setupNoContentView() {
        super.setupNoContentView()
        try {
            mNoContentTitle?.setText(getString(R.string.no_saved_editions_title))
            mNoContentLabel?.setText(getString(R.string.no_saved_editions_label))
            mNoContentIcon?.setImageResource(R.drawable.ps_ic_downloads_download2)
        }catch (ex: Throwable){
            ex.printStackTrace()
        }
    }

    /**
     * Rebuilds the adapter's items from mEditions. Entries that are ReaderEdition go into the
     * list. For TemplateEdition entries, the published edition found by key is cached in the
     * adapter's mPublishedEditionsMap.
     */
    override fun updateContent() {
        try{
            var editionsToUse = ArrayList<ReaderEdition>()
            var editionList = mEditions.values
            editionList.forEach {
                if(it is ReaderEdition){
                    editionsToUse.add(it)
                }
                if(it is TemplateEdition){
                    // The key is the guid with the pub date appended, so guid "abc" with pub date
                    // 1700 gives "abc1700". The same key is used for the lookup and the map entry.
                    val key = it.getEditionGuid() + it.getEpochPubDate()
                    val publishedEdition = SdkManagerInstance.getInstance()?.getPublishedEditionsManager()?.loadPublishedEdition(key)
                    // Nothing is cached when the published edition cannot be loaded.
                    publishedEdition?.let {  pEdition -> mAdapter?.mPublishedEditionsMap?.put(key,pEdition) }
                }
            }
            mAdapter?.items = editionsToUse
            // Posting makes the notify and the empty-state update run on the view's thread. If
            // mRecyclerView is null, the refresh is skipped even though the items were already
            // replaced.
            mRecyclerView?.post(Runnable {
                mAdapter?.notifyDataSetChanged()
                updateNoContent()
            })

        }catch (ex: Throwable){
            ex.printStackTrace()
        }
    }

    /**
     * Adds the delivered editions to mEditions and collects their guids for the first-page
     * lookups. When there are no guids, it goes straight to updateContent.
     */
    protected open val downloadsListener: IContentManager.IContentListListener<List<PageCollection>> = object : IContentManager.IContentListListener<List<PageCollection>> {
        override fun deliverContent(content: List<PageCollection>?) {
            try {
                val guids = content?.let {content ->
                    content.forEach { addContent(it) }
                    ArrayList(content.map { it.getEditionGuid() })
                }
                //Then load the first pages of these editions
                if(!guids.isNullOrEmpty()) {
                    // Looks up first pages for the same guids twice, first with default options
                    // and then with the template page type. Both passes append to the adapter's
                    // firstPages. A failure in the first pass ends the chain without the template
                    // pass.
                    SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager()?.getFirstPageList(guids,ContentOptions(), object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                        override fun deliverContent(content: List<BaseReaderPage>?) {
                            if (content?.isNotEmpty() == true) {
                                mAdapter?.firstPages?.addAll(content)
                                // The list is trimmed after each append, so its capacity matches
                                // the pages held so far.
                                mAdapter?.firstPages?.trimToSize()
                            }
                            //search again for template pages
                            val options = ContentOptions()
                            options.pageType = "template"
                            SdkManagerInstance.getInstance()?.getReaderManager()?.getContentManager()?.getFirstPageList(guids, options, object : IContentManager.IContentListListener<List<BaseReaderPage>> {
                                override fun deliverContent(content: List<BaseReaderPage>?) {
                                    if (content?.isNotEmpty() == true) {
                                        mAdapter?.firstPages?.addAll(content)
                                        mAdapter?.firstPages?.trimToSize()
                                    }
                                    //all done
                                    updateContent()
                                }

                                override fun failed(ex: ContentException?) {
                                    //all done
                                    updateContent()
                                }
                            })
                        }

                        override fun failed(ex: ContentException?) {
                            updateContent()
                        }
                    })
                }else{
                    updateContent()
                }
            }catch (ex: Throwable){
                ex.printStackTrace()
            }
        }

        override fun failed(ex: ContentException?) {
            updateContent()
        }
    }

    /**
     * Subclasses can override this to make template editions open in a different reader activity.
     */
    protected open fun getPublishedReaderActivity(): Class<out PublishedEditionReaderActivity> = PublishedEditionReaderActivity::class.java
}
