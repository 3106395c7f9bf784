/*
 * Models a section front parsed from JSON with Gson. It holds Page objects whose Module slots
 * carry a main Article and related articles, plus a name, title, ad key and tracking info.
 * getArticlesUrlList walks pages and modules once, then caches the content URLs of the articles
 * that qualify. getTitle falls back to a title derived from the name, and isValid requires a name
 * and at least one page.
 */
package com.evrerel.flagship.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.evrerel.flagship.features.sections.model.ScreenShotInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Json POJO class for Section Front
 */
@Deprecated
public class SectionFront implements Serializable {

    public static final String ARTICLE_NAME_SHARK_HERO = "shark_hero";

    public static final String ARTICLE_TYPE_ARTICLE = "article";
    public static final String ARTICLE_TYPE_BLOG = "blog";
    public static final String ARTICLE_TYPE_BLOG_STORY = "BlogStory";
    public static final String ARTICLE_TYPE_GALLERY = "gallery_story";
    public static final String ARTICLE_TYPE_GALLERY_PHONE = "gallery";
    public static final String ARTICLE_TYPE_PROMO = "promo_story";
    public static final String ARTICLE_TYPE_STORY = "article_story";
    public static final String ARTICLE_TYPE_VIDEO = "video_story";
    public static final String ARTICLE_TYPE_WEB = "web";

    /**
     * Cache for getArticlesUrlList, null until first computed. setPages does not reset it, so the
     * array reflects the pages that were present at the first successful call.
     */
    private String[] _articlesUrls = null;
    private String adKey = null;
    private String name = null;
    private Page[] pages = null;
    private String title = null;
    /**
     * JSON key tracking_info maps here. Other fields use their Java names as keys.
     */
    @SerializedName("tracking_info")
    private TrackingInfo trackingInfo = null;

    /**
     * Parse the json String and return the SectionFront object
     */
    public static SectionFront parse(String jsonString) {
        // A GsonBuilder with no options, so keys must match field names except where
        // @SerializedName overrides them. Unknown keys are ignored, malformed text throws, and a
        // null or empty string yields null.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonString, SectionFront.class);
    }

    /**
     * Turns a file-like name into display words. For example, world-news.json loses .json, becomes
     * world news, and is then passed to ModelHelper.capitalizeWords. A null name becomes an empty
     * string first.
     */
    public static String transformSection(String sectionName) {
        if (sectionName == null) {
            sectionName = "";
        } else if (sectionName.endsWith(".json")) {
            sectionName = sectionName.substring(0, sectionName.length() - ".json".length());
        }
        return ModelHelper.capitalizeWords(sectionName.replace("-", " "));
    }

    public String getAdKey() {
        return adKey;
    }

    public String[] getArticlesUrlList() {
        // Computed only when the cache is empty and pages exist, and later calls return the cached
        // array. With pages null it returns null and caches nothing, so a call after setPages can
        // still compute.
        if (_articlesUrls == null && pages != null) {
            Article article;
            List<Article> articles;
            Article[] relatedArticles;
            int size;
            List<String> urls = new LinkedList<String>();
            for (Page page : pages) {
                if (page.modules == null) {
                    continue;
                }
                for (Module module : page.modules) {
                    article = module.getArticle();
                    relatedArticles = module.getRelatedArticles();

                    // Capacity hint: 1 for a main article plus every related slot, null slots
                    // included. For example, one article and three related gives 4. A module with
                    // neither is skipped.
                    size = (article == null ? 0 : 1) + (relatedArticles == null ? 0 : relatedArticles.length);

                    if (size != 0) {
                        articles = new ArrayList<Article>(size);
                        if (article != null) {
                            articles.add(article);
                        }
                        // Related articles are dropped only for a shark_hero module whose main
                        // article has a panel image photo or path. In that case only the main
                        // article is considered. getName never returns null, so this equals check
                        // is null-safe.
                        if (relatedArticles != null
                                && (!ARTICLE_NAME_SHARK_HERO.equals(module.getName()) || article == null || (article.getPanelImagePhoto() == null && article
                                .getPanelImagePath() == null))) {
                            for (Article relatedArticle : relatedArticles) {
                                if (relatedArticle != null) {
                                    articles.add(relatedArticle);
                                }
                            }
                        }

                        for (Article articleInPage : articles) {
                            // An article is kept if it has a content URL and a type other than
                            // gallery_story, video_story or web, and a null type passes. Order is
                            // pages, then modules, with the main article before related ones, and
                            // duplicates are kept.
                            if (!ARTICLE_TYPE_GALLERY.equals(articleInPage.getType())
                                    && !ARTICLE_TYPE_VIDEO.equals(articleInPage.getType())
                                    && articleInPage.getContentUrl() != null
                                    && !ARTICLE_TYPE_WEB.equals(articleInPage.getType())) {
                                urls.add(articleInPage.getContentUrl());
                            }
                        }
                    }
                }
            }
            // When no articles qualify, an empty array is cached, not null.
            _articlesUrls = new String[urls.size()];
            urls.toArray(_articlesUrls);
        }
        return _articlesUrls;
    }

    public String getName() {
        return name;
    }

    public Page[] getPages() {
        return pages;
    }

    public String getTitle() {
        // An explicit title wins. Otherwise the name is capitalized and then passed through
        // transformSection, which strips .json, turns hyphens into spaces and capitalizes again.
        if (title != null) {
            return title;
        }
        if (name == null) {
            return null;
        }
        return transformSection(ModelHelper.capitalizeWords(name));
    }

