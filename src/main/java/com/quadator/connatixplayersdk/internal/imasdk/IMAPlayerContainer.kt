/*
 * Hosts a custom IMA VideoAdPlayer: a full-size IMAAdVideoView plays the ad media, with a
 * FrameLayout overlay on top for the IMA ad UI. The IMA SDK drives it through loadAd, playAd,
 * pauseAd and stopAd. Video view events come back through the delegate methods and become callback
 * events for the ad at the head of adMediaInfos. Whether an ad is displayed is stored on the
 * weakly held container delegate, and every event path checks it. While an ad plays, a Timer
 * reports progress to all callbacks every 250 ms until the ad is paused, stopped or the container
 * cleared.
 */
package com.quadator.connatixplayersdk.internal.imasdk

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer.VideoAdPlayerCallback
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

internal class IMAPlayerContainer : RelativeLayout, IMAAdVideoViewDelegate {

    var adUIContainer: ViewGroup? = null
        private set

    var videoAdPlayer: VideoAdPlayer? = null
        private set

    var delegate = WeakReference<IMAPlayerContainerDelegate>(null)

    /**
     * Copy-on-write lists allow iteration from the Timer's thread while other calls add or remove
     * entries.
     */
    private val adCallbacks: MutableList<VideoAdPlayerCallback> = CopyOnWriteArrayList()
    /**
     * Ads in load order; the head is the current ad and is the one every event reports.
     */
    private var adMediaInfos: MutableList<AdMediaInfo> = CopyOnWriteArrayList()
    /**
     * Playback position in milliseconds from savePosition, reused by restorePosition.
     */
    private var savedAdPosition = 0
    private var videoPlayer: IMAAdVideoView? = null
    private var timer: Timer? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        setBackgroundColor(Color.BLACK)
        savedAdPosition = 0
        val videoViewParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        videoViewParams.addRule(CENTER_HORIZONTAL, TRUE)
        videoViewParams.addRule(CENTER_VERTICAL, TRUE)
        videoPlayer = IMAAdVideoView(context)
        videoPlayer!!.delegate = WeakReference(this)
        videoPlayer!!.layoutParams = videoViewParams
        addView(videoPlayer)

        // Create the ad UI container.
        val adUiContainerParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // Added after the video view, so it stacks above it and the ad UI is drawn over the video.
        adUIContainer = FrameLayout(context)
        adUIContainer!!.layoutParams = adUiContainerParams
        addView(adUIContainer)

        // Create a custom VideoAdPlayer.
        videoAdPlayer = object : VideoAdPlayer {
            override fun addCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
                adCallbacks.add(videoAdPlayerCallback)
            }

            override fun getAdProgress(): VideoProgressUpdate {
                val duration = videoPlayer?.duration ?: 0
                val position = videoPlayer?.currentPosition ?: 0
                // Progress is reported only for a displayed ad with a known duration: position
                // 1500 and duration 30000 give an update of 1500 of 30000 ms, otherwise
                // VIDEO_TIME_NOT_READY.
                return if (isAdDisplayed && duration > 0) VideoProgressUpdate(
                    position.toLong(),
                    duration.toLong()
                ) else VideoProgressUpdate.VIDEO_TIME_NOT_READY
            }

            override fun getVolume(): Int {
                return videoPlayer?.volume?: 0
            }

            // When an ad is already queued, the new one is only appended; only an empty list sends
            // the URL to the player.
            override fun loadAd(info: AdMediaInfo, api: AdPodInfo) {
                // no support for pre-loading yet
                if (adMediaInfos.isNotEmpty()) {
                    adMediaInfos.add(info)
                    return
                }
                adMediaInfos.add(info)
                // Cleared so the next playAd starts this ad rather than resuming it.
                isAdDisplayed = false
                videoPlayer?.setVideoPath(info.url)
            }

            override fun pauseAd(info: AdMediaInfo) {
                stopTracking()
                videoPlayer?.pause()
            }

            override fun playAd(info: AdMediaInfo) {
                startTracking()
                // A displayed ad was paused, so it resumes; otherwise this is its first play, and
                // it is marked displayed before start so the start event passes the isAdDisplayed
                // check.
                if (isAdDisplayed) {
                    videoPlayer?.resume()
                } else {
                    isAdDisplayed = true
                    videoPlayer?.start()
                }
            }

