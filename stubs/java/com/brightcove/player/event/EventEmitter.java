// Stand-in for the video player SDK's event bus (the player SDK can't be had here): listeners by event type,
// emit() calls them in order on the caller's thread, respond() hands an answered event back to the "<type>Response"
// listeners.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public synchronized int on(String type, EventListener listener) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
        return list.size();
    }

    /** Listens for the next event of the type only. */
    public synchronized int once(final String type, final EventListener listener) {
        return on(type, new EventListener() {
            @Override
            public void processEvent(Event event) {
                synchronized (EventEmitter.this) {
                    List<EventListener> list = listeners.get(type);
                    if (list != null) list.remove(this);
                }
                listener.processEvent(event);
            }
        });
    }

    public synchronized void off() {
        listeners.clear();
    }

    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    public void emit(String type, Map<String, Object> properties) {
        dispatch(new Event(type, properties));
    }

    public void respond(Event event) {
        dispatch(new Event(event.getType() + "Response", event.properties));
    }

    private void dispatch(Event event) {
        List<EventListener> list;
        synchronized (this) {
            List<EventListener> found = listeners.get(event.getType());
            list = found == null ? new ArrayList<EventListener>() : new ArrayList<>(found);
        }
        for (EventListener listener : list) {
            listener.processEvent(event);
        }
    }
}
