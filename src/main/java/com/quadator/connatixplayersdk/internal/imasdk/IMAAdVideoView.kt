/*
 * A VideoView that plays ad media and reports completion, error, start, pause and resume to a
 * weakly held delegate, using listeners fixed at construction that outside callers can't replace.
 * Each prepared source starts muted and transparent. The view becomes visible on the first
 * rendered frame. Volume requests made before preparation are held and applied once the player is
 * ready.
 */
package com.quadator.connatixplayersdk.internal.imasdk

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import java.lang.ref.WeakReference

internal class IMAAdVideoView : VideoView {

    /**
     * Held weakly, so the view does not keep its delegate alive; events are dropped once the
     * delegate is gone.
     */
    var delegate = WeakReference<IMAAdVideoViewDelegate>(null)
    private var setVolumeCallback: ((Float) -> Unit)? = null
    private var pendingVolume: Float? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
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
        alpha = 0.0f
        super.setOnCompletionListener { mp ->
            mp.reset()
            // Resets the player and reattaches the surface holder before telling the delegate the
            // ad completed.
            mp.setDisplay(holder)
            delegate.get()?.imaAdVideoViewOnComplete()
        }
        super.setOnErrorListener { _, what, extra ->
            if (what != -38 || extra != 0) {
                delegate.get()?.imaAdVideoViewOnError()
            }
            true
        }
        // Ads start muted; setVolume calls made before this point are applied once prepared.
        super.setOnPreparedListener { mp ->
            mp.setVolume(0.0f, 0.0f)
            // Reveal the view once the first frame is rendered.
            mp.setOnInfoListener { _, what, _ ->
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    alpha = 1.0f
                }
                false
            }

            setVolumeCallback = { mp.setVolume(it, it) }
            pendingVolume?.let { mp.setVolume(it, it) }
            pendingVolume = null
        }
    }

    override fun setOnCompletionListener(l: MediaPlayer.OnCompletionListener?) {
        // The listeners installed in init go through super; replacing them would cut off the
        // delegate, so this always throws.
        throw UnsupportedOperationException()
    }

    override fun setOnErrorListener(l: MediaPlayer.OnErrorListener?) {
        throw UnsupportedOperationException()
    }

    override fun pause() {
        super.pause()
        delegate.get()?.imaAdVideoViewOnPause()
    }

    override fun start() {
        super.start()
        delegate.get()?.imaAdVideoViewOnStart()
    }

    override fun resume() {
        // Continues playback with start rather than VideoView.resume, but reports it to the
        // delegate as a resume.
        super.start()
        delegate.get()?.imaAdVideoViewOnResume()
    }

    override fun stopPlayback() {
        // Dropping the callback makes later setVolume calls wait for the next prepared source.
        setVolumeCallback = null
        super.stopPlayback()
    }

    override fun setVideoURI(uri: Uri?, headers: MutableMap<String, String>?) {
        setVolumeCallback = null
        super.setVideoURI(uri, headers)
    }

    val volume: Int
        get() {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            // Music-stream volume as a percentage, 0 without an audio service or maximum: stream 7
            // of max 15 gives 7/15*100 = 46.67, truncated to 46.
            return if (audioManager == null) 0
            else {
                val streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toDouble()
                val maximumStreamVolume =
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toDouble()

                if (maximumStreamVolume <= 0) {
                    0
                } else {
                    (streamVolume / maximumStreamVolume * 100).toInt()
                }
            }
        }

    fun setVolume(volume: Float) {
        if (setVolumeCallback != null) {
            setVolumeCallback?.invoke(volume)
        } else {
            // Held until the player is prepared, then applied after the initial mute.
            pendingVolume = volume
        }
    }
}
