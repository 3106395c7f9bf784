/*
 * Plays one Brightcove video for a TemplateVideo content item inside the reader's fragment
 * lifecycle and reports playback to the reader's action manager. setupViews finds the player,
 * caption and thumbnail views, builds an OfflineCatalog bound to the player's event emitter, and
 * attaches one shared event listener. setupComponents then fills the caption and thumbnail URL
 * and, when connected, asks that catalog for the video by ID and passes the result to loadVideo;
 * offline it shows the still image and an alert instead. The listener turns player events into
 * control-timeout changes, autoplay and tracking actions. onDestroyView undoes the wiring and
 * nulls the shared fields.
 */
package com.sollario.timessdk.ui.fragment.reader.popover

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.brightcove.player.edge.OfflineCatalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.brightcove.player.network.DownloadStatus
import com.brightcove.player.offline.MediaDownloadable.DownloadEventListener
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sollario.reader_sdk.ReaderManager
import com.sollario.reader_sdk.ReaderManagerInstance
import com.sollario.reader_sdk.component.action.Action
import com.sollario.reader_sdk.component.action.Action.ActionName
import com.sollario.reader_sdk.component.action.Action.ActionParam
import com.sollario.reader_sdk.component.`object`.content.ContentException
import com.sollario.reader_sdk.component.`object`.content.template.TemplateVideo
import com.sollario.reader_sdk.fragment.BaseContentFragment
import com.sollario.timessdk.R
import com.sollario.timessdk.SdkManagerInstance
import com.sollario.timessdk.ui.widget.PSBrightcoveVideoView
import com.sollario.utilities.NetworkUtils
import java.io.Serializable

open class FragmentBrightcovePlayer : BaseContentFragment<TemplateVideo>(), ITrackableFragment {

    /**
     * Hidden when the device is online; offline it receives the still image instead of the player.
     */
    protected open var mBrightCoveThumbnail: ImageView? = null

    /**
     * Written only by enableControlsTimeout; showHideControls reads it to choose between a delayed
     * hide and an immediate hide.
     */
    open var mControlsTimeoutEnabled: Boolean = true
    /**
     * Read from the "arg_autoplay" argument; checked when VIDEO_SIZE_KNOWN arrives.
     */
    protected open var mAutoplay = false
    protected open var mBrightcoveVideoView: PSBrightcoveVideoView? = null
    /**
     * Kept so onDestroyView can call off() on the emitter that the catalog was built with.
     */
    protected open var mEventEmitter: EventEmitter? = null
    /**
     * Read from the "arg_edition_id" argument and passed to both the low-res check and checkAsset.
     */
    protected open var mEditionGuid: String? = null

