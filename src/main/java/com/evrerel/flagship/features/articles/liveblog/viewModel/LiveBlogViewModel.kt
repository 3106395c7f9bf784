/*
 * Holds the state for a live blog article and turns a timer into signals to fetch new data. A cold
 * flow, active only once a polling time has been set, emits the real-time flag at that interval.
 * launchUpdateLiveBlogContentFlow collects it and posts (true, url) to the LiveData when polling
 * is on, updates are allowed and the url is still the opened article. The polling time has to be
 * set before launching, because it is read when collection starts.
 */
package com.evrerel.flagship.features.articles.liveblog.viewModel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LiveBlogViewModel: ViewModel() {

    //set settings
    private var REAL_TIME_POLLING_TIME = -1L

    //module option
    internal var canUpdateLiveBlogData = false
    private var isRealTimePollingEnable = false

    //set options
    private var sectionArticleUrls: List<String> = emptyList()
    private var articleItems: List<Any> = emptyList()

    //render value
    var liveBlogRendered: LiveBlogModel? = null
        private set
    var liveBlogRenderedJson: String = ""
    var currentArticleOpenedUrl: String = ""
    private var currentArticlePosition: Int = -1
    private var updateLiveBlogJob: Job? = null

    //live data
    internal val _canGetArticleDataLD = MutableLiveData<Pair<Boolean, String>>() //<canGet, articleUrl>

    var canGetArticleDataLD: LiveData<Pair<Boolean, String>> = _canGetArticleDataLD

    // private function
    private fun convertLiveBlogModelToJson(liveBlog: LiveBlogModel):String {
        return Gson().toJson(liveBlog)
    }

    private fun resetArticleRelatedInfo () {
        sectionArticleUrls = emptyList()
        articleItems = emptyList()
    }

    // Emits the polling flag every REAL_TIME_POLLING_TIME ms; emits nothing while the polling time is unset
    private val updateLiveBlogFlow: Flow<Boolean> = flow<Boolean> {
        // Each collection re-runs this check, so a new polling time takes effect only on the next
        // launch.
        if (REAL_TIME_POLLING_TIME > -1 ) {
            delay(REAL_TIME_POLLING_TIME)
            while (true) {
                // Emits false as well; the collector filters those ticks out.
                emit(isRealTimePollingEnable)
                delay(REAL_TIME_POLLING_TIME)
            }
        }
    }.flowOn(Dispatchers.IO)

    fun disableLiveBlogUpdate() {
        canUpdateLiveBlogData = false
    }

    fun enableLiveBlogUpdate() {
        canUpdateLiveBlogData = true
    }

    fun launchUpdateLiveBlogContentFlow(articleUrl: String) {
        // Each call replaces the previous collector; it runs until the next call or until viewModelScope is cancelled.
        updateLiveBlogJob?.cancel()
        updateLiveBlogJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                updateLiveBlogFlow.onEach { isCanGet ->
                    if (isCanGet && canUpdateLiveBlogData && articleUrl == this@LiveBlogViewModel.currentArticleOpenedUrl) {
                        // postValue is used because this runs on the IO dispatcher.
                        _canGetArticleDataLD.postValue(Pair(true, articleUrl))
                    }
                }.catch { e ->
                    Log.e("updateLiveBlogFlowError", e.stackTraceToString())
                }.collect()
            } catch (e: Exception) {
                Log.e("updateLiveBlogObserverException", e.stackTraceToString())
            }
        }
    }

    fun setCurrentArticlePosition(position: Int) {
        currentArticlePosition = position
    }

    fun setIsRealTimePollingEnabled(isEnabled: Boolean) {
        isRealTimePollingEnable = isEnabled
    }

    fun setLiveBlogRendered (renderedLiveBlog: LiveBlogModel) {
        liveBlogRendered = renderedLiveBlog
        // The JSON is rebuilt on every set, so it always matches the model.
        liveBlogRenderedJson = convertLiveBlogModelToJson(renderedLiveBlog)
    }

    fun setRealTimePollingTime(timeInSecond: Int) {
        // For example, 30 seconds gives 30000 ms.
        REAL_TIME_POLLING_TIME = (timeInSecond * 1000).toLong()
    }

    fun setSectionArticleUrls (articleUrls: List<String>) {
        // Swapping a non-empty list for a different one also clears articleItems. A first
        // assignment or an equal list leaves them as they are.
        if(sectionArticleUrls.isNotEmpty()) {
            if (sectionArticleUrls != articleUrls) {
                resetArticleRelatedInfo()
                sectionArticleUrls = articleUrls
            }
        } else {
            sectionArticleUrls = articleUrls
        }
    }
}
