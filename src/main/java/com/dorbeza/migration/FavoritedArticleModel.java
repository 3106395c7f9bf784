package com.dorbeza.migration;

/**
 * A saved article as the older version of the app left it (files/favorites.json).
 */
public class FavoritedArticleModel {
    // the older version's SaveManager writes the key "contenturl"
    @com.google.gson.annotations.SerializedName("contenturl")
    public String contentUrl;
}
