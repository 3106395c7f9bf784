// Stand-in for Play services ads' ad-manager request (see PublisherAdView): its targeting.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

/**
 * Keeps only custom targeting; build gives the request its own copy.
 */
public final class PublisherAdRequest {
    private final Bundle targeting;

    private PublisherAdRequest(Bundle targeting) {
        this.targeting = targeting;
    }

    public Bundle getCustomTargeting() {
        return targeting;
    }

    public static final class Builder {
        private final Bundle targeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            targeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(targeting));
        }
    }
}
