// Stand-in for the in-read video ad SDK (its ad service can't be had here). A loaded ad and its load state (one of PublicInterface's states).
package tv.melsadex.sdk.android;

public class MelsadexAd {
    private int loadState = PublicInterface.IDLE;

    public int getLoadState() {
        return loadState;
    }

    void setLoadState(int loadState) {
        this.loadState = loadState;
    }
}
