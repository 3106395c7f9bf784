/*
 * Builds a caption string for a media item: its surface caption when one is set, otherwise its
 * caption followed by its credit in parentheses.
 */
package com.evrerel.flagship.features.articles.models;

public class ModelHelper {

    private ModelHelper() {

    }

    /**
     * getCaptionCharSequence must return at least two entries, caption first and credit second; a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static String makeCaption(MediaItem mediaItem) {

        CharSequence imageSurfaceCaption = mediaItem.getSurfaceCaption();
        // Only null falls through, so an empty surface caption is returned as an empty string.
        if (imageSurfaceCaption != null) {
            return imageSurfaceCaption.toString();
        }

        CharSequence[] captions = mediaItem.getCaptionCharSequence();

        CharSequence caption = captions[0];
        CharSequence credit = captions[1];

        StringBuilder sb = new StringBuilder();

        if (caption != null && caption.length() > 0) {
            sb.append(caption);
        }

        if (credit != null && credit.length() > 0) {
            // Two spaces separate caption and credit: "Sunset" with credit "Staff" gives "Sunset
            // (Staff)", a credit alone gives "(Staff)", and neither gives "".
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append("(");
            sb.append(credit);
            sb.append(")");
        }

        return sb.toString();
    }

}
