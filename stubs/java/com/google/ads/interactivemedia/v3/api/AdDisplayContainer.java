// Stand-in for the video-ads SDK's display container (the ad SDK can't be had here).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup adContainer;
    private Object player;

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public void setPlayer(Object player) {
        this.player = player;
    }
}
