package com.evrerel.flagship.json.mapper;

/** Turns a URL of the content (an image, a link) into the URL to load. */
public interface UrlResolver {
    String resolveUrl(String url);
}
