package com.sollario.timessdk.sdk

import com.sollario.timessdk.sdk.published.PublishedEditionDownloader

/**
 * The downloader of an edition opened for reading on the fly: it fetches the file list and the
 * first stage (the groups the reader needs to open the edition) like the published downloader,
 * then reports the second stage complete without fetching the remaining groups.
 */
open class UnpublishedEditionDownloader : PublishedEditionDownloader() {

    override fun downloadPublishedEditionFileGroups(groupsToDownload: ArrayList<String>?): Boolean {
        if (hasDownloadedFirstGroup && groupsToDownload != null) {
            if (!hasDownloadedSecondGroup) {
                hasDownloadedSecondGroup = true
                mListener?.secondStageComplete(this.javaClass)
            }
            return false
        }
        return super.downloadPublishedEditionFileGroups(groupsToDownload)
    }
}
