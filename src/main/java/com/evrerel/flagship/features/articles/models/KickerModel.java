package com.evrerel.flagship.features.articles.models;

/** The kicker above the title: its text and the story's kind. */
public class KickerModel extends TextItem {
    private String storyType;

    public String getStoryType() {
        return storyType;
    }

    public void setStoryType(String storyType) {
        this.storyType = storyType;
    }

}
