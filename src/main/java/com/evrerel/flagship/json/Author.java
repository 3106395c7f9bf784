package com.evrerel.flagship.json;

import java.io.Serializable;

/** An author of the content: the name, shown as the author's text. */
public class Author implements Serializable {
    private String name;
    private String bio;

    public String getName() {
        return name;
    }

    public String getBio() {
        return bio;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
