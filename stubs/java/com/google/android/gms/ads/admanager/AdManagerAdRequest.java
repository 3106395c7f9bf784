// Stand-in (part B) for Play services ads' ad manager request: the targeting and extras a request carries.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManagerAdRequest {
    private final Map<String, List<String>> customTargeting;
    private final List<String> categoryExclusions;
    private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras;

    private final String contentUrl;

    /**
     * Only the content URL, targeting, exclusions and extras reach the request; the request agent
     * and publisher-provided id set on the builder are dropped here, whereas the real request
     * carries them.
     */
    private AdManagerAdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
        customTargeting = new HashMap<>(builder.customTargeting);
        categoryExclusions = new ArrayList<>(builder.categoryExclusions);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Returns a Map of value lists; the real class returns custom targeting as a Bundle.
     */
    public Map<String, List<String>> getCustomTargeting() {
        return customTargeting;
    }

    public List<String> getCategoryExclusions() {
        return categoryExclusions;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationAdapter> adapter) {
        return networkExtras.get(adapter);
    }

    public static final class Builder {
        private final Map<String, List<String>> customTargeting = new HashMap<>();
        private final List<String> categoryExclusions = new ArrayList<>();
        private final Map<Class<? extends MediationAdapter>, Bundle> networkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            List<String> values = new ArrayList<>();
            values.add(value);
            customTargeting.put(key, values);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            customTargeting.put(key, new ArrayList<>(values));
            return this;
        }

        public Builder addCategoryExclusion(String category) {
            categoryExclusions.add(category);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        private String requestAgent;
        private String publisherProvidedId;
        private String contentUrl;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
