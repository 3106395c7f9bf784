/*
 * Declares saving, checking and removing text-to-speech items by id. getAllSavedTTS both returns
 * the saved list and takes a callback for a TTSDataList.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.text_to_speech.TTSData;
import com.sollario.reader_sdk.component.text_to_speech.TTSDataList;
import java.util.List;

/**
 * The store of saved text-to-speech items.
 */
public interface ITTSManager {
    List<TTSData> getAllSavedTTS(IContentManager.IContentListener<TTSDataList> callback);
    boolean isTTSAudioSaved(String id);
    void removeTTSAudio(String id, IContentManager.IContentListener<IContent> callback);
    void saveTTSAudio(TTSData ttsData, IContentManager.IContentListener<IContent> callback);
}
