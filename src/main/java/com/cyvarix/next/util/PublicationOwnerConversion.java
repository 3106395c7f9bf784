/*
 * Maps the numeric market id from string resources to a fixed tag string.
 */
package com.cyvarix.next.util;

import android.content.Context;

import com.cyvarix.next.data.R;

public class PublicationOwnerConversion {

    public static String getAffiliateFromMarketId(Context context) {
        // Integer.valueOf throws NumberFormatException if the resource is not a plain integer.
        int filterId = Integer.valueOf(context.getString(R.string.market_id));
        String filterTag = "sharednews";

        switch (filterId) {
            case 1:
                filterTag = "lanews";
                break;
            case 2:
                filterTag = "chinews";
                break;
            case 126:
                filterTag = "orlnews";
                break;
            case 127:
                filterTag = "soflanews";
                break;
            case 128:
                filterTag = "balnews";
                break;
            case 130:
                filterTag = "allnews";
                break;
            case 131:
                filterTag = "hrnews";
                break;
            case 132:
                filterTag = "hartnews";
                break;
            // Any id without its own case falls back to "sharednews", the same value set above.
            default:
                filterTag = "sharednews";
        }

        return filterTag;
    }
}
