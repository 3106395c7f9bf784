// Stand-in for the video player SDK's video view (the player is a stand-in): a plain dark view that keeps its
// playlist and a playing flag; start and pause go through its event emitter, as the SDK's do. No media is decoded.
// A video added is at once set and of known size (the view's); playback stays at position 0.
package com.brightcove.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoView extends FrameLayout {
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<Video> videos = new ArrayList<>();
    private boolean playing;
    private final com.brightcove.player.mediacontroller.BrightcoveMediaController mediaController =
            new com.brightcove.player.mediacontroller.BrightcoveMediaController(this);

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x20, 0x20, 0x28));
        eventEmitter.on("play", new EventListener() {
            @Override
            public void processEvent(Event event) {
                if (!videos.isEmpty()) {
                    playing = true;
                    eventEmitter.emit("didPlay");
                }
            }
        });
        eventEmitter.on("pause", new EventListener() {
            @Override
            public void processEvent(Event event) {
                playing = false;
                eventEmitter.emit(EventType.DID_PAUSE);
            }
        });
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        videos.add(video);
        eventEmitter.emit("didSetSource");
        eventEmitter.emit(EventType.DID_SET_VIDEO);
        eventEmitter.emit(EventType.VIDEO_SIZE_KNOWN);
    }

    public List<Video> getList() {
        return videos;
    }

    public void start() {
        eventEmitter.emit("play");
    }

    public void pause() {
        eventEmitter.emit("pause");
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int addListener(String type, EventListener listener) {
        return eventEmitter.on(type, listener);
    }

    public void removeListeners() {
        eventEmitter.off();
    }

    public com.brightcove.player.mediacontroller.BrightcoveMediaController getBrightcoveMediaController() {
        return mediaController;
    }

    public void stopPlayback() {
        playing = false;
    }

    /** Empties the playlist. */
    public void clear() {
        stopPlayback();
        videos.clear();
    }

    public void setMediaController(MediaController controller) {
    }

    public void setMediaController(com.brightcove.player.mediacontroller.BrightcoveMediaController controller) {
    }
}
