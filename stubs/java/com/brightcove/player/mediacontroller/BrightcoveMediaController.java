// Stand-in for the video player SDK's media controller (the player is a stand-in): it keeps its view and layout,
// whether the controls show and their hide timeout.
package com.brightcove.player.mediacontroller;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    private final BaseVideoView videoView;
    private final int layoutId;

    private int showHideTimeout = 3000;
    private boolean showing;

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        this.layoutId = layoutId;
    }

    public BrightcoveMediaController(BaseVideoView videoView) {
        this(videoView, 0);
    }

    public void setShowHideTimeout(int timeout) {
        showHideTimeout = timeout;
    }

    public int getShowHideTimeout() {
        return showHideTimeout;
    }

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public void removeListeners() {
    }
}
