package com.sollario.reader_sdk.component.text_to_speech;

/**
 * A saved text-to-speech item, kept in a file named by its id.
 */
public class TTSData {
    private String id;

    public String getId() {
        return id;
    }
}
