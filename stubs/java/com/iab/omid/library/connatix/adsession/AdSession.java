// Stand-in for the viewability measurement SDK bundled with the video player SDK (it can't be had here): sessions are
// kept and checked locally, nothing is measured or sent. A session holds its ad view and its friendly obstructions between start and finish.
package com.iab.omid.library.connatix.adsession;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdSession {
    private View adView;
    private final Map<View, FriendlyObstructionPurpose> obstructions = new LinkedHashMap<>();
    private boolean started;
    private boolean finished;

    private AdSession() {
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!com.iab.omid.library.connatix.Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        return new AdSession();
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = view;
        }
    }

    public void start() {
        if (adView == null) {
            throw new IllegalStateException("no ad view registered");
        }
        if (!finished) {
            started = true;
        }
    }

    public void finish() {
        started = false;
        finished = true;
        obstructions.clear();
        adView = null;
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished && view != null) {
            obstructions.put(view, purpose);
        }
    }

    public void removeFriendlyObstruction(View view) {
        if (!finished) {
            obstructions.remove(view);
        }
    }
}
