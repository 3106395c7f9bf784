/*
 * BaseItem subclass with a CountryMedalItem array and three strings (link, linkURL and title),
 * each read from a same-named JSON key and exposed through a getter and a public setter.
 */
package com.evrerel.flagship.json;

public class OlympicsMedalsItem extends BaseItem {

    public static final String JSON_NAME = "olympics";

    private CountryMedalItem[] data;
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
