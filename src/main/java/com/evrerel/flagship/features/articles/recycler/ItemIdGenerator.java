package com.evrerel.flagship.features.articles.recycler;

/** Gives the body's items stable ids. */
public interface ItemIdGenerator {
    long getItemId(Object item);
}
