/*
 * Decides whether an article counts as read by comparing a stored read date with the article's
 * server timestamp. The read list is a JSON array of ReadIndicatorDataHolder kept in
 * SharedPreferences and decoded with Gson through the shared `type` token.
 */
package com.evrerel.flagship.features.pagebuilder

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrerel.android.commons.config.Constants
import com.lorvalor.android.wapocontent.ReadIndicatorDataHolder
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

const val LAST_UPDATED_DATE_FORMAT_IN_SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

fun getAllReadArticles(prefs: SharedPreferences, url: String, timeStamp: String):
        Boolean {
    var readArticlesList: List<ReadIndicatorDataHolder>? = null
    var isRead = false
    val jsonReadArticles: String? = prefs.getString(Constants.PREF_KEY_ARTICLE_READ_STATUS_SET,
            null)
    if (jsonReadArticles != null) {
        readArticlesList = Gson().fromJson(jsonReadArticles, type)
    }

    if (readArticlesList != null) {
        readArticlesList.forEach {
            // Only the first entry for the url is considered
            if (it.readArticleUrl == url) {
                val articleDateFormat: Date = SimpleDateFormat(LAST_UPDATED_DATE_FORMAT_IN_SERVER).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(timeStamp)
                if (it.date != null) {
                    // The stored date must be strictly later than the timestamp, which is parsed
                    // as UTC, so an equal time gives false. An unparsable timestamp makes parse
                    // throw.
                    isRead = (it.date!! > articleDateFormat)
                }
                return isRead
            }
        }
    }
    // False when nothing is stored or no entry matches the url.
    return isRead
}

val readStatusUpdateLiveData: MutableLiveData<Any>
    get() = readStatusUpdateMutableLiveData
val readStatusUpdateMutableLiveData: MutableLiveData<Any> = MutableLiveData()
/**
 * Keeps the element type, which Gson needs to decode a List.
 */
val type: Type = object : TypeToken<List<ReadIndicatorDataHolder>>() {}.type
