/*
 * Plays one video on a TextureView by driving a MediaPlayer through an int state machine and
 * reporting events to plain player callbacks and to ad-player callbacks. openVideo creates and
 * prepares a player asynchronously. Requests made before prepare finishes are recorded in flags
 * (stop, play, seek) that onPrepared then applies. Stopping moves the state to STOPPING and
 * releases the player on a background thread. The UI thread then clears the player, sets STOPPED
 * and opens any URI that was queued while the release was running. A Surface must be set before
 * openVideo does anything. Volume is mapped through a logarithmic curve.
 */
package com.evrerel.flagship.features.posttv.players.legacy.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.evrerel.flagship.features.posttv.players.legacy.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrackingTextureVideoView extends TextureView implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Called in insertion order; duplicates are kept and each one is notified.
     */
    private final List<VideoPlayerCallback> videoPlayerCallbacks = new ArrayList<>(1);
    private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);
    private MediaPlayer mMediaPlayer;
    /**
     * Position in milliseconds applied once in onPrepared, then reset to 0.
     */
    private int seekWhenPrepared = 0;
    private float videoAspectRatio;
    private Surface surface;
    @PlaybackState
    private int state = STOPPED;
    /**
     * Set when a stop is requested during PREPARING; the release then happens in onPrepared,
     * because the player cannot be torn down mid-prepare here.
     */
    private boolean shouldStopOnPrepare = false;
    /**
     * Set by start or seekTo before the player is ready, and consumed once in onPrepared.
     */
    private boolean shouldPlayOnPrepare = false;
    private CompleteCallback completeCallback;
    /**
     * While detached, onStop does not open a queued URI.
     */
    private boolean onDetachedFromWindow;
    /**
     * URI requested while the previous player was still STOPPING; opened by onStop after the
     * release finishes.
     */
    private Uri uriToLoad;
    private AdMediaInfo adMediaInfo;

    public TrackingTextureVideoView(Context context) {
        super(context);
    }

    public TrackingTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackingTextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Fits the video inside the view without cropping and centers it. For example, in a 1000x1000
     * view a 16:9 video gives a ratio of about 1.778 and a width-limited height of 562, so the
     * video becomes 1000x562 with yOffset 219. Passing null reuses the last stored ratio.
     */
    private void handleAspectRatio(MediaPlayer videoPlayer) {
        if (videoPlayer != null) {
            Logger.i("handleAspectRatio MediaPlayer dimensions %d %d", videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
            videoAspectRatio = (float) videoPlayer.getVideoWidth() / (float) videoPlayer.getVideoHeight();
            Logger.i("handleAspectRatio video aspect Ratio %f", videoAspectRatio);
        }
        Logger.i("handleAspectRatio videoView dimensions %d %d", getWidth(), getHeight());
        Logger.i("handleAspectRatio videoView aspect Ratio %f", (float) getWidth() / (float) getHeight());

        Logger.i("handleAspectRatio change matrix ");
        int videoWidth;
        int videoHeight;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Compares the view height with the height the video would have at full view width, to
        // pick the limiting side.
        if (viewHeight > (int) ((float) viewWidth / videoAspectRatio)) {
            // limited by narrow width; restrict height
            videoWidth = viewWidth;
            videoHeight = (int) ((float) viewWidth / videoAspectRatio);
        } else {
            // limited by short height; restrict width
            videoHeight = viewHeight;
            videoWidth = (int) ((float) viewHeight * videoAspectRatio);
        }
        int xOffset = (viewWidth - videoWidth) / 2;
        int yOffset = (viewHeight - videoHeight) / 2;

        Matrix transformationMatrix = new Matrix();
        getTransform(transformationMatrix);
        // setScale replaces the loaded matrix, so the result is this scale followed by the
        // centering translation.
        transformationMatrix.setScale((float) videoWidth / (float) viewWidth, (float) videoHeight / (float) viewHeight);
        transformationMatrix.postTranslate(xOffset, yOffset);
        setTransform(transformationMatrix);
    }

    /**
     * Gates MediaPlayer calls to states where a player exists and has finished preparing;
     * PREPARED, PLAYING and PAUSED pass.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                state != ERROR &&
                state != STOPPING &&
                state != STOPPED &&
                state != PREPARING);
    }

    private void onStop() {
        Logger.d("onStop " + state);
        if (onDetachedFromWindow) {
            return;
        }
        // Opens the queued URI, then clears it, so each queued request is opened only once.
        if (uriToLoad != null) {
            openVideo(uriToLoad);
            uriToLoad = null;
        }
    }

    private void setVolume(int volume) {
        Logger.d("setVolume %d", state);
        if (mMediaPlayer == null) return;

        // Inverts the 0..100 input so it can feed a log curve. Input 0 gives log(100)/log(100), so
        // v is 0 (silent). Input 100 makes the inverted value 0, so v is 1 (full volume). Input 90
        // gives 1 - log(10)/log(100) = 0.5.
        volume = 100 - volume;
        final float v = (float) (1 - (volume > 0 ? Math.log(volume) : 0) / Math.log(100));
        mMediaPlayer.setVolume(v, v);
    }

    private void stopAsync() {
        Logger.d("stopAsync " + state);
        // A preparing player is stopped later by onPrepared instead of here.
        if (state == PREPARING) {
            shouldStopOnPrepare = true;
            return;
        }
        if (mMediaPlayer == null) {
            state = STOPPED;
            return;
        }
        // A release already under way is not started twice.
        if (state == STOPPING) {
            return;
        }
        state = STOPPING;
        // stop() and release() can block, so they run off the UI thread. The state stays STOPPING
        // until the UI thread sets STOPPED after the release.
        new Thread(new MediaPlayerReleaseRunnable(this)).start();
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        Logger.d("addCallback VideoAdPlayerCallback %d", state);
        adCallbacks.add(videoAdPlayerCallback);
    }

    public void addCallback(VideoPlayerCallback videoPlayerCallback) {
        Logger.d("addCallback VideoPlayerCallback %d", state);
        videoPlayerCallbacks.add(videoPlayerCallback);
    }

    /**
     * Returns 0 when no prepared player exists.
     */
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Returns -1 when not ready; onPrepared relies on this value being positive before it seeks.
     */
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @PlaybackState
    int getState() {
        return state;
    }

    public MediaPlayer getmMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * The state check comes first so MediaPlayer.isPlaying is only called on a prepared player.
     */
    public boolean isPlaying() {
        Logger.d("isPlaying %d", state);
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public void mute() {
        Logger.d("mute %d", state);
        try {
            setVolume(0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        onDetachedFromWindow = false;
        super.onAttachedToWindow();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d("onCompletion %d", state);
        int size = adCallbacks.size();
        for (int i = 0; i < size; i++) {
            // adMediaInfo is set only by setVideoPath(AdMediaInfo); after other loads these
            // listeners receive null.
            adCallbacks.get(i).onEnded(adMediaInfo);
        }
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        onDetachedFromWindow = true;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e("onError %d", state);
        // A player that failed while preparing will not reach onPrepared, so it is released now.
        if (state == PREPARING) {
            state = ERROR;
            shouldStopOnPrepare = false;
        }
        stopPlayback();
        int size = videoPlayerCallbacks.size();
        for (int i = 0; i < size; i++) {
            videoPlayerCallbacks.get(i).onError();
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d("onPrepared %d", state);
        // The state must be PREPARED before getDuration and start below, because both check
        // isInPlaybackState.
        state = PREPARED;

        if (shouldStopOnPrepare) {
            shouldStopOnPrepare = false;
            shouldPlayOnPrepare = false;
            stopPlayback();
            return;
        }

        handleAspectRatio(mp);

        int seekToPosition = seekWhenPrepared;
        int seekToLength = getDuration();
        // Seeks only when the duration is known and the saved position is within it; the saved
        // position is then cleared either way.
        if (seekToLength > 0 && seekToPosition <= seekToLength) {
            mp.seekTo(seekWhenPrepared);
        }
        seekWhenPrepared = 0;

        // Player callbacks run before the pending play request, so a callback that starts playback
        // runs first.
        int size = videoPlayerCallbacks.size();
        for (int i = 0; i < size; i++) {
            videoPlayerCallbacks.get(i).onPrepared(mp);
        }

        if (shouldPlayOnPrepare) {
            shouldPlayOnPrepare = false;
            start();
        }
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        handleAspectRatio(null);
    }

    public void openVideo(Uri uri) {
        Logger.d("openVideo %d", state);
        // Both a surface and a URI are required; otherwise the call returns without changing
        // state.
        if (surface == null) {
            return;
        }
        if (uri == null) {
            return;
        }

        // After this call the state is STOPPED only when no player existed. A live player leaves
        // it STOPPING, which queues the URI. A preparing player leaves it PREPARING, and this URI
        // is not kept.
        stopAsync();

        // the old player is still being released; open this uri once it is done
        if (state == STOPPING) {
            uriToLoad = uri;
            return;
        }

        if (state != STOPPED) {
            return;
        }

        // Create a new media player and set the listeners
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setSurface(surface);
            // Looping is off here; a callback may enable it in onPrepared.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.setDataSource(getContext(), uri);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            // onPrepared or onError arrive later on this listener.
            state = PREPARING;
        } catch (IOException ex) {
            Logger.e(ex, "openVideo");
            state = ERROR;
            // Routes the failure through onError so the partly built player is released and the
            // callbacks hear about it.
            onError(mMediaPlayer, 0, 0);
        } catch (Exception ex) {
            Logger.e(ex, "openVideo");
            state = ERROR;
        }
    }

    public void pause() {
        Logger.d("pause %d", state);
        // Nothing happens when already paused; otherwise both listener lists are notified even if
        // the player was not actually playing.
        if (state == PAUSED) return;

        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                state = PAUSED;
            }
        }

        int size = adCallbacks.size();
        for (int i = 0; i < size; i++) {
            adCallbacks.get(i).onPause(adMediaInfo);
        }
        int size2 = videoPlayerCallbacks.size();
        for (int i = 0; i < size2; i++) {
            videoPlayerCallbacks.get(i).onPause();
        }

    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
        Logger.d("removeCallback VideoAdPlayerCallback %d", state);
        adCallbacks.remove(videoAdPlayerCallback);
    }

    public void seekTo(int msec) {
        Logger.d("seekTo %d %d", state, msec);
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        } else {
            // Before prepare, the position is saved and playback is also requested, so the video
            // starts from there once ready.
            seekWhenPrepared = msec;
            shouldPlayOnPrepare = true;
        }
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        Logger.d("setCompleteCallback CompleteCallback %d", state);
        this.completeCallback = completeCallback;
    }

    /**
     * Used by the release runnable to mark STOPPED on the UI thread.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setSurface(Surface surface) {
        Logger.d("setSurface %d", state);
        this.surface = surface;
    }

    public void setVideoPath(String path) {
        Logger.d("setVideoPath %s %d", path, state);
        openVideo(Uri.parse(path));
    }

    /**
     * Stores the ad info passed to ad callbacks, then loads its URL.
     */
    public void setVideoPath(AdMediaInfo adMediaInfo) {
        this.adMediaInfo = adMediaInfo;
        setVideoPath(adMediaInfo.getUrl());
    }

    public void setVideoURI(Uri videoURI) {
        Logger.d("setVideoURI %d", state);
        openVideo(videoURI);
    }

    public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
        this.mMediaPlayer = mMediaPlayer;
    }

    public void start() {
        Logger.d("start %d", state);
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            // The previous state picks the ad event: PREPARED sends onPlay, PAUSED sends onResume,
            // and a start while already PLAYING sends no ad event.
            int oldState = state;
            state = PLAYING;
            int size = videoPlayerCallbacks.size();
            for (int i = 0; i < size; i++) {
                videoPlayerCallbacks.get(i).onPlay();
            }

            int size2;
            // Ad callbacks get onPlay when starting from PREPARED and onResume when starting from
            // PAUSED.
            switch (oldState) {
                case PREPARED:
                    size2 = adCallbacks.size();
                    for (int i = 0; i < size2; i++) {
                        adCallbacks.get(i).onPlay(adMediaInfo);
                    }
                    break;
                case PAUSED:
                    size2 = adCallbacks.size();
                    for (int i = 0; i < size2; i++) {
                        adCallbacks.get(i).onResume(adMediaInfo);
                    }
                    break;
            }

        } else if (state == PREPARING) {
            shouldPlayOnPrepare = true;
        }
    }

    public void stopPlayback() {
        Logger.d("stopPlayback %d", state);
        stopAsync();
    }

    public void unMute() {
        Logger.d("unMute %d", state);
        try {
            setVolume(100);
        } catch (Exception e) {
        }
    }

    public @interface PlaybackState {
    }

    public interface VideoPlayerCallback {
        void onError();

        void onPause();

        void onPlay();

        void onPrepared(MediaPlayer mp);
    }

    /**
     * Values held in state; ERROR is -1, and the others run from 0 to 6.
     */
    public static final int STOPPED = 0;
    public static final int PAUSED = 1;
    public static final int PLAYING = 2;
    public static final int PREPARING = 3;
    public static final int PREPARED = 4;
    public static final int PLAYBACK_COMPLETED = 5;
    public static final int STOPPING = 6;
    public static final int ERROR = -1;

    public interface CompleteCallback {
        void onComplete();
    }

    // Stops and releases the media player off the main thread, then resumes any pending load on the view
    private static class MediaPlayerReleaseRunnable implements Runnable {

        /**
         * Weak, so a blocking release does not keep a detached view alive.
         */
        private WeakReference<TrackingTextureVideoView> videoViewRef;

        public MediaPlayerReleaseRunnable(TrackingTextureVideoView videoView) {
            this.videoViewRef = new WeakReference<>(videoView);
        }

        public void run() {
            // Checked again after stop and release, because the view may be collected while they
            // block.
            if (videoViewRef.get() == null) return;

            MediaPlayer mediaPlayer = videoViewRef.get().getmMediaPlayer();
            if (mediaPlayer != null) {
                Logger.d("stopAsync stop and release " + videoViewRef.get().getState());
                mediaPlayer.stop();
                mediaPlayer.release();
            }

            if (videoViewRef.get() == null) return;

            // Clearing the player, setting STOPPED and onStop touch the view and may open a new
            // player, so they are posted to the UI thread.
            videoViewRef.get().post(new Runnable() {
                public void run() {
                    // A third check, since the posted task runs later on the UI thread.
                    if (videoViewRef.get() == null) return;

                    videoViewRef.get().setmMediaPlayer(null);
                    videoViewRef.get().setState(STOPPED);
                    videoViewRef.get().onStop();
                }
            });
        }
    }

}
