/*
 * Shows the published editions of one application as a single-column list inside a fragment, and
 * opens the one that is tapped. onCreateView creates the RecyclerView and the adapter, then asks
 * the SDK's published-editions manager for the list. The answer replaces the adapter's items on
 * the list's UI queue. Taps return through the adapter's click listener to openEdition, which
 * builds template-reader options and passes the edition GUID to the reader manager.
 * setPublicationModel and archiveDateAsEditionName only take effect if they are set before the
 * view is created, because onCreateView is the only place that reads them.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.FeedEditionArchiveAdapter
import com.sollario.psreadersdkcontainer.ui.fragment.LivePublishedTemplateReader
import com.sollario.psreadersdkcontainer.ui.fragment.library.ItemClickedReaderLoadListener
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.listener.IBrowsable
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.readerui.component.model.PublicationModel
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.data.model.PublishedEdition
import com.sollario.timessdk.data.model.PublishedEditionsModel
import com.sollario.timessdk.ui.activity.PublishedEditionReaderActivity
import com.sollario.timessdk.util.PublishedEditionsListener

/**
 * A publication of the "app"/"edition" kind as a tab: the published editions of the application
 * the publication names, each with its download button. A tapped edition opens in the published
 * edition reader, which downloads it first when it is not on the device.
 */
open class FeedEditionPublication : Fragment() {

    protected open var mPublicationModel: PublicationModel? = null
    /**
     * Copied into the adapter in onCreateView, so a later change does not reach an adapter that
     * already exists.
     */
    var archiveDateAsEditionName = false
    protected open var mAdapter: FeedEditionArchiveAdapter? = null

    fun setPublicationModel(publicationModel: PublicationModel?) {
        mPublicationModel = publicationModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        // The click listener passes the tapped row's view on to openEdition, which finds the item
        // through the view's position tag.
        mAdapter = FeedEditionArchiveAdapter(clickListener = View.OnClickListener { openEdition(it) }, mPublicationModel = mPublicationModel)
        mAdapter?.archiveDateAsEditionName = archiveDateAsEditionName
        mAdapter?.setDateFormats(getString(R.string.ps_dateFormat_editions_input), getString(R.string.ps_dateFormat_editions_inputSecond), getString(R.string.ps_dateFormat_editions_output))
        list.adapter = mAdapter
        // If the SDK instance or its editions manager is null, the safe calls skip the request and
        // the list stays empty.
        SdkManagerInstance.getInstance()?.publishedEditionsManager?.downloadPublishedEditions(
            accountGUID = getString(R.string.accountGuid),
            applicationGUID = mPublicationModel?.pubGuid,
            listener = object : PublishedEditionsListener {
                override fun publishedEditionsObtained(publishedEditionsModel: PublishedEditionsModel?) {
                    // post queues the update on the list's UI thread, whatever thread the callback
                    // arrives on. A null model or a null flattened list gives an empty adapter.
                    list.post {
                        mAdapter?.items = ArrayList<IBrowsable>(publishedEditionsModel?.flattenedList.orEmpty())
                        mAdapter?.notifyDataSetChanged()
                    }
                }

                // A failed request is only logged through reportError, and the list keeps what it
                // showed before, which is empty at first.
                override fun failed(ex: ContentException?) {
                    ReaderManager.reportError(ex)
                }
            })
        return list
    }

    /**
     * Opens the tapped edition as the library opens a downloaded template edition.
     */
    protected open fun openEdition(view: View) {
        // If the adapter is missing or the row's item is not a PublishedEdition, the call returns
        // without opening anything.
        val edition = mAdapter?.items?.get(view.getTag(R.id.tag_metaPosition) as Int) as? PublishedEdition ?: return
        val options = ContentOptions()
        options.layoutId = R.id.reader_fragment_target
        options.pageType = "template"
        options.fragmentClass = LivePublishedTemplateReader::class.java
        options.activityClass = PublishedEditionReaderActivity::class.java
        // If the fragment is detached, context is null and readerIntent returns null. The
        // listener's failed then logs an EXCEPTION-reason error. An empty edition GUID fails as
        // INVALID_EDITION instead.
        ReaderManagerInstance.getInstance().loadReader(context, edition.editionGUID, options, ItemClickedReaderLoadListener())
    }

    override fun onDestroy() {
        // Clears the listeners of the adapter made in onCreateView. If no view was ever created,
        // mAdapter is null and nothing happens.
        mAdapter?.clearListeners()
        super.onDestroy()
    }
}
