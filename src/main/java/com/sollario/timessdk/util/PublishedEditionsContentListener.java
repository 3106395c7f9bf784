/*
 * Callback for a published edition's content model: publishedEditionContentObtained with it, or
 * failed with the error.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionContentModel;

public interface PublishedEditionsContentListener {
    void publishedEditionContentObtained(PublishedEditionContentModel publishedEditionContentModel);

    void failed(ContentException ex);
}
