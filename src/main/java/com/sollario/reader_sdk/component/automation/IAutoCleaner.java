/*
 * Declares the age-based purge of downloaded editions: a day count with an on/off switch and a
 * force flag, a download time kept per edition guid, and a cleanup pass over given editions that
 * reports a Boolean result.
 */
package com.sollario.reader_sdk.component.automation;

import android.content.Context;

import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.content.PageCollection;

import java.util.List;

/**
 * Deletes downloaded editions after a number of days.
 */
public interface IAutoCleaner {
    int getSelectedInterval();

    boolean isForceCleanup();

    void setForceCleanup(boolean forceCleanup);

    void setPurgeTimeInDays(boolean enabled, int days, boolean forceCleanup, Listeners.SimpleResult<Boolean> listener);

    void saveEditionDownload(Context context, String editionGuid);

    void cleanUpDownloadedEditions(List<PageCollection> content, Listeners.SimpleResult<Boolean> listener);
}
