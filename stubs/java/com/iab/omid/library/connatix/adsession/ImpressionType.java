// Stand-in for the viewability measurement SDK bundled with the video player SDK (it can't be had here): sessions are
// kept and checked locally, nothing is measured or sent.
package com.iab.omid.library.connatix.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
