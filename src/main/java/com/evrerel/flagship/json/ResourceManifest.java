package com.evrerel.flagship.json;

/**
 * One file of a bundle's manifest: its name, last modification time, length (null when not known), original MIME
 * type, id and checksum.
 */
public class ResourceManifest {

    private final String fileName;
    private final long lmt;
    private final Long fileLen;
    private final String originalMimeType;
    private final String id;
    private final String checksum;

    public ResourceManifest(String fileName, long lmt, Long fileLen, String originalMimeType, String id,
        String checksum) {
        this.fileName = fileName;
        this.lmt = lmt;
        this.fileLen = fileLen;
        this.originalMimeType = originalMimeType;
        this.id = id;
        this.checksum = checksum;
    }
}
