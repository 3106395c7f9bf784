/*
 * Gson target for the search reply: metadata carries the total and paging values, and data holds
 * result items that adapt the reply's nested objects to the SearchResultItem interface. Item
 * getters unwrap small holder classes and return null when any level is missing. The URL getter
 * looks up a per-site URL with the static id and falls back to the canonical URL.
 */
package com.dorbeza.search;

import com.google.gson.annotations.SerializedName;
import com.dorbeza.LatApp;
import com.evrerel.flagship.content.search.SearchResultItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LatSearchResponse {

    /**
     * Read from app config once, when the class loads, so later config changes are not seen. Being
     * static, it is also skipped by Gson.
     */
    public static String id = LatApp.instance.getConfigManager().getAppConfig().getSearchId();

    public Metadata metadata;


    /**
     * Gson fills this list with LatSearchResultItem instances, which the manager hands to
     * SearchResult.
     */
    public List<LatSearchResultItem> data;

    public static class Metadata {

        @SerializedName("total_hits")
        public int total;

        @SerializedName("per_page")
        public int perPage;

        public int page;

    }

    public static class LatSearchResultItem implements SearchResultItem {

        @SerializedName("type")
        private String type;

        @SerializedName("display_date")
        private Date displayDate;

        @SerializedName("description")
        private BasicContainer description;

        @SerializedName("promo_items")
        private Promo promo;

        @SerializedName("credits")
        private Credits credits;

        @SerializedName("headlines")
        private BasicContainer headlines;

        @SerializedName("websites")
        private Map<String, Object> websites;

        @SerializedName("canonical_url")
        private String canonicalUrl;

        @Override
        public String getWebHeadline() {
            return this.getHeadline();
        }

        @Override
        public String getHeadline() {
             return headlines != null ? headlines.basic : null;
        }

        @Override
        public String getThumbUrl() {
            return promo != null && promo.basic != null ? promo.basic.url : null;
        }

        @Override
        public String getUrl() {

            // Finds this site's entry in websites by id and returns its website_url when that is
            // present and non-empty. An empty websites map, a missing entry or an empty
            // website_url all fall back to canonicalUrl, which may itself be null.
            if(websites != null && websites.size() > 0) {
                Map<String, String> site = (Map<String, String>)websites.get(id);
                if(site != null && site.size() > 0) {
                    String url = site.get("website_url");
                    return url != null && !url.isEmpty() ? url : canonicalUrl;
                }
            }
            return canonicalUrl;
        }

        @Override
        public String getUrl(String s) {
            return this.getUrl();
        }

        @Override
        public String getSystemId() {
             return "";
        }

        @Override
        public String getByLine() {

            // Joins author names with ", ": authors "A" and "B" give "A, B". A missing credits
            // block, a missing list or an empty array give null.
            if (this.credits != null && this.credits.by != null ) {
                    if (this.credits.by.length == 1) {
                        return this.credits.by[0].name;
                    } else if (this.credits.by.length > 1) {
                        StringBuilder sb = new StringBuilder(this.credits.by[0].name);
                        for (int index = 1; index < this.credits.by.length; index++) {
                            sb.append(", ").append(this.credits.by[index].name);
                        }
                        return sb.toString();
                    }
            }

            return null;
        }


        @Override
        public Long getDisplayDateTime() {

            // When the reply has no display date, an item reports the time at which this getter is
            // called.
            long dateTime = System.currentTimeMillis();

            if (this.displayDate != null) {
                dateTime = this.displayDate.getTime();
            }

            return dateTime;
        }

        @Override
        public String getBlurb() {
              return description != null ? description.basic : null;
        }

        @Override
        public String getContentType() {
            return type;
        }

        @Override
        public String getAccessLevel() {
            return "";
        }

    }

    /**
     * These holder types mirror the reply's nested JSON objects; Gson fills their package-private
     * fields by name.
     */
    private static class Promo {
        Image basic;
    }

    private static class Image {
        String url;
    }

    private static class Credits {
        Author[] by;
    }

    private static class Author {
        String name;
    }

    private static class BasicContainer {
        String basic;
    }

}
