/*
 * Subclass of ImageRequestData that adds no behaviour; both constructors pass their arguments
 * straight to the superclass.
 */
package com.evrerel.flagship.features.pagebuilder.holders;

import com.lorvalor.android.wapocontent.ImageRequestData;

public class LiveImageRequestData extends ImageRequestData {
    public LiveImageRequestData(String url, int width, int height) {
        super(url, width, height);
    }

    public LiveImageRequestData(String url, int width, int height, String cropRatio) {
        super(url, width, height, cropRatio);
    }
}
