/*
 * Chooses DASH tracks for offline playback. selectTracks first scans the period's adaptation sets
 * of the configured type, picks one representation from each, and records it in
 * highestRenditionSet only if its file exists on disk. It then hands the manifest to the wrapped
 * selector through an Output that forwards only fixed tracks whose representation was recorded, so
 * the set must be filled before delegating. The recorded set is kept in the instance and persists
 * between calls.
 */
package com.brightcove.player.dash;

import android.content.Context;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A DashTrackSelector that returns selection of representations based on
 * whether they are cached and if they are of the highest bitrate. It
 * wraps another DashTrackSelector, which performs the actual selection;
 * only fixed tracks that are available offline are passed on.
 */
@Deprecated
public class OfflineDashTrackSelector implements DashTrackSelector {

    private static final String TAG = OfflineDashTrackSelector.class.getSimpleName();

    /**
     * Only adaptation sets whose type equals this value are scanned, and the value also decides
     * how a representation is picked and how its file is located.
     */
    private final int adaptationSetType;

    private final DashTrackSelector dashTrackSelector;

    /**
     * Filled in selectTracks before delegation and read by the filtering Output's fixedTrack.
     */
    private final Set<Representation> highestRenditionSet;

    private Context context;

    /**
     * The constructor - set the DashTrackSelector that will do the selection
     */
    public OfflineDashTrackSelector(final Context context,
        final DashTrackSelector dashTrackSelector, final int adaptationSetType) {
        this.highestRenditionSet = new HashSet<Representation>();
        this.context = context;
        this.dashTrackSelector = dashTrackSelector;
        this.adaptationSetType = adaptationSetType;
    }

    /**
     * Find one of the representations that is offline.
     */
    private Representation findOfflineRepresentation(
            final AdaptationSet adaptationSet, final int type) {
        // Stays null when the set is null or none of its representations has a file on disk.
        Representation representation= null;
        if (null != adaptationSet) {
            Iterator<Representation> iterator = adaptationSet.representations.iterator();
            while (iterator.hasNext()) {
                // use the first offline representation
                Representation tempRepresentation = iterator.next();
                if (isRepresentationOffline(tempRepresentation, type)) {
                    representation = tempRepresentation;
                    break;
                }
            }
        }
        return representation;
    }

    /**
     * Check if the representation's file can be found on the filesystem.
     */
    private boolean isRepresentationOffline(final Representation representation,
                                            final int type) {
        // A null from either lookup in selectTracks ends here as not offline, so nothing is
        // recorded for that adaptation set.
        if (null == representation) {
            return false;
        }

        // Type 2 is checked by its base URL, all other types by their
        // absolute cache path
        File cacheFile;
        if (type == 2) {
            cacheFile = new File(representation.baseUrl);
        } else {
            cacheFile = new File(DashUtil.getRepresentationAbsolutePath(representation));
        }
        // File.exists is true for a directory as well as a regular file.
        if (cacheFile.exists()) {
            return true;
        }
        return false;
    }

    @Override
    public void selectTracks(final MediaPresentationDescription manifest,
                             final int periodIndex, final Output output)
                            throws IOException {
        if (manifest != null) {
            final Period period = manifest.getPeriod(periodIndex);
            if (period != null) {
                for (final AdaptationSet adaptationSet : period.adaptationSets) {
                    if (adaptationSet.type == adaptationSetType) {

                        Representation representation;

                        // Type 0 uses the first offline representation,
                        // other types the highest one
                        if (adaptationSetType == 0) {
                            representation = findOfflineRepresentation(adaptationSet,
                                    adaptationSetType);
                        } else {
                            representation = DashUtil.getHighestRepresentation(adaptationSet);
                        }


                        // For type 0 this repeats the check already passed in
                        // findOfflineRepresentation. For other types it is the only check, so a
                        // highest representation missing from disk leaves its set unrecorded and
                        // every fixed track the delegate picks there is dropped.
                        if (isRepresentationOffline(representation, adaptationSetType)) {
                            highestRenditionSet.add(representation);
                        }
                    }
                }
            }
        }

        // The wrapped selector makes the choice, and this Output sits between it and the caller's
        // output as a filter.
        dashTrackSelector.selectTracks(manifest, periodIndex, new Output() {
            // Adaptive selections are ignored, so the caller only ever receives fixed tracks.
            @Override
            public void adaptiveTrack(final MediaPresentationDescription mpd,
                                      final int periodIndex,
                final int adaptationSetIndex, final int[] allRepresentationIndices) {
            }

            @Override
            public void fixedTrack(final MediaPresentationDescription mpd,
                                   final int periodIndex,
                final int adaptationSetIndex, final int selectedRepresentationIndex) {
                if (mpd != null) {
                    Period period = mpd.getPeriod(periodIndex);
                    if (period == null) {
                        return;
                    }
                    // The indices come from the delegate and are used as given; List.get throws if
                    // one is out of range.
                    AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
                    Representation representation = adaptationSet.representations.
                            get(selectedRepresentationIndex);
                    // For example, if a set has representations A, B and C and only B was
                    // recorded, index 1 (B) is forwarded while index 2 (C) is dropped.
                    if (highestRenditionSet.contains(representation)) {
                        output.fixedTrack(mpd, periodIndex,
                                adaptationSetIndex, selectedRepresentationIndex);
                    }
                }
            }
        });
    }
}
