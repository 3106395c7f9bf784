// Stand-in for the video player SDK's IMA ad player (the ad SDK can't be had here): it keeps the media-player
// listeners and a playing flag; no ad is ever played.
package com.brightcove.ima;

import android.media.MediaPlayer;

public class GoogleIMAVideoAdPlayer {
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private boolean playing;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
        playing = true;
    }

    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
    }

    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        playing = false;
        return true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pauseAd() {
        playing = false;
    }

    public void resumeAd() {
    }
}
