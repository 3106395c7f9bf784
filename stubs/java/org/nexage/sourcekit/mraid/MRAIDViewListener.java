// Stand-in for the MRAID ad view library's view listener (the patched library can't be had here; see MRAIDView).
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView view);

    void mraidViewExpand(MRAIDView view);

    void mraidViewClose(MRAIDView view);
}
