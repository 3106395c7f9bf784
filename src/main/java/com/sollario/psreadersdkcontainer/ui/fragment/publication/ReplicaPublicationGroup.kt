/*
 * Fetches the latest edition of every publication listed in the publication model with a POST
 * request, turns the JSON reply into a publication group and hands that group to the newsstand.
 * When the newsstand manager is ready, swipe-to-refresh is wired to the download and a first
 * download is posted to the root view. Each download builds its URL with a cache buster that is
 * kept in private shared preferences. A successful reply flows through convertToPublicationGroup
 * into updateContents, while a failure passes nulls to updateContents. Exceptions are caught and
 * printed or reported instead of being thrown.
 */
package com.sollario.psreadersdkcontainer.ui.fragment.publication

import android.content.Context

import com.google.gson.Gson
import com.sollario.psreadersdkcontainer.R
import com.sollario.psreadersdkcontainer.model.LatestEditionsModel
import com.sollario.reader_sdk.component.content.ContentOptions
import com.sollario.reader_sdk.component.content.IContentManager
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.Feed
import com.sollario.reader_sdk.component.`object`.content.ReaderEdition
import com.sollario.readerui.component.NewsstandManager
import com.sollario.readerui.component.model.PublicationGroup
import com.sollario.readerui.fragment.SinglePublicationFragment
import com.sollario.readerui.fragment.TodaysPaperFragment
import com.sollario.readerui.fragment.UIBaseFragment
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.utilities.NetworkUtils

import org.json.JSONArray
import org.json.JSONObject

class ReplicaPublicationGroup: SinglePublicationFragment() {

    companion object{
        /**
         * Preference key and file that hold the last cache buster sent, which is reused when the
         * device is offline.
         */
        const val LAST_CHECKED_TIMESTAMP = "lastCheckedTimestamp"
        const val LAST_CHECKED_FILE = "lastCheckedFilePrefs"
    }

    override fun createPublicationFragment(): UIBaseFragment<ReaderEdition, PublicationGroup> {
        return GroupPublicationFragment()
    }

    /**
     * The first publication becomes the main edition, and every publication, the first included,
     * also gets its own edition in mArchive. An empty publications list makes get(0) throw, which
     * the catch prints, so nothing is updated.
     */
    protected fun convertToPublicationGroup(response:JSONObject?){
        try {
            val latestEditionsModel: LatestEditionsModel = Gson().fromJson(response.toString(), LatestEditionsModel::class.java)
            val publicationGroup = PublicationGroup()

            //HashMap helps manage to editions
            val editionHashMap = HashMap<String, ReaderEdition>()
            var readerEdition = ReaderEdition()
            readerEdition.publicationId = latestEditionsModel.publications?.get(0)?.guid
            // Only editionGuid falls back to an empty string. The other fields stay null when the
            // reply leaves them out.
            readerEdition.editionGuid = latestEditionsModel.publications?.get(0)?.latestEdition?.guid ?: ""
            readerEdition.publicationName = latestEditionsModel.publications?.get(0)?.name
            readerEdition.name = latestEditionsModel.publications?.get(0)?.latestEdition?.name
            readerEdition.date = latestEditionsModel.publications?.get(0)?.latestEdition?.date
            readerEdition.lastModifiedString = latestEditionsModel.publications?.get(0)?.latestEdition?.timeStamp

            // The main edition is keyed by id, but the archive editions below are keyed by
            // publicationId.
            editionHashMap.put(readerEdition.id, readerEdition)
            publicationGroup.mMainPublication = readerEdition

            publicationGroup.mArchive = ArrayList()
            // A repeated publicationId replaces the earlier map entry, but both editions stay in
            // mArchive.
            latestEditionsModel?.publications?.forEach { loopingEdition ->
                readerEdition = ReaderEdition()
                readerEdition.publicationId = loopingEdition?.guid
                readerEdition.editionGuid = loopingEdition?.latestEdition?.guid ?: ""
                readerEdition.publicationName = loopingEdition?.name
                readerEdition.name = loopingEdition?.latestEdition?.name
                readerEdition.date = loopingEdition?.latestEdition?.date
                readerEdition.lastModifiedString = loopingEdition?.latestEdition?.timeStamp

                editionHashMap.put(readerEdition.publicationId, readerEdition)
                publicationGroup.mArchive?.add(readerEdition)
            }

            // The group is stored on the manager because newsstandFragmentCommitted reads it from
            // there.
            mNewsstandManager?.mPublicationGroup = publicationGroup
            updateContents(publicationGroup, editionHashMap)
        }catch (er:Throwable){
            er.printStackTrace()
        }
    }

