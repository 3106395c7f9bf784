// Stand-in: the code calls PinkiePie.DianePie() where the ad SDK's load/show calls stood (banner, interstitial,
// A9 bids, consent). No ad network can be reached here, so the call does nothing and no ad ever loads.
package com;

public final class PinkiePie {
    private PinkiePie() {
    }

    public static void DianePie() {
    }
}
