// Stand-in for the video player SDK's IMA plugin (the ad SDK can't be had here): it answers the player's ad
// requests with none, so the player goes on to the video.
package com.brightcove.ima;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;

public class GoogleIMAComponent {
    private final GoogleIMAVideoAdPlayer videoAdPlayer = new GoogleIMAVideoAdPlayer();

    public GoogleIMAComponent(BaseVideoView videoView, final EventEmitter eventEmitter) {
        eventEmitter.on("adsRequestForVideoResponse", new EventListener() {
            @Override
            public void processEvent(Event event) {
                eventEmitter.emit("didFailToPlayAd");
            }
        });
    }

    public GoogleIMAVideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}
