/*
 * BaseItem subclass holding a nested Content plus an image URL and integer dimensions. It decides
 * whether the post is a video or a photo from the nested content URL.
 */
package com.evrerel.flagship.json;

public class InstagramItem extends BaseItem {
    public static final String JSON_NAME = "instagram";

    public static enum ContentType {
        VIDEO, PHOTO
    }
    private Content content;
    private String contenturl;
    /**
     * These are primitive ints, so a missing key reads as 0 rather than null.
     */
    private int imageHeight;
    private String imageURL;
    private int imageWidth;

    public Content getContent() {
        return content;
    }

    /**
     * This is a substring test, not a suffix test, so "x/clip.mp4?s=1" gives VIDEO; null content
     * or a null URL gives PHOTO.
     */
    public ContentType getContentType() {
        String url = content != null ? content.getUrl() : null;
        ContentType contentType = ContentType.PHOTO;
        if (url != null) {
            contentType = url.contains(".mp4") ? ContentType.VIDEO : ContentType.PHOTO;
        }
        return contentType;
    }

    public String getContenturl() {
        return contenturl;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getImageWidth() {
        return imageWidth;
    }

}
