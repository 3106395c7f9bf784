/*
 * Holds one pullout's section id, name, thumbnail, edition and filter flag, and presents it to
 * browsing code through IBrowsable. The section id serves as both id and page id, and the
 * thumbnail serves as the image. The IBrowsable members it has no data for return fixed values:
 * null, false or 0.
 */
package com.sollario.reader_sdk.component.object.content.template;

import com.sollario.reader_sdk.component.listener.IBrowsable;

import java.io.Serializable;

/**
 * A pullout (supplement) of a template edition: a section shown as its own card with a thumbnail.
 */
public class TemplatePullout implements IBrowsable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored in the TemplatePullout table as an INTEGER NOT NULL column, holding 0 or 1.
     */
    private boolean filtered;
    private String name;
    private String sectionid;
    private String thumbnail;
    private String editionGuid;

    public TemplatePullout() {
    }

    public boolean isFiltered() { return filtered; }

    public void setFiltered(boolean filtered) { this.filtered = filtered; }

    @Override
    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSectionid() { return sectionid; }

    public void setSectionid(String sectionid) { this.sectionid = sectionid; }

    public String getThumbnail() { return thumbnail; }

    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }

    @Override
    public String getEditionGuid() { return editionGuid; }

    public void setEditionGuid(String editionGuid) { this.editionGuid = editionGuid; }

    /**
     * sectionid is also the primary key of the TemplatePullout table, so a pullout whose sectionid
     * is null cannot be stored there.
     */
    @Override
    public String getId() { return sectionid; }

    @Override
    public String getPubGuid() { return null; }

    @Override
    public String getImage() { return thumbnail; }

    @Override
    public String getDate() { return null; }

    @Override
    public String getDisplayName() { return name; }

    @Override
    public long getLastModified() { return 0; }

    /**
     * A pullout is treated as a single page, so this is always 1.
     */
    @Override
    public int getPageNum() { return 1; }

    @Override
    public String getPageId() { return sectionid; }

    @Override
    public String getIosPid() { return null; }

    @Override
    public boolean shouldUseCustomName() { return false; }

    @Override
    public boolean isEncrypted() { return false; }
}
