package com.evrerel.flagship.features.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evrerel.flagship.features.sections.model.SectionTrendingNews
import com.evrerel.flagship.features.sections.model.TrendingItem
import com.evrerel.flagship.features.sections.model.TrendingItems

/**
 * The trending bar's stories. Each section front saves its page's trending stories under its title; the tabs
 * give the title of each position. A section without stories of its own shows the games (when the config
 * enables them).
 */
class TrendingNewsViewModel : ViewModel() {

    private val trendingNewsLiveData = MutableLiveData<TrendingItems?>()

    fun getTrendingNewsLiveData(): LiveData<TrendingItems?> = trendingNewsLiveData

    fun getInitTrendingBarLD(): LiveData<Boolean> = initTrendingBarLD

    fun setTrendingNews(trendingItems: TrendingItems?) {
        trendingNewsLiveData.value = trendingItems
    }

    /** Keeps the games of the config as the trending bar of sections without stories of their own. */
    fun initTrendingBar(gamesTrending: GamesTrendingModel?, gamesUrl: String?, games: List<GameModel>?) {
        gamesTrendingItems = if (gamesTrending != null && gamesTrending.isEnabled && !games.isNullOrEmpty()) {
            TrendingItems(gamesTrending.title, games.map { TrendingItem(it.gameTitle, it.gameUrl ?: gamesUrl) })
        } else {
            null
        }
        initTrendingBarLD.value = true
    }

    companion object {
        private val initTrendingBarLD = MutableLiveData<Boolean>()
        private val sectionTrendingNews = LinkedHashMap<String, TrendingItems?>()
        private var sectionTabs: List<String> = emptyList()
        private var gamesTrendingItems: TrendingItems? = null

        @JvmStatic
        @Synchronized
        fun saveSectionTrendingNews(news: SectionTrendingNews) {
            val path = news.sectionPath ?: return
            sectionTrendingNews[path] = news.trendingItems
            // a tab's front that loads after its tab was picked (the first start) sets up the bar again
            if (path in sectionTabs) initTrendingBarLD.postValue(true)
        }

        @JvmStatic
        @Synchronized
        fun saveSectionTabs(tabs: List<*>) {
            sectionTabs = tabs.map { it.toString() }
        }

        /** The trending stories of the tab at the position, else the games, else null. */
        @JvmStatic
        @Synchronized
        fun getTrendingNewsBySectionPosition(position: Int): TrendingItems? {
            val title = sectionTabs.getOrNull(position)
            val items = if (title == null) null else sectionTrendingNews[title]
            return if (items != null && !items.items.isNullOrEmpty()) items else gamesTrendingItems
        }
    }
}