    protected fun downloadListOfEditions(){
        try {
            showRefreshing(true)
            var url: String? = null
            val applicationContext = SdkManagerInstance.instance?.readerManager?.applicationContext
            val cacheBuster: String
            // When offline, the stored value is used, or an empty string if none was ever saved.
            // The current time is used only when there is no context.
            if(NetworkUtils.isConnected(applicationContext)){
                cacheBuster = System.currentTimeMillis().toString()
            }else{
                //Offline: reuse the last stored cache buster
                cacheBuster = applicationContext?.getSharedPreferences(LAST_CHECKED_FILE, Context.MODE_PRIVATE)?.getString(LAST_CHECKED_TIMESTAMP, "") ?: System.currentTimeMillis().toString()
            }
            // The publication placeholder is emptied because the publications are chosen by the
            // POST body instead.
            url = SdkManagerInstance.instance?.readerManager?.applicationContext?.resources?.getString(R.string.ps_urls_latest_editions)
?.replace("{{{PBID}}}", "")
?.replace("{{{CACHE_BUSTER}}}", cacheBuster)
            // The body is a JSON array of pubGuid values, such as ["a","b"]. It stays [] when the
            // model has no items.
            val publicationArray = JSONArray()
            mPublicationModel?.items?.forEach { model ->
                publicationArray.put(model.pubGuid)
            }
            val options = ContentOptions().apply {
                httpRequestMethod = 1
                postBody = publicationArray.toString()
            }
            SdkManagerInstance.instance?.readerManager?.contentManager?.getFeed(url, options, object:
                IContentManager.IContentListener<Feed> {
                override fun deliverContent(content: Feed?) {
                    try{
                        showRefreshing(false)
                        // The cache buster is saved on every delivery, even an empty one. commit
                        // writes it synchronously before parsing starts.
                        if(applicationContext != null){
                            applicationContext?.getSharedPreferences(LAST_CHECKED_FILE, Context
                                .MODE_PRIVATE)
                                ?.edit()?.putString(LAST_CHECKED_TIMESTAMP, cacheBuster)?.commit()
                        }
                        if (content != null) {
                            // A null or empty body leaves the current group in place, with only
                            // the spinner turned off.
                            if (content.getContent() != null && content.getContent().length > 0) {
                                val contentJson = JSONObject(content.getContent())
                                convertToPublicationGroup(contentJson)
                            }
                        }
                    }catch (e:Throwable){
                        e.printStackTrace()
                    }
                }

                override fun failed(exception: ContentException?) {
                    showRefreshing(false)
                    // Passing nulls tells the base class that there are no contents to show.
                    updateContents(null, null)
                }
            })
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    override fun getPublicationGroupId() = null

    override fun getSinglePublicationId() = null

    /**
     * Reloads the newsstand from the group stored by convertToPublicationGroup. Errors are
     * reported through NewsstandManager instead of being printed.
     */
    override fun newsstandFragmentCommitted() {
        try {
            mNewsstand?.loadPublicationGroups(mNewsstandManager?.mPublicationGroup)
        } catch (e: Throwable) {
            NewsstandManager.reportError(ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG, e))
        }
    }

    /**
     * The refresh callback is set only when the newsstand is a GroupPublicationFragment. The first
     * download is posted so that it runs from the root view's message queue, after this call
     * returns.
     */
    override fun newsstandManagerReady() {
        super.newsstandManagerReady()
        try {
            (mNewsstand as? GroupPublicationFragment)?.swipeRefreshCalled = {
                downloadListOfEditions()
            }
            mRootView.post({
                downloadListOfEditions()
            })
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    /**
     * The change is posted to the swipe layout, so callers in network callbacks do not touch the
     * view directly. Errors inside the posted block are reported, and errors from posting itself
     * are printed.
     */
    protected fun showRefreshing(show:Boolean){
        try {
            mNewsstand?.mSwipeRefreshLayout?.post({
                try {
                    mNewsstand?.mSwipeRefreshLayout?.isRefreshing = show
                } catch (e: Throwable) {
                    val contentException = ContentException(ContentException.Reason.EXCEPTION, TodaysPaperFragment.TAG)
                    contentException.setInternalException(e)
                    NewsstandManager.reportError(contentException)
                }
            })
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }
}