    /**
     * Resolved in setupComponents; loadVideo stores it on the video as "stillImageUri", and the
     * offline branch loads it into the thumbnail.
     */
    protected open var mVideoThumbnailUrl: String? = null
    /**
     * Set true by DID_SET_VIDEO and VIDEO_SIZE_KNOWN respectively; onDestroyView does not reset
     * either flag.
     */
    protected open var mVideoReady = false
    protected open var mVideoSizeKnown = false
    protected open var mCaption: AppCompatTextView? = null
    /**
     * True after DID_PAUSE and false after DID_PLAY or onDestroyView; setupViews skips all wiring
     * while it is true.
     */
    protected open var wasPaused = false
    /**
     * Listener and catalog are created together in setupViews; onDestroyView removes the listener
     * from the catalog before nulling both.
     */
    protected open var mDownloadEventListener: DownloadEventListener? = null
    protected open var mCatalog: OfflineCatalog? = null
    /**
     * Sends a CUSTOM_ACTION named by eventName with the content, duration and current position;
     * duration and position are null when the view is gone. Any failure is reported instead of
     * thrown, so tracking never interrupts playback handling.
     */
    private fun trackVideo(eventName: String) {
        try {
            val mediaLoadedAction = Action(ActionName.CUSTOM_ACTION, this.javaClass.simpleName)
            mediaLoadedAction.addParam(ActionParam.CUSTOM_ACTION_NAME, eventName)
            mediaLoadedAction.addParam(ActionParam.CONTENT, mContent)
            mediaLoadedAction.addParam(ActionParam.DURATION, mBrightcoveVideoView?.getDuration())
            mediaLoadedAction.addParam(
                ActionParam.MEDIA_PROGRESS,
                mBrightcoveVideoView?.getCurrentPosition()
            )

            // If the SDK instance, reader manager or action manager is null, the action is dropped
            // without any report.
            SdkManagerInstance.getInstance()?.readerManager?.actionManager?.notify(
                mediaLoadedAction
            )
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Built fresh on each call; onPageViewed sends it with the fixed screen name.
     */
    override fun createPageViewedAction(): Action {
        val pageViewedAction = Action(ActionName.PAGE_VIEWED, this.javaClass.simpleName)
        pageViewedAction.addParam(ActionParam.CONTENT, mContent)
        pageViewedAction.addParam(ActionParam.EVENT_NAME, "screen.Video.VideoView")
        return pageViewedAction
    }


    override fun decrypt(): Boolean {
        return false
    }

    /**
     * Runs on each post-resume whatever isInitialized is, so every resume sends one page-view
     * action.
     */
    override fun doOnPostResume(isInitialized: Boolean) {
        super.doOnPostResume(isInitialized)
        onPageViewed()
    }

    /**
     * Stores the flag first, so it changes even when there is no media controller. enable=true
     * gives a 3000 ms show/hide timeout and false gives 0.
     */
    open fun enableControlsTimeout(enable: Boolean) {
        try {
            mControlsTimeoutEnabled = enable
            mBrightcoveVideoView?.getBrightcoveMediaController()?.setShowHideTimeout(if (enable) 3000 else 0)
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }


    override fun getLayout(): Int {
        return R.layout.fragment_brightcove
    }

    /**
     * Does nothing when the view or the video is null. The add is posted to the view's message
     * queue, while trackVideo runs at once, so "video.loaded" can be sent before the video is
     * actually added.
     */
    protected open fun loadVideo(video: Video?) {
        try {
            if (mBrightcoveVideoView != null && video != null) {
                // Writes into the video's own property map before the player receives it.
                video.getProperties().put("stillImageUri", mVideoThumbnailUrl)
                mBrightcoveVideoView?.post(Runnable { mBrightcoveVideoView?.add(video) })
                trackVideo("video.loaded")
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Stops events and playback and detaches the player's listeners before super runs; the fields
     * are nulled only afterwards.
     */
    override fun onDestroyView() {
        mEventEmitter?.off()
        mBrightcoveVideoView?.stopPlayback()
        mBrightcoveVideoView?.clear()
        mBrightcoveVideoView?.removeListeners()
        mBrightcoveVideoView?.removeAllViews()
        mBrightcoveVideoView?.getBrightcoveMediaController()?.removeListeners()
        if (mDownloadEventListener != null && mCatalog != null) {
            // Removal needs the same listener instance that setupViews added.
            mCatalog?.removeDownloadEventListener(mDownloadEventListener)
        }
        super.onDestroyView()
        mCaption = null
        mBrightcoveVideoView = null
        mEventEmitter = null
        mDownloadEventListener = null
        mCatalog = null
        // Reset so the next setupViews, which checks wasPaused, wires the player again.
        wasPaused = false
        Log.d(
            this.javaClass.simpleName,
            "onDestroyView: "
        )
    }


    /**
     * Sends the page-view action, then writes a Crashlytics breadcrumb only when a FirebaseApp
     * exists, since FirebaseCrashlytics.getInstance needs an initialized default app.
     */
    override fun onPageViewed() {
        try {
            ReaderManagerInstance.getInstance().actionManager.notify(createPageViewedAction())
            val apps = FirebaseApp.getApps(ReaderManagerInstance.getInstance().applicationContext)
            if (!apps.isEmpty()) {
                FirebaseCrashlytics.getInstance()
                    .log(this.javaClass.simpleName + ".onPageViewed: " + mContent.id)
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }


    /**
     * Pauses before the base onPause so the video stops while the view is still attached.
     */
    override fun onPause() {
        mBrightcoveVideoView?.pause()
        super.onPause()
    }

    /**
     * Pauses only a view that is actually playing; a missing view is ignored.
     */
    override fun pageNotVisible() {
        try {
            if (mBrightcoveVideoView != null && mBrightcoveVideoView?.isPlaying() == true) {
                mBrightcoveVideoView?.pause()
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }


    override fun setupArguments(args: Bundle?) {
        super.setupArguments(args)
        try {
            // A null bundle or a missing key both give false, because getBoolean defaults to
            // false.
            mAutoplay = args != null && args.getBoolean("arg_autoplay")
            mEditionGuid = args?.getString("arg_edition_id")
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Runs the catalog lookup only when mCatalog was built in setupViews; if it is null, the
     * lookup is skipped and no video loads.
     */
    override fun setupComponents() {
        super.setupComponents()
        try {
            mCaption?.setText(mContent?.videoCaption)
            // Defaults to full-resolution images when the SDK instance is missing.
            val lowResImages =
                SdkManagerInstance.getInstance()?.shouldUseLowResImages(mEditionGuid) ?: false
            // checkAsset receives both the full and the small URL and the low-res flag; the result
            // is null when the SDK instance is missing.
            mVideoThumbnailUrl = SdkManagerInstance.getInstance()?.checkAsset(
                lowResImages, mContent?.getVideoImageUrl(),
                mContent?.getVideoImageUrlSmall(), mEditionGuid
            )

            val videoId = mContent?.getVideoId()
            // Without a video ID only the caption and thumbnail URL are set: no lookup, no image
            // and no alert.
            if (videoId != null) {
                // Connectivity is checked with the root view's context; a null root view is passed
                // through as is.
                if (NetworkUtils.isConnected(mRootView?.context)) {
                    // The hide is posted, so it runs after any pending layout work on the
                    // thumbnail.
                    mBrightCoveThumbnail?.post(Runnable { mBrightCoveThumbnail?.visibility = View.GONE })
                    mCatalog?.findVideoByID(
                        videoId,
                        object : VideoListener() {
                            // Called by the catalog with the found video; loadVideo ignores a null
                            // result.
                            override fun onVideo(video: Video?) {
                                loadVideo(video)
                            }
                        })
                } else {
                    // Offline: show the still image and tell the user the video cannot be played
                    mBrightCoveThumbnail?.setTag(R.id.tag_imageUrl, mVideoThumbnailUrl)
                    SdkManagerInstance.getInstance()?.readerManager?.imageManager?.loadImage(
                        mBrightCoveThumbnail,
                        mVideoThumbnailUrl
                    )
                    // The dialog is built with the root view's context and is skipped when no root
                    // view is present.
                    if (mRootView != null && mRootView?.getContext() != null) {
                        val alertDialog = AlertDialog.Builder(
                            mRootView?.getContext()!!
                        )
                        alertDialog.setTitle(R.string.error_opening_offline_video)
                        alertDialog.setMessage(R.string.error_opening_offline_video_desc)
                        alertDialog.setNegativeButton(
                            R.string.ok,
                            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
                        alertDialog.create().show()
                    }
                }
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    override fun setupViews(root: View?) {
        super.setupViews(root)

        // A null root leaves every view field untouched and registers nothing.
        if (root == null) return
        try {
            mBrightcoveVideoView = root.findViewById<PSBrightcoveVideoView?>(R.id.brightcove_video_view)
            mCaption = root.findViewById<AppCompatTextView?>(R.id.image_description)
            mBrightCoveThumbnail = root.findViewById<ImageView?>(R.id.brightcove_thumbnail)
            val content: TemplateVideo? = mContent
            // Listeners and the offline catalog are wired only when the last playback state was
            // not paused. onDestroyView clears wasPaused, so a rebuilt view is always wired.
            if (mBrightcoveVideoView != null && !wasPaused && content != null) {
                // One listener instance serves every event type registered below, so each branch
                // must tolerate a null view after teardown.
                val listener: EventListener? = EventListener { event: Event? ->
                    try {
                        when (event?.type) {
                            // When a video is set but not yet playing, the controls timeout is
                            // turned off.
                            EventType.DID_SET_VIDEO -> {
                                mVideoReady = true
                                if (mBrightcoveVideoView != null && !mBrightcoveVideoView!!.isPlaying()) enableControlsTimeout(
                                    false
                                )
                            }

                            EventType.VIDEO_SIZE_KNOWN -> {
                                mVideoSizeKnown = true
                                // If the view is null the safe call does nothing; otherwise it is
                                // made visible.
                                if (mBrightcoveVideoView == null || mBrightcoveVideoView!!.getVisibility() != View.VISIBLE) mBrightcoveVideoView?.visibility =
                                    View.VISIBLE
                                // VIDEO_SIZE_KNOWN is registered only through once on the emitter,
                                // so autoplay can start at most once for each wiring done in
                                // setupViews.
                                if (mAutoplay) {
                                    mBrightcoveVideoView?.start()
                                }
                            }

                            // Restores the 3000 ms timeout, then asks for the controls to hide
                            // after 3000 ms.
                            EventType.DID_PLAY -> {
                                wasPaused = false
                                enableControlsTimeout(true)
                                showHideControls(false)
                                trackVideo("video.play")
                            }

                            // The pause flag set here stops setupViews from wiring again until
                            // DID_PLAY or onDestroyView clears it.
                            EventType.DID_PAUSE -> {
                                wasPaused = true
                                enableControlsTimeout(false)
                                trackVideo("video.pause")
                            }

                            EventType.COMPLETED -> trackVideo("video.finish")
                            EventType.SEEK_TO -> trackVideo("video.timeupdate")
                            // DID_EXIT_FULL_SCREEN, ENTER_FULL_SCREEN and EXIT_FULL_SCREEN are
                            // registered but match no branch, so they are ignored.
                            EventType.DID_ENTER_FULL_SCREEN -> trackVideo("video.fullscreen")
                        }
                    } catch (e: Throwable) {
                        // Inside the lambda, this refers to the fragment, so the fragment's class
                        // name is reported.
                        ReaderManager.reportError(
                            ContentException(
                                ContentException.Reason.EXCEPTION,
                                this.javaClass.simpleName,
                                e
                            )
                        )
                    }
                }
                // With no emitter, no catalog is built and setupComponents loads nothing, but the
                // view listeners below are still added.
                val eventEmitter =
                    mBrightcoveVideoView?.getEventEmitter()
                if (eventEmitter != null) {
                    eventEmitter.once(EventType.VIDEO_SIZE_KNOWN, listener)
                    val activity =
                        getActivity()
                    if (activity != null && activity.getApplicationContext() != null) {
                        // The catalog receives the application context rather than the activity.
                        val context: Context = activity.getApplicationContext()
                        // Account ID and policy come from the content item; the base URL is fixed
                        // to the Brightcove playback endpoint.
                        val policyBuilder = OfflineCatalog.Builder(
                            context, eventEmitter,
                            content.getVideoAccountId()
                        )
                        policyBuilder.setPolicy(content.getVideoAccountPolicy())
                        policyBuilder.setBaseURL("https://edge.api.brightcove.com/playback/v1")
                        mCatalog = policyBuilder.build()
                        // Downloads are allowed on mobile networks but not on metered or roaming
                        // ones.
                        mCatalog?.setMobileDownloadAllowed(true)
                        mCatalog?.setMeteredDownloadAllowed(false)
                        mCatalog?.setRoamingDownloadAllowed(false)
                        // Every callback is empty; the instance is stored only so onDestroyView
                        // can remove it.
                        mDownloadEventListener = SetupViewsDownloadListener().also {
                            mCatalog?.addDownloadEventListener(
                                it
                            )
                        }
                    }
                }
                // Assigned even when null, so onDestroyView's off() call then does nothing.
                mEventEmitter = eventEmitter
                // Nine event types share the same listener; VIDEO_SIZE_KNOWN is not among them
                // because it was registered once on the emitter.
                mBrightcoveVideoView?.addListener(EventType.DID_PLAY, listener)
                mBrightcoveVideoView?.addListener(EventType.DID_PAUSE, listener)
                mBrightcoveVideoView?.addListener(EventType.COMPLETED, listener)
                mBrightcoveVideoView?.addListener(EventType.SEEK_TO, listener)
                mBrightcoveVideoView?.addListener(EventType.DID_ENTER_FULL_SCREEN, listener)
                mBrightcoveVideoView?.addListener(EventType.DID_EXIT_FULL_SCREEN, listener)
                mBrightcoveVideoView?.addListener(EventType.ENTER_FULL_SCREEN, listener)
                mBrightcoveVideoView?.addListener(EventType.EXIT_FULL_SCREEN, listener)
                mBrightcoveVideoView?.addListener(EventType.DID_SET_VIDEO, listener)
            }
        } catch (e: Throwable) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * show=true shows the controls at once. show=false hides them after 3000 ms when the timeout
     * is enabled, and at once otherwise.
     */
    open fun showHideControls(show: Boolean) {
        try {
            if (show) {
                mBrightcoveVideoView?.getBrightcoveMediaController()?.show()
            } else if (mControlsTimeoutEnabled) {
                // The delayed hide needs mUIHandler from the base class and does nothing if it is
                // null. The runnable reads mBrightcoveVideoView when it runs, so after
                // onDestroyView it does nothing.
                mUIHandler?.postDelayed(
                    java.lang.Runnable { mBrightcoveVideoView?.getBrightcoveMediaController()?.hide() },
                    3000
                )
            } else {
                mBrightcoveVideoView?.getBrightcoveMediaController()?.hide()
            }
        } catch (e: Exception) {
            ReaderManager.reportError(
                ContentException(
                    ContentException.Reason.EXCEPTION,
                    this.javaClass.simpleName,
                    e
                )
            )
        }
    }

    /**
     * Implements every download callback as a no-op, so download events have no effect on this
     * fragment.
     */
    private inner class SetupViewsDownloadListener : DownloadEventListener {
        override fun onDownloadRequested(video: Video) {}

        override fun onDownloadStarted(
            video: Video,
            estimatedSize: Long,
            mediaProperties: Map<String, Serializable>
        ) {}

        override fun onDownloadProgress(video: Video, status: DownloadStatus) {}

        override fun onDownloadPaused(video: Video, status: DownloadStatus) {}

        override fun onDownloadCompleted(video: Video, status: DownloadStatus) {}

        override fun onDownloadCanceled(video: Video) {}

        override fun onDownloadDeleted(video: Video) {}

        override fun onDownloadFailed(video: Video, status: DownloadStatus) {}
    }
}
