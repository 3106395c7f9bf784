package com.sollario.downloads.objects;

/**
 * A zip handed to the download manager: its download id, URL and file name.
 */
public class ZipDownloadStub {
    public long mDownloadId;
    public String mZipUrl;
    public String mFileName;
}
