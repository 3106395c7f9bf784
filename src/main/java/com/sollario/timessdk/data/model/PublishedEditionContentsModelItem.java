package com.sollario.timessdk.data.model;

import java.io.Serializable;

/**
 * One file of an edition's file manifest: its url, its hash (the name the edition refers to it
 * by), the download group it belongs to ("0" and "1" come first) and whether it is a shared
 * resource of the account rather than of the edition.
 */
public class PublishedEditionContentsModelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String hash;
    private String zip;
    private Boolean isResource;

    public PublishedEditionContentsModelItem() {
    }

    public PublishedEditionContentsModelItem(String url, String hash, String zip, Boolean isResource) {
        this.url = url;
        this.hash = hash;
        this.zip = zip;
        this.isResource = isResource;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Boolean isResource() {
        return isResource;
    }

    public void setResource(Boolean resource) {
        isResource = resource;
    }
}
