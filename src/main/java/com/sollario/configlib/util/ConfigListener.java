/*
 * Callback for a config request: configObtained gets the ConfigModel, and failed gets the
 * ContentException.
 */
package com.sollario.configlib.util;

import com.sollario.configlib.model.ConfigModel;
import com.sollario.reader_sdk.component.object.content.ContentException;

public interface ConfigListener {
    void configObtained(ConfigModel config);

    void failed(ContentException ex);
}
