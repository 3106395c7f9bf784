/*
 * Shows paged search results for a query in a nested list, fetching each page through the host
 * activity's search manager and handing it to a SearchAdapter. createFragment sets the query, base
 * URL and search id; onSaveInstanceState stores them and onCreate reads them back when the
 * fragment is recreated. onViewCreated builds the adapter and list, connects the adapter's
 * load-more callback to doSearch and requests the first page. newQuery clears the adapter and
 * restarts at offset zero. Each doSearch cancels the previous subscription before starting a new
 * one, and onDestroyView cancels it as well, so one request is in flight at most.
 */
package com.evrerel.flagship.features.search

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evrerel.flagship.content.search.SearchResult
import com.evrerel.flagship.content.search.SearchResultItem
import com.evrerel.flagship.features.nightmode.NightModeManager
import com.evrerel.view.nested.NestedAdapter
import com.evrerel.view.nested.NestedListView
import com.evrerel.view.nested.OnItemClickListener
import com.lorvalor.android.search.R
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader
import com.lorvalor.android.volley.toolbox.ImageLoaderProvider
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SearchFragment : Fragment() {

    /**
     * Created in onViewCreated, so calling newQuery before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var resultsAdapter: SearchAdapter
    private lateinit var query: String
    private lateinit var baseUrl: String
    /**
     * May be null. It is passed to getUrl when a click is checked, and it is saved and restored
     * along with the query.
     */
    private var searchId: String? = null
    private var searchSubscription: Subscription? = null
    private lateinit var loadingCurtain: View
    private lateinit var nightModeManager: NightModeManager

    fun getQueryString(): CharSequence {
        return query
    }

    /**
     * A null query is ignored. Otherwise the old rows are cleared and the first STEP (40) results
     * are requested from offset 0.
     */
    fun newQuery(queryStr: String?) {
        if (queryStr != null) {
            query = queryStr
            resultsAdapter.clear()
            doSearch(0, STEP)
        }
    }

    private fun doSearch(start: Long, count: Int) {
        // An empty query makes no request and shows the no-results message instead.
        if (TextUtils.isEmpty(query)) {
            resultsAdapter.onError(context?.resources?.getString(R.string.search_no_results_msg))
            return
        }

        // Cancelling the earlier request keeps a late response for an old query or page from
        // reaching the adapter after a newer one.
        if (searchSubscription != null && !searchSubscription!!.isUnsubscribed) {
            searchSubscription!!.unsubscribe()
        }

        val searchManager = (activity as SearchManagerProvider).searchManager
        // take(1) keeps only the first emitted SearchResult and then completes, so onCompleted
        // follows a single onNext.
        val obs = searchManager.doSearch(baseUrl, query, start, count).take(1)

        // map runs before observeOn, so null items are removed on the emitting thread. Only the
        // adapter callbacks below run on the main thread.
        searchSubscription = obs
                .map { item: SearchResult -> // Drop null items so the UI never sees them
                    item.copy(items = item.items?.filterNotNull())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SearchResult>() {

                    override fun onNext(searchResults: SearchResult) {
                        resultsAdapter.updateData(searchResults)
                    }

                    override fun onCompleted() {
                        Log.d(DTAG, "search done: \"$query\"")
                        resultsAdapter.onComplete()
                    }

                    // A failure is logged with the query and shown as the network-error message,
                    // not as empty results.
                    override fun onError(e: Throwable) {
                        Log.e(DTAG, "unable to get search results for query: \"$query\"", e)
                        resultsAdapter.onError(resources.getString(R.string.search_network_error_msg))
                    }
                })

    }

    override fun onAttach(context: Context) {
        // Throws before super.onAttach. The later casts to SearchManagerProvider depend on this
        // check.
        if (context is SearchManagerProvider == false) {
            throw IllegalArgumentException("activity of type " + SearchManagerProvider::class.java.name + " is expected")
        }
        super.onAttach(context)
    }

    /**
     * Rows are redrawn for the new configuration without fetching again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        resultsAdapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The system recreates the fragment as a new instance whose fields are unset, so this
        // bundle is where they come back from. Absent keys leave them as they are.
        if (savedInstanceState != null) {
            val tmpUrl = savedInstanceState.getString(BASE_URL)
            if (tmpUrl != null) {
                baseUrl = tmpUrl
            }
            val tmpQuery = savedInstanceState.getString(QUERY_STRING)
            if (tmpQuery != null) {
                query = tmpQuery
            }
            searchId = savedInstanceState.getString(SEARCH_ID)
        }
        nightModeManager = NightModeManager(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_search, container, false)
    }

    override fun onDestroyView() {
        if (searchSubscription != null && !searchSubscription!!.isUnsubscribed) {
            searchSubscription!!.unsubscribe()
        }
        searchSubscription = null
        super.onDestroyView()
    }

    /**
     * A visible loading curtain is hidden on pause. The curtain is also passed to onItemClicked.
     */
    override fun onPause() {
        super.onPause()
        if (loadingCurtain.visibility == View.VISIBLE) {
            loadingCurtain.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as SearchManagerProvider).searchManager.onSearchResume()
    }

    /**
     * Stores the three values that onCreate restores.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BASE_URL, baseUrl)
        outState.putString(QUERY_STRING, query)
        outState.putString(SEARCH_ID, searchId)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val resultsList = view.findViewById<NestedListView?>(R.id.search_results)
        loadingCurtain = view.findViewById(R.id.loading_curtain)
        val imageLoader: AnimatedImageLoader = (activity as ImageLoaderProvider).imageLoader
        resultsAdapter = SearchAdapter(context, imageLoader)
        if (resultsList != null) {
            resultsList.setItemClickListener(object : OnItemClickListener {
                override fun onItemClick(parent: NestedListView, view: View, position: Int) {
                    val adapter = parent.adapter
                    if (adapter is NestedAdapter) {
                        val item: Any? = adapter.baseAdapter?.getItem(position)
                        val resultItem = item as? SearchResultItem
                        // A click is forwarded only when the row is a SearchResultItem whose URL
                        // for the current searchId is not empty. Any other row shows a toast.
                        if (resultItem != null && !TextUtils.isEmpty(resultItem.getUrl(searchId))) {
                            val searchManager = (activity as SearchManagerProvider).searchManager
                            searchManager.onItemClicked(activity!!, loadingCurtain, resultItem)
                        } else {
                            Toast.makeText(activity, "Something went wrong, please try later!", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
            // The click handler unwraps this NestedAdapter through baseAdapter, so position
            // indexes rows in resultsAdapter.
            resultsList.adapter = NestedAdapter(resultsAdapter)
            val dividerColor = ContextCompat.getColor(activity!!, R.color.search_divider_color)
            resultsList.addItemDecoration(DividerDecoration(dividerColor))

            // Night mode is read once, when the view is created, to choose the background behind
            // the list.
            if (resultsList.parent != null && resources != null) {
                (resultsList.parent as ViewGroup).setBackgroundColor(
                        when {
                            nightModeManager.immediateNightModeStatus -> ContextCompat.getColor(activity!!, R.color.search_background_black)
                            else -> ContextCompat.getColor(activity!!, R.color.search_section_front_background)
                        }
                )
            }

        }
        // Appends the next page without clearing. The count is capped at STEP: a request for 100
        // rows from offset 40 becomes doSearch(40, 40).
        resultsAdapter.setLoadMore { l, i -> doSearch(l, Math.min(i, STEP)) }
        // Runs every time the view is created, including after recreation with the restored query.
        doSearch(0, STEP)
    }

    companion object {

        private const val DTAG = "SearchFragment"

        private const val BASE_URL = "BaseUrl"
        private const val QUERY_STRING = "QueryString"
        private const val SEARCH_ID = "SearchId"
        const val SEARCH = "Search"
        /**
         * Page size for the first request and the cap for load-more requests.
         */
        private const val STEP = 40
        val FRAGMENT_TAG: String = SearchFragment::class.java.name + ".fragmentTag"

        @JvmStatic
        fun createFragment(url: String, query: String, searchId: String?): SearchFragment {
            val fragment = SearchFragment()

            fragment.baseUrl = url
            fragment.query = query
            fragment.searchId = searchId

            return fragment
        }
    }

}