    public TrackingInfo getTrackingInfo() {
        return trackingInfo;
    }

    public boolean isValid() {
        // False for a null or empty name, or for null or empty pages. The modules inside the pages
        // are not checked.
        return !(TextUtils.isEmpty(name) || pages == null || pages.length == 0);
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(Page[] pages) {
        this.pages = pages;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackingInfo(TrackingInfo trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    /**
     * One story entry. grid_id and gridId are distinct JSON keys with separate fields, exposed
     * through getGrid_id and getTabletGridId.
     */
    public static class Article implements Serializable {
        private String blurb = null;
        private String blurbPreface = null;
        private String contentUrl = null;
        /**
         * Primitive, so a missing JSON key leaves it at 0.
         */
        private long displayDate;
        private String grid_id = null;
        private String gridId = null;
        private String headline = null;
        private String id = null;
        private String kicker1 = null;
        private String kicker2 = null;
        private String panelImagePath = null;
        /**
         * Has a getter but no setter, as does panelImagePath. getArticlesUrlList reads both for
         * the shark_hero rule.
         */
        private Photo panelImagePhoto;
        private Photo photo = null;
        private ScreenShotInfo screenShotInfo;
        private String summaryText = null;
        private String type = null;
        private String urlPath;

        public String getBlurb() {
            return blurb;
        }

        public String getBlurbPreface() {
            return blurbPreface;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public long getDisplayDate() {
            return displayDate;
        }

        public String getGrid_id() {
            return grid_id;
        }

        /**
         * Never returns null: a missing headline comes back as an empty string.
         */
        public String getHeadline() {
            return headline == null ? "" : headline;
        }

        public String getId() {
            return id;
        }

        public String getKicker1() {
            return kicker1;
        }

        public String getKicker2() {
            return kicker2;
        }

        public String getPanelImagePath() {
            return panelImagePath;
        }

        public Photo getPanelImagePhoto() {
            return panelImagePhoto;
        }

        public Photo getPhoto() {
            return photo;
        }

        public ScreenShotInfo getScreenShotInfo() {
            return screenShotInfo;
        }

        public String getSummaryText() {
            return summaryText;
        }

        public String getTabletGridId() {
            return gridId;
        }

        public String getType() {
            return type;
        }

        public String getUrlPath() {
            return urlPath;
        }

        public void setBlurb(String blurb) {
            this.blurb = blurb;
        }

        public void setBlurbPreface(String blurbPreface) {
            this.blurbPreface = blurbPreface;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public void setDisplayDate(long displayDate) {
            this.displayDate = displayDate;
        }

        public void setGrid_id(String grid_id) {
            this.grid_id = grid_id;
        }

        public void setHeadline(String headline) {
            this.headline = headline;
        }

        public void setPhoto(Photo photo) {
            this.photo = photo;
        }

        public void setScreenShotInfo(ScreenShotInfo screenShotInfo) {
            this.screenShotInfo = screenShotInfo;
        }

        public void setSummaryText(String summaryText) {
            this.summaryText = summaryText;
        }

        public void setTabletGridId(String gridId) {
            this.gridId = gridId;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Image Json
     */
    public static class Photo implements Serializable {
        /**
         * Every field is final and assigned only in the constructor, and there are no setters.
         */
        private final double aspectRatio;
        private final String caption;
        private final String path;
        private final String source;
        private final String url;

        public Photo(String path, String url, String caption, String source, double aspectRatio) {
            super();
            this.path = path;
            this.url = url;
            this.caption = caption;
            this.source = source;
            this.aspectRatio = aspectRatio;
        }

        public double getAspectRatio() {
            return aspectRatio;
        }

        public String getCaption() {
            return caption;
        }

        public String getPath() {
            return path;
        }

        public String getSource() {
            return source;
        }

        public String getUrl() {
            return url;
        }

    }

    public static class Page implements Serializable {
        /**
         * Null when the JSON has no modules key, and getArticlesUrlList skips such pages.
         */
        private Module[] modules = null;
        private String template = null;

        public Module[] getModules() {
            return modules;
        }

        public String getTemplate() {
            return template;
        }

        public void setModules(Module[] modules) {
            this.modules = modules;
        }
    }

    public static class Module implements Serializable {
        private Article article = null;
        /**
         * Final, initialized to null, and without a setter, so no code here assigns it.
         * getRelatedArticles may return null, and callers must handle that.
         */
        private final Article[] related = null;
        private String name = null;
        /**
         * Defaults to false when the JSON omits the key.
         */
        private boolean hideLandscape = false;
        /**
         * JSON keys w and h map to width and height, and a missing key leaves 0.0.
         */
        @SerializedName("w")
        private double width;
        @SerializedName("h")
        private double height;

        public Module() {
            super();
        }

        /**
         * Sets only the size, leaving article and name null; getName then returns an empty string.
         */
        public Module(double width, double height) {
            super();
            this.width = width;
            this.height = height;
        }

        public Article getArticle() {
            return article;
        }

        public double getHeight() {
            return height;
        }

        public String getName() {
            // Returns an empty string instead of null, so name comparisons need no null guard.
            return name == null ? "" : name;
        }

        public Article[] getRelatedArticles() {
            return related;
        }

        public double getWidth() {
            return width;
        }

        public boolean isHideLandscape() {
            return hideLandscape;
        }

        public void setArticle(Article article) {
            this.article = article;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setWidth(double width) {
            this.width = width;
        }

    }
}
