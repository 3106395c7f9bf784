/*
 * Holds a medal table: an array of per-country rows plus a title and two link strings. The
 * accessors store and return each value unchanged.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.json.CountryMedalItem;

public class OlympicsMedalsModel extends ArticleModelItem {

    /**
     * The array is stored and returned by reference, so edits to it through either accessor show
     * in this model; it is null until set.
     */
    private CountryMedalItem[] data;
    /**
     * link and linkURL are separate fields with separate accessors; setting one does not fill the
     * other.
     */
    private String link;
    private String linkURL;
    private String title;

    public CountryMedalItem[] getData() {
        return data;
    }

    public String getLink() {
        return link;
    }

    public String getLinkURL() {
        return linkURL;
    }

    public String getTitle() {
        return title;
    }

    public void setData(CountryMedalItem[] data) {
        this.data = data;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLinkURL(String linkURL) {
        this.linkURL = linkURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
