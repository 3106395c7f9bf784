package com.evrerel.flagship.features.pagebuilder.scoreboards.misc

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.evrerel.flagship.features.sections.model.Stats
import com.evrerel.flagship.features.sections.model.StatsDeserializer
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The scoreboard API client: one Retrofit network per base URL, on an HTTP client with a disk cache (so an unchanged
 * game comes back as a 304 and is read from the cache), parsing box-score stats with StatsDeserializer, answering on
 * the main thread.
 */
object SportsRetrofit {
    private const val CACHE_SIZE = 2L * 1024 * 1024
    private val networks = HashMap<String, SportsService.Network>()
    private var client: OkHttpClient? = null

    @Synchronized
    fun getNetwork(context: Context, baseUrl: String): SportsService.Network {
        val url = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return networks.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .client(client(context))
                // answers on the main thread, as Retrofit does on Android (it doesn't take this host for Android)
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create(
                    GsonBuilder().registerTypeAdapter(Stats::class.java, StatsDeserializer()).create()))
                .build()
                .create(SportsService.Network::class.java)
        }
    }

    private fun client(context: Context): OkHttpClient = client ?: OkHttpClient.Builder()
        .cache(Cache(File(context.cacheDir, "scoreboards"), CACHE_SIZE))
        .build()
        .also { client = it }
}
