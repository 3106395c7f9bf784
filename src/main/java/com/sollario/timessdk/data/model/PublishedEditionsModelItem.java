/*
 * Holds one named group of published editions as a mutable bean. PublishedEditionsParser fills it
 * through the two-argument constructor, and the no-argument constructor with setters leaves both
 * fields null until they are set.
 */
package com.sollario.timessdk.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the published editions list (a publication and its supplements).
 */
public class PublishedEditionsModelItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * May be null. PublishedEditionsModel.getFlattenedList skips a null list and any null entries
     * in it.
     */
    private List<PublishedEdition> editions;

    public PublishedEditionsModelItem() {
    }

    public PublishedEditionsModelItem(String name, List<PublishedEdition> editions) {
        this.name = name;
        this.editions = editions;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PublishedEdition> getEditions() {
        return editions;
    }

    public void setEditions(List<PublishedEdition> editions) {
        this.editions = editions;
    }
}
