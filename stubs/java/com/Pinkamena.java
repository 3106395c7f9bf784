// Stand-in: the older version calls Pinkamena.DianePie() where the ad SDK's loadAd calls stood (DFP banner, A9
// bid). No ad network can be reached here, so the call does nothing and no ad loads.
package com;

public final class Pinkamena {
    private Pinkamena() {
    }

    public static void DianePie() {
    }
}
