package com.evrerel.flagship.features.articles.mypost

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.evrerel.android.commons.config.Constants
import com.evrerel.flagship.features.pagebuilder.type
import com.google.gson.Gson
import com.lorvalor.android.wapocontent.ReadIndicatorDataHolder
import java.util.Date

/** How many read articles are kept: the oldest reads go first. */
private const val MAX_READ_ARTICLES = 500

/**
 * Marks the article read now (its date: the version read, or none), in the read list that the fronts grey
 * headlines by, and tells the fronts.
 */
fun SharedPreferences.writeReadArticle(url: String, date: Date?, readStatusUpdate: MutableLiveData<Any>) {
    val json = getString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET, null)
    val list: MutableList<ReadIndicatorDataHolder> =
        (if (json == null) null else Gson().fromJson<List<ReadIndicatorDataHolder>>(json, type))?.toMutableList()
            ?: mutableListOf()
    list.removeAll { it.readArticleUrl == url }
    list.add(ReadIndicatorDataHolder(url, date ?: Date(), System.currentTimeMillis()))
    while (list.size > MAX_READ_ARTICLES) {
        list.removeAt(0)
    }
    edit().putString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET, Gson().toJson(list)).apply()
    readStatusUpdate.postValue(url)
}
