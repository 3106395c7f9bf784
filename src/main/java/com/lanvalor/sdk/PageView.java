/*
 * Tracks, in static state shared by the whole process, the current page view id and the placement
 * ids requested during it. onPlacementRequested records an id only while tracking is enabled.
 * hasRequestedPlacement reports a repeat only then, so with tracking off every query answers
 * false.
 */
package com.lanvalor.sdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Manages page view lifecycle.
 */

public class PageView {
    private static final String TAG = PageView.class.getSimpleName();
    public static final String INVALID_ID = TAG + ".invalid_page_view_id";

    /**
     * Holds INVALID_ID until setId supplies a value.
     */
    private static String id = INVALID_ID;
    /**
     * A set, so requesting the same id twice keeps a single entry.
     */
    private static Set<String> requestedPlacementIds = new HashSet<>();
    private static boolean enabled = false;

    public static String getId() {
        return id;
    }

    public static boolean hasRequestedPlacement(String placementId) {
        return isEnabled() && requestedPlacementIds.contains(placementId);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Rejects empty ids as well as null. A repeated id is only warned about and then falls
     * through, and adding it again leaves the set unchanged.
     */
    public static void onPlacementRequested(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            YMLogger.w(TAG, "Attempted to request a null placement id");
            return;
        }

        if(hasRequestedPlacement(placementId)) {
            YMLogger.w(TAG, "Already requested placement ID (" + placementId + ") within current page view");
        }

        if(!isEnabled()) {
            return;
        }

        requestedPlacementIds.add(placementId);
    }

    public static void setId(String id) {
        PageView.id = id;
    }
}
