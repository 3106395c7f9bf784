// Stand-in for the viewability measurement SDK bundled with the video player SDK (it can't be had here): sessions are
// kept and checked locally, nothing is measured or sent.
package com.iab.omid.library.connatix.adsession;

public final class AdSessionConfiguration {
    private AdSessionConfiguration() {
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null) {
            throw new IllegalArgumentException("creative type, impression type and impression owner are required");
        }
        if (impressionOwner == Owner.NONE) {
            throw new IllegalArgumentException("the impression owner can't be none");
        }
        return new AdSessionConfiguration();
    }
}
