/*
 * Shows the user's bookmarked reader pages as a list and opens the reader at a chosen page.
 * loadContent fetches all bookmarks and loads the editions they belong to through two database
 * queries whose results go to addContent. It then fills mItems with the bookmarked pages and calls
 * updateContent. updateContent hands the items and edition map to the adapter, records which
 * template editions have a published edition, and refreshes the list on the view's thread. Clicks
 * from the adapter reach itemClicked, which uses the row's position tag to pick the page from
 * mItems, so mItems must stay in the order given to the adapter.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.library

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.SollaRioBookmarksAdapter
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.BaseContent
import com.sollario.reader_sdk.component.`object`.content.BaseReaderPage
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.PageCollection
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplateEdition
import com.sollario.reader_sdk.component.`object`.content.template.TemplatePage
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.activity.BookmarkedEditionReaderActivity

/**
 * Open, so subclasses can change the reader activity through getBookmarkedEditionReaderActivity;
 * mEditions, mRecyclerView and the no-content views are inherited from SollaRioContentFragment.
 */
open class SollaRioBookmarksFragment : SollaRioContentFragment() {


    /**
     * Created in setupAdapter; it is null until then or if construction threw, so every use goes
     * through a safe call.
     */
    protected var mAdapter : SollaRioBookmarksAdapter? = null
    /**
     * Null until loadContent first runs; each loadContent replaces it with a new empty list, and
     * itemClicked indexes it by adapter position.
     */
    protected var mItems: ArrayList<BaseContent>? = null


    /**
     * Null actions and any name other than BOOKMARK_REMOVED go straight to the base handler; a
     * removal first refreshes the empty state, and the base result is returned either way.
     */
    override fun actionHandler(action: Action?): Boolean {
        action?.let { act ->

            when(act.name){
                Action.ActionName.BOOKMARK_REMOVED -> {
                    updateNoContent()
                }
                else -> {}
            }
        }

        return super.actionHandler(action)
    }

    /**
     * Drops the page if loadContent has not yet created mItems.
     */
    protected fun addBookmarkedContent( content: BaseReaderPage){
        if(mItems != null) {
            mItems?.add(content)
        }
    }

    override fun getLayout(): Int {
        return R.layout.ps_fragment_library_bookmarks
    }

