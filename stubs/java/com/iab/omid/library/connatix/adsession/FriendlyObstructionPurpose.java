// Stand-in for the viewability measurement SDK bundled with the video player SDK (it can't be had here): sessions are
// kept and checked locally, nothing is measured or sent.
package com.iab.omid.library.connatix.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
