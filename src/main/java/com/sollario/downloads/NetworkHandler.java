package com.sollario.downloads;

import com.sollario.downloads.interfaces.Listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds whether the connection is slow and tells the registered listeners when that changes.
 */
public class NetworkHandler {

    public static boolean isSlowConnection = false;

    public static final List<Listeners.NetworkListener> mListeners = new ArrayList<>();

    public static void setSlowConnection(boolean slow) {
        boolean changed = isSlowConnection != slow;
        isSlowConnection = slow;
        if (changed) {
            for (Listeners.NetworkListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) listener.networkSlow(slow);
            }
        }
    }
}