    override fun itemClicked(viewClicked: View?){
        viewClicked?.let { view ->
            try{
                // Non-Int tags are ignored. A position past the end of mItems makes get throw, and
                // the catch below swallows it, so the click does nothing.
                val position = view.getTag(R.id.tag_metaPosition)
                if(position is Int){

                    val data : BaseContent? = mItems?.get(position)

                    if (data is BaseReaderPage) {
                        val options = ContentOptions()
                        //Link with a target when loading.
                        //The target view defines where the reader will be added onto the layout.
                        options.layoutId = R.id.reader_fragment_target
                        options.pageNum = data.pageNum
                        // Template pages open in a separate activity instead of loadReader; the
                        // page id goes as an intent extra, and the edition, keyed by its guid,
                        // goes through the courier manager.
                        if(data is TemplatePage){
                            options.pageType = "template"
                            // getActivity() is null when the fragment is detached, and then the
                            // click does nothing.
                            getActivity()?.let {
                                val intent: Intent = Intent(it, getBookmarkedEditionReaderActivity())
                                intent.putExtra("currentpageid", data.pageId)
                                //Make the edition available
                                data.editionGuid?.let { guid ->
                                    val editionObj = ReaderEdition()
                                    editionObj.setEditionGuid(guid)

                                    // Done only when the page has an edition guid; otherwise the
                                    // activity starts without a passed edition.
                                    ReaderManagerInstance.getInstance()
                                        .courierManager.passObjectViaIntent(
                                            intent,
                                            editionObj,
                                            guid
                                        )
                                }

                                it.startActivity(intent)
                            }
                        }else{
                            // Other pages load in place into reader_fragment_target at the
                            // bookmarked page number.
                            ReaderManagerInstance.getInstance().loadReader(
                                context,
                                data.editionGuid,
                                options,
                                null
                            )
                        }
                    }
                }
            }catch (ex: Throwable){
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns the activity that template bookmarks open in; subclasses can return their own
     * BookmarkedEditionReaderActivity subclass.
     */
    protected open fun getBookmarkedEditionReaderActivity(): Class<out BookmarkedEditionReaderActivity?>? {
        return BookmarkedEditionReaderActivity::class.java
    }

    override fun loadContent(){
        try{

            // Reset before the asynchronous fetch so repeated loads don't pile up duplicates;
            // bookmarks are appended only in the final callbacks.
            mItems = ArrayList<BaseContent>()

            ReaderManagerInstance.getInstance()
                .bookmarkManager
                .getAllBookmarks(object: IContentManager.IContentListListener<List<BaseReaderPage>?>{
                    override fun deliverContent(content: List<BaseReaderPage>?) {
                        try{
                            // A null or empty bookmark list adds nothing and calls updateContent
                            // with the emptied list, so the empty state is shown.
                            if(!content.isNullOrEmpty()) {

                                //Collect each distinct edition once, so editions aren't loaded again for every bookmarked page.
                                val editionGuids = ArrayList<String>()

                                content.forEach {
                                    // The contains check keeps the list distinct, and pages
                                    // without an edition guid are skipped. For example, pages in
                                    // editions A, A and B give [A, B].
                                    if (editionGuids.contains(it.editionGuid) == false) {
                                        it.editionGuid?.let {
                                            editionGuids.add(it)
                                        }
                                    }
                                }

                                // The first query uses default options, and its editions go to
                                // addContent before the template query is started.
                                ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(
                                    editionGuids,
                                    object : IContentManager.IContentListListener<List<PageCollection>?> {
                                        override fun deliverContent(editionContent: List<PageCollection>?) {
                                            try {
                                                editionContent?.forEach {
                                                    addContent(it)
                                                }

                                                val options = ContentOptions()
                                                options.pageType = "template"
                                                // The second query repeats the same guids with
                                                // pageType template; only after it answers are the
                                                // bookmarks appended and updateContent called, so
                                                // both queries' editions have gone through
                                                // addContent first.
                                                ReaderManagerInstance.getInstance().contentManager.getEditionListFromDb(editionGuids, null, object: IContentManager.IContentListListener<List<PageCollection>?> {
                                                    override fun deliverContent(editionContent: List<PageCollection>?) {
                                                        try {
                                                            editionContent?.forEach {
                                                                addContent(it)

                                                            }

                                                            content?.forEach {
                                                                addBookmarkedContent(it)
                                                            }
                                                            updateContent()
                                                        }catch (ex: Throwable){
                                                            ex.printStackTrace()
                                                        }
                                                    }

                                                    // If the template query fails, the bookmarks are
                                                    // still shown with whatever editions the first query
                                                    // added.
                                                    override fun failed(ex: ContentException) {
                                                        try{
                                                            content?.forEach {
                                                                addBookmarkedContent(it)
                                                            }
                                                            updateContent()
                                                        }catch (ex: Throwable){
                                                            ex.printStackTrace()
                                                        }
                                                    }
                                                }, options)

                                            } catch (ex: Throwable) {
                                                ex.printStackTrace()
                                            }
                                        }

                                        // If the first query fails, the template query is never
                                        // made, and the bookmarks are shown without edition data
                                        // from either query.
                                        override fun failed(ex: ContentException) {
                                            try{
                                                content?.forEach {
                                                    addBookmarkedContent(it)

                                                }
                                                updateContent()
                                            }catch (ex: Throwable){
                                                ex.printStackTrace()
                                            }
                                        }
                                    })
                            } else {
                                updateContent()
                            }
                        }catch (ex: Throwable){
                            ex.printStackTrace()
                        }
                    }

                    // updateContent is not called here, so the adapter is not given the new empty
                    // mItems.
                    override fun failed(ex: ContentException) {
                        //Show the empty state
                        updateNoContent()
                    }
                })

        } catch (ex: Throwable){
            ex.printStackTrace()
        }
    }

    /**
     * Row clicks are forwarded to itemClicked, and the date formats and title prefix come from
     * string resources.
     */
    override fun setupAdapter(): RecyclerView.Adapter<*>?{
        try {
            mAdapter = SollaRioBookmarksAdapter(View.OnClickListener {
                itemClicked(it)
            })

            //Set date format metaControls
            mAdapter?.setDateFormats(
                getString(R.string.ps_dateFormat_bookmarks_input),
                getString(R.string.ps_dateFormat_bookmarks_inputSecond),
                getString(R.string.ps_dateFormat_bookmarks_output)
            )

            mAdapter?.mTitlePrefix = getString(R.string.ps_prefixes_library_page)
            return mAdapter
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
        // Returned when any step threw; mAdapter may still hold the adapter if the throw came
        // after it was created.
        return null
    }

    override fun setupNoContentView() {
        // The base setup runs first, so the bookmark-specific title, label and icon set below
        // overwrite whatever it set.
        super.setupNoContentView()
        try{
            mNoContentTitle?.setText(getString(R.string.no_saved_bookmarks_title))
            mNoContentLabel?.setText(getString(R.string.no_saved_bookmarks_label))
            mNoContentIcon?.setImageResource(R.drawable.empty_bookmark_icon)
        }catch (ex: Throwable){
            ex.printStackTrace()
        }
    }

    override fun updateContent() {
        try{
            mAdapter?.setItems(mItems)
            //Pass edition meta into adapter
            mAdapter?.mEditionMap = mEditions

            //Check if bookmarks source editions are published
            val editionsAsList : Collection<PageCollection>? = mEditions.values
            // A null values collection skips the published check entirely.
            editionsAsList?.forEach {

                if(it is TemplateEdition) {
                    // The key joins guid and publish time as strings: guid "e1" with epochPubDate
                    // 42 gives "e142".
                    val editionPubDateString = it.editionGuid + it.epochPubDate

                    //Check if edition has published
                    //mAdapter is used to retain state if published editions have already been retrieved
                    val mgr = SdkManagerInstance.getInstance()
                    val pedMgr = mgr?.publishedEditionsManager

                    // The lookup runs only when both the SDK manager and its published-editions
                    // manager exist; otherwise no entry is added.
                    var publishedEdition =
                        if(mgr !=  null && pedMgr != null) pedMgr.loadPublishedEdition(editionPubDateString) else null
                    if (publishedEdition != null) {
                        // Only found editions are stored, and entries stay in the adapter's map
                        // across calls.
                        mAdapter?.mPublishedEditionsMap?.put(editionPubDateString, publishedEdition)
                    }
                }
            }

            // The refresh and empty-state check are queued on the view's UI thread after the items
            // and maps are set; nothing is queued if mRecyclerView is null.
            mRecyclerView?.post {
                mAdapter?.notifyDataSetChanged()
                updateNoContent()
            }
        } catch (ex: Throwable){
            ex.printStackTrace()
        }
    }
}
