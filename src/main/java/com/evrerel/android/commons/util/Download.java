/*
 * Holds one system download's request fields and its reported progress. The constructor and
 * setters prepare a request for enqueue, while get builds a fresh instance from the service's row.
 * An instance made directly keeps its status and both byte counts at zero, since only get assigns
 * them.
 */
package com.evrerel.android.commons.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

/**
 * A file download through the system DownloadManager: built with its source and the local path it is saved to, then
 * enqueued; get() reads back one download's state (a DownloadManager.STATUS_* value and its bytes) by id.
 */
public class Download {
    private final Context context;
    private final Uri uri;
    private final String path;
    private String title;
    private String description;
    private int status;
    private long downloadedBytes;
    private long totalBytes;

    public Download(Context context, Uri uri, String path) {
        // Keeps the application context when there is one, so a stored download does not hold a
        // passed activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.path = path;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /** Hands the download to the DownloadManager; its id, or -1 when there is no DownloadManager. */
    public static long enqueue(Download download) {
        DownloadManager manager = (DownloadManager) download.context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return -1;
        }
        DownloadManager.Request request = new DownloadManager.Request(download.uri)
                .setDestinationUri(Uri.fromFile(new File(download.path)));
        // Title and description are set only when given; otherwise the request keeps the manager's
        // defaults.
        if (download.title != null) {
            request.setTitle(download.title);
        }
        if (download.description != null) {
            request.setDescription(download.description);
        }
        return manager.enqueue(request);
    }

    /** The download with this id as the DownloadManager has it now, or null when it has none. */
    public static Download get(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return null;
        }
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return null;
        }
        try {
            // An unknown id gives an empty cursor, so the result is null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            String local = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            String remote = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
            Download download = new Download(context, remote != null ? Uri.parse(remote) : null,
                    local != null ? Uri.parse(local).getPath() : null);
            download.title = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
            download.description = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
            // Status is one of the DownloadManager STATUS constants.
            download.status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            download.downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            download.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            return download;
        } finally {
            // The cursor is closed in finally, so it is released on the early null return and when
            // a column is missing.
            cursor.close();
        }
    }
}
