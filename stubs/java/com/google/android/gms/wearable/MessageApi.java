// Stand-in for the wearable message API (the wearable is a stand-in): it keeps its listeners.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    /**
     * Kept only: no method here ever calls these listeners, so no message ever arrives.
     */
    private final List<MessageListener> listeners = new ArrayList<>();

    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
        return new PendingResult<>(new Status(0, null));
    }

    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(new Status(0, null));
    }
}
