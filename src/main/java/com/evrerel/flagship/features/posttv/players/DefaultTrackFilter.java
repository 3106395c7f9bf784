/*
 * Decides which track formats the track selection view keeps. A format without a language is
 * dropped. The subtitle format with id ID_SUBTITLE_URL is hidden whenever any group holds another
 * format with a different id and a language.
 */
package com.evrerel.flagship.features.posttv.players;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

class DefaultTrackFilter implements WaPoTrackSelectionView.TrackFilter {
    @Override
    public boolean filter(Format format, TrackGroupArray groups) {
        if (format == null) {
            return false;
        }

        if (format.language == null) {
            return false;
        }


        // Example: groups with the URL subtitle and an English format with id "en" make this
        // return false. If the URL subtitle is the only format with a language, it is kept.
        if ("ID_SUBTITLE_URL".equals(format.id)) {
            for (int i = 0; i < groups.length; i++) {
                TrackGroup group = groups.get(i);
                for (int groupIndex = 0; groupIndex < group.length; groupIndex++) {
                    Format flipSubtitle = group.getFormat(groupIndex);
                    if (flipSubtitle != null
                            && !"ID_SUBTITLE_URL".equals(flipSubtitle.id)
                            && flipSubtitle.language != null) {
                        // If this is URL based subtitle but other subtitles are available
                        // hide this
                        return false;
                    }
                }
            }
        }


        // Tracks with a language are kept
        return true;
    }
}
