/*
 * Shows a tappable, muted looping clip by hosting a TrackingTextureVideoView and acting as its
 * surface listener, player callback, completion callback and click listener. The caller passes the
 * URL, loop and autoplay flags through setData. When the texture becomes available, it is wrapped
 * in a Surface and handed to the child view. With autoplay on, the clip loads at that point;
 * otherwise the first tap loads it. Once prepared, playback starts automatically, and later taps
 * toggle play and pause. Losing the texture or detaching from the window stops the player and
 * resets the loaded flag.
 */
package com.evrerel.flagship.features.posttv.players.legacy.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class GIFPlayerView extends FrameLayout
        implements TextureView.SurfaceTextureListener,
        TrackingTextureVideoView.VideoPlayerCallback,
        View.OnClickListener,
        TrackingTextureVideoView.CompleteCallback {

    private String videoURL;
    private boolean canLoop;
    private boolean canAutoPlay;
    /**
     * Keeps repeated availability callbacks from wrapping a second Surface; it is cleared when the
     * texture is destroyed so a new texture gets wired.
     */
    private boolean alreadySetSurface;
    /**
     * Decides whether a tap loads the clip or toggles playback; releaseResources clears it so the
     * next tap reloads.
     */
    private boolean isContentLoaded;
    private boolean isViewInitialized;
    TrackingTextureVideoView videoView;
    private GIFPlayerViewListener clickListener;
    private Surface surface;

    public GIFPlayerView(Context context) {
        this(context, null);
    }

    public GIFPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GIFPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void initView(Context context) {
        if (isViewInitialized) {
            return;
        }
        isViewInitialized = true;
        // The child is created muted, and this view registers for its texture, player and
        // completion events before adding it as the only child.
        videoView = new TrackingTextureVideoView(context);
        videoView.setSurfaceTextureListener(this);
        videoView.addCallback(this);
        videoView.setCompleteCallback(this);
        videoView.mute();
        setOnClickListener(this);
        addView(videoView);
    }

    /**
     * Runs at most once per load cycle: it notifies the listener, then asks the child to open the
     * URL, and playback itself begins later from onPrepared.
     */
    private void loadContent() {
        if (isContentLoaded) {
            return;
        }

        if (clickListener != null) {
            clickListener.onGIFPlayerLoading();
        }

        if (videoView != null) {
            if (videoURL != null) {
                videoView.setVideoPath(videoURL);
            }
        }
        isContentLoaded = true;
    }

    /**
     * Only stores values, so it must run before the texture becomes available for canAutoPlay to
     * take effect there.
     */
    public void setData(String videoURL, boolean canLoop, boolean canAutoPlay, GIFPlayerViewListener clickListener) {
        this.videoURL = videoURL;
        this.canLoop = canLoop;
        this.canAutoPlay = canAutoPlay;
        this.clickListener = clickListener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        if (alreadySetSurface) {
            return;
        }
        alreadySetSurface = true;
        if (videoView != null) {
            // The child's openVideo returns early without a surface, so the surface has to be set
            // before loadContent for autoplay to open anything.
            surface = new Surface(surfaceTexture);
            videoView.setSurface(surface);
        }
        if (canAutoPlay) {
            loadContent();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Reset first so a later texture is wired again; the player is stopped before its Surface
        // is released.
        alreadySetSurface = false;
        releaseResources();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View v) {
        // A tap before loading only starts the load, and onPrepared then starts playback; taps
        // after that toggle play and pause and report the click.
        if (isContentLoaded) {
            playPause();
            if (clickListener != null) {
                clickListener.onGiFPlayerClick();
            }
        } else {
            loadContent();
        }
    }

    /**
     * Works as toggle and as start: after prepare or completion the player is not playing, so this
     * call starts it.
     */
    public void playPause() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
    }

    /**
     * Stopping is asynchronous in the child, which moves to STOPPING and releases the player on
     * another thread.
     */
    public void releaseResources() {
        isViewInitialized = false;
        isContentLoaded = false;
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onComplete() {
        // Completion with canLoop set restarts the clip through playPause, since the finished
        // player is no longer playing.
        if (canLoop) {
            playPause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Overrides the non-looping default that the child sets when it opens a video.
            mp.setLooping(canLoop);
        }
        if (videoView != null) {
            videoView.mute();
        }
        if (clickListener != null) {
            clickListener.onGIFPlayerReadyToPlay();
        }
        // The freshly prepared player is not playing, so this starts playback, and the child then
        // fires onPlay back here.
        playPause();
    }

    @Override
    public void onError() {

    }

    @Override
    public void onPlay() {
        if (clickListener != null) {
            clickListener.onGIFPlayerPlaying();
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * A listener sees the calls in load order: loading when the load begins, ready after prepare,
     * playing on each start, and click on each toggle tap after loading.
     */
    public interface GIFPlayerViewListener {
        void onGIFPlayerLoading();

        void onGIFPlayerReadyToPlay();

        void onGIFPlayerPlaying();

        void onGiFPlayerClick();
    }
}
