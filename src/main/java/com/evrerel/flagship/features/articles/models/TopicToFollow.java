package com.evrerel.flagship.features.articles.models;

/** A topic of the article the reader may follow. */
public class TopicToFollow {
    private final String id;
    private final String name;
    private final boolean selected;

    public TopicToFollow(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    /** The form BasePrefUtils calls: name, whether it is followed, id. */
    public TopicToFollow(String name, boolean selected, String id) {
        this(id, name, selected);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
