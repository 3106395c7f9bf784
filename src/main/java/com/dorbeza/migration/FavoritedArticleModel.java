package com.dorbeza.migration;

/**
 * A saved article as the older version of the app left it (files/favorites.json).
 */
public class FavoritedArticleModel {
    public String contentUrl;
}
