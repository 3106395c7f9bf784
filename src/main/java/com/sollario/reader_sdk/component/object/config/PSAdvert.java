package com.sollario.reader_sdk.component.object.config;

/**
 * The reader's advert setting: its unit id and format.
 */
public class PSAdvert {
    public String id;
    public String format;
}
