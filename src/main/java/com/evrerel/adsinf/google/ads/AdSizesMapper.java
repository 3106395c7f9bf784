/*
 * Converts AdDimension width and height values into the ad SDK's AdSize objects, either singly or
 * as an array in the list's order.
 */
package com.evrerel.adsinf.google.ads;

import com.evrerel.adsinf.AdDimension;
import com.google.android.gms.ads.AdSize;

import java.util.List;

/** The config's ad sizes as the ad SDK's sizes. */
public final class AdSizesMapper {

    private AdSizesMapper() {
    }

    public static AdSize convertToGmsAdSize(AdDimension dimension) {
        // Null maps to null, and AdDimension(320, 50) becomes AdSize(320, 50).
        return dimension == null ? null : new AdSize(dimension.getW(), dimension.getH());
    }

    public static AdSize[] convertToGmsAdSizesArray(List<AdDimension> dimensions) {
        if (dimensions == null) {
            return null;
        }
        // A null element in the list leaves a null slot at the same index.
        AdSize[] sizes = new AdSize[dimensions.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = convertToGmsAdSize(dimensions.get(i));
        }
        return sizes;
    }
}
