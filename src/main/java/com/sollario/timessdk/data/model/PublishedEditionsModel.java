package com.sollario.timessdk.data.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The published editions list of an application: its groups in feed order.
 */
public class PublishedEditionsModel extends ArrayList<PublishedEditionsModelItem> {

    /**
     * Every group's editions in one list, group by group; null when the list has no edition.
     */
    public List<PublishedEdition> getFlattenedList() {
        ArrayList<PublishedEdition> list = new ArrayList<>();
        for (PublishedEditionsModelItem item : this) {
            if (item != null && item.getEditions() != null) {
                for (PublishedEdition edition : item.getEditions()) {
                    if (edition != null) {
                        list.add(edition);
                    }
                }
            }
        }
        return list.isEmpty() ? null : list;
    }
}
