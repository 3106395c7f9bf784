// Stand-in for the MRAID ad view library's native-feature listener (see MRAIDView).
package org.nexage.sourcekit.mraid;

public interface MRAIDNativeFeatureListener {
    void mraidNativeFeatureCallTel(String url);

    void mraidNativeFeatureOpenBrowser(String url);

    void mraidNativeFeatureSendSms(String url);
}
