/*
 * Shows a grid of editions drawn from the newsstand manager's publication group, keeping one
 * edition per publication. Tapping an edition opens its publication in a FragmentHolderActivity
 * that hosts ReplicaEditionPublication. setupViews binds the empty-state container and the content
 * flipper. Until it runs, both are null and showNoItems and hideNoItems do nothing. Both
 * swipe-to-refresh and the retry image on the empty view go through handleSwipeRefresh, which only
 * forwards to swipeRefreshCalled. Failures in creating the adapter or building the items are
 * reported through NewsstandManager, and those methods then fall back to the parent's result.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper

import androidx.recyclerview.widget.GridLayoutManager

import com.sollario.psreadersdk.widget.ItemOffsetDecoration
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.adapter.GroupArchiveAdapter
import com.sollario.reader_sdk.activity.FragmentHolderActivity
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.adapter.BasicContentAdapter
import com.sollario.readerui.fragment.NewsstandFragment
import com.sollario.readerui.fragment.RecycledPublicationFragment
import com.sollario.utilities.NetworkUtils

open class GroupPublicationFragment : RecycledPublicationFragment() {
    /**
     * Set by the host. While it is null, swipe refresh and taps on the retry image do nothing.
     */
    var swipeRefreshCalled: (() -> Unit)? = null
    /**
     * Bound in setupViews. showNoItems clears it and inflates the no-items or no-internet layout
     * into it each time.
     */
    protected open var mNoContentContainer: ViewGroup? = null
    /**
     * Child 0 shows the content and child 1 the empty state, as switched by hideNoItems and
     * showNoItems.
     */
    protected open var mContentFlipper:ViewFlipper? = null

    override fun getSpanSize(gridSize: Int): GridLayoutManager.SpanSizeLookup {
        // Ignores gridSize and always asks the parent for the lookup of a size of 1.
        return super.getSpanSize(1)
    }

    /**
     * This getter and the next return 0 instead of a layout resource, and that 0 is passed as is
     * into GroupArchiveAdapter.
     */
    override fun getArchiveItemZeroLayout(): Int {
        return 0
    }

    override fun getArchiveLoadingItemZeroLayout(): Int {
        return 0
    }

    override fun getLayout(): Int = R.layout.ps_fragment_grouppublication

    override fun createAdapter(): BasicContentAdapter<ReaderEdition>? {
        try {
            // The first listener opens the edition at the position stored in the tapped view's
            // tag_metaPosition tag. The second listener is deliberately empty.
            return GroupArchiveAdapter(getArchiveItemLayout(),getArchiveLoadingItemLayout(),getArchiveItemZeroLayout(),getArchiveLoadingItemZeroLayout(),View.OnClickListener { v ->
                val position = v.getTag(R.id.tag_metaPosition) as Int
                // If the adapter or its items are null, the edition is null, and handleLoadEdition
                // still builds an intent with a null id and name.
                val edition = mArchiveAdapter?.items?.get(position)
                handleLoadEdition(edition)
            },View.OnClickListener { _ ->
            }).apply {
                // Any failure while showing the blocked message is reported rather than thrown out
                // of the click.
                blockedClickHandler = {
                    try {
                        showDownloadBlocked()
                    } catch (t: Throwable) {
                        NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                            setInternalException(t)
                        })
                    }
                }
            }
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(t)
            })
            // The parent's adapter is returned so the list still gets an adapter after an error.
            return super.createAdapter()
        }
    }

    override fun getItems(): MutableList<ReaderEdition?>? {
        try {
            val editions = ArrayList<ReaderEdition>()
            // The order matters for the de-duplication below: main publication first, then
            // archive, then magazines.
            mNewsstandManager?.mPublicationGroup?.mMainPublication?.let {
                editions.add(
                    it
                )
            }
            mNewsstandManager?.mPublicationGroup?.mArchive?.let { editions.addAll(it) }
            mNewsstandManager?.mPublicationGroup?.mMagazines?.let { editions.addAll(it) }

            //Keep only the first edition of each publication
            val set = HashSet<String>()
            val ret= ArrayList<ReaderEdition?>()
            for (item in editions){
                // HashSet.add returns false for an id it already holds, so only the earliest
                // edition of each publicationId is kept. Example: main A, archive [A, B],
                // magazines [B, C] gives [main A, archive B, magazine C].
                if (set.add(item.publicationId))
                    ret.add(item)
            }
            return ret
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(t)
            })
            // On any failure the parent's item list is used instead.
            return super.getItems()
        }
    }

    override fun handleLoadEdition(edition: ReaderEdition?) {
        try {
            //Open the publication in a holder activity with title and back button
            val args = Bundle()
            // These flags and the publication id and name are read by the hosted fragment, which
            // the holder activity is told about by class name below.
            args.putBoolean("add_back_btn", true)
            args.putBoolean("arg_doubletap", false)
            args.putBoolean("args_use_grid", true)
            args.putString("pub_guid", edition?.publicationId)
            args.putString("pub_named", edition?.publicationName)

            val intent = Intent(activity, FragmentHolderActivity::class.java)
            // qualifiedName gives the fully qualified class name as a string.
            intent.putExtra("fragment_class", ReplicaEditionPublication::class.qualifiedName)
            intent.putExtra("fragment_title", edition?.publicationName)
            intent.putExtras(args)
            startActivity(intent)
        } catch (t: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, NewsstandFragment.TAG).apply {
                setInternalException(t)
            })
        }
    }

    override fun showNoItems(){
        try {
            // View.post queues the switch on the view's UI thread instead of running it in the
            // current call.
            mContentFlipper?.post({mContentFlipper?.setDisplayedChild(1)})
            mNoContentContainer?.post({
                try {
                    // The old empty view is cleared first, so repeated calls do not stack inflated
                    // layouts.
                    mNoContentContainer?.removeAllViews()
                    // With no context attached, connected stays true and the no-items layout is
                    // chosen.
                    var connected = true
                    context?.let {
                        connected = NetworkUtils.isConnected(it)
                    }
                    val lp = LayoutInflater.from(context)
                    val contentView: View?
                    contentView = if (connected) {
                        // Inflating with a root attaches the layout and returns the root, so
                        // contentView is the container itself and findViewById searches it.
                        lp.inflate(R.layout.ps_item_noitems, mNoContentContainer)
                    } else {
                        lp.inflate(R.layout.ps_item_nointernet, mNoContentContainer)
                    }
                    // Tapping the image retries through the same path as a swipe refresh.
                    contentView.findViewById<View>(R.id.imageView)?.setOnClickListener(View.OnClickListener {
                        handleSwipeRefresh()
                    })
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            })
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }

    override fun setupViews(rootView: View?) {
        super.setupViews(rootView)
        try {
            mNoContentContainer = rootView?.findViewById<ViewGroup>(R.id.ps_newsstand_nocontent)
            mContentFlipper = rootView?.findViewById<ViewFlipper>(R.id.ps_newsstand_contentFlipper)

            // Adds the spacing decoration sized from padding_large. No check for an existing
            // decoration is made here.
            mArchiveContainer?.apply {
                context?.resources?.let {
                    val padding = it.getDimensionPixelSize(R.dimen.padding_large)
                    addItemDecoration(ItemOffsetDecoration(0
                        ,padding
                        ,true))
                }
            }

            //Show loader
            mSwipeRefreshLayout?.isRefreshing = true
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun handleSwipeRefresh() {
        // super is not called, so what a refresh does is left entirely to the callback.
        swipeRefreshCalled?.invoke()
    }

    override fun hideNoItems() {
        // The parent runs first. Then the flipper goes back to the content and the empty container
        // is hidden.
        super.hideNoItems()
        try {
            mContentFlipper?.post({mContentFlipper?.setDisplayedChild(0)})
            mNoContentContainer?.post({mNoContentContainer?.visibility = View.GONE})
        } catch (t: Throwable) {
            t.printStackTrace()
        }

    }
}
