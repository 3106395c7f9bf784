/*
 * Callback for the published editions model: publishedEditionsObtained with it, or failed with the
 * error.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.timessdk.data.model.PublishedEditionsModel;

public interface PublishedEditionsListener {
    void publishedEditionsObtained(PublishedEditionsModel publishedEditionsModel);

    void failed(ContentException ex);
}
