/*
 * Fetches one sports game from the scoreboard API with Retrofit and reports the outcome to a
 * NetworkListener. The context must also be a ScoreboardActivity, whose base URL is used at
 * construction to obtain the Network interface. fetchGame cancels any in-flight call before
 * enqueuing a new one, and the service itself is the callback for every call. Failures of
 * cancelled calls are logged and dropped, and HTTP errors reach the listener as a null result
 * instead of a failure.
 */
package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

import android.content.Context
import android.util.Log
import com.mivavik.logger.Logger
import com.evrerel.flagship.features.sections.model.ScoreboardFeatureItem
import com.evrerel.flagship.features.sections.model.SportsGame
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

class SportsService(val context: Context, val listener: NetworkListener) : Callback<SportsGame> {

    private var network: Network? = null
    private var sportsCall: Call<SportsGame>? = null

    init {
        // Construction throws IllegalArgumentException unless the context implements
        // ScoreboardActivity.
        if (context !is ScoreboardActivity) {
            throw IllegalArgumentException("activity of type ${ScoreboardActivity::class.java.name} is expected")
        }
        network = SportsRetrofit.getNetwork(context, context.getScoreboardBaseUrl())
    }

    fun cancel() {
        sportsCall?.cancel()
    }

    fun fetchGame(eventType: String?, eventId: Int?) {
        // Cancelling the previous call first means that, when it reaches onFailure as cancelled,
        // it is only logged.
        sportsCall?.cancel()
        sportsCall = network?.fetchGame(eventType, eventId)
        sportsCall?.enqueue(this)
    }

    override fun onFailure(call: Call<SportsGame>?, t: Throwable?) {
        if (call?.isCanceled == false) {
            Log.d(TAG, "A network error occurred.", t)
            listener.onFailure(t)
        } else {
            Log.d(TAG, "Network call was cancelled.", t)
        }
    }

    override fun onResponse(call: Call<SportsGame>?, response: Response<SportsGame>?) {
        // An HTTP error status is reported as onResponse with a null game and isCached false, not
        // through onFailure.
        if (response != null && !response.isSuccessful) {
            // The message uses path segments 1 and 2, e.g. /v1/nfl/42 gives (nfl-42); getOrNull
            // prints null for a missing segment.
            val urlSegments: List<String>? = call?.request()?.url()?.pathSegments()
            val msg = String.format(Locale.US, "Scoreboard API error (%s-%s), response code %d",
                    urlSegments?.getOrNull(1), urlSegments?.getOrNull(2), response.code())
            Log.d(TAG, msg)
            Logger.d(msg)
            listener.onResponse(null, false)
        } else {
            val result = response?.body()
            val cachedResponse = response?.raw()?.networkResponse()
            // a 304 from the network or no network response at all means the body came from the cache
            val isCached = response?.raw()?.networkResponse()?.code() == 304 || cachedResponse == null
            listener.onResponse(result, isCached)
        }
    }


    interface NetworkListener {
        fun onFailure(t: Throwable?)
        fun onResponse(result: SportsGame?, isCached: Boolean)
    }

    interface Network {
        @GET("{event_type}/{event_id}")
        fun fetchGame(@Path("event_type") eventType: String?, @Path("event_id") eventId: Int?): Call<SportsGame>
    }


    interface ViewListener {
        fun onViewReady()
        fun onResponseReceived(item: ScoreboardFeatureItem, sportsGame: SportsGame)
    }


    companion object {
        private val TAG = SportsService::class.java.simpleName
    }
}
