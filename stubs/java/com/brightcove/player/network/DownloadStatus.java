// Stand-in for the video player SDK's offline download status (no video is downloaded here): a status code and the
// bytes downloaded of the estimated size.
package com.brightcove.player.network;

public class DownloadStatus {
    private final int code;
    private final long bytesDownloaded;
    private final long estimatedSize;

    public DownloadStatus(int code, long bytesDownloaded, long estimatedSize) {
        this.code = code;
        this.bytesDownloaded = bytesDownloaded;
        this.estimatedSize = estimatedSize;
    }

    public int getCode() {
        return code;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public long getEstimatedSize() {
        return estimatedSize;
    }
}
