/*
 * Represents a downloaded zip archive as byte content, adding the location the archive was
 * requested to be placed at. An instance comes from a cache entry, from a zip download stub, or
 * from a Parcel. In the Parcel, the location is written after everything ByteContent writes.
 */
package com.sollario.reader_sdk.component.object.content;

import android.os.Parcel;

import com.android.volley.Cache;
import com.sollario.downloads.objects.ZipDownloadStub;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;

import org.apache.commons.io.FilenameUtils;

public class ZipContent extends ByteContent {

    /**
     * Filled from ContentOptions.requestedPath when built from a cached entry; the stub
     * constructor leaves it null.
     */
    private String mZipLocation;


    public ZipContent() {
        super();
    }

    public ZipContent(
            final Parcel in
    ) {
        super(in);
        mZipLocation = in.readString();
    }

    public ZipContent(
            final Cache.Entry cacheEntry
    ) {
        super(cacheEntry);
        // A download id of -1 or below keeps whatever id the superclass set. Otherwise, for
        // example, download id 42 becomes the id "42".
        if (cacheEntry instanceof CachedObject) {
            CachedObject cachedObject = (CachedObject) cacheEntry;
            if (cachedObject.getDownloadId() > -1) {
                mId = String.valueOf(cachedObject.getDownloadId());
            }
            ContentOptions options = cachedObject.getContentOptions();
            if (options != null) {
                mZipLocation = options.requestedPath;
            }
        }
    }

    /**
     * Splits the stub's file name into name and directory, so "/data/zips/a.zip" gives "a.zip" and
     * "/data/zips/". The key is set last because it copies the URL stored just before.
     */
    public ZipContent(
            final ZipDownloadStub zipDownloadStub
    ) {
        mId = String.valueOf(zipDownloadStub.mDownloadId);
        setUrl(zipDownloadStub.mZipUrl);
        setFileName(FilenameUtils.getName(zipDownloadStub.mFileName));
        setContentDir(FilenameUtils.getFullPath(zipDownloadStub.mFileName));
        setKey(getUrl());
    }


    public String getZipLocation() {
        return mZipLocation;
    }

    @Override
    public void writeToParcel(
            final Parcel dest,
            final int flags
    ) {
        super.writeToParcel(
                dest,
                flags
        );
        // Written after the ByteContent fields, matching the Parcel constructor's read order.
        dest.writeString(mZipLocation);
    }


    public void setZipLocation(
            final String zipLocation
    ) {
        this.mZipLocation = zipLocation;
    }


}
