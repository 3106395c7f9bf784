/*
 * Callback for an edition list request: editionsObtained with the editions, or failed with the
 * error.
 */
package com.sollario.timessdk.util;

import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

import java.util.List;

public interface ListEditionsListener {
    void editionsObtained(List<TemplateEdition> templateEditions);

    void failed(ContentException ex);
}
