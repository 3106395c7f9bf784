/*
 * Holds the author's bio text as a body item, which the adapter shows in its author-info row.
 */
package com.evrerel.flagship.features.articles.models;

import com.evrerel.flagship.ArticleModelItem;

/** The author's note under the article. */
public class AuthorInfoModel extends ArticleModelItem {
    private String bio;

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

}
