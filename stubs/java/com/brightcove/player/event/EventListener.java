// Stand-in for the video player SDK's event listener (see EventEmitter).
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
