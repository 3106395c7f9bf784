// Stand-in for the in-read video ad SDK (its ad service can't be had here). Settings of one ad request: the page URL the ad is shown beside.
package tv.melsadex.sdk.android;

public final class AdSettings {
    public final String pageUrl;

    private AdSettings(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public static final class Builder {
        private String pageUrl;

        public Builder pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public AdSettings build() {
            return new AdSettings(pageUrl);
        }
    }
}
