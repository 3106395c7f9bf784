/*
 * ResourceManifest that also records where an image came from and its pixel width and height. The
 * first six constructor arguments pass to the superclass unchanged, and the last three are stored
 * in final fields with plain getters.
 */
package com.evrerel.flagship.json;

public class ImageResourceManifest extends ResourceManifest {

    private final String imageFrom;
    private final int width;
    private final int height;

    public ImageResourceManifest(String fileName, long lmt, Long fileLen, String originalMimeType, String id,
        String checksum, String imageFrom, int width, int height) {
        super(fileName, lmt, fileLen, originalMimeType, id, checksum);

        this.imageFrom = imageFrom;
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public String getImageFrom() {
        return imageFrom;
    }

    public int getWidth() {
        return width;
    }

}
