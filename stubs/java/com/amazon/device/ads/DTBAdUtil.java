// Stand-in for the A9 ads SDK's helper that turns a bid into ad-request targeting (see AdRegistration).
package com.amazon.device.ads;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

public enum DTBAdUtil {
    INSTANCE;

    public PublisherAdRequest.Builder createPublisherAdRequestBuilder(DTBAdResponse response) {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (response != null && response.getBidId() != null) {
            builder.addCustomTargeting("amzn_b", response.getBidId());
        }
        return builder;
    }
}
