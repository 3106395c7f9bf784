/*
 * Stand-in (part A) for a push notification of the push SDK.
 */
package com.pushly.android.models;

public class PNNotification {
    private final int id;
    private final String title;
    private final String body;
    private final String imageURL;
    private final String landingURL;

    public PNNotification(int id, String title, String body, String imageURL, String landingURL) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.imageURL = imageURL;
        this.landingURL = landingURL;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLandingURL() {
        return landingURL;
    }
}
