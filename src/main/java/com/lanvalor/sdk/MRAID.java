/*
 * Keeps one process-wide list of native features that starts with every NativeFeature in
 * declaration order. Removals shrink the list, and getSupportedNativeFeatures reports the names of
 * the features that remain. Both methods lock on the class, so reads and removals from different
 * threads do not interleave.
 */
package com.lanvalor.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The MRAID native features the ad view offers to ads; the app's manifest can turn features off (ManifestUtil).
 */
public final class MRAID {
    public enum NativeFeature {
        SMS("sms"), TEL("tel"), CALENDAR("calendar"), STORE_PICTURE("storePicture"), INLINE_VIDEO("inlineVideo");

        private final String name;

        NativeFeature(String name) {
            this.name = name;
        }
    }

    private static final List<NativeFeature> supported = new ArrayList<>();

    static {
        for (NativeFeature feature : NativeFeature.values()) {
            supported.add(feature);
        }
    }

    private MRAID() {
    }

    public static synchronized String[] getSupportedNativeFeatures() {
        String[] names = new String[supported.size()];
        for (int i = 0; i < names.length; i++) {
            // Names keep the list's order; after removing TEL the result is sms, calendar,
            // storePicture, inlineVideo.
            names[i] = supported.get(i).name;
        }
        return names;
    }

    public static synchronized void removeSupportedFeature(NativeFeature feature) {
        // Removing a feature that is already gone leaves the list unchanged.
        supported.remove(feature);
    }
}
