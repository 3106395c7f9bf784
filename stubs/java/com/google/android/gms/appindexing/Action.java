// Stand-in for Play services' app-indexing action (see AppIndex).
package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Keeps newAction's four values; only the title can be read back.
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    private final String type;
    private final String title;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }

    public String getTitle() {
        return title;
    }
}
