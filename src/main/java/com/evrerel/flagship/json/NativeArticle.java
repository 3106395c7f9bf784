package com.evrerel.flagship.json;

/** An article (type "article" or "wordpress_story"). */
public class NativeArticle extends NativeContent {
}
