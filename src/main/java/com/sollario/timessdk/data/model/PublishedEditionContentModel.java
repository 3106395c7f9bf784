package com.sollario.timessdk.data.model;

import java.util.ArrayList;

/**
 * An edition's file manifest (its "hashmaps" feed).
 */
public class PublishedEditionContentModel extends ArrayList<PublishedEditionContentsModelItem> {
    private static final long serialVersionUID = 1L;
}
