// Stand-in for the video player SDK's event type names (the player SDK can't be had here; see EventEmitter).
package com.brightcove.player.event;

public final class EventType {
    public static final String PLAY = "play";
    public static final String DID_PLAY = "didPlay";
    public static final String PAUSE = "pause";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String VIDEO_SIZE_KNOWN = "videoSizeKnown";
    public static final String COMPLETED = "completed";
    public static final String SEEK_TO = "seekTo";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String DID_ENTER_FULL_SCREEN = "didEnterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";
    public static final String DID_EXIT_FULL_SCREEN = "didExitFullScreen";

    private EventType() {
    }
}
