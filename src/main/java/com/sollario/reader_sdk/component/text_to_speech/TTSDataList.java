/*
 * Wraps a list of TTSData items; the setter stores the given list itself, uncopied.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import java.util.List;

/**
 * The saved text-to-speech items.
 */
public class TTSDataList {
    private List<TTSData> ttsData;

    public void setTtsData(List<TTSData> ttsData) {
        this.ttsData = ttsData;
    }
}
