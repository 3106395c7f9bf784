/*
 * Drives an inline video player that can play a pre-roll ad before the main video and can move
 * itself into a full-screen dialog. getView builds the views, and setData must supply the URLs and
 * ad flag before the surface arrives, because onSurfaceTextureAvailable starts loading. Loading
 * either requests ads through AdsControllerImpl, with this object as the ad player, or sets the
 * content path; onPrepared then starts playback, and onComplete switches from ad to content or
 * reports the end. The callbacks share the playback state, the ad flags and the saved position,
 * and a single-thread scheduler refreshes the timeline while playing.
 */
package com.evrerel.flagship.features.posttv.players.legacy.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.evrerel.flagship.features.posttv.R;
import com.evrerel.flagship.features.posttv.players.legacy.CommonUtil;
import com.evrerel.flagship.features.posttv.players.legacy.LegacyVideoTracker;
import com.evrerel.flagship.features.posttv.players.legacy.Logger;
import com.evrerel.flagship.features.posttv.players.legacy.ads.AdsControllerImpl;
import com.evrerel.flagship.features.posttv.players.legacy.ads.WapoAdsListener;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class WapoVideoViewHolder implements TextureView.SurfaceTextureListener,
    VideoAdPlayer, WapoAdsListener, TrackingTextureVideoView.VideoPlayerCallback, TrackingTextureVideoView.CompleteCallback,
    SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * isPlayingAd marks that the stream in videoView is an ad; onAdError and onAdPathSet steer how
     * an ad failure reaches handleAdError; alreadySetSurface allows one Surface per TextureView
     * surface lifetime.
     */
    private boolean isPlayingAd, useSavedVideoPosition, shouldShowAds, onAdError, onAdPathSet, isMute, isFullScreen, alreadySetSurface;
    /**
     * seekDuration is the target position in milliseconds picked on the timeline and applied when
     * the drag ends; savedVideoPosition is the position in milliseconds captured by
     * releaseResources for playContent to seek back to.
     */
    private int seekDuration = 0, savedVideoPosition;
    private Context context;
    private Dialog mFullScreenDialog;
    private final WapoVideoViewCommunicator communicator;
    private ScheduledExecutorService mExecutor;
    private Runnable progressUpdateTask;
    private Surface mSurface;
    private String videoURL, adTagURL;
    public static final int PLAYBACK_PROGRESS_POSITION_REFRESH_INTERVAL_MS = 1000;

    //UI
    private TrackingTextureVideoView videoView;
    private ViewGroup playerOriginalParent,
            adContainer,
            hudContainer,
            layout_main;
    private ImageView shareImage,
            rotateImage,
            pausePlayImage,
            ccImage;
    private TextView title, currentTime;
    private ImageButton volumeButton;
    private SeekBar timeline;
    private Button skipAdButton;

    private AdsControllerImpl adsController;

    /**
     * Kept by this holder rather than read from the player; the pause button, playContent and
     * onComplete update it together with the button image.
     */
    private PLAYBACK_STATE playbackState = PLAYBACK_STATE.PAUSED;
    private LegacyVideoTracker mVideoTracker;

    private enum PLAYBACK_STATE {
        PLAYING, PAUSED
    }

    //interface for communication
    public interface WapoVideoViewCommunicator {
        void onPlaybackStarted();
        void onAdPlaybackStarted();
        void onPlaybackCompleted();
        void onAdPlaybackCompleted();
        void onPlaybackPercentageComplete(int percentage);
        Activity getActivity();
        void onOpenFullScreen();
        void onMute(boolean isMute);
        void onShare();
        void setLoading(boolean shouldShow);
    }


    /**
     * The tracker is created here, but the views exist only after getView.
     */
    public WapoVideoViewHolder(WapoVideoViewCommunicator communicator) {
        mVideoTracker = new LegacyVideoTracker();
        this.communicator = communicator;
    }

    /**
     * Must run before anything that touches views, since it sets context and every view field; the
     * inflated view has no parent, so the caller attaches it.
     */
    public View getView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.legacy_player, null);
        layout_main = (ViewGroup) view.findViewById(R.id.layout_main);
        videoView = (TrackingTextureVideoView) view.findViewById(R.id.videoView);
        videoView.setSurfaceTextureListener(this);
        videoView.addCallback(this);
        videoView.setCompleteCallback(this);
        title = (TextView) view.findViewById(R.id.playerTitleText);
        volumeButton = (ImageButton) view.findViewById(R.id.ib_volume);
        volumeButton.setOnClickListener(this);
        pausePlayImage = (ImageView) view.findViewById(R.id.controls_pause_btn);
        pausePlayImage.setOnClickListener(this);
        timeline = (SeekBar) view.findViewById(R.id.time_line);
        timeline.setOnSeekBarChangeListener(this);
        currentTime = (TextView) view.findViewById(R.id.video_current_time);
        ccImage = (ImageView) view.findViewById(R.id.controls_cc_btn);
        shareImage = (ImageView) view.findViewById(R.id.controls_share_btn);
        shareImage.setOnClickListener(this);
        rotateImage = (ImageView) view.findViewById(R.id.controls_rotate_btn);
        rotateImage.setOnClickListener(this);
        adContainer = (ViewGroup) view.findViewById(R.id.layout_ad);
        hudContainer = (ViewGroup) view.findViewById(R.id.layout_hud);
        skipAdButton = (Button) view.findViewById(R.id.button_skipAd);
        skipAdButton.setOnClickListener(this);
        view.findViewById(R.id.layout_hud_parent).setOnClickListener(this);
        return view;
    }

    private void toggleSkipButtonVisibility(boolean shouldShow) {
        skipAdButton.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        if (shouldShow) {
            // bringToFront raises the button above its siblings in its parent.
            skipAdButton.bringToFront();
        }
    }

    /**
     * adTagURL is read only when shouldShowAds is true.
     */
    public void setData(boolean shouldShowAds, String videoURL, String adTagURL) {
        this.shouldShowAds = shouldShowAds;
        this.videoURL = videoURL;
        this.adTagURL = adTagURL;
    }

    public void setHeadline(String headline) {
        title.setText(headline);
    }

    /**
     * Only pauses; the player and surface stay in place until releaseResources or surface
     * destruction.
     */
    public void release() {
        Logger.i("release");
        // Goes through the pause button handler, which toggles state, so only while content plays.
        if (!isPlayingAd && playbackState == PLAYBACK_STATE.PLAYING) {
            pausePlayImage.performClick();
        }
    }

    /**
     * Saves the current position so a later playContent with useSavedVideoPosition can resume
     * there, then stops the ad, the progress scheduler, the tracker and the player.
     */
    public void releaseResources() {
        Logger.i("releaseResources");
        savedVideoPosition = videoView.getCurrentPosition();
        isPlayingAd = false;
        if (adsController != null) adsController.stop();
        stopUpdatingPlaybackProgress();
        mVideoTracker.stopVideoTracking();
        if (videoView != null)
            videoView.stopPlayback();
    }

    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {
        // The guard keeps a repeated available callback from loading a second time;
        // onSurfaceTextureDestroyed clears it.
        if (alreadySetSurface)  return;

        alreadySetSurface = true;
        if (videoView != null) {
            // Wraps the texture in a Surface that this holder owns and releases in
            // onSurfaceTextureDestroyed.
            mSurface = new Surface(surface);
            videoView.setSurface(mSurface);
        }
        loadContent();

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Logger.i("onSurfaceTextureSizeChanged %d %d", width, height);
        if (videoView != null) {
            videoView.onSurfaceTextureSizeChanged(surface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.d("onSurfaceTextureDestroyed");
        // Clearing the flag lets the next available callback attach a new Surface and load again.
        alreadySetSurface = false;
        releaseResources();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {

    }

    @Override
    public boolean canSkipAd() {
        return false;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // The same videoView plays the ad, so ad progress is read from it; a duration of zero or
        // less means nothing is prepared yet and reports VIDEO_TIME_NOT_READY.
        int duration = videoView.getDuration();
        return duration <= 0 ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                : new VideoProgressUpdate(videoView.getCurrentPosition(), duration);
    }

    @Override
    public void loadAd(String adTagURL) {

    }

    @Override
    public void pauseAd() {
        Logger.i("pauseAd");
    }

    @Override
    public void playAd() {
        Logger.i("playAd");
        // Marking the ad as playing makes the next onPrepared and onComplete take their ad
        // branches.
        communicator.setLoading(false);
        isPlayingAd = true;
    }

    @Override
    public void resumeAd() {
        Logger.i("resumeAd");
    }

    @Override
    public void stopAd() {
        Logger.i("stopAd");
    }

    @Override
    public void onAdError() {
        Logger.i("onAdError");
        onAdError = true;
        // Setting isPlayingAd makes onComplete treat the failed ad as finished and move on to
        // content. With onAdPathSet false the error is handled at once; otherwise onPrepared
        // handles it once the player is ready.
        isPlayingAd = true;
        if (!onAdPathSet) {
            handleAdError();
        }
    }

    private void handleAdError() {
        // onAdError is cleared so onComplete, through its ad branch, reaches onContentResumed and
        // loads the content; it is set again afterwards so the next onContentResumed call is
        // swallowed once instead of loading content twice.
        onAdError = false;
        onComplete();
        onAdError = true;
        onAdPathSet = false;
    }

    @Override
    public void onAdPlaybackStarted() {
        Logger.i("onAdPlaybackStarted");
        isPlayingAd = true;
        toggleHUDVisibility(false);
        communicator.onAdPlaybackStarted();
    }

    @Override
    public void onPlay() {
        Logger.i("onPlay");

    }

    @Override
    public void onPlaybackResumed() {
        Logger.i("onPlaybackResumed");

    }

    public void resumeContent() {
        Logger.i("resumeContent");
    }

    /**
     * Moves layout_main between its first parent and a full-screen dialog, only while the host
     * Activity exists and is not finishing.
     */
    private void toggleFullScreen(boolean isFullScreen) {
        if (communicator.getActivity() != null && !communicator.getActivity().isFinishing()) {
            // Remembered only before the first move, so later calls restore to the inline parent
            // rather than the dialog.
            if (playerOriginalParent == null) playerOriginalParent = (ViewGroup) layout_main.getParent();
            // Moving the TextureView detaches it from the window, which destroys its surface;
            // releaseResources saves the position, and when the surface returns playContent seeks
            // back to it.
            useSavedVideoPosition = true;
            if (mFullScreenDialog == null) {
                mFullScreenDialog = new Dialog(communicator.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                    @Override
                    public void onBackPressed() {
                        // Clicking rotate flips isFullScreen back and moves the view inline before
                        // the dialog handles back.
                        rotateImage.callOnClick();
                        super.onBackPressed();
                    }
                };
            }

            if (isFullScreen) {
                playerOriginalParent.removeView(layout_main);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                mFullScreenDialog.addContentView(layout_main, params);
                mFullScreenDialog.show();
                communicator.onOpenFullScreen();
            } else {
                ((ViewGroup) layout_main.getParent()).removeView(layout_main);
                playerOriginalParent.addView(layout_main);
                mFullScreenDialog.dismiss();
            }
        }
    }

    private void startUpdatingPlaybackProgress() {
        // Does nothing while a scheduler exists, so repeated calls don't stack tasks; the first
        // run is immediate, then one every PLAYBACK_PROGRESS_POSITION_REFRESH_INTERVAL_MS.
        if (mExecutor == null) {
            Logger.i("startUpdatingPlaybackProgress");
            mExecutor = Executors.newSingleThreadScheduledExecutor();
            if (progressUpdateTask == null) {
                progressUpdateTask = new Runnable() {
                    public void run() {
                        computeProgressAndUpdate();
                    }
                };
            }
            mExecutor.scheduleAtFixedRate(progressUpdateTask, 0, PLAYBACK_PROGRESS_POSITION_REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void stopUpdatingPlaybackProgress() {
        Logger.i("stopUpdatingPlaybackProgress");
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            // Both are nulled so the next start builds a fresh scheduler and task, as a shut-down
            // executor accepts no work.
            mExecutor = null;
            progressUpdateTask = null;
        }
    }

    private void computeProgressAndUpdate() {
        if (videoView == null) return;

        int currentPositionInMS = videoView.getCurrentPosition();
        int totalDuration = videoView.getDuration();
        // A duration of zero or less means the media isn't prepared; returning also avoids a
        // division by zero.
        if (totalDuration <= 0) return;
        int remainingTime = totalDuration - currentPositionInMS;
        // Example: 30000 ms into 120000 ms gives 90000 remaining and progress 25, on the same 0 to
        // 100 scale onProgressChanged reads.
        int progress = (int) (currentPositionInMS * 100 / totalDuration);
        updateTimeViews(remainingTime, progress);
    }

    private void updateTimeViews(final int remainingTime, int progress) {
        // Skipped during a drag so the scheduled update doesn't pull the thumb back.
        if (!isUserSeeking) {
            timeline.setProgress(progress);
            // This runs on the scheduler thread, so the text change is posted to the view's
            // thread.
            currentTime.post(new Runnable() {
                public void run() {
                    currentTime.setText(CommonUtil.stringForTime(remainingTime));
                }
            });
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.i("onPrepared");
        // On an ad error while the ad is pending, the prepared callback takes the error path instead of starting playback.
        if (onAdError && isPlayingAd) {
            handleAdError();
        } else
            playContent();
    }

    private void setupHUDData() {
        currentTime.setText(CommonUtil.stringForTime(videoView.getDuration()));
    }

    public void toggleHUDVisibility(boolean shouldShow) {
        hudContainer.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void toggleAdContainerVisibility(boolean shouldShow) {
        adContainer.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
        skipAdButton.setVisibility(shouldShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onContentResumed() {
        // The early return consumes the onAdError flag that handleAdError leaves set.
        if (onAdError) {
            onAdError = false;
            return;
        }
        toggleAdContainerVisibility(false);
        toggleHUDVisibility(true);
        communicator.setLoading(true);
        // Clearing shouldShowAds makes loadContent take the content path rather than requesting
        // ads again.
        shouldShowAds = false;
        loadContent();
    }

    /**
     * Called when the surface arrives and after an ad; setVideoPath leads to onPrepared, which
     * starts playback.
     */
    private void loadContent() {
        Logger.i("loadContent");
        if (shouldShowAds) {
            requestAds();
        } else {
            videoView.setVideoPath(videoURL);
        }
    }

    /**
     * Runs for both ads and content; isPlayingAd decides whether the host hears that content
     * started, whether percentage tracking starts, and whether the HUD shows.
     */
    private void playContent() {
        Logger.i("playContent");
        communicator.setLoading(false);
        // The saved position is used once: flag and value are both reset so a later prepare starts
        // from the beginning.
        if (useSavedVideoPosition) {
            useSavedVideoPosition = false;
            if (savedVideoPosition > 0) {
                videoView.seekTo(savedVideoPosition);
                savedVideoPosition = 0;
            }
        }
        videoView.start();
        if (!isPlayingAd) {
            communicator.onPlaybackStarted();
            // Each run hands the host the percentage the tracker derives from the current
            // position.
            mVideoTracker.startVideoTracking(new Runnable() {
                @Override
                public void run() {
                    if (mVideoTracker != null && communicator != null)
                        communicator.onPlaybackPercentageComplete(mVideoTracker.trackPercentageComplete(videoView.getCurrentPosition()));
                }
            }, videoView.getDuration());
        }
        playbackState = PLAYBACK_STATE.PLAYING;
        togglePlayPauseImage(playbackState);
        toggleHUDVisibility(!isPlayingAd);
        startUpdatingPlaybackProgress();
    }

    private void requestAds() {
        // This object serves as both the ad player and the ads listener, and the ads draw into
        // adContainer.
        adsController = new AdsControllerImpl(context, this, this, adContainer);
        // Any [timestamp] macro, in any letter case, is replaced with the current time in
        // milliseconds since the epoch, so each request gets a distinct URL.
        String transformedString = adTagURL.replaceAll("\\[(?i)timestamp]", Long.toString(new Date().getTime()));
        adsController.setAdTagUrl(Uri.parse(transformedString).toString());
        adsController.requestAds();

    }

    /**
     * Ends both ads and content. After an ad, the flag is cleared and the controller stopped
     * before onContentResumed loads the content; after content, the host is told playback
     * finished.
     */
    @Override
    public void onComplete() {
        Logger.i("onComplete");
        playbackState = PLAYBACK_STATE.PAUSED;
        togglePlayPauseImage(playbackState);
        stopUpdatingPlaybackProgress();
        mVideoTracker.stopVideoTracking();
        if (isPlayingAd) {
            isPlayingAd = false;
            if (adsController != null)
                adsController.stop();
            onContentResumed();
        } else {
            communicator.onPlaybackCompleted();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onAdPlaybackMidpointReached() {
        // The skip button appears only once the ad reaches its midpoint.
        toggleSkipButtonVisibility(true);
    }

    @Override
    public void onAdPlaybackCompleted() {
        Logger.i("onAdPlaybackCompleted");
        communicator.onAdPlaybackCompleted();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_volume) {
            isMute = !isMute;
            if (isMute) {
                volumeButton.setImageResource(R.drawable.mute);
                videoView.mute();
            } else {
                volumeButton.setImageResource(R.drawable.mute_off);
                videoView.unMute();
            }
            communicator.onMute(isMute);
        } else if (v.getId() == R.id.button_skipAd) {
            // Skipping runs onComplete, which for an ad ends it and loads the content.
            onComplete();
        } else if (v.getId() == R.id.controls_pause_btn) {
            // Toggles on the holder's own state; release relies on this branch to pause.
            if (playbackState == PLAYBACK_STATE.PLAYING) {
                pausePlayImage.setImageResource(R.drawable.mp_media_play);
                if (videoView != null) videoView.pause();
                playbackState = PLAYBACK_STATE.PAUSED;
            } else {
                pausePlayImage.setImageResource(R.drawable.mp_media_pause);
                if (videoView != null) videoView.start();
                startUpdatingPlaybackProgress();
                playbackState = PLAYBACK_STATE.PLAYING;
            }
        } else if (v.getId() == R.id.layout_hud_parent) {
            // Tapping the area around the controls shows or hides them.
            hudContainer.setVisibility(hudContainer.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        } else if (v.getId() == R.id.controls_rotate_btn) {
            // The flag flips before toggleFullScreen, and the dialog's back handler clicks this
            // button to undo it.
            isFullScreen = !isFullScreen;
            rotateImage.setImageResource(isFullScreen ? R.drawable.ic_full_screen_collapse
                : R.drawable.ic_full_screen_expand);
            toggleFullScreen(isFullScreen);
        } else if (v.getId() == R.id.controls_share_btn) {
            communicator.onShare();
        }
    }

    private void togglePlayPauseImage(PLAYBACK_STATE playbackState) {
        pausePlayImage.setImageResource(playbackState == PLAYBACK_STATE.PLAYING ?
            R.drawable.mp_media_pause : R.drawable.mp_media_play);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags are handled, so the scheduler's own setProgress calls leave seekDuration
        // alone.
        if (!fromUser)
            return;
        long duration = videoView.getDuration();
        // duration is a long, so the product stays in long range; 120000 ms at 40 percent gives
        // seekDuration 48000 and shows 72000 remaining.
        seekDuration = (int) (duration * progress / 100);
        int timeLeft = (int)duration - seekDuration;
        currentTime.setText(CommonUtil.stringForTime(timeLeft));
    }

    /**
     * Set during a drag so updateTimeViews leaves the timeline and time label alone.
     */
    private boolean isUserSeeking;
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUserSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUserSeeking = false;
        // The seek happens once, when the drag ends, to the last position onProgressChanged
        // computed.
        videoView.seekTo(seekDuration);
    }

}