            override fun release() {
                // Nothing to do.
            }

            override fun removeCallback(videoAdPlayerCallback: VideoAdPlayerCallback) {
                adCallbacks.remove(videoAdPlayerCallback)
            }

            override fun stopAd(info: AdMediaInfo) {
                stopTracking()
                // Removing the stopped ad moves the next queued one to the head for later events.
                adMediaInfos.remove(info)
                videoPlayer?.stopPlayback()
            }
        }
    }

    /**
     * Backed by the delegate: with no delegate it reads false and writes are lost.
     */
    private var isAdDisplayed: Boolean
        get(): Boolean {
            return delegate.get()?.imaPlayerContainerIsAdDisplayed ?: false
        }
        set(value) {
            delegate.get()?.imaPlayerContainerIsAdDisplayed = value
        }

    private fun startTracking() {
        // Guards against a second Timer; stopTracking nulls the field so a later call can create a
        // fresh one, as a cancelled Timer can't schedule again.
        if (timer != null) return

        timer = Timer()
        val updateTimerTask: TimerTask = object : TimerTask() {
            override fun run() {
                for (callback in adCallbacks) {
                    val player = videoAdPlayer
                    val progress = player?.adProgress
                    if (progress == null) continue
                    try {
                        // first() throws on an empty list; the catch logs it so the remaining
                        // callbacks still get progress.
                        callback.onAdProgress(adMediaInfos.first(), progress)
                    } catch (e: Exception) {
                        Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                    }
                }
            }
        }

        timer?.schedule(
            updateTimerTask,
            250,
            250
        )
    }

    private fun stopTracking() {
        timer?.cancel()
        timer = null
    }

    // Clears all the references in the container.
    fun clearResources() {
        // Afterwards the container hands out no ad player and the timer is cancelled; release here
        // does nothing.
        adCallbacks.clear()
        adMediaInfos.clear()
        videoAdPlayer?.release()
        removeAllViews()
        adUIContainer = null
        videoAdPlayer = null
        videoPlayer = null
        stopTracking()
    }

    override fun imaAdVideoViewOnComplete() {
        if (isAdDisplayed) {
            for (callback in adCallbacks) {
                try {
                    callback.onEnded(adMediaInfos.first())
                } catch (e: Exception) {
                    Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                }
            }
        } else {
            // With no ad displayed, completion is reported as content complete instead of an ad
            // end.
            for (callback in adCallbacks) {
                callback.onContentComplete()
            }
        }
    }

    override fun imaAdVideoViewOnError() {
        if (isAdDisplayed) {
            for (callback in adCallbacks) {
                try {
                    callback.onError(adMediaInfos.first())
                } catch (e: Exception) {
                    Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                }
            }
        }
    }

    override fun imaAdVideoViewOnPause() {
        if (isAdDisplayed) {
            for (callback in adCallbacks) {
                try {
                    callback.onPause(adMediaInfos.first())
                } catch (e: Exception) {
                    Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                }
            }
        }
    }

    override fun imaAdVideoViewOnResume() {
        if (isAdDisplayed) {
            for (callback in adCallbacks) {
                try {
                    callback.onResume(adMediaInfos.first())
                } catch (e: Exception) {
                    Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                }
            }
        }
    }

    override fun imaAdVideoViewOnStart() {
        if (isAdDisplayed) {
            for (callback in adCallbacks) {
                try {
                    callback.onPlay(adMediaInfos.first())
                } catch (e: Exception) {
                    Logger.log(LogLevel.ERROR, "IMAPlayerContainer", "IMA with no AdMediaInfo: ${e.message}")
                }
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        init()
    }

    fun restorePosition() {
        // Seeks back to the position from the last savePosition, or 0 if none was saved.
        if (isAdDisplayed) {
            videoPlayer?.seekTo(savedAdPosition)
        }
    }

    fun savePosition() {
        if (isAdDisplayed) {
            // Current position in milliseconds, 0 once the video view is cleared.
            savedAdPosition = videoPlayer?.currentPosition?: 0
        }
    }

    fun setVolume(volume: Float) {
        // Deferred by the video view until its source is prepared.
        videoPlayer?.setVolume(volume)
    }
}
