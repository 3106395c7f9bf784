package com.sollario.reader_sdk.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * A plain video player for a page's video embed: the platform's video view with its media
 * controls, playing the uri set on it. Its media player is known once the video is prepared.
 */
public class SimpleMediaPlayer extends FrameLayout {

    /** The player's controls; full screen stretches the player over its parent. */
    public class MediaControls extends MediaController {
        private boolean mFullscreen;

        public MediaControls(Context context) {
            super(context);
        }

        public void setFullscreenStatus(boolean fullscreen) {
            mFullscreen = fullscreen;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, fullscreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT));
        }

        public boolean isFullscreen() {
            return mFullscreen;
        }
    }

    private final VideoView mVideoView;
    private final MediaControls mMediaControls;
    private MediaPlayer mMediaPlayer;

    public SimpleMediaPlayer(Context context) {
        this(context, null);
    }

    public SimpleMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMediaControls = new MediaControls(context);
        mVideoView.setMediaController(mMediaControls);
        mVideoView.setOnPreparedListener(player -> mMediaPlayer = player);
    }

    public void setVideoUri(Uri uri) {
        mVideoView.setVideoURI(uri);
    }

    public MediaControls getMediaControls() {
        return mMediaControls;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /** Stops the video and lets go of the player. */
    public void onDestroy() {
        mVideoView.stopPlayback();
        mMediaPlayer = null;
    }
}
