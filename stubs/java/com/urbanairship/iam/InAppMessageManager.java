// Stand-in for the push SDK's in-app message manager (see UAirship): keeps its listeners; no in-app message comes
// from outside, so none is shown to them.
package com.urbanairship.iam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InAppMessageManager {
    private final List<InAppMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(InAppMessageListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InAppMessageListener listener) {
        listeners.remove(listener);
    }
}
