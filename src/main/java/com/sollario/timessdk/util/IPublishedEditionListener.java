package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;
import com.sollario.timessdk.sdk.published.IPublishedEditionDownloader;

/**
 * Progress of a published edition's download: the file list, the first stage (the groups needed
 * to open the edition), the second stage (the rest) and the progress in between.
 */
public interface IPublishedEditionListener {
    void downloadedFileList(PublishedEditionContentModel fileList);

    void firstStageComplete(PublishedEditionContentModel publishedEditionContentModel);

    void secondStageComplete(Class<? extends IPublishedEditionDownloader> downloaderType);

    void progressUpdate(String editionGuid, int stageProgress, int stageTotal, int current, int total);

    void failed(ContentException ex);
}
