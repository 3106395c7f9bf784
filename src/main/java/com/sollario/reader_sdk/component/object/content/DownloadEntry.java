package com.sollario.reader_sdk.component.object.content;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.downloads2.edition.PSEditionManager;

/**
 * A row of the edition database: an edition's download, its state, when it changed, the options it
 * was opened with and where its zip is.
 */
public class DownloadEntry {

    private String editionGuid;
    private PSEditionManager.PSDownloadState state;
    private long timestamp;
    private ContentOptions contentOptions;
    private String zipLocation;

    public DownloadEntry() {
    }

    public String getEditionGuid() { return editionGuid; }

    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    public PSEditionManager.PSDownloadState getState() { return state; }

    public void setState(PSEditionManager.PSDownloadState state) { this.state = state; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public ContentOptions getContentOptions() { return contentOptions; }

    public void setContentOptions(ContentOptions contentOptions) { this.contentOptions = contentOptions; }

    public String getZipLocation() { return zipLocation; }

    public void setZipLocation(String zipLocation) { this.zipLocation = zipLocation; }
}
